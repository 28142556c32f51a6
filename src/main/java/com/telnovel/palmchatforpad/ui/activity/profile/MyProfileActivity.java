package com.telnovel.palmchatforpad.ui.activity.profile;

import android.os.Bundle;

import com.telnovel.palmchatforpad.BaseFragmentActivity;
import com.telnovel.palmchatforpad.R;

/**
 * Hosts MyProfileFragment outside the main screen (my own profile, opened from lists).
 */
public class MyProfileActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.slidingmenu_content);
		if (savedInstanceState == null) {
			replaceFragment(R.id.slidingmenu_content, new MyProfileFragment());
		}
	}
}
