package com.telnovel.palmchatforpad;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.widget.TextView;

import com.telnovel.palmchatforpad.ui.customview.SlidingMenu;

/**
 * Base of the activities that host fragments. It owns the loading dialog the fragments
 * and adapters show through it.
 */
public class BaseFragmentActivity extends FragmentActivity implements DialogInterface.OnKeyListener {

	private Dialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyActivityManager.getScreenManager().pushActivity(this);
	}

	@Override
	protected void onDestroy() {
		dismissAllDialog();
		MyActivityManager.getScreenManager().removeActivity(this);
		super.onDestroy();
	}

	/** The sliding menu of the main screen; other hosts have none. */
	public SlidingMenu getSlidingMenu() {
		return null;
	}

	/** Shows f in the container with the given id. */
	public void replaceFragment(int containerId, Fragment f) {
		getSupportFragmentManager().beginTransaction().replace(containerId, f).commitAllowingStateLoss();
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		return false;
	}

	public void showProgressDialog(int resId) {
		showProgressDialog(getString(resId));
	}

	public void showProgressDialog(String text) {
		if (isFinishing()) {
			return;
		}
		if (mProgressDialog == null) {
			mProgressDialog = BaseActivity.newProgressDialog(this, this);
		}
		TextView tips = (TextView) mProgressDialog.findViewById(R.id.textview_tips);
		if (tips != null) {
			tips.setText(text);
		}
		mProgressDialog.show();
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

	public void dismissAllDialog() {
		dismissProgressDialog();
	}
}
