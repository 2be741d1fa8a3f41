/*
 * End-to-end tests of connecting through the main screen and the notification. Services the app
 * starts are delivered by hand in runStartedServices: CharonVpnService intents go to one lazily
 * built instance, and every other intent goes to the VpnStateService from the harness. Each wait
 * helper calls runStartedServices on every poll, so services started along the way are picked up.
 * Outcomes are read from the state service, the main screen's status text and the connect-stat
 * requests the server records.
 */
package com.jaldavan.rocketvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.widget.TextView;

import com.jaldavan.rocketvpn.activity.MainActivity;
import com.jaldavan.rocketvpn.activity.VpnDialogActivity;
import com.jaldavan.rocketvpn.api.ApiRequest;
import com.jaldavan.rocketvpn.logic.CharonVpnService;
import com.jaldavan.rocketvpn.logic.VpnStateService;
import com.jaldavan.rocketvpn.logic.VpnStateService.ErrorState;
import com.jaldavan.rocketvpn.logic.VpnStateService.State;
import com.jaldavan.rocketvpn.model.GatewayVo;
import com.jaldavan.rocketvpn.model.UserVo;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVpnService;

/**
 * Connecting from the main screen and from the notification. The tests play the host's part:
 * VpnStateService is created and bindable beforehand, and every service the app starts is started.
 * VPN consent is given.
 */
public class VpnTest extends AppHarness {

    private static final String EMAIL = "vpn@example.com";

    /**
     * Read for its state and error state after every step.
     */
    private VpnStateService state;
    /**
     * Stays null until the app first starts CharonVpnService. Tests use that null to show no
     * connection attempt was made.
     */
    private CharonVpnService charon;
    /**
     * Kept so a test can take the main screen through pause, stop and destroy.
     */
    private ActivityController<MainActivity> mainController;
    private MainActivity main;

    @Before
    public void bindableStateServiceAndConsent() {
        // A null prepare result means VpnService.prepare finds consent already given.
        ShadowVpnService.setPrepareResult(null);
        state = bindableVpnState();
    }

