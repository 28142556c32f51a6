package com.telnovel.palmchatforpad.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telnovel.palmchatforpad.R;

/**
 * ListView with a "loading" header row. Pulling the list down from its top (while isRefreshable)
 * or calling open/openFirst shows the row and calls the OnRefreshListener; onRefreshComplete
 * hides it.
 */
public class PullListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public boolean isRefreshable = true;
	private OnRefreshListener mRefreshListener;
	private View mHeaderContent;
	private float mDownY = -1;
	private int mPullDistance;

	public PullListView(Context context) {
		super(context);
		init(context);
	}

	public PullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		mPullDistance = (int) (60 * density);
		int pad = (int) (8 * density);
		LinearLayout header = new LinearLayout(context);
		LinearLayout content = new LinearLayout(context);
		content.setGravity(Gravity.CENTER);
		content.setPadding(pad, pad, pad, pad);
		content.addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
		TextView text = new TextView(context);
		text.setText(R.string.loading);
		text.setPadding(pad, 0, 0, 0);
		content.addView(text);
		content.setVisibility(View.GONE);
		header.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		mHeaderContent = content;
		addHeaderView(header, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mRefreshListener = listener;
	}

	/** Shows the loading row and runs the refresh listener, each time: a shown row holds off no later open. */
	public void open() {
		mHeaderContent.setVisibility(View.VISIBLE);
		setSelection(0);
		if (mRefreshListener != null) {
			mRefreshListener.onRefresh();
		}
	}

	/** The first refresh of a screen; the same as open. */
	public void openFirst() {
		open();
	}

	public void onRefreshComplete() {
		mHeaderContent.setVisibility(View.GONE);
	}

	private boolean isAtTop() {
		return getChildCount() == 0
				|| (getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getPaddingTop());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = isAtTop() ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mDownY < 0 && isAtTop()) {
				mDownY = ev.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (isRefreshable && mDownY >= 0 && isAtTop()
					&& ev.getY() - mDownY > mPullDistance) {
				open();
			}
			mDownY = -1;
			break;
		case MotionEvent.ACTION_CANCEL:
			mDownY = -1;
			break;
		}
		return super.onTouchEvent(ev);
	}
}
