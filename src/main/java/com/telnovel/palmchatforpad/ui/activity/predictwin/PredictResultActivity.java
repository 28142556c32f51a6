/*
 * Lists finished prediction matches with their results. findViews builds the list with the no-data
 * text as its empty view, init asks the game server for the results of the own account, and
 * AfOnResult turns the records into two-line rows; AfOnResult uses mListView directly, so it must
 * already exist when a reply arrives.
 */
package com.telnovel.palmchatforpad.ui.activity.predictwin;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.core.AfLottery;
import com.core.Consts;
import com.core.cache.CacheManager;
import com.core.listener.AfHttpResultListener;
import com.telnovel.palmchatforpad.BaseActivity;
import com.telnovel.palmchatforpad.R;

import java.util.ArrayList;

/**
 * The results of the predictions: the finished matches with their results, from the game server.
 * With none, the page says there is no data.
 */
public class PredictResultActivity extends BaseActivity implements AfHttpResultListener {
	private ListView mListView;

	@Override
	public void findViews() {
		setContentView(R.layout.predict_result_activity);
		((TextView) findViewById(R.id.title_text)).setText(R.string.predict_results);
		findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mListView = (ListView) findViewById(R.id.predict_record_list);
		mListView.setEmptyView(findViewById(R.id.no_data_text));
	}

	@Override
	public void init() {
		mAfCorePalmchat.AfHttpPredictResults(CacheManager.getInstance().getMyProfile().afId, this);
	}

	@Override
	public void AfOnResult(int httpHandle, int flag, int code, int http_code, Object result, Object user_data) {
		// A nonzero code is an error: the toast is built from the code, flag and HTTP status, and
		// the list keeps what it showed before.
		if (code != 0) {
			Consts.getInstance().showToast(this, code, flag, http_code);
			return;
		}
		ArrayList<String> rows = new ArrayList<String>();
		for (AfLottery.PredictRecord r : ((AfLottery) result).recordList) {
			// Each row is the formatted match line, a line break, then the record's item, all as
			// one plain string.
			rows.add(getString(R.string.predict_match, r.title, r.teamName1, r.teamName2) + "\n" + r.item);
		}
		// A new adapter replaces any earlier one; with no records the empty view shows instead.
		mListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
	}
}
