// Stands in for DropDownView (library not served by any registry): a header that a tap expands into the list of
// items, or collapses; a tap on an item shows it in the header, collapses the list and tells the listener.
// Expanding and collapsing are not animated, so the animation lasts 0 ms.
package com.asksira.dropdownview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class DropDownView extends LinearLayout {

    private final TextView filterTextView;
    private final LinearLayout itemsView;
    private OnDropDownSelectionListener selectionListener;

    public DropDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        itemsView = new LinearLayout(context);
        itemsView.setOrientation(VERTICAL);
        itemsView.setVisibility(GONE);
        filterTextView = row("Filter");
        filterTextView.setOnClickListener(v -> {
            if (itemsView.getVisibility() == VISIBLE) collapse(true);
            else expand(true);
        });
        addView(filterTextView);
        addView(itemsView);
    }

    private TextView row(String text) {
        TextView row = new TextView(getContext());
        row.setText(text);
        row.setTextSize(16);
        row.setPadding(24, 24, 24, 24);
        return row;
    }

    public void setDropDownListItem(List<String> items) {
        itemsView.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            final int position = i;
            final TextView item = row(items.get(i));
            item.setOnClickListener(v -> {
                filterTextView.setText(item.getText());
                collapse(true);
                selectionListener.onItemSelected(this, position);
            });
            itemsView.addView(item);
        }
    }

    public void setOnSelectionListener(OnDropDownSelectionListener listener) {
        selectionListener = listener;
    }

    public TextView getFilterTextView() {
        return filterTextView;
    }

    public void expand(boolean animate) {
        itemsView.setVisibility(VISIBLE);
    }

    public void collapse(boolean animate) {
        itemsView.setVisibility(GONE);
    }

    public int getAnimationDuration() {
        return 0;
    }
}
