package com.telnovel.palmchatforpad.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.core.AfProfileInfo;
import com.core.cache.CacheManager;
import com.telnovel.palmchatforpad.PalmchatApp;
import com.telnovel.palmchatforpad.constant.JsonConstant;
import com.telnovel.palmchatforpad.ui.activity.guide.GuideActivity;
import com.telnovel.palmchatforpad.ui.activity.login.LoginActivity;
import com.telnovel.palmchatforpad.util.SharePreferenceUtils;

/**
 * The launcher. It registers itself with the app (the guide's shortcut targets its class), then
 * routes: the first run to the guide; no stored password or afid to login; otherwise, with the
 * account's lottery init data loaded, to the main screen.
 */
public class LaunchActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((PalmchatApp) getApplication()).setLaunchActivityPtr(this);

		if (SharePreferenceUtils.getInstance(this).getIsFirstTimeEnter()) {
			startActivity(new Intent(this, GuideActivity.class));
		} else {
			AfProfileInfo profile = CacheManager.getInstance().getMyProfile();
			if (profile == null || TextUtils.isEmpty(profile.password) || TextUtils.isEmpty(profile.afId)) {
				startActivity(new Intent(this, LoginActivity.class));
			} else {
				CacheManager.getInstance().getLotteryInit();
				Intent intent = new Intent(this, MainTab.class);
				intent.putExtra("is_login", true);
				intent.putExtra(JsonConstant.KEY_FLAG, true);
				startActivity(intent);
			}
		}
		finish();
	}
}
