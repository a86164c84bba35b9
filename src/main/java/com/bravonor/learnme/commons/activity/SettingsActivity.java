/*
 * Shows the settings menu: profile editing, payout schedule, refunds and sign-out, each opened
 * from its own row. The profile row is hidden unless the stored session is logged in with type
 * "seller". Sign-out clears the session through SessionManager and then closes every activity in
 * the task.
 */
package com.bravonor.learnme.commons.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bravonor.learnme.R;
import com.bravonor.learnme.commons.common.BaseActivity;
import com.bravonor.learnme.commons.common.Commons;
import com.bravonor.learnme.commons.common.SessionManager;
import com.bravonor.learnme.seller.GeneralProfileActivity;

public class SettingsActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tvProfile = findViewById(R.id.tv_edit_profile);
        SessionManager sessionManager = new SessionManager(this);
        // The literal comes first in "seller".equals, so a null stored type also hides the row.
        if (!sessionManager.isLoggedIn() || !"seller".equals(sessionManager.getType())) {
            tvProfile.setVisibility(View.GONE);
        }
        tvProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before startActivity, so the value is already in Commons when the profile
                // screen starts.
                Commons.activityName = "SettingActivity";
                Intent intent = new Intent(SettingsActivity.this, GeneralProfileActivity.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.tv_payout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingsActivity.this, PayoutScheduleActivity.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.tv_refunds).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingsActivity.this, RefundsActivity.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.tv_signout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SessionManager(SettingsActivity.this).logoutUser();
                // finishAffinity closes this screen and every activity below it in the task, so
                // back cannot return to a signed-in screen.
                finishAffinity();
            }
        });
    }
}
