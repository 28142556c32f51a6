package com.telnovel.palmchatforpad.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;

import com.telnovel.palmchatforpad.BaseFragmentActivity;
import com.telnovel.palmchatforpad.PalmchatApp;
import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.logic.PalmchatController;
import com.telnovel.palmchatforpad.ui.activity.main.MainFragment;
import com.telnovel.palmchatforpad.ui.activity.main.MainLeftFragment;
import com.telnovel.palmchatforpad.ui.activity.main.MainRightFragment;
import com.telnovel.palmchatforpad.ui.customview.SlidingMenu;

/**
 * The main screen: the home hub in the content pane, the left menu and the contacts pane on the
 * right, held by a sliding menu that the hosted fragments reach as BaseFragment.menu.
 * Extras: "kye_login_type" (byte, default 2) is handed to the contacts pane, which loads the
 * account with it.
 */
public class MainTab extends BaseFragmentActivity {

	private SlidingMenu menu;

	/**
	 * Sex filter of Look Around: 0 male, 1 female, 2 both.
	 */
	private byte filter_sex = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The panes are always built afresh below, so fragments saved by an earlier instance are
		// not restored (they would attach before the sliding menu exists).
		super.onCreate(null);
		setContentView(R.layout.main_tab);
		menu = (SlidingMenu) findViewById(R.id.slidingmenu);
		// The session runs until the contacts pane's logout clears it again.
		((PalmchatApp) getApplication()).setInit(true);

		byte loginType = getIntent().getByteExtra("kye_login_type", (byte) 2);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.slidingmenu_menu_1, new MainLeftFragment())
				.replace(R.id.slidingmenu_content, new MainFragment())
				.replace(R.id.slidingmenu_menu_2, new MainRightFragment(loginType))
				.commit();
	}

	@Override
	public SlidingMenu getSlidingMenu() {
		return menu;
	}

	public void setFilter_sex_text(byte sex) {
		filter_sex = sex;
	}

	/**
	 * The user's avatar changed: the left menu draws its rows again.
	 */
	public void updateHead() {
		Fragment left = getSupportFragmentManager().findFragmentById(R.id.slidingmenu_menu_1);
		if (left instanceof MainLeftFragment) {
			((MainLeftFragment) left).toNoticefy();
		}
	}

	/**
	 * Back closes an open menu, then goes back to the home hub, and only then leaves.
	 */
	@Override
	public void onBackPressed() {
		if (menu != null && menu.isMenuShowing()) {
			menu.showContent();
			return;
		}
		if (MainLeftFragment.getCurrentFragment() != MainLeftFragment.ACTION_TO_HOME) {
			Handler handler = PalmchatController.getInstance().getHandlerMap()
					.get(MainLeftFragment.class.getCanonicalName());
			if (handler != null) {
				handler.sendEmptyMessage(MainLeftFragment.CHATTING_TO_MAIN);
				return;
			}
		}
		super.onBackPressed();
	}
}
