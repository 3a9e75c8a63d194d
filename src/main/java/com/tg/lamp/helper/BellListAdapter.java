/*
 * Binds a list of DeviceBellBean entries to list rows, one row per entry, showing each entry's
 * description as the row's name. The list is held by reference, so the owner changes it in place
 * and then calls notifyDataSetChanged.
 */
package com.tg.lamp.helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zaldefen.view.SettingItemTextView;
import com.tg.data.http.entity.DeviceBellBean;
import com.tg.lamp.R;

import java.util.List;

public class BellListAdapter extends BaseAdapter {

    private final List<DeviceBellBean> items;
    private final Context context;

    public BellListAdapter(List<DeviceBellBean> items, Context context) {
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
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.layout_lamp_item, null);
        }

        // The cast needs the root of layout_lamp_item to be a SettingItemTextView; a recycled row
        // is reused as is and only renamed.
        SettingItemTextView textView = (SettingItemTextView) view;
        textView.setName(items.get(i).getDescription());
        return view;
    }


}
