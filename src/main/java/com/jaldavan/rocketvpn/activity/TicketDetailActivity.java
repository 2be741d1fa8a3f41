/*
 * Shows the messages of one ticket, whose id arrives as the "id" string extra, and lets the user
 * post replies to it. load fetches the detail through ticketDetailCallback; a non-empty result
 * fills the adapter, shows the list and calls setViewed. setViewed reports the ticket as viewed to
 * the server and sets this screen's result so the ticket list can mark the row without reloading.
 * showReply opens a reply dialog whose success dismisses it and reloads the detail, while failure
 * reopens it for editing.
 */
package com.jaldavan.rocketvpn.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldavan.rocketvpn.R;
import com.jaldavan.rocketvpn.activity.adapter.TicketDetailAdapter;
import com.jaldavan.rocketvpn.api.ApiCallback;
import com.jaldavan.rocketvpn.api.ApiRequest;
import com.jaldavan.rocketvpn.api.ApiResult;
import com.jaldavan.rocketvpn.api.ApiUtil;
import com.jaldavan.rocketvpn.model.Config;
import com.jaldavan.rocketvpn.model.TicketVo;
import com.jaldavan.rocketvpn.model.TicketWrapper;
import com.jaldavan.rocketvpn.model.UserVo;

import java.util.List;

public class TicketDetailActivity extends BaseActivity {
	private ProgressBar loading;

	TextView textRetry;

	private Button btnReply;

	private ListView listTicket;

	Config config;

	TicketDetailAdapter adapter;

	Dialog dialog;

	/**
	 * Read once in onCreate from the launching intent and reused by load, setViewed and the reply
	 * request.
	 */
	String ticketId;

	/**
	 * On failure the same dialog is shown again with its text intact so the reply can be resent.
	 */
	ApiCallback ticketReplyCallback = new ApiCallback() {
		@Override
		public void onNetworkError() {
			Toast.makeText(TicketDetailActivity.this,
					R.string.service_exception, Toast.LENGTH_SHORT).show();
			showDialogWrap(dialog);
		}

		@Override
		public void onResult(ApiResult result) {
			if (result.isSuccess()) {
				if (dialog != null) {
					dialog.dismiss();
				}

				load();
			} else {
				Toast.makeText(TicketDetailActivity.this,
						R.string.service_exception, Toast.LENGTH_SHORT).show();
				showDialogWrap(dialog);
			}
		}
	};

	private ApiCallback ticketDetailCallback = new ApiCallback() {
		@Override
		public void onNetworkError() {
			showRetry();
		}

		@Override
		public void onResult(ApiResult result) {
			if (result.isSuccess()) {
				TicketWrapper wrapper = (TicketWrapper) result.getData();
				List<TicketVo> ticketVos = wrapper.getTicketVos();
				// An empty detail list shows the retry view without changing its text, so a later
				// tap reloads.
				if (ticketVos.size() > 0) {
					adapter.setTicketDetail(ticketVos);
					showList();
					setViewed();
				} else {
					showRetry();
				}
			} else {
				textRetry.setText(R.string.api_other_issues);
				showRetry();
			}
		}
	};

	/**
	 * Network errors are ignored here; on success the returned user record, if present, replaces
	 * the stored one in Config.
	 */
	private ApiCallback viewedCallback = new ApiCallback() {
		@Override
		public void onNetworkError() {

		}

		@Override
		public void onResult(ApiResult result) {
			if (result.isSuccess()) {
				UserVo userVo = (UserVo) result.getData();
				if (userVo != null) {
					config.setUserVo(userVo);
				}
			}
		}
	};

	final void load() {
		showLoading();

		UserVo userVo = config.getUserVo();
		ApiRequest request = new ApiRequest();
		request.setGateways(config.getApiGateway());
		request.setPath("/api/ticket/ticketDetail.json");
		request.addParam("email", userVo.getEmail());
		request.addParam("token", userVo.getToken());
		request.addParam("ticketId", ticketId);

		ApiUtil.sendRequest(request, ticketDetailCallback);
	}

