/*
 * Gives the app one log tag for debug messages; release builds skip the Log call.
 */
package com.jaldavan.rocketvpn.util;

import android.util.Log;

import com.jaldavan.rocketvpn.BuildConfig;

public class LogUtil {

    private static final String TAG = "RocketVPN";

    /**
     * Logs only in debug builds.
     */
    public static void d(String msg) {
        if (BuildConfig.DEBUG) {
            Log.d(TAG, msg);
        }
    }
}
