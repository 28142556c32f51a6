/*
 * Wraps a platform DatePicker, built in code with its calendar view hidden, and passes the date
 * through: init sets it and the getters read it back.
 */
package com.telnovel.palmchatforpad.ui.customview.datepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.DatePicker;
import android.widget.FrameLayout;

/**
 * A date picker view: a frame around the platform DatePicker (spinners, no calendar).
 */
public class STDatePicker extends FrameLayout {

	private DatePicker mDatePicker;

	public STDatePicker(Context context) {
		this(context, null);
	}

	public STDatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDatePicker = new DatePicker(context);
		mDatePicker.setCalendarViewShown(false);
		addView(mDatePicker);
	}

	/**
	 * monthOfYear is zero-based like getMonth, so 0 is January and a value from getMonth can be
	 * passed back unchanged.
	 */
	public void init(int year, int monthOfYear, int dayOfMonth) {
		mDatePicker.updateDate(year, monthOfYear, dayOfMonth);
	}

	public int getYear() {
		return mDatePicker.getYear();
	}

	/** Zero-based, as in Calendar. */
	public int getMonth() {
		return mDatePicker.getMonth();
	}

	public int getDayOfMonth() {
		return mDatePicker.getDayOfMonth();
	}
}
