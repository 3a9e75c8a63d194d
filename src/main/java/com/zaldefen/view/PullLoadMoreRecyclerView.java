/*
 * Wraps a RecyclerView in a SwipeRefreshLayout and turns gestures into listener calls. The
 * pull-down is handed to SwipeRefreshLayoutOnRefresh, which is given this view, and a downward
 * scroll that shows the last item calls onLoadMore. The flags isRefresh and isLoadMore mark a load
 * in progress: while either is set, no new load-more starts. onFinish clears both flags and stops
 * the spinner. Only setupLayout gives the list a layout manager, and the load-more check needs a
 * LinearLayoutManager.
 */
package com.zaldefen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * A RecyclerView inside a SwipeRefreshLayout: pulling down asks the listener to refresh, scrolling
 * to the last item asks it to load more. onFinish ends either.
 */
public class PullLoadMoreRecyclerView extends LinearLayout {

    public interface OnPullLoadMoreListener {
        void onRefresh();

        void onLoadMore();
    }

    private final SwipeRefreshLayout swipeRefreshLayout;
    private final RecyclerView recyclerView;
    private OnPullLoadMoreListener listener;
    private boolean isRefresh = false;
    private boolean isLoadMore = false;

    public PullLoadMoreRecyclerView(Context context) {
        this(context, null);
    }

    public PullLoadMoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        swipeRefreshLayout = new SwipeRefreshLayout(context);
        recyclerView = new RecyclerView(context);
        swipeRefreshLayout.addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(swipeRefreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayoutOnRefresh(this));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                // A dy of zero or less skips upward and horizontal-only scrolls. A load already
                // running blocks another one, so repeated scroll events at the end call onLoadMore
                // only once until onFinish.
                if (dy <= 0 || isLoading()) {
                    return;
                }
                RecyclerView.LayoutManager manager = view.getLayoutManager();
                // Fires when the last visible position reaches the final index; e.g. with 20
                // items, a visible position of 19 triggers it.
                if (manager instanceof LinearLayoutManager && view.getAdapter() != null
                        && ((LinearLayoutManager) manager).findLastVisibleItemPosition() >= view.getAdapter().getItemCount() - 1) {
                    // The flag is set before the listener runs, so scroll events during onLoadMore
                    // are already blocked. It is set even with no listener, which keeps load-more
                    // blocked until onFinish.
                    isLoadMore = true;
                    if (listener != null) {
                        listener.onLoadMore();
                    }
                }
            }
        });
    }

    /**
     * A vertical list.
     */
    public void setupLayout() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    public void setAdapter(RecyclerView.Adapter<?> adapter) {
        recyclerView.setAdapter(adapter);
    }

    public void setOnPullLoadMoreListener(OnPullLoadMoreListener listener) {
        this.listener = listener;
    }

    public boolean isLoading() {
        return isRefresh || isLoadMore;
    }

    /**
     * Sets only the flag; the spinner is driven separately through setRefreshing.
     */
    public void setIsRefresh(boolean isRefresh) {
        this.isRefresh = isRefresh;
    }

    public void setRefreshing(boolean refreshing) {
        swipeRefreshLayout.setRefreshing(refreshing);
    }

    /**
     * Calls onRefresh directly, without setting isRefresh or showing the spinner.
     */
    public void refresh() {
        if (listener != null) {
            listener.onRefresh();
        }
    }

    /**
     * Marks a refresh that the caller loads itself, without asking the listener: a load-more
     * waits until onFinish.
     */
    public void refreshData() {
        isRefresh = true;
    }

    /**
     * Ends a refresh or a load-more.
     */
    public void onFinish() {
        isRefresh = false;
        isLoadMore = false;
        swipeRefreshLayout.setRefreshing(false);
    }
}
