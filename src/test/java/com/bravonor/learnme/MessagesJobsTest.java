/*
 * Drives the message list and conversation screens against the Firebase chat store. conversation
 * seeds the store directly under list/u<me>/u<other> for each list entry and message/<me>_<other>
 * for the lines, and stored reads a path back. Rows are found by visible index, and row menus are
 * opened with smoothOpenMenu and clicked by item index. Calling signedIn between screens lets one
 * test play buyer and seller on the same store, and each step idles the main looper so that store
 * callbacks and screen updates have run before they are checked.
 */
package com.bravonor.learnme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.bravonor.learnme.commons.activity.MessageActivity;
import com.bravonor.learnme.commons.activity.MessageDetailActivity;
import com.bravonor.learnme.commons.common.Commons;
import com.bravonor.learnme.commons.common.Constants;
import com.bravonor.learnme.commons.model.MessageModel;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** Messages (list, mark unread, delete, search) and the conversation screen, on the chat store. */
public class MessagesJobsTest extends LearnMeTest {
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The store's value at a path (list/u1/u2, message/1_2). */
    static Object stored(String path) {
        // An array holds the result because the anonymous listener cannot assign a local variable.
        Object[] value = new Object[1];
        new Firebase(Constants.FIREBASE_URL + path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue();
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
            }
        });
        // Returns whatever arrived once the looper is idle; if the callback has not run, the
        // result is null, the same as for an empty path.
        idle();
        return value[0];
    }

    /** A conversation of me with other as MessageDetailActivity leaves it: the list entry and one message. */
    static void conversation(String me, String other, String name, String senderId, String message, long time, int unread) {
        Map<String, Object> entry = new HashMap<>();
        entry.put("id", other);
        entry.put("sender_name", name);
        entry.put("sender_photo", "");
        entry.put("sender_id", senderId);
        entry.put("message", message);
        entry.put("time", time);
        // unread is the number that the list shows in the row's badge.
        entry.put("unread", unread);
        new Firebase(Constants.FIREBASE_URL + "list/u" + me + "/u" + other).setValue(entry);
        Map<String, Object> chat = new HashMap<>();
        chat.put("sender_id", senderId);
        chat.put("message", message);
        chat.put("time", time);
        // push adds a child with a generated key, so repeated calls add lines rather than replace
        // one.
        new Firebase(Constants.FIREBASE_URL + "message/" + me + "_" + other).push().setValue(chat);
    }

    static View row(ListView list, int position) {
        // Subtracting the first visible position turns an adapter position into a child index.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static String rowText(ListView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    static boolean shows(ListView list, int position, int id) {
        return row(list, position).findViewById(id).getVisibility() == View.VISIBLE;
    }

    static SwipeMenuListView conversations(MessageActivity activity) {
        SwipeMenuListView list = activity.findViewById(R.id.message_list);
        // Idling lets the store's answer fill the list before it is read.
        idle();
        return list;
    }

    static void menu(SwipeMenuListView list, int position, int item) {
        list.smoothOpenMenu(position);
        ((ViewGroup) ((ViewGroup) row(list, position)).getChildAt(1)).getChildAt(item).performClick();
        idle();
    }

    @Test
    public void conversationsNewestFirstMarkUnreadAndDelete() {
        // ann's time is earlier than ben's (1704100000000 against 1704200000000), so ben's row
        // comes first.
        conversation("81", "82", "ann", "82", "See you soon", 1704100000000L, 0);
        conversation("81", "83", "ben", "81", "Thanks!", 1704200000000L, 0);
        signedIn("81", "buyer", "Bella", "Brown", "bella");
        SwipeMenuListView list = conversations(Robolectric.buildActivity(MessageActivity.class).setup().get());
        assertEquals(2, list.getChildCount());
        assertEquals("ben", rowText(list, 0, R.id.tv_name));
        assertEquals("Thanks!", rowText(list, 0, R.id.tv_message));
        // Row 0's last message was sent by the signed-in user 81 and shows imv_two, while row 1
        // has unread 0 and shows no badge.
        assertTrue(shows(list, 0, R.id.imv_two));
        assertFalse(shows(list, 1, R.id.frm_bage));

        // Item 0 on ann's row marks the conversation unread, so its badge shows 1.
        menu(list, 1, 0);
        assertEquals("1", rowText(list, 1, R.id.tv_bage));
        assertTrue(shows(list, 1, R.id.frm_bage));

        // Item 1 on ben's row deletes both the list entry and the messages in the store.
        menu(list, 0, 1);
        assertEquals(1, list.getChildCount());
        assertEquals("ann", rowText(list, 0, R.id.tv_name));
        assertNull(stored("list/u81/u83"));
        assertNull(stored("message/81_83"));
    }

    @Test
    public void searchFiltersByNameTimeOrMessageAfterAPause() {
        conversation("91", "92", "ann", "92", "Algebra at 5?", 1704448800000L, 0);
        conversation("91", "93", "ben", "93", "Thanks!", 1707577200000L, 0);
        conversation("91", "94", "cara", "91", "See you", 1709460000000L, 0);
        signedIn("91", "buyer", "Bella", "Brown", "bella");
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
        SwipeMenuListView list = conversations(activity);
        EditText search = activity.findViewById(R.id.auto_search);

        // Upper case still matches ben.
        search.setText("BEN");
        // The filter is not applied 500 ms after typing but is applied a second later, so the
        // search waits for a pause in typing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(3, list.getAdapter().getCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("ben", rowText(list, 0, R.id.tv_name));

        // The search also matches the raw millisecond time: ben's 1707577200000 begins with 17075,
        // while ann's 1704448800000 and cara's 1709460000000 do not.
        search.setText("17075");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("ben", rowText(list, 0, R.id.tv_name));

        search.setText("algebra");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, list.getAdapter().getCount());
        // The only match for algebra is ann's conversation, and clicking it opens id 92.
        shadowOf(list).performItemClick(0);
        idle();
        assertEquals(MessageDetailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("92", Commons.messageModel.getId());

        search.setText(" ");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A search of a single space brings back all three rows.
        assertEquals(3, list.getAdapter().getCount());
        // In the full list, newest first, ann's conversation is row 2; marking it unread sets its
        // count to 1, compared as text so the number's type does not matter.
        menu(list, 2, 0);
        assertEquals("1", String.valueOf(((Map) stored("list/u91/u92")).get("unread")));

        // the menu of a filtered row acts on that row's conversation
        search.setText("ben");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The delete removes only ben's entry, the filtered row 0, and cara's entry stays.
        menu(list, 0, 1);
        assertNull(stored("list/u91/u93"));
        assertEquals("cara", ((Map) stored("list/u91/u94")).get("sender_name"));
    }

    @Test
    public void closedListNoLongerFollowsTheStoreOrAPendingSearch() {
        signedIn("61", "buyer", "Bella", "Brown", "bella");
        ActivityController<MessageActivity> closed = Robolectric.buildActivity(MessageActivity.class).setup();
        SwipeMenuListView list = conversations(closed.get());
        ((EditText) closed.get().findViewById(R.id.auto_search)).setText("ann");
        closed.pause().stop().destroy();
        // The conversation is seeded after the screen is destroyed, while the search for ann is
        // still waiting for its pause.
        conversation("61", "62", "ann", "62", "Hi", 1704100000000L, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // User 61 starts with no conversations and so no adapter; neither the new store entry nor
        // the pending search sets one after destroy.
        assertNull(list.getAdapter());
    }

    @Test
    public void sellerAndBuyerExchangeMessages() {
        signedIn("72", "buyer", "Bella", "Brown", "bella");
        // Commons.messageModel is set the way the list screen sets it before opening a
        // conversation, with 71 as the other party.
        Commons.messageModel = new MessageModel();
        Commons.messageModel.setId("71");
        Commons.messageModel.setName("samteach");
        Commons.messageModel.setSenderId("72");
        ActivityController<MessageDetailActivity> buyerChat = Robolectric.buildActivity(MessageDetailActivity.class).setup();
        ListView lines = buyerChat.get().findViewById(R.id.lst_chat);
        assertEquals("samteach", ((TextView) buyerChat.get().findViewById(R.id.tv_name)).getText().toString());
        buyerChat.get().findViewById(R.id.btn_send).performClick();
        idle();
        // Sending an empty message writes no list entry.
        assertNull(stored("list/u72/u71"));
        ((EditText) buyerChat.get().findViewById(R.id.edt_message)).setText("Is Monday free?");
        buyerChat.get().findViewById(R.id.btn_send).performClick();
        idle();
        assertEquals(1, lines.getAdapter().getCount());
        buyerChat.pause().stop(); // in the background, the buyer's open chat reads nothing

        signedIn("71", "seller", "Sam", "Teach", "samteach");
        MessageActivity sellerList = Robolectric.buildActivity(MessageActivity.class).setup().get();
        SwipeMenuListView list = conversations(sellerList);
        assertEquals("bella", rowText(list, 0, R.id.tv_name));
        assertEquals("Is Monday free?", rowText(list, 0, R.id.tv_message));
        // The seller sees the new message with an unread count of 1, and the row has no imv_one
        // because the last line came from the buyer.
        assertEquals("1", rowText(list, 0, R.id.tv_bage));
        assertFalse(shows(list, 0, R.id.imv_one));
        shadowOf(list).performItemClick(0);
        idle();
        Intent open = shadowOf(sellerList).getNextStartedActivity();
        ActivityController<MessageDetailActivity> sellerChat = Robolectric.buildActivity(MessageDetailActivity.class, open).setup();
        idle();
        // The store returns whole numbers as Long, hence 0L.
        assertEquals(0L, ((Map) stored("list/u72/u71")).get("unread"));
        ((EditText) sellerChat.get().findViewById(R.id.edt_message)).setText("Yes, 9 AM");
        sellerChat.get().findViewById(R.id.btn_send).performClick();
        idle();
        assertEquals(2, ((ListView) sellerChat.get().findViewById(R.id.lst_chat)).getAdapter().getCount());
        sellerChat.pause().stop().destroy();
        idle();
        // The seller's list is still open and follows the store: row 0 now shows the reply and
        // imv_one.
        assertEquals("Yes, 9 AM", rowText(list, 0, R.id.tv_message));
        assertTrue(shows(list, 0, R.id.imv_one));
        assertEquals("1", rowText(list, 0, R.id.tv_bage));

        signedIn("72", "buyer", "Bella", "Brown", "bella");
        MessageActivity buyerList = Robolectric.buildActivity(MessageActivity.class).setup().get();
        list = conversations(buyerList);
        assertEquals("samteach", rowText(list, 0, R.id.tv_name));
        assertEquals("Yes, 9 AM", rowText(list, 0, R.id.tv_message));
        assertEquals("1", rowText(list, 0, R.id.tv_bage));
        // The buyer's stopped chat starts reading again, after which both entries show unread 0.
        buyerChat.restart().resume();
        idle();
        assertEquals(0L, ((Map) stored("list/u71/u72")).get("unread"));
        assertEquals(0L, ((Map) stored("list/u72/u71")).get("unread"));
    }
}
