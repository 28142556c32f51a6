/*
 * Serves page i as element i of the list passed in; the list is held by reference, so the caller
 * keeps ownership and its order sets the tab order.
 */
package com.telnovel.palmchatforpad.ui.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pager adapter over a fixed list of fragments (the Predict & Win tabs).
 */
public class MenuAdatper extends FragmentPagerAdapter {
	private ArrayList<Fragment> fragments;

	public MenuAdatper(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		// No list means no pages.
		return fragments == null ? 0 : fragments.size();
	}
}
