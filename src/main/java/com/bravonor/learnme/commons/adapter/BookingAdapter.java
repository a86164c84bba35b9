/*
 * Turns a list of BookingModel into rows built from one layout, recycling views through a
 * ViewHolder kept in each view's tag. Commons.thisUser's type decides both which party a row shows
 * and which view type it reports, so that user must be set before the list draws. setDatas only
 * replaces the reference and does not notify the list view.
 */
package com.bravonor.learnme.commons.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravonor.learnme.R;
import com.bravonor.learnme.commons.activity.BookActivity;
import com.bravonor.learnme.commons.common.BaseActivity;
import com.bravonor.learnme.commons.common.Commons;
import com.bravonor.learnme.commons.model.BookingModel;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * Booking rows for BookActivity and BookHistoryActivity: the other party (a buyer sees the seller,
 * a seller the buyer), the service, the date and the state. The view type picks the row's swipe
 * menu in BookActivity, and the row's menu image opens it there.
 */
public class BookingAdapter extends BaseAdapter {

    /** Indexed by the booking state "0".."5". */
    static final String[] STATES = {"Requested", "Accepted - to pay", "Scheduled", "Done", "Cancelled", "Rejected"};

    /**
     * getView checks this too: rows get a working menu only when it is a BookActivity.
     */
    Context context;
    /**
     * Starts empty, so getCount is 0 before setDatas is called. setDatas stores the caller's list
     * itself, not a copy, so later changes the caller makes to that list are seen here.
     */
    ArrayList<BookingModel> datas = new ArrayList<>();

    public BookingAdapter(Context context) {
        this.context = context;
    }

    /**
     * Passing null makes getCount throw the next time the list asks for it.
     */
    public void setDatas(ArrayList<BookingModel> data) {
        this.datas = data;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public BookingModel getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row's position serves as its id.
        return position;
    }

    /** 0 buyer, 1 buyer with a booking to pay, 2 seller, 3 seller with a request to answer. */
    @Override
    public int getItemViewType(int position) {
        String state = getItem(position).getState();
        // For a buyer, state "1" gives 1 and any other state gives 0. For any type other than
        // exactly "buyer", state "0" gives 3 and any other state gives 2.
        if (Commons.thisUser.getType().equals("buyer"))
            return state.equals("1") ? 1 : 0;
        return state.equals("0") ? 3 : 2;
    }

    @Override
    public int getViewTypeCount() {
        // getItemViewType returns 0..3, and each type it returns must be less than this count.
        return 4;
    }

    private static class ViewHolder {
        ImageView imvUser;
        TextView txtName;
        TextView txtService;
        TextView txtDate;
        TextView txtState;
        ImageView imvMenu;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        BookingModel booking = getItem(position);

        // A recycled view already carries its ViewHolder in its tag, so the id lookups run only
        // once for each inflated row.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_booking, parent, false);
            viewHolder.imvUser = convertView.findViewById(R.id.imv_user);
            viewHolder.txtName = convertView.findViewById(R.id.tv_name);
            viewHolder.txtService = convertView.findViewById(R.id.tv_servicename);
            viewHolder.txtDate = convertView.findViewById(R.id.tv_date);
            viewHolder.txtState = convertView.findViewById(R.id.tv_state);
            viewHolder.imvMenu = convertView.findViewById(R.id.imv_menu);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // A buyer sees the seller's name and picture, and any other user type sees the buyer's.
        // The avatar placeholder stays until Glide loads the picture.
        if (Commons.thisUser.getType().equals("buyer")) {
            viewHolder.txtName.setText(booking.getSeller_name());
            Glide.with(context).load(booking.getSeller_picture()).placeholder(R.drawable.avatar).into(viewHolder.imvUser);
        } else {
            viewHolder.txtName.setText(booking.getBuyer_name());
            Glide.with(context).load(booking.getBuyer_picture()).placeholder(R.drawable.avatar).into(viewHolder.imvUser);
        }
        viewHolder.txtService.setText(booking.getService_name());
        viewHolder.txtDate.setText(BaseActivity.getDateString(booking.getService_date()));
        // The state string is parsed as an index into STATES, so it must be "0".."5". For example,
        // "2" shows "Scheduled". An empty state, which is the model's default, or any other text
        // throws at this line.
        viewHolder.txtState.setText(STATES[Integer.parseInt(booking.getState())]);

        // Only BookActivity's rows have menus; the history list has none to open.
        if (context instanceof BookActivity) {
            // position is final, so the listener captures it. Each bind sets a new listener, so a
            // recycled row's menu opens the position it shows now.
            viewHolder.imvMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((BookActivity) context).swipe(position);
                }
            });
        } else {
            viewHolder.imvMenu.setVisibility(View.GONE);
        }

        return convertView;
    }
}
