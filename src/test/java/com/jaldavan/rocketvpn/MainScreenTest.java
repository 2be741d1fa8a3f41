package com.jaldavan.rocketvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldavan.rocketvpn.activity.MainActivity;
import com.jaldavan.rocketvpn.api.ApiRequest;
import com.jaldavan.rocketvpn.model.LocationVo;
import com.jaldavan.rocketvpn.model.UserVo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The main screen: the location list, selecting a location, the speed test. */
public class MainScreenTest extends AppHarness {

    private static final String EMAIL = "main@example.com";

    private MainActivity main;
    private ListView list;

    private void openMain() {
        bindableVpnState();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = main.findViewById(R.id.LocationListView);
    }

    private int visibility(int id) {
        return main.findViewById(id).getVisibility();
    }

    /** The location rows, the footer left out. */
    private int rows() {
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    private View row(int position) {
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private String speedText(int position) {
        return ((TextView) row(position).findViewById(R.id.speed)).getText().toString();
    }

    private static int image(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    private void waitForList() throws Exception {
        waitUntil(() -> visibility(R.id.ContentWrap) == View.VISIBLE && rows() == 4);
    }

    private void network(int type) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Holds the speed thread, so that its jobs run one at a time when the test says. */
    private Looper pausedSpeedThread() throws Exception {
        Field field = MainActivity.class.getDeclaredField("speedHandler");
        field.setAccessible(true);
        Looper looper = ((Handler) field.get(main)).getLooper();
        shadowOf(looper).pause();
        return looper;
    }

    @Test
    public void storedLocationsShowAtOnceAndARefreshFollows() throws Exception {
        UserVo user = signIn(EMAIL);
        server.setStatus(EMAIL, 1);
        user.setStatus(1);
        config().setUserVo(user);
        LocationVo tokyo = new LocationVo();
        tokyo.setLocation("jp-tyo");
        tokyo.setCountry("jp");
        tokyo.setName("Tokyo");
        config().setLocationList(Collections.singletonList(tokyo));

        openMain();
        assertEquals(View.VISIBLE, visibility(R.id.ContentWrap));
        assertEquals(View.GONE, visibility(R.id.LoadingWrap));
        assertEquals(1, rows());
        assertEquals("Tokyo", ((TextView) row(0).findViewById(R.id.item_name)).getText().toString());
        assertTrue(server.getRequests(ApiRequest.PATH_LIST_LOCATION).isEmpty());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitForList();
        assertEquals(1, server.getRequests(ApiRequest.PATH_LIST_LOCATION).size());
        assertEquals(4, config().getLocationList().size());
        assertEquals("jp-tyo", config().getCurrentLocation());
    }

    @Test
    public void withNothingStoredTheListLoadsAndATapSelectsALocation() throws Exception {
        signIn(EMAIL);
        // the replacement answers under its lock: holding it keeps the answer back
        synchronized (server) {
            openMain();
            assertEquals(View.VISIBLE, visibility(R.id.LoadingWrap));
            assertEquals(View.VISIBLE, visibility(R.id.Progress));
            assertEquals(View.GONE, visibility(R.id.ContentWrap));
        }

        waitForList();
        assertEquals("us-ny", config().getCurrentLocation());
        row(2).findViewById(R.id.item_wrap).performClick();
        assertEquals("de-fra", config().getCurrentLocation());
        assertEquals("Frankfurt", config().getCurrentLocationName());
        assertEquals(R.drawable.de, image(main.findViewById(R.id.ActionFlag)));
        assertEquals(R.drawable.checked, image(row(2).findViewById(R.id.location_checked)));
        assertEquals(R.drawable.uncheck, image(row(0).findViewById(R.id.location_checked)));
    }

    @Test
    public void theSpeedTestMeasuresEveryLocationAndSelectsTheFastest() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        signIn(EMAIL);
        openMain();
        waitForList();
        Looper speedThread = pausedSpeedThread();

        main.findViewById(R.id.SpeedTest).performClick();
        assertEquals(View.VISIBLE, visibility(R.id.SpeedActionWrapper));
        assertEquals(View.GONE, visibility(R.id.footer));
        waitUntil(() -> !server.getRequests(ApiRequest.PATH_GET_SPEED_TEST_DATA).isEmpty()
                && !shadowOf(speedThread).isIdle());
        // the first location is measured while the others wait
        shadowOf(speedThread).runOneTask();
        assertTrue(speedText(0), speedText(0).endsWith("bps"));
        assertEquals("", speedText(1));

        shadowOf(speedThread).unPause();
        waitUntil(() -> visibility(R.id.footer) == View.VISIBLE);
        assertEquals(4, server.getRequests(ApiRequest.PATH_SPEED_TEST).size());
        List<LocationVo> stored = config().getLocationList();
        LocationVo fastest = stored.get(0);
        for (LocationVo vo : stored) {
            assertTrue(vo.getSpeed() > 0);
            fastest = vo.getSpeed() > fastest.getSpeed() ? vo : fastest;
        }
        assertEquals(fastest.getLocation(), config().getCurrentLocation());
        for (int i = 0; i < 4; i++) {
            assertEquals(View.VISIBLE, row(i).findViewById(R.id.speed_rating).getVisibility());
        }
    }

    @Test
    public void cancelStopsTheSpeedTestAndKeepsTheList() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        signIn(EMAIL);
        openMain();
        waitForList();
        Looper speedThread = pausedSpeedThread();
        main.findViewById(R.id.SpeedTest).performClick();
        waitUntil(() -> !server.getRequests(ApiRequest.PATH_GET_SPEED_TEST_DATA).isEmpty()
                && !shadowOf(speedThread).isIdle());
        shadowOf(speedThread).runOneTask();

        main.findViewById(R.id.SpeedCancel).performClick();
        assertEquals(View.VISIBLE, visibility(R.id.footer));
        shadowOf(speedThread).unPause();
        shadowOf(speedThread).idle();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, server.getRequests(ApiRequest.PATH_SPEED_TEST).size());
        assertEquals(4, rows());
        List<LocationVo> stored = config().getLocationList();
        assertEquals(4, stored.size());
        assertTrue(stored.get(0).getSpeed() > 0);
        assertEquals(0, stored.get(1).getSpeed(), 0);
        assertEquals("", speedText(1));
    }

