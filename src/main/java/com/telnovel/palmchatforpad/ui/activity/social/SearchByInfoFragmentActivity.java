/*
 * Shows a single SearchByInfoFragment filling the slidingmenu_content container and sends the back
 * key to it.
 */
package com.telnovel.palmchatforpad.ui.activity.social;

import android.os.Bundle;
import android.view.KeyEvent;

import com.telnovel.palmchatforpad.BaseFragmentActivity;
import com.telnovel.palmchatforpad.MyActivityManager;
import com.telnovel.palmchatforpad.R;

public class SearchByInfoFragmentActivity extends BaseFragmentActivity {

	private SearchByInfoFragment searchByInfoFragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.slidingmenu_content);
		searchByInfoFragment = new SearchByInfoFragment();
		replaceFragment(R.id.slidingmenu_content, searchByInfoFragment);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The field is set in onCreate, so once the activity is created, back goes to the
			// fragment's back() and is consumed; finish() runs only while the field is null, and
			// other keys return false.
			if (searchByInfoFragment != null) {
				searchByInfoFragment.back();
				return true;
			}
			finish();
				if (searchByInfoFragment != null) {
					MyActivityManager.getScreenManager().popFragment(
							searchByInfoFragment);
				}
			
		}
		return false;
	}
	
	
}
