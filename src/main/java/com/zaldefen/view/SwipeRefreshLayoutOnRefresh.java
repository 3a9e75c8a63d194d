/*
 * Refresh listener that starts a pull-to-refresh on the wrapped PullLoadMoreRecyclerView.
 */
package com.zaldefen.view;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * SwipeRefreshLayout的onRefreshListener
 */

public class SwipeRefreshLayoutOnRefresh implements SwipeRefreshLayout.OnRefreshListener {

    private PullLoadMoreRecyclerView recyclerView;

    public SwipeRefreshLayoutOnRefresh(PullLoadMoreRecyclerView recyclerView){
        this.recyclerView = recyclerView;
    }

    @Override
    public void onRefresh() {
        // No refresh starts while a load is running.
        if(!recyclerView.isLoading()){
            recyclerView.setIsRefresh(true);
            recyclerView.refresh();
        }
    }
}
