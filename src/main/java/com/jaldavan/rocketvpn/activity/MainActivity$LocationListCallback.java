/*
 * Handles the reply to the location-list request sent by loadLocationList. A success merges the
 * returned locations into the activity, stores the returned user, refreshes the title indicator
 * and shows the content. It then either re-runs checkUserVo or only updates the subscription tip,
 * as the checkUser flag decides.
 */
package com.jaldavan.rocketvpn.activity;

import com.jaldavan.rocketvpn.api.ApiCallback;
import com.jaldavan.rocketvpn.api.ApiResult;
import com.jaldavan.rocketvpn.model.LocationWrapper;

class MainActivity$LocationListCallback implements ApiCallback {
	private boolean background;
	private boolean checkUser;
	final MainActivity mainActivity;

	public MainActivity$LocationListCallback(
			MainActivity activity, boolean background,
			boolean checkUser) {
		this.mainActivity = activity;
		this.background = background;
		this.checkUser = checkUser;
	}

	public void onNetworkError() {
		// A background refresh fails silently, so the list already on screen stays visible.
		if (!this.background)
			this.mainActivity.showRetry();
	}

	public void onResult(ApiResult apiResult) {
		// With no stored user, for example after logout, the reply is dropped and no view is
		// touched.
		if (this.mainActivity.config.getUserVo() != null) {
			if (apiResult.isSuccess()) {
				LocationWrapper wrapper = (LocationWrapper) apiResult.getData();
				this.mainActivity.mergeLocation(wrapper.getLocations());
				this.mainActivity.locationAdapter.initSavedLocation();
				this.mainActivity.config.setUserVo(wrapper.getUserVo());
				this.mainActivity.checkIndicator();
				this.mainActivity.hideLoadingWrap();
				if (checkUser) {
					this.mainActivity.checkUserVo();
				} else {
					this.mainActivity.checkSubscriptStatus(wrapper.getUserVo());
				}
			} else if (!this.background)
				this.mainActivity.showRetry();
		}
	}
}
