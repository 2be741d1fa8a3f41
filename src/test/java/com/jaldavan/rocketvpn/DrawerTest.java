/*
 * Exercises the drawer's screens against the API replacement, with a user registered before each
 * test. Drawer rows are clicked in order and each started activity is checked. The account, FAQ,
 * privacy and about screens load on other threads, so the tests wait on view visibility or on the
 * server's recorded requests. Storing the user with a token the replacement rejects makes loads
 * fail and drives the retry paths. Dots in the drawer come from a support reply and a newer
 * version, and logging out from the menu clears the stored user.
 */
package com.jaldavan.rocketvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldavan.rocketvpn.activity.AboutActivity;
import com.jaldavan.rocketvpn.activity.AccountActivity;
import com.jaldavan.rocketvpn.activity.FaqActivity;
import com.jaldavan.rocketvpn.activity.LoginActivity;
import com.jaldavan.rocketvpn.activity.MainActivity;
import com.jaldavan.rocketvpn.activity.PrivacyActivity;
import com.jaldavan.rocketvpn.activity.TicketActivity;
import com.jaldavan.rocketvpn.api.ApiRequest;
import com.jaldavan.rocketvpn.model.UserVo;
import com.jaldavan.rocketvpn.util.DateUtil;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The drawer's screens, its dots, and logging out from the menu. */
public class DrawerTest extends AppHarness {

    /**
     * The same address registers the user and seeds the replacement's status, payments and
     * replies, so they must match.
     */
    private static final String EMAIL = "drawer@example.com";

    private UserVo user;

    @Before
    public void signInFirst() {
        user = signIn(EMAIL);
    }

    private void assertText(int expected, View view) {
        assertEquals(app.getString(expected), text(view));
    }

    /** Stores the user with a token the replacement does not know. */
    private void storeStale() throws Exception {
        storeUser(user, "token", "stale");
    }

