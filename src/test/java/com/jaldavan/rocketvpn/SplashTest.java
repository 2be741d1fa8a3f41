/*
 * Checks the splash screen's timed hand-off. The main looper is driven in two steps: 2400 ms,
 * which must start nothing, then 100 ms more, which must finish the splash and start the next
 * screen. The screen chosen depends on whether a user is stored, so the one test runs the splash
 * once before signIn and once after.
 */
package com.jaldavan.rocketvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jaldavan.rocketvpn.activity.LoginActivity;
import com.jaldavan.rocketvpn.activity.MainActivity;
import com.jaldavan.rocketvpn.activity.SplashActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashTest extends AppHarness {

    /** The screen that the splash opens once its 2.5 s are over, and not before. */
    private String opensAfterTheSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Robolectric's main looper is paused, so the splash's delayed action only runs when the
        // test advances the clock. 2400 ms stays short of the 2.5 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2400));
        assertNull(shadowOf(splash).getNextStartedActivity());
        // These 100 ms reach 2500 ms in total, which must both start the next screen and finish
        // the splash.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void opensLoginWithoutAStoredUserAndMainWithOne() {
        assertEquals(LoginActivity.class.getName(), opensAfterTheSplash());
        signIn("splash@example.com");
        // A second splash is built after signIn, so the two results compare the same screen with
        // and without a stored user.
        assertEquals(MainActivity.class.getName(), opensAfterTheSplash());
    }
}
