/*
 * Goes to the main screen as a logged-in session whatever the user presses. Any click, including
 * the title's back button, and the hardware back key all go through toMainTab. That method opens
 * MainTab with is_login and KEY_FLAG set, then finishes this screen.
 */
package com.telnovel.palmchatforpad.ui.activity.setting;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.telnovel.palmchatforpad.BaseActivity;
import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.constant.JsonConstant;
import com.telnovel.palmchatforpad.ui.activity.MainTab;

/**
 * Shown after a skipped profile completion (Nigerian users); leads on to the main screen.
 */
public class RecommendActivity extends BaseActivity implements View.OnClickListener {

	@Override
	public void findViews() {
		setContentView(R.layout.activity_recommend);
		((TextView) findViewById(R.id.title_text)).setText(R.string.recommend);
		findViewById(R.id.back_button).setOnClickListener(this);
		findViewById(R.id.next_btn).setOnClickListener(this);
	}

	@Override
	public void init() {
	}

	/**
	 * Both listened views, back_button and next_btn, lead to the main screen, so the view is not
	 * checked.
	 */
	@Override
	public void onClick(View v) {
		toMainTab();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Hardware back is consumed here, so it also goes on to the main screen and never just
		// closes this one.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			toMainTab();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void toMainTab() {
		Intent intent = new Intent(this, MainTab.class);
		intent.putExtra("is_login", true);
		intent.putExtra(JsonConstant.KEY_FLAG, true);
		startActivity(intent);
		// Finishing keeps this screen off the back stack under MainTab.
		finish();
	}
}
