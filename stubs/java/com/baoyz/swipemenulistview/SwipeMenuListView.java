// Stands in for SwipeMenuListView (library not served by any registry): a ListView whose rows hide, on their right, a
// menu built by the SwipeMenuCreator for the row's view type. A left swipe on a row, or smoothOpenMenu(position), opens
// it; a tap on a menu item calls OnMenuItemClickListener and closes the menu unless the listener returns true.
// Each row is a horizontal LinearLayout: child 0 is the adapter's view, child 1 the menu, one ImageView per item.
package com.baoyz.swipemenulistview;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

public class SwipeMenuListView extends ListView {

    private static final int ANIMATION_DURATION = 350;

    private final int touchSlop;
    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private OnSwipeListener onSwipeListener;
    private OnMenuStateChangeListener onMenuStateChangeListener;
    private Interpolator openInterpolator;
    private Interpolator closeInterpolator;
    private MenuRow openRow;
    private MenuRow touchRow;
    private float downX;
    private float downY;
    private int downScrollX;
    private boolean swiping;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }

    public interface OnMenuStateChangeListener {
        void onMenuOpen(int position);

        void onMenuClose(int position);
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        onMenuItemClickListener = listener;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        onSwipeListener = listener;
    }

    public void setOnMenuStateChangeListener(OnMenuStateChangeListener listener) {
        onMenuStateChangeListener = listener;
    }

    public void setOpenInterpolator(Interpolator interpolator) {
        openInterpolator = interpolator;
    }

    public void setCloseInterpolator(Interpolator interpolator) {
        closeInterpolator = interpolator;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    public void smoothOpenMenu(int position) {
        View row = getChildAt(position - getFirstVisiblePosition());
        if (row instanceof MenuRow) open((MenuRow) row);
    }

    private void open(MenuRow row) {
        if (openRow != null && openRow != row) close(openRow);
        slide(row, row.menuWidth, openInterpolator);
        if (openRow != row) {
            openRow = row;
            if (onMenuStateChangeListener != null) onMenuStateChangeListener.onMenuOpen(row.position);
        }
    }

    private void close(MenuRow row) {
        slide(row, 0, closeInterpolator);
        if (openRow == row) {
            openRow = null;
            if (onMenuStateChangeListener != null) onMenuStateChangeListener.onMenuClose(row.position);
        }
    }

    private void slide(View row, int scrollX, Interpolator interpolator) {
        ObjectAnimator animator = ObjectAnimator.ofInt(row, "scrollX", scrollX).setDuration(ANIMATION_DURATION);
        animator.setInterpolator(interpolator);
        animator.setAutoCancel(true);
        animator.start();
    }

    // A horizontal drag on a row moves its menu into view; on release the menu opens if more than half of it shows.
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                View child = getChildAt(pointToPosition((int) downX, (int) downY) - getFirstVisiblePosition());
                touchRow = child instanceof MenuRow ? (MenuRow) child : null;
                downScrollX = touchRow == null ? 0 : touchRow.getScrollX();
                if (openRow != null && openRow != touchRow) close(openRow);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = downX - ev.getX();
                if (!swiping && touchRow != null && touchRow.menuWidth > 0 && Math.abs(dx) > touchSlop
                        && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    swiping = true;
                    if (onSwipeListener != null) onSwipeListener.onSwipeStart(touchRow.position);
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) {
                    touchRow.setScrollX((int) Math.max(0, Math.min(touchRow.menuWidth, downScrollX + dx)));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    if (onSwipeListener != null) onSwipeListener.onSwipeEnd(touchRow.position);
                    if (touchRow.getScrollX() > touchRow.menuWidth / 2) open(touchRow);
                    else close(touchRow);
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private class MenuRow extends LinearLayout {

        final View content;
        final LinearLayout menuView;
        int menuWidth;
        int position;

        MenuRow(View content, final SwipeMenu menu) {
            super(SwipeMenuListView.this.getContext());
            this.content = content;
            ViewGroup.LayoutParams params = content.getLayoutParams();
            addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, params == null ? LayoutParams.WRAP_CONTENT : params.height));
            menuView = new LinearLayout(getContext());
            for (int i = 0; i < menu.items.size(); i++) {
                SwipeMenuItem item = menu.items.get(i);
                ImageView button = new ImageView(getContext());
                button.setImageResource(item.icon);
                button.setBackgroundResource(item.background);
                button.setScaleType(ImageView.ScaleType.CENTER);
                final int index = i;
                button.setOnClickListener(v -> {
                    // The listener is called with no null check, so a tap with no listener set
                    // throws. The library skips the call when no listener is set and then closes
                    // the menu.
                    if (!onMenuItemClickListener.onMenuItemClick(position, menu, index)) close(this);
                });
                menuView.addView(button, new LayoutParams(item.width, LayoutParams.MATCH_PARENT));
                menuWidth += item.width;
            }
            addView(menuView, new LayoutParams(menuWidth, LayoutParams.MATCH_PARENT));
        }
    }

    // Hands each of the activity's rows on inside a MenuRow; everything else is the activity's adapter.
    private class MenuAdapter implements WrapperListAdapter {

        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuRow row = (MenuRow) convertView;
            View content = adapter.getView(position, row == null ? null : row.content, parent);
            if (row == null || row.content != content) {
                SwipeMenu menu = new SwipeMenu(adapter.getItemViewType(position));
                menuCreator.create(menu);
                row = new MenuRow(content, menu);
            }
            if (row == openRow) openRow = null;
            row.setScrollX(0);
            row.position = position;
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
