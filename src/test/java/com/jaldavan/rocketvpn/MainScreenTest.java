/*
 * Tests the main screen's location list, location selection and speed test against the API
 * replacement, with a user registered before each test. buildMain makes the VPN state service
 * bindable before building the activity and keeps its location list. Loading runs off the main
 * thread, so tests wait on view visibility and on the server's recorded requests. The speed test
 * runs on its own Looper, which tests pause and step through to see a run after only one location
 * has been measured, and the connectivity shadow chooses which confirmation dialog appears.
 */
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

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The main screen: the location list, selecting a location, the speed test. */
public class MainScreenTest extends AppHarness {

    private static final String EMAIL = "main@example.com";

    private UserVo user;
    private MainActivity main;
    private ListView list;

    @Before
    public void signInFirst() {
        user = signIn(EMAIL);
    }

    private void buildMain() {
        bindableVpnState();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = main.findViewById(R.id.LocationListView);
    }

    private int visibility(int id) {
        return main.findViewById(id).getVisibility();
    }

    /** The location rows, the footer left out. */
    private int rows() {
        // The adapter counts the footer too, so it is subtracted; 4 rows means the full list from
        // the replacement.
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    private View row(int position) {
        // Idling first lets pending layout run. getChildAt indexes only visible children, so the
        // first visible position is subtracted: position 2 with position 0 at the top is child 2.
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private String text(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    private void waitForList() throws Exception {
        waitUntil(() -> visibility(R.id.ContentWrap) == View.VISIBLE && rows() == 4);
    }

    private void network(int type) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative type means no active network (null info); any other type sets a connected
        // network of that type.
        shadowOf(manager).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Starts the speed test on wifi with the speed thread held, lets its first job measure the
     * first location, and returns the held thread.
     */
    private Looper speedTestWithOneLocationMeasured() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        buildMain();
        waitForList();
        // speedHandler is private, so reflection reaches its Looper; pausing it queues the
        // measuring jobs until the test runs them.
        Field field = MainActivity.class.getDeclaredField("speedHandler");
        field.setAccessible(true);
        Looper speedThread = ((Handler) field.get(main)).getLooper();
        shadowOf(speedThread).pause();
        main.findViewById(R.id.SpeedTest).performClick();
        assertEquals(View.VISIBLE, visibility(R.id.SpeedActionWrapper));
        // Waits until the click has queued a job, then runs only the first measurement.
        waitUntil(() -> !shadowOf(speedThread).isIdle());
        shadowOf(speedThread).runOneTask();
        return speedThread;
    }

    @Test
    public void storedLocationsShowAtOnceAndARefreshFollows() throws Exception {
        // Replacement and stored user both have status 1, so the refreshed list matches the stored
        // state.
        server.setStatus(EMAIL, 1);
        user.setStatus(1);
        config().setUserVo(user);
        LocationVo tokyo = new LocationVo();
        tokyo.setLocation("jp-tyo");
        tokyo.setCountry("jp");
        tokyo.setName("Tokyo");
        // The stored one-location list must show at once, before any list request is made.
        config().setLocationList(Collections.singletonList(tokyo));

        buildMain();
        assertEquals(View.VISIBLE, visibility(R.id.ContentWrap));
        assertEquals(1, rows());
        assertEquals("Tokyo", text(0, R.id.item_name));
        assertTrue(server.getRequests(ApiRequest.PATH_LIST_LOCATION).isEmpty());

        // Moving the clock 3 s on lets the delayed refresh run; the stored location stays selected
        // afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitForList();
        assertEquals("jp-tyo", config().getCurrentLocation());
    }

    @Test
    public void withNothingStoredTheListLoadsAndATapSelectsALocation() throws Exception {
        // the replacement answers under its lock: holding it keeps the answer back
        synchronized (server) {
            buildMain();
            // While the lock is held, no answer arrives, so the progress view shows and the
            // content stays hidden.
            assertEquals(View.VISIBLE, visibility(R.id.Progress));
            assertEquals(View.GONE, visibility(R.id.ContentWrap));
        }
        waitForList();

        // Row 2 of the loaded list is Frankfurt; the tap changes the stored location, the flag and
        // the row check marks.
        row(2).findViewById(R.id.item_wrap).performClick();
        assertEquals("de-fra", config().getCurrentLocation());
        assertEquals("Frankfurt", config().getCurrentLocationName());
        assertEquals(R.drawable.de, image(main.findViewById(R.id.ActionFlag)));
        assertEquals(R.drawable.checked, image(row(2).findViewById(R.id.location_checked)));
        assertEquals(R.drawable.uncheck, image(row(0).findViewById(R.id.location_checked)));
    }

    @Test
    public void theSpeedTestMeasuresEveryLocationAndSelectsTheFastest() throws Exception {
        Looper speedThread = speedTestWithOneLocationMeasured();
        assertTrue(text(0, R.id.speed).endsWith("bps"));
        // The second location has not been measured yet, so its speed text is empty.
        assertEquals("", text(1, R.id.speed));

        // Unpausing lets the remaining jobs run; the visible footer marks the end, with one
        // speed-test request per location.
        shadowOf(speedThread).unPause();
        waitUntil(() -> visibility(R.id.footer) == View.VISIBLE);
        assertEquals(4, server.getRequests(ApiRequest.PATH_SPEED_TEST).size());
        List<LocationVo> stored = config().getLocationList();
        LocationVo fastest = stored.get(0);
        for (int i = 0; i < 4; i++) {
            assertTrue(stored.get(i).getSpeed() > 0);
            assertTrue(text(i, R.id.speed).endsWith("bps"));
            // On equal speeds the earlier location is kept, and it must match the selected one.
            fastest = stored.get(i).getSpeed() > fastest.getSpeed() ? stored.get(i) : fastest;
        }
        assertEquals(fastest.getLocation(), config().getCurrentLocation());
    }

    @Test
    public void cancelStopsTheSpeedTestAndKeepsTheList() throws Exception {
        Looper speedThread = speedTestWithOneLocationMeasured();
        // Cancel shows the footer at once; the queued jobs then run but send no further requests.
        main.findViewById(R.id.SpeedCancel).performClick();
        assertEquals(View.VISIBLE, visibility(R.id.footer));
        shadowOf(speedThread).unPause();
        shadowOf(speedThread).idle();

        assertEquals(1, server.getRequests(ApiRequest.PATH_SPEED_TEST).size());
        assertEquals(4, rows());
        assertEquals("", text(1, R.id.speed));
        List<LocationVo> stored = config().getLocationList();
        assertTrue(stored.get(0).getSpeed() > 0);
        // Locations not measured keep speed 0, compared with a delta of 0.
        assertEquals(0, stored.get(1).getSpeed(), 0);
    }

    @Test
    public void onMobileDataOrWithNoNetworkTheSpeedTestAsksFirst() throws Exception {
        buildMain();
        waitForList();
        // Robolectric's default active network here is mobile data, so the tap asks first.
        main.findViewById(R.id.SpeedTest).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.tip_speedTestOverGPRS), shadowOf(dialog).getMessage().toString());
        // Declining means no speed-test data is requested.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(server.getRequests(ApiRequest.PATH_GET_SPEED_TEST_DATA).isEmpty());

        network(-1);
        main.findViewById(R.id.SpeedTest).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.tip_speedTestNoNetwork), shadowOf(dialog).getMessage().toString());
        // Confirming with no network still runs the whole test across the four locations.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> server.getRequests(ApiRequest.PATH_SPEED_TEST).size() == 4
                && visibility(R.id.footer) == View.VISIBLE);
    }

    @Test
    public void aFailedLoadShowsTheRetryTextAndATapLoadsAgain() throws Exception {
        // A stale token makes the list load fail, so the retry text shows instead of the content.
        storeUser(user, "token", "stale");
        buildMain();
        waitUntil(() -> visibility(R.id.RetryText) == View.VISIBLE);
        assertEquals(View.GONE, visibility(R.id.ContentWrap));

        // The valid user is put back before the tap so the second load succeeds.
        config().setUserVo(user);
        main.findViewById(R.id.RetryText).performClick();
        assertEquals(View.VISIBLE, visibility(R.id.Progress));
        waitForList();
    }

    @Test
    public void anExpiredUserSeesTheSubscribeTip() throws Exception {
        // Expiring the user on the replacement makes the main screen show the subscribe tip.
        server.expire(EMAIL);
        buildMain();
        waitUntil(() -> visibility(R.id.tip_subscribe) == View.VISIBLE);
    }
}
