/*
 * Declares the header and footer callbacks an adapter of this list implements; the list view
 * itself only passes its constructors on to ExpandableListView.
 */
package com.telnovel.palmchatforpad.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

/**
 * The expandable list of the invite-friends screen. Its adapter (main.adapter.HomeListAdapter)
 * implements the header and footer interfaces below.
 */
public class HomeListView extends ExpandableListView {

	/**
	 * Header states: 0 gone, 1 visible, 2 pushed up.
	 */
	public interface HeaderAdapter {
		/**
		 * Returns one of the header states above for the item at the given group and child
		 * positions; configureHeader then fills the header view for that position.
		 */
		int getHeaderState(int groupPosition, int childPosition);

		void configureHeader(View header, int groupPosition, int childPosition, int alpha);

		void setHeaderGroupClickStatus(int groupPosition, int status);

		int getHeaderGroupClickStatus(int groupPosition);
	}

	/**
	 * The footer callbacks take the same positions and alpha value as the header ones.
	 */
	public interface FooterAdapter {
		int getFooterState(int groupPosition, int childPosition);

		void configureFooter(View footer, int groupPosition, int childPosition, int alpha);

		void setFooterGroupClickStatus(int groupPosition, int status);

		int getFooterGroupClickStatus(int groupPosition);
	}

	public HomeListView(Context context) {
		super(context);
	}

	public HomeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HomeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
