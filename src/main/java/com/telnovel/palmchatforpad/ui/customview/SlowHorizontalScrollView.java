/*
 * Runs its own Scroller for customSmoothScrollBy and customSmoothScrollTo, stepping the scroll
 * position from computeScroll on each frame. While that scroller is idle, computeScroll falls back
 * to the parent's handling, such as its fling.
 */
package com.telnovel.palmchatforpad.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.Scroller;

/**
 * HorizontalScrollView whose programmatic smooth scrolls run slowly (one second).
 */
public class SlowHorizontalScrollView extends HorizontalScrollView {
	private static final int DURATION = 1000;
	private Scroller mScroller;

	public SlowHorizontalScrollView(Context context) {
		super(context);
		mScroller = new Scroller(context);
	}

	public SlowHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
	}

	public void customSmoothScrollBy(int dx, int dy) {
		mScroller.startScroll(getScrollX(), getScrollY(), dx, dy, DURATION);
		invalidate();
	}

	public void customSmoothScrollTo(int x, int y) {
		// Converts the target to a delta: from scrollX 100, going to x 300 scrolls by 200 over one
		// second.
		customSmoothScrollBy(x - getScrollX(), y - getScrollY());
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		} else {
			super.computeScroll();
		}
	}
}
