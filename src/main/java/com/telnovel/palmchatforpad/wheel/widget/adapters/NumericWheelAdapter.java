/*
 * Maps index i to minValue + i, so minValue 1 and maxValue 31 give 31 items reading 1 to 31.
 */
package com.telnovel.palmchatforpad.wheel.widget.adapters;

import android.content.Context;

/**
 * A wheel adapter over the numbers minValue..maxValue.
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {

	private int minValue;
	private int maxValue;

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		super(context);
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public CharSequence getItemText(int index) {
		if (index >= 0 && index < getItemsCount()) {
			return Integer.toString(minValue + index);
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		// Both bounds count, so equal bounds give exactly one item.
		return maxValue - minValue + 1;
	}
}
