/*
 * Loads the FAQ page as HTML from the server and shows it in a WebView, with a spinner while
 * waiting and tappable retry text on failure. load switches to the loading state and sends the
 * stored user's email and token. contentCallback then shows either the content or the retry text.
 * Each of the three show methods makes exactly one of spinner, retry text and WebView visible.
 */
package com.jaldavan.rocketvpn.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jaldavan.rocketvpn.R;
import com.jaldavan.rocketvpn.api.ApiCallback;
import com.jaldavan.rocketvpn.api.ApiRequest;
import com.jaldavan.rocketvpn.api.ApiResult;
import com.jaldavan.rocketvpn.api.ApiUtil;
import com.jaldavan.rocketvpn.model.Config;
import com.jaldavan.rocketvpn.model.ContentWrapper;
import com.jaldavan.rocketvpn.model.UserVo;

public class FaqActivity extends BaseActivity {

	private ProgressBar loading;
	TextView textRetry;
	WebView webview;

	private Config config;

	private ApiCallback contentCallback = new ApiCallback() {
		@Override
		public void onResult(ApiResult result) {
			if (result.isSuccess()) {
				ContentWrapper wrapper = (ContentWrapper) result.getData();
				// With null base and history URLs, the returned string itself is rendered as the
				// page, read as UTF-8 HTML.
				webview.loadDataWithBaseURL(null, wrapper.getContent(), "text/html", "utf-8", null);
				showContent();
			} else {
				// A rejected request sets the load-failed message before the retry text is shown.
				textRetry.setText(R.string.data_load_failed1);
				showRetry();
			}
		}
		@Override
		public void onNetworkError() {
			// A network error keeps the retry text as it already stands.
			showRetry();
		}
	};

	private void load() {
		showLoading();
		// The stored UserVo is used without a null check, so a logged-in user is required.
		UserVo user = config.getUserVo();
		ApiRequest apiRequest = new ApiRequest();
		apiRequest.setGateways(config.getApiGateway());
		apiRequest.setPath("/api/faq.json");
		apiRequest.addParam("email", user.getEmail());
		apiRequest.addParam("token", user.getToken());
		ApiUtil.sendRequest(apiRequest, contentCallback);
	}
	
	final void showContent() {
		loading.setVisibility(View.GONE);
		textRetry.setVisibility(View.GONE);
		webview.setVisibility(View.VISIBLE);
	}
	
	private void showLoading() {
		loading.setVisibility(View.VISIBLE);
		textRetry.setVisibility(View.GONE);
		webview.setVisibility(View.GONE);
	}

	final void showRetry() {
		loading.setVisibility(View.GONE);
		textRetry.setVisibility(View.VISIBLE);
		webview.setVisibility(View.GONE);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_support_detail);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
			actionBar.setDisplayHomeAsUpEnabled(true);

		config = Config.get(this);

		loading = (ProgressBar) findViewById(R.id.loading);
		textRetry = (TextView) findViewById(R.id.text_loading_retry);
		// Tapping the retry text repeats the whole load, starting again from the spinner.
		textRetry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				load();
			}
		});
        webview = (WebView) findViewById(R.id.webview);

		load();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

}
