/*
 * Part of the stand-in for the store's in-app billing service, which can't be had here (see
 * README). Not the store's code.
 */
package com.jaldavan.rocketvpn.billing;

/**
 * A subscription bought in the store, as the app's server verifies it.
 */
public class Purchase {

    private final String orderId;
    private final String sku;
    private final String token;

    public Purchase(String orderId, String sku, String token) {
        this.orderId = orderId;
        this.sku = sku;
        this.token = token;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    public String getToken() {
        return token;
    }
}
