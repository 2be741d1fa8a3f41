package com.jaldavan.rocketvpn;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
