/*
 * Shows the own flower counts and charm level from the cached profile; nothing is fetched, so the
 * values are those in the cache when the screen opens.
 */
package com.telnovel.palmchatforpad.ui.activity.profile;

import android.view.View;
import android.widget.TextView;

import com.telnovel.palmchatforpad.BaseActivity;
import com.telnovel.palmchatforpad.R;
import com.core.AfProfileInfo;
import com.core.cache.CacheManager;

/**
 * My flowers and charm, from the cached own profile.
 */
public class GiftDetailActivity extends BaseActivity implements View.OnClickListener {

	@Override
	public void findViews() {
		setContentView(R.layout.activity_gift_detail);
		((TextView) findViewById(R.id.title_text)).setText(R.string.gift_detail);
		findViewById(R.id.back_button).setOnClickListener(this);
	}

	@Override
	public void init() {
		AfProfileInfo info = CacheManager.getInstance().getMyProfile();
		// With no profile or no dating section the three fields keep their layout text.
		if (info == null || info.dating == null) {
			return;
		}
		((TextView) findViewById(R.id.gift_flower_value)).setText(String.valueOf(info.dating.gift_flower));
		((TextView) findViewById(R.id.wealth_flower_value)).setText(String.valueOf(info.dating.wealth_flower));
		((TextView) findViewById(R.id.charm_level_value)).setText(String.valueOf(info.dating.charm_level));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_button) {
			finish();
		}
	}
}
