/*
 * Shows my id, bound phone and e-mail from the cached profile and opens MyAccountInfoActivity in
 * the mode that fits each row's state. The labels are refreshed in onResume, not once in init, so
 * changes made on the info screen show when the user comes back. onClick re-reads the profile and
 * puts the mode and the needed values into one intent. That intent is started only for the phone
 * and e-mail rows.
 */
package com.telnovel.palmchatforpad.ui.activity.setting;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.telnovel.palmchatforpad.BaseActivity;
import com.telnovel.palmchatforpad.PalmchatApp;
import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.util.StringUtil;
import com.core.AfProfileInfo;
import com.core.cache.CacheManager;

/**
 * My account: my id, bound phone and e-mail. The phone row opens MyAccountInfoActivity to view or
 * bind the phone; the e-mail row opens it to link, verify or view the e-mail.
 */
public class MyAccountActivity extends BaseActivity implements View.OnClickListener {

	@Override
	public void findViews() {
		setContentView(R.layout.my_account_activity);
		((TextView) findViewById(R.id.title_text)).setText(R.string.my_account);
		findViewById(R.id.back_button).setOnClickListener(this);
		findViewById(R.id.my_account_phone_row).setOnClickListener(this);
		findViewById(R.id.my_account_email_row).setOnClickListener(this);
	}

	@Override
	public void init() {
	}

	/**
	 * Runs on first display and on every return from MyAccountInfoActivity, so a phone or e-mail
	 * bound there shows at once.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		AfProfileInfo me = CacheManager.getInstance().getMyProfile();
		((TextView) findViewById(R.id.my_account_afid)).setText(me.afId == null ? "" : me.showAfid());
		((TextView) findViewById(R.id.my_account_phone)).setText(me.is_bind_phone && !StringUtil.isNullOrEmpty(me.phone)
				? me.phone : getString(R.string.screens_not_linked));
		String email = getString(R.string.screens_not_linked);
		if (!StringUtil.isNullOrEmpty(me.email)) {
			email = me.is_bind_email ? me.email : me.email + " (" + getString(R.string.screens_not_verified) + ")";
		}
		((TextView) findViewById(R.id.my_account_email)).setText(email);
	}

	@Override
	public void onClick(View v) {
		// The profile is read fresh on each click, so a bind made since the last onResume is taken
		// into account.
		AfProfileInfo me = CacheManager.getInstance().getMyProfile();
		Intent it = new Intent(this, MyAccountInfoActivity.class);
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			return;
		case R.id.my_account_phone_row:
			// A bound phone opens the view mode with its own number and country. Otherwise the
			// verify mode opens, using the device's country.
			if (me.is_bind_phone) {
				it.putExtra(MyAccountInfoActivity.PARAM_TYPE, MyAccountInfoActivity.TYPE_PHONE_VIEW);
				it.putExtra(MyAccountInfoActivity.PARAM_INFO, me.phone);
				// The dial code is given a leading "+": "234" becomes "+234", "+234" stays as it
				// is, and an empty or null code is passed as null.
				it.putExtra(MyAccountInfoActivity.PARAM_COUNTRY_CODE, StringUtil.isNullOrEmpty(me.phone_cc) ? null
						: (me.phone_cc.startsWith("+") ? me.phone_cc : "+" + me.phone_cc));
				it.putExtra(MyAccountInfoActivity.PARAM_COUNTRY_NAME, me.country);
			} else {
				it.putExtra(MyAccountInfoActivity.PARAM_TYPE, MyAccountInfoActivity.TYPE_PHONE_VERIFY);
				// For an unbound phone the device's country code is used, also with a "+" added.
				it.putExtra(MyAccountInfoActivity.PARAM_COUNTRY_CODE, "+" + PalmchatApp.getOsInfo().getCountryCode());
				it.putExtra(MyAccountInfoActivity.PARAM_COUNTRY_NAME, PalmchatApp.getOsInfo().getCountry(this));
			}
			break;
		case R.id.my_account_email_row:
			// These e-mail branches match the labels in onResume: no e-mail gives the unlinked
			// mode; a bound one gives verified and passes the address; otherwise unverified and
			// passes the address.
			if (StringUtil.isNullOrEmpty(me.email)) {
				it.putExtra(MyAccountInfoActivity.PARAM_TYPE, MyAccountInfoActivity.TYPE_EMAIL_UNLINKED);
			} else if (me.is_bind_email) {
				it.putExtra(MyAccountInfoActivity.PARAM_TYPE, MyAccountInfoActivity.TYPE_EMAIL_VERIFIED);
				it.putExtra(MyAccountInfoActivity.PARAM_ENTRY, MyAccountInfoActivity.ENTRY_VERIFIED);
				it.putExtra(MyAccountInfoActivity.PARAM_INFO, me.email);
			} else {
				it.putExtra(MyAccountInfoActivity.PARAM_TYPE, MyAccountInfoActivity.TYPE_EMAIL_UNVEIFIED);
				it.putExtra(MyAccountInfoActivity.PARAM_ENTRY, MyAccountInfoActivity.ENTRY_UNVERIFIED);
				it.putExtra(MyAccountInfoActivity.PARAM_INFO, me.email);
			}
			break;
		default:
			// Back and unknown ids return early, so only the phone and e-mail rows reach
			// startActivity.
			return;
		}
		startActivity(it);
	}
}
