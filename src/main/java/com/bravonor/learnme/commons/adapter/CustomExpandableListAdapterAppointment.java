/*
 * Reads groups and children straight from sellerModel.serviceModels on every call, so the list
 * view always sees that list as it stands. Each service name becomes a group header, and each of
 * its time/price entries becomes a child row. Group and child ids are plain positions, and views
 * the list view hands back are reused.
 */
package com.bravonor.learnme.commons.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.bravonor.learnme.R;
import com.bravonor.learnme.commons.model.SellerModel;
import com.bravonor.learnme.commons.model.TimePriceModel;

/**
 * Expandable list whose groups are the seller's services and whose children are each service's
 * time/price entries, read-only (CustomExpandableListAdapterRemove without the delete icons).
 */
public class CustomExpandableListAdapterAppointment extends BaseExpandableListAdapter {

    public Context context;
    /**
     * Held by reference, so the adapter keeps no copy of the services.
     */
    SellerModel sellerModel;

    public CustomExpandableListAdapterAppointment(Context context, SellerModel sellerModel) {
        this.context = context;
        this.sellerModel = sellerModel;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // Looks up the service first and then its entry. A position out of range throws
        // IndexOutOfBoundsException from the ArrayLists.
        return sellerModel.serviceModels.get(groupPosition).timePriceModels.get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int listPosition, int expandedListPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // For example, time "30" and price "15" show as "30 min" and "$15".
        TimePriceModel timePriceModel = (TimePriceModel) getChild(listPosition, expandedListPosition);

        // A recycled row is reused as it is, and only its two texts are reset.
        if (convertView == null) {
            // Because it is inflated with no parent, the layout params on the layout's root are
            // not applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item, null);
        }

        ((TextView) convertView.findViewById(R.id.tv_time)).setText(timePriceModel.getTime() + " min");
        ((TextView) convertView.findViewById(R.id.tv_price)).setText("$" + timePriceModel.getPrice());

        return convertView;
    }

    @Override
    public int getChildrenCount(int listPosition) {
        return sellerModel.serviceModels.get(listPosition).timePriceModels.size();
    }

    @Override
    public Object getGroup(int listPosition) {
        // The group object is the service name as a String. getGroupView casts it back, so the two
        // methods must change together.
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
    public View getGroupView(int listPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_group, null);
        }
        ((TextView) convertView.findViewById(R.id.listTitle)).setText((String) getGroup(listPosition));

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, which shift when services are added or removed, so they are not
        // reported as stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int listPosition, int expandedListPosition) {
        // Children are selectable, so child clicks reach any listener set on the list view.
        return true;
    }
}
