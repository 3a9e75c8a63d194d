/*
 * Holds its own copy of the strings and a selected index, and draws up to five rows centred on the
 * selection. A touch records its start y and index on ACTION_DOWN. Each move turns the whole
 * vertical distance into rows, relative to that start, and clamps the result to the list. Release
 * or cancel reports the selection only if it differs from the start. setItems changes the
 * selection without calling the listener.
 */
package com.tg.app.view.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker: the selected item in the middle, its neighbours above and below in a paler
 * colour. Dragging moves the selection one item per row height; on release the listener gets the
 * new selection.
 */
public class WheelView extends View {
    /**
     * An odd count gives equal rows above and below, with offsets -2 to 2.
     */
    private static final int VISIBLE_ITEMS = 5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<String> items = new ArrayList<>();
    /**
     * With an empty list setItems stores 0, because max(0, -1) is 0.
     */
    private int selectedIndex;
    private int textColorCenter = Color.BLACK;
    private int textColorOuter = Color.GRAY;
    /**
     * downY and downIndex describe the current gesture and are set on ACTION_DOWN.
     */
    private float downY;
    private int downIndex;
    private OnItemSelectedListener listener;

    public interface OnItemSelectedListener {
        void onItemSelected(int index, String item);
    }

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        // 16 sp converted to pixels.
        paint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * Shows items with the one at selectedIndex chosen (kept within the list).
     */
    public void setItems(List<String> items, int selectedIndex) {
        // Copies the elements, so later changes to the caller's list are not seen here.
        this.items.clear();
        this.items.addAll(items);
        // Example: with 10 items, 15 becomes 9 and -3 becomes 0.
        this.selectedIndex = Math.max(0, Math.min(selectedIndex, items.size() - 1));
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public int getTextColorCenter() {
        return textColorCenter;
    }

    /**
     * The colour of the items around the selected one.
     */
    public void setTextColorLast(int color) {
        textColorOuter = color;
        invalidate();
    }

    private float rowHeight() {
        // Rows are twice the text size: 32 px text gives 64 px rows.
        return paint.getTextSize() * 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for five rows of height unless the height spec fixes another size.
        int height = resolveSize((int) (rowHeight() * VISIBLE_ITEMS), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float row = rowHeight();
        float centerY = getHeight() / 2f;
        for (int offset = -VISIBLE_ITEMS / 2; offset <= VISIBLE_ITEMS / 2; offset++) {
            int index = selectedIndex + offset;
            // Near either end fewer rows are drawn, leaving those rows blank.
            if (index < 0 || index >= items.size()) {
                continue;
            }
            paint.setColor(offset == 0 ? textColorCenter : textColorOuter);
            // Ascent is negative, so subtracting half of descent plus ascent centres the glyphs on
            // the row's centre line.
            float baseline = centerY + offset * row - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(items.get(index), getWidth() / 2f, baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // An empty list consumes no touches.
        if (items.isEmpty()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                downIndex = selectedIndex;
                // Keeps a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Dragging upward moves to later items. With 64 px rows a 48 px drag gives 0.75,
                // which rounds to 1 row.
                int moved = Math.round((downY - event.getY()) / rowHeight());
                // Measured from downIndex rather than step by step, so dragging back and forth
                // does not drift.
                int index = Math.max(0, Math.min(downIndex + moved, items.size() - 1));
                if (index != selectedIndex) {
                    selectedIndex = index;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // ACTION_CANCEL also reports, and a gesture that ends on its start index reports
                // nothing.
                if (selectedIndex != downIndex && listener != null) {
                    listener.onItemSelected(selectedIndex, items.get(selectedIndex));
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
