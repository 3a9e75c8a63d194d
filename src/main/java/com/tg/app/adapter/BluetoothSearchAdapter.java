/*
 * Binds a list of Bluetooth SearchResult entries to a list view, one row per entry. Each row is
 * inflated from a single layout and gets the entry's name through setMark. The list is held by
 * reference, so a caller that changes it must call notifyDataSetChanged itself.
 */
package com.tg.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zaldefen.view.SettingItemTextViewEx;
import com.inuker.bluetooth.library.search.SearchResult;
import com.tg.app.R;

import java.util.ArrayList;

public class BluetoothSearchAdapter extends BaseAdapter {

    private ArrayList<SearchResult> items;
    private Context context;

    public BluetoothSearchAdapter(ArrayList<SearchResult> items, Context context) {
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
            // Only positions without a recycled view inflate a row. The root is cast straight to
            // SettingItemTextViewEx below, so the layout's root must be that view or getView
            // throws ClassCastException.
            view = LayoutInflater.from(context).inflate(R.layout.layout_lockbell_bluetooth, null);
        }
        SettingItemTextViewEx textViewEx = (SettingItemTextViewEx) view;
        textViewEx.setMark(items.get(i).getName());
        return view;
    }

}
