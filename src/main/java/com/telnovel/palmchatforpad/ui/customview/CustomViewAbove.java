package com.telnovel.palmchatforpad.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * The content pane of the sliding menu. While a menu is open, a tap on it closes the menu. A
 * screen with a horizontally scrolling star strip at its top tells it so (setNearbyStar and its
 * height).
 */
public class CustomViewAbove extends FrameLayout {

	private SlidingMenu mSlidingMenu;
	private boolean mNearbyStar;
	private int mNearbyStarHeight;

	public CustomViewAbove(Context context) {
		super(context);
	}

	public CustomViewAbove(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomViewAbove(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	void setSlidingMenu(SlidingMenu slidingMenu) {
		mSlidingMenu = slidingMenu;
	}

	public void setNearbyStar(boolean nearbyStar) {
		mNearbyStar = nearbyStar;
	}

	public void setNearbyStarHeight(int height) {
		mNearbyStarHeight = height;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return mSlidingMenu != null && mSlidingMenu.isMenuShowing();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mSlidingMenu != null && mSlidingMenu.isMenuShowing()) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				mSlidingMenu.showContent();
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}
