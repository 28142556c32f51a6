package com.telnovel.palmchatforpad.ui.activity.guide;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Serves the guide pages from the list it is given.
 */
public class GuideFragmentAdapter extends FragmentPagerAdapter {

	private ArrayList<Fragment> fragmentsList;

	public GuideFragmentAdapter(FragmentManager fm, ArrayList<Fragment> fragmentsList) {
		super(fm);
		this.fragmentsList = fragmentsList;
	}

	@Override
	public Fragment getItem(int position) {
		return fragmentsList.get(position);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment fragment = (Fragment) super.instantiateItem(container, position);
		// After a restore the pager shows the restored fragment, not the one built for the list.
		fragmentsList.set(position, fragment);
		return fragment;
	}

	@Override
	public int getCount() {
		return fragmentsList.size();
	}
}