    @Test
    public void onMobileDataOrWithNoNetworkTheSpeedTestAsksFirst() throws Exception {
        signIn(EMAIL);
        openMain();
        waitForList();

        main.findViewById(R.id.SpeedTest).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.tip_speedTestOverGPRS), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, visibility(R.id.footer));
        assertTrue(server.getRequests(ApiRequest.PATH_GET_SPEED_TEST_DATA).isEmpty());

        network(-1);
        main.findViewById(R.id.SpeedTest).performClick();
        dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.tip_speedTestNoNetwork), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> server.getRequests(ApiRequest.PATH_SPEED_TEST).size() == 4
                && visibility(R.id.footer) == View.VISIBLE);
    }

    @Test
    public void aFailedLoadShowsTheRetryTextAndATapLoadsAgain() throws Exception {
        UserVo user = signIn(EMAIL);
        String token = user.getToken();
        user.setToken("stale");
        config().setUserVo(user);
        openMain();
        waitUntil(() -> visibility(R.id.RetryText) == View.VISIBLE);
        assertEquals(View.GONE, visibility(R.id.Progress));
        assertEquals(View.GONE, visibility(R.id.ContentWrap));

        user.setToken(token);
        config().setUserVo(user);
        main.findViewById(R.id.RetryText).performClick();
        assertEquals(View.VISIBLE, visibility(R.id.Progress));
        waitForList();
    }

    @Test
    public void anExpiredUserSeesTheSubscribeTip() throws Exception {
        signIn(EMAIL);
        server.expire(EMAIL);
        openMain();
        waitUntil(() -> visibility(R.id.tip_subscribe) == View.VISIBLE);
        assertEquals(2, config().getUserVo().getStatus());
    }
}
