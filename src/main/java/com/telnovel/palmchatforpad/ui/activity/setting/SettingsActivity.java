/*
 * A menu that opens the account screen or the privacy options, each as a new activity on top of
 * this one.
 */
package com.telnovel.palmchatforpad.ui.activity.setting;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.telnovel.palmchatforpad.BaseActivity;
import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.ui.activity.social.PrivacyOptionsActivity;

/**
 * Settings menu: my account (phone and e-mail) and the privacy options.
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener {

	@Override
	public void findViews() {
		setContentView(R.layout.settings_activity);
		((TextView) findViewById(R.id.title_text)).setText(R.string.screens_settings);
		findViewById(R.id.back_button).setOnClickListener(this);
		findViewById(R.id.settings_my_account).setOnClickListener(this);
		findViewById(R.id.settings_privacy_options).setOnClickListener(this);
	}

	@Override
	public void init() {
	}

	@Override
	public void onClick(View v) {
		// Ids other than the three wired in findViews fall through and do nothing.
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;
		case R.id.settings_my_account:
			startActivity(new Intent(this, MyAccountActivity.class));
			break;
		case R.id.settings_privacy_options:
			startActivity(new Intent(this, PrivacyOptionsActivity.class));
			break;
		}
	}
}
