/*
 * Shows the help layout; its only behavior is the back control, which finishes the activity and
 * returns to the previous screen.
 */
package com.bravonor.learnme.commons.activity;

import android.os.Bundle;
import android.view.View;

import com.bravonor.learnme.R;
import com.bravonor.learnme.commons.common.BaseActivity;

public class HelpActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
