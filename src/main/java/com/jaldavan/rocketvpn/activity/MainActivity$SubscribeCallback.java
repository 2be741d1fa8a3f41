/*
 * Handles the server's reply to the subscribe request that processSubscribe sends for a store
 * purchase. Both outcomes first dismiss the activity's loading dialog. A network error or a failed
 * result opens the retry dialog with the same purchase. Success stores the returned user and
 * re-runs checkUserVo, so the screen shows the new status.
 */
package com.jaldavan.rocketvpn.activity;

import com.jaldavan.rocketvpn.R;
import com.jaldavan.rocketvpn.api.ApiCallback;
import com.jaldavan.rocketvpn.api.ApiResult;
import com.jaldavan.rocketvpn.billing.Purchase;
import com.jaldavan.rocketvpn.model.UserVo;

class MainActivity$SubscribeCallback implements ApiCallback {
	private Purchase info;
	final MainActivity mainActivity;

	public MainActivity$SubscribeCallback(MainActivity activity,
			Purchase info) {
		this.mainActivity = activity;
		this.info = info;
	}

	public void onNetworkError() {
		if (this.mainActivity.loadingDialog != null) {
			this.mainActivity.loadingDialog.dismiss();
		}
		this.mainActivity.processSubscribeRetry(this.info, this.mainActivity
				.getString(R.string.msg_subscribe_network_error));
	}

	public void onResult(ApiResult apiResult) {
		if (this.mainActivity.loadingDialog != null)
			this.mainActivity.loadingDialog.dismiss();
		if (!apiResult.isSuccess()) {
			this.mainActivity.processSubscribeRetry(this.info, apiResult.getMsg());
		} else {
			this.mainActivity.config.setUserVo((UserVo) apiResult.getData());
			this.mainActivity.checkUserVo();
		}
	}
}
