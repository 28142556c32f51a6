package com.telnovel.palmchatforpad.ui.activity.social;

import android.os.Bundle;

import com.telnovel.palmchatforpad.BaseFragmentActivity;
import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.ui.customview.SlidingMenu;

/**
 * Hosts a MakeFriendFragment in a sliding menu, as the fragment expects: its filter
 * (SortInterestsFragment) goes into the secondary menu. The intent's extras ("action", "comePage",
 * and from SortInterests "sex", "AgeText", "mIsSelectedPicture") become the fragment's arguments.
 */
public class MakeFriendFragmentActivity extends BaseFragmentActivity {
	private SlidingMenu menu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(null);
		setContentView(R.layout.main_tab);
		menu = (SlidingMenu) findViewById(R.id.slidingmenu);
		MakeFriendFragment fragment = new MakeFriendFragment();
		fragment.setArguments(getIntent().getExtras());
		replaceFragment(R.id.slidingmenu_content, fragment);
	}

	@Override
	public SlidingMenu getSlidingMenu() {
		return menu;
	}
}
