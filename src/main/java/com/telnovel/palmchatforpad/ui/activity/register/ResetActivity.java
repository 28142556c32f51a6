package com.telnovel.palmchatforpad.ui.activity.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.constant.JsonConstant;
import com.telnovel.palmchatforpad.ui.activity.MainTab;
import com.telnovel.palmchatforpad.ui.activity.login.LoginActivity;
import com.telnovel.palmchatforpad.util.CommonUtils;

/**
 * The end of a password reset. From RegistrationActivity it gets the account (K_UUID) and the
 * new password the server issued (K_PASSWD), with the user already logged in: it shows both and
 * goes on to the main screen. From SmsVarificationActivity it gets the phone (K_PHONE) and
 * whether the check succeeded (K_FLAG): it shows the number and goes on to the login screen.
 */
public class ResetActivity extends Activity implements View.OnClickListener {

	private String mAccount;
	private String mPassword;
	private String mPhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset);
		Intent intent = getIntent();
		mAccount = intent.getStringExtra(JsonConstant.KEY_UUID);
		mPassword = intent.getStringExtra(JsonConstant.KEY_PASSWD);
		mPhone = intent.getStringExtra(JsonConstant.KEY_PHONE);
		boolean success = intent.getBooleanExtra(JsonConstant.KEY_FLAG, false);

		((TextView) findViewById(R.id.title_text)).setText(R.string.entry_reset_title);
		TextView vAccount = (TextView) findViewById(R.id.text_account);
		TextView vPassword = (TextView) findViewById(R.id.text_password);
		TextView vResult = (TextView) findViewById(R.id.text_result);
		if (!TextUtils.isEmpty(mAccount)) {
			vAccount.setText(getString(R.string.entry_palm_id) + ": " + CommonUtils.getCorrectAfid(mAccount));
		} else {
			vAccount.setText(getString(R.string.phone) + ": " + (mPhone == null ? "" : mPhone));
		}
		if (!TextUtils.isEmpty(mPassword)) {
			vPassword.setText(getString(R.string.entry_new_password) + ": " + mPassword);
		} else {
			vPassword.setVisibility(View.GONE);
		}
		vResult.setText(success ? R.string.verify_success : R.string.verify_error);
		findViewById(R.id.next_button).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.next_button) {
			if (!TextUtils.isEmpty(mAccount) && !TextUtils.isEmpty(mPassword)) {
				Intent intent = new Intent(this, MainTab.class);
				intent.putExtra("is_login", true);
				intent.putExtra("kye_login_type", (byte) 2);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, LoginActivity.class);
				intent.putExtra("mode", LoginActivity.MODE_PHONE);
				intent.putExtra(JsonConstant.KEY_PHONE, mPhone);
				intent.putExtra("is_show_phone_number", true);
				startActivity(intent);
			}
			finish();
		}
	}
}
