package com.telnovel.palmchatforpad.ui.customview;

import android.app.Activity;
import android.app.Dialog;

import com.telnovel.palmchatforpad.R;

/**
 * A plain floating dialog without a title; the caller sets its content view.
 */
public class BaseDialog extends Dialog {

	public BaseDialog(Activity activity) {
		super(activity, R.style.ProfileBaseDialog);
		setCanceledOnTouchOutside(true);
	}
}
