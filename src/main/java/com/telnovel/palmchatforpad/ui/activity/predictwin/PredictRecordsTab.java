package com.telnovel.palmchatforpad.ui.activity.predictwin;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telnovel.palmchatforpad.BaseFragmentActivity;
import com.telnovel.palmchatforpad.R;

/**
 * The records of Predict & Win: the awarded prizes, with their claim (AwardedRecordsfragment).
 */
public class PredictRecordsTab extends BaseFragmentActivity {
	private AwardedRecordsfragment mFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.predict_records_tab);
		((TextView) findViewById(R.id.title_text)).setText(R.string.predict_awarded_records);
		findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mFragment = (AwardedRecordsfragment) getSupportFragmentManager().findFragmentById(R.id.records_content);
		if (mFragment == null) {
			mFragment = new AwardedRecordsfragment();
			getSupportFragmentManager().beginTransaction().add(R.id.records_content, mFragment).commitNow();
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// The list loads when the page is first shown; by now the fragment has its view.
		mFragment.setUserVisibleHint(true);
	}
}
