package com.telnovel.palmchatforpad.ui.activity.predictwin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.ui.activity.main.building.BaseFragment;

/**
 * The "my predictions" page of Predict & Win. The game server offers no list of one's own bets,
 * so the page says there is no data.
 */
public class MyPredictFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		setContentView(R.layout.my_predict_fragment);
		return mMainView;
	}

	@Override
	public void onClick(View v) {
	}
}
