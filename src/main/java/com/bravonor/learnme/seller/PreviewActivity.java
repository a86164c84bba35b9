/*
 * Renders the current seller's profile screen from the shared Commons.thisUser and
 * Commons.thisSeller objects. It shows the name, picture, joined service names, rating,
 * description, weekly availability, a fully expanded list of services with their time and price
 * rows, and a reviews or portfolio panel. onCreate binds the fixed fields, wires the back button
 * and the two tab labels, then builds the reviews panel and the service list. The list's pixel
 * height is set once by a layout callback from the total row count times Commons.height, and the
 * expand and collapse listeners then add or subtract one group's child rows from the shared
 * params. Review rows come from three in-code arrays kept in reviewModelArrayList, with two shown
 * until the show-more label is tapped.
 */
package com.bravonor.learnme.seller;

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

import com.bravonor.learnme.R;
import com.bravonor.learnme.commons.adapter.CustomExpandableListAdapterAppointment;
import com.bravonor.learnme.commons.common.BaseActivity;
import com.bravonor.learnme.commons.common.Commons;
import com.bravonor.learnme.commons.model.ReviewModel;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.willy.ratingbar.ScaleRatingBar;

import java.util.ArrayList;

/**
 * Shows the current seller's profile as buyers would see it, read from Commons.thisUser and
 * Commons.thisSeller; Commons.preview stays true until the screen closes.
 */
public class PreviewActivity extends BaseActivity {
    ExpandableListView expandableListView;
    ExpandableListAdapter expandableListAdapter;
    /**
     * Assigned in setHeight's layout callback and then adjusted by the group expand and collapse
     * listeners, so it holds the list's running height in pixels.
     */
    ViewGroup.LayoutParams params;
    /**
     * myCellLayout is scratch space for the row being inflated in loadPortofolio, loadReviews and
     * getShowMore; only the container it is added to keeps that row.
     */
    LinearLayout myCellLayout, linPortofolioContainer, linReviewContainer;
    LinearLayout linReviews;
    /**
     * Filled by loadReviews with all three review models and read by getShowMore to rebuild the
     * full list; cleared on each loadReviews call so reopening the tab does not duplicate entries.
     */
    ArrayList<ReviewModel> reviewModelArrayList = new ArrayList<>();

