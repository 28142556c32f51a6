/*
 * Screen from which each way of buying points opens its own page. findViews points the back button
 * and the four method buttons at this one listener, and onClick sends each of them to its activity
 * by view id.
 */
package com.telnovel.palmchatforpad.ui.activity.predictwin;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.telnovel.palmchatforpad.BaseActivity;
import com.telnovel.palmchatforpad.R;

/**
 * Choice of the way to buy points: SMS, prepaid card, coins or Paga.
 */
public class PredictRechargingActivity extends BaseActivity implements View.OnClickListener {

	@Override
	public void findViews() {
		setContentView(R.layout.predict_recharging_activity);
		((TextView) findViewById(R.id.title_text)).setText(R.string.recharging);
		findViewById(R.id.back_button).setOnClickListener(this);
		findViewById(R.id.btn_recharge_sms).setOnClickListener(this);
		findViewById(R.id.btn_recharge_card).setOnClickListener(this);
		findViewById(R.id.btn_recharge_coins).setOnClickListener(this);
		findViewById(R.id.btn_recharge_paga).setOnClickListener(this);
	}

	/**
	 * Nothing to load here; the choice screen is fixed by its layout.
	 */
	@Override
	public void init() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Back closes this chooser; the other cases leave it open beneath the page they start, so
		// backing out of that page returns here.
		case R.id.back_button:
			finish();
			break;
		case R.id.btn_recharge_sms:
			startActivity(new Intent(this, PredictSMSRechargingActivity.class));
			break;
		case R.id.btn_recharge_card:
			startActivity(new Intent(this, PrepaidCardRechargingActivity.class));
			break;
		case R.id.btn_recharge_coins:
			startActivity(new Intent(this, RechargeByCoinsActivity.class));
			break;
		case R.id.btn_recharge_paga:
			startActivity(new Intent(this, RechargeByPagaActivity.class));
			break;
		}
	}
}
