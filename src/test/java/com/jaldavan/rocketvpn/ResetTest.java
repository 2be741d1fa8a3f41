/*
 * Tests of the password reset screen. reset builds ResetActivity, types a new password and a
 * security answer, and taps reset. The account comes from signIn, and is then either removed from
 * the stored config to test the signed-out form or kept to test the signed-in one. A correct
 * answer finishes the screen and makes the new password work on the login screen. A wrong answer
 * leaves the screen open with the server's message shown.
 */
package com.jaldavan.rocketvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jaldavan.rocketvpn.activity.LoginActivity;
import com.jaldavan.rocketvpn.activity.MainActivity;
import com.jaldavan.rocketvpn.activity.ResetActivity;
import com.jaldavan.rocketvpn.api.ApiRequest;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ResetTest extends AppHarness {

    private ResetActivity reset(String newPassword, String answer) {
        // A fresh activity per call. The email field is never typed here; it is either filled by
        // the screen itself or left as it is.
        ResetActivity activity = Robolectric.buildActivity(ResetActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.editNewPassword)).setText(newPassword);
        ((EditText) activity.findViewById(R.id.editForgetAnswer)).setText(answer);
        activity.findViewById(R.id.btnReset).performClick();
        return activity;
    }

    @Test
    public void theRightAnswerSetsTheNewPassword() throws Exception {
        signIn("bob@example.com");
        // removeUserVo clears the stored user but keeps its last email, as ConfigTest checks, so
        // the reset runs signed out for a known address.
        config().removeUserVo();

        ResetActivity activity = reset("newpass", "answer");
        waitUntil(activity::isFinishing);
        // A signed-out reset does not sign the user in.
        assertNull(config().getUserVo());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edit_password)).setText("newpass");
        login.findViewById(R.id.btn_login).performClick();
        waitUntil(login::isFinishing);
        assertEquals(MainActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aWrongAnswerShowsTheServersMessage() throws Exception {
        signIn("bob@example.com");
        config().removeUserVo();

        ResetActivity activity = reset("newpass", "wrong");
        // The reset button showing again marks the end of the request, after which the error text
        // is final.
        waitUntil(() -> activity.findViewById(R.id.btnReset).getVisibility() == View.VISIBLE);

        assertEquals("The answer to the security question is not correct.",
                ((TextView) activity.findViewById(R.id.textError)).getText().toString());
        // On a refused answer the screen stays open so the user can try again.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void signedInTheEmailIsTheUsersAndHidden() throws Exception {
        signIn("bob@example.com");

        ResetActivity activity = reset("newpass", "answer");
        EditText email = (EditText) activity.findViewById(R.id.editEmail);
        // When signed in, the email field is hidden but still carries the stored user's address.
        assertEquals(View.GONE, email.getVisibility());
        assertEquals("bob@example.com", email.getText().toString());

        waitUntil(activity::isFinishing);
        // The request goes out with that address, and afterwards the stored user is kept, unlike
        // the signed-out case.
        assertEquals("bob@example.com", server.getRequests(ApiRequest.PATH_RESET).get(0).getString("email"));
        assertEquals("bob@example.com", config().getUserVo().getEmail());
    }
}
