package com.telnovel.palmchatforpad.ui.activity.predictwin;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.telnovel.palmchatforpad.BaseActivity;
import com.telnovel.palmchatforpad.R;

/**
 * The introduction of the game: the page at the URL of the extra PARAM_URL_TO_LOAD.
 */
public class PredictIntroduceActivity extends BaseActivity {
	public static final String PARAM_URL_TO_LOAD = "PredictIntroduceActivity.PARAM_URL_TO_LOAD";

	@Override
	public void findViews() {
		setContentView(R.layout.predict_introduce_activity);
		((TextView) findViewById(R.id.title_text)).setText(titleRes());
		findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/** The title; a page of another kind (RechargePagaWebViewActivity) gives its own. */
	protected int titleRes() {
		return R.string.introduce;
	}

	/** The extra that carries the URL. */
	protected String urlKey() {
		return PARAM_URL_TO_LOAD;
	}

	@Override
	public void init() {
		WebView webView = (WebView) findViewById(R.id.webview);
		webView.setWebViewClient(new WebViewClient());
		String url = getIntent().getStringExtra(urlKey());
		if (url != null) {
			webView.loadUrl(url);
		}
	}
}
