// Stand-in for the live video call screen: no live-video service can be had here, so it only shows the
// other party of Commons.bookingModel and an end-call button.
package com.bravonor.learnme.livevideo.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravonor.learnme.R;
import com.bravonor.learnme.commons.common.BaseActivity;
import com.bravonor.learnme.commons.common.Commons;
import com.bumptech.glide.Glide;

/**
 * Takes nothing from the starting intent: it reads only the static Commons fields.
 */
public class VideoChatView extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_chat);

        TextView tvName = findViewById(R.id.tv_name);
        ImageView imvUser = findViewById(R.id.imv_user);
        // Commons.thisUser and Commons.bookingModel are read without null checks, so both must be
        // set before this screen starts. Only type "buyer" sees the seller; any other type sees
        // the buyer.
        if (Commons.thisUser.getType().equals("buyer")) {
            tvName.setText(Commons.bookingModel.getSeller_name());
            // The avatar drawable shows until the picture has loaded.
            Glide.with(this).load(Commons.bookingModel.getSeller_picture()).placeholder(R.drawable.avatar).into(imvUser);
        } else {
            tvName.setText(Commons.bookingModel.getBuyer_name());
            Glide.with(this).load(Commons.bookingModel.getBuyer_picture()).placeholder(R.drawable.avatar).into(imvUser);
        }
        findViewById(R.id.btn_end).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ending the call only finishes this activity.
                finish();
            }
        });
    }
}
