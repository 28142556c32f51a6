package com.telnovel.palmchatforpad.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

/**
 * The expandable list of the contacts pane (and of the store purchase history). It keeps the
 * header and footer views its adapter configures.
 */
public class RightHomeListView extends ExpandableListView {

	/**
	 * Header states: 0 gone, 1 visible, 2 pushed up.
	 */
	public interface HeaderAdapter {
		int getHeaderState(int groupPosition, int childPosition);

		void configureHeader(View header, int groupPosition, int childPosition, int alpha);

		void setHeaderGroupClickStatus(int groupPosition, int status);

		int getHeaderGroupClickStatus(int groupPosition);

		void setShowNewFriendFlag(boolean isShow);

		boolean getShowNewFriendFlag();
	}

	public interface FooterAdapter {
		int getFooterState(int groupPosition, int childPosition);

		void configureFooter(View footer, int groupPosition, int childPosition, int alpha);

		void setFooterGroupClickStatus(int groupPosition, int status);

		int getFooterGroupClickStatus(int groupPosition);
	}

	private View mHeaderView;
	private View mFooterView;

	public RightHomeListView(Context context) {
		super(context);
	}

	public RightHomeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RightHomeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setHeaderView(View view) {
		mHeaderView = view;
	}

	public void setFooterView(View view) {
		mFooterView = view;
	}

	/**
	 * Told the visible range (group and child of the first and last visible rows) while the list
	 * scrolls. Images load through the list's own adapter, so nothing more is needed here.
	 */
	public void onHomeListViewScroll(int firstGroup, int firstChild, int endGroup, int endChild) {
	}
}
