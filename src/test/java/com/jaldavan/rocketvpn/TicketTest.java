/*
 * Support ticket screens tested against the server: the ticket list, the new-ticket dialog that
 * also sends the VPN log file, and a ticket's detail view. The detail view shows each message from
 * the user or support, takes replies, and reports the ticket as viewed back to the list. Every
 * test signs in first. Data is set up either through the app's own client (newTicket) or directly
 * on the server, and tests wait on list counts and the loading view before reading rows.
 */
package com.jaldavan.rocketvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldavan.rocketvpn.activity.TicketActivity;
import com.jaldavan.rocketvpn.activity.TicketDetailActivity;
import com.jaldavan.rocketvpn.api.ApiRequest;
import com.jaldavan.rocketvpn.api.ApiUtil;
import com.jaldavan.rocketvpn.logic.CharonVpnService;
import com.jaldavan.rocketvpn.model.Config;
import com.jaldavan.rocketvpn.model.UserVo;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Support tickets: the list, a new ticket with the VPN log, a ticket's messages and replies. */
public class TicketTest extends AppHarness {

    private static final String EMAIL = "tickets@example.com";

    /**
     * Kept from signInFirst so a test can put the good user back after storing a changed copy.
     */
    private UserVo user;

    @Before
    public void signInFirst() {
        user = signIn(EMAIL);
    }

    /** Opens a ticket for the stored user through the app's own client, as the dialog sends it. */
    static void newTicket(Config config, String content) {
        // Needs a stored user; with none, user.getEmail() throws a NullPointerException.
        UserVo user = config.getUserVo();
        ApiRequest request = new ApiRequest();
        request.setGateways(config.getApiGateway());
        request.setPath(ApiRequest.PATH_TICKET_NEW);
        request.addParam("email", user.getEmail());
        request.addParam("token", user.getToken());
        request.addParam("content", content);
        // Synchronous, and its result is ignored, so the ticket exists on the server before the
        // caller builds any screen.
        ApiUtil.getHttpResultSync(request);
    }

    private View row(Activity activity, int position) {
        // Idling the main looper first lets the list lay out its children. getChildAt counts
        // laid-out rows, not adapter positions.
        shadowOf(Looper.getMainLooper()).idle();
        return ((ListView) activity.findViewById(R.id.list)).getChildAt(position);
    }

