/*
 * Signs a user in with email and password, or hands off to registration or password reset. login
 * validates the two fields locally and, only if both pass, sends them with the device id and name.
 * The button is swapped for a spinner until loginCallback answers. A successful login, or a
 * RESULT_OK from registration, opens MainActivity and finishes this screen so back does not return
 * to it.
 */
package com.jaldavan.rocketvpn.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jaldavan.rocketvpn.R;
import com.jaldavan.rocketvpn.api.ApiCallback;
import com.jaldavan.rocketvpn.api.ApiRequest;
import com.jaldavan.rocketvpn.api.ApiResult;
import com.jaldavan.rocketvpn.api.ApiUtil;
import com.jaldavan.rocketvpn.model.Config;
import com.jaldavan.rocketvpn.model.UserVo;
import com.jaldavan.rocketvpn.util.DeviceUtil;

public class LoginActivity extends BaseActivity {
	
	/**
	 * Request code that ties the registration screen's result back to onActivityResult.
	 */
	private static final int REGISTER_CODE = 100;
	private Button btnRegister;
	ProgressBar loading;
	Button btnLogin;
	TextView textError;
	private TextView textReset;
	private EditText editEmail, editPassword;
	private Config config;

	/**
	 * On failure this restores the button, hides the spinner and shows the server's message. On
	 * success it stores the returned UserVo in Config so other screens can read it, then moves on
	 * to MainActivity.
	 */
	private ApiCallback loginCallback = new ApiCallback() {
		@Override
		public void onResult(ApiResult result) {
			if (!result.isSuccess()) {
				btnLogin.setVisibility(View.VISIBLE);
				loading.setVisibility(View.GONE);
				textError.setText(result.getMsg());
			} else {
				textError.setText("");
				
				UserVo userVo = (UserVo) result.getData();
				Config config = Config.get(LoginActivity.this);
				config.setUserVo(userVo);
				
				Intent intent = new Intent(LoginActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
			}
		}

		@Override
		public void onNetworkError() {
			btnLogin.setVisibility(View.VISIBLE);
			loading.setVisibility(View.GONE);
			textError.setText(R.string.data_load_failed1);
		}
	};

	/**
	 * TextUtils.isEmpty catches null and "" before the pattern check, so both return false without
	 * reaching the matcher.
	 */
	public static boolean isValidEmail(String email) {
		return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	final void login() {
		textError.setText("");
		String email = editEmail.getText().toString();
		String password = editPassword.getText().toString();
		
		// The email is checked before the password, so only the first problem is reported. For
		// example, a bad email with an empty password shows just the email error.
		if (!isValidEmail(email)) {
			textError.setText(R.string.error_invalid_email);
		} else if (password.length() == 0) {
			textError.setText(R.string.error_enter_password);
		} else {
			ApiRequest apiRequest = new ApiRequest();
			apiRequest.setGateways(config.getApiGateway());
			apiRequest.setPath("/api/login.json");
			apiRequest.addParam("email", email);
			apiRequest.addParam("password", password);
			apiRequest.addParam("deviceId", DeviceUtil.getDeviceId(this));
			apiRequest.addParam("deviceName", DeviceUtil.getDeviceName());
			
			ApiUtil.sendRequest(apiRequest, loginCallback);
			// The button stays hidden while the request is out, so it cannot be tapped again until
			// the callback restores it.
			btnLogin.setVisibility(View.GONE);
			loading.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Only RESULT_OK from the registration screen counts. A cancelled registration leaves the
	    // user on this screen.
	    if (requestCode == REGISTER_CODE) {
	        if (resultCode == RESULT_OK) {
	        	Intent intent = new Intent(this, MainActivity.class);
				startActivity(intent);
				finish();
	        }
	    }
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		config = Config.get(this);
		
		btnLogin = (Button) findViewById(R.id.btn_login);
		btnRegister = (Button) findViewById(R.id.btn_register);

		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});

		editEmail = (EditText) findViewById(R.id.edit_email);
		editPassword = (EditText) findViewById(R.id.edit_password);
		// If an earlier email is stored, it is prefilled and focus moves to the password field.
		// Otherwise the soft keyboard starts hidden.
		String lastLoginEmail = Config.get(this).getEmail();
		
		if (lastLoginEmail != null && lastLoginEmail.length() > 0) {
			editEmail.setText(lastLoginEmail);
			editPassword.requestFocus();
		} else {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		}

		textError = (TextView) findViewById(R.id.text_error);
		
		btnRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
				startActivityForResult(intent, REGISTER_CODE);
			}
		});
		
		loading = (ProgressBar) findViewById(R.id.loading);
		
		textReset = (TextView) findViewById(R.id.text_reset);
		textReset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, ResetActivity.class);
				startActivity(intent);
			}
		});
	}

}
