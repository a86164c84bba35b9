/*
 * Runs one chat over Firebase between the signed-in user in Commons.thisUser and the contact in
 * Commons.messageModel. sendMessage writes each message into both users' copies of the
 * conversation and rewrites both list entries with a shared unread count. messagesListener
 * rebuilds and sorts the visible list on every change to the user's own copy. markRead sets both
 * unread counts back to zero, but only while the screen is resumed and the newest entry came from
 * the other user. onResume and onPause switch the active flag that markRead checks, and onDestroy
 * removes both persistent listeners.
 */
package com.bravonor.learnme.commons.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bravonor.learnme.R;
import com.bravonor.learnme.commons.common.BaseActivity;
import com.bravonor.learnme.commons.common.Commons;
import com.bravonor.learnme.commons.common.Constants;
import com.bravonor.learnme.commons.model.MessageModel;
import com.bumptech.glide.Glide;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * One conversation: message/{me}_{other} holds the messages, list/u{me}/u{other} the entry that
 * MessageActivity lists, with the unread count both sides' entries share.
 */
public class MessageDetailActivity extends BaseActivity {
    ArrayList<MessageModel> chatModels = new ArrayList<>();
    ChatAdapter chatAdapter = new ChatAdapter();
    /**
     * Built once in onCreate from me and other; each user's own copy and list entry put their own
     * id first.
     */
    Firebase myMessageRef, otherMessageRef, myListRef, otherListRef;
    ValueEventListener markRead, messagesListener;
    String me, other;
    /**
     * Set true only between onResume and onPause, so unread counts are cleared only while the chat
     * is on screen.
     */
    boolean active = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_detail);
        setupUI(findViewById(R.id.activity), this);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_name)).setText(Commons.messageModel.getName());
        Glide.with(this).load(Commons.messageModel.getPhoto()).placeholder(R.drawable.avatar).into((ImageView) findViewById(R.id.imv_user));

        // Must run before the Firebase references below are created.
        Firebase.setAndroidContext(this);
        me = Commons.thisUser.getId();
        other = Commons.messageModel.getId();
        myMessageRef = new Firebase(Constants.FIREBASE_URL + "message/" + me + "_" + other);
        otherMessageRef = new Firebase(Constants.FIREBASE_URL + "message/" + other + "_" + me);
        myListRef = new Firebase(Constants.FIREBASE_URL + "list/u" + me + "/u" + other);
        otherListRef = new Firebase(Constants.FIREBASE_URL + "list/u" + other + "/u" + me);

        final ListView listView = findViewById(R.id.lst_chat);
        listView.setAdapter(chatAdapter);
        // Each change delivers the whole conversation, so the list is rebuilt from scratch rather
        // than appended to.
        messagesListener = myMessageRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                chatModels.clear();
                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    Map map = (Map) child.getValue();
                    MessageModel chat = new MessageModel();
                    // String.valueOf turns the stored numeric time into text; a missing key
                    // becomes the string "null".
                    chat.setSenderId(String.valueOf(map.get("sender_id")));
                    chat.setMessage(String.valueOf(map.get("message")));
                    chat.setTime(String.valueOf(map.get("time")));
                    chatModels.add(chat);
                }
                // Children are sorted by MessageModel's own ordering, not by the order the
                // snapshot returns them.
                Collections.sort(chatModels);
                chatAdapter.notifyDataSetChanged();
                // Scrolls to the newest message after each rebuild.
                listView.setSelection(chatModels.size() - 1);
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
            }
        });
        // while the conversation is in front, its receiver has read everything the other one sent
        markRead = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Skips the work while the screen is paused or before the first message has
                // created an entry.
                if (!active || !dataSnapshot.exists())
                    return;
                Map map = (Map) dataSnapshot.getValue();
                // Only an entry last written by the other user with a nonzero count is reset. The
                // reset writes 0, which fires this listener again; the count is then 0, so the
                // cycle stops.
                if (String.valueOf(map.get("sender_id")).equals(other) && Integer.parseInt(String.valueOf(map.get("unread"))) != 0) {
                    myListRef.child("unread").setValue(0);
                    // The other user's entry is reset only if it exists, so a read does not create
                    // an entry holding nothing but an unread field.
                    otherListRef.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            if (dataSnapshot.exists())
                                otherListRef.child("unread").setValue(0);
                        }

                        @Override
                        public void onCancelled(FirebaseError firebaseError) {
                        }
                    });
                }
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
            }
        };
        // Stays attached until onDestroy, so each new message from the other user is checked while
        // the screen is active.
        myListRef.addValueEventListener(markRead);

        final EditText edtMessage = findViewById(R.id.edt_message);
        findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = edtMessage.getText().toString().trim();
                // A message that is empty after trimming is ignored; otherwise the field is
                // cleared before sending.
                if (message.length() == 0)
                    return;
                edtMessage.setText("");
                sendMessage(message);
            }
        });
    }

    public void sendMessage(final String message) {
        // One timestamp goes into both message copies and both list entries, so every view shows
        // the same time.
        final long time = System.currentTimeMillis();
        Map<String, Object> chat = new HashMap<>();
        chat.put("message", message);
        chat.put("sender_id", me);
        chat.put("time", time);
        // push gives the message a new child key in each copy, so earlier messages are never
        // overwritten.
        myMessageRef.push().setValue(chat);
        otherMessageRef.push().setValue(chat);

        myListRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // the receiver's unread messages: the ones I sent since the other one last wrote
                int unread = 1;
                if (dataSnapshot.exists()) {
                    Map map = (Map) dataSnapshot.getValue();
                    if (String.valueOf(map.get("sender_id")).equals(me))
                        unread += Integer.parseInt(String.valueOf(map.get("unread")));
                }
                // My entry shows the other user's name and photo; theirs shows mine. Both carry
                // the same unread count.
                myListRef.setValue(listEntry(other, Commons.messageModel.getName(), Commons.messageModel.getPhoto(), message, time, unread));
                // user names, as the other screens name the other party
                otherListRef.setValue(listEntry(me, Commons.thisUser.getUser_name(), Commons.thisUser.getPicture(), message, time, unread));
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
            }
        });
    }

    /**
     * id, name and photo describe the person shown in that list entry, while sender_id is always
     * me; sendMessage and markRead read sender_id to decide the unread count.
     */
    public Map<String, Object> listEntry(String id, String name, String photo, String message, long time, int unread) {
        Map<String, Object> entry = new HashMap<>();
        entry.put("id", id);
        entry.put("sender_name", name);
        entry.put("sender_photo", photo);
        entry.put("sender_id", me);
        entry.put("message", message);
        entry.put("time", time);
        entry.put("unread", unread);
        return entry;
    }

    @Override
    public void onResume() {
        super.onResume();
        active = true;
        // Checks once on resume, because changes that arrived while paused were skipped and will
        // not fire the persistent listener again.
        myListRef.addListenerForSingleValueEvent(markRead);
    }

    @Override
    public void onPause() {
        // Cleared before super.onPause, so no reset runs while the screen is leaving.
        active = false;
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Both persistent listeners are removed, so no callbacks reach the destroyed screen.
        myMessageRef.removeEventListener(messagesListener);
        myListRef.removeEventListener(markRead);
        super.onDestroy();
    }

    class ChatAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return chatModels.size();
        }

        @Override
        public MessageModel getItem(int position) {
            return chatModels.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = LayoutInflater.from(MessageDetailActivity.this).inflate(R.layout.layout_chat, parent, false);
            MessageModel chat = getItem(position);
            // Decides the side and colors of the bubble: the user's own messages sit at the end in
            // the primary color, the other user's at the start in grey.
            boolean mine = chat.getSenderId().equals(me);
            ((LinearLayout) convertView.findViewById(R.id.lin_chat)).setGravity(mine ? Gravity.END : Gravity.START);
            TextView tvMessage = convertView.findViewById(R.id.tv_message);
            tvMessage.setText(chat.getMessage());
            tvMessage.setBackgroundColor(mine ? getColor(R.color.colorPrimary) : Color.parseColor("#E0E0E0"));
            tvMessage.setTextColor(mine ? Color.WHITE : getColor(R.color.colorBlack));
            ((TextView) convertView.findViewById(R.id.tv_time)).setText(getDateTimeString(Long.parseLong(chat.getTime())));
            return convertView;
        }
    }
}
