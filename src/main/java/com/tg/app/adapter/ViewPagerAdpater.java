/*
 * Splits a device list into pages, where each page is a grid RecyclerView backed by a
 * SinglePlayAdapter. The page count is the device count divided by pageSize, rounded up. Every
 * page's inner adapter gets the shared device list and its own page index. Touches on a page's
 * grid are passed to an outside listener without being consumed.
 */
package com.tg.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tg.app.R;
import com.tg.appcommon.android.TgLogger;
import com.tg.data.bean.DeviceItem;

import java.util.List;

public class ViewPagerAdpater extends RecyclerView.Adapter<ViewPagerAdpater.ViewPagerHolder> {

    private Context context;
    private List<DeviceItem> devices;

    /**
     * Two columns and four devices per page make a 2 by 2 grid.
     */
    private int spanCount = 2;
    private int pageSize = 4;
    /**
     * Recomputed on every getItemCount call, and passed to a new inner adapter as whatever value
     * it holds at that moment.
     */
    private int pageCount = 0;

    private View.OnTouchListener touchListener;

    private static final String TAG = "ViewPagerAdapter";

    public ViewPagerAdpater(Context context, List<DeviceItem> devices) {
        this.context = context;
        this.devices = devices;
    }

    private void bindPage(@NonNull RecyclerView recyclerView, int position) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();

        // An inner adapter already set on this list is reused, pointed at this position's page and
        // refreshed. A new one is created only the first time the list is bound.
        if (adapter != null) {
            ((SinglePlayAdapter) adapter).setPageIndex(position);
            adapter.notifyDataSetChanged();
        } else {
            // The inner adapter receives the whole device list, not just this page's slice.
            adapter = new SinglePlayAdapter(context, devices);
            ((SinglePlayAdapter) adapter).setPageIndex(position);
            ((SinglePlayAdapter) adapter).setPageSize(pageSize);
            ((SinglePlayAdapter) adapter).setTotalCount(pageCount);
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public int getItemCount() {
        if (devices != null) {
            // Rounds up, e.g. 9 devices with pageSize 4: 9 % 4 = 1, so 9 / 4 + 1 = 3 pages, while
            // 8 devices give 2. A null list keeps the previous count.
            pageCount = devices.size() % pageSize == 0 ? devices.size() / pageSize : devices.size() / pageSize + 1;
        }
        return pageCount;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewPagerHolder holder, int position) {
        if (holder != null) {
            // A new GridLayoutManager on every bind replaces the one the grid had before.
            GridLayoutManager glm = new GridLayoutManager(context, spanCount);
            holder.pager.setLayoutManager(glm);
            // With a cache size of 0, cells that scroll out are not kept in the off-screen cache
            // and go to the recycled pool.
            holder.pager.setItemViewCacheSize(0);
            bindPage(holder.pager, position);
            holder.pager.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (touchListener != null) {
                        touchListener.onTouch(v, event);
                    }
                    // Returning false lets the grid still handle the event after the outside
                    // listener has seen it.
                    return false;
                }
            });
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull ViewPagerHolder holder) {
        super.onViewAttachedToWindow(holder);
        TgLogger.debug(TAG, "SplitScreenPlayer  ViewPagerAdpater  onViewAttachedToWindow ");
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull ViewPagerHolder holder) {
        super.onViewDetachedFromWindow(holder);
        TgLogger.debug(TAG, "SplitScreenPlayer  ViewPagerAdpater  onViewDetachedFromWindow ");
    }

    @Override
    public void onViewRecycled(@NonNull ViewPagerHolder holder) {
        super.onViewRecycled(holder);
        TgLogger.debug(TAG, "SplitScreenPlayer  ViewPagerAdpater  onViewRecycled ");
    }

    /**
     * The touch callback reads this field at event time, so it can be set before or after pages
     * are bound.
     */
    public void setTouchListener(View.OnTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    @NonNull
    @Override
    public ViewPagerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewPagerHolder(LayoutInflater.from(context).inflate(R.layout.widget_recycler_view_pager, parent, false));
    }

    public class ViewPagerHolder extends RecyclerView.ViewHolder {

        RecyclerView pager;

        public ViewPagerHolder(@NonNull View itemView) {
            super(itemView);
            pager = itemView.findViewById(R.id.rv_rvg_pager);
        }
    }
}