    int height = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);

        // Set before any view is bound; cleared when the screen closes, however it is left.
        Commons.preview = true;

        linReviews = findViewById(R.id.lin_reviews);
        linReviewContainer = findViewById(R.id.lin_review_container);
        linPortofolioContainer = findViewById(R.id.lin_portofolio_container);

        TextView tvName = findViewById(R.id.tv_name);
        tvName.setText(Commons.thisUser.getUser_name());

        ImageView imvUser = findViewById(R.id.imv_user);
        Glide.with(this).load(Commons.thisUser.getPicture()).placeholder(R.drawable.avatar).into(imvUser);

        // Joins service names with commas, e.g. Math and Piano give "Math, Piano"; with no
        // services the label stays empty.
        String serviceName = "";
        for( int i = 0 ; i <  Commons.thisSeller.serviceModels.size() ; i++) {
            serviceName += Commons.thisSeller.serviceModels.get(i).getName();
            if( i < Commons.thisSeller.serviceModels.size() - 1) serviceName += ", ";
        }
        TextView tvCategorie = findViewById(R.id.tv_categorie);
        tvCategorie.setText(serviceName);

        ScaleRatingBar simpleRatingBar = findViewById(R.id.simpleRatingBar); // initiate a rating bar
        simpleRatingBar.setRating(Commons.thisSeller.getRating());

        TextView tvRating = findViewById(R.id.tv_rating);
        tvRating.setText(String.valueOf(Commons.thisSeller.getRating()));
        // String.valueOf on a float 0 gives "0.0", so a zero rating is rewritten as "0"; other
        // values keep their decimal form, e.g. 4.5 shows "4.5".
        if( Commons.thisSeller.getRating() == 0) {
            tvRating.setText("0");
        }

        TextView tvReviewCount = findViewById(R.id.tv_count);
        tvReviewCount.setText("(" + Commons.thisSeller.getCount() + " Reviews)");

        TextView tvDescription = findViewById(R.id.tv_description);
        tvDescription.setText(Commons.thisSeller.getDescription());

        TextView tvLanguage = findViewById(R.id.tv_languages);
        tvLanguage.setText(Commons.thisSeller.getLanguages());

        TextView tvTools = findViewById(R.id.tv_tools);
        tvTools.setText(Commons.thisSeller.getTools());

        TextView tvMon = findViewById(R.id.tv_monday);
        tvMon.setText(Commons.thisSeller.availableTimeModel.getMon());

        TextView tvTue = findViewById(R.id.tv_tuesday);
        tvTue.setText(Commons.thisSeller.availableTimeModel.getTue());

        TextView tvWed = findViewById(R.id.tv_wednesday);
        tvWed.setText(Commons.thisSeller.availableTimeModel.getWed());

        TextView tvThr = findViewById(R.id.tv_thursday);
        tvThr.setText(Commons.thisSeller.availableTimeModel.getThr());

        TextView tvFri = findViewById(R.id.tv_friday);
        tvFri.setText(Commons.thisSeller.availableTimeModel.getFri());

        TextView tvSat = findViewById(R.id.tv_saturday);
        tvSat.setText(Commons.thisSeller.availableTimeModel.getSat());

        TextView tvSun = findViewById(R.id.tv_sunday);
        tvSun.setText(Commons.thisSeller.availableTimeModel.getSun());


        ImageView imvBack = findViewById(R.id.back);
        imvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared here as well as in onDestroy, so the flag is already false when the
                // previous screen resumes.
                Commons.preview = false;
                finish();
            }
        });

        TextView tvShowMore = findViewById(R.id.tv_showmore);
        tvShowMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView tvShowMore = findViewById(R.id.tv_showmore);
                // Hidden once the full list is shown; loadReviews makes it visible again when the
                // reviews tab is reopened.
                tvShowMore.setVisibility(View.GONE);
                getShowMore();
            }
        });

        TextView tvPortopolio = findViewById(R.id.tv_potofolio);
        tvPortopolio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView tvReview = findViewById(R.id.tv_review);
                tvReview.setTextColor(getColor(R.color.colorLightBlack));

                TextView tvPortopolio = findViewById(R.id.tv_potofolio);
                tvPortopolio.setTextColor(getColor(R.color.colorBlack));

                // loadPortofolio clears and re-inflates every image on each tap, so repeated taps
                // do not stack duplicates.
                loadPortofolio();
                linReviewContainer.setVisibility(View.GONE);
                linPortofolioContainer.setVisibility(View.VISIBLE);
            }
        });

        TextView tvReview = findViewById(R.id.tv_review);
        tvReview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView tvReview = findViewById(R.id.tv_review);
                tvReview.setTextColor(getColor(R.color.colorBlack));

                TextView tvPortopolio = findViewById(R.id.tv_potofolio);
                tvPortopolio.setTextColor(getColor(R.color.colorLightBlack));

                // Reloading resets the list to two visible rows and restores the show-more label.
                loadReviews();
                linReviewContainer.setVisibility(View.VISIBLE);
                linPortofolioContainer.setVisibility(View.GONE);
            }
        });
        // The reviews panel is built first as the default tab; loadCategory only queues the height
        // callback, which runs after the first layout pass.
        loadReviews();
        loadCategory();
    }

    private void loadCategory() {
        expandableListView = findViewById(R.id.expandableListView);
        expandableListAdapter = new CustomExpandableListAdapterAppointment(this, Commons.thisSeller);
        expandableListView.setAdapter(expandableListAdapter);
        // Registered before expandGroup so the callback's height, computed for every row, applies
        // once the list is laid out.
        setHeight();

        // Groups are expanded before the expand listener exists, so these calls do not add to
        // params; setHeight already counts their child rows, and params is not yet assigned at
        // this point.
        for (int i = 0; i < expandableListAdapter.getGroupCount(); i++) {
            expandableListView.expandGroup(i);
        }

        Log.d("ExpandableView===1===>", Commons.height + " : " + expandableListView.getMeasuredHeight());

        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Adds one row height per child of the expanded group, e.g. 3 time-price rows with
                // Commons.height 100 add 300 pixels.
                params.height = params.height + Commons.thisSeller.serviceModels.get(groupPosition).timePriceModels.size() * Commons.height;
                expandableListView.setLayoutParams(params);
            }
        });

        expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                // Mirror of the expand listener: subtracts the same child rows, so collapsing and
                // re-expanding a group returns to the starting height.
                params.height = params.height - Commons.thisSeller.serviceModels.get(groupPosition).timePriceModels.size() * Commons.height;
                expandableListView.setLayoutParams(params);
            }
        });

        // Child rows are display-only; consume clicks
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                return true;
            }
        });


    }

    public  void setHeight() {

        // After the first layout pass, size the list to fit every group and child row
        expandableListView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout()
                    {
                        // Removing itself first makes this run once; without it every later layout
                        // pass, including those from setLayoutParams below, would reset the height
                        // and drop any expand or collapse adjustments. Versions before Jelly Bean
                        // only have the older method name.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            expandableListView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            expandableListView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                        expandableListView.getMeasuredWidth();

                        // Counts every time-price row across services; the list shows one row per
                        // service plus one per child, e.g. services with 3 and 1 children give 4 +
                        // 2 = 6 rows, or 6 × Commons.height pixels.
                        int cntChild = 0;
                        for (int i=0; i< Commons.thisSeller.serviceModels.size(); i++) {
                            for (int j = 0; j< Commons.thisSeller.serviceModels.get(i).timePriceModels.size(); j++ ) {
                                cntChild++;
                            }
                        }
                        int rowCount = cntChild + Commons.thisSeller.serviceModels.size();

                        Log.d("ExpandableView======>", Commons.height + " : " + expandableListView.getMeasuredHeight());
                        params = expandableListView.getLayoutParams();
                        params.height = Commons.height * rowCount;
                        expandableListView.setLayoutParams(params);
                    }
                });

    }

    public void loadPortofolio() {
        // Cleared first so each tab tap rebuilds the images from
        // Commons.thisSeller.portopolioModels instead of appending.
        linPortofolioContainer.removeAllViews();
        for( int i = 0 ; i < Commons.thisSeller.portopolioModels.size() ; i++) {
            myCellLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_portofolio, null);

            ImageView portofolio = myCellLayout.findViewById(R.id.imv_portofolio);

            Glide.with(this).load(Commons.thisSeller.portopolioModels.get(i).getImage()).placeholder(R.drawable.avatar).into(portofolio);

            linPortofolioContainer.addView(myCellLayout);
        }
    }

    @Override
    public void onDestroy() {
        Commons.preview = false;
        super.onDestroy();
    }

    public void loadReviews() {
        String buyerName[] = {"Alex Reader", "Sam Tailor", "Chris Morgan"};
        // Values are multiplied by 1000 both before formatting and before storing, so getShowMore
        // passes the stored service date straight to getDateTimeString.
        long serviceDate[] = {1590791634, 1590851634, 1590881634};
        float rating[] = {5.0f, 4.5f, 4.0f};
        linReviews.removeAllViews();
        TextView tvShowMore = findViewById(R.id.tv_showmore);
        tvShowMore.setVisibility(View.VISIBLE);

        reviewModelArrayList.clear();

        // Three entries, matching the array lengths; all are stored in reviewModelArrayList but
        // only indices 0 and 1 are added to the screen, leaving the third for getShowMore.
        for( int i = 0 ; i < 3 ; i++) {

            myCellLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_review, null);
            ImageView imvUser = myCellLayout.findViewById(R.id.imv_user);
            TextView tvName = myCellLayout.findViewById(R.id.tv_name);
            TextView tvServiceTime = myCellLayout.findViewById(R.id.tv_time);
            TextView tvReview = myCellLayout.findViewById(R.id.tv_reivew);
            ScaleRatingBar simpleRatingBar = myCellLayout.findViewById(R.id.simpleRatingBar); // initiate a rating bar

            ReviewModel reviewModel = new ReviewModel();

            if( i < 2) {
                tvName.setText(buyerName[i]);
                tvServiceTime.setText(getDateTimeString(serviceDate[i] * 1000));
                simpleRatingBar.setRating(rating[i]);

                linReviews.addView(myCellLayout);
            }
            reviewModel.setId(String.valueOf(i));
            reviewModel.setBuyer_name(buyerName[i]);
            reviewModel.setService_date(serviceDate[i] * 1000);
            reviewModel.setRating(rating[i]);


            reviewModelArrayList.add(reviewModel);
        }
    }

    public void getShowMore() {
        // Replaces the two visible rows with one row per stored model, so the list shows all three
        // rather than five.
        linReviews.removeAllViews();
        for( int i = 0 ; i < reviewModelArrayList.size() ; i++) {
            myCellLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_review, null);
            ImageView imvUser = myCellLayout.findViewById(R.id.imv_user);
            TextView tvServiceTime = myCellLayout.findViewById(R.id.tv_time);
            TextView tvReview = myCellLayout.findViewById(R.id.tv_reivew);
            ScaleRatingBar simpleRatingBar = myCellLayout.findViewById(R.id.simpleRatingBar); // initiate a rating bar
            TextView tvName = myCellLayout.findViewById(R.id.tv_name);
            tvName.setText(reviewModelArrayList.get(i).getBuyer_name());
            tvServiceTime.setText(getDateTimeString(reviewModelArrayList.get(i).getService_date()));
            simpleRatingBar.setRating(reviewModelArrayList.get(i).getRating());
            linReviews.addView(myCellLayout);
        }
    }

}
