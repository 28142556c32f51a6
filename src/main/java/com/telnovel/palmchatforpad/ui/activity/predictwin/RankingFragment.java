/*
 * Holds a weekly and a monthly ranking fragment as children in one container and switches between
 * them by hiding one and showing the other. mCurrent is the shown child; every change of it, and
 * every time this page becomes visible, ends with mCurrent being told it is visible, which is what
 * makes a ranking load. The children are looked up by the tags "week" and "month" so that those
 * kept by the child fragment manager after a recreation are reused.
 */
package com.telnovel.palmchatforpad.ui.activity.predictwin;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.ui.activity.main.building.BaseFragment;

/**
 * The ranking page of Predict & Win: a weekly and a monthly ranking under two tabs. A ranking
 * loads the first time it is shown (it is told so through setUserVisibleHint).
 */
public class RankingFragment extends BaseFragment {
	private View mTabWeek;
	private View mTabMonth;
	private WeekFragment mWeekFragment;
	private MonthFragment mMonthFragment;
	private Fragment mCurrent;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		setContentView(R.layout.ranking_fragment);
		mTabWeek = findViewById(R.id.tab_week);
		mTabMonth = findViewById(R.id.tab_month);
		mTabWeek.setOnClickListener(this);
		mTabMonth.setOnClickListener(this);
		return mMainView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		FragmentManager fm = getChildFragmentManager();
		mWeekFragment = (WeekFragment) fm.findFragmentByTag("week");
		mMonthFragment = (MonthFragment) fm.findFragmentByTag("month");
		// If either tag is missing both are made again with month hidden, so week is the first tab
		// shown; commitNow makes isHidden correct on the next line.
		if (mWeekFragment == null || mMonthFragment == null) {
			mWeekFragment = new WeekFragment();
			mMonthFragment = new MonthFragment();
			fm.beginTransaction().add(R.id.ranking_content, mWeekFragment, "week")
					.add(R.id.ranking_content, mMonthFragment, "month").hide(mMonthFragment).commitNow();
		}
		mCurrent = mWeekFragment.isHidden() ? mMonthFragment : mWeekFragment;
		mTabWeek.setSelected(mCurrent == mWeekFragment);
		mTabMonth.setSelected(mCurrent == mMonthFragment);
		// The visible hint may have arrived before mCurrent existed, when setUserVisibleHint could
		// not pass it on, so it is passed here.
		if (getUserVisibleHint()) {
			mCurrent.setUserVisibleHint(true);
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser && mCurrent != null) {
			mCurrent.setUserVisibleHint(true);
		}
	}

	private void show(Fragment fragment) {
		// Tapping the tab already shown does nothing and starts no reload.
		if (fragment == mCurrent) {
			return;
		}
		getChildFragmentManager().beginTransaction().hide(mCurrent).show(fragment).commitNow();
		// The old child gets false before mCurrent moves, and the new one gets true only after the
		// tab highlights follow it.
		mCurrent.setUserVisibleHint(false);
		mCurrent = fragment;
		mTabWeek.setSelected(fragment == mWeekFragment);
		mTabMonth.setSelected(fragment == mMonthFragment);
		mCurrent.setUserVisibleHint(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_week:
			show(mWeekFragment);
			break;
		case R.id.tab_month:
			show(mMonthFragment);
			break;
		}
	}
}
