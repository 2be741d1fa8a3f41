/*
 * Integer codes for connection state and error kinds, sent as the state and errorState parameters
 * of the connect-stat request.
 */
package com.jaldavan.rocketvpn.api;

/**
 *
 * Api 常量
 */
public class ApiConstant {
    public static final int STATE_SUCCESS = 0;
    public static final int STATE_ERROR = 1;

    public static final int ERROR_NO_ERROR = 0;
    public static final int ERROR_AUTH_FAILED = 1;
    public static final int ERROR_PEER_AUTH_FAILED = 2;
    public static final int ERROR_LOOKUP_FAILED = 3;
    public static final int ERROR_UNREACHABLE = 4;
    public static final int ERROR_TUN = 5;

    public static final int ERROR_ACQUIRE = 100;

    public static final int ERROR_GENERIC_ERROR = 98;
}
