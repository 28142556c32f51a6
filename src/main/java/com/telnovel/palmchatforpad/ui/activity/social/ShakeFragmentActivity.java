/*
 * Shows a single ShakeFrag filling the slidingmenu_content container and tears it down when back
 * is pressed.
 */
package com.telnovel.palmchatforpad.ui.activity.social;

import android.os.Bundle;
import android.view.KeyEvent;

import com.telnovel.palmchatforpad.BaseFragmentActivity;
import com.telnovel.palmchatforpad.MyActivityManager;
import com.telnovel.palmchatforpad.R;

public class ShakeFragmentActivity extends BaseFragmentActivity {

	private ShakeFrag shakeFrag;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.slidingmenu_content);
		shakeFrag = new ShakeFrag();
		replaceFragment(R.id.slidingmenu_content, shakeFrag);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back finishes the activity, stops the fragment's shake listener and pops it from the
			// screen manager; false is still returned for every key, so the event is not marked
			// handled.
			finish();
				if (shakeFrag != null) {
					shakeFrag.stopShakeListener();
					MyActivityManager.getScreenManager().popFragment(
							shakeFrag);
				}
			
		}
		return false;
	}
	
	
}
