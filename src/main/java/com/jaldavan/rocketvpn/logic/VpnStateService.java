package com.jaldavan.rocketvpn.logic;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.jaldavan.rocketvpn.R;
import com.jaldavan.rocketvpn.activity.VpnDialogActivity;
import com.jaldavan.rocketvpn.model.Config;
import com.jaldavan.rocketvpn.model.GatewayVo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the VPN's state for the screens and the notification. CharonVpnService changes it; every
 * change is applied on the main thread, where the listeners hear it.
 */
public class VpnStateService extends Service {

    /**
     * Boolean extra: show the notification when started with it.
     */
    public static final String INIT_SHOW_NOTIFY = "INIT_SHOW_NOTIFY";
    /**
     * Extra naming what the notification's intents ask VpnDialogActivity to do.
     */
    public static final String NOTIFY_ACTION_KEY = "NOTIFY_ACTION_KEY";
    public static final String NOTIFY_ACTION_CONNECT_BTN = "NOTIFY_ACTION_CONNECT_BTN";
    public static final String NOTIFY_ACTION_CONNECT_ICON = "NOTIFY_ACTION_CONNECT_ICON";
    public static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "vpn_state";

    public enum State {
        DISABLED, CONNECTING, CONNECTED, DISCONNECTING
    }

    public enum ErrorState {
        NO_ERROR, AUTH_FAILED, PEER_AUTH_FAILED, LOOKUP_FAILED, UNREACHABLE, ACQUIRE_FAIL,
        GENERIC_ERROR
    }

    public interface VpnStateListener {
        public void stateChanged();
    }

    public class LocalBinder extends Binder {
        public VpnStateService getService() {
            return VpnStateService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    private final List<VpnStateListener> listeners = new CopyOnWriteArrayList<VpnStateListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile State state = State.DISABLED;
    private volatile ErrorState errorState = ErrorState.NO_ERROR;
    private volatile GatewayVo profile;
    /**
     * Set once the notification is shown; from then on it follows every change.
     */
    private boolean notifying;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getBooleanExtra(INIT_SHOW_NOTIFY, false)) {
            showNotification();
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
        super.onDestroy();
    }

    public void registerListener(VpnStateListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterListener(VpnStateListener listener) {
        listeners.remove(listener);
    }

    public State getState() {
        return state;
    }

    public ErrorState getErrorState() {
        return errorState;
    }

    /**
     * The gateway in use, or null when none is.
     */
    public GatewayVo getProfile() {
        return profile;
    }

    /**
     * Asks CharonVpnService to disconnect. Without a tunnel up this changes nothing, so an error
     * state stays until the next connection attempt.
     */
    public void disconnect() {
        startService(new Intent(this, CharonVpnService.class));
    }

    /**
     * May be called from any thread. The change is applied on the main thread, in calling order;
     * a change to the values already held is not announced.
     */
    void setState(final State newState, final ErrorState newError, final GatewayVo newProfile) {
        handler.post(new Runnable() {
            public void run() {
                if (newState == state && newError == errorState && newProfile == profile) {
                    return;
                }
                state = newState;
                errorState = newError;
                profile = newProfile;
                for (VpnStateListener listener : listeners) {
                    listener.stateChanged();
                }
                if (notifying) {
                    showNotification();
                }
            }
        });
    }

    /**
     * Shows, or updates, the ongoing notification: the current location's name and the state. Its
     * button and its content open VpnDialogActivity, to connect or disconnect and to reconnect.
     */
    @SuppressWarnings("deprecation")
    public void showNotification() {
        notifying = true;
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        String location = Config.get(getApplicationContext()).getCurrentLocationName();
        builder.setContentTitle(location != null ? location : getString(R.string.app_name))
                .setContentText(getString(stateText()))
                .setSmallIcon(stateIcon())
                .setOngoing(true)
                .setContentIntent(dialogIntent(NOTIFY_ACTION_CONNECT_ICON, 0))
                .addAction(stateIcon(), getString(R.string.connect_button),
                        dialogIntent(NOTIFY_ACTION_CONNECT_BTN, 1));
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    private PendingIntent dialogIntent(String action, int requestCode) {
        Intent intent = new Intent(this, VpnDialogActivity.class);
        intent.putExtra(NOTIFY_ACTION_KEY, action);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(this, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private int stateText() {
        if (errorState != ErrorState.NO_ERROR) {
            return R.string.str_error;
        }
        switch (state) {
            case CONNECTING:
                return R.string.str_connecting;
            case CONNECTED:
                return R.string.str_connected;
            case DISCONNECTING:
                return R.string.str_disconnecting;
            default:
                return R.string.str_idle;
        }
    }

    private int stateIcon() {
        if (errorState != ErrorState.NO_ERROR) {
            return R.drawable.btn_error;
        }
        return state == State.CONNECTED ? R.drawable.btn_connected
                : state == State.DISABLED ? R.drawable.btn_error : R.drawable.btn_connecting;
    }
}
