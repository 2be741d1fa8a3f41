/*
 * Robolectric tests of the registration screen and of how the login screen handles its result.
 * openTheForm builds RegisterActivity and opens the form before every test. register fills the
 * three fields and taps the register button. Each test then reads either the error text or the
 * latest alert dialog, polling with waitUntil while the request runs. Request bodies are checked
 * through server.getRequests, and the stored user through config().
 */
package com.jaldavan.rocketvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jaldavan.rocketvpn.activity.LoginActivity;
import com.jaldavan.rocketvpn.activity.MainActivity;
import com.jaldavan.rocketvpn.activity.RegisterActivity;
import com.jaldavan.rocketvpn.api.ApiRequest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

public class RegisterTest extends AppHarness {

    /**
     * A new instance is built for each test by openTheForm, so no field text or dialog carries
     * over between tests.
     */
    private RegisterActivity activity;

    @Before
    public void openTheForm() {
        activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // The form is hidden behind an intro until btnBegin is tapped. The first test checks this
        // through the visibility of infoWrap and registerWrap.
        activity.findViewById(R.id.btnBegin).performClick();
    }

    /**
     * Each call overwrites all three fields before tapping, so consecutive calls in one test never
     * reuse text typed earlier.
     */
    private void register(String email, String password, String answer) {
        ((EditText) activity.findViewById(R.id.editEmail)).setText(email);
        ((EditText) activity.findViewById(R.id.editPassword)).setText(password);
        ((EditText) activity.findViewById(R.id.editForgetAnswer)).setText(answer);
        activity.findViewById(R.id.btnRegister).performClick();
    }

    /**
     * Reads the inline error text, which is where both the local field checks and the server's
     * refusal message end up.
     */
    private String error() {
        return ((TextView) activity.findViewById(R.id.textError)).getText().toString();
    }

    @Test
    public void registeringWelcomesTheUserAndReturnsOk() throws Exception {
        assertEquals(View.GONE, activity.findViewById(R.id.infoWrap).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.registerWrap).getVisibility());

        register("new@example.com", "secret", "Rex");
        // The dialog only appears once the register request has been answered, so the test polls
        // for it instead of reading it straight away.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog welcome = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.hasTimeMoreThanOneHour), shadowOf(welcome).getMessage().toString());

        // The screen finishes only when the welcome dialog's positive button is tapped. Its result
        // code is read after that.
        welcome.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("new@example.com", config().getUserVo().getEmail());
        // No security question is picked in the test, so the request is expected to carry
        // forgetQuestion as "0".
        assertEquals("0", server.getRequests(ApiRequest.PATH_REGISTER).get(0).getString("forgetQuestion"));
    }

    @Test
    public void theFormChecksEachFieldAndTheServerRefusesATakenEmail() throws Exception {
        // Every call breaks exactly one field: the email lacks an @, then the password is empty,
        // then the answer is empty. Each call must show that field's own notice.
        register("new.example.com", "secret", "Rex");
        assertEquals(app.getString(R.string.email_notice), error());
        register("new@example.com", "", "Rex");
        assertEquals(app.getString(R.string.password_notice), error());
        register("new@example.com", "secret", "");
        assertEquals(app.getString(R.string.forget_answer_notice), error());
        // None of the three invalid submissions may reach the server.
        assertTrue(server.getRequests(ApiRequest.PATH_REGISTER).isEmpty());

        // After signIn the address is already known to the server, so the next registration with
        // it is refused.
        signIn("taken@example.com");
        register("taken@example.com", "secret", "Rex");
        // The register button becoming visible again is what the test waits on before it reads the
        // server's message.
        waitUntil(() -> activity.findViewById(R.id.btnRegister).getVisibility() == View.VISIBLE);
        assertEquals("This email is already registered.", error());
    }

    @Test
    public void loginGoesOnToMainWhenRegistrationReturnsOk() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_register).performClick();
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(RegisterActivity.class.getName(), started.intent.getComponent().getClassName());
        // LoginActivity must start the form with request code 100. The result handed back below is
        // matched against that start.
        assertEquals(100, started.requestCode);

        // A RESULT_OK from registration makes login open MainActivity and finish itself.
        shadowOf(login).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals(MainActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }
}
