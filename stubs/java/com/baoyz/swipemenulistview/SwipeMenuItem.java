// Stands in for SwipeMenuListView's menu item (library not served by any registry): a button of a row's menu.
package com.baoyz.swipemenulistview;

import android.content.Context;

public class SwipeMenuItem {

    int width;
    int icon;
    int background;

    public SwipeMenuItem(Context context) {
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setIcon(int resId) {
        icon = resId;
    }

    public void setBackground(int resId) {
        background = resId;
    }
}