    /** Starts the services that the app asked for, CharonVpnService created on first use. */
    private void runStartedServices() {
        Intent intent;
        // Drains every pending start. Starts that arrive later are left for the next call.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(CharonVpnService.class.getName())) {
                if (charon == null) {
                    charon = Robolectric.buildService(CharonVpnService.class, intent).create().get();
                }
                charon.onStartCommand(intent, 0, 1);
            } else {
                // Any service that is not CharonVpnService is treated as VpnStateService.
                state.onStartCommand(intent, 0, 1);
            }
        }
    }

    private void waitForState(final State expected) throws Exception {
        waitUntil(() -> {
            runStartedServices();
            // A state that is reached together with an error does not count.
            return state.getState() == expected && state.getErrorState() == ErrorState.NO_ERROR;
        });
    }

    private ErrorState failure() throws Exception {
        waitUntil(() -> {
            runStartedServices();
            return state.getErrorState() != ErrorState.NO_ERROR;
        });
        // A failure must leave the service disabled and the main screen showing the error text.
        assertEquals(State.DISABLED, state.getState());
        assertEquals(app.getString(R.string.str_error), status());
        return state.getErrorState();
    }

    /** Main screen with the user stored and the locations loaded. */
    private void openMainRunningServices() throws Exception {
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();
        waitUntil(() -> {
            runStartedServices();
            // A current location set in the config means the location list has loaded, so connect
            // has a target.
            return config().getCurrentLocation() != null;
        });
    }

    private void clickConnect() {
        main.findViewById(R.id.ButtonConnect).performClick();
        // The click's posted work runs before the started services are delivered, so the service
        // start it triggers is included.
        shadowOf(Looper.getMainLooper()).idle();
        runStartedServices();
    }

    private String status() {
        return ((TextView) main.findViewById(R.id.TrafficStatus)).getText().toString();
    }

    /** The connect state the API replacement was told of, after ApiStatUtil's 4 s. */
    private JSONObject connectStat() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        waitUntil(() -> !server.getRequests(ApiRequest.PATH_SET_CONNECT_STAT).isEmpty());
        List<JSONObject> stats = server.getRequests(ApiRequest.PATH_SET_CONNECT_STAT);
        // Only the latest report is returned, since one test can produce several.
        return stats.get(stats.size() - 1);
    }

    @Test
    public void connectsAndDisconnectsFromTheConnectButton() throws Exception {
        signIn(EMAIL);
        openMainRunningServices();
        assertEquals(app.getString(R.string.str_idle), status());

        clickConnect();
        // The status turns to connecting straight after the click, before any state change.
        assertEquals(app.getString(R.string.str_connecting), status());
        waitForState(State.CONNECTED);
        assertEquals(app.getString(R.string.str_connected), status());
        assertEquals("127.0.0.1", state.getProfile().getIp());
        JSONObject stat = connectStat();
        // For a successful connect the report is expected to carry state "0", errorState "0" and
        // the gateway's address.
        assertEquals("0", stat.getString("state"));
        assertEquals("0", stat.getString("errorState"));
        assertEquals("127.0.0.1", stat.getString("gateway"));
        // the measurements went to the daemon with the attempt
        String log = new String(Files.readAllBytes(new File(CharonVpnService.getLogFile(app)).toPath()));
        // The log is passed as the assertion message, so a failure prints what the daemon
        // received.
        assertTrue(log, log.contains("ProductInformationAttribute 002b79"));

        // The same button disconnects once connected, and the profile is cleared.
        clickConnect();
        waitForState(State.DISABLED);
        assertEquals(app.getString(R.string.str_idle), status());
        assertNull(state.getProfile());
    }

    @Test
    public void connectsOnceTheUserGivesVpnConsent() throws Exception {
        Intent consent = new Intent("android.net.vpn.SETTINGS");
        // A non-null result makes the app ask for consent before starting anything.
        ShadowVpnService.setPrepareResult(consent);
        signIn(EMAIL);
        openMainRunningServices();
        clickConnect();
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(consent, asked.intent);
        // While consent is pending no VPN service has been created.
        assertNull(charon);

        // Consent is now treated as given, so the RESULT_OK handed back below goes ahead with the
        // connect.
        ShadowVpnService.setPrepareResult(null);
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, null);
        runStartedServices();
        waitForState(State.CONNECTED);
    }

    @Test
    public void anAcquireRefusalShowsTheError() throws Exception {
        signIn(EMAIL);
        // With the account expired on the server, gateway acquisition is refused.
        server.expire(EMAIL);
        openMainRunningServices();
        clickConnect();
        assertEquals(ErrorState.ACQUIRE_FAIL, failure());
        JSONObject stat = connectStat();
        assertEquals("1", stat.getString("state"));
        // The expected report values are "1" for state and "100" for errorState.
        assertEquals("100", stat.getString("errorState"));
    }

    @Test
    public void anUnreachableGatewayShowsTheErrorAndIsReported() throws Exception {
        // Port 0 picks a free port. Closing the socket right away leaves nothing listening there.
        ServerSocket socket = new ServerSocket(0);
        int closedPort = socket.getLocalPort();
        socket.close();
        server.setGatewayPort(closedPort);
        signIn(EMAIL);
        openMainRunningServices();
        clickConnect();
        assertEquals(ErrorState.UNREACHABLE, failure());
        assertEquals("4", connectStat().getString("errorState"));
    }

    @Test
    public void aStatusZeroUserIsAskedBeforeConnecting() throws Exception {
        UserVo user = signIn(EMAIL);
        // The status is set to 0 both on the server and in the stored user, so the app and the
        // server agree.
        server.setStatus(EMAIL, 0);
        user.setStatus(0);
        config().setUserVo(user);
        openMainRunningServices();

        clickConnect();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.dlg_title_connectInActiveUser),
                shadowOf(dialog).getTitle().toString());
        // Until the dialog is answered nothing connects and no VPN service exists.
        assertEquals(State.DISABLED, state.getState());
        assertNull(charon);

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForState(State.CONNECTED);
    }

    @Test
    public void aDestroyedMainScreenNoLongerFollowsTheState() throws Exception {
        signIn(EMAIL);
        openMainRunningServices();
        // Once the main screen is destroyed, a connect through VpnDialogActivity still works but
        // the screen's status text is no longer updated.
        mainController.pause().stop().destroy();
        Intent button = new Intent(app, VpnDialogActivity.class)
                .putExtra(VpnStateService.NOTIFY_ACTION_KEY, VpnStateService.NOTIFY_ACTION_CONNECT_BTN);
        Robolectric.buildActivity(VpnDialogActivity.class, button).setup();
        waitForState(State.CONNECTED);
        assertEquals(app.getString(R.string.str_idle), status());
    }

    @Test
    public void aGatewayWithoutAPortGoesThroughAParcel() throws Exception {
        Parcel parcel = Parcel.obtain();
        // The JSON has no "port", so the port stays null through the parcel.
        new GatewayVo(new JSONObject().put("ip", "127.0.0.1").put("cert", "c")).writeToParcel(parcel, 0);
        // Rewinding to the start is needed before reading back what was just written.
        parcel.setDataPosition(0);
        GatewayVo read = GatewayVo.CREATOR.createFromParcel(parcel);
        assertEquals("127.0.0.1", read.getIp());
        assertEquals("c", read.getCert());
        assertNull(read.getPort());
    }

    @Test
    public void theNotificationsButtonConnectsAndDisconnects() throws Exception {
        signIn(EMAIL);
        openMainRunningServices();
        NotificationManager manager = (NotificationManager) app.getSystemService(
                Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(VpnStateService.NOTIFICATION_ID);
        // The notification's title is the current location's name, and tapping its body carries
        // the connect-icon action.
        assertEquals(config().getCurrentLocationName(),
                notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(VpnStateService.NOTIFY_ACTION_CONNECT_ICON, shadowOf(notification.contentIntent)
                .getSavedIntent().getStringExtra(VpnStateService.NOTIFY_ACTION_KEY));
        // The first action's intent is the connect button. Opening VpnDialogActivity with it does
        // what tapping it would.
        Intent button = shadowOf(notification.actions[0].actionIntent).getSavedIntent();

        Robolectric.buildActivity(VpnDialogActivity.class, button).setup();
        waitForState(State.CONNECTED);
        notification = shadowOf(manager).getNotification(VpnStateService.NOTIFICATION_ID);
        // After connecting, the notification is updated with the connected text.
        assertEquals(app.getString(R.string.str_connected),
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The same button intent disconnects when connected.
        Robolectric.buildActivity(VpnDialogActivity.class, button).setup();
        waitForState(State.DISABLED);
    }
}
