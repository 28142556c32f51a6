/*
 * Keeps one loading dialog per DialogUtils instance: built on the first show, reused after that,
 * with its tip text updated on each show. A static helper shows a confirm dialog whose Cancel
 * button only closes it.
 */
package com.telnovel.palmchatforpad.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;
import android.widget.TextView;

import com.telnovel.palmchatforpad.R;

/**
 * A loading dialog for callers that are no base activity, and a plain confirm dialog.
 */
public class DialogUtils {

	private Dialog progressDialog;

	public void showCustomProgressDialog(Context context, String text) {
		// The dialog is built with the first caller's context; later calls with another context
		// still reuse it.
		if (progressDialog == null) {
			progressDialog = new Dialog(context, R.style.Theme_LargeDialog);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.setContentView(R.layout.dialog_loading);
			progressDialog.setCanceledOnTouchOutside(false);
		}
		TextView tips = (TextView) progressDialog.findViewById(R.id.textview_tips);
		if (tips != null) {
			tips.setText(text);
		}
		progressDialog.show();
	}

	public void dismissCustomProgressDialog() {
		// Does nothing if the dialog was never shown or is already closed; an error from dismiss
		// is only printed.
		if (progressDialog != null && progressDialog.isShowing()) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** Title and message with Cancel and OK; OK runs positive. */
	public static void confirmDialog(Context context, String title, String message,
			DialogInterface.OnClickListener positive) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(R.string.ok, positive).setNegativeButton(R.string.cancel, null).show();
	}
}
