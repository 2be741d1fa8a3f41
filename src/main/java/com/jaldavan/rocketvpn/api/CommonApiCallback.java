/*
 * Like ApiCallback, but network errors carry an integer code.
 */
package com.jaldavan.rocketvpn.api;

public interface CommonApiCallback {
    void onNetworkError(int code);
    void onResult(ApiResult result);

}
