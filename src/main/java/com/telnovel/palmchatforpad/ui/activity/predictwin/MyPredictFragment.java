package com.telnovel.palmchatforpad.ui.activity.predictwin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.core.AfLottery;
import com.core.Consts;
import com.core.cache.CacheManager;
import com.core.listener.AfHttpResultListener;
import com.telnovel.palmchatforpad.R;
import com.telnovel.palmchatforpad.ui.activity.main.building.BaseFragment;

import java.util.ArrayList;

/**
 * The "my predictions" page of Predict & Win: one's own bets from the game server (match, chosen
 * item, stake, and whether it is open, won or lost), asked for each time the page is shown. With
 * none, the page says there is no data.
 */
public class MyPredictFragment extends BaseFragment implements AfHttpResultListener {
	private ListView mListView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		setContentView(R.layout.my_predict_fragment);
		mListView = (ListView) findViewById(R.id.predict_record_list);
		mListView.setEmptyView(findViewById(R.id.no_data_text));
		return mMainView;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser && mListView != null) {
			mAfCorePalmchat.AfHttpPredictMyBets(CacheManager.getInstance().getMyProfile().afId, this);
		}
	}

	@Override
	public void AfOnResult(int httpHandle, int flag, int code, int http_code, Object result, Object user_data) {
		if (code != 0) {
			Consts.getInstance().showToast(context, code, flag, http_code);
			return;
		}
		int[] status = {R.string.predict_bet_open, R.string.predict_bet_won, R.string.predict_bet_lost};
		ArrayList<String> rows = new ArrayList<String>();
		for (AfLottery.PredictRecord r : ((AfLottery) result).recordList) {
			rows.add(context.getString(R.string.predict_match, r.title, r.teamName1, r.teamName2) + "\n"
					+ context.getString(R.string.predict_my_bet, r.item, r.points, context.getString(status[r.status])));
		}
		mListView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, rows));
	}

	@Override
	public void onClick(View v) {
	}
}
