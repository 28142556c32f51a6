/*
 * Hosts the store screen. Creation inflates the content layout and places a new StoreFragment in
 * it. Back finishes the activity, sets the store-back flag in CacheManager and pops the fragment
 * through the screen manager.
 */
package com.telnovel.palmchatforpad.ui.activity.store;

import android.os.Bundle;
import android.view.KeyEvent;

import com.telnovel.palmchatforpad.BaseFragmentActivity;
import com.telnovel.palmchatforpad.MyActivityManager;
import com.telnovel.palmchatforpad.R;
import com.core.cache.CacheManager;

/**
 * Store Act
 * 
 */
public class StoreFragmentActivity extends BaseFragmentActivity {
	private StoreFragment storeFragment = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.slidingmenu_content);
		storeFragment = new StoreFragment();
		replaceFragment(R.id.slidingmenu_content, storeFragment);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			finish();
			CacheManager.getInstance().setStoreBack(true);
			if(storeFragment!=null){
				MyActivityManager.getScreenManager().popFragment(storeFragment);
			}
			
		}
		// Returning false for all keys keeps the default key handling after these steps.
		return false;
	}

}
