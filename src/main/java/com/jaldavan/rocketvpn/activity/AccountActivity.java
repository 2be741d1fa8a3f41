/*
 * Shows the logged-in user's email, account status and a key date, then fetches and lists recent
 * payments. onCreate reads the UserVo from Config and fills the fixed fields before calling
 * loadPayment, which needs the views bound there. loadPayment puts the payment area into its
 * loading state and sends the request. paymentCallback then either fills recentPaymentWrapper
 * through showPaymentList or turns textMsg into a message, which retries on tap after a failure.
 */
package com.jaldavan.rocketvpn.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jaldavan.rocketvpn.R;
import com.jaldavan.rocketvpn.api.ApiCallback;
import com.jaldavan.rocketvpn.api.ApiRequest;
import com.jaldavan.rocketvpn.api.ApiResult;
import com.jaldavan.rocketvpn.api.ApiUtil;
import com.jaldavan.rocketvpn.model.Config;
import com.jaldavan.rocketvpn.model.PaymentVo;
import com.jaldavan.rocketvpn.model.PaymentWrapper;
import com.jaldavan.rocketvpn.model.UserVo;
import com.jaldavan.rocketvpn.util.DateUtil;

import java.util.List;

public class AccountActivity extends BaseActivity {

	ProgressBar loading;
	TextView textMsg;
	LinearLayout recentPaymentWrapper, loadingWrap;
	private UserVo userVo;
	
	/**
	 * Maps the numeric account status to a string resource: 0 unknown, 1 active, 2 expired, 3
	 * active but unpaid, 4 disabled. Any other value yields 0.
	 */
	private int getStatusResId(int status) {
		int statusResId = 0;
		if (status == 0) {
			statusResId = R.string.account_status_unknown;
		} else if (status == 1) {
			statusResId = R.string.account_status_active;
		} else if (status == 2) {
			statusResId = R.string.account_status_expired;
		} else if (status == 3) {
			statusResId = R.string.account_status_active_unpaid;
		} else if (status == 4) {
			statusResId = R.string.account_status_disabled;
		}
		
		return statusResId;
	}
	
	private ApiCallback paymentCallback = new ApiCallback() {
		
		// Reuses the loading area to show textMsg in place of the spinner, keeping the payment
		// list hidden.
		private void showError() {
			loadingWrap.setVisibility(View.VISIBLE);
			loading.setVisibility(View.GONE);
			textMsg.setVisibility(View.VISIBLE);
			recentPaymentWrapper.setVisibility(View.GONE);
		}

		@Override
		public void onResult(ApiResult result) {
			if (result.isSuccess()) {
				PaymentWrapper wrapper = (PaymentWrapper) result.getData();
				List<PaymentVo> list = wrapper.getPaymentVos();
				// An empty list is a successful answer, so no retry listener is set. Only the
				// failure branches below make the message tappable.
				if (list.size() == 0) {
					textMsg.setText(R.string.payment_empty);
					showError();
				} else {
					showPaymentList(list);
				}
			} else {
				textMsg.setText(R.string.data_load_failed1);
				textMsg.setOnClickListener(retryListener);
				showError();
			}
		}

		@Override
		public void onNetworkError() {
			textMsg.setText(R.string.data_load_failed1);
			textMsg.setOnClickListener(retryListener);
			showError();
		}
	};

	View.OnClickListener retryListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			loadPayment();
		}
	};

	/**
	 * Resets the payment area to the spinner and drops the retry listener, so taps during a
	 * request do not start another one.
	 */
	final void loadPayment() {
		loadingWrap.setVisibility(View.VISIBLE);
		loading.setVisibility(View.VISIBLE);
		textMsg.setVisibility(View.GONE);
		recentPaymentWrapper.setVisibility(View.GONE);
		textMsg.setOnClickListener(null);
		
		ApiRequest apiRequest = new ApiRequest();
		apiRequest.setGateways(Config.get(this).getApiGateway());
		apiRequest.setPath("/api/recentPayment.json");
		// Sends the email and token from the userVo captured in onCreate. It is not re-read from
		// Config here.
		apiRequest.addParam("email", userVo.getEmail());
		apiRequest.addParam("token", userVo.getToken());
		
		ApiUtil.sendRequest(apiRequest, paymentCallback);
	}
	
	/**
	 * Inflates one list_payment row per payment, in list order, and appends each to
	 * recentPaymentWrapper. Rows are inflated without a parent, hence the lint suppression. Each
	 * row shows the amount string, the pay date formatted from milliseconds, and a fixed month
	 * label.
	 */
	final void showPaymentList(List<PaymentVo> list) {
		loadingWrap.setVisibility(View.GONE);
		recentPaymentWrapper.setVisibility(View.VISIBLE);
		LayoutInflater inflater = LayoutInflater.from(this);
		for (PaymentVo vo : list) {
			@SuppressLint("InflateParams")
			ViewGroup node = (ViewGroup) inflater.inflate(R.layout.list_payment, null);
			TextView textAmount, textMonth, textDate;
			textAmount = ((TextView) node.findViewById(R.id.text_amount));
			textMonth = ((TextView) node.findViewById(R.id.text_month));
			textDate = ((TextView) node.findViewById(R.id.text_date));
			
			textAmount.setText(vo.getAmountStr());
			textDate.setText(DateUtil.formatDateMilliSecond(vo.getPayDateMills()));
			textMonth.setText(R.string.account_info_month);
			
			recentPaymentWrapper.addView(node);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
			actionBar.setDisplayHomeAsUpEnabled(true);
		
		Config config = Config.get(this);
		// userVo must be non-null, because the lines below read its email and status without a
		// check.
		userVo = config.getUserVo();

		loadingWrap = (LinearLayout) findViewById(R.id.loading_wrap);
		loading = (ProgressBar) findViewById(R.id.loading);
		textMsg = (TextView) findViewById(R.id.text_msg);
		
		recentPaymentWrapper = (LinearLayout) findViewById(R.id.recent_payment_wrapper);
		
		TextView textInfo = (TextView) findViewById(R.id.text_account_info);
		textInfo.setText(userVo.getEmail());

		TextView textStatus = (TextView) findViewById(R.id.text_status);
		textStatus.setText(getStatusResId(userVo.getStatus()));
		
		TextView textDateLabel = (TextView) findViewById(R.id.text_account_date_label);
		TextView textDate = (TextView) findViewById(R.id.text_account_date);

		// Status 3 (active but unpaid) shows the expiry date, and every other status shows the
		// payment date.
		if (userVo.getStatus() == 3) {
			textDateLabel.setText(R.string.account_expired_date);
			textDate.setText(userVo.getExpireDate());
		} else {
			textDateLabel.setText(R.string.account_payment_date);
			textDate.setText(userVo.getPaymentDate());
		}
		
		loadPayment();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar's up arrow finishes this screen, and other items go to the superclass.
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
