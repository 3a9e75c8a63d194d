/*
 * Shows a list of DeviceItem entries in an AdapterView, one row per device with its name, using
 * rows inflated from msg_select_pop_item. Recycled rows keep an ItemHolder as the view tag, and
 * the list given to the constructor is kept as the same reference.
 */
package com.tg.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tg.data.bean.DeviceItem;
import com.tg.message.R;

import java.util.ArrayList;

public class DevicePopAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<DeviceItem> devices;

    public DevicePopAdapter(Context context, ArrayList<DeviceItem> devices) {
        this.context = context;
        this.devices = devices;
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int i) {
        return devices.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the position itself, so ids are not stable if the list is reordered or
        // changed.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder;
        if (convertView == null) {
            holder = new ItemHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.msg_select_pop_item, null);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }
        // The lookup runs on every call, including for recycled rows, so the holder only saves
        // creating a new tag object.
        holder.nameView = convertView.findViewById(R.id.item_text);
        holder.nameView.setText(devices.get(position).name);

        return convertView;
    }

    public final class ItemHolder {
        public TextView nameView;
    }
}