	/**
	 * The activity result is set right after the request is sent, not in viewedCallback, so the
	 * list marks the ticket viewed whatever the server answers. Integer.parseInt throws
	 * NumberFormatException if ticketId is not a decimal integer string.
	 */
	final void setViewed() {
		UserVo userVo = config.getUserVo();
		ApiRequest request = new ApiRequest();
		request.setGateways(config.getApiGateway());
		request.setPath("/api/ticket/setViewed.json");
		request.addParam("email", userVo.getEmail());
		request.addParam("token", userVo.getToken());
		request.addParam("ticketId", ticketId);

		ApiUtil.sendRequest(request, viewedCallback);

		Intent returnIntent = new Intent();
	    returnIntent.putExtra("ticketId", Integer.parseInt(ticketId));
	    setResult(RESULT_OK, returnIntent);
	}

	/**
	 * Locks the dialog and shows its spinner while a reply is in flight.
	 */
	final void showDialogLoading(Dialog dialog) {
		if (dialog != null) {
			ProgressBar loading = (ProgressBar) dialog.findViewById(R.id.loading);
			View content = dialog.findViewById(R.id.content);

			loading.setVisibility(View.VISIBLE);
			content.setVisibility(View.GONE);

			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
		}
	}

	/**
	 * Shows the dialog again if needed, brings back the form and allows back-button cancel while
	 * still ignoring outside taps.
	 */
	final void showDialogWrap(Dialog dialog) {
		if (dialog != null) {
			dialog.show();
			ProgressBar loading = (ProgressBar) dialog.findViewById(R.id.loading);
			View content = dialog.findViewById(R.id.content);

			loading.setVisibility(View.GONE);
			content.setVisibility(View.VISIBLE);

			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(false);
		}
	}

	final void showList() {
		loading.setVisibility(View.GONE);
		textRetry.setVisibility(View.GONE);
		listTicket.setVisibility(View.VISIBLE);
		btnReply.setVisibility(View.VISIBLE);
	}

	private void showLoading() {
		loading.setVisibility(View.VISIBLE);
		textRetry.setVisibility(View.GONE);
		listTicket.setVisibility(View.GONE);
		btnReply.setVisibility(View.GONE);
	}

	/**
	 * A new dialog replaces any earlier one, so ticketReplyCallback always acts on the latest
	 * dialog.
	 */
	final void showReply() {
		if (dialog != null) {
			dialog.dismiss();
		}

		dialog = new Dialog(this);
		dialog.setContentView(R.layout.dialog_reply);
		dialog.setTitle(R.string.reply);

		final EditText text = (EditText) dialog.findViewById(R.id.text);

		text.requestFocus();
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.showSoftInput(text, InputMethodManager.SHOW_IMPLICIT);
		}

		Button btnSend = (Button) dialog.findViewById(R.id.btn_reply);
		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				String content = text.getText().toString().trim();

				// The text is trimmed first, so a reply made only of whitespace is refused with a
				// toast and nothing is sent.
				if (content.length() == 0) {
					Toast.makeText(TicketDetailActivity.this,
							R.string.content_not_null, Toast.LENGTH_SHORT)
							.show();
				} else {
					UserVo userVo = config.getUserVo();
					ApiRequest request = new ApiRequest();
					request.setGateways(config.getApiGateway());
					request.setPath("/api/ticket/reply.json");
					request.addParam("email", userVo.getEmail());
					request.addParam("token", userVo.getToken());
					request.addParam("ticketId", ticketId);
					request.addParam("fromUser", "true");
					request.addParam("content", content);

					ApiUtil.sendRequest(request, ticketReplyCallback);

					showDialogLoading(dialog);
				}
			}
		});

		dialog.show();
		showDialogWrap(dialog);
	}

	final void showRetry() {
		loading.setVisibility(View.GONE);
		textRetry.setVisibility(View.VISIBLE);
		listTicket.setVisibility(View.GONE);
		btnReply.setVisibility(View.GONE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_ticket_detail);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		ticketId = getIntent().getStringExtra("id");

		config = Config.get(this);
		loading = (ProgressBar) findViewById(R.id.loading);
		textRetry = (TextView) findViewById(R.id.text_retry);
		textRetry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				load();
			}
		});
		listTicket = (ListView) findViewById(R.id.list);
		adapter = new TicketDetailAdapter(this);
		listTicket.setAdapter(adapter);
		btnReply = (Button) findViewById(R.id.btn_reply);

		btnReply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showReply();
			}
		});

		// Detail is fetched on every creation, and setViewed then runs after each successful load,
		// including reloads after a reply.
		load();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dialog != null) {
			dialog.dismiss();
		}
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
			break;
		}
		return result;
	}
}
