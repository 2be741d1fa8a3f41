package com.jaldavan.rocketvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;

import com.jaldavan.rocketvpn.activity.MainActivity;
import com.jaldavan.rocketvpn.api.ApiRequest;
import com.jaldavan.rocketvpn.billing.IabHelper;
import com.jaldavan.rocketvpn.billing.Purchase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Subscribing from the main screen's subscribe tip, with the billing stand-in answering unpaid
 * unless the test puts a purchase in.
 */
public class BillingTest extends AppHarness {

    /**
     * Both paid tests use this purchase, and the subscribe-request assertions compare against its
     * order id and token.
     */
    private static final Purchase PURCHASE = new Purchase("order-1", "rocketvpn_month", "purchase-token");

    private MainActivity main;

    @Before
    public void signInAndOpenMain() throws Exception {
        IabHelper.clearForTest();
        signIn("buyer@example.com");
        main = openMain();
    }

    @After
    public void unpaid() {
        IabHelper.clearForTest();
    }

    private void subscribe() {
        main.findViewById(R.id.button_subscribe).performClick();
    }

    /** The API replacement cannot verify a purchase with the store: the retry dialog shows. */
    private void assertPurchaseSentAndRefused() throws Exception {
        // the loading dialogs before it are alert dialogs too
        waitUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                && ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(retry.isShowing());
        assertEquals(main.getString(R.string.dlg_title_processSubscribeRetry),
                shadowOf(retry).getTitle().toString());
        assertTrue(shadowOf(retry).getMessage().toString().contains("verif"));
        // Both checks read the body of the first request recorded on the subscribe path.
        assertEquals("order-1", server.getRequests(ApiRequest.PATH_SUBSCRIBE).get(0).getString("orderId"));
        assertEquals("purchase-token", server.getRequests(ApiRequest.PATH_SUBSCRIBE).get(0).getString("purchaseToken"));
    }

    @Test
    public void unpaidFlowShowsTheFailureAndRechecksTheUser() throws Exception {
        subscribe();
        // Opening main already made one location-list request, so waiting for a second shows that
        // the flow carried on after the failure.
        waitUntil(() -> server.getRequests(ApiRequest.PATH_LIST_LOCATION).size() == 2);
        assertEquals("In-app billing is not available on this device.", ShadowToast.getTextOfLatestToast());
        assertTrue(server.getRequests(ApiRequest.PATH_SUBSCRIBE).isEmpty());
    }

    @Test
    public void aPurchaseGoesToTheApiWhichRefusesIt() throws Exception {
        IabHelper.sellForTest(PURCHASE);
        subscribe();
        assertPurchaseSentAndRefused();
    }

    @Test
    public void anOwnedSubscriptionIsFoundInTheInventoryAndSent() throws Exception {
        // Unlike sellForTest, the purchase is already owned, so the flow has to find it in the
        // inventory.
        IabHelper.ownForTest(PURCHASE);
        subscribe();
        assertPurchaseSentAndRefused();
    }
}
