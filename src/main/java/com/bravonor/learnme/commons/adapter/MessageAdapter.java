/*
 * Renders chat conversation rows from MessageModel items, each with sender name, message text,
 * formatted time, avatar and read/unread indicators. Rows reuse a ViewHolder kept in the view's
 * tag; each bind first hides the optional indicators and then shows only the ones the current
 * message needs. Commons.thisUser decides which indicator set applies, and lastPosition carries
 * the scroll direction from one getView call to the next to pick the entry animation.
 */
package com.bravonor.learnme.commons.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravonor.learnme.R;
import com.bravonor.learnme.commons.common.BaseActivity;
import com.bravonor.learnme.commons.common.Commons;
import com.bravonor.learnme.commons.model.MessageModel;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class MessageAdapter extends BaseAdapter {

    Context context;
    ArrayList<MessageModel> datas = new ArrayList<>();
    /**
     * Position of the last row bound; starting at -1 makes the first row count as moving down the
     * list.
     */
    private int lastPosition = -1;

    public MessageAdapter(Context context) {
        this.context = context;
    }

    /**
     * Swaps in the caller's list reference; the adapter does not redraw by itself, so callers
     * follow with notifyDataSetChanged.
     */
    public void setDatas(ArrayList<MessageModel> data) {
        this.datas = data;
    }

    @Override
    public int getCount() {

        return datas.size();
    }

    @Override
    public MessageModel getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches one inflated row's child views so rebinding skips findViewById.
     */
    private static class ViewHolder {
        TextView txtName;
        TextView txtMessage;
        TextView txtTime;
        ImageView imvUser;
        ImageView imvOne;
        ImageView imvTwo;
        TextView txtBage;
        FrameLayout frmBage;
    }

    @Override
    public int getViewTypeCount() {

        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        MessageModel message = getItem(position);

        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.layout_message, parent, false);

            viewHolder.txtName = convertView.findViewById(R.id.tv_name);
            viewHolder.txtMessage = convertView.findViewById(R.id.tv_message);
            viewHolder.txtTime = convertView.findViewById(R.id.tv_time);
            viewHolder.imvUser = convertView.findViewById(R.id.imv_user);
            viewHolder.imvOne = convertView.findViewById(R.id.imv_one);
            viewHolder.imvTwo = convertView.findViewById(R.id.imv_two);
            viewHolder.txtBage = convertView.findViewById(R.id.tv_bage);
            viewHolder.frmBage = convertView.findViewById(R.id.frm_bage);
            convertView.setTag(viewHolder);
        } else {
            // A recycled row may still show the previous message's indicators, so they are hidden
            // before this message decides which to show; freshly inflated rows start from the
            // layout's defaults.
            viewHolder = (ViewHolder) convertView.getTag();
            viewHolder.imvOne.setVisibility(View.GONE);
            viewHolder.imvTwo.setVisibility(View.GONE);
            viewHolder.frmBage.setVisibility(View.GONE);
        }

        // Direction follows scrolling: with lastPosition 4, row 5 slides up from the bottom and
        // row 3 slides down from the top.
        Animation animation = AnimationUtils.loadAnimation(context, (position > lastPosition) ?
                R.anim.up_from_bottom : R.anim.down_from_top);
        convertView.startAnimation(animation);
        lastPosition = position;

        viewHolder.txtName.setText(message.getName());
        viewHolder.txtMessage.setText(message.getMessage());
        // The stored time is a numeric string parsed as a long; a non-numeric value throws
        // NumberFormatException here.
        viewHolder.txtTime.setText(BaseActivity.getDateTimeString(Long.parseLong(message.getTime())));
        Glide.with(context).load(message.getPhoto()).placeholder(R.drawable.avatar).into(viewHolder.imvUser);

        // For the user's own messages, a bage of 0 shows the second icon, while any other count
        // shows the first icon plus the badge with that number; other people's messages show only
        // the badge, and only when the count is non-zero.
        if(message.getSenderId().equals(Commons.thisUser.getId())) {

            if(message.getBage() == 0)
                viewHolder.imvTwo.setVisibility(View.VISIBLE);
            else {
                viewHolder.imvOne.setVisibility(View.VISIBLE);
                viewHolder.frmBage.setVisibility(View.VISIBLE);
                viewHolder.txtBage.setText(String.valueOf(message.getBage()));
            }

        } else {

            if(message.getBage() != 0) {
                viewHolder.frmBage.setVisibility(View.VISIBLE);
                viewHolder.txtBage.setText(String.valueOf(message.getBage()));
            }
        }

        return convertView;
    }


}
