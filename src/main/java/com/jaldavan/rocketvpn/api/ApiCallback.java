/*
 * Receives an API call's outcome: network failure or parsed result.
 */
package com.jaldavan.rocketvpn.api;

public interface ApiCallback {

    void onNetworkError();
    void onResult(ApiResult result);
}
