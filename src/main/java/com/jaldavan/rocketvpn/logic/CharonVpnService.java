package com.jaldavan.rocketvpn.logic;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.VpnService;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.jaldavan.rocketvpn.api.ApiConstant;
import com.jaldavan.rocketvpn.api.ApiRequest;
import com.jaldavan.rocketvpn.api.ApiResult;
import com.jaldavan.rocketvpn.api.ApiStatUtil;
import com.jaldavan.rocketvpn.api.ApiUtil;
import com.jaldavan.rocketvpn.exception.GatewayException;
import com.jaldavan.rocketvpn.exception.NetworkException;
import com.jaldavan.rocketvpn.logic.VpnStateService.ErrorState;
import com.jaldavan.rocketvpn.logic.VpnStateService.State;
import com.jaldavan.rocketvpn.logic.imc.attributes.Attribute;
import com.jaldavan.rocketvpn.logic.imc.collectors.Collector;
import com.jaldavan.rocketvpn.logic.imc.collectors.ProductInformationCollector;
import com.jaldavan.rocketvpn.logic.imc.collectors.SettingsCollector;
import com.jaldavan.rocketvpn.logic.imc.collectors.StringVersionCollector;
import com.jaldavan.rocketvpn.model.Config;
import com.jaldavan.rocketvpn.model.GatewayVo;
import com.jaldavan.rocketvpn.model.GatewayWrapper;
import com.jaldavan.rocketvpn.model.UserVo;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The VPN service. An intent with "KEY_LOCATION" connects to that location; with
 * "KEY_CONNECT_OR_DISCONNECT" as well it disconnects instead while connected or connecting;
 * "KEY_RECONNECT" reconnects to the current location of Config; no extra disconnects.
 * Connecting acquires gateways from the API and hands them, one at a time, to the IKE daemon until
 * one is up. The work runs in order on one worker thread; the state goes to VpnStateService.
 */
public class CharonVpnService extends VpnService implements ServiceConnection {

    public static final String KEY_LOCATION = "KEY_LOCATION";
    public static final String KEY_CONNECT_OR_DISCONNECT = "KEY_CONNECT_OR_DISCONNECT";
    public static final String KEY_RECONNECT = "KEY_RECONNECT";
    private static final String LOG_FILE = "charon.log";
    /**
     * Security-relevant settings measured for the gateway. Android serves the first one and the
     * last from Settings.Global through Settings.Secure.
     */
    private static final String[] MEASURED_SETTINGS = { "adb_enabled", "install_non_market_apps",
            "development_settings_enabled" };

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * Intents received before VpnStateService is bound; handled once it is.
     */
    private final List<Intent> pending = new ArrayList<Intent>();
    private volatile VpnStateService stateService;
    private Config config;
    private IkeDaemon daemon;
    /**
     * The gateway whose tunnel is up; touched only on the worker thread.
     */
    private GatewayVo activeGateway;

    /**
     * The VPN log, which TicketActivity attaches to a new ticket.
     */
    public static String getLogFile(Context context) {
        return new File(context.getFilesDir(), LOG_FILE).getAbsolutePath();
    }

