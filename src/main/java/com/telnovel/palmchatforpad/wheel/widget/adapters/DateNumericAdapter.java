package com.telnovel.palmchatforpad.wheel.widget.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * A numeric wheel adapter for dates that shows the item at index current in bold.
 */
public class DateNumericAdapter extends NumericWheelAdapter {

	private int currentItem;

	public DateNumericAdapter(Context context, int minValue, int maxValue, int current) {
		super(context, minValue, maxValue);
		this.currentItem = current;
	}

	@Override
	protected void configureTextView(TextView view, int index) {
		view.setTypeface(index == currentItem ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
	}
}
