/*
 * Runs two flows for buyer Bella, id 1: from the home list into a seller's detail page, and from
 * the bookings list into a refund request. buyerInNewYork saves the default time zone in zone,
 * switches to New York and signs the buyer in before every test, and restoreZone restores the
 * saved zone afterwards. booking() reads one of buyer 1's bookings from getBooking so the refund
 * can be checked on the backend.
 */
package com.bravonor.learnme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.bravonor.learnme.buyer.HomeActivity;
import com.bravonor.learnme.buyer.RefundActivity;
import com.bravonor.learnme.buyer.SellerDetailActivity;
import com.bravonor.learnme.commons.activity.BookActivity;
import com.bravonor.learnme.commons.activity.MessageDetailActivity;
import com.bravonor.learnme.commons.common.Commons;
import com.bravonor.learnme.commons.model.BookingModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.TimeZone;


/** Buyer home -> seller detail, and the refund request of a paid booking. */
public class SellerDetailJobsTest extends LearnMeTest {
    TimeZone zone;

    @Before
    public void buyerInNewYork() {
        zone = TimeZone.getDefault();
        // A fixed zone keeps the hour strings and Commons time slots asserted below the same on
        // any machine.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        signedIn("1", "buyer", "Bella", "Brown", "bella");
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void buyerOpensSellerSeesProfileReviewsPortfolioHoursAndMessagesThem() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView sellers = home.findViewById(R.id.lst_seller);
        // The seller list loads asynchronously, and exactly one seller is expected.
        waitUntil(() -> sellers.getAdapter().getCount() == 1);
        shadowOf(sellers).performItemClick(0);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(SellerDetailActivity.class.getName(), next.getComponent().getClassName());

        SellerDetailActivity detail = Robolectric.buildActivity(SellerDetailActivity.class, next).setup().get();
        LinearLayout reviews = detail.findViewById(R.id.lin_reviews);
        // Two reviews appear once loaded; the third stays hidden until show more is tapped.
        waitUntil(() -> reviews.getChildCount() == 2);
        assertEquals("samteach", text(detail, R.id.tv_name));
        assertEquals("Math Tutoring, English Tutoring", text(detail, R.id.tv_categorie));
        assertEquals("(3 Reviews)", text(detail, R.id.tv_count));
        ExpandableListAdapter services = ((ExpandableListView) detail.findViewById(R.id.expandableListView)).getExpandableListAdapter();
        // The first service group lists two prices.
        assertEquals(2, services.getChildrenCount(0));
        assertEquals("9 AM ~ 5 PM", text(detail, R.id.tv_monday));
        assertEquals("12 PM ~ 8 PM", text(detail, R.id.tv_wednesday));
        assertEquals("Closed", text(detail, R.id.tv_sunday));
        // Monday's 9 AM to 5 PM gives 16 entries starting at "9:00 AM", which is eight hours at
        // two entries each; Sunday is closed, so suns is empty.
        assertEquals(16, Commons.mons.size());
        assertEquals("9:00 AM", Commons.mons.get(0));
        assertEquals(0, Commons.suns.size());

        detail.findViewById(R.id.tv_showmore).performClick();
        assertEquals(3, reviews.getChildCount());
        detail.findViewById(R.id.tv_potofolio).performClick();
        assertEquals(2, ((ViewGroup) detail.findViewById(R.id.lin_portofolio_container)).getChildCount());

        detail.findViewById(R.id.imv_message).performClick();
        assertEquals(MessageDetailActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        // The chat target is handed over through Commons.messageModel, which holds the seller's id
        // and name.
        assertEquals("2", Commons.messageModel.getId());
        assertEquals("samteach", Commons.messageModel.getName());
    }

    @Test
    public void buyerCancelsPaidBookingWithReason() throws Exception {
        BookActivity book = Robolectric.buildActivity(BookActivity.class).setup().get();
        SwipeMenuListView list = book.findViewById(R.id.booking_list);
        // Counting laid-out children rather than adapter items waits until all three rows are on
        // screen.
        waitUntil(() -> list.getChildCount() == 3);
        int paid = 0;
        while (!((BookingModel) list.getAdapter().getItem(paid)).getState().equals("2")) paid++;
        list.smoothOpenMenu(paid);
        ((ViewGroup) ((ViewGroup) list.getChildAt(paid)).getChildAt(1)).getChildAt(0).performClick();
        Intent next = shadowOf(book).getNextStartedActivity();
        assertEquals(RefundActivity.class.getName(), next.getComponent().getClassName());

        RefundActivity refund = Robolectric.buildActivity(RefundActivity.class, next).setup().get();
        assertEquals("English Tutoring", text(refund, R.id.tv_servicename));
        assertEquals("samteach", text(refund, R.id.tv_name));
        EditText reason = refund.findViewById(R.id.edt_reason);
        // Sending with an empty reason only sets an error on the field.
        refund.findViewById(R.id.btn_send).performClick();
        assertEquals("Please enter the reason.", reason.getError());

        reason.setText("Fell ill");
        refund.findViewById(R.id.btn_send).performClick();
        // The screen finishes after the backend accepts the request.
        waitUntil(refund::isFinishing);
        assertEquals("Cancelled!", ShadowToast.getTextOfLatestToast());
        JSONObject booking = booking("3");
        // Booking 3 moves to state "4" and keeps the reason that was typed.
        assertEquals("4", booking.getString("state"));
        assertEquals("Fell ill", booking.getString("reason"));
    }

    /**
     * Searches buyer 1's bookings on the backend for the given id.
     */
    static JSONObject booking(String id) throws Exception {
        JSONArray all = api("getBooking", "user_id", "1", "type", "buyer").getJSONArray("booking_info");
        for (int i = 0; i < all.length(); i++)
            if (all.getJSONObject(i).getString("id").equals(id)) return all.getJSONObject(i);
        // Reached only with no match; id is not null, so this fails with the message "no booking
        // 3" for id "3".
        assertNull("no booking " + id, id);
        return null;
    }
}
