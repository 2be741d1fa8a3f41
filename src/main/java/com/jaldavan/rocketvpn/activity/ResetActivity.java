/*
 * Runs the password-reset screen: it takes an email, a new password and a security question with
 * its answer. When a user is already stored in Config, the email is filled from that user and its
 * field is hidden. Otherwise the field is prefilled from Config.getEmail when that is set. reset()
 * validates input the same way as registration and sends it through ApiUtil without any device
 * fields. resetCallback restores the button, then shows the server's message or replaces the
 * stored user, and closes.
 */
package com.jaldavan.rocketvpn.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.jaldavan.rocketvpn.R;
import com.jaldavan.rocketvpn.api.ApiCallback;
import com.jaldavan.rocketvpn.api.ApiRequest;
import com.jaldavan.rocketvpn.api.ApiResult;
import com.jaldavan.rocketvpn.api.ApiUtil;
import com.jaldavan.rocketvpn.model.Config;
import com.jaldavan.rocketvpn.model.UserVo;

public class ResetActivity extends BaseActivity {
    private EditText editEmail;
    private EditText editNewPassword;
    private EditText editForgetAnswer;
    private Spinner spinnerForgetQuestion;

    TextView textError;
    Button btnReset;
    ProgressBar loading;

    /**
     * Gives the same result as RegisterActivity.isValidEmail: null or empty input is false without
     * matching.
     */
    public static boolean isValidEmail(String value) {
        boolean isEmail = false;
        if (!TextUtils.isEmpty(value)) {
            isEmail = Patterns.EMAIL_ADDRESS.matcher(value).matches();
        }
        return isEmail;
    }

    /**
     * Both outcomes restore btnReset and hide loading first, reversing the swap reset() made after
     * sending.
     */
    private ApiCallback resetCallback = new ApiCallback() {
        @Override
        public void onNetworkError() {
            btnReset.setVisibility(View.VISIBLE);
            loading.setVisibility(View.GONE);
            textError.setText(R.string.network_error);
        }

        @Override
        public void onResult(ApiResult result) {
            btnReset.setVisibility(View.VISIBLE);
            loading.setVisibility(View.GONE);
            if (!result.isSuccess()) {
                textError.setText(result.getMsg());
            } else {
                Config config = Config.get(ResetActivity.this);
                // The stored user is replaced only when one already exists, so a reset done while
                // logged out does not store a user.
                if (config.getUserVo() != null) {
                    config.setUserVo((UserVo) result.getData());
                }
                // No setResult call here, so a caller receives the default result,
                // RESULT_CANCELED.
                finish();
            }
        }
    };

    final void reset() {
        // Clears the message from any earlier attempt.
        textError.setText("");

        String email = editEmail.getText().toString();
        String newPassword = editNewPassword.getText().toString();
        String forgetAnswer = editForgetAnswer.getText().toString();
        int questionIndex = spinnerForgetQuestion.getSelectedItemPosition();

        // Checks run in order and only the first failure is shown; a hidden email field is still
        // read, so a logged-in user's stored email is what gets checked and sent.
        if (!ResetActivity.isValidEmail(email)) {
            textError.setText(R.string.email_notice);
        } else if (newPassword.length() == 0) {
            textError.setText(R.string.password_notice);
        } else if (forgetAnswer.length() == 0) {
            textError.setText(R.string.forget_answer_notice);
        } else {
            ApiRequest request = new ApiRequest();
            request.setGateways(Config.get(this).getApiGateway());
            request.setPath("/api/reset.json");
            request.addParam("email", email);
            request.addParam("newPassword", newPassword);
            // Sent as the zero-based spinner position, so the question must match the one chosen
            // at registration.
            request.addParam("forgetQuestion", String.valueOf(questionIndex));
            request.addParam("forgetAnswer", forgetAnswer);

            ApiUtil.sendRequest(request, resetCallback);

            // The button stays hidden until resetCallback runs, which blocks a second press while
            // this request is pending.
            btnReset.setVisibility(View.GONE);
            loading.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reset);
        ActionBar supportActionBar = getSupportActionBar();
        if (null != supportActionBar) {
            // show the home-as-up button
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }

        editEmail = (EditText) findViewById(R.id.editEmail);
        UserVo userVo = Config.get(this).getUserVo();
        // Hiding the field leaves its text in place, so reset() still reads the stored email.
        if(userVo!=null){
            editEmail.setText(userVo.getEmail());
            editEmail.setVisibility(View.GONE);
        }else if(Config.get(this).getEmail()!=null){
            // Prefilled but left visible and editable.
            editEmail.setText(Config.get(this).getEmail());
        }
        editNewPassword = (EditText) findViewById(R.id.editNewPassword);
        editForgetAnswer = (EditText) findViewById(R.id.editForgetAnswer);
        spinnerForgetQuestion = (Spinner) findViewById(R.id.spinnerForgetQuestion);
        ArrayAdapter<CharSequence> forgetQuestionAdapter = ArrayAdapter.createFromResource(this,
                R.array.forgetQuestion, android.R.layout.simple_spinner_item);
        forgetQuestionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerForgetQuestion.setAdapter(forgetQuestionAdapter);

        textError = (TextView) findViewById(R.id.textError);
        btnReset = (Button) findViewById(R.id.btnReset);
        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reset();
            }
        });

        loading = (ProgressBar) findViewById(R.id.loading);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handle = true;
        switch (item.getItemId()) {
            // The Up arrow closes the screen; other items are passed to the superclass.
            case android.R.id.home:
                finish();
                break;
            default:
                handle = super.onOptionsItemSelected(item);
                break;
        }
        return handle;
    }
}