    /**
     * Appends one timestamped line to the log; the daemon writes through here too.
     */
    static synchronized void log(String logFile, String message) {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        try {
            FileWriter writer = new FileWriter(logFile, true);
            try {
                writer.write(time + " " + message + "\n");
            } finally {
                writer.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void log(String message) {
        log(getLogFile(this), message);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        config = Config.get(getApplicationContext());
        daemon = new IkeDaemon(getLogFile(this));
        Context context = getApplicationContext();
        context.bindService(new Intent(context, VpnStateService.class), this,
                Context.BIND_AUTO_CREATE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (stateService == null) {
            pending.add(intent);
        } else {
            handle(intent);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        stateService = ((VpnStateService.LocalBinder) binder).getService();
        for (Intent intent : pending) {
            handle(intent);
        }
        pending.clear();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        stateService = null;
    }

    /**
     * The user or the system took the VPN permission back.
     */
    @Override
    public void onRevoke() {
        handle(null);
    }

    @Override
    public void onDestroy() {
        worker.shutdownNow();
        getApplicationContext().unbindService(this);
        super.onDestroy();
    }

    private void handle(Intent intent) {
        String location = null;
        if (intent != null) {
            location = intent.getStringExtra(KEY_LOCATION);
            State state = stateService.getState();
            if (intent.getBooleanExtra(KEY_RECONNECT, false)) {
                location = config.getCurrentLocation();
            } else if (intent.getBooleanExtra(KEY_CONNECT_OR_DISCONNECT, false)
                    && (state == State.CONNECTED || state == State.CONNECTING)) {
                location = null;
            }
        }
        if (location == null) {
            worker.execute(new Runnable() {
                public void run() {
                    disconnect();
                }
            });
        } else {
            final String target = location;
            stateService.setState(State.CONNECTING, ErrorState.NO_ERROR, null);
            worker.execute(new Runnable() {
                public void run() {
                    connect(target);
                }
            });
        }
    }

    /**
     * Runs on the worker. Takes down a tunnel that is up, then tries each acquired gateway in
     * turn. Every attempt, and a failed acquisition, is reported to the API.
     */
    private void connect(String location) {
        // Each connection starts the log anew, so a ticket carries the latest one.
        new File(getLogFile(this)).delete();
        tearDown();
        log("connecting to location " + location);
        GatewayWrapper wrapper = acquire(location);
        if (wrapper == null || wrapper.getGatewayVos().isEmpty()) {
            log("no gateway acquired");
            report(null, ErrorState.ACQUIRE_FAIL);
            stateService.setState(State.DISABLED, ErrorState.ACQUIRE_FAIL, null);
            return;
        }
        config.setGeo(wrapper.getGeo());
        config.setUserVo(wrapper.getUserVo());
        List<Attribute> measurements = measure();
        ErrorState error = ErrorState.GENERIC_ERROR;
        for (GatewayVo gateway : (List<GatewayVo>) wrapper.getGatewayVos()) {
            error = daemon.initiate(gateway, measurements);
            report(gateway.getIp(), error);
            if (error == ErrorState.NO_ERROR) {
                activeGateway = gateway;
                stateService.setState(State.CONNECTED, ErrorState.NO_ERROR, gateway);
                return;
            }
        }
        stateService.setState(State.DISABLED, error, null);
    }

    /**
     * Runs on the worker. Without a tunnel up nothing changes.
     */
    private void disconnect() {
        if (activeGateway != null) {
            stateService.setState(State.DISCONNECTING, ErrorState.NO_ERROR, activeGateway);
            tearDown();
            stateService.setState(State.DISABLED, ErrorState.NO_ERROR, null);
        }
    }

    private void tearDown() {
        if (activeGateway != null) {
            daemon.terminate(activeGateway);
            activeGateway = null;
        }
    }

    /**
     * The API's answer for the location, or null when there is none, it is a refusal or no user
     * is stored.
     */
    private GatewayWrapper acquire(String location) {
        UserVo userVo = config.getUserVo();
        if (userVo == null) {
            return null;
        }
        ApiRequest request = new ApiRequest();
        request.setGateways(config.getApiGateway());
        request.setPath(ApiRequest.PATH_ACQUIRE_GATEWAY);
        request.addParam("email", userVo.getEmail());
        request.addParam("token", userVo.getToken());
        request.addParam("location", location);
        try {
            ApiResult result = ApiUtil.getHttpResultSync(request);
            if (result.isSuccess()) {
                return (GatewayWrapper) result.getData();
            }
            log("acquire refused: " + result.getMsg());
        } catch (NetworkException e) {
            log("acquire: no API gateway answered");
        } catch (GatewayException e) {
            log("acquire: the answer could not be read");
        }
        return null;
    }

    /**
     * The integrity measurements handed to the daemon; collectors with nothing to report are left
     * out.
     */
    private List<Attribute> measure() {
        Collector[] collectors = { new ProductInformationCollector(),
                new StringVersionCollector(), new SettingsCollector(this, MEASURED_SETTINGS) };
        List<Attribute> attributes = new ArrayList<Attribute>();
        for (Collector collector : collectors) {
            Attribute attribute = collector.getMeasurement();
            if (attribute != null) {
                attributes.add(attribute);
            }
        }
        return attributes;
    }

    private void report(String gateway, ErrorState error) {
        int status = error == ErrorState.NO_ERROR ? ApiConstant.STATE_SUCCESS
                : ApiConstant.STATE_ERROR;
        ApiStatUtil.setConnectStatus(this, mainHandler, config, gateway == null ? "" : gateway,
                status, ApiStatUtil.getErrorStatus(error));
    }
}
