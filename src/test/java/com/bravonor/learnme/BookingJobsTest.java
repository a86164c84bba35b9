/*
 * Drives the booking screens under Robolectric as a person would, by tapping row menu images,
 * confirming dialogs and typing card details, then checks both the screen and what the server
 * holds. Each test signs in the seeded buyer (id 1) or seller (id 2) with signIn and opens a
 * screen with open, which waits for the expected row count. It then reads rows, menus, dialogs and
 * toasts through the helpers. The server side is read with state, which gives a booking's state
 * string, or null once the booking is gone. Answers come over loopback, so checks after an action
 * wait through waitUntil or toast.
 */
package com.bravonor.learnme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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

import com.bravonor.learnme.buyer.HomeActivity;
import com.bravonor.learnme.buyer.RefundActivity;
import com.bravonor.learnme.commons.activity.BookActivity;
import com.bravonor.learnme.commons.activity.BookDetailActivity;
import com.bravonor.learnme.commons.activity.BookHistoryActivity;
import com.bravonor.learnme.commons.activity.MessageDetailActivity;
import com.bravonor.learnme.commons.activity.SupportActivity;
import com.bravonor.learnme.commons.common.Commons;
import com.bravonor.learnme.livevideo.activities.VideoChatView;
import com.bravonor.learnme.seller.HomeSellerActivity;
import com.stripe.android.Stripe;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;


/** Bookings (accept, pay, menus by view type, refund screen), booking history and booking detail. */
public class BookingJobsTest extends LearnMeTest {

    /**
     * Fetches getBooking for user 1 as buyer and scans booking_info for the id. An id absent from
     * that list yields null, which the tests use to prove a booking was removed. The codes these
     * tests expect are "1" after accept, "2" after payment and "4" after a refund-screen cancel.
     */
    static String state(String id) throws Exception {
        JSONArray bookings = api("getBooking", "user_id", "1", "type", "buyer").getJSONArray("booking_info");
        for (int i = 0; i < bookings.length(); i++) {
            if (bookings.getJSONObject(i).getString("id").equals(id)) return bookings.getJSONObject(i).getString("state");
        }
        return null;
    }

    /**
     * Only "buyer" maps to Bella (id 1); any other value signs in Sam the seller (id 2).
     */
    static void signIn(String type) {
        if (type.equals("buyer")) signedIn("1", "buyer", "Bella", "Brown", "bella");
        else signedIn("2", "seller", "Sam", "Seller", "samteach");
    }

    /**
     * Runs the screen through its whole start-up, then holds until the list has laid out exactly
     * rows children. If the server returns a different count, waitUntil fails on its timeout
     * instead of returning early.
     */
    static <T extends Activity> T open(Class<T> screen, int rows) {
        T activity = Robolectric.buildActivity(screen).setup().get();
        ListView list = activity.findViewById(R.id.booking_list);
        waitUntil(() -> list.getChildCount() == rows);
        return activity;
    }

    /**
     * getChildAt counts laid-out children, so position is a visible-row index; with all three rows
     * on screen it equals the adapter position.
     */
    static ViewGroup row(Activity activity, int position) {
        return (ViewGroup) ((ListView) activity.findViewById(R.id.booking_list)).getChildAt(position);
    }

    static String stateText(Activity activity, int position) {
        return ((TextView) row(activity, position).findViewById(R.id.tv_state)).getText().toString();
    }

    /** The row's menu, opened by its menu image as a person would: one image per item. */
    static ViewGroup menu(Activity activity, int position) {
        // The click expands the menu inside the row itself, so no dialog or popup has to be
        // fetched.
        row(activity, position).findViewById(R.id.imv_menu).performClick();
        // The expanded menu is the row's second child, and its children are the items in order;
        // for example, a seller's request row has accept at 0 and reject at 1.
        return (ViewGroup) row(activity, position).getChildAt(1);
    }

