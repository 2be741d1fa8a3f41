/*
 * Fetches the privacy text as HTML for the stored user and displays it in a WebView, showing a
 * spinner while loading and retry text when the fetch fails. load enters the loading state and
 * sends the email and token. contentCallback then shows the content or the retry text.
 * showContent, showLoading and showRetry each leave exactly one of the three views visible, so the
 * screen never shows a mix.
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

public class PrivacyActivity extends BaseActivity {

	private ProgressBar loading;
	TextView textRetry;
	WebView webview;

	private Config config;

	private ApiCallback contentCallback = new ApiCallback() {
		@Override
		public void onResult(ApiResult result) {
			if (result.isSuccess()) {
				ContentWrapper wrapper = (ContentWrapper) result.getData();
				// Null base and history URLs make the returned string itself the page content,
				// decoded as UTF-8 HTML.
				webview.loadDataWithBaseURL(null, wrapper.getContent(), "text/html", "utf-8", null);
				showContent();
			} else {
				// A rejected request replaces the retry text with the load-failed message before
				// showing it.
				textRetry.setText(R.string.data_load_failed1);
				showRetry();
			}
		}
		@Override
		public void onNetworkError() {
			// A network error reuses the retry text as it stands.
			showRetry();
		}
	};

	private void load() {
		showLoading();
		// Requires a stored UserVo, which is dereferenced without a null check.
		UserVo user = config.getUserVo();
		ApiRequest apiRequest = new ApiRequest();
		apiRequest.setGateways(config.getApiGateway());
		apiRequest.setPath("/api/privacy.json");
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
		// Each tap reruns load, which first puts the spinner back.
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
