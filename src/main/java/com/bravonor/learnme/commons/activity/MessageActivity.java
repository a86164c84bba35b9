/*
 * Shows the signed-in user's conversation list from Firebase, with a search box debounced by one
 * second and swipe actions to mark a conversation unread or delete it. initMessages attaches a
 * live listener on the user's list node, and each update rebuilds two lists: the static
 * messageModelArrayList with every conversation, and messageModels with what is shown, which list
 * positions index. getMessage refills messageModels from the full list. The swipe and click
 * handlers read messageModels by position, write to Firebase and keep the full list in step by
 * matching ids. onDestroy detaches the listener and any pending search.
 */
package com.bravonor.learnme.commons.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.bravonor.learnme.R;
import com.bravonor.learnme.commons.adapter.MessageAdapter;
import com.bravonor.learnme.commons.common.BaseActivity;
import com.bravonor.learnme.commons.common.Commons;
import com.bravonor.learnme.commons.common.Constants;
import com.bravonor.learnme.commons.model.MessageModel;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MessageActivity extends BaseActivity {
    SwipeMenuListView listView;
    AVLoadingIndicatorView progressBar;
    AutoCompleteTextView autoCompleteTextView;
    /**
     * userListRef points at this user's conversation index. The other two are reassigned on each
     * swipe or click to the chosen conversation's entry or message thread.
     */
    Firebase userListRef, userListChatRef, messageRef;
    public MessageAdapter mArrayListAdapter;
    Runnable runnable;
    ValueEventListener listListener;
    /**
     * Created with the activity on the main thread, so debounced searches run there and can update
     * the list view directly.
     */
    final Handler handler = new Handler();
    /**
     * Conversations currently displayed, possibly filtered; positions from the list view index
     * into this list.
     */
    ArrayList<MessageModel> messageModels = new ArrayList();
    /**
     * Every loaded conversation, unfiltered; searches draw from it. Being static, it is shared by
     * every instance of this screen and outlives any one of them.
     */
    public static ArrayList<MessageModel> messageModelArrayList = new ArrayList();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        setupUI(findViewById(R.id.activity), this);
        progressBar = findViewById(R.id.loading_bar);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The Firebase client is given the Android context before any Firebase reference is
        // created below.
        Firebase.setAndroidContext(this);
        String uid = Commons.thisUser.getId();
        // Conversation entries live under list/u<uid>; each child key is u followed by the other
        // user's id, matching the paths the swipe handlers build.
        userListRef = new Firebase(Constants.FIREBASE_URL + "list/u" + uid);
        autoCompleteTextView = findViewById(R.id.auto_search);
        autoCompleteTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Each keystroke cancels the search queued by the previous edit, so only the last
                // edit within a second reaches getMessage.
                handler.removeCallbacks(runnable);
            }

            @Override
            public void afterTextChanged(final Editable editable) {
                // filter only once typing has paused for a second
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        String keyword = editable.toString();
                        // A non-blank keyword is passed untrimmed, so "ann " matches only text
                        // containing that trailing space. A blank or whitespace-only query becomes
                        // the empty string, which matches every conversation.
                        if (keyword.trim().length() != 0) {
                            getMessage(keyword);
                        } else {
                            getMessage("");
                        }
                    }
                };
                handler.postDelayed(runnable, 1000);
            }
        });
        mArrayListAdapter = new MessageAdapter(this);
        listView = findViewById(R.id.message_list);

        listView.setCloseInterpolator(new BounceInterpolator());
        listView.setOpenInterpolator(new BounceInterpolator());

        // Loading starts before the swipe menu and listeners are attached; data arrives
        // asynchronously, so rows appear only once Firebase answers.
        initMessages();

        // create menu creator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            // Builds two 50dp buttons per row; the order they are added sets the index passed to
            // onMenuItemClick, 0 for mark unread and 1 for delete.
            @Override
            public void create(SwipeMenu menu) {
                // create "mark unread" item
                SwipeMenuItem openItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item width
                openItem.setWidth(dp2px(50));
                // set an icon
                openItem.setIcon(R.drawable.unread_assest);
                openItem.setBackground(R.drawable.menu_back1);
                // add to menu
                menu.addMenuItem(openItem);

                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item width
                deleteItem.setWidth(dp2px(50));
                // set an icon
                deleteItem.setIcon(R.drawable.delete_assest);
                deleteItem.setBackground(R.drawable.menu_back1);

                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        listView.setMenuCreator(creator);

        // listen for menu item clicks
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                // The chosen conversation is stored in Commons.messageModel before the switch, and
                // both Firebase paths below are built from its id.
                Commons.messageModel = messageModels.get(position);
                switch (index) {
                    case 0:
                        // mark as unread
                        userListChatRef = new Firebase(Constants.FIREBASE_URL + "list/u" + Commons.thisUser.getId() + "/u" + Commons.messageModel.getId());
                        userListChatRef.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.exists()) {
                                    // unread is read through toString before parsing, so it may be
                                    // stored either as a number or as a string.
                                    int unread = Integer.parseInt(dataSnapshot.getValue(Map.class).get("unread").toString());
                                    // Only a conversation with no unread messages is changed:
                                    // unread 0 becomes the string "1", and an entry already unread
                                    // is left alone, so marking it again has no further effect.
                                    if (unread == 0) {
                                        userListChatRef.child("unread").setValue("1");
                                        messageModels.get(position).setBage(messageModels.get(position).getBage());
                                        for (int i = 0; i < messageModelArrayList.size(); i++) {
                                            if (messageModelArrayList.get(i).getId().equals(messageModels.get(position).getId())) {
                                                messageModelArrayList.get(i).setBage(messageModels.get(position).getBage());
                                            }
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onCancelled(FirebaseError firebaseError) {

                            }
                        });

                        break;
                    case 1:
                        // delete
                        for (int i = 0; i < messageModelArrayList.size(); i++) {
                            if (messageModelArrayList.get(i).getId().equals(messageModels.get(position).getId())) {
                                messageModelArrayList.remove(i);
                            }
                        }
                        // Both the index entry list/u<me>/u<other> and the thread
                        // message/<me>_<other> are removed; both paths start with the current
                        // user's id.
                        userListChatRef = new Firebase(Constants.FIREBASE_URL + "list/u" + Commons.thisUser.getId() + "/u" + Commons.messageModel.getId());
                        userListChatRef.removeValue();
                        messageRef = new Firebase(Constants.FIREBASE_URL + "message/" + Commons.thisUser.getId() + "_" + Commons.messageModel.getId());
                        messageRef.removeValue();
                        // Removal from the displayed list comes last, after position has already
                        // been used above to find the id.
                        messageModels.remove(position);
                        break;
                }
                // Runs for both actions; for mark unread it runs before the asynchronous Firebase
                // read has returned.
                mArrayListAdapter.notifyDataSetChanged();
                // false : close the menu; true : not close the menu
                return false;
            }
        });

        // item click opens the conversation
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Commons.messageModel = messageModels.get(position);
                final Intent intent = new Intent(MessageActivity.this, MessageDetailActivity.class);
                // The thread is read once so its child count can be passed as nodeNumber, with the
                // conversation's badge as unreadCount. The detail screen opens only when
                // onDataChange fires.
                messageRef = new Firebase(Constants.FIREBASE_URL + "message/" + Commons.thisUser.getId() + "_" + Commons.messageModel.getId());
                messageRef.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        int nodeNumber = (int) dataSnapshot.getChildrenCount();
                        intent.putExtra("unreadCount", Commons.messageModel.getBage());
                        intent.putExtra("nodeNumber", nodeNumber);
                        startActivity(intent);
                    }

                    @Override
                    public void onCancelled(FirebaseError firebaseError) {

                    }
                });
            }
        });

        // set SwipeListener
        listView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

            @Override
            public void onSwipeStart(int position) {
                // swipe start
                Log.d("position=start=", String.valueOf(position));
            }

            @Override
            public void onSwipeEnd(int position) {
                // swipe end
                Log.d("position=end=", String.valueOf(position));
            }
        });

        // set MenuStateChangeListener
        listView.setOnMenuStateChangeListener(new SwipeMenuListView.OnMenuStateChangeListener() {
            @Override
            public void onMenuOpen(int position) {
                Log.d("position=open=", String.valueOf(position));
            }

            @Override
            public void onMenuClose(int position) {
                Log.d("position=close=", String.valueOf(position));
            }
        });

    }

    public void initMessages() {
        // The returned listener is kept so onDestroy can detach it. The callback runs on every
        // change under the user's list node, not only once.
        listListener = userListRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // When the node does not exist, the previous lists and adapter are left as they
                // were.
                if (dataSnapshot.exists()) {
                    messageModelArrayList.clear();
                    messageModels.clear();
                    MessageModel messageModel;
                    ArrayList<MessageModel> msgArrayList = new ArrayList();
                    msgArrayList.clear();
                    // Each child is read as a map with message, sender_photo, sender_id,
                    // sender_name, time, unread and id. A child that is not a map raises
                    // ClassCastException and is only logged and skipped.
                    HashMap hashMap = (HashMap) dataSnapshot.getValue();
                    for (Object Key : hashMap.keySet()) {
                        try {
                            HashMap hashMapTemp = (HashMap) hashMap.get(Key);
                            messageModel = new MessageModel();
                            messageModel.setMessage(hashMapTemp.get("message").toString());
                            messageModel.setPhoto(hashMapTemp.get("sender_photo").toString());
                            messageModel.setSenderId(hashMapTemp.get("sender_id").toString());
                            messageModel.setName(hashMapTemp.get("sender_name").toString());
                            messageModel.setTime(hashMapTemp.get("time").toString());
                            messageModel.setBage(Integer.parseInt(hashMapTemp.get("unread").toString()));
                            messageModel.setId(hashMapTemp.get("id").toString());
                            msgArrayList.add(messageModel);
                        } catch (ClassCastException e) {
                            try {
                                Log.d("datasnaptKey==>", String.valueOf(hashMap.get(Key)));
                            } catch (ClassCastException ignore) {
                            }
                        }
                    }
                    if (msgArrayList.size() > 0) {
                        // Collections.sort uses MessageModel's own ordering, and the loop then
                        // copies from the end, so both lists hold the reverse of that ordering.
                        // Sorted items A, B, C are displayed as C, B, A.
                        Collections.sort(msgArrayList);
                        for (int i = msgArrayList.size() - 1; i >= 0; i--) {
                            messageModelArrayList.add(msgArrayList.get(i));
                            messageModels.add(msgArrayList.get(i));
                        }
                        // Right after a load both lists hold the same items in the same order, so
                        // list positions still line up with messageModels even though the adapter
                        // is given the full list.
                        mArrayListAdapter.setDatas(messageModelArrayList);
                        listView.setAdapter(mArrayListAdapter);
                    }
                }
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
            }
        });
    }

    public void getMessage(String keyword) {
        // Matching is case-insensitive: the keyword and each field are lowercased before contains.
        // "Ann" matches a sender named "Joanne" because "joanne" contains "ann".
        keyword = keyword.toLowerCase();
        messageModels.clear();
        for (int i = 0; i < messageModelArrayList.size(); i++) {
            // Fields are tried in the order name, time, message. The else-if chain adds a
            // conversation at most once even when several fields match, and an empty keyword
            // matches every entry.
            if (messageModelArrayList.get(i).getName().toLowerCase().contains(keyword))
                messageModels.add(messageModelArrayList.get(i));
            else if (messageModelArrayList.get(i).getTime().toLowerCase().contains(keyword))
                messageModels.add(messageModelArrayList.get(i));
            else if (messageModelArrayList.get(i).getMessage().toLowerCase().contains(keyword))
                messageModels.add(messageModelArrayList.get(i));
        }
        // The adapter is rebound to the filtered list, so the view and messageModels share
        // positions for the click and swipe handlers.
        mArrayListAdapter.setDatas(messageModels);
        listView.setAdapter(mArrayListAdapter);
    }

    @Override
    public void onDestroy() {
        // Detaching the Firebase listener and the queued search keeps either of them from touching
        // this activity's views after it is destroyed.
        userListRef.removeEventListener(listListener);
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    public int dp2px(int dp) {
        // Converts density-independent pixels using the screen density and truncates toward zero;
        // at density 2.0, 50dp becomes 100 pixels.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }
}
