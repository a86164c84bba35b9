/*
 * Shows one seller's profile, taken entirely from the shared Commons.thisSeller: header fields, a
 * list of services with their time and price rows, reviews fetched from the server, portfolio
 * images and a weekly availability table. onCreate fills the static fields and wires the tab,
 * back, message and show-more handlers, then calls loadCategory, loadReviews and availableTime in
 * that order. loadCategory sizes the expandable list by hand, using a row height that setHeight
 * captures on the first layout pass; the expand and collapse handlers then grow or shrink that
 * height. loadReviews keeps every review in reviewModelArrayList but shows only the first two
 * until show-more lists them all. availableTime turns the seller's raw per-day "start ~ end"
 * timestamps into display text per weekday and fills the shared Commons.mons…Commons.suns lists
 * with half-hour slot strings.
 */
package com.bravonor.learnme.buyer;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.bravonor.learnme.R;
import com.bravonor.learnme.commons.activity.MessageDetailActivity;
import com.bravonor.learnme.commons.adapter.CustomExpandableListAdapterAppointment;
import com.bravonor.learnme.commons.common.Apis;
import com.bravonor.learnme.commons.common.BaseActivity;
import com.bravonor.learnme.commons.common.Commons;
import com.bravonor.learnme.commons.model.ReviewModel;
import com.bumptech.glide.Glide;
import com.wang.avi.AVLoadingIndicatorView;
import com.willy.ratingbar.ScaleRatingBar;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An activity built on BaseActivity, whose helpers (getTimeString, getDayOfWeek,
 * getDateTimeString, getTimestamp and the others) do all the date and time conversion used here.
 */
public class SellerDetailActivity extends BaseActivity {
    /**
     * Scratch field reused by every method that inflates a row; it only ever holds the row most
     * recently built.
     */
    LinearLayout myCellLayout;
    LinearLayout linReviews;
    LinearLayout linReviewContainer;
    LinearLayout linPortofolioContainer;
    AVLoadingIndicatorView progressBar;
    /**
     * Holds the full list of reviews from the last successful response, so getShowMore can render
     * all of them without another request.
     */
    ArrayList<ReviewModel> reviewModelArrayList = new ArrayList<>();
    /**
     * Raw availability per day as read from the seller model: either "Closed" or two
     * epoch-millisecond values joined by " ~ ".
     */
    String mon, tue, wed, thr, fri, sat, sun;
    /**
     * Display text per weekday. "Closed" is both the default and the empty marker that add() and
     * the later split checks test for, so a day that receives no range keeps it.
     */
    String newMon = "Closed", newTue = "Closed", newWed = "Closed", newThr = "Closed", newFri = "Closed", newSat = "Closed", newSun = "Closed";
    ExpandableListView expandableListView;
    ExpandableListAdapter expandableListAdapter;
    /**
     * Stays null until the global-layout callback in setHeight runs; the expand and collapse
     * handlers write through it.
     */
    ViewGroup.LayoutParams params;
    /**
     * The list's measured height at its first layout, used as the height of one row when the list
     * is sized.
     */
    int height;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Every line below dereferences Commons.thisSeller, so it must be set before this activity
        // starts.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seller_detail);
        progressBar = findViewById(R.id.loading_bar);
        TextView tv_timezonetime = findViewById(R.id.tv_timezonetime);
        // Shows the current time in the seller's timezone, computed once and not refreshed while
        // the screen stays open.
        tv_timezonetime.setText(getTimebyTimeZone(Commons.thisSeller.getTimezone()));

        linReviews = findViewById(R.id.lin_reviews);
        linReviewContainer = findViewById(R.id.lin_review_container);
        linPortofolioContainer = findViewById(R.id.lin_portofolio_container);

        TextView tvName = findViewById(R.id.tv_name);
        tvName.setText(Commons.thisSeller.getUser_name());

        ImageView imvUser = findViewById(R.id.imv_user);

        Glide.with(this)
                .load(Commons.thisSeller.getPicture())
                .placeholder(R.drawable.avatar)
                .into(imvUser);

        TextView tvCategory = findViewById(R.id.tv_categorie);
        String strCategory = "";
        // Joins service names with ", " and no trailing separator. For services A, B and C this
        // gives "A, B, C"; a seller with no services leaves the text empty.
        for (int i = 0; i < Commons.thisSeller.serviceModels.size(); i++) {

            strCategory += Commons.thisSeller.serviceModels.get(i).getName();
            if (i < Commons.thisSeller.serviceModels.size() - 1)
                strCategory += ", ";
        }
        tvCategory.setText(strCategory);

        ScaleRatingBar simpleRatingBar = findViewById(R.id.simpleRatingBar);
        simpleRatingBar.setRating(Commons.thisSeller.getRating());

        TextView tv_rating = findViewById(R.id.tv_rating);
        tv_rating.setText(String.valueOf(Commons.thisSeller.getRating()));
        //0.0 -> 0
        if (Commons.thisSeller.getRating() == 0) {
            tv_rating.setText("0");
        }

        TextView tv_count = findViewById(R.id.tv_count);
        // Renders, for example, "(12 Reviews)" from the seller's count; this is the count held on
        // the seller, not the size of the fetched list.
        tv_count.setText("(" + Commons.thisSeller.getCount() + " Reviews)");

