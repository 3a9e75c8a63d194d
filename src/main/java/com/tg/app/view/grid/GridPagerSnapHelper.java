/*
 * Snaps a paged grid so that a page's first item lands on the padded start edge. On a fling,
 * findTargetSnapPosition turns the page of the lowest laid-out position into a page-start adapter
 * position. When scrolling settles, findSnapView picks the page-start child nearest the edge and
 * calculateDistanceToFinalSnap gives the pixels that move it there. rowCount times columnCount
 * must equal the items per page of the grid.
 */
package com.tg.app.view.grid;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

/**
 * Snaps a RecyclerView page by page, a page being rowCount x columnCount items: a fling settles on
 * the first item of the next or previous page, a slow drag on the nearest page.
 */
public class GridPagerSnapHelper extends SnapHelper {
    /**
     * The setters keep both counts at least 1, so pageSize is never zero.
     */
    private int rowCount = 1;
    private int columnCount = 1;

    /**
     * Returns this so the setters can be chained.
     */
    public GridPagerSnapHelper setRowCount(int rowCount) {
        this.rowCount = Math.max(1, rowCount);
        return this;
    }

    public GridPagerSnapHelper setColumnCount(int columnCount) {
        this.columnCount = Math.max(1, columnCount);
        return this;
    }

    private int pageSize() {
        return rowCount * columnCount;
    }

    private static int offsetFromStart(RecyclerView.LayoutManager lm, View view) {
        // Signed distance from the padded start to the item's decorated start edge along the
        // scroll axis; it is positive when the item lies past the edge.
        return lm.canScrollHorizontally()
                ? lm.getDecoratedLeft(view) - lm.getPaddingLeft()
                : lm.getDecoratedTop(view) - lm.getPaddingTop();
    }

    @Nullable
    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager lm, @NonNull View targetView) {
        // Only the scroll-axis entry is set; the other stays 0.
        int[] out = new int[2];
        if (lm.canScrollHorizontally()) {
            out[0] = offsetFromStart(lm, targetView);
        } else {
            out[1] = offsetFromStart(lm, targetView);
        }
        return out;
    }

    /** The first item of the page lying nearest the start edge. */
    @Nullable
    @Override
    public View findSnapView(RecyclerView.LayoutManager lm) {
        View best = null;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < lm.getChildCount(); i++) {
            View child = lm.getChildAt(i);
            // Only page starts are candidates: with a page size of 6 these are positions 0, 6, 12
            // and so on. If none is laid out, null is returned.
            if (child == null || lm.getPosition(child) % pageSize() != 0) {
                continue;
            }
            // Absolute, so page starts slightly before and slightly after the edge compete
            // equally.
            int distance = Math.abs(offsetFromStart(lm, child));
            if (distance < bestDistance) {
                bestDistance = distance;
                best = child;
            }
        }
        return best;
    }

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager lm, int velocityX, int velocityY) {
        int itemCount = lm.getItemCount();
        if (itemCount == 0 || lm.getChildCount() == 0) {
            return RecyclerView.NO_POSITION;
        }
        // The page the first laid-out item belongs to is the one being left.
        View first = null;
        // Scans every child for the lowest adapter position instead of taking child 0.
        int firstPosition = Integer.MAX_VALUE;
        for (int i = 0; i < lm.getChildCount(); i++) {
            View child = lm.getChildAt(i);
            if (child != null && lm.getPosition(child) < firstPosition) {
                firstPosition = lm.getPosition(child);
                first = child;
            }
        }
        if (first == null) {
            return RecyclerView.NO_POSITION;
        }
        int page = firstPosition / pageSize();
        int velocity = lm.canScrollHorizontally() ? velocityX : velocityY;
        // Positive velocity goes one page forward. Zero or negative stays on the first item's
        // page, which after a backward drag is the earlier page. Example: size 6 and first
        // position 8 give page 1, so target 12 forward or 6 backward.
        int target = velocity > 0 ? page + 1 : page;
        // Clamps to the last page: 20 items of 6 per page give last page 3, so at most position
        // 18.
        int lastPage = (itemCount - 1) / pageSize();
        return Math.max(0, Math.min(lastPage, target)) * pageSize();
    }
}
