/*
 * The stand-in for the store's in-app billing service, which can't be had here (see README). Not
 * the store's code: it checks no key and talks to no store. It answers unpaid: the inventory
 * holds no purchase and every purchase flow fails, unless a test's own call puts a purchase in.
 */
package com.jaldavan.rocketvpn.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class IabHelper {

    static final int RESPONSE_OK = 0;
    static final int RESPONSE_BILLING_UNAVAILABLE = 3;
    static final int RESPONSE_ITEM_ALREADY_OWNED = 7;

    private static final String TAG = "IabHelper";

    /** Set only by a test's own call: what the store sells in the next flow, and what is owned. */
    private static Purchase forSale;
    private static final Map<String, Purchase> owned = new HashMap<String, Purchase>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean debugLog;
    private boolean disposed;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public IabHelper(Context context, String base64PublicKey) {
    }

    /** Test only: the next purchase flow sells this purchase. */
    public static synchronized void sellForTest(Purchase purchase) {
        forSale = purchase;
    }

    /** Test only: the user already owns this purchase. */
    public static synchronized void ownForTest(Purchase purchase) {
        owned.put(purchase.getSku(), purchase);
    }

    /** Test only: back to unpaid. */
    public static synchronized void clearForTest() {
        forSale = null;
        owned.clear();
    }

    public void enableDebugLogging(boolean enable) {
        debugLog = enable;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        log("setup");
        handler.post(new Runnable() {
            public void run() {
                listener.onIabSetupFinished(new IabResult(RESPONSE_OK, "Setup successful."));
            }
        });
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        checkNotDisposed();
        final Inventory inventory;
        synchronized (IabHelper.class) {
            inventory = new Inventory(owned);
        }
        handler.post(new Runnable() {
            public void run() {
                listener.onQueryInventoryFinished(new IabResult(RESPONSE_OK, "Inventory refreshed."), inventory);
            }
        });
    }

    /**
     * The store's answer reaches the listener on the main thread: the purchase that a test put up
     * for sale, the failure with response 7 when the SKU is owned, else billing unavailable.
     */
    public void launchSubscriptionPurchaseFlow(Activity activity, String sku, int requestCode,
            final OnIabPurchaseFinishedListener listener, String extraData) {
        checkNotDisposed();
        log("purchase flow for " + sku);
        final IabResult result;
        final Purchase purchase;
        synchronized (IabHelper.class) {
            if (owned.containsKey(sku)) {
                result = new IabResult(RESPONSE_ITEM_ALREADY_OWNED, "Item already owned.");
                purchase = null;
            } else if (forSale != null && forSale.getSku().equals(sku)) {
                result = new IabResult(RESPONSE_OK, "Purchase successful.");
                purchase = forSale;
                owned.put(sku, forSale);
                forSale = null;
            } else {
                result = new IabResult(RESPONSE_BILLING_UNAVAILABLE, "In-app billing is not available on this device.");
                purchase = null;
            }
        }
        handler.post(new Runnable() {
            public void run() {
                listener.onIabPurchaseFinished(result, purchase);
            }
        });
    }

    /**
     * No store activity is started, so there is never a result of ours to handle.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        disposed = true;
    }

    private void checkNotDisposed() {
        if (disposed) {
            throw new IllegalStateException("IabHelper was disposed of.");
        }
    }

    private void log(String msg) {
        if (debugLog) {
            Log.d(TAG, msg);
        }
    }
}
