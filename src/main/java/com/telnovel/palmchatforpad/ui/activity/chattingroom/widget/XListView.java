/*
 * Adds pull gestures to a ListView by resizing a header and watching raw touch moves. onTouchEvent
 * grows or shrinks the header's content while the first row is visible and tallies upward drags at
 * the last row; on release it either starts a refresh or collapses the header, and may start a
 * load. startRefresh and startLoadMore set busy flags that block repeat triggers until the owner
 * calls stopRefresh or stopLoadMore. mRefreshHeight, 60 dp in pixels, sets the threshold for both
 * gestures.
 */
package com.telnovel.palmchatforpad.ui.activity.chattingroom.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telnovel.palmchatforpad.R;

/**
 * ListView with pull-down-to-refresh (a header, always the list's first row) and pull-up or tap
 * "load more" (a footer, once setPullLoadEnable(true)). The listener gets this list as the view, so
 * one listener can tell several lists apart by id.
 */
public class XListView extends ListView {
	/**
	 * Finger travel per pixel of header growth: a 90 px drag opens the header by 50 px.
	 */
	private static final float PULL_RATIO = 1.8f;
	private IXListViewListener mListener;
	private LinearLayout mHeaderContent;
	private ProgressBar mHeaderProgress;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private int mRefreshHeight;
	private TextView mFooterView;
	private boolean mEnablePullRefresh = true;
	private boolean mEnablePullLoad;
	private boolean mPullRefreshing;
	private boolean mPullLoading;
	/**
	 * -1 marks that no ACTION_DOWN has been seen since the last release.
	 */
	private float mLastY = -1;
	private float mPullUp;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		// E.g. at density 2 this is 120 px, giving a 60 px progress bar and an 80 px minimum
		// footer.
		mRefreshHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		LinearLayout header = new LinearLayout(context);
		header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		mHeaderContent = new LinearLayout(context);
		mHeaderContent.setOrientation(LinearLayout.HORIZONTAL);
		mHeaderContent.setGravity(Gravity.CENTER);
		mHeaderProgress = new ProgressBar(context);
		mHeaderProgress.setVisibility(View.GONE);
		mHeaderContent.addView(mHeaderProgress, new LinearLayout.LayoutParams(mRefreshHeight / 2, mRefreshHeight / 2));
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		mHeaderHint = new TextView(context);
		mHeaderHint.setText(R.string.xlistview_pull_refresh);
		texts.addView(mHeaderHint);
		mHeaderTime = new TextView(context);
		texts.addView(mHeaderTime);
		mHeaderContent.addView(texts);
		// The content starts at height 0, so the header row takes no space until pulled.
		header.addView(mHeaderContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(header, null, false);

		mFooterView = new TextView(context);
		mFooterView.setGravity(Gravity.CENTER);
		mFooterView.setMinHeight(mRefreshHeight * 2 / 3);
		mFooterView.setText(R.string.load_more);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		// The footer is added or removed only on a change of state, so it is never added twice.
		if (enable && !mEnablePullLoad) {
			addFooterView(mFooterView, null, false);
		} else if (!enable && mEnablePullLoad) {
			removeFooterView(mFooterView);
		}
		mEnablePullLoad = enable;
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	/** Shows the refresh header as if pulled down by pullDistancePx and starts a refresh. */
	public void performRefresh(int pullDistancePx) {
		setHeaderHeight(pullDistancePx);
		startRefresh();
	}

	/**
	 * Must be called once the refresh finishes: while mPullRefreshing is set, pulls do not move
	 * the header.
	 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
		}
		mHeaderProgress.setVisibility(View.GONE);
		mHeaderHint.setText(R.string.xlistview_pull_refresh);
		setHeaderHeight(0);
	}

	public void stopRefresh(boolean success) {
		stopRefresh();
	}

	public void stopRefresh2() {
		stopRefresh();
	}

	public void stopLoadMore() {
		mPullLoading = false;
		mFooterView.setText(R.string.load_more);
	}

	private void startRefresh() {
		mPullRefreshing = true;
		mHeaderProgress.setVisibility(View.VISIBLE);
		mHeaderHint.setText(R.string.loading);
		if (mListener != null) {
			mListener.onRefresh(this);
		}
	}

	private void startLoadMore() {
		// Ignored while a load is running or the footer is off, so repeated taps or pulls start
		// only one load until stopLoadMore.
		if (mPullLoading || !mEnablePullLoad) {
			return;
		}
		mPullLoading = true;
		mFooterView.setText(R.string.loading);
		if (mListener != null) {
			mListener.onLoadMore(this);
		}
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContent.getLayoutParams();
		lp.height = Math.max(0, height);
		mHeaderContent.setLayoutParams(lp);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mPullUp = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Once the header is open, upward moves shrink it again; a closed header only opens on
			// a downward move.
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (mHeaderContent.getLayoutParams().height > 0 || deltaY > 0)) {
				int height = mHeaderContent.getLayoutParams().height + (int) (deltaY / PULL_RATIO);
				setHeaderHeight(height);
				mHeaderHint.setText(height > mRefreshHeight ? R.string.xlistview_release_refresh
						: R.string.xlistview_pull_refresh);
			} else if (mEnablePullLoad && getLastVisiblePosition() == getCount() - 1 && deltaY < 0) {
				mPullUp -= deltaY;
			}
			break;
		default:
			mLastY = -1;
			if (!mPullRefreshing && mHeaderContent.getLayoutParams().height > 0) {
				// Past the threshold the header snaps to mRefreshHeight and refreshes; short of
				// it, it closes. E.g. with 120 px, a 150 px header refreshes and a 100 px one
				// closes.
				if (mEnablePullRefresh && mHeaderContent.getLayoutParams().height > mRefreshHeight) {
					performRefresh(mRefreshHeight);
				} else {
					setHeaderHeight(0);
				}
			}
			// Loading needs an upward drag of over half the threshold, e.g. more than 60 px at
			// 120.
			if (mPullUp > mRefreshHeight / 2) {
				startLoadMore();
			}
			mPullUp = 0;
			break;
		}
		return super.onTouchEvent(ev);
	}

	public interface IXListViewListener {
		void onRefresh(View list);

		void onLoadMore(View list);
	}
}