        TextView tv_description = findViewById(R.id.tv_description);
        tv_description.setText(Commons.thisSeller.getDescription());
        TextView tv_languages = findViewById(R.id.tv_languages);
        tv_languages.setText(Commons.thisSeller.getLanguages());
        TextView tv_tools = findViewById(R.id.tv_tools);
        tv_tools.setText(Commons.thisSeller.getTools());
        // Only the exact value "offline" swaps the icons; any other state leaves the layout's
        // default icon visibility.
        if (Commons.thisSeller.getState().equals("offline")) {
            ImageView imv_online = findViewById(R.id.imv_online);
            imv_online.setVisibility(View.GONE);
            ImageView imv_offline = findViewById(R.id.imv_offline);
            imv_offline.setVisibility(View.VISIBLE);
        }

        ImageView imvBack = findViewById(R.id.back);
        imvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView tvShowMore = findViewById(R.id.tv_showmore);
        tvShowMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button hides itself because, once pressed, the full list is already showing;
                // a later successful loadReviews makes it visible again.
                TextView tvShowMore = findViewById(R.id.tv_showmore);
                tvShowMore.setVisibility(View.GONE);
                getShowMore();
            }
        });

        TextView tvPortofolio = findViewById(R.id.tv_potofolio);
        tvPortofolio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tab texts act as a toggle: the selected tab turns black and the other turns
                // light black.
                TextView tvReview = findViewById(R.id.tv_review);
                tvReview.setTextColor(getColor(R.color.colorLightBlack));
                TextView tvPortofolio = findViewById(R.id.tv_potofolio);
                tvPortofolio.setTextColor(getColor(R.color.colorBlack));

                // The portfolio is rebuilt on every tap; loadPortofolio clears the container
                // first, so rows are not duplicated.
                loadPortofolio();
                linReviewContainer.setVisibility(View.GONE);
                linPortofolioContainer.setVisibility(View.VISIBLE);
            }
        });
        TextView tvReview = findViewById(R.id.tv_review);
        tvReview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TextView tvReview = findViewById(R.id.tv_review);
                tvReview.setTextColor(getColor(R.color.colorBlack));
                TextView tvPortofolio = findViewById(R.id.tv_potofolio);
                tvPortofolio.setTextColor(getColor(R.color.colorLightBlack));

                // Each tap on the review tab sends a new request and resets the list to the
                // two-review preview.
                loadReviews();
                linReviewContainer.setVisibility(View.VISIBLE);
                linPortofolioContainer.setVisibility(View.GONE);
            }
        });
        ImageView imvMessage = findViewById(R.id.imv_message);
        imvMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No extras go on the intent. The conversation partner is passed through the
                // shared Commons.messageModel: the seller's id, name and photo, plus the current
                // user as sender.
                Commons.messageModel.setId(Commons.thisSeller.getId());
                Commons.messageModel.setName(Commons.thisSeller.getUser_name());
                Commons.messageModel.setSenderId(Commons.thisUser.getId());
                Commons.messageModel.setPhoto(Commons.thisSeller.getPicture());

                Log.d("sellerID++++++++++++==", Commons.thisUser.getId());

                Intent intent = new Intent(SellerDetailActivity.this, MessageDetailActivity.class);
                startActivity(intent);
            }
        });

        // Order matters only in that all three read Commons.thisSeller; loadReviews returns at
        // once and fills its rows later, when the response arrives.
        loadCategory();
        loadReviews();
        availableTime();
    }


    private void loadCategory() {

        expandableListView = findViewById(R.id.expandableListView);
        // The adapter takes the whole seller; judging from the height arithmetic below, it has one
        // group per service and one child per time/price row.
        expandableListAdapter = new CustomExpandableListAdapterAppointment(this, Commons.thisSeller);
        expandableListView.setAdapter(expandableListAdapter);
        // This only registers a layout listener. The real sizing happens after this method
        // returns, on the next layout pass, and that pass is when params is first assigned.
        setHeight();
        // All groups are expanded before the expand listener exists, so these calls do not change
        // params.height. If the listener were set first it would run while params is still null.
        for (int i = 0; i < expandableListAdapter.getGroupCount(); i++)
            expandableListView.expandGroup(i);

        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {


            @Override
            public void onGroupExpand(int groupPosition) {
                // Each expanded group adds one row height per time/price row. With a row height of
                // 50 px and 3 rows, the list grows by 150 px.
                int newHeight = Commons.thisSeller.serviceModels.get(groupPosition).timePriceModels.size() * height;
                params.height += newHeight;
                expandableListView.setLayoutParams(params);
            }
        });

        expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                // The mirror of the expand handler: it subtracts the same amount, so an expand
                // followed by a collapse leaves the height where it started.
                int newHeight = Commons.thisSeller.serviceModels.get(groupPosition).timePriceModels.size() * height;
                params.height -= newHeight;
                expandableListView.setLayoutParams(params);
            }
        });

        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Returning true consumes the click, so tapping a child row does nothing.
                return true;
            }
        });
    }

    public void setHeight() {
        // Measuring must wait for a layout pass; before one, getMeasuredHeight would read 0.
        ViewTreeObserver vto = expandableListView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            // Remove after the first run so it doesn't fire forever
            @Override
            public void onGlobalLayout() {
                // The listener-removal method was renamed on newer API levels, so the call is
                // chosen by SDK version.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    expandableListView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    expandableListView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                expandableListView.getMeasuredWidth();
                // The height measured while the list first lays out is taken as the height of one
                // row and kept in the field for the expand and collapse handlers.
                height = expandableListView.getMeasuredHeight();
                int cnt = 0;

                // Counts every child row across all services; the inner loop only increments, so
                // it is the sum of the timePriceModels sizes.
                for (int i = 0; i < Commons.thisSeller.serviceModels.size(); i++) {
                    for (int j = 0; j < Commons.thisSeller.serviceModels.get(i).timePriceModels.size(); j++) {
                        cnt++;
                    }
                }
                // Adds one header row per service. For two services with 3 and 1 time rows, cnt =
                // 4 + 2 = 6, and the list is set to 6 row heights.
                cnt += Commons.thisSeller.serviceModels.size();
                Log.d("ExpandableView======>", height + " : " + expandableListView.getMeasuredHeight());
                // Keeping this LayoutParams object in the field is what lets the expand and
                // collapse handlers change the same height later.
                params = expandableListView.getLayoutParams();
                params.height = height * cnt;
                expandableListView.setLayoutParams(params);
            }
        });
    }

    public void loadPortofolio() {
        // The container is cleared before rebuilding, so repeated tab taps show each image once.
        linPortofolioContainer.removeAllViews();
        for (int i = 0; i < Commons.thisSeller.portopolioModels.size(); i++) {
            // One inflated cell per portfolio entry; its image loads asynchronously through Glide,
            // with the avatar drawable shown until it arrives.
            myCellLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_portofolio, null);

            ImageView imvPotofolio = myCellLayout.findViewById(R.id.imv_portofolio);
            Glide.with(this)
                    .load(Commons.thisSeller.portopolioModels.get(i).getImage())
                    .placeholder(R.drawable.avatar)
                    .into(imvPotofolio);
            linPortofolioContainer.addView(myCellLayout);
        }
    }

    /**
     * The review list is cleared right away, and again when the response arrives, which
     * repopulates it, so a request still pending adds nothing twice. A failed request leaves it
     * empty, and the progress bar is hidden either way.
     */
    public void loadReviews() {
        linReviews.removeAllViews();
        // Posts the seller id as a form field; the tag ties the request to this activity instance.
        AndroidNetworking.post(Apis.getReview)
                .addBodyParameter("seller_id", Commons.thisSeller.getId())
                .setTag(this)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("response", response.toString());

                        // The progress bar is hidden on the first response and is not shown again
                        // by this code on later reloads.
                        progressBar.setVisibility(View.GONE);
                        reviewModelArrayList.clear();
                        linReviews.removeAllViews();
                        try {

                            // result_code is compared as a string, so success requires the exact
                            // text "200"; any other code leaves the list and the screen empty and
                            // the show-more button untouched.
                            if (response.getString("result_code").equals("200")) {
                                TextView tv_showmore = findViewById(R.id.tv_showmore);
                                tv_showmore.setVisibility(View.VISIBLE);
                                // A JSONException partway through the loop keeps the reviews
                                // parsed before it, both in the list and on screen, and the catch
                                // below only logs.
                                JSONArray review_info = response.getJSONArray("review_info");
                                for (int i = 0; i < review_info.length(); i++) {
                                    JSONObject data = review_info.getJSONObject(i);
                                    ReviewModel reviewModel = new ReviewModel();
                                    reviewModel.setId(data.getString("id"));
                                    reviewModel.setSeller_id(data.getString("seller_id"));
                                    reviewModel.setBuyer_id(data.getString("buyer_id"));
                                    reviewModel.setBuyer_name(data.getString("buyer_name"));
                                    reviewModel.setBuyer_picture(data.getString("buyer_picture"));
                                    // service_date and rating arrive as strings and are parsed to
                                    // long and float here; service_date is later formatted by
                                    // getDateTimeString.
                                    reviewModel.setService_date(Long.parseLong(data.getString("service_date")));
                                    reviewModel.setReview(data.getString("review"));
                                    reviewModel.setRating(Float.parseFloat(data.getString("rating")));
                                    reviewModelArrayList.add(reviewModel);

                                    // Only the first two reviews are drawn as a preview; the rest
                                    // wait in reviewModelArrayList for show-more.
                                    if (i < 2) {
                                        onLoadReview(reviewModel);
                                    }

                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.d("reviewAvitivity-Catch=>", "Network issue Catch!");
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        progressBar.setVisibility(View.GONE);
                        Log.d("reviewAvitivity-error=>", "Network issue error!");
                    }
                });
    }

    public void onLoadReview(ReviewModel reviewModel) {
        // Builds one review row and appends it to linReviews; loadReviews calls it once for each
        // of the first two reviews, in response order.
        myCellLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_review, null);
        TextView tvName = myCellLayout.findViewById(R.id.tv_name);
        TextView tvTime = myCellLayout.findViewById(R.id.tv_time);
        TextView tvReview = myCellLayout.findViewById(R.id.tv_reivew);
        ScaleRatingBar simpleRatingBar = myCellLayout.findViewById(R.id.simpleRatingBar);
        TextView tvRate = myCellLayout.findViewById(R.id.tv_rating);

        ImageView imvPhoto = myCellLayout.findViewById(R.id.imv_user);
        // Glide is bound to the application context here, not to the activity, so the load is not
        // tied to this screen's lifecycle.
        Glide.with(getApplicationContext())
                .load(reviewModel.getBuyer_picture())
                .placeholder(R.drawable.photo)
                .into(imvPhoto);

        tvName.setText(reviewModel.getBuyer_name());
        tvTime.setText(getDateTimeString(reviewModel.getService_date()));
        tvReview.setText(reviewModel.getReview());
        simpleRatingBar.setRating(reviewModel.getRating());

        // A rating of 3.5 shows "3.5" and 4.0 shows "4.0"; only zero is shortened below.
        tvRate.setText(String.valueOf(reviewModel.getRating()));
        //0.0 -> 0
        if (reviewModel.getRating() == 0) {
            tvRate.setText("0");
        }

        linReviews.addView(myCellLayout);
    }

    public void getShowMore() {
        // Replaces the two-row preview with every stored review. The rows are built the same way
        // as in onLoadReview, one per list entry, in the same order.
        linReviews.removeAllViews();
        for (int i = 0; i < reviewModelArrayList.size(); i++) {
            myCellLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_review, null);
            TextView tvName = myCellLayout.findViewById(R.id.tv_name);
            TextView tvTime = myCellLayout.findViewById(R.id.tv_time);
            TextView tvReview = myCellLayout.findViewById(R.id.tv_reivew);
            ScaleRatingBar simpleRatingBar = myCellLayout.findViewById(R.id.simpleRatingBar);
            TextView tvRate = myCellLayout.findViewById(R.id.tv_rating);

            ImageView imvPhoto = myCellLayout.findViewById(R.id.imv_user);
            Glide.with(getApplicationContext())
                    .load(reviewModelArrayList.get(i).getBuyer_picture())
                    .placeholder(R.drawable.photo)
                    .into(imvPhoto);

            tvName.setText(reviewModelArrayList.get(i).getBuyer_name());
            tvTime.setText(getDateTimeString(reviewModelArrayList.get(i).getService_date()));
            tvReview.setText(reviewModelArrayList.get(i).getReview());
            simpleRatingBar.setRating(reviewModelArrayList.get(i).getRating());

            tvRate.setText(String.valueOf(reviewModelArrayList.get(i).getRating()));
            //0.0 -> 0
            if (reviewModelArrayList.get(i).getRating() == 0) {
                tvRate.setText("0");
            }

            linReviews.addView(myCellLayout);
        }
    }

    public void availableTime() {
        //sort the available time in weekly
        mon = Commons.thisSeller.availableTimeModel.getMon();
        tue = Commons.thisSeller.availableTimeModel.getTue();
        wed = Commons.thisSeller.availableTimeModel.getWed();
        thr = Commons.thisSeller.availableTimeModel.getThr();
        fri = Commons.thisSeller.availableTimeModel.getFri();
        sat = Commons.thisSeller.availableTimeModel.getSat();
        sun = Commons.thisSeller.availableTimeModel.getSun();
        // Days are processed Monday to Sunday, and a later day appends to the shown strings that
        // earlier days filled.
        if (!mon.equals("Closed")) {
            // tempStr[0] is the start and tempStr[1] the end. Every branch places a range by the
            // day number of its ends, and the branches use 1 for Sunday, 2 for Monday, up to 7 for
            // Saturday.
            String[] tempStr = mon.split(" ~ ");
            // The branches cover: an end on the previous day, a start on the previous day with an
            // end on this day, both ends on this day, a start on this day with an end on the next
            // day, and a start on the next day.
            if (getDayOfWeek(Long.parseLong(tempStr[1])) == 1) {
                // Each shown end is one minute past the stored end, because 60 * 1000 ms is added
                // before formatting. A stored end one minute before the hour is therefore shown on
                // the hour.
                newSun = getTimeString(Long.parseLong(tempStr[0])) + " ~ " + getTimeString(Long.parseLong(tempStr[1]) + 60 * 1000);
            } else if (getDayOfWeek(Long.parseLong(tempStr[0])) == 1 && getDayOfWeek(Long.parseLong(tempStr[1])) == 2) {
                // A range that starts on Sunday and ends on Monday is split at midnight: Sunday
                // shows "start ~ 12 AM" and Monday shows "12 AM ~ end".
                newSun = getTimeString(Long.parseLong(tempStr[0])) + " ~ 12 AM";
                newMon = "12 AM ~ " + getTimeString(Long.parseLong(tempStr[1]) + 60 * 1000);
            } else if (getDayOfWeek(Long.parseLong(tempStr[0])) == 2 && getDayOfWeek(Long.parseLong(tempStr[1])) == 2) {
                // The Monday block runs first, so every display string is still "Closed" here, and
                // plain assignment gives the same result that add() would.
                newMon = getTimeString(Long.parseLong(tempStr[0])) + " ~ " + getTimeString(Long.parseLong(tempStr[1]) + 60 * 1000);
            } else if (getDayOfWeek(Long.parseLong(tempStr[0])) == 2 && getDayOfWeek(Long.parseLong(tempStr[1])) == 3) {
                newMon = getTimeString(Long.parseLong(tempStr[0])) + " ~ 12 AM";
                newTue = "12 AM ~ " + getTimeString(Long.parseLong(tempStr[1]) + 60 * 1000);
            } else if (getDayOfWeek(Long.parseLong(tempStr[0])) == 3) {
                newTue = getTimeString(Long.parseLong(tempStr[0])) + " ~ " + getTimeString(Long.parseLong(tempStr[1]) + 60 * 1000);
            }
        }
        if (!tue.equals("Closed")) {
            String[] tempStr = tue.split(" ~ ");

            // Here and in the later blocks, a range landing on a day that an earlier block already
            // set is added after that day's text.
            if (getDayOfWeek(Long.parseLong(tempStr[1])) == 2) {
                newMon = add(newMon, getTimeString(Long.parseLong(tempStr[0])) + " ~ " + getTimeString(Long.parseLong(tempStr[1]) + 60 * 1000));
            } else if (getDayOfWeek(Long.parseLong(tempStr[0])) == 2 && getDayOfWeek(Long.parseLong(tempStr[1])) == 3) {
                // The explicit "Closed" check does on Monday what add() does. Tuesday, the second
                // half of the split, is assigned outright rather than appended.
                if (newMon.equals("Closed")) {
                    newMon = getTimeString(Long.parseLong(tempStr[0])) + " ~ 12 AM";
                    newTue = "12 AM ~ " + getTimeString(Long.parseLong(tempStr[1]) + 60 * 1000);
                } else {
                    newMon += ", " + getTimeString(Long.parseLong(tempStr[0])) + " ~ 12 AM";
                    newTue = "12 AM ~ " + getTimeString(Long.parseLong(tempStr[1]) + 60 * 1000);
                }
            } else if (getDayOfWeek(Long.parseLong(tempStr[0])) == 3 && getDayOfWeek(Long.parseLong(tempStr[1])) == 3) {
                newTue = add(newTue, getTimeString(Long.parseLong(tempStr[0])) + " ~ " + getTimeString(Long.parseLong(tempStr[1]) + 60 * 1000));
            } else if (getDayOfWeek(Long.parseLong(tempStr[0])) == 3 && getDayOfWeek(Long.parseLong(tempStr[1])) == 4) {
                if (newTue.equals("Closed")) {
                    newTue = getTimeString(Long.parseLong(tempStr[0])) + " ~ 12 AM";
                    newWed = "12 AM ~ " + getTimeString(Long.parseLong(tempStr[1]) + 60 * 1000);
                } else {
                    newTue = newTue + ", " + getTimeString(Long.parseLong(tempStr[0])) + " ~ 12 AM";
                    newWed = "12 AM ~ " + getTimeString(Long.parseLong(tempStr[1]) + 60 * 1000);
                }
            } else if (getDayOfWeek(Long.parseLong(tempStr[0])) == 4) {
                // A range that starts on day 4 is written to Wednesday outright, replacing any
                // earlier text there.
                newWed = getTimeString(Long.parseLong(tempStr[0])) + " ~ " + getTimeString(Long.parseLong(tempStr[1]) + 60 * 1000);
            }
        }
        if (!wed.equals("Closed")) {
            String[] tempStr = wed.split(" ~ ");

            // The same five-branch pattern as the Tuesday block, shifted one day: Tuesday is the
            // earlier day and Thursday the later.
            if (getDayOfWeek(Long.parseLong(tempStr[1])) == 3) {
                newTue = add(newTue, getTimeString(Long.parseLong(tempStr[0])) + " ~ " + getTimeString(Long.parseLong(tempStr[1]) + 60 * 1000));
            } else if (getDayOfWeek(Long.parseLong(tempStr[0])) == 3 && getDayOfWeek(Long.parseLong(tempStr[1])) == 4) {
                if (newTue.equals("Closed")) {
                    newTue = getTimeString(Long.parseLong(tempStr[0])) + " ~ 12 AM";
                    newWed = "12 AM ~ " + getTimeString(Long.parseLong(tempStr[1]) + 60 * 1000);
                } else {
                    newTue += ", " + getTimeString(Long.parseLong(tempStr[0])) + " ~ 12 AM";
                    newWed = "12 AM ~ " + getTimeString(Long.parseLong(tempStr[1]) + 60 * 1000);
                }
            } else if (getDayOfWeek(Long.parseLong(tempStr[0])) == 4 && getDayOfWeek(Long.parseLong(tempStr[1])) == 4) {
                newWed = add(newWed, getTimeString(Long.parseLong(tempStr[0])) + " ~ " + getTimeString(Long.parseLong(tempStr[1]) + 60 * 1000));
            } else if (getDayOfWeek(Long.parseLong(tempStr[0])) == 4 && getDayOfWeek(Long.parseLong(tempStr[1])) == 5) {
                if (newWed.equals("Closed")) {
                    newWed = getTimeString(Long.parseLong(tempStr[0])) + " ~ 12 AM";
                    newThr = "12 AM ~ " + getTimeString(Long.parseLong(tempStr[1]) + 60 * 1000);
                } else {
                    newWed += ", " + getTimeString(Long.parseLong(tempStr[0])) + " ~ 12 AM";
                    newThr = "12 AM ~ " + getTimeString(Long.parseLong(tempStr[1]) + 60 * 1000);
                }
            } else if (getDayOfWeek(Long.parseLong(tempStr[0])) == 5) {
                newThr = getTimeString(Long.parseLong(tempStr[0])) + " ~ " + getTimeString(Long.parseLong(tempStr[1]) + 60 * 1000);
            }
        }
        if (!thr.equals("Closed")) {
            String[] tempStr = thr.split(" ~ ");

            // The same pattern again, centred on Thursday, with Wednesday before it and Friday
            // after it.
            if (getDayOfWeek(Long.parseLong(tempStr[1])) == 4) {
                newWed = add(newWed, getTimeString(Long.parseLong(tempStr[0])) + " ~ " + getTimeString(Long.parseLong(tempStr[1]) + 60 * 1000));
            } else if (getDayOfWeek(Long.parseLong(tempStr[0])) == 4 && getDayOfWeek(Long.parseLong(tempStr[1])) == 5) {
                if (newWed.equals("Closed")) {
                    newWed = getTimeString(Long.parseLong(tempStr[0])) + " ~ 12 AM";
                    newThr = "12 AM ~ " + getTimeString(Long.parseLong(tempStr[1]) + 60 * 1000);
                } else {
                    newWed += ", " + getTimeString(Long.parseLong(tempStr[0])) + " ~ 12 AM";
                    newThr = "12 AM ~ " + getTimeString(Long.parseLong(tempStr[1]) + 60 * 1000);
                }
            } else if (getDayOfWeek(Long.parseLong(tempStr[0])) == 5 && getDayOfWeek(Long.parseLong(tempStr[1])) == 5) {
                newThr = add(newThr, getTimeString(Long.parseLong(tempStr[0])) + " ~ " + getTimeString(Long.parseLong(tempStr[1]) + 60 * 1000));
            } else if (getDayOfWeek(Long.parseLong(tempStr[0])) == 5 && getDayOfWeek(Long.parseLong(tempStr[1])) == 6) {
                if (newThr.equals("Closed")) {
                    newThr = getTimeString(Long.parseLong(tempStr[0])) + " ~ 12 AM";
                    newFri = "12 AM ~ " + getTimeString(Long.parseLong(tempStr[1]) + 60 * 1000);
                } else {
                    newThr += ", " + getTimeString(Long.parseLong(tempStr[0])) + " ~ 12 AM";
                    newFri = "12 AM ~ " + getTimeString(Long.parseLong(tempStr[1]) + 60 * 1000);
                }
            } else if (getDayOfWeek(Long.parseLong(tempStr[0])) == 6) {
                newFri = getTimeString(Long.parseLong(tempStr[0])) + " ~ " + getTimeString(Long.parseLong(tempStr[1]) + 60 * 1000);
            }
        }
        if (!fri.equals("Closed")) {
            String[] tempStr = fri.split(" ~ ");

            // The same pattern, centred on Friday; the branch for both ends on day 6 appends to
            // newFri through add().
            if (getDayOfWeek(Long.parseLong(tempStr[1])) == 5) {
                newThr = add(newThr, getTimeString(Long.parseLong(tempStr[0])) + " ~ " + getTimeString(Long.parseLong(tempStr[1]) + 60 * 1000));
            } else if (getDayOfWeek(Long.parseLong(tempStr[0])) == 5 && getDayOfWeek(Long.parseLong(tempStr[1])) == 6) {
                if (newThr.equals("Closed")) {
                    newThr = getTimeString(Long.parseLong(tempStr[0])) + " ~ 12 AM";
                    newFri = "12 AM ~ " + getTimeString(Long.parseLong(tempStr[1]) + 60 * 1000);
                } else {
                    newThr += ", " + getTimeString(Long.parseLong(tempStr[0])) + " ~ 12 AM";
                    newFri = "12 AM ~ " + getTimeString(Long.parseLong(tempStr[1]) + 60 * 1000);
                }
            } else if (getDayOfWeek(Long.parseLong(tempStr[0])) == 6 && getDayOfWeek(Long.parseLong(tempStr[1])) == 6) {
                newFri = add(newFri, getTimeString(Long.parseLong(tempStr[0])) + " ~ " + getTimeString(Long.parseLong(tempStr[1]) + 60 * 1000));
            } else if (getDayOfWeek(Long.parseLong(tempStr[0])) == 6 && getDayOfWeek(Long.parseLong(tempStr[1])) == 7) {
                if (newFri.equals("Closed")) {
                    newFri = getTimeString(Long.parseLong(tempStr[0])) + " ~ 12 AM";
                    newSat = "12 AM ~ " + getTimeString(Long.parseLong(tempStr[1]) + 60 * 1000);
                } else {
                    newFri += ", " + getTimeString(Long.parseLong(tempStr[0])) + " ~ 12 AM";
                    newSat = "12 AM ~ " + getTimeString(Long.parseLong(tempStr[1]) + 60 * 1000);
                }
            } else if (getDayOfWeek(Long.parseLong(tempStr[0])) == 7) {
                newSat = getTimeString(Long.parseLong(tempStr[0])) + " ~ " + getTimeString(Long.parseLong(tempStr[1]) + 60 * 1000);
            }
        }
        if (!sat.equals("Closed")) {
            String[] tempStr = sat.split(" ~ ");

            // The same pattern, centred on Saturday; its spill past midnight lands on day 1,
            // Sunday.
            if (getDayOfWeek(Long.parseLong(tempStr[1])) == 6) {
                newFri = add(newFri, getTimeString(Long.parseLong(tempStr[0])) + " ~ " + getTimeString(Long.parseLong(tempStr[1]) + 60 * 1000));
            } else if (getDayOfWeek(Long.parseLong(tempStr[0])) == 6 && getDayOfWeek(Long.parseLong(tempStr[1])) == 7) {
                if (newFri.equals("Closed")) {
                    newFri = getTimeString(Long.parseLong(tempStr[0])) + " ~ 12 AM";
                    newSat = "12 AM ~ " + getTimeString(Long.parseLong(tempStr[1]) + 60 * 1000);
                } else {
                    newFri += ", " + getTimeString(Long.parseLong(tempStr[0])) + " ~ 12 AM";
                    newSat = "12 AM ~ " + getTimeString(Long.parseLong(tempStr[1]) + 60 * 1000);
                }
            } else if (getDayOfWeek(Long.parseLong(tempStr[0])) == 7 && getDayOfWeek(Long.parseLong(tempStr[1])) == 7) {
                newSat = add(newSat, getTimeString(Long.parseLong(tempStr[0])) + " ~ " + getTimeString(Long.parseLong(tempStr[1]) + 60 * 1000));
            } else if (getDayOfWeek(Long.parseLong(tempStr[0])) == 7 && getDayOfWeek(Long.parseLong(tempStr[1])) == 1) {
                if (newSat.equals("Closed")) {
                    newSat = getTimeString(Long.parseLong(tempStr[0])) + " ~ 12 AM";
                    newSun = "12 AM ~ " + getTimeString(Long.parseLong(tempStr[1]) + 60 * 1000);
                } else {
                    newSat += ", " + getTimeString(Long.parseLong(tempStr[0])) + " ~ 12 AM";
                    newSun = "12 AM ~ " + getTimeString(Long.parseLong(tempStr[1]) + 60 * 1000);
                }
            } else if (getDayOfWeek(Long.parseLong(tempStr[0])) == 1) {
                newSun = getTimeString(Long.parseLong(tempStr[0])) + " ~ " + getTimeString(Long.parseLong(tempStr[1]) + 60 * 1000);
            }
        }
        if (!sun.equals("Closed")) {
            String[] tempStr = sun.split(" ~ ");

            // The same pattern, centred on Sunday and its neighbours, Saturday and Monday.
            if (getDayOfWeek(Long.parseLong(tempStr[1])) == 7) {
                newSat = add(newSat, getTimeString(Long.parseLong(tempStr[0])) + " ~ " + getTimeString(Long.parseLong(tempStr[1]) + 60 * 1000));
            } else if (getDayOfWeek(Long.parseLong(tempStr[0])) == 7 && getDayOfWeek(Long.parseLong(tempStr[1])) == 1) {
                if (newSat.equals("Closed")) {
                    newSat = getTimeString(Long.parseLong(tempStr[0])) + " ~ 12 AM";
                    // Unlike the earlier blocks, the after-midnight part is put in front of any
                    // text Sunday already holds. Text "X" becomes "12 AM ~ end, X".
                    if (newSun.equals("Closed")) {
                        newSun = "12 AM ~ " + getTimeString(Long.parseLong(tempStr[1]) + 60 * 1000);
                    } else {
                        newSun = "12 AM ~ " + getTimeString(Long.parseLong(tempStr[1]) + 60 * 1000) + ", " + newSun;
                    }
                } else {
                    newSat += ", " + getTimeString(Long.parseLong(tempStr[0])) + " ~ 12 AM";
                    if (newSun.equals("Closed")) {
                        newSun = "12 AM ~ " + getTimeString(Long.parseLong(tempStr[1]) + 60 * 1000);
                    } else {
                        newSun = "12 AM ~ " + getTimeString(Long.parseLong(tempStr[1]) + 60 * 1000) + ", " + newSun;
                    }
                }
            } else if (getDayOfWeek(Long.parseLong(tempStr[0])) == 1 && getDayOfWeek(Long.parseLong(tempStr[1])) == 1) {
                newSun = add(newSun, getTimeString(Long.parseLong(tempStr[0])) + " ~ " + getTimeString(Long.parseLong(tempStr[1]) + 60 * 1000));
            } else if (getDayOfWeek(Long.parseLong(tempStr[0])) == 1 && getDayOfWeek(Long.parseLong(tempStr[1])) == 2) {
                if (newSun.equals("Closed")) {
                    newSun = getTimeString(Long.parseLong(tempStr[0])) + " ~ 12 AM";
                    // Monday was filled by earlier blocks, so the part after midnight from a
                    // Sunday range is put in front of that text instead of replacing it.
                    if (newMon.equals("Closed")) {
                        newMon = "12 AM ~ " + getTimeString(Long.parseLong(tempStr[1]) + 60 * 1000);
                    } else {
                        newMon = "12 AM ~ " + getTimeString(Long.parseLong(tempStr[1]) + 60 * 1000) + ", " + newMon;
                    }
                } else {
                    newSun += ", " + getTimeString(Long.parseLong(tempStr[0])) + " ~ 12 AM";
                    if (newMon.equals("Closed")) {
                        newMon = "12 AM ~ " + getTimeString(Long.parseLong(tempStr[1]) + 60 * 1000);
                    } else {
                        newMon = "12 AM ~ " + getTimeString(Long.parseLong(tempStr[1]) + 60 * 1000) + ", " + newMon;
                    }
                }
            } else if (getDayOfWeek(Long.parseLong(tempStr[0])) == 2) {
                // Even a range that starts on Monday goes in front of Monday's existing text,
                // through the conditional suffix, instead of through add().
                newMon = getTimeString(Long.parseLong(tempStr[0])) + " ~ " + getTimeString(Long.parseLong(tempStr[1]) + 60 * 1000) + (newMon.equals("Closed") ? "" : ", " + newMon);
            }
        }
        // The text views are set only after all seven blocks run, because later blocks can still
        // change any day's text, including Monday's.
        TextView tv_monday = findViewById(R.id.tv_monday);
        tv_monday.setText(newMon);
        TextView tv_tuesday = findViewById(R.id.tv_tuesday);
        tv_tuesday.setText(newTue);
        TextView tv_wednesday = findViewById(R.id.tv_wednesday);
        tv_wednesday.setText(newWed);
        TextView tv_thursday = findViewById(R.id.tv_thursday);
        tv_thursday.setText(newThr);
        TextView tv_friday = findViewById(R.id.tv_friday);
        tv_friday.setText(newFri);
        TextView tv_saturday = findViewById(R.id.tv_saturday);
        tv_saturday.setText(newSat);
        TextView tv_sunday = findViewById(R.id.tv_sunday);
        tv_sunday.setText(newSun);

        // The shared slot lists are cleared first, so slots from an earlier call, for this seller
        // or another, do not pile up.
        Commons.mons.clear();
        Commons.tues.clear();
        Commons.weds.clear();
        Commons.thrs.clear();
        Commons.fris.clear();
        Commons.sats.clear();
        Commons.suns.clear();
        // Each day's display text is turned into half-hour slot strings; a day still "Closed"
        // leaves its list empty.
        if (!newMon.equals("Closed")) {
            // A comma means two ranges joined by ", ", as in "9 AM ~ 12 PM, 2 PM ~ 5 PM". The
            // pieces are expanded in order, so the slots for the first range come before those for
            // the second.
            if (newMon.contains(",")) {
                String tmp[] = newMon.split(", ");
                Commons.mons.addAll(initTimes(tmp[0]));
                Commons.mons.addAll(initTimes(tmp[1]));
            } else
                Commons.mons.addAll(initTimes(newMon));
        }
        // The same expansion for Tuesday.
        if (!newTue.equals("Closed")) {
            if (newTue.contains(",")) {
                String tmp[] = newTue.split(", ");
                Commons.tues.addAll(initTimes(tmp[0]));
                Commons.tues.addAll(initTimes(tmp[1]));
            } else
                Commons.tues.addAll(initTimes(newTue));
        }
        // The same expansion for Wednesday.
        if (!newWed.equals("Closed")) {
            if (newWed.contains(",")) {
                String tmp[] = newWed.split(", ");
                Commons.weds.addAll(initTimes(tmp[0]));
                Commons.weds.addAll(initTimes(tmp[1]));
            } else
                Commons.weds.addAll(initTimes(newWed));
        }
        // The same expansion for Thursday.
        if (!newThr.equals("Closed")) {
            if (newThr.contains(",")) {
                String tmp[] = newThr.split(", ");
                Commons.thrs.addAll(initTimes(tmp[0]));
                Commons.thrs.addAll(initTimes(tmp[1]));
            } else
                Commons.thrs.addAll(initTimes(newThr));
        }
        // The same expansion for Friday.
        if (!newFri.equals("Closed")) {
            if (newFri.contains(",")) {
                String tmp[] = newFri.split(", ");
                Commons.fris.addAll(initTimes(tmp[0]));
                Commons.fris.addAll(initTimes(tmp[1]));
            } else
                Commons.fris.addAll(initTimes(newFri));
        }
        // The same expansion for Saturday.
        if (!newSat.equals("Closed")) {
            if (newSat.contains(",")) {
                String tmp[] = newSat.split(", ");
                Commons.sats.addAll(initTimes(tmp[0]));
                Commons.sats.addAll(initTimes(tmp[1]));
            } else
                Commons.sats.addAll(initTimes(newSat));
        }
        // The same expansion for Sunday.
        if (!newSun.equals("Closed")) {
            if (newSun.contains(",")) {
                String tmp[] = newSun.split(", ");
                Commons.suns.addAll(initTimes(tmp[0]));
                Commons.suns.addAll(initTimes(tmp[1]));
            } else
                Commons.suns.addAll(initTimes(newSun));
        }
    }

    /** A day that already holds a range keeps it, and the new range follows after ", ". */
    String add(String day, String range) {
        // For example, add("Closed", "9 AM ~ 5 PM") gives "9 AM ~ 5 PM", and add("9 AM ~ 12 PM",
        // "2 PM ~ 5 PM") gives "9 AM ~ 12 PM, 2 PM ~ 5 PM".
        return day.equals("Closed") ? range : day + ", " + range;
    }

    public ArrayList<String> initTimes(String time_string) {
        ArrayList<String> result = new ArrayList<>();
        // Both ends are attached to today's date, so the slots only mean times of day; the weekday
        // they belong to is set by which list the caller adds them to.
        String date_string = getDateString(getCurrentTimeStamp());
        String tmp_str[] = time_string.split(" ~ ");
        // An end of "12 AM" means midnight at the close of the range. Rewriting it to "11:59 PM"
        // keeps the end later than the start on the same date; parsing "12 AM" on that date would
        // give the start of the day.
        if (tmp_str[1].equals("12 AM")) tmp_str[1] = "11:59 PM";
        String start_time_stamp = date_string + " " + tmp_str[0];
        String end_time_stamp = date_string + " " + tmp_str[1];
        long start_timestamp = getTimestamp(start_time_stamp);
        long end_timestamp;
        // Only the rewritten midnight end is parsed with getTimestampMin; every other end uses
        // getTimestamp, like the start.
        if (tmp_str[1].equals("11:59 PM"))
            end_timestamp = getTimestampMin(end_time_stamp);
        else
            end_timestamp = getTimestamp(end_time_stamp);

        Log.d("start_end_timestamp===>", start_timestamp + ":" + end_timestamp);
        Log.d("start_end_timestring==>", getTimeString(start_timestamp) + ":" + getTimeString(end_timestamp));

        // 30 minutes in milliseconds, which is 1,800,000.
        long interval = 30 * 60 * 1000;
        long cnt = start_timestamp;
        // The comparison is strict, so the end itself never becomes a slot. For ends that parse
        // two hours apart, slots are added at start, +30, +60 and +90 minutes, four in all.
        while (cnt < end_timestamp) {
            result.add(getTimeMinString(cnt));
            cnt += interval;
        }
        return result;
    }
}
