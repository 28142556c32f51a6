package com.telnovel.palmchatforpad;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.TextView;

import com.core.AfPalmchat;
import com.telnovel.palmchatforpad.util.ToastManager;

/**
 * Base of the app's plain activities. onCreate sets context, app and mAfCorePalmchat,
 * then calls findViews() and init(). It also owns the loading dialog.
 */
public abstract class BaseActivity extends Activity implements DialogInterface.OnKeyListener {

	protected Context context;
	protected PalmchatApp app;
	protected AfPalmchat mAfCorePalmchat;
	/** Handle returned by the last core request. */
	protected int mHandler;

	private Dialog mProgressDialog;

	/** Sets the content view and finds the views. */
	public abstract void findViews();

	/** Fills the views and starts the screen's work. */
	public abstract void init();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		app = (PalmchatApp) getApplication();
		mAfCorePalmchat = app.mAfCorePalmchat;
		MyActivityManager.getScreenManager().pushActivity(this);
		findViews();
		init();
	}

	@Override
	protected void onDestroy() {
		dismissAllDialog();
		MyActivityManager.getScreenManager().removeActivity(this);
		super.onDestroy();
	}

	/** Keys pressed while one of this screen's dialogs shows; false lets the dialog handle them. */
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		return false;
	}

	/** Shows the loading dialog with the given text. */
	public void showProgressDialog(int resId) {
		if (isFinishing()) {
			return;
		}
		if (mProgressDialog == null) {
			mProgressDialog = newProgressDialog(this, this);
		}
		TextView tips = (TextView) mProgressDialog.findViewById(R.id.textview_tips);
		if (tips != null) {
			tips.setText(resId);
		}
		mProgressDialog.show();
	}

	/** The loading dialog of the base screens; its text view is R.id.textview_tips. */
	static Dialog newProgressDialog(Context context, DialogInterface.OnKeyListener keyListener) {
		Dialog dialog = new Dialog(context, R.style.Theme_LargeDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_loading);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(keyListener);
		return dialog;
	}

	public void dismissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			try {
				mProgressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** Closes every dialog this base class shows. */
	public void dismissAllDialog() {
		dismissProgressDialog();
	}

	protected void showToast(int resId) {
		ToastManager.getInstance().show(this, resId);
	}
}
