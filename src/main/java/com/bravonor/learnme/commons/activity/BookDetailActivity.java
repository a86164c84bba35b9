/*
 * Shows the one booking held in the shared Commons.bookingModel, which the caller sets before
 * starting this screen, and adjusts the layout to that booking's state string. From here the user
 * can open a chat, support, a live video call, or delete the booking. The chat path fills the
 * shared Commons.messageModel with the other party of the booking before opening the message
 * screen. Deletion posts the booking id to the server and closes the screen when the server
 * answers with result_code "200". Because everything is read from static shared models, values set
 * elsewhere before launch decide what this screen shows.
 */
package com.bravonor.learnme.commons.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.bravonor.learnme.R;
import com.bravonor.learnme.commons.common.Apis;
import com.bravonor.learnme.commons.common.BaseActivity;
import com.bravonor.learnme.commons.common.Commons;
import com.bravonor.learnme.livevideo.activities.VideoChatView;
import com.bumptech.glide.Glide;
import com.wang.avi.AVLoadingIndicatorView;

import org.json.JSONException;
import org.json.JSONObject;

public class BookDetailActivity extends BaseActivity {
    /**
     * Shown while the delete request is in flight and hidden again by both of removeBooking's
     * callbacks.
     */
    AVLoadingIndicatorView progressBar;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_detail);

        progressBar = findViewById(R.id.loading_bar);
        // State "3" retitles the screen, hides the video row and reveals the delete row. States
        // other than "3", "4" and "5" keep the layout as inflated, so the video row stays visible
        // for them.
        if (Commons.bookingModel.getState().equals("3")) {
            TextView tvTitle = findViewById(R.id.tv_bookdetail_title);
            tvTitle.setText("History Detail");
            LinearLayout livevideo = findViewById(R.id.lin_video);
            livevideo.setVisibility(View.GONE);
            LinearLayout delCard = findViewById(R.id.lin_delete);
            delCard.setVisibility(View.VISIBLE);

        }
        // States "4" and "5" get the same title and hidden video row, but reveal the support row
        // instead of the delete row. This check and the one above cannot both match, since a state
        // equals only one string.
        if (Commons.bookingModel.getState().equals("4") || Commons.bookingModel.getState().equals("5")) {
            TextView tvTitle = findViewById(R.id.tv_bookdetail_title);
            tvTitle.setText("History Detail");
            LinearLayout livevideo = findViewById(R.id.lin_video);
            livevideo.setVisibility(View.GONE);
            LinearLayout suppcard = findViewById(R.id.lin_support);
            suppcard.setVisibility(View.VISIBLE);
        }
        ImageView backView = findViewById(R.id.back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ImageView imvMessage = findViewById(R.id.imv_message);
        imvMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sender is always the signed-in user, and the recipient is the other side of
                // the booking, chosen by user type. A "buyer" messages the seller, and any other
                // type messages the buyer.
                Commons.messageModel.setSenderId(Commons.thisUser.getId());
                if (Commons.thisUser.getType().equals("buyer")) {
                    Commons.messageModel.setId(Commons.bookingModel.getSeller_id());
                    Commons.messageModel.setName(Commons.bookingModel.getSeller_name());
                    Commons.messageModel.setPhoto(Commons.bookingModel.getSeller_picture());
                } else {
                    Commons.messageModel.setId(Commons.bookingModel.getBuyer_id());
                    Commons.messageModel.setName(Commons.bookingModel.getBuyer_name());
                    Commons.messageModel.setPhoto(Commons.bookingModel.getBuyer_picture());
                }

                // The recipient reaches the message screen only through Commons.messageModel,
                // because the intent carries no extras.
                Intent intent = new Intent(BookDetailActivity.this, MessageDetailActivity.class);
                startActivity(intent);
            }
        });
        ImageView delCardView = findViewById(R.id.imv_delete);
        delCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm dialog is built again on each tap from its own layout.
                // setCancelable(false) means back or an outside tap cannot close it, so only OK or
                // Cancel does.
                View passwordView = LayoutInflater.from(BookDetailActivity.this).inflate(R.layout.alert_confirm_delete, null, false);

                final AlertDialog pinDialog = new AlertDialog.Builder(BookDetailActivity.this).create();
                pinDialog.setView(passwordView);
                pinDialog.setCancelable(false);
                pinDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                passwordView.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // OK closes the dialog first, then queues the delete request and shows the
                        // loading bar that removeBooking's callbacks later hide.
                        pinDialog.dismiss();
                        removeBooking(Commons.bookingModel.getId());
                        progressBar.setVisibility(View.VISIBLE);
                    }
                });
                passwordView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pinDialog.dismiss();
                    }
                });
                pinDialog.show();



            }
        });
        ImageView suppCardView = findViewById(R.id.imv_support);
        suppCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BookDetailActivity.this, SupportActivity.class);
                // The string "booking" goes under the key "activity", which is the only data this
                // intent carries.
                intent.putExtra("activity", "booking");
                startActivity(intent);
            }
        });
        ImageView videoView = findViewById(R.id.imv_video);
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only state "2" reacts to a tap, and taps in every other state do nothing.
                if (Commons.bookingModel.getState().equals("2")) {
                    Log.d("livevideostart====>", String.valueOf(Commons.bookingModel.getService_date()));
                    Log.d("currentTime====>", String.valueOf(getCurrentTimeStamp()));
                    // Entry opens once the current timestamp reaches service_date minus 600000.
                    // For example, with a service_date of 5,000,000, a timestamp of 4,300,000 gets
                    // the toast, while 4,400,000 or later opens VideoChatView.
                    if (getCurrentTimeStamp() < Commons.bookingModel.getService_date() - 600000) {
                        showToast("Please wait at least 5 minutes before start time to enter.");
                    } else {
                        Intent intent = new Intent(BookDetailActivity.this, VideoChatView.class);
                        startActivity(intent);
                    }

                }


            }
        });
        // Runs after the state-dependent layout changes and all listeners are in place.
        initData();
    }

    /**
     * Shows the other party of the booking: a buyer sees the seller's photo and name, and any
     * other type sees the buyer's. The avatar drawable is shown while Glide loads the photo. The
     * service fields are then copied as strings, reusing one TextView variable for each.
     */
    public void initData() {
        if (Commons.thisUser.getType().equals("buyer")) {
            Glide.with(this).load(Commons.bookingModel.getSeller_picture()).placeholder(R.drawable.avatar).into((ImageView) findViewById(R.id.imv_user));
            TextView tvTitle = findViewById(R.id.tv_name);
            tvTitle.setText(Commons.bookingModel.getSeller_name());
        } else {
            Glide.with(this).load(Commons.bookingModel.getBuyer_picture()).placeholder(R.drawable.avatar).into((ImageView) findViewById(R.id.imv_user));
            TextView tvTitle = findViewById(R.id.tv_name);
            tvTitle.setText(Commons.bookingModel.getBuyer_name());
        }
        TextView tvTitle = findViewById(R.id.tv_servicename);
        tvTitle.setText(Commons.bookingModel.getService_name());
        tvTitle = findViewById(R.id.tv_servicetime);
        tvTitle.setText(Commons.bookingModel.getService_time());
        tvTitle = findViewById(R.id.tv_serviceprice);
        tvTitle.setText(Commons.bookingModel.getService_cost());
        tvTitle = findViewById(R.id.tv_bookdes);
        tvTitle.setText(Commons.bookingModel.getDescription());
        tvTitle = findViewById(R.id.tv_booktime);
        // service_date is held as a long and turned into display text by getDateTimeString from
        // BaseActivity.
        tvTitle.setText(getDateTimeString(Commons.bookingModel.getService_date()));

    }

    /**
     * Posts the booking id to Apis.removeBooking. A result_code of "200" shows a toast and
     * finishes, which returns to the screen below. Any other code only hides the loading bar and
     * leaves this screen open.
     */
    public void removeBooking(String id) {
        AndroidNetworking.post(Apis.removeBooking)
                .addBodyParameter("id", id)

                .setTag(this)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressBar.setVisibility(View.GONE);
                        // A response without result_code throws JSONException, which is reported
                        // with the same toast as a failed request.
                        try {
                            if (response.getString("result_code").equals("200")) {
                                showToast("delted!");
                                finish();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showToast("Network issue!");

                        }

                    }

                    @Override
                    public void onError(ANError anError) {
                        // Transport or server errors hide the loading bar and keep the booking
                        // shown, so the user can try deleting again.
                        progressBar.setVisibility(View.GONE);
                        showToast("Network issue!");
                    }
                });

    }

}
