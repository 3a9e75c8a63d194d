/*
 * Splits the device list into pages of four devices, each page a two-column RecyclerView grid.
 * LazyViewPagerAdapter gets each page through getItemView. getCount derives the page count and
 * keeps it in pageCount. bindPageAdapter then gives each new SinglePlayAdapter the full device
 * list, its page index, the page size and that count. Touches on a page are forwarded to an
 * outside listener without being consumed.
 */
package com.tg.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tg.app.R;
import com.tg.app.view.lazy.LazyViewPagerAdapter;
import com.tg.appcommon.android.TgLogger;
import com.tg.data.bean.DeviceItem;

import java.util.List;

public class MultiPlayPagerAdapter extends LazyViewPagerAdapter {

    private static final String TAG = "MultiPlayerPagerAdapter";

    private Context context;
    private List<DeviceItem> devices;
    /**
     * Holds the value from the last getCount call, and bindPageAdapter passes it on as the total
     * count.
     */
    private int pageCount;
    private int devicesPerPage = 4;
    private int columnCount = 2;
    private View.OnTouchListener touchListener;
    private int pageIndex;

    public MultiPlayPagerAdapter(Context context, List<DeviceItem> devices) {
        this.context = context;
        this.devices = devices;
    }

    private void bindPageAdapter(RecyclerView recyclerView, int position) {
        RecyclerView.Adapter existing = recyclerView.getAdapter();
        // An adapter already attached is only refreshed and keeps the page index it was created
        // with.
        if (existing != null) {
            existing.notifyDataSetChanged();
        } else {
            SinglePlayAdapter adapter = new SinglePlayAdapter(context, devices);
            adapter.setPageIndex(position);
            adapter.setPageSize(devicesPerPage);
            adapter.setTotalCount(pageCount);
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        RecyclerView recyclerView = container.findViewById(R.id.rv_rvg_pager);
        TgLogger.debug(TAG, "SplitScreenPlayer destroyItem id:" + position);
    }

    @Override
    public int getCount() {
        if (devices != null) {
            // Rounds up: 9 devices give 9 / 4 = 2 plus 1 for the remainder, so 3 pages; 8 devices
            // give exactly 2. A null list keeps the previous value, 0 at first.
            pageCount = (devices.size() % devicesPerPage == 0) ? devices.size() / devicesPerPage : (devices.size() / devicesPerPage) + 1;
        }
        return pageCount;
    }

    @Override
    protected View getItemView(ViewGroup container, int position) {
        TgLogger.debug(TAG, "SplitScreenPlayer getItem id:" + position);

        // Inflating with a null parent means the layout params on the layout's root element are
        // not applied.
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.widget_recycler_view_pager, null);
        RecyclerView recyclerView = view.findViewById(R.id.rv_rvg_pager);
        GridLayoutManager layoutManager = new GridLayoutManager(container.getContext(), columnCount);
        recyclerView.setLayoutManager(layoutManager);
        bindPageAdapter(recyclerView, position);

        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (touchListener != null) {
                    touchListener.onTouch(v, event);
                }
                // Returning false leaves the event unconsumed, so the outside listener only
                // observes it and normal handling goes on.
                return false;
            }
        });
        return view;
    }

    public void setOnPageTouchListener(View.OnTouchListener listener) {
        this.touchListener = listener;
    }
}