    @Test
    public void eachDrawerRowOpensItsScreen() throws Exception {
        MainActivity main = openMain();
        ListView drawer = main.findViewById(R.id.left_drawer);
        Class<?>[] screens = {AccountActivity.class, TicketActivity.class, FaqActivity.class,
                PrivacyActivity.class, AboutActivity.class};
        for (int i = 0; i < screens.length; i++) {
            // Row i is clicked with position and id i; the screens array lists the activities in
            // row order.
            drawer.performItemClick(drawer.getChildAt(i), i, i);
            // getNextStartedActivity removes the intent it returns, so each pass sees only what
            // its own click started.
            assertEquals(screens[i].getName(),
                    shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void myAccountShowsTheUserAndTheRecentPayments() throws Exception {
        // 86,400,000 ms is 24 × 60 × 60 × 1000, one day before now.
        long paid = System.currentTimeMillis() - 86400000L;
        // The replacement and the stored user are both set to status 1, so the status text and the
        // payment list agree; paymentTimeMills gives the date label its value.
        server.setStatus(EMAIL, 1);
        server.addPayment(EMAIL, "$4.99", paid);
        storeUser(user, "status", 1, "paymentTimeMills", paid);

        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        assertEquals(EMAIL, text(account.findViewById(R.id.text_account_info)));
        assertText(R.string.account_status_active, account.findViewById(R.id.text_status));
        assertText(R.string.account_payment_date, account.findViewById(R.id.text_account_date_label));
        assertEquals(DateUtil.formatDateMilliSecond(paid), text(account.findViewById(R.id.text_account_date)));

        ViewGroup payments = account.findViewById(R.id.recent_payment_wrapper);
        // Payments arrive on another thread; one child in a visible wrapper means the single
        // seeded payment has been shown.
        waitUntil(() -> payments.getChildCount() == 1 && payments.getVisibility() == View.VISIBLE);
        assertEquals("$4.99", text(payments.findViewById(R.id.text_amount)));
        assertEquals(DateUtil.formatDateMilliSecond(paid), text(payments.findViewById(R.id.text_date)));
        assertText(R.string.account_info_month, payments.findViewById(R.id.text_month));
    }

    @Test
    public void myAccountOfAnUnpaidUserShowsItsExpiryAndNoPaymentsAndAFailedLoadRetriesOnTap() throws Exception {
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        assertText(R.string.account_status_active_unpaid, account.findViewById(R.id.text_status));
        assertText(R.string.account_expired_date, account.findViewById(R.id.text_account_date_label));
        // For an unpaid user, the date field shows the expiry string stored on the user.
        assertEquals(user.getExpireDate(), text(account.findViewById(R.id.text_account_date)));
        TextView empty = account.findViewById(R.id.text_msg);
        waitUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertText(R.string.payment_empty, empty);

        // From here on the payment request fails, so the new screen shows its failure text.
        storeStale();
        AccountActivity failed = Robolectric.buildActivity(AccountActivity.class).setup().get();
        TextView message = failed.findViewById(R.id.text_msg);
        waitUntil(() -> message.getVisibility() == View.VISIBLE);
        assertText(R.string.data_load_failed1, message);
        message.performClick();
        // Three payment requests: the first screen's, the second screen's failed one and the retry
        // after the tap. The token is still stale, so the retry fails and the text shows again.
        waitUntil(() -> server.getRequests(ApiRequest.PATH_RECENT_PAYMENT).size() == 3
                && message.getVisibility() == View.VISIBLE);
    }

    @Test
    public void faqAndPrivacyShowTheirHtmlOrTheRetryTextThatRetriesOnTap() throws Exception {
        List<Class<? extends Activity>> screens = Arrays.asList(FaqActivity.class, PrivacyActivity.class);
        // the texts hold %, # and non-ASCII characters, which the WebView must take as they are
        String[][] parts = {{"<h2>Frequently asked questions</h2>", "– 100% of the features."},
                {"<h2>Privacy policy</h2>", "(#1, #2…) are used"}};
        for (int i = 0; i < screens.size(); i++) {
            Activity screen = Robolectric.buildActivity(screens.get(i)).setup().get();
            WebView web = screen.findViewById(R.id.webview);
            waitUntil(() -> web.getVisibility() == View.VISIBLE);
            // The HTML handed to the WebView is checked for both parts and for its closing tags.
            String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
            assertTrue(html.contains(parts[i][0]) && html.contains(parts[i][1]) && html.endsWith("</body></html>"));
            assertEquals(View.GONE, screen.findViewById(R.id.loading).getVisibility());
        }

        // For each screen: a stale user makes the load fail, the valid user is put back before
        // tapping so the retry succeeds, and then the stale user is stored again for the next
        // screen.
        storeStale();
        for (Class<? extends Activity> failing : screens) {
            Activity screen = Robolectric.buildActivity(failing).setup().get();
            TextView retry = screen.findViewById(R.id.text_loading_retry);
            waitUntil(() -> retry.getVisibility() == View.VISIBLE);
            assertText(R.string.data_load_failed1, retry);
            assertEquals(View.GONE, screen.findViewById(R.id.webview).getVisibility());
            config().setUserVo(user);
            retry.performClick();
            waitUntil(() -> screen.findViewById(R.id.webview).getVisibility() == View.VISIBLE);
            storeStale();
        }
    }

    @Test
    public void aboutShowsTheVersionAndTheUpgradeNoticeForANewerOne() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The about screen's request stores the latest version; while it is 1, no upgrade notice
        // shows.
        waitUntil(() -> config().getVersion() == 1);
        assertEquals("Version 1.0", text(about.findViewById(R.id.text_version)));
        assertEquals(View.GONE, about.findViewById(R.id.text_upgrade).getVisibility());

        // A higher latest version makes a newly opened about screen show the upgrade notice.
        server.setLatestVersion(2);
        AboutActivity newer = Robolectric.buildActivity(AboutActivity.class).setup().get();
        waitUntil(() -> newer.findViewById(R.id.text_upgrade).getVisibility() == View.VISIBLE);
        assertText(R.string.btn_upgrade, newer.findViewById(R.id.btn_update));
    }

    @Test
    public void anUnviewedTicketAndANewerVersionPutDotsInTheDrawerAndColourTheTitle() throws Exception {
        TicketTest.newTicket(config(), "The VPN does not connect");
        // A support reply to the new ticket under this user's address leaves an unviewed reply.
        server.addSupportReply(EMAIL, 1, "Please try another location.");
        server.setLatestVersion(2);
        MainActivity main = openMain();
        ListView drawer = main.findViewById(R.id.left_drawer);
        // Row 1 is the tickets row and row 4 is the about row, following the row order checked
        // above.
        waitUntil(() -> drawer.getChildAt(1).findViewById(R.id.indicator).getVisibility() == View.VISIBLE);
        // At this point only the tickets row has its dot.
        assertEquals(View.GONE, drawer.getChildAt(4).findViewById(R.id.indicator).getVisibility());
        Spanned title = (Spanned) main.getSupportActionBar().getTitle();
        // The first ForegroundColorSpan on the action bar title must use the indicator colour.
        assertEquals(app.getColor(R.color.indicator),
                title.getSpans(0, title.length(), ForegroundColorSpan.class)[0].getForegroundColor());

        // the version is asked for after 8 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        waitUntil(() -> drawer.getChildAt(4).findViewById(R.id.indicator).getVisibility() == View.VISIBLE);
    }

    @Test
    public void logOutFromTheMenuRemovesTheUserAndOpensLogin() throws Exception {
        MainActivity main = openMain();
        shadowOf(main).clickMenuItem(R.id.logout);
        // Logout removes the user before the assertions run, with no waiting.
        assertNull(config().getUserVo());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
