/*
 * Shows the signed-in seller's dashboard: their name and photo, an online/offline switch, their
 * rating, a list of pending requests, a list of scheduled appointments, and badges for pending
 * requests and unread messages. onCreate wires the navigation buttons and the switch, and builds
 * the Firebase reference to the user's conversation list. Each onResume reloads the online state
 * and the bookings and attaches the message-badge listener; onPause detaches that listener.
 * onLoadBooking fills bookingModels, which onLoadRequestsUpcomming then draws into two containers.
 * The switch sends its state through setOnlineState, and getOnlineState writes the server's state
 * back into the switch.
 */
package com.bravonor.learnme.seller;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.bravonor.learnme.R;
import com.bravonor.learnme.commons.activity.BookActivity;
import com.bravonor.learnme.commons.activity.HelpActivity;
import com.bravonor.learnme.commons.activity.MessageActivity;
import com.bravonor.learnme.commons.activity.SettingsActivity;
import com.bravonor.learnme.commons.common.Apis;
import com.bravonor.learnme.commons.common.BaseActivity;
import com.bravonor.learnme.commons.common.Commons;
import com.bravonor.learnme.commons.common.Constants;
import com.bravonor.learnme.commons.model.BookingModel;
import com.bumptech.glide.Glide;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.wang.avi.AVLoadingIndicatorView;
import com.willy.ratingbar.ScaleRatingBar;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class HomeSellerActivity extends BaseActivity {

    /**
     * Bookings from the last successful load, holding only states "0" and "2"; rebuilt on every
     * booking response and read by onLoadRequestsUpcomming.
     */
    ArrayList<BookingModel> bookingModels = new ArrayList<>();

    AVLoadingIndicatorView progressBar;

    /**
     * Points at "list/u" plus the user id under Constants.FIREBASE_URL. It is set in onCreate, so
     * it exists before onResume and onPause use it.
     */
    Firebase reference;
    /**
     * Handle returned by addValueEventListener, kept so onPause can detach exactly the listener
     * that was added.
     */
    ValueEventListener badgeListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_seller);
        setupUI(findViewById(R.id.activity),this);


        progressBar = findViewById(R.id.loading_bar);

        ((TextView)findViewById(R.id.tv_name)).setText(Commons.thisUser.getFirst_name() + " " + Commons.thisUser.getLast_name());
        // Glide shows the avatar drawable until the user's picture has loaded.
        Glide.with(this).load(Commons.thisUser.getPicture()).placeholder(R.drawable.avatar).into(((ImageView)findViewById(R.id.img_user)));

        // Tapping home leaves the user on this screen; the handler is empty.
        findViewById(R.id.imv_home).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

            }
        });

        findViewById(R.id.imv_book).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeSellerActivity.this, BookActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.imv_message).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeSellerActivity.this, MessageActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.imv_profile).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Stores this screen's name in the shared Commons field before the profile screen
                // opens.
                Commons.activityName = "HomeSellerActivity";
                Intent intent = new Intent(HomeSellerActivity.this, GeneralProfileActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.imv_setting).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeSellerActivity.this, SettingsActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.imv_help).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeSellerActivity.this, HelpActivity.class);
                startActivity(intent);
            }
        });

        ((SwitchCompat) findViewById(R.id.switch_state)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Every change of the checked state sends "online" or "offline" to the server. This
            // includes changes made by the setChecked calls in getOnlineState.
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) setOnlineState("online");
                else setOnlineState("offline");
            }
        });

        // Firebase needs the Android context before any Firebase reference is created.
        Firebase.setAndroidContext(this);
        // For example, a user id of "42" gives FIREBASE_URL + "list/u42".
        String messageUrl = Constants.FIREBASE_URL + "list/u" + Commons.thisUser.getId();
        reference = new Firebase(messageUrl);
    }

    /**
     * Posts the user's id and type to getBooking. The spinner stays visible until a response or an
     * error arrives; on result_code "200" the booking_info array is parsed and then drawn.
     */
    private void onLoadBooking(){
        progressBar.setVisibility(View.VISIBLE);
        AndroidNetworking.post(Apis.getBooking)
                .addBodyParameter("user_id", Commons.thisUser.getId())
                .addBodyParameter("type", Commons.thisUser.getType())
                .setTag(this)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("response", response.toString());
                        progressBar.setVisibility(View.GONE);
                        // The list is cleared before parsing so that the reload on each resume
                        // does not duplicate entries. It is also cleared when result_code is not
                        // "200"; in that case nothing is redrawn and the old rows stay on screen.
                        bookingModels.clear();
                        try {
                            if (response.getString("result_code").equals("200")) {
                                JSONArray jsonArray = response.getJSONArray("booking_info");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    BookingModel bookingModel = new BookingModel();
                                    bookingModel.setId(jsonObject.getString("id"));
                                    bookingModel.setBuyer_id(jsonObject.getString("buyer_id"));
                                    bookingModel.setSeller_id(jsonObject.getString("seller_id"));
                                    bookingModel.setBuyer_name(jsonObject.getString("buyer_name"));
                                    bookingModel.setSeller_name(jsonObject.getString("seller_name"));
                                    bookingModel.setBuyer_picture(jsonObject.getString("buyer_picture"));
                                    bookingModel.setSeller_picture(jsonObject.getString("seller_picture"));
                                    bookingModel.setService_name(jsonObject.getString("service_name"));
                                    bookingModel.setService_time(jsonObject.getString("service_time"));
                                    bookingModel.setService_cost(jsonObject.getString("service_cost"));
                                    // service_date arrives as a string and is parsed to a long,
                                    // and rating is parsed to a float below.
                                    bookingModel.setService_date(Long.parseLong(jsonObject.getString("service_date")));
                                    bookingModel.setReason(jsonObject.getString("reason"));
                                    bookingModel.setReview(jsonObject.getString("review"));
                                    bookingModel.setRating(Float.parseFloat(jsonObject.getString("rating")));
                                    bookingModel.setState(jsonObject.getString("state"));

                                    // only pending requests ("0") and scheduled appointments ("2") are shown
                                    if (bookingModel.getState().equals("0") || bookingModel.getState().equals("2")) {
                                        bookingModels.add(bookingModel);
                                    }
                                }
                                // Rows are drawn only after the whole array is parsed. A
                                // JSONException partway through leaves bookingModels partly filled
                                // and skips drawing.
                                onLoadRequestsUpcomming();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.d("BookingActivity-Catch=>","Network issue Catch!");
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        progressBar.setVisibility(View.GONE);
                        Log.d("BookingActivity-error=>","Network issue error!");
                    }
                });
    }

    /**
     * Empties both containers, then adds one inflated row per booking: state "0" goes to requests
     * and state "2" goes to upcoming. cnt counts the requests for the badge.
     */
    public void onLoadRequestsUpcomming(){

        LinearLayout requestContainer = findViewById(R.id.lin_request);
        requestContainer.removeAllViews();

        LinearLayout upcommingContainer = findViewById(R.id.lin_upcomming);
        upcommingContainer.removeAllViews();

        int cnt = 0;

        for(int i=0; i<bookingModels.size(); i++) {

            if (bookingModels.get(i).getState().equals("0")) {
                cnt++;
                LinearLayout bookingContainer = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_request_upcomming, null);
                TextView tv_time = bookingContainer.findViewById(R.id.tv_time);
                TextView tv_date = bookingContainer.findViewById(R.id.tv_date);
                tv_date.setText(getDateString(bookingModels.get(i).getService_date()));
                // The service time gets a " min" suffix, so "30" is shown as "30 min"; the date
                // text comes from getDateString.
                tv_time.setText(bookingModels.get(i).getService_time()+ " min");

                requestContainer.addView(bookingContainer);

            } else if (bookingModels.get(i).getState().equals("2")) {
                LinearLayout bookingContainer = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_request_upcomming, null);
                TextView tv_time = bookingContainer.findViewById(R.id.tv_time);
                TextView tv_date = bookingContainer.findViewById(R.id.tv_date);
                tv_date.setText(getDateString(bookingModels.get(i).getService_date()));
                tv_time.setText(bookingModels.get(i).getService_time()+ " min");

                upcommingContainer.addView(bookingContainer);
            }
        }

        // An empty container gets a centered placeholder text instead of rows. A child count
        // logged after this is therefore at least 1, even when there are no bookings.
        if(requestContainer.getChildCount()==0) {
            TextView tv_null = new TextView(this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.setMargins(0, 15, 0, 0);
            tv_null.setLayoutParams(layoutParams);
            tv_null.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
            tv_null.setText("No Pending Requests");
            requestContainer.addView(tv_null);

        }
        if(upcommingContainer.getChildCount()==0) {
            TextView tv_null = new TextView(this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.setMargins(0, 15, 0, 0);
            tv_null.setLayoutParams(layoutParams);
            tv_null.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
            tv_null.setText("No Appointments Scheduled");
            upcommingContainer.addView(tv_null);

        }

        Log.v("size-request",requestContainer.getChildCount() + " ");
        Log.v("size-appointments",upcommingContainer.getChildCount() + " ");
        // The badge shows the number of pending requests; for example, 3 rows with state "0" show
        // "3". The badge is hidden when there are none.
        if (cnt != 0) {
            findViewById(R.id.frm_book).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tv_book_noty)).setText(String.valueOf(cnt));
        } else {
            findViewById(R.id.frm_book).setVisibility(View.GONE);
        }
    }

    /**
     * Asks the server for the online state and the rating. "online" checks the switch and any
     * other value unchecks it. The rating string is parsed into the rating bar. Network errors are
     * ignored.
     */
    public void getOnlineState(){
        AndroidNetworking.post(Apis.getOnlineState)
                .addBodyParameter("user_id", Commons.thisUser.getId())
                .setTag(this)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getString("result_code").equals("200")) {
                                if (response.getString("state").equals("online")) {
                                    ((SwitchCompat) findViewById(R.id.switch_state)).setChecked(true);
                                }
                                else ((SwitchCompat) findViewById(R.id.switch_state)).setChecked(false);
                                Log.d("rating===>", response.getString("rating"));
                                ((ScaleRatingBar)findViewById(R.id.simpleRatingBar)).setRating(Float.parseFloat(response.getString("rating")));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onError(ANError anError) {
                    }
                });
    }

    /**
     * Sends the chosen state. A successful response changes nothing on screen; on failure the
     * switch is reset from the server through getOnlineState.
     */
    public void setOnlineState(String state){
        AndroidNetworking.post(Apis.setOnlineState)
                .addBodyParameter("user_id", Commons.thisUser.getId())
                .addBodyParameter("state", state)
                .setTag(this)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getString("result_code").equals("200")) {

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onError(ANError anError) {
                        showToast("Network issue!");
                        // the switch shows what the server keeps
                        getOnlineState();
                    }
                });
    }

    /**
     * Each time the conversation list changes, counts the conversations whose unread value is
     * above 0 and whose sender_id is not the current user. Entries that are not maps are logged
     * and skipped through the ClassCastException catch.
     */
    public void getMessageBadge(){

        badgeListener = reference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if(snapshot.exists()){
                    HashMap map = (HashMap) snapshot.getValue();
                    int cnt = 0;
                    // For example, three conversations with unread 2 from another user, unread 0,
                    // and unread 1 sent by this user give cnt = 1.
                    for(Object key : map.keySet()){
                        try{
                            HashMap value = (HashMap) map.get(key);
                            // unread passes through String.valueOf before parseInt, so both
                            // numeric and string values are read.
                            if (Integer.parseInt(String.valueOf(value.get("unread"))) > 0 && !String.valueOf(value.get("sender_id")).equals(Commons.thisUser.getId()))
                                cnt ++;
                        }catch(ClassCastException cce)
                        {
                            Timber.d(cce.toString());
                        }
                    }
                    if (cnt > 0) {
                        findViewById(R.id.frm_message).setVisibility(View.VISIBLE);
                        ((TextView) findViewById(R.id.tv_message_noty)).setText(String.valueOf(cnt));
                    } else {
                        findViewById(R.id.frm_message).setVisibility(View.GONE);
                        ((TextView) findViewById(R.id.tv_message_noty)).setText("");
                    }
                } else {
                    // no conversation left: nothing unread
                    findViewById(R.id.frm_message).setVisibility(View.GONE);
                }
            }
            @Override
            public void onCancelled(FirebaseError firebaseError) {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The three loads run independently, and their responses can arrive in any order.
        getOnlineState();
        onLoadBooking();
        getMessageBadge();
    }

    @Override
    public void onPause() {
        // getMessageBadge listens again on resume
        reference.removeEventListener(badgeListener);
        super.onPause();
    }
}
