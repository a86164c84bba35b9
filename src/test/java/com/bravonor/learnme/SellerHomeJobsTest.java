/*
 * Tests the seller home for Sam, user 2: the request and appointment lists, the booking and
 * message badges, the links to other screens, and the online switch. Message counts come from chat
 * entries that the first test writes under list/u2 at Constants.FIREBASE_URL before the screen
 * opens. The finally block removes the whole list so that later tests start without chats. home()
 * builds the screen and waits until the request list has any row, which includes the empty
 * placeholder row.
 */
package com.bravonor.learnme;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.bravonor.learnme.commons.activity.BookActivity;
import com.bravonor.learnme.commons.activity.HelpActivity;
import com.bravonor.learnme.commons.activity.MessageActivity;
import com.bravonor.learnme.commons.activity.SettingsActivity;
import com.bravonor.learnme.commons.common.Constants;
import com.bravonor.learnme.seller.GeneralProfileActivity;
import com.bravonor.learnme.seller.HomeSellerActivity;
import com.firebase.client.Firebase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

/** The seller home; then its online switch and its request/appointment counts. */
public class SellerHomeJobsTest extends LearnMeTest {

    static HomeSellerActivity home() {
        HomeSellerActivity home = Robolectric.buildActivity(HomeSellerActivity.class).setup().get();
        // A placeholder row also counts, so this waits for the load to finish rather than for a
        // request.
        waitUntil(() -> ((LinearLayout) home.findViewById(R.id.lin_request)).getChildCount() > 0);
        return home;
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Builds one conversation entry with the two fields the badge reads: the last sender and the
     * unread count.
     */
    static Map<String, Object> chat(String senderId, int unread) {
        Map<String, Object> entry = new HashMap<>();
        entry.put("sender_id", senderId);
        entry.put("unread", unread);
        return entry;
    }

    @Test
    public void sellerHomeShowsRequestsAppointmentsBadgesAndLinks() {
        signedIn("2", "seller", "Sam", "Seller", "samteach");
        Firebase list = new Firebase(Constants.FIREBASE_URL + "list/u2");
        list.child("u1").setValue(chat("1", 2));   // unread, from the buyer: counted
        list.child("u7").setValue(chat("2", 1));   // the seller's own last message: not counted
        list.child("u8").setValue(chat("8", 0));   // read: not counted
        // The finally block removes list/u2 even when an assertion fails.
        try {
            ActivityController<HomeSellerActivity> controller = Robolectric.buildActivity(HomeSellerActivity.class).setup();
            HomeSellerActivity home = controller.get();
            waitUntil(() -> ((LinearLayout) home.findViewById(R.id.lin_request)).getChildCount() > 0);
            assertEquals("Sam Seller", text(home.findViewById(R.id.tv_name)));
            LinearLayout requests = home.findViewById(R.id.lin_request);
            LinearLayout appointments = home.findViewById(R.id.lin_upcomming);
            assertEquals(1, requests.getChildCount());
            assertEquals("30 min", text(requests.getChildAt(0).findViewById(R.id.tv_time)));
            assertEquals(1, appointments.getChildCount());
            assertEquals("45 min", text(appointments.getChildAt(0).findViewById(R.id.tv_time)));
            // One waiting request gives a booking badge of 1.
            assertEquals("1", text(home.findViewById(R.id.tv_book_noty)));
            // The message badge appears only once the chat listener has delivered the entries, so
            // the test waits for it.
            waitUntil(() -> home.findViewById(R.id.frm_message).getVisibility() == View.VISIBLE);
            // Conversations are counted, not messages: u1 holds two unread messages yet adds only
            // 1.
            assertEquals("1", text(home.findViewById(R.id.tv_message_noty)));

            int[] links = {R.id.imv_book, R.id.imv_message, R.id.imv_profile, R.id.imv_setting, R.id.imv_help};
            Class<?>[] screens = {BookActivity.class, MessageActivity.class, GeneralProfileActivity.class, SettingsActivity.class, HelpActivity.class};
            // Each icon is tapped and the started activity is compared with the entry at the same
            // index in screens.
            for (int i = 0; i < links.length; i++) {
                home.findViewById(links[i]).performClick();
                assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
            }

            // away from the home, its badge listens to nothing; back in front it counts again
            controller.pause();
            // Written while the screen is paused, so the badge must stay at 1.
            list.child("u9").setValue(chat("9", 1));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("1", text(home.findViewById(R.id.tv_message_noty)));
            controller.resume();
            // After resume, u9 from sender 9 with one unread is counted: 1 + 1 = 2.
            waitUntil(() -> text(home.findViewById(R.id.tv_message_noty)).equals("2"));
            // the last conversation gone, so is the badge
            list.removeValue();
            waitUntil(() -> home.findViewById(R.id.frm_message).getVisibility() == View.GONE);
        } finally {
            // Repeats the removal so that a failed run leaves no chat entries behind.
            list.removeValue();
        }
    }

    @Test
    public void onlineSwitchIsKeptByTheServerAndCountsFollowTheBookings() {
        signedIn("2", "seller", "Sam", "Seller", "samteach");
        SwitchCompat online = home().findViewById(R.id.switch_state);
        waitUntil(online::isChecked);   // the seed has the seller online
        online.performClick();
        // The switch change is confirmed on the backend by polling getOnlineState until it reads
        // offline.
        waitUntil(() -> api("getOnlineState", "user_id", "2").optString("state").equals("offline"));
        online.performClick();
        waitUntil(() -> api("getOnlineState", "user_id", "2").optString("state").equals("online"));

        // the request accepted (now to pay) and the paid appointment cancelled: nothing left to list or count
        api("acceptBooking", "id", "1", "state", "1");
        api("cancelBooking", "id", "3", "reason", "ill", "content", "cancel");
        // A new home reads the changed bookings, and each list shows only its placeholder row.
        HomeSellerActivity home = home();
        assertEquals("No Pending Requests", text(((LinearLayout) home.findViewById(R.id.lin_request)).getChildAt(0)));
        assertEquals("No Appointments Scheduled", text(((LinearLayout) home.findViewById(R.id.lin_upcomming)).getChildAt(0)));
        // With no pending requests, the booking badge frame is hidden.
        assertEquals(View.GONE, home.findViewById(R.id.frm_book).getVisibility());
    }
}
