/*
 * Lists the signed-in user's past bookings, fetched from the server and kept only when their state
 * is "3", "4" or "5". The list reloads in onResume, so coming back from the detail screen, for
 * example after a deletion there, refreshes it. Tapping a row stores that booking in
 * Commons.bookingModel, the shared slot BookDetailActivity reads, and then opens the detail
 * screen. The back button routes to the buyer or seller home screen by user type, and the booking
 * button replaces this screen with BookActivity. The swipe menu hooks are wired, but they add no
 * menu items and only log.
 */
package com.bravonor.learnme.commons.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.bravonor.learnme.R;
import com.bravonor.learnme.buyer.HomeActivity;
import com.bravonor.learnme.commons.adapter.BookingAdapter;
import com.bravonor.learnme.commons.common.Apis;
import com.bravonor.learnme.commons.common.BaseActivity;
import com.bravonor.learnme.commons.common.Commons;
import com.bravonor.learnme.commons.model.BookingModel;
import com.bravonor.learnme.seller.HomeSellerActivity;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookHistoryActivity extends BaseActivity {
    SwipeMenuListView listView;
    AVLoadingIndicatorView progressBar;
    /**
     * Holds only the filtered bookings, so its indices line up with the adapter rows, which the
     * item click depends on.
     */
    ArrayList<BookingModel> bookingModels = new ArrayList<>();
    public BookingAdapter bookingAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_history);
        setupUI(findViewById(R.id.activity), this);
        progressBar = findViewById(R.id.loading_bar);
        ImageView iconBackView = findViewById(R.id.back);
        iconBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back does more than finish. It opens the home screen that matches the user type,
                // where FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing instance
                // of it in the task, and then finishes this screen.
                Intent intent;
                if (Commons.thisUser.getType().equals("buyer")) {
                    intent = new Intent(BookHistoryActivity.this, HomeActivity.class);
                } else {
                    intent = new Intent(BookHistoryActivity.this, HomeSellerActivity.class);
                }

                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
        TextView btnBooking = findViewById(R.id.tv_booking);
        btnBooking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen finishes after starting BookActivity, so pressing back there does
                // not return here.
                Intent intent = new Intent(BookHistoryActivity.this, BookActivity.class);
                startActivity(intent);
                finish();
            }
        });
        // The adapter is created once here but attached to the list only after a load succeeds.
        bookingAdapter = new BookingAdapter(this);
        listView = findViewById(R.id.booking_list);
        listView.setCloseInterpolator(new BounceInterpolator());
        listView.setOpenInterpolator(new BounceInterpolator());
        // The creator adds no items, so a swipe reveals no actions. The listeners below only log
        // positions.
        listView.setMenuCreator(new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {

            }
        });
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // false : close the menu; true : not close the menu
                return false;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes bookingModels directly, which is valid because the adapter was
                // given that same filtered list.
                Commons.bookingModel = bookingModels.get(position);
                Intent intent = new Intent(BookHistoryActivity.this, BookDetailActivity.class);
                startActivity(intent);
            }
        });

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

        listView.setOnMenuStateChangeListener(new SwipeMenuListView.OnMenuStateChangeListener() {
            @Override
            public void onMenuOpen(int position) {
                Log.d("position=open=", String.valueOf(position));
            }

            @Override
            public void onMenuClose(int position) {
                Log.d("position=close=", String.valueOf(position));
                // menu close
            }
        });

    }

    /**
     * Posts the user id and type to Apis.getBooking and rebuilds bookingModels from the
     * booking_info array. The loading bar shown here is hidden at the start of both callbacks.
     */
    private void onLoadBooking() {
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
                        // Clearing first makes each reload from onResume replace the previous
                        // entries instead of appending to them.
                        bookingModels.clear();
                        try {
                            if (response.getString("result_code").equals("200")) {
                                JSONArray bookInfo = response.getJSONArray("booking_info");
                                for (int i = 0; i < bookInfo.length(); i++) {
                                    JSONObject bookingJson = bookInfo.getJSONObject(i);
                                    BookingModel bookingModel = new BookingModel();
                                    bookingModel.setId(bookingJson.getString("id"));
                                    bookingModel.setBuyer_id(bookingJson.getString("buyer_id"));
                                    bookingModel.setSeller_id(bookingJson.getString("seller_id"));
                                    bookingModel.setBuyer_name(bookingJson.getString("buyer_name"));
                                    bookingModel.setSeller_name(bookingJson.getString("seller_name"));
                                    bookingModel.setBuyer_picture(bookingJson.getString("buyer_picture"));
                                    bookingModel.setSeller_picture(bookingJson.getString("seller_picture"));
                                    bookingModel.setService_name(bookingJson.getString("service_name"));
                                    bookingModel.setService_time(bookingJson.getString("service_time"));
                                    bookingModel.setService_cost(bookingJson.getString("service_cost"));
                                    bookingModel.setDescription(bookingJson.getString("description"));
                                    // service_date and rating arrive as strings and are parsed
                                    // here. For example, "12345" becomes 12345L and "4.5" becomes
                                    // 4.5f.
                                    bookingModel.setService_date(Long.parseLong(bookingJson.getString("service_date")));
                                    bookingModel.setReason(bookingJson.getString("reason"));
                                    bookingModel.setReview(bookingJson.getString("review"));
                                    bookingModel.setRating(Float.parseFloat(bookingJson.getString("rating")));

                                    bookingModel.setState(bookingJson.getString("state"));
                                    // Every entry is parsed in full, but only states "3", "4" and
                                    // "5" are kept. For example, entries with states "2", "3" and
                                    // "5" give two rows.
                                    if (bookingModel.getState().equals("3") || bookingModel.getState().equals("4") || bookingModel.getState().equals("5"))
                                        bookingModels.add(bookingModel);
                                }

                                // The adapter gets the new data and is attached only when
                                // result_code is "200". Other codes skip both calls.
                                bookingAdapter.setDatas(bookingModels);
                                listView.setAdapter(bookingAdapter);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.d("BookingActivity-Catch=>", "Network issue Catch!");
                        }

                    }

                    @Override
                    public void onError(ANError anError) {
                        // On a request error the bar is hidden and the failure is only logged. No
                        // setDatas call is made, so the adapter is not given new data.
                        progressBar.setVisibility(View.GONE);
                        Log.d("BookingActivity-error=>", "Network issue error!");

                    }
                });
    }

    /**
     * Converts dp to pixels using the current display density, truncated to int. For example, 90
     * dp at a density of 2.0 gives 180.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading on every resume, including the first one after onCreate, keeps the list current
        // after returning from other screens.
        onLoadBooking();
    }

}
