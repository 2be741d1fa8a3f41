package com.jaldavan.rocketvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The drawer's screens, its dots, and logging out from the menu. */
public class DrawerTest extends AppHarness {

    private static final String EMAIL = "drawer@example.com";

    private MainActivity openMain() throws Exception {
        bindableVpnState();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> config().getCurrentLocation() != null);
        return main;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** Opens the screen and waits until its request has been answered. */
    private <T extends android.app.Activity> T open(Class<T> screen, String path) throws Exception {
        T activity = Robolectric.buildActivity(screen).setup().get();
        waitUntil(() -> server.getRequests(path).size() > 0);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Stores the signed-in user with a token the replacement no longer knows. */
    private UserVo signInStale() {
        UserVo user = signIn(EMAIL);
        user.setToken("stale");
        config().setUserVo(user);
        return user;
    }

    @Test
    public void eachDrawerRowOpensItsScreen() throws Exception {
        signIn(EMAIL);
        MainActivity main = openMain();
        ListView drawer = main.findViewById(R.id.left_drawer);
        Class<?>[] screens = {AccountActivity.class, TicketActivity.class, FaqActivity.class,
                PrivacyActivity.class, AboutActivity.class};
        for (int i = 0; i < screens.length; i++) {
            drawer.performItemClick(drawer.getChildAt(i), i, i);
            assertEquals(screens[i].getName(),
                    shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void myAccountShowsTheUserAndTheRecentPayments() throws Exception {
        UserVo user = signIn(EMAIL);
        long paid = System.currentTimeMillis() - 86400000L;
        server.setStatus(EMAIL, 1);
        server.addPayment(EMAIL, "$4.99", paid);
        user.setStatus(1);
        user.setPaymentTimeMills(paid);
        config().setUserVo(user);

        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        assertEquals(EMAIL, text(account.findViewById(R.id.text_account_info)));
        assertEquals(app.getString(R.string.account_status_active), text(account.findViewById(R.id.text_status)));
        assertEquals(app.getString(R.string.account_payment_date), text(account.findViewById(R.id.text_account_date_label)));
        assertEquals(DateUtil.formatDateMilliSecond(paid), text(account.findViewById(R.id.text_account_date)));

        ViewGroup payments = account.findViewById(R.id.recent_payment_wrapper);
        waitUntil(() -> payments.getChildCount() == 1);
        assertEquals(View.VISIBLE, payments.getVisibility());
        assertEquals(View.GONE, account.findViewById(R.id.loading_wrap).getVisibility());
        assertEquals("$4.99", text(payments.findViewById(R.id.text_amount)));
        assertEquals(DateUtil.formatDateMilliSecond(paid), text(payments.findViewById(R.id.text_date)));
        assertEquals(app.getString(R.string.account_info_month), text(payments.findViewById(R.id.text_month)));
    }

    @Test
    public void myAccountOfAnUnpaidUserShowsItsExpiryAFailedLoadAndTheEmptyListOnRetry() throws Exception {
        UserVo user = signIn(EMAIL);
        String token = user.getToken();
        signInStale();
        AccountActivity account = open(AccountActivity.class, ApiRequest.PATH_RECENT_PAYMENT);
        assertEquals(app.getString(R.string.account_status_active_unpaid), text(account.findViewById(R.id.text_status)));
        assertEquals(app.getString(R.string.account_expired_date), text(account.findViewById(R.id.text_account_date_label)));
        assertEquals(user.getExpireDate(), text(account.findViewById(R.id.text_account_date)));
        TextView message = account.findViewById(R.id.text_msg);
        waitUntil(() -> message.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.data_load_failed1), text(message));

        user.setToken(token);
        config().setUserVo(user);
        message.performClick();
        waitUntil(() -> server.getRequests(ApiRequest.PATH_RECENT_PAYMENT).size() == 2
                && message.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.payment_empty), text(message));
        assertEquals(0, ((ViewGroup) account.findViewById(R.id.recent_payment_wrapper)).getChildCount());
    }

    @Test
    public void faqAndPrivacyShowTheirHtmlOrTheRetryText() throws Exception {
        signIn(EMAIL);
        FaqActivity faq = open(FaqActivity.class, ApiRequest.PATH_FAQ);
        WebView web = faq.findViewById(R.id.webview);
        waitUntil(() -> web.getVisibility() == View.VISIBLE);
        assertTrue(shadowOf(web).getLastLoadData().data.contains("<h2>Frequently asked questions</h2>"));
        assertEquals(View.GONE, faq.findViewById(R.id.loading).getVisibility());

        PrivacyActivity privacy = open(PrivacyActivity.class, ApiRequest.PATH_PRIVACY);
        WebView privacyWeb = privacy.findViewById(R.id.webview);
        waitUntil(() -> privacyWeb.getVisibility() == View.VISIBLE);
        assertTrue(shadowOf(privacyWeb).getLastLoadData().data.contains("<h2>Privacy policy</h2>"));

        signInStale();
        for (Class<? extends android.app.Activity> screen : new Class[] {FaqActivity.class, PrivacyActivity.class}) {
            android.app.Activity failed = Robolectric.buildActivity(screen).setup().get();
            TextView retry = failed.findViewById(R.id.text_loading_retry);
            waitUntil(() -> retry.getVisibility() == View.VISIBLE);
            assertEquals(app.getString(R.string.data_load_failed1), text(retry));
            assertEquals(View.GONE, failed.findViewById(R.id.webview).getVisibility());
        }
    }

    @Test
    public void aboutShowsTheVersionAndTheUpgradeNoticeForANewerOne() throws Exception {
        signIn(EMAIL);
        AboutActivity about = open(AboutActivity.class, ApiRequest.PATH_VERSION);
        assertEquals("Version 1.0", text(about.findViewById(R.id.text_version)));
        assertEquals(View.GONE, about.findViewById(R.id.text_upgrade).getVisibility());

        server.setLatestVersion(2);
        ActivityController<AboutActivity> controller = Robolectric.buildActivity(AboutActivity.class).setup();
        View notice = controller.get().findViewById(R.id.text_upgrade);
        waitUntil(() -> notice.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.btn_upgrade), text(controller.get().findViewById(R.id.btn_update)));
        assertEquals(2, config().getVersion());
    }

    @Test
    public void aNewerVersionAndAnUnviewedTicketPutDotsInTheDrawerAndColourTheTitle() throws Exception {
        signIn(EMAIL);
        TicketTest.newTicket(config(), "The VPN does not connect");
        server.addSupportReply(EMAIL, 1, "Please try another location.");
        server.setLatestVersion(2);
        MainActivity main = openMain();
        ListView drawer = main.findViewById(R.id.left_drawer);
        waitUntil(() -> drawer.getChildAt(1).findViewById(R.id.indicator).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, drawer.getChildAt(4).findViewById(R.id.indicator).getVisibility());
        CharSequence title = main.getSupportActionBar().getTitle();
        assertTrue(title instanceof Spanned);
        assertEquals(1, ((Spanned) title).getSpans(0, title.length(), ForegroundColorSpan.class).length);

        // the version is asked for after 8 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        waitUntil(() -> drawer.getChildAt(4).findViewById(R.id.indicator).getVisibility() == View.VISIBLE);
        assertEquals(app.getColor(R.color.indicator), ((Spanned) main.getSupportActionBar().getTitle())
                .getSpans(0, title.length(), ForegroundColorSpan.class)[0].getForegroundColor());
    }

    @Test
    public void logOutFromTheMenuRemovesTheUserAndOpensLogin() throws Exception {
        signIn(EMAIL);
        MainActivity main = openMain();
        assertFalse(main.getSupportActionBar().getTitle() instanceof Spanned);

        shadowOf(main).clickMenuItem(R.id.logout);
        assertNull(config().getUserVo());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
