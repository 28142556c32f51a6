/*
 * Wraps a content view, usually a list, beneath a hidden loading row and turns a downward drag
 * that starts at the content's top into a refresh. onInterceptTouchEvent watches touches going to
 * the child and takes over the gesture once it moves down past the touch slop. onTouchEvent then
 * waits for the release and fires the refresh if the drag exceeded 60dp. isRefreshing is set by
 * showRefresh and cleared by finishRefresh, and blocks new pulls in between.
 */
package com.telnovel.palmchatforpad.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telnovel.palmchatforpad.R;

/**
 * Vertical layout around a list. Pulling the list down from its top shows a "loading" row and
 * calls the RefreshListener; showRefresh and finishRefresh show and hide that row.
 */
public class RefreshableView extends LinearLayout {

	public interface RefreshListener {
		void onRefresh(RefreshableView view);
	}

	private RefreshListener mRefreshListener;
	private LinearLayout mHeader;
	private boolean isRefreshing;
	private float mDownY = -1;
	private int mTouchSlop;
	private int mPullDistance;

	public RefreshableView(Context context) {
		super(context);
		init(context);
	}

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mPullDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
		mHeader = new LinearLayout(context);
		mHeader.setGravity(Gravity.CENTER);
		int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
		mHeader.setPadding(pad, pad, pad, pad);
		ProgressBar bar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mHeader.addView(bar);
		TextView text = new TextView(context);
		text.setText(R.string.loading);
		text.setPadding(pad, 0, 0, 0);
		mHeader.addView(text);
		mHeader.setVisibility(View.GONE);
		// The header is inserted at index 0 in the constructor, so children added later by layout
		// inflation come after it.
		addView(mHeader, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setRefreshListener(RefreshListener listener) {
		mRefreshListener = listener;
	}

	public void showRefresh() {
		isRefreshing = true;
		mHeader.setVisibility(View.VISIBLE);
	}

	public void finishRefresh() {
		isRefreshing = false;
		mHeader.setVisibility(View.GONE);
	}

	/** True when the wrapped list (or view) shows its first row at the top. */
	private boolean isAtTop() {
		// Only the first child other than the header is checked. A list with no rows counts as at
		// the top.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child == mHeader) {
				continue;
			}
			if (child instanceof AbsListView) {
				AbsListView list = (AbsListView) child;
				if (list.getChildCount() == 0) {
					return true;
				}
				return list.getFirstVisiblePosition() == 0
						&& list.getChildAt(0).getTop() >= list.getPaddingTop();
			}
			return child.getScrollY() == 0;
		}
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A negative mDownY marks a gesture that did not start at the top; such a gesture can
			// never trigger a refresh.
			mDownY = isAtTop() ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!isRefreshing && mDownY >= 0 && isAtTop() && ev.getY() - mDownY > mTouchSlop) {
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			return true;
		case MotionEvent.ACTION_UP:
			// Example at density 2: the threshold is 120px, so a drag from y 100 to y 250 (150px)
			// refreshes, and a drag to y 200 does not.
			if (!isRefreshing && mDownY >= 0 && ev.getY() - mDownY > mPullDistance) {
				showRefresh();
				if (mRefreshListener != null) {
					mRefreshListener.onRefresh(this);
				}
			}
			mDownY = -1;
			return true;
		case MotionEvent.ACTION_CANCEL:
			mDownY = -1;
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
