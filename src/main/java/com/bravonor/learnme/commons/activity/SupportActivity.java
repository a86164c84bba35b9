/*
 * Shows a support screen that closes when the back view is tapped. When it is opened with the
 * extra "activity" set to "booking", it also shows a line naming the service and date of
 * Commons.bookingModel, so that booking must be set before this screen opens.
 */
package com.bravonor.learnme.commons.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bravonor.learnme.R;
import com.bravonor.learnme.commons.common.BaseActivity;
import com.bravonor.learnme.commons.common.Commons;

public class SupportActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // equals is called on the literal, so a missing extra, which reads as null, skips the
        // booking line instead of throwing.
        if ("booking".equals(getIntent().getStringExtra("activity"))) {
            TextView tvBooking = findViewById(R.id.tv_booking);
            tvBooking.setText("About your booking: " + Commons.bookingModel.getService_name() + " on "
                    + getDateString(Commons.bookingModel.getService_date())
                    + ". Please name this booking in your message.");
            tvBooking.setVisibility(View.VISIBLE);
        }
    }
}
