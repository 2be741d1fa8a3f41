/*
 * Runs the sign-up screen: it first shows an intro panel, and the Begin button swaps it for the
 * form. register() checks email, password and the security-question answer in that order and shows
 * only the first problem found. Valid input goes out through ApiUtil together with the device id
 * and name, and the button is replaced by a progress bar. registerCallback undoes that swap, then
 * either shows the server's message or saves the returned user in Config. On success it sets
 * RESULT_OK and closes the screen, sometimes only after a welcome dialog.
 */
package com.jaldavan.rocketvpn.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.jaldavan.rocketvpn.util.DeviceUtil;

public class RegisterActivity extends BaseActivity {
    private EditText editEmail;
    private EditText editPassword;
    private EditText editForgetAnswer;
    private Spinner spinnerForgetQuestion;
    TextView textError;
    Button btnRegister;
    ProgressBar loading;
    View infoWrap;
    View registerWrap;
    public static boolean isValidEmail(String value) {
        boolean isEmail = false;
        if (!TextUtils.isEmpty(value)) {
            isEmail = Patterns.EMAIL_ADDRESS.matcher(value).matches();
        }
        return isEmail;
    }

    /**
     * One callback shared by every attempt; both outcomes first restore btnRegister and hide
     * loading, reversing the swap register() made after sending.
     */
    private ApiCallback registerCallback = new ApiCallback() {
        @Override
        public void onNetworkError() {
            btnRegister.setVisibility(View.VISIBLE);
            loading.setVisibility(View.GONE);
            textError.setText(R.string.network_error);
        }

        @Override
        public void onResult(ApiResult result) {
            btnRegister.setVisibility(View.VISIBLE);
            loading.setVisibility(View.GONE);
            // On failure the server's message is shown as returned, and the form stays open for
            // another try.
            if (!result.isSuccess()) {
                textError.setText(result.getMsg());
            } else {
                // The cast relies on a successful result carrying a UserVo as its data.
                UserVo userVo = (UserVo) result.getData();
                // Saved in Config before the screen closes, where SplashActivity later looks for a
                // stored user through getUserVo.
                Config.get(RegisterActivity.this).setUserVo(userVo);
                setResult(RESULT_OK);

                // When ifHasTimeMoreThanOneHour is true, the screen stays open behind a welcome
                // dialog and finishes only when OK is pressed; otherwise it finishes at once.
                if (userVo.ifHasTimeMoreThanOneHour()) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(RegisterActivity.this);
                    builder.setTitle(R.string.welcome).setMessage(R.string.hasTimeMoreThanOneHour);
                    builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            RegisterActivity.this.finish();
                        }
                    });
                    builder.show();
                }else{
                    finish();
                }

            }
        }
    };

    final void register() {
        // Clears the message from any earlier attempt so a stale error does not linger after this
        // one.
        textError.setText("");

        String email = editEmail.getText().toString();
        String password = editPassword.getText().toString();
        String answer = editForgetAnswer.getText().toString();
        // Zero-based spinner position, sent as text, so picking the third question sends "2".
        int questionIndex = spinnerForgetQuestion.getSelectedItemPosition();

        // Password and answer only need to be non-empty; no length or content rule is applied
        // here.
        if (!RegisterActivity.isValidEmail(email)) {
            textError.setText(R.string.email_notice);
        } else if (password.length() == 0) {
            textError.setText(R.string.password_notice);
        } else if (answer.length() == 0) {
            textError.setText(R.string.forget_answer_notice);
        } else {
            // Reached only when all three checks pass; the gateways come from Config and the path
            // is fixed.
            ApiRequest request = new ApiRequest();
            request.setGateways(Config.get(this).getApiGateway());
            request.setPath("/api/register.json");
            request.addParam("email", email);
            request.addParam("password", password);
            request.addParam("forgetQuestion", String.valueOf(questionIndex));
            request.addParam("forgetAnswer", answer);
            request.addParam("deviceId", DeviceUtil.getDeviceId(RegisterActivity.this));
            request.addParam("deviceName", DeviceUtil.getDeviceName());
            ApiUtil.sendRequest(request, registerCallback);

            // The button stays hidden until registerCallback runs, so it cannot be pressed again
            // while this request is pending.
            btnRegister.setVisibility(View.GONE);
            loading.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);
        ActionBar supportActionBar = getSupportActionBar();
        if (null != supportActionBar) {
            // show the home-as-up button
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Kept as fields because the Begin listener toggles them later.
        infoWrap = findViewById(R.id.infoWrap);
        registerWrap = findViewById(R.id.registerWrap);

        Button btnBegin = (Button) findViewById(R.id.btnBegin);
        btnBegin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing on this screen switches back to the intro panel once the form is shown.
                infoWrap.setVisibility(View.GONE);
                registerWrap.setVisibility(View.VISIBLE);
            }
        });

        editEmail = (EditText) findViewById(R.id.editEmail);
        editPassword = (EditText) findViewById(R.id.editPassword);
        editForgetAnswer = (EditText) findViewById(R.id.editForgetAnswer);
        spinnerForgetQuestion = (Spinner) findViewById(R.id.spinnerForgetQuestion);
        // Spinner entries come from the forgetQuestion array, and register() sends the chosen
        // index rather than its text, so reordering the array changes what a submitted index
        // means.
        ArrayAdapter<CharSequence> forgetQuestionAdapter = ArrayAdapter.createFromResource(this,
                R.array.forgetQuestion, android.R.layout.simple_spinner_item);
        forgetQuestionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerForgetQuestion.setAdapter(forgetQuestionAdapter);

        textError = (TextView) findViewById(R.id.textError);
        btnRegister = (Button) findViewById(R.id.btnRegister);
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });

        loading = (ProgressBar) findViewById(R.id.loading);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow (android.R.id.home) closes the screen; any other item goes to the
        // superclass, whose return value is passed on.
        boolean handle = true;
        switch (item.getItemId()) {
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
