/*
 * Drives the login form: each test opens a new login screen, fills in email and password and
 * clicks the button, then checks the error text, the stored user and the requests recorded by the
 * API replacement. A login that succeeds finishes the screen, opens the main screen and stores the
 * user. Input checks stop a bad email or an empty password before any request. A wrong password
 * shows the server's own message, and a stopped server shows the network failure text.
 */
package com.jaldavan.rocketvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jaldavan.rocketvpn.activity.LoginActivity;
import com.jaldavan.rocketvpn.activity.MainActivity;
import com.jaldavan.rocketvpn.api.ApiRequest;
import com.jaldavan.rocketvpn.model.UserVo;


import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginTest extends AppHarness {

    private LoginActivity activity;

    @Before
    public void open() {
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void logIn(String email, String password) {
        ((EditText) activity.findViewById(R.id.edit_email)).setText(email);
        ((EditText) activity.findViewById(R.id.edit_password)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
    }

    private void waitForAnswer() throws Exception {
        // The login button becoming visible again is taken as the end of the request.
        waitUntil(() -> activity.findViewById(R.id.btn_login).getVisibility() == View.VISIBLE);
    }

    private String error() {
        return ((TextView) activity.findViewById(R.id.text_error)).getText().toString();
    }

    @Test
    public void logInOpensMainAndStoresTheUser() throws Exception {
        // Registering stores a user, so it is removed again and the login starts with no stored
        // user; the registration token is kept for comparison.
        String registeredToken = signIn("ann@example.com").getToken();
        config().removeUserVo();

        logIn("ann@example.com", "secret");
        waitUntil(activity::isFinishing);

        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        UserVo user = config().getUserVo();
        assertEquals("ann@example.com", user.getEmail());
        // The token stored after login differs from the one returned at registration.
        assertNotEquals(registeredToken, user.getToken());
        // The device id sent with the login request must be the config's random device id.
        assertEquals(config().getRandomDeviceId(),
                server.getRequests(ApiRequest.PATH_LOGIN).get(0).getString("deviceId"));
    }

    @Test
    public void theFormRefusesAnInvalidEmailAndAnEmptyPassword() {
        // An address without "@" fails the email check on the form.
        logIn("ann.example.com", "secret");
        assertEquals(app.getString(R.string.error_invalid_email), error());

        logIn("ann@example.com", "");
        assertEquals(app.getString(R.string.error_enter_password), error());
        // Neither refused attempt sent a request to the login path.
        assertTrue(server.getRequests(ApiRequest.PATH_LOGIN).isEmpty());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() throws Exception {
        signIn("ann@example.com");
        config().removeUserVo();

        logIn("ann@example.com", "wrong");
        waitForAnswer();

        assertEquals("The email or password is not correct.", error());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aStoppedServerShowsTheNetworkError() throws Exception {
        // With the replacement stopped, the request cannot connect and the generic load-failure
        // text shows.
        server.stop();
        logIn("ann@example.com", "secret");
        waitForAnswer();
        assertEquals(app.getString(R.string.data_load_failed1), error());
    }
}
