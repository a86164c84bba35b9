/*
 * Lets the user pick a role when joining. Tapping the buyer row passes "buyer" to setType and
 * opens HomeActivity. Tapping the seller row passes "seller" and opens SigninActivity.
 */
package com.bravonor.learnme.commons.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bravonor.learnme.R;
import com.bravonor.learnme.buyer.HomeActivity;
import com.bravonor.learnme.commons.common.BaseActivity;
import com.bravonor.learnme.commons.common.SessionManager;

public class JoinActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join);
        setupUI(findViewById(R.id.activity),this);
        // One SessionManager is created for this screen and captured by both click listeners, so
        // each tap writes through the same instance.
        final SessionManager sessionManager=new SessionManager(this);
        findViewById(R.id.lin_buyer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sessionManager.setType("buyer");
                Intent intent=new Intent(JoinActivity.this, HomeActivity.class);
                startActivity(intent);
                // Finishing removes this chooser from the back stack, so pressing back on the next
                // screen does not return here.
                finish();
            }
        });
        findViewById(R.id.lin_seller).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sessionManager.setType("seller");
                Intent intent=new Intent(JoinActivity.this, com.bravonor.learnme.commons.activity.SigninActivity.class);
                startActivity(intent);
                finish();
            }
        });

    }
}
