/*
 * Lists cruise tracks as rows whose layout and right-arrow icon depend on each TrackBean's track
 * value. Arrow taps are reported by row index to a PrePositionAdapter.PositionListener.
 * getViewTypeCount and getItemViewType split rows into track 0 and non-zero types, so a recycled
 * view always carries the layout it was inflated with. The list is held by reference, so the
 * caller refreshes after changing it.
 */
package com.tg.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zaldefen.view.SettingItemTextView;
import com.zaldefen.view.SettingItemTextViewEx;
import com.brirolin.base.toolkit.StringUtils;
import com.tg.app.R;
import com.tg.appcommon.android.ResourceUtil;
import com.tg.data.bean.TrackBean;

import java.util.List;

/**
 * 巡航轨迹列表
 */
public class CruiseTrackAdapter extends BaseAdapter {
    private List<TrackBean> items;
    private Context context;
    /**
     * Set through setOnArrowClickListener and may stay null; arrow taps then do nothing.
     */
    private PrePositionAdapter.PositionListener listener;

    public CruiseTrackAdapter(List<TrackBean> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int i) {
        // Type 0 is track 0 and type 1 is any other value. This must agree with the layout chosen
        // in getView, or a recycled view would have the wrong layout.
        return items.get(i).track == 0 ? 0 : 1;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        TrackBean info = items.get(i);
        if (view == null) {
            // The layout is chosen from track at inflation; getItemViewType hands back only views
            // built for the same layout.
            view = LayoutInflater.from(context).inflate(info.track == 0 ?
                    R.layout.layout_item_criuse : R.layout.layout_item_criuse_view, null);
        }
        // Both layouts must have a SettingItemTextViewEx root; it is then used through its
        // SettingItemTextView type.
        SettingItemTextView itemTextView = (SettingItemTextViewEx) view;
        String name = info.name;
        // A blank name falls back to the cruise string followed by track_no; for example, track_no
        // 3 gives the cruise label with "3" appended.
        itemTextView.setName(StringUtils.isEmpty(name) ?
                ResourceUtil.getString(R.string.cruise) + info.track_no : name);
        // 1: line scan, 2: cruise
        if (info.track == 1) {
            itemTextView.setRightArrow(R.drawable.ic_brirolin_line_scan);
        } else if (info.track == 2) {
            itemTextView.setRightArrow(R.drawable.cruise);
        }

        // A new listener replaces the old one on every bind, so a recycled arrow reports the
        // current position i, not the row it first showed.
        itemTextView.getRightArrow().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPositionSelected(i);
                }
            }
        });
        return view;
    }

    public void setOnArrowClickListener(PrePositionAdapter.PositionListener listener) {
        this.listener = listener;
    }

}
