/*
 * Runs the app under Robolectric against the in-memory API server, advancing the paused main
 * looper step by step. The server and the bound VPN state service are set up before any activity
 * exists, so the app's first requests and bind already find them. Each activity is built from the
 * intent that the one before it started.
 */
package com.jaldavan.rocketvpn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jaldavan.rocketvpn.logic.VpnStateService;
import com.jaldavan.rocketvpn.stubs.ApiServer;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (see README): runs the API replacement, launches the app's launcher activity under
 * Robolectric, the app's host here, waits out the splash, then prints the texts of the screen
 * that the app lands on and writes a PNG of it to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        ApiServer server = new ApiServer();
        server.start();
        // proxyHere reads the port that start sets, so it must come after start; called earlier,
        // it would point the proxy at port 0.
        server.proxyHere();
        Application app = RuntimeEnvironment.getApplication();
        // The host's part that Robolectric leaves out: VpnStateService is there to be bound.
        VpnStateService vpnState = Robolectric.buildService(VpnStateService.class).create().get();
        // Registers this instance's binder, so the app's bindService for VpnStateService is
        // answered with it.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, VpnStateService.class), vpnState.onBind(new Intent()));

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = launch(launch);
        // Moves the looper's simulated clock 2.5 s ahead and runs whatever falls due, with no real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        // Robolectric records the splash's startActivity without running it, so the recorded
        // intent is launched here. If the splash started nothing, this is null and launch fails.
        Activity screen = launch(shadowOf(splash).getNextStartedActivity());
        // The 100 rounds take about 2 s of real time. Each idle runs what other threads posted
        // during the previous 20 ms sleep.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        View root = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        printTexts(root);
        // The qualifier gives 360 by 640 dp at xhdpi's factor of 2, so the bitmap matches a 720 by
        // 1280 pixel screen.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Throws if the target directory does not exist.
        OutputStream out = new FileOutputStream("target/screen.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Picture: target/screen.png");
        server.stop();
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        // The class comes from the intent's component, so only an explicit intent works here.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume and makes it visible.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void printTexts(View view) {
        // isShown is false when this view or any ancestor is not visible, so a hidden subtree is
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An EditText with no text prints its hint; any other TextView prints its text. For
            // example, an empty field with hint "Email" prints "EditText: Email".
            CharSequence shown = text.getText().length() > 0 || !(view instanceof EditText) ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
