/*
 * Pairs a RecyclerView with its SwipeRefreshLayout and blocks the list's own touch handling while
 * a refresh runs or touch is blocked. The constructor installs TouchBlocker as the list's touch
 * listener. TouchBlocker reads the refreshing and touchBlocked flags, which setRefreshing,
 * setTouchBlocked and resetState change. The other flags are only stored and returned, and
 * setRefreshEnabled is the only setter that changes the layout.
 */
package com.zaldefen.view;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class SwipeRefreshController {
    private boolean swipeEnabled = true;
    private boolean refreshing = false;
    private boolean touchBlocked = false;
    private boolean scrollEnabled = true;
    private final boolean touchAllowed = true;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RefreshListener refreshListener;

    public interface RefreshListener {
        void onRefresh();
    }

    public SwipeRefreshController(RecyclerView recyclerView, SwipeRefreshLayout swipeRefreshLayout) {
        this.recyclerView = recyclerView;
        this.swipeRefreshLayout = swipeRefreshLayout;
        // Replaces any touch listener already set on the list.
        recyclerView.setOnTouchListener(new TouchBlocker());
    }

    public void setRefreshListener(RefreshListener listener) {
        this.refreshListener = listener;
    }

    public void notifyRefresh() {
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    public boolean getScrollEnabled() {
        return scrollEnabled;
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    public boolean getSwipeEnabled() {
        return swipeEnabled;
    }

    public void setSwipeEnabled(boolean enabled) {
        this.swipeEnabled = enabled;
    }

    public void setRefreshEnabled(boolean enabled) {
        swipeRefreshLayout.setEnabled(enabled);
    }

    public boolean getRefreshing() {
        return refreshing;
    }

    /**
     * Only updates the flag that TouchBlocker reads; the layout's own spinner is left unchanged.
     */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    public void setTouchBlocked(boolean touchBlocked) {
        this.touchBlocked = touchBlocked;
    }

    public boolean getTouchBlocked() {
        return touchBlocked;
    }

    public boolean getTouchAllowed() {
        return touchAllowed;
    }

    public void resetState() {
        refreshing = false;
        touchBlocked = false;
    }

    public class TouchBlocker implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning true consumes the event, so the RecyclerView's own onTouchEvent, which
            // drives scrolling, is skipped while either flag is set.
            return refreshing || touchBlocked;
        }
    }
}
