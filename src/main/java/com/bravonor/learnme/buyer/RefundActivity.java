/*
 * Sends either a cancellation or a rejection, with a typed reason, for the booking held in
 * Commons.bookingModel. The "content" intent extra picks the wording and is passed to the server
 * unchanged: "reject" changes the title and the success toast, and any other value reads as a
 * cancel. The header shows the service, the date and the other party's name, chosen by the type in
 * Commons.thisUser. cancelBooking shows the spinner, posts id, reason and content, and closes the
 * screen only when result_code is "200".
 */
package com.bravonor.learnme.buyer;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.bravonor.learnme.R;
import com.bravonor.learnme.commons.common.Apis;
import com.bravonor.learnme.commons.common.BaseActivity;
import com.bravonor.learnme.commons.common.Commons;
import com.wang.avi.AVLoadingIndicatorView;

import org.json.JSONException;
import org.json.JSONObject;

public class RefundActivity extends BaseActivity {
    AVLoadingIndicatorView progressBar;
    /**
     * Taken from the intent extra "content". Callers must supply it, because getStringExtra
     * returns null when it is absent and the equals calls would then throw.
     */
    String content;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund);
        setupUI(findViewById(R.id.activity), this);
        progressBar = findViewById(R.id.loading_bar);
        content = getIntent().getStringExtra("content");
        if (content.equals("reject"))
            ((TextView) findViewById(R.id.tv_title)).setText("Reject Booking");

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_servicename)).setText(Commons.bookingModel.getService_name());
        // A buyer sees the seller's name; any other type sees the buyer's name.
        if (Commons.thisUser.getType().equals("buyer"))
            ((TextView) findViewById(R.id.tv_name)).setText(Commons.bookingModel.getSeller_name());
        else
            ((TextView) findViewById(R.id.tv_name)).setText(Commons.bookingModel.getBuyer_name());
        ((TextView) findViewById(R.id.tv_date)).setText(getDateTimeString(Commons.bookingModel.getService_date()));

        final EditText edtReason = findViewById(R.id.edt_reason);
        findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String reason = edtReason.getText().toString().trim();
                // The reason is trimmed first, so whitespace alone counts as empty and no request
                // is sent.
                if (reason.length() == 0) {
                    edtReason.setError("Please enter the reason.");
                    return;
                }
                cancelBooking(reason);
            }
        });
    }

    public void cancelBooking(String reason) {
        progressBar.setVisibility(View.VISIBLE);
        AndroidNetworking.post(Apis.cancelBooking)
                .addBodyParameter("id", Commons.bookingModel.getId())
                .addBodyParameter("reason", reason)
                .addBodyParameter("content", content)
                .setTag(this)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressBar.setVisibility(View.GONE);
                        try {
                            // On any other code the server's message is shown and the screen stays
                            // open, so the user can send again.
                            if (response.getString("result_code").equals("200")) {
                                // The toast matches the action chosen by content.
                                showToast(content.equals("reject") ? "Rejected!" : "Cancelled!");
                                finish();
                            } else
                                showToast(response.getString("message"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showToast("Network issue!");
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        progressBar.setVisibility(View.GONE);
                        showToast("Network issue!");
                    }
                });
    }
}
