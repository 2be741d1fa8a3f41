package com.jaldavan.rocketvpn;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldavan.rocketvpn.activity.MainActivity;
import com.jaldavan.rocketvpn.api.ApiRequest;
import com.jaldavan.rocketvpn.api.ApiUtil;
import com.jaldavan.rocketvpn.logic.VpnStateService;
import com.jaldavan.rocketvpn.model.Config;
import com.jaldavan.rocketvpn.model.UserVo;
import com.jaldavan.rocketvpn.stubs.ApiServer;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Every test runs the app against the API replacement on this machine: the JVM's proxy setting
 * sends the app's requests for its built-in addresses there.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

    protected ApiServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        server = new ApiServer();
        server.start();
        server.proxyHere();
        // Config keeps the first context it is given; each test has a new application.
        Field field = Config.class.getDeclaredField("config");
        field.setAccessible(true);
        field.set(null, null);
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected Config config() {
        return Config.get(app);
    }

    /** Runs the main looper until the condition holds; requests run on threads of their own. */
    protected void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("condition not met in time", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** The host's part that Robolectric leaves out: VpnStateService is there to be bound. */
    protected VpnStateService bindableVpnState() {
        VpnStateService service = Robolectric.buildService(VpnStateService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, VpnStateService.class), service.onBind(null));
        return service;
    }

    /** The main screen, once its locations have loaded and one is selected. */
    protected MainActivity openMain() throws Exception {
        bindableVpnState();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> config().getCurrentLocation() != null);
        return main;
    }

    protected static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The resource id that an ImageView's drawable was made from. */
    protected static int image(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    /** Registers a user with the API replacement through the app's own client and stores it. */
    protected UserVo signIn(String email) {
        ApiRequest request = new ApiRequest();
        request.setGateways(config().getApiGateway());
        request.setPath(ApiRequest.PATH_REGISTER);
        request.addParam("email", email);
        request.addParam("password", "secret");
        request.addParam("forgetQuestion", "0");
        request.addParam("forgetAnswer", "answer");
        UserVo user = (UserVo) ApiUtil.getHttpResultSync(request).getData();
        config().setUserVo(user);
        return user;
    }

    /** Stores the user with the given keys changed, built from JSON as the app builds a user. */
    protected void storeUser(UserVo user, Object... keysAndValues) throws Exception {
        JSONObject json = new JSONObject(user.getJson());
        for (int i = 0; i < keysAndValues.length; i += 2) {
            json.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        config().setUserVo(new UserVo(json));
    }
}
