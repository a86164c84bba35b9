/*
 * Keeps a selected index and a pixel offset, and draws from those two alone. Each frame paints
 * rows from the selected item out to both edges, shifted by the offset, with loop() wrapping
 * indexes so the list repeats. A drag changes the offset and moves selected one step each time the
 * offset passes half a row. On release the offset snaps back to zero and the listener is given the
 * index. A non-empty list must be set before drawing, because loop() takes a remainder by the list
 * size.
 */
package com.bravonor.learnme.commons.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.bruce.pickerview.LoopScrollListener;

import java.util.ArrayList;

/**
 * A vertical wheel of strings with the selected one in the middle. Dragging turns it, looping
 * around the list; on release it settles on the item nearest the middle and reports that index to
 * the LoopScrollListener.
 */
public class LoopView extends View {
    /**
     * Sets only the height the view asks for. If the view is laid out taller, more rows are drawn.
     */
    static final int VISIBLE_ITEMS = 5;

    ArrayList<String> dataList = new ArrayList<>();
    LoopScrollListener loopListener;
    /**
     * setInitPosition stores this as given. Drawing wraps it through loop(), but a release with no
     * move reports it unwrapped.
     */
    int selected = 0;
    // How far the wheel is dragged past the selected item, within half an item either way.
    float offset = 0;
    /**
     * The Y of the last touch event, so each move adds only the distance covered since that event.
     */
    float lastY;

    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    float itemHeight;

    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, getResources().getDisplayMetrics()));
        // Each row is twice the text size. For example, 20sp at a scaled density of 2 gives 40px
        // text and 80px rows.
        itemHeight = paint.getTextSize() * 2;
    }

    public void setDataList(ArrayList<String> list) {
        dataList = list;
        invalidate();
    }

    public void setInitPosition(int position) {
        selected = position;
        offset = 0;
        invalidate();
    }

    public void setLoopListener(LoopScrollListener listener) {
        loopListener = listener;
    }

    int loop(int index) {
        // Wraps any int into 0..size-1, negatives included: with 5 items, -1 gives 4 and 7 gives
        // 2. With an empty list this divides by zero.
        return ((index % dataList.size()) + dataList.size()) % dataList.size();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float width = 0;
        for (String item : dataList) {
            width = Math.max(width, paint.measureText(item));
        }
        // The width fits the widest item plus one row height of padding, and the height asks for
        // five rows. resolveSize lets the parent's spec override both.
        setMeasuredDimension(resolveSize((int) (width + itemHeight), widthMeasureSpec),
                resolveSize((int) (itemHeight * VISIBLE_ITEMS), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        paint.setColor(Color.parseColor("#CCCCCC"));
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, paint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, paint);

        // Half of descent plus ascent is negative, so subtracting it moves the baseline down and
        // centres the text vertically on y.
        float baseline = (paint.descent() + paint.ascent()) / 2;
        // Enough rows to reach each edge from the centre, plus one, so a row shifted by the offset
        // leaves no gap. For example, a 200px centre and 80px rows give 3, so 7 rows are drawn.
        int rows = (int) (centerY / itemHeight) + 1;
        for (int i = -rows; i <= rows; i++) {
            float y = centerY + i * itemHeight + offset;
            // Only the row within half a row of the centre, which is the selected slot, is drawn
            // dark.
            paint.setColor(Math.abs(y - centerY) < itemHeight / 2 ? Color.parseColor("#333333") : Color.parseColor("#AAAAAA"));
            canvas.drawText(dataList.get(loop(selected + i)), getWidth() / 2f, y - baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging down brings the earlier items to the middle.
                offset += event.getY() - lastY;
                lastY = event.getY();
                // Uses while loops rather than single steps, so a fast move spanning several rows
                // in one event stays consistent. For example, with 80px rows a 130px drag down
                // steps back twice and leaves -30.
                while (offset > itemHeight / 2) {
                    offset -= itemHeight;
                    selected = loop(selected - 1);
                }
                while (offset < -itemHeight / 2) {
                    offset += itemHeight;
                    selected = loop(selected + 1);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Snaps to the selected row without animation. A cancel also tells the listener.
                offset = 0;
                if (loopListener != null) {
                    loopListener.onItemSelect(selected);
                }
                break;
        }
        // Redraws after every event, including the down, which changes nothing visible.
        invalidate();
        // Returning true claims the gesture, so the move and up events after the down come to this
        // view.
        return true;
    }
}
