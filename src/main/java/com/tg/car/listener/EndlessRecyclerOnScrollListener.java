/*
 * Fires onLoadMore once scrolling stops at the end of the list after a downward drag; onScrolled
 * records the direction and onScrollStateChanged checks it at idle, so the RecyclerView must use a
 * LinearLayoutManager.
 */
package com.tg.car.listener;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {
    private boolean scrollingDown = false;

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);

        // The cast fails for any other layout manager.
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();

        // With 20 items, the last fully visible position must be 19.
        if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                manager.findLastCompletelyVisibleItemPosition() == manager.getItemCount() - 1 && scrollingDown) {
            onLoadMore();
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Only the latest delta counts, so an upward nudge before settling blocks loading.
        scrollingDown = dy > 0;
    }

    public abstract void onLoadMore();
}
