/*
 * An ExpandableListView for a left menu that keeps the header and footer views handed to it and
 * forwards each scroll state change to one registered callback. The header and footer interfaces
 * repeat the ones in HomeListView for this list's adapter.
 */
package com.telnovel.palmchatforpad.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

/**
 * The expandable list of the left menu. It keeps the header and footer views its adapter
 * configures and tells the adapter about scroll state changes.
 */
public class LeftHomeListView extends ExpandableListView {

	/**
	 * Header states: 0 gone, 1 visible, 2 pushed up.
	 */
	public interface HeaderAdapter {
		int getHeaderState(int groupPosition, int childPosition);

		void configureHeader(View header, int groupPosition, int childPosition, int alpha);

		void setHeaderGroupClickStatus(int groupPosition, int status);

		int getHeaderGroupClickStatus(int groupPosition);
	}

	public interface FooterAdapter {
		int getFooterState(int groupPosition, int childPosition);

		void configureFooter(View footer, int groupPosition, int childPosition, int alpha);

		void setFooterGroupClickStatus(int groupPosition, int status);

		int getFooterGroupClickStatus(int groupPosition);
	}

	public interface onScrollCallback {
		void onScrollCb(int flag);
	}

	private View mHeaderView;
	private View mFooterView;
	private onScrollCallback mScrollCb;

	public LeftHomeListView(Context context) {
		super(context);
		init();
	}

	public LeftHomeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LeftHomeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Every constructor installs this scroll listener. AbsListView holds a single listener, so a
	 * later setOnScrollListener call from outside replaces it and the callback stops receiving
	 * states.
	 */
	private void init() {
		setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (mScrollCb != null) {
					// flag is the AbsListView scroll state, such as SCROLL_STATE_IDLE or
					// SCROLL_STATE_FLING.
					mScrollCb.onScrollCb(scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	public void setHeaderView(View view) {
		mHeaderView = view;
	}

	public void setFooterView(View view) {
		mFooterView = view;
	}

	/**
	 * A null callback turns the forwarding off; it may be set before or after the list scrolls.
	 */
	public void setOnScrollCb(onScrollCallback cb) {
		mScrollCb = cb;
	}
}
