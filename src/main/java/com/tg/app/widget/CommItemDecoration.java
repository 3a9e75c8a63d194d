/*
 * Draws solid dividers between RecyclerView items. getItemOffsets reserves dividerSize pixels
 * after each item, below it for vertical lists and to its right for horizontal ones, and onDraw
 * paints a rectangle of the divider colour into that gap. Instances come only from createVertical
 * and createHorizontal, and one Rect and Paint are reused for every draw.
 */
package com.tg.app.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class CommItemDecoration extends RecyclerView.ItemDecoration {

    private final static int VERTICAL = 1;
    private final static int HORIZONTAL = 0;

    private final int orientation;

    /**
     * Stays 1 when the given size is 0 or negative.
     */
    private int dividerSize = 1;
    private final Rect bounds = new Rect(0, 0, 0, 0);
    private final Paint paint = new Paint();

    private CommItemDecoration(int orientation, @ColorInt int dividerColor, int dividerSize) {
        this.orientation = orientation;
        if (dividerSize > 0) {
            this.dividerSize = dividerSize;
        }
        paint.setColor(dividerColor);
    }

    public void drawHorizontal(Canvas canvas, @NonNull RecyclerView parent) {
        int top = parent.getPaddingTop();
        int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            ViewGroup.MarginLayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The divider starts just past the child's right margin, where the reserved offset
            // lies, and spans the list's height inside its padding.
            int left = child.getRight() + params.rightMargin;
            int right = left + dividerSize;
            bounds.set(left, top, right, bottom);
            canvas.drawRect(bounds, paint);
        }
    }

    public void drawVertical(@NonNull Canvas canvas, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            ViewGroup.MarginLayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // For example, a child with bottom 100, bottomMargin 4 and dividerSize 2 gets a
            // rectangle from 104 to 106, running from the left padding to the width minus the
            // right padding.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + dividerSize;
            bounds.set(left, top, right, bottom);
            canvas.drawRect(bounds, paint);
        }
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Every item gets the gap, the last one included, so a divider also follows the last item.
        if (orientation == VERTICAL) {
            outRect.set(0, 0, 0, dividerSize);
        } else {
            outRect.set(0, 0, dividerSize, 0);
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        // Since this runs in onDraw, dividers are painted before the items themselves, and only
        // children currently attached to the list get one.
        if (orientation == VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    public static CommItemDecoration createVertical(@ColorInt int dividerColor, int dividerSize) {
        return new CommItemDecoration(VERTICAL, dividerColor, dividerSize);
    }


    public static CommItemDecoration createHorizontal(@ColorInt int dividerColor, int dividerSize) {
        return new CommItemDecoration(HORIZONTAL, dividerColor, dividerSize);
    }
}
