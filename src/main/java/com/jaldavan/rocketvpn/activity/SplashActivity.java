/*
 * Shows the splash layout for 2.5 seconds, then opens LoginActivity when Config holds no user or
 * MainActivity when it does, and finishes itself.
 */
package com.jaldavan.rocketvpn.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.jaldavan.rocketvpn.R;
import com.jaldavan.rocketvpn.model.Config;

public class SplashActivity extends BaseActivity {
    private Handler handler = new Handler();
    /**
     * Set in onDestroy so a delayed runnable that fires after destruction returns without opening
     * another screen.
     */
    private boolean isDestroy = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isDestroy) {
                    return;
                }
                Config config = Config.get(SplashActivity.this);
                if (config.getUserVo() == null) {
                    Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                    startActivity(intent);
                }
                // Finishing removes the splash, so Back from the opened screen does not return
                // here.
                finish();
            }
        }, 2500L);

    }

    @Override
    protected void onDestroy() {
        isDestroy = true;
        super.onDestroy();
    }

    /**
     * The empty body ignores Back, so the splash cannot be left before the delay ends.
     */
    @Override
    public void onBackPressed() {

    }

}
