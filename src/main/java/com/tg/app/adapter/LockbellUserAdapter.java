/*
 * Lists SmartSpeakerBean users, putting each bean's name on a SettingItemTextView inflated from
 * one layout. The list is held by reference, so the caller must call notifyDataSetChanged after
 * changing it.
 */
package com.tg.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zaldefen.view.SettingItemTextView;
import com.tg.app.R;
import com.tg.data.http.entity.SmartSpeakerBean;

import java.util.ArrayList;

/**
 * 智能音箱用户列表
 */
public class LockbellUserAdapter extends BaseAdapter {

    private ArrayList<SmartSpeakerBean> items;
    private Context context;

    public LockbellUserAdapter(ArrayList<SmartSpeakerBean> items, Context context) {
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
            // Recycled rows are reused as they are and only the name is rebound. The layout root
            // must be a SettingItemTextView for the cast below.
            view = LayoutInflater.from(context).inflate(R.layout.layout_lockbell_user, null);
        }
        SettingItemTextView textViewEx = (SettingItemTextView) view;
        textViewEx.setName(items.get(i).getName());
        return view;
    }

}
