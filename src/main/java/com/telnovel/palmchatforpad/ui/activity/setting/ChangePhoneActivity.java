/*
 * Shows the phone number now bound to my profile, with the country name and dial code given by the
 * caller, and sends the user on to MyAccountInfoActivity's phone-verify step. The country values
 * come from the intent in init and are forwarded as they are. The number is read only from the
 * cached profile. Pressing send opens the verify screen, then finishes this one with RESULT_OK.
 */
package com.telnovel.palmchatforpad.ui.activity.setting;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.telnovel.palmchatforpad.BaseActivity;
import com.telnovel.palmchatforpad.R;
import com.core.AfProfileInfo;
import com.core.cache.CacheManager;

/**
 * Change the bound phone: shows the bound number and the country it will be changed in, and
 * continues to MyAccountInfoActivity's phone-verify step for the new number.
 */
public class ChangePhoneActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * The dial code and country name from the intent, kept so onClick can forward them unchanged
	 * to the verify step.
	 */
	private String mCountryCode;
	private String mCountryName;

	@Override
	public void findViews() {
		setContentView(R.layout.activity_change_phone);
		((TextView) findViewById(R.id.title_text)).setText(R.string.change_phone);
		findViewById(R.id.back_button).setOnClickListener(this);
		findViewById(R.id.bt_send).setOnClickListener(this);
	}

	@Override
	public void init() {
		mCountryCode = getIntent().getStringExtra(MyAccountInfoActivity.PARAM_COUNTRY_CODE);
		mCountryName = getIntent().getStringExtra(MyAccountInfoActivity.PARAM_COUNTRY_NAME);
		AfProfileInfo profile = CacheManager.getInstance().getMyProfile();
		// A missing profile or phone shows as an empty number. It fills the "XXXX" mark in the
		// linked_phone string on the next line.
		String phone = profile == null || profile.phone == null ? "" : profile.phone;
		((TextView) findViewById(R.id.text_bind_number)).setText(getString(R.string.linked_phone).replace("XXXX", phone));
		((TextView) findViewById(R.id.country_text)).setText(mCountryName == null ? "" : mCountryName);
		((TextView) findViewById(R.id.cty_code)).setText(mCountryCode == null ? "" : mCountryCode);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;
		case R.id.bt_send:
			// The verify step gets only the country. The new number is entered there, not here.
			Intent it = new Intent(this, MyAccountInfoActivity.class);
			it.putExtra(MyAccountInfoActivity.PARAM_TYPE, MyAccountInfoActivity.TYPE_PHONE_VERIFY);
			it.putExtra(MyAccountInfoActivity.PARAM_COUNTRY_CODE, mCountryCode);
			it.putExtra(MyAccountInfoActivity.PARAM_COUNTRY_NAME, mCountryName);
			startActivity(it);
			// RESULT_OK is set before finishing so that a caller that started this screen for a
			// result knows the user went on to verification.
			setResult(RESULT_OK);
			finish();
			break;
		default:
			break;
		}
	}
}
