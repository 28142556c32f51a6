/*
 * Help-and-feedback screen for the prediction game that sends one free-text message per tap
 * through AfHttpPredictFeedback. A non-zero request handle marks a request in flight, blocks
 * repeat taps, and is cleared when the flag-189 result arrives, which then closes the screen on
 * success or shows a network toast.
 */
package com.telnovel.palmchatforpad.ui.activity.predictwin;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnovel.palmchatforpad.BaseActivity;
import com.telnovel.palmchatforpad.PalmchatApp;
import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.util.CommonUtils;
import com.telnovel.palmchatforpad.util.ToastManager;
import com.core.AfPalmchat;
import com.core.AfProfileInfo;
import com.core.cache.CacheManager;
import com.core.listener.AfHttpResultListener;
import com.umeng.analytics.MobclickAgent;

/**
 * 功能描述: Help & Feedback
 */
public class PredictWinHelpActivity extends BaseActivity implements View.OnClickListener, AfHttpResultListener {

	private EditText editFeedback;
	private RelativeLayout btnSend;
	private View btnBack;
	/**
	 * Zero means no feedback request is pending; otherwise it holds the handle of the pending
	 * request.
	 */
	private int mHttpHanlde;
	private String mAfid;

	private AfPalmchat mAfCorePalmchat;
	
	private static final String TAG = PredictWinHelpActivity.class.getSimpleName();

	@Override
	public void findViews() {

	}

	@Override
	public void init() {

		// Views are bound here, not in findViews, after the layout is set.
		setContentView(R.layout.activity_predict_win_help);

		AfProfileInfo profile = CacheManager.getInstance().getMyProfile();
		// Without a signed-in id the feedback cannot be tied to a user, so the screen closes at
		// once.
		if (profile == null || TextUtils.isEmpty(profile.afId)) {
			this.finish();
			return;
		}

		mHttpHanlde = 0;
		mAfid = profile.afId;

		mAfCorePalmchat = ((PalmchatApp) getApplication()).mAfCorePalmchat;

		TextView txtTitle = (TextView) findViewById(R.id.title_text);
		txtTitle.setText(R.string.predict_win_Help_title);
		editFeedback = (EditText) findViewById(R.id.feedback_edit);
		btnSend = (RelativeLayout) findViewById(R.id.ok_button);
		btnBack = findViewById(R.id.back_button);
		btnBack.setOnClickListener(this);
		btnSend.setOnClickListener(this);
		
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
		case R.id.back_button:
			finish();
			break;
		case R.id.ok_button:
			// Taps while a request is pending do nothing.
			if (mHttpHanlde == 0) {
				String msg = editFeedback.getText().toString();
				if (CommonUtils.isEmpty(msg)) {
					ToastManager.getInstance().show(this,
							R.string.fd_tip_enter);
					break;
				}

				showProgressDialog(R.string.Sending);

				// The returned handle blocks further sends until AfOnResult resets it.
				mHttpHanlde = mAfCorePalmchat.AfHttpPredictFeedback(mAfid,
						msg, this);
			}
			break;
		}
	}

	/**
	 * Returning true consumes every key event the dialog passes to this listener.
	 */
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		MobclickAgent.onPageStart(TAG); 
		MobclickAgent.onResume(this);	
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	@Override
	public void AfOnResult(int httpHandle, int flag, int code, int http_code,
			Object result, Object user_data) {
		// Only feedback results (flag 189) are handled; on failure the screen stays open with the
		// text kept, so the user can send again.
		if (flag == 189) {
			mHttpHanlde = 0;
			this.dismissAllDialog();
			if (code == 0) {
				ToastManager.getInstance().show(this,
						R.string.thanks_for_feedback);
				this.finish();
			} else {
				ToastManager.getInstance().show(this,
						R.string.network_unavailable);

			}
		} else
			return;
	}
	
	@Override
	public boolean onKeyDown(int pKeyCode, KeyEvent pEvent) {
		if(pKeyCode == KeyEvent.KEYCODE_BACK){
			finish();
		}
		
		return false;
	}
}
