/*
 * Drives a two-level list where each group is one service of the given seller and each child is
 * one of that service's time-and-price entries, and every row carries a delete icon. Group and
 * child counts and contents are read live from sellerModel.serviceModels on each call, so the
 * model has to be changed before the list is asked to redraw. Delete taps are not handled here;
 * they are passed to the hosting ProfessonalProfileActivity as group and child positions.
 */
package com.bravonor.learnme.commons.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravonor.learnme.R;
import com.bravonor.learnme.commons.model.SellerModel;
import com.bravonor.learnme.commons.model.TimePriceModel;
import com.bravonor.learnme.seller.ProfessonalProfileActivity;

public class CustomExpandableListAdapterRemove extends BaseExpandableListAdapter {

    public Context context;
    /**
     * Held by reference with no copy, so removals the activity makes on this same object show up
     * once the list redraws.
     */
    SellerModel sellerModel;

    public CustomExpandableListAdapterRemove(Context context, SellerModel sellerModel) {
        this.context = context;
        this.sellerModel = sellerModel;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // Two-step lookup: the service at groupPosition, then its time/price entry at the child
        // index.
        return sellerModel.serviceModels.get(groupPosition).timePriceModels.get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, in line with hasStableIds returning false, so an id names a
        // slot and not a particular entry once rows are removed.
        return childPosition;
    }

    @Override
    public View getChildView(final int listPosition, final int expandedListPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        final String time = ((TimePriceModel)getChild(listPosition, expandedListPosition)).getTime();
        final String price = ((TimePriceModel)getChild(listPosition, expandedListPosition)).getPrice();

        // Inflates only when no recycled row is offered; a reused row is fully rebound below with
        // new text and a new click listener.
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.list_item_remove, null);
        }

        TextView txtTime = convertView.findViewById(R.id.tv_time);
        TextView txtPrice = convertView.findViewById(R.id.tv_price);
        ImageView imvDelete = convertView.findViewById(R.id.imv_delete);

        // Example: time "30" and price "15" render as "30 min" and "$15".
        txtTime.setText(time+" min");
        txtPrice.setText("$"+price);

        // The listener captures this row's group and child positions and is replaced on every
        // bind, so a recycled row never deletes the entry it showed before; the context must be a
        // ProfessonalProfileActivity or the cast fails when the icon is tapped.
        imvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ProfessonalProfileActivity)context).childRemove(listPosition, expandedListPosition);
            }
        });

        return convertView;
    }

    @Override
    public int getChildrenCount(int listPosition) {
        return sellerModel.serviceModels.get(listPosition).timePriceModels.size();
    }

    @Override
    public Object getGroup(int listPosition) {
        // A group is represented by its service name string, which getGroupView casts back to
        // String.
        return sellerModel.serviceModels.get(listPosition).getName();
    }

    @Override
    public int getGroupCount() {
        return sellerModel.serviceModels.size();
    }

    @Override
    public long getGroupId(int listPosition) {
        return listPosition;
    }

    @Override
    public View getGroupView(final int listPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        final String listTitle = (String) getGroup(listPosition);
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.list_group_remove, null);
        }
        TextView listTitleTextView = convertView.findViewById(R.id.listTitle);
        listTitleTextView.setText(listTitle);

        ImageView imvDelete = convertView.findViewById(R.id.imv_delete);
        // Same pattern as the child icon, but removes the whole service at listPosition through
        // the activity's groupRemove.
        imvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ProfessonalProfileActivity)context).groupRemove(listPosition);
            }
        });

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int listPosition, int expandedListPosition) {
        return true;
    }
}
