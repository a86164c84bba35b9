/*
 * Shows one image full screen, loaded by Glide from the "image" extra with a placeholder until it
 * arrives. Tapping the image or the back view closes the screen by running the shared-element
 * transition in reverse.
 */
package com.bravonor.learnme.commons.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bravonor.learnme.R;
import com.bravonor.learnme.commons.common.BaseActivity;
import com.bumptech.glide.Glide;

public class ViewImageActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_image);

        ImageView imvImage = findViewById(R.id.imv_image);
        // Shared-element transitions pair views by this name, so the view on the opening screen
        // must carry the same transition name.
        imvImage.setTransitionName(getString(R.string.transition));
        Glide.with(this).load(getIntent().getStringExtra("image")).placeholder(R.drawable.photo).into(imvImage);

        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                supportFinishAfterTransition();
            }
        };
        imvImage.setOnClickListener(close);
        findViewById(R.id.back).setOnClickListener(close);
    }
}
