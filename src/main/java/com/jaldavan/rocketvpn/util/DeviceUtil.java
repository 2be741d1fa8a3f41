package com.jaldavan.rocketvpn.util;

import android.content.Context;
import android.os.Build;

import com.jaldavan.rocketvpn.model.Config;

public class DeviceUtil {

    /**
     * The random id stored on the first call, not a hardware id.
     */
    public static String getDeviceId(Context context) {
        return Config.get(context).getRandomDeviceId();
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}
