/*
 * Part of the stand-in for the store's in-app billing service, which can't be had here (see
 * README). Not the store's code.
 */
package com.jaldavan.rocketvpn.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchases the user owns, by SKU.
 */
public class Inventory {

    private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

    Inventory(Map<String, Purchase> owned) {
        purchases.putAll(owned);
    }

    /**
     * Null when the user does not own the SKU.
     */
    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
