/*
 * Shows the installed version name and a store button, and flags an upgrade when a newer version
 * code is known. onCreate binds the views, reads the shared Config, and calls checkVersion once
 * with whatever version Config already holds. load then asks the server for the latest code, and
 * versionCallback saves it into Config and runs checkVersion again. Config must be assigned before
 * either call, since both read it.
 */
package com.jaldavan.rocketvpn.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldavan.rocketvpn.R;
import com.jaldavan.rocketvpn.api.ApiCallback;
import com.jaldavan.rocketvpn.api.ApiRequest;
import com.jaldavan.rocketvpn.api.ApiResult;
import com.jaldavan.rocketvpn.api.ApiUtil;
import com.jaldavan.rocketvpn.model.Config;
import com.jaldavan.rocketvpn.model.UserVo;
import com.jaldavan.rocketvpn.model.VersionWrapper;

public class AboutActivity extends BaseActivity {

	private TextView textVersion, textUpgrade;
	private Button btnPlay;
	
	Config config;
	
	/**
	 * Saves the server's version into Config so later checks see it. Failed results and network
	 * errors leave the screen unchanged.
	 */
	private ApiCallback versionCallback = new ApiCallback() {

		@Override
		public void onResult(ApiResult result) {
			if (result.isSuccess()) {
				VersionWrapper wrapper = (VersionWrapper) result.getData();
				config.setVersion(wrapper.getVersion());
				checkVersion();
			}
		}

		@Override
		public void onNetworkError() {

		}
	};
	
	/**
	 * Compares the installed versionCode with the code held in Config. For example, installed 12
	 * against stored 13 shows the upgrade note and relabels the button, while 13 against 13
	 * changes nothing. The views are only switched on here, never back off. Any lookup error is
	 * printed and ignored.
	 */
	final void checkVersion() {
		try {
			String packageName = this.getPackageName();
			PackageInfo packageInfo = this.getPackageManager().getPackageInfo(
					packageName, 0);
			int versionNumber = packageInfo.versionCode;
			
			int newVersionCode = config.getVersion();
			
			if (newVersionCode > versionNumber) {
				textUpgrade.setVisibility(View.VISIBLE);
				btnPlay.setText(R.string.btn_upgrade);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void load() {
		UserVo user = config.getUserVo();
		// With no logged-in user there are no credentials to send, so no version request is made.
		if (user == null)
			return;

		ApiRequest apiRequest = new ApiRequest();
		apiRequest.setGateways(config.getApiGateway());
		apiRequest.setPath("/api/version.json");
		apiRequest.addParam("email", user.getEmail());
		apiRequest.addParam("token", user.getToken());
		
		ApiUtil.sendRequest(apiRequest, versionCallback);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
			actionBar.setDisplayHomeAsUpEnabled(true);
		
		textVersion = (TextView) findViewById(R.id.text_version);
		textUpgrade = (TextView) findViewById(R.id.text_upgrade);
		btnPlay = (Button) findViewById(R.id.btn_update);
		btnPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String packageName = getPackageName();
				// The market scheme opens the store page for this package. When no app handles it,
				// startActivity throws and a toast is shown instead.
				Uri uri = Uri.parse("market://details?id=" + packageName);
				Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(goToMarket);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(getApplicationContext(),
							R.string.no_market_app_installed,
							Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		
		config = Config.get(this);

		try {
			String pkName = this.getPackageName();
			PackageInfo info = this.getPackageManager().getPackageInfo(pkName, 0);
			String versionName = info.versionName;
			textVersion.setText("Version " + versionName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		checkVersion();
		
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