    static Dialog dialog() {
        // Pending main-looper work runs first, so a dialog posted by the click is shown before the
        // latest one is fetched; otherwise an earlier dialog or null could come back.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    static void toast(String text) {
        // Waits until the latest toast matches exactly, which both syncs with the server's answer
        // and checks its message.
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void sellerAcceptsARequestThatThenAwaitsPayment() throws Exception {
        signIn("seller");
        BookActivity book = open(BookActivity.class, 3);
        assertEquals("bella", ((TextView) row(book, 0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("Requested", stateText(book, 0));
        // Row 0 is Bella's request, and item 0 of a request row is accept.
        menu(book, 0).getChildAt(0).performClick();   // accept
        Dialog confirm = dialog();
        assertEquals("Confirm Appointment", ((TextView) confirm.findViewById(R.id.tv_content)).getText().toString());
        confirm.findViewById(R.id.btn_ok).performClick();
        toast("Accepted!");
        // The label changes only after the server answers, hence the wait; after that, state("1")
        // reads "1".
        waitUntil(() -> stateText(book, 0).equals("Accepted - to pay"));
        assertEquals("1", state("1"));
    }

    @Test
    public void buyerPaysAnAcceptedBookingByCard() throws Exception {
        signIn("buyer");
        BookActivity book = open(BookActivity.class, 3);
        // Row 1 is the accepted booking that awaits payment, and its item 0 is pay.
        menu(book, 1).getChildAt(0).performClick();   // pay
        Dialog card = dialog();
        ((EditText) card.findViewById(R.id.edit_email)).setText("buyer@learnme.test");
        // The card fields are found inside the card widget by tag rather than by id.
        View widget = card.findViewById(R.id.card_stripe);
        ((EditText) widget.findViewWithTag("card_number")).setText("4242 4242 4242 4241");
        ((EditText) widget.findViewWithTag("card_expiry")).setText("12/" + (Calendar.getInstance().get(Calendar.YEAR) + 3));
        ((EditText) widget.findViewWithTag("card_cvc")).setText("123");
        // This number, ending in 1, is turned down as invalid before any payment is tried.
        card.findViewById(R.id.btnPay).performClick();
        toast("The card number that you entered is invalid.");

        ((EditText) widget.findViewWithTag("card_number")).setText("4242 4242 4242 4242");
        card.findViewById(R.id.btnPay).performClick();
        toast("Error: Card payments are not available.");   // the billing stand-in answers unpaid
        // After the refused payment the booking stays at "1".
        assertEquals("1", state("2"));

        // The flag lets the same card go through. The finally clears it even if the step fails, so
        // later tests still see payments refused.
        Stripe.setPaymentsAllowedForTests(true);
        try {
            card.findViewById(R.id.btnPay).performClick();
            toast("Accepted!");
        } finally {
            Stripe.setPaymentsAllowedForTests(false);
        }
        // After the payment the server holds "2" and the row reads Scheduled.
        assertEquals("2", state("2"));
        waitUntil(() -> stateText(book, 1).equals("Scheduled"));
    }

    /** Buyer rows: 0 cancel (refund screen once paid), 1 pay + cancel; the refund screen cancels with a reason. */
    @Test
    public void buyerMenusByViewTypeAndTheRefundScreen() throws Exception {
        signIn("buyer");
        BookActivity book = open(BookActivity.class, 3);
        // Expected view type and menu size for each buyer row: rows 0 and 2 are type 0 with one
        // item (cancel), and row 1 is type 1 with pay and cancel.
        int[] types = {0, 1, 0}, items = {1, 2, 1};
        for (int i = 0; i < 3; i++) {
            assertEquals(types[i], book.bookingAdapter.getItemViewType(i));
            assertEquals(items[i], menu(book, i).getChildCount());
        }
        menu(book, 2).getChildAt(0).performClick();   // cancel a paid booking
        // A paid booking is not cancelled in place. It starts RefundActivity with content
        // "cancel", and the test builds that screen from the same intent.
        Intent refund = shadowOf(book).getNextStartedActivity();
        assertEquals(RefundActivity.class.getName(), refund.getComponent().getClassName());
        assertEquals("cancel", refund.getStringExtra("content"));
        Activity screen = Robolectric.buildActivity(RefundActivity.class, refund).setup().get();
        // An empty reason is refused with an error on the field, and nothing is sent.
        screen.findViewById(R.id.btn_send).performClick();
        assertEquals("Please enter the reason.", ((EditText) screen.findViewById(R.id.edt_reason)).getError().toString());
        ((EditText) screen.findViewById(R.id.edt_reason)).setText("Travelling");
        screen.findViewById(R.id.btn_send).performClick();
        toast("Cancelled!");
        // A cancel sent from the refund screen leaves booking 3 at state "4".
        assertEquals("4", state("3"));

        menu(book, 1).getChildAt(1).performClick();   // cancel an unpaid booking
        Dialog confirm = dialog();
        assertEquals("cancel", ((TextView) confirm.findViewById(R.id.tv_content)).getText().toString());
        confirm.findViewById(R.id.btn_ok).performClick();
        toast("cancel!");
        // Unlike the paid one, an unpaid booking is removed outright, so state returns null.
        assertNull(state("2"));
    }

    /** Seller rows: 3 accept + reject, 2 reject (refund screen once paid). */
    @Test
    public void sellerMenusByViewType() throws Exception {
        signIn("seller");
        BookActivity book = open(BookActivity.class, 3);
        // Seller rows: row 0 is type 3 with accept and reject, and rows 1 and 2 are type 2 with
        // reject only.
        int[] types = {3, 2, 2}, items = {2, 1, 1};
        for (int i = 0; i < 3; i++) {
            assertEquals(types[i], book.bookingAdapter.getItemViewType(i));
            assertEquals(items[i], menu(book, i).getChildCount());
        }
        menu(book, 2).getChildAt(0).performClick();   // reject a paid booking
        // A paid booking is rejected through the refund screen, which gets content "reject".
        Intent refund = shadowOf(book).getNextStartedActivity();
        assertEquals(RefundActivity.class.getName(), refund.getComponent().getClassName());
        assertEquals("reject", refund.getStringExtra("content"));

        menu(book, 0).getChildAt(1).performClick();   // reject a request
        Dialog confirm = dialog();
        assertEquals("reject", ((TextView) confirm.findViewById(R.id.tv_content)).getText().toString());
        confirm.findViewById(R.id.btn_ok).performClick();
        toast("reject!");
        // A rejected request leaves the list, so the count falls from 3 to 2 and booking 1 is gone
        // from the buyer's bookings.
        waitUntil(() -> ((ListView) book.findViewById(R.id.booking_list)).getChildCount() == 2);
        assertNull(state("1"));
    }

    @Test
    public void historyListsPastBookingsAndGoesBackToTheUsersHome() {
        // homes and types share indices, so the buyer's back lands on HomeActivity and the
        // seller's on HomeSellerActivity.
        Class<?>[] homes = {HomeActivity.class, HomeSellerActivity.class};
        String[] types = {"buyer", "seller"};
        for (int t = 0; t < 2; t++) {
            // Both users run in one test against the same server; signIn replaces the session and
            // Commons.thisUser before each screen opens.
            signIn(types[t]);
            BookActivity book = open(BookActivity.class, 3);
            // The tap only records the start of the history screen, so the test checks that intent
            // and opens a fresh history screen itself.
            book.findViewById(R.id.tv_history).performClick();
            assertEquals(BookHistoryActivity.class.getName(), shadowOf(book).getNextStartedActivity().getComponent().getClassName());
            BookHistoryActivity history = open(BookHistoryActivity.class, 3);
            // The seeded past bookings come back in the order Done, Cancelled, Rejected, and none
            // of them shows a menu image.
            String[] states = {"Done", "Cancelled", "Rejected"};
            for (int i = 0; i < 3; i++) {
                assertEquals(states[i], stateText(history, i));
                assertEquals(View.GONE, row(history, i).findViewById(R.id.imv_menu).getVisibility());
            }
            history.findViewById(R.id.back).performClick();
            assertEquals(homes[t].getName(), shadowOf(history).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void detailMessagesTheOtherPartyAndDeletesADoneBooking() throws Exception {
        signIn("buyer");
        BookHistoryActivity history = open(BookHistoryActivity.class, 3);
        ListView list = history.findViewById(R.id.booking_list);
        list.performItemClick(list.getChildAt(0), 0, 0);   // done
        Intent next = shadowOf(history).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), next.getComponent().getClassName());
        // The detail screen is built from the recorded intent, so it sees the booking the click
        // chose.
        BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class, next).setup().get();
        assertEquals("History Detail", ((TextView) detail.findViewById(R.id.tv_bookdetail_title)).getText().toString());
        assertEquals("samteach", ((TextView) detail.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("Pronunciation", ((TextView) detail.findViewById(R.id.tv_bookdes)).getText().toString());
        // A done booking has no video entry.
        assertEquals(View.GONE, detail.findViewById(R.id.lin_video).getVisibility());

        detail.findViewById(R.id.imv_message).performClick();
        assertEquals(MessageDetailActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        // Before starting the conversation, the message icon sets Commons.messageModel to the
        // other party: seller id 2 under the name samteach.
        assertEquals("2", Commons.messageModel.getId());
        assertEquals("samteach", Commons.messageModel.getName());

        // Deleting asks for confirmation first; once confirmed, the done booking, id 4, leaves the
        // server.
        detail.findViewById(R.id.imv_delete).performClick();
        dialog().findViewById(R.id.btn_ok).performClick();
        waitUntil(() -> {
            // state throws a checked exception, which a BooleanSupplier cannot throw, so it is
            // wrapped in a RuntimeException.
            try {
                return state("4") == null;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    /** Support for cancelled/rejected bookings; video only for a paid one, from 10 minutes before its start. */
    @Test
    public void detailSupportAndVideoByState() {
        signIn("buyer");
        BookHistoryActivity history = open(BookHistoryActivity.class, 3);
        ListView list = history.findViewById(R.id.booking_list);
        list.performItemClick(list.getChildAt(2), 2, 2);   // rejected
        BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class, shadowOf(history).getNextStartedActivity()).setup().get();
        // The support entry is shown for a rejected booking.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.lin_support).getVisibility());
        detail.findViewById(R.id.imv_support).performClick();
        Intent support = shadowOf(detail).getNextStartedActivity();
        assertEquals(SupportActivity.class.getName(), support.getComponent().getClassName());
        // The support screen is told it was opened from a booking.
        assertEquals("booking", support.getStringExtra("activity"));

        // Row 2 of the current bookings is the paid one, whose start is years away.
        BookActivity book = open(BookActivity.class, 3);
        ListView bookings = book.findViewById(R.id.booking_list);
        bookings.performItemClick(bookings.getChildAt(2), 2, 2);   // paid, starting in years
        detail = Robolectric.buildActivity(BookDetailActivity.class, shadowOf(book).getNextStartedActivity()).setup().get();
        detail.findViewById(R.id.imv_video).performClick();
        // A tap this early shows the toast and starts nothing.
        assertEquals("Please wait at least 5 minutes before start time to enter.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(detail).getNextStartedActivity());
        // The start is moved to 9 minutes from now, in milliseconds, and the same tap then starts
        // VideoChatView, because the check reads the shared Commons.bookingModel when tapped.
        Commons.bookingModel.setService_date(System.currentTimeMillis() + 9 * 60000);
        detail.findViewById(R.id.imv_video).performClick();
        assertEquals(VideoChatView.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }
}
