/*
 * Calls ApiUtil.init once when this class loads, before its onCreate runs.
 */
package com.jaldavan.rocketvpn.activity;

import android.app.Application;

import com.jaldavan.rocketvpn.api.ApiUtil;

public class RocketApplication extends Application {

    static {
        ApiUtil.init();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

}
