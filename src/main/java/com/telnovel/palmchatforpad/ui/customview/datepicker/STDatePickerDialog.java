/*
 * Builds a title-less dialog with an STDatePicker above an OK button, starting at the given date.
 * A click on OK closes the dialog, then passes the picker's year, month and day to the listener if
 * one was given.
 */
package com.telnovel.palmchatforpad.ui.customview.datepicker;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.telnovel.palmchatforpad.R;

/**
 * A dialog holding an STDatePicker and an OK button, like DatePickerDialog: OK reports the
 * picked date (month zero-based) to the listener and closes the dialog.
 */
public class STDatePickerDialog extends Dialog {

	public interface OnDateSetListener {
		void onDateSet(STDatePicker view, int year, int monthOfYear, int dayOfMonth);
	}

	private final STDatePicker mDatePicker;
	private final OnDateSetListener mCallBack;

	public STDatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear,
			int dayOfMonth) {
		super(context);
		// Must run before setContentView, since Android requires window features to be requested
		// before content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mCallBack = callBack;
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		mDatePicker = new STDatePicker(context);
		mDatePicker.init(year, monthOfYear, dayOfMonth);
		layout.addView(mDatePicker);
		Button ok = new Button(context);
		ok.setText(R.string.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dismiss comes before the null check, so OK closes the dialog even without a
				// listener.
				dismiss();
				if (mCallBack != null) {
					mDatePicker.clearFocus();
					mCallBack.onDateSet(mDatePicker, mDatePicker.getYear(), mDatePicker.getMonth(),
							mDatePicker.getDayOfMonth());
				}
			}
		});
		layout.addView(ok);
		setContentView(layout);
	}
}
