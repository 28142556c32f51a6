/*
 * Hosts BroadcastFragment full-screen in its own activity, through the sliding-menu content
 * container.
 */
package com.telnovel.palmchatforpad.ui.activity.social;

import android.os.Bundle;

import com.telnovel.palmchatforpad.BaseFragmentActivity;
import com.telnovel.palmchatforpad.R;

/**
 * The broadcast messages list outside the main screen: hosts BroadcastFragment.
 */
public class ActivityBroadcastMessages extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.slidingmenu_content);
		// On a re-creation the fragment manager restores the fragment itself, so it is added only
		// on a first start to avoid a second copy.
		if (savedInstanceState == null) {
			replaceFragment(R.id.slidingmenu_content, new BroadcastFragment());
		}
	}
}
