/*
 * Hosts PeopleYouMayKnowOneFragment: sets the slidingmenu_content layout, then places a new
 * instance of the fragment into that layout's container on every onCreate.
 */
package com.telnovel.palmchatforpad.ui.activity.people;

import android.os.Bundle;

import com.telnovel.palmchatforpad.BaseFragmentActivity;
import com.telnovel.palmchatforpad.R;

public class PeopleYouMayKnowActivity extends BaseFragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.slidingmenu_content);
		
		PeopleYouMayKnowOneFragment fragment = new PeopleYouMayKnowOneFragment();
		
		replaceFragment(R.id.slidingmenu_content, fragment);
	}
	
}
