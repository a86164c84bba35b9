/*
 * Shows a welcome screen with two entry points: the help icon opens HelpActivity and the profile
 * label opens GeneralProfileActivity.
 */
package com.bravonor.learnme.seller;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravonor.learnme.R;
import com.bravonor.learnme.commons.activity.HelpActivity;
import com.bravonor.learnme.commons.common.BaseActivity;

public class WelcomeProfile extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_profile);

        ImageView imvHelp = findViewById(R.id.imv_help);
        imvHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WelcomeProfile.this, HelpActivity.class);
                startActivity(intent);
            }
        });

        TextView tvCreateProfile = findViewById(R.id.tv_profile);
        tvCreateProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen is not finished, so pressing back from the profile screen returns
                // here.
                Intent intent = new Intent(WelcomeProfile.this, GeneralProfileActivity.class);
                startActivity(intent);
            }
        });

    }
}
