package com.telnovel.palmchatforpad.ui.activity.predictwin;

import com.telnovel.palmchatforpad.R;

/**
 * The Paga payment page for an order: the URL of the extra PARAM_URL_TO_LOAD, shown as the
 * introduction page is.
 */
public class RechargePagaWebViewActivity extends PredictIntroduceActivity {
	public static final String PARAM_URL_TO_LOAD = "RechargePagaWebViewActivity.PARAM_URL_TO_LOAD";

	@Override
	protected int titleRes() {
		return R.string.recharge_by_paga;
	}

	@Override
	protected String urlKey() {
		return PARAM_URL_TO_LOAD;
	}
}
