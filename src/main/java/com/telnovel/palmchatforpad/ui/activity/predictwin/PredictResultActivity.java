package com.telnovel.palmchatforpad.ui.activity.predictwin;

import android.view.View;
import android.widget.TextView;

import com.telnovel.palmchatforpad.BaseActivity;
import com.telnovel.palmchatforpad.R;

/**
 * The results of the predictions. The game server offers no list of results, so the page says
 * there is no data.
 */
public class PredictResultActivity extends BaseActivity {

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
	}

	@Override
	public void init() {
	}
}
