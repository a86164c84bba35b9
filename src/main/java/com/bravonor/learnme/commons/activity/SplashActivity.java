/*
 * Chooses the first real screen at launch from the stored session. A logged-in user's saved
 * profile is copied into Commons.thisUser, so other screens have it without signing in again. It
 * then routes by type the same way sign-in does; with no login the user goes to JoinActivity.
 */
package com.bravonor.learnme.commons.activity;

import android.content.Intent;
import android.os.Bundle;

import com.bravonor.learnme.R;
import com.bravonor.learnme.buyer.HomeActivity;
import com.bravonor.learnme.commons.common.BaseActivity;
import com.bravonor.learnme.commons.common.Commons;
import com.bravonor.learnme.commons.common.SessionManager;
import com.bravonor.learnme.seller.HomeSellerActivity;
import com.bravonor.learnme.seller.WelcomeProfile;

public class SplashActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        SessionManager sessionManager = new SessionManager(this);
        Intent intent;
        if (sessionManager.isLoggedIn()) {
            Commons.thisUser.setId(sessionManager.getUserId());
            Commons.thisUser.setFirst_name(sessionManager.getFirstName());
            Commons.thisUser.setLast_name(sessionManager.getSurName());
            Commons.thisUser.setUser_name(sessionManager.getUserName());
            Commons.thisUser.setEmail(sessionManager.getEmail());
            Commons.thisUser.setPhone(sessionManager.getPhone());
            Commons.thisUser.setPicture(sessionManager.getUserImage());
            Commons.thisUser.setType(sessionManager.getType());
            if (sessionManager.getType().equals("seller")) {
                // "0".equals treats a missing is_profile value as a finished profile.
                if ("0".equals(sessionManager.getIsProfile())) {
                    intent = new Intent(this, WelcomeProfile.class);
                } else {
                    intent = new Intent(this, HomeSellerActivity.class);
                }
            } else {
                intent = new Intent(this, HomeActivity.class);
            }
        } else {
            intent = new Intent(this, JoinActivity.class);
        }
        startActivity(intent);
        // Finished after starting the next screen, so back never returns to the splash screen.
        finish();
    }
}
