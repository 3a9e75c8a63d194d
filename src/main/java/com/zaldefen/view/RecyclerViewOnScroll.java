/*
 * A scroll listener that drives a SwipeRefreshController. It turns pull-to-refresh on only while
 * the first item is at the top, and turns it off elsewhere unless a refresh is already running.
 * When the last item comes into view during a forward scroll, it sets the controller's touch block
 * and then calls notifyRefresh, so more data is requested only once until the controller clears
 * that block.
 */
package com.zaldefen.view;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class RecyclerViewOnScroll extends RecyclerView.OnScrollListener {
    private SwipeRefreshController callback;

    /**
     * Returns the largest entry; the array must not be empty. For per-span positions {4, 7, -1} it
     * returns 7.
     */
    private int findMaxValue(int input[]) {
        int max = input[0];
        for (int v : input) {
            if (v > max) {
                max = v;
            }
        }
        return max;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        int firstVisibleItemPosition = 0;
        int lastVisibleItemPosition = 0;

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        int totalItemCount = layoutManager.getItemCount();

        // GridLayoutManager is tested before LinearLayoutManager because it is a subclass of it
        // and would otherwise match the linear branch.
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            firstVisibleItemPosition = gridLayoutManager.findFirstCompletelyVisibleItemPosition();
            lastVisibleItemPosition = gridLayoutManager.findLastCompletelyVisibleItemPosition();
            // If no item is fully visible, for example a single item taller than the viewport, the
            // last partly visible item is used instead.
            if (lastVisibleItemPosition == RecyclerView.NO_POSITION) {
                lastVisibleItemPosition = gridLayoutManager.findLastVisibleItemPosition();
            }
        } else if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            firstVisibleItemPosition = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
            lastVisibleItemPosition = linearLayoutManager.findLastCompletelyVisibleItemPosition();
            if (lastVisibleItemPosition == RecyclerView.NO_POSITION) {
                lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
            }
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
            // One slot per span. The same array is then reused for the first-visible query, and
            // only the first span's value is read.
            int[] lastSizeItem = new int[staggeredGridLayoutManager.getSpanCount()];
            staggeredGridLayoutManager.findLastCompletelyVisibleItemPositions(lastSizeItem);
            lastVisibleItemPosition = findMaxValue(lastSizeItem);
            firstVisibleItemPosition = staggeredGridLayoutManager.findFirstVisibleItemPositions(lastSizeItem)[0];
        }

        //pull-to-refresh is only enabled while the list is at its top
        if (firstVisibleItemPosition == 0 || firstVisibleItemPosition == RecyclerView.NO_POSITION) {
            if (callback.getScrollEnabled()) {
                callback.setRefreshEnabled(true);
            }
        } else {
            // During an active refresh, refresh stays enabled so a running spinner is not switched
            // off partway through.
            if (callback.getSwipeRefreshLayout() != null && callback.getSwipeRefreshLayout().isRefreshing()) {
                return;
            }
            callback.setRefreshEnabled(false);
        }

        //load more
        if (!callback.getTouchAllowed()) return;
        // Loading more is skipped while touch is disallowed, while a refresh runs, or while
        // swiping is turned off.
        if (callback.getRefreshing()) return;
        if (!callback.getSwipeEnabled()) return;

        // With 20 items this fires when position 19 is visible. The positive dx or dy check skips
        // scrolls back toward the start, and the touch block stops a second request before the
        // first has been handled.
        if (lastVisibleItemPosition == totalItemCount - 1 && !callback.getTouchBlocked()) {
            if (dx > 0 || dy > 0) {
                callback.setTouchBlocked(true);
                callback.notifyRefresh();
            }
        }
    }

    public RecyclerViewOnScroll(SwipeRefreshController controller) {
        this.callback = controller;
    }
}