    /** The left and right margins of a message's bubble. */
    private static String sides(View row) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) row.findViewById(R.id.item_wrap).getLayoutParams();
        // Returned as "left,right", for example "8,32" for a left margin of 8 and a right margin
        // of 32 pixels.
        return params.leftMargin + "," + params.rightMargin;
    }

    private void waitForRows(Activity activity, int count) throws Exception {
        ListView list = activity.findViewById(R.id.list);
        // All three conditions are needed. The count alone can be reached while the loading view
        // still covers the list.
        waitUntil(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == count
                && activity.findViewById(R.id.loading).getVisibility() == View.GONE);
    }

    /** Types the text into the latest dialog and taps its send button. */
    private void send(int button, String content) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.text)).setText(content);
        dialog.findViewById(button).performClick();
    }

    /** The latest dialog shows the title it was given. */
    private void assertDialogTitle(int title) {
        // android.R.id.title is the dialog's own title view. isShown makes sure it is actually on
        // screen and not just set.
        TextView shown = ShadowDialog.getLatestDialog().findViewById(android.R.id.title);
        assertTrue(shown.isShown());
        assertEquals(app.getString(title), text(shown));
    }

    @Test
    public void aNewTicketGoesWithTheVpnLogAndTheListReloads() throws Exception {
        String log = "connecting to location us-ny\nno gateway acquired\n";
        // Writes the file at the path CharonVpnService reads its log from, so the new ticket has
        // known log text to send.
        Files.write(new File(CharonVpnService.getLogFile(app)).toPath(), log.getBytes());
        TicketActivity tickets = Robolectric.buildActivity(TicketActivity.class).setup().get();
        waitUntil(() -> tickets.findViewById(R.id.text_retry).getVisibility() == View.VISIBLE);
        // With no tickets the retry text is reused to say there are none.
        assertEquals(app.getString(R.string.no_ticket), text(tickets.findViewById(R.id.text_retry)));

        tickets.findViewById(R.id.btn_new_ticket).performClick();
        assertDialogTitle(R.string.new_ticket);
        // Whitespace only counts as empty: the toast appears and no request is made.
        send(R.id.ok_btn, "  ");
        assertEquals(app.getString(R.string.content_not_null), ShadowToast.getTextOfLatestToast());
        assertTrue(server.getRequests(ApiRequest.PATH_TICKET_NEW).isEmpty());

        send(R.id.ok_btn, "The VPN does not connect");
        waitForRows(tickets, 1);
        // The ticket request carries the log file's contents byte for byte in its "log" field.
        assertEquals(log, server.getRequests(ApiRequest.PATH_TICKET_NEW).get(0).getString("log"));
        assertEquals("The VPN does not connect", text(row(tickets, 0).findViewById(R.id.content)));
        // A successful send closes the dialog and reloads the list, which now holds the one new
        // ticket.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aTicketShowsItsMessagesTakesAReplyAndIsMarkedViewed() throws Exception {
        // The server numbers this first ticket 1, which the ids checked below rely on.
        newTicket(config(), "The VPN does not connect");
        server.addSupportReply(EMAIL, 1, "Please try another location.");
        TicketActivity tickets = Robolectric.buildActivity(TicketActivity.class).setup().get();
        waitForRows(tickets, 1);
        // A ticket with a support reply the user has not seen is marked with new_on.
        assertEquals(R.drawable.new_on, image(row(tickets, 0).findViewById(R.id.new_tip)));

        ((ListView) tickets.findViewById(R.id.list)).performItemClick(row(tickets, 0), 0, 0);
        Intent open = shadowOf(tickets).getNextStartedActivity();
        assertEquals(TicketDetailActivity.class.getName(), open.getComponent().getClassName());
        // The id travels to the detail screen as the string "1".
        assertEquals("1", open.getStringExtra("id"));

        TicketDetailActivity detail = Robolectric.buildActivity(TicketDetailActivity.class, open).setup().get();
        waitForRows(detail, 2);
        // Row 0 is the user's opening message and row 1 the support reply, in the order they were
        // sent.
        assertEquals(app.getString(R.string.chat_type_me), text(row(detail, 0).findViewById(R.id.chat_type)));
        assertEquals(app.getString(R.string.chat_type_support), text(row(detail, 1).findViewById(R.id.chat_type)));
        assertEquals("Please try another location.", text(row(detail, 1).findViewById(R.id.content)));
        int margin = (int) app.getResources().getDimension(R.dimen.ticket_margin);
        int big = (int) app.getResources().getDimension(R.dimen.ticket_margin_big);
        // The user's bubble has the small margin on the left and the big one on the right. A
        // support bubble is mirrored. With margins of 8 and 32, for example, that gives "8,32" and
        // "32,8".
        assertEquals(margin + "," + big, sides(row(detail, 0)));
        assertEquals(big + "," + margin, sides(row(detail, 1)));

        // viewed: the replacement is told, the stored user has no unviewed ticket left
        waitUntil(() -> config().getUserVo().getUnViewedTicketCount() == 0);
        assertEquals("1", server.getRequests(ApiRequest.PATH_TICKET_SET_VIEWED).get(0).getString("ticketId"));
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        // The detail screen sets RESULT_OK with the id as an int extra, unlike the string extra it
        // was opened with.
        assertEquals(1, shadowOf(detail).getResultIntent().getIntExtra("ticketId", 0));

        detail.findViewById(R.id.btn_reply).performClick();
        assertDialogTitle(R.string.reply);
        // An empty reply is rejected with the same toast the new-ticket dialog uses.
        send(R.id.btn_reply, "");
        assertEquals(app.getString(R.string.content_not_null), ShadowToast.getTextOfLatestToast());
        send(R.id.btn_reply, "Tokyo works, thanks.");
        waitForRows(detail, 3);
        assertEquals("Tokyo works, thanks.", text(row(detail, 2).findViewById(R.id.content)));

        // Passing the detail's result back to the list switches that row to new_off and to the
        // read text colour.
        shadowOf(tickets).receiveResult(open, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        assertEquals(R.drawable.new_off, image(row(tickets, 0).findViewById(R.id.new_tip)));
        assertEquals(app.getColor(R.color.ticket_read),
                ((TextView) row(tickets, 0).findViewById(R.id.content)).getCurrentTextColor());
    }

    @Test
    public void aFailedLoadShowsTheRetryViewThatRetriesOnTap() throws Exception {
        newTicket(config(), "The VPN does not connect");
        // The stored copy of the user now carries the token "stale", so both screens' loads are
        // refused.
        storeUser(user, "token", "stale");

        TicketActivity tickets = Robolectric.buildActivity(TicketActivity.class).setup().get();
        waitUntil(() -> tickets.findViewById(R.id.text_retry).getVisibility() == View.VISIBLE);
        // On a failed load only the retry text is shown; the new-ticket button and the list are
        // hidden.
        assertEquals(app.getString(R.string.api_other_issues), text(tickets.findViewById(R.id.text_retry)));
        assertEquals(View.GONE, tickets.findViewById(R.id.btn_new_ticket).getVisibility());
        assertEquals(View.GONE, tickets.findViewById(R.id.list).getVisibility());
        TicketDetailActivity detail = Robolectric.buildActivity(TicketDetailActivity.class,
                new Intent(app, TicketDetailActivity.class).putExtra("id", "1")).setup().get();
        waitUntil(() -> detail.findViewById(R.id.text_retry).getVisibility() == View.VISIBLE);

        // Putting the original user back lets the retry taps succeed. The detail then shows only
        // the opening message, since this test added no reply.
        config().setUserVo(user);
        tickets.findViewById(R.id.text_retry).performClick();
        waitForRows(tickets, 1);
        detail.findViewById(R.id.text_retry).performClick();
        waitForRows(detail, 1);
    }
}
