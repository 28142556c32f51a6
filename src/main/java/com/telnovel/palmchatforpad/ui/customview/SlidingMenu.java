package com.telnovel.palmchatforpad.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.telnovel.palmchatforpad.R;

/**
 * The main screen's three panes: the left menu (R.id.slidingmenu_menu_1), the content above
 * (R.id.slidingmenu_above, holding R.id.slidingmenu_content) and the right menu
 * (R.id.slidingmenu_menu_2). Opening a menu moves the content aside by the menu's width; tapping
 * the content that is still visible closes the menu.
 */
public class SlidingMenu extends ViewGroup {

	/** Only the left menu can open. */
	public static final int LEFT = 0;
	/** Only the right menu can open. */
	public static final int RIGHT = 1;
	/** Both menus can open. */
	public static final int LEFT_RIGHT = 2;

	private static final int SHOWING_CONTENT = 0;
	private static final int SHOWING_MENU = 1;
	private static final int SHOWING_SECONDARY_MENU = 2;

	public CustomViewAbove mViewAbove;
	private View mMenu;
	private View mSecondaryMenu;

	private int mMode = LEFT;
	private int mShowing = SHOWING_CONTENT;

	public SlidingMenu(Context context) {
		super(context);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SlidingMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mMenu = findViewById(R.id.slidingmenu_menu_1);
		mSecondaryMenu = findViewById(R.id.slidingmenu_menu_2);
		mViewAbove = (CustomViewAbove) findViewById(R.id.slidingmenu_above);
		mViewAbove.setSlidingMenu(this);
		updateVisibility();
	}

	/**
	 * @param mode LEFT (0), RIGHT (1) or LEFT_RIGHT (2); a menu the mode no longer allows closes
	 */
	public void setMode(int mode) {
		mMode = mode;
		if ((mShowing == SHOWING_MENU && mode == RIGHT) || (mShowing == SHOWING_SECONDARY_MENU && mode == LEFT)) {
			showContent();
		}
	}

	public int getMode() {
		return mMode;
	}

	public void showContent() {
		show(SHOWING_CONTENT);
	}

	public void showContent(boolean animate) {
		showContent();
	}

	public void showMenu() {
		if (mMode != RIGHT) {
			show(SHOWING_MENU);
		}
	}

	public void showSecondaryMenu() {
		if (mMode != LEFT) {
			show(SHOWING_SECONDARY_MENU);
		}
	}

	public boolean isMenuShowing() {
		return mShowing != SHOWING_CONTENT;
	}

	private void show(int showing) {
		if (mShowing == showing) {
			return;
		}
		mShowing = showing;
		updateVisibility();
		requestLayout();
		invalidate();
	}

	private void updateVisibility() {
		if (mMenu != null) {
			mMenu.setVisibility(mShowing == SHOWING_MENU ? VISIBLE : INVISIBLE);
		}
		if (mSecondaryMenu != null) {
			mSecondaryMenu.setVisibility(mShowing == SHOWING_SECONDARY_MENU ? VISIBLE : INVISIBLE);
		}
	}

	/**
	 * A menu takes two fifths of the width, but never less than four fifths of it or 300dp,
	 * whichever is smaller.
	 */
	private int getMenuWidth(int width) {
		int min = Math.min(width * 4 / 5, (int) (300 * getResources().getDisplayMetrics().density));
		return Math.max(width * 2 / 5, min);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		int menuWidth = getMenuWidth(width);
		int menuSpec = MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY);
		int fullSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		if (mMenu != null) {
			mMenu.measure(menuSpec, heightSpec);
		}
		if (mSecondaryMenu != null) {
			mSecondaryMenu.measure(menuSpec, heightSpec);
		}
		if (mViewAbove != null) {
			mViewAbove.measure(fullSpec, heightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		int menuWidth = getMenuWidth(width);
		if (mMenu != null) {
			mMenu.layout(0, 0, menuWidth, height);
		}
		if (mSecondaryMenu != null) {
			mSecondaryMenu.layout(width - menuWidth, 0, width, height);
		}
		int offset = 0;
		if (mShowing == SHOWING_MENU) {
			offset = menuWidth;
		} else if (mShowing == SHOWING_SECONDARY_MENU) {
			offset = -menuWidth;
		}
		if (mViewAbove != null) {
			mViewAbove.layout(offset, 0, offset + width, height);
		}
	}
}
