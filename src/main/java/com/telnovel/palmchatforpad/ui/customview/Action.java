package com.telnovel.palmchatforpad.ui.customview;

import android.app.Dialog;
import android.content.Context;

/**
 * One entry of a MenuDialog: execute() runs it and closes the dialog it belongs to.
 * Subclasses do their work after calling super.execute().
 */
public class Action {

	protected Context context;
	protected Dialog dialog;

	public Action(Context context, Dialog dialog) {
		this.context = context;
		this.dialog = dialog;
	}

	public void execute() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
