package com.telnovel.palmchatforpad.ui.activity.predictwin;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.telnovel.palmchatforpad.BaseActivity;
import com.telnovel.palmchatforpad.R;

/**
 * The Paga payment page for an order: the URL of the extra PARAM_URL_TO_LOAD.
 */
public class RechargePagaWebViewActivity extends BaseActivity {
	public static final String PARAM_URL_TO_LOAD = "RechargePagaWebViewActivity.PARAM_URL_TO_LOAD";

	@Override
	public void findViews() {
		setContentView(R.layout.recharge_paga_web_view_activity);
		((TextView) findViewById(R.id.title_text)).setText(R.string.recharge_by_paga);
		findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void init() {
		WebView webView = (WebView) findViewById(R.id.webview);
		webView.setWebViewClient(new WebViewClient());
		String url = getIntent().getStringExtra(PARAM_URL_TO_LOAD);
		if (url != null) {
			webView.loadUrl(url);
		}
	}
}
