/*
 * Common AppCompat base extended by each activity shown, adding no behaviour.
 */
package com.jaldavan.rocketvpn.activity;

import android.support.v7.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
}
