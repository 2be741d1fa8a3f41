/*
 * Lists the signed-in user's support tickets and lets them file a new one with the tail of the VPN
 * log attached. onCreate wires the views and calls load, whose ticketCallback switches the screen
 * into the list, empty or retry state. showNewTicket opens a dialog whose send button posts
 * through ticketNewCallback: success dismisses the dialog and reloads the list, failure reopens
 * the dialog for editing. Tapping a row opens TicketDetailActivity for a result, and a returned
 * ticket id is marked viewed in the adapter.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldavan.rocketvpn.R;
import com.jaldavan.rocketvpn.activity.adapter.TicketListAdapter;
import com.jaldavan.rocketvpn.api.ApiCallback;
import com.jaldavan.rocketvpn.api.ApiRequest;
import com.jaldavan.rocketvpn.api.ApiResult;
import com.jaldavan.rocketvpn.api.ApiUtil;
import com.jaldavan.rocketvpn.logic.CharonVpnService;
import com.jaldavan.rocketvpn.model.Config;
import com.jaldavan.rocketvpn.model.TicketVo;
import com.jaldavan.rocketvpn.model.TicketWrapper;
import com.jaldavan.rocketvpn.model.UserVo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

public class TicketActivity extends BaseActivity {
	private ProgressBar loading;

	/**
	 * Serves both as the status message and as the retry control, since tapping it calls load in
	 * either the empty or the retry state.
	 */
	TextView textRetry;

	private Button btnNewTicket;

	private ListView listTicket;

	Config config;

	TicketListAdapter adapter;

	/**
	 * At most one dialog exists at a time, because showNewTicket dismisses any previous one first;
	 * both callbacks act on whatever this field currently holds.
	 */
	Dialog dialog;

	/**
	 * Handles the new-ticket post; on any failure the dialog is shown again with its typed text
	 * still in place, so the user can resend.
	 */
	ApiCallback ticketNewCallback = new ApiCallback() {
		@Override
		public void onNetworkError() {
			Toast.makeText(TicketActivity.this, R.string.service_exception,
					Toast.LENGTH_SHORT).show();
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
				Toast.makeText(TicketActivity.this, R.string.service_exception,
						Toast.LENGTH_SHORT).show();
				showDialogWrap(dialog);
			}
		}
	};

	/**
	 * A network error leaves textRetry with whatever text it already has, while an API failure
	 * replaces it with the generic issue message.
	 */
	private ApiCallback ticketCallback = new ApiCallback() {
		@Override
		public void onNetworkError() {
			showRetry();
		}

		@Override
		public void onResult(ApiResult result) {
			if (result.isSuccess()) {
				TicketWrapper wrapper = (TicketWrapper) result.getData();
				List<TicketVo> ticketVos = wrapper.getTicketVos();
				if (ticketVos.size() > 0) {
					adapter.setTicketList(ticketVos);
					showList();
				} else {
					textRetry.setText(R.string.no_ticket);
					showEmpty();
				}
			} else {
				textRetry.setText(R.string.api_other_issues);
				showRetry();
			}
		}
	};

	/**
	 * Each call issues a fresh list request authenticated by the stored email and token; the reply
	 * arrives in ticketCallback.
	 */
	final void load() {
		showLoading();

		UserVo userVo = config.getUserVo();
		ApiRequest request = new ApiRequest();
		request.setGateways(config.getApiGateway());
		request.setPath("/api/ticket/listTicket.json");
		request.addParam("email", userVo.getEmail());
		request.addParam("token", userVo.getToken());

		ApiUtil.sendRequest(request, ticketCallback);
	}

	/**
	 * Swaps the form for a spinner and makes the dialog uncancellable, so it cannot be dismissed
	 * while the post is in flight.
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
	 * Calls show itself, so the failure paths can bring back a dialog that is not currently
	 * showing; it then restores the form and allows back-button cancel but still not outside taps.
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

	/**
	 * Unlike showRetry, the list and the new-ticket button stay visible here, so a user with no
	 * tickets can still create one.
	 */
	final void showEmpty() {
		loading.setVisibility(View.GONE);
		textRetry.setVisibility(View.VISIBLE);
		listTicket.setVisibility(View.VISIBLE);
		btnNewTicket.setVisibility(View.VISIBLE);
	}

	final void showList() {
		loading.setVisibility(View.GONE);
		textRetry.setVisibility(View.GONE);
		listTicket.setVisibility(View.VISIBLE);
		btnNewTicket.setVisibility(View.VISIBLE);
	}

	private void showLoading() {
		loading.setVisibility(View.VISIBLE);
		textRetry.setVisibility(View.GONE);
		listTicket.setVisibility(View.GONE);
		btnNewTicket.setVisibility(View.GONE);
	}

	final void showNewTicket() {
		if (dialog != null) {
			dialog.dismiss();
		}

		// A new Dialog is built on every call, so text typed in an earlier dialog is not carried
		// over.
		dialog = new Dialog(this);
		dialog.setContentView(R.layout.dialog_new_ticket);
		dialog.setTitle(R.string.new_ticket);

		final EditText text = (EditText) dialog.findViewById(R.id.text);

		text.requestFocus();
		// Asks for the soft keyboard both through the window mode and through the input method
		// manager so it opens with focus on the text field.
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.showSoftInput(text, InputMethodManager.SHOW_IMPLICIT);
		}

		Button btnSend = (Button) dialog.findViewById(R.id.ok_btn);
		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				String content = text.getText().toString().trim();

				// Input is trimmed first, so text made only of whitespace counts as empty and
				// nothing is sent.
				if (content.length() == 0) {
					Toast.makeText(TicketActivity.this,
							R.string.content_not_null, Toast.LENGTH_SHORT)
							.show();
				} else {
					UserVo userVo = config.getUserVo();
					ApiRequest request = new ApiRequest();
					request.setGateways(config.getApiGateway());
					request.setPath("/api/ticket/new.json");
					request.addParam("email", userVo.getEmail());
					request.addParam("token", userVo.getToken());
					request.addParam("fromUser", "true");
					request.addParam("content", content);
					request.addParam("log", getLogContent());

					ApiUtil.sendRequest(request, ticketNewCallback);

					// Runs right after sendRequest, so the dialog is locked before the callback
					// can reopen or dismiss it.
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
		btnNewTicket.setVisibility(View.GONE);
	}

	private static final int DETAIL_REQUEST_CODE = 2003;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The detail screen returns the id as an int extra; 0 is the default for a missing extra,
		// so a result without an id, or with id 0, marks nothing.
		if(requestCode == DETAIL_REQUEST_CODE && resultCode == RESULT_OK && data != null && data.getIntExtra("ticketId", 0) != 0)
		{
			adapter.setViewed(data.getIntExtra("ticketId", 0));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_ticket);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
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
		btnNewTicket = (Button) findViewById(R.id.btn_new_ticket);

		btnNewTicket.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showNewTicket();
			}
		});

		listTicket.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Takes the ticket from the row view's tag, not from the adapter position, so it
				// relies on the adapter setting that tag on every row.
				TicketVo ticketVo = (TicketVo) view.getTag();

				Intent intent = new Intent(TicketActivity.this,
						TicketDetailActivity.class);
				intent.putExtra("id", String.valueOf(ticketVo.getId()));
				startActivityForResult(intent, DETAIL_REQUEST_CODE);
			}
		});

		adapter = new TicketListAdapter(this);
		listTicket.setAdapter(adapter);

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

	// Reads up to the first 500 lines of the VPN log and returns the last 250 of them
	final String getLogContent()
	{
		// Stays empty when the log file is missing or reading fails, so the ticket is then sent
		// with an empty log parameter.
		String content = "";

		try {
			String fileName = CharonVpnService.getLogFile(this);
            File file = new File(fileName);
            if(file.exists())
            {
                int logFileMaxLine = 500;
                int logFileMinLine = 250;

                List<String> stringList = new ArrayList<String>(logFileMaxLine);
                BufferedReader br = new BufferedReader(new FileReader(file));
                String line = null;
                while((line = br.readLine()) != null)
                {
                    stringList.add(line);
                    if(stringList.size() >= logFileMaxLine)
                    {
                        break;
                    }
                }
                br.close();

                List<String> list;
                if(stringList.size() > logFileMinLine)
                {
                    list = stringList.subList(stringList.size() - logFileMinLine, stringList.size());
                }
                else
                {
                    list = stringList;
                }

                StringBuilder sb = new StringBuilder();
                for(String str : list)
                {
                    // Every line, including the last one, gets a trailing newline.
                    sb.append(str).append("\n");
                }
                content = sb.toString();
            }
		} catch (Exception e) {
			e.printStackTrace();
		}

		return content;
	}
}
