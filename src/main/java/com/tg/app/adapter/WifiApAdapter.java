/*
 * Lists Wi-Fi entries whose format depends on mode. In modes 2 and 4, each item is a JSON WifiAp
 * that fastjson parses to show its ssid. In any other mode, each item is a plain name shown as it
 * is, with an add-device text that reports its row position to OnItemClickListener. apMode is
 * fixed at construction, so every row shares one layout and no view types are needed.
 */
package com.tg.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.brirolin.base.toolkit.WifiAp;
import com.tg.app.R;

import java.util.ArrayList;

/**
 * @FileName:Wifi热点
 */
public class WifiApAdapter extends BaseAdapter {

    private ArrayList<String> items;
    private Context context;
    private OnItemClickListener listener;
    private int mode;
    // In modes 2 and 4 the items are JSON-encoded WifiAp entries
    private boolean apMode;

    public WifiApAdapter(ArrayList<String> items, Context context, OnItemClickListener listener, int mode) {
        super();
        this.items = items;
        this.context = context;
        this.listener = listener;
        this.mode = mode;
        // For example, mode 2 or 4 gives true, while mode 1 or 3 gives false.
        apMode = mode == 2 || mode == 4;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        WifiApHolder holder;
        View rowView = null;
        if (convertView == null) {
            holder = new WifiApHolder();
            if (apMode) {
                rowView = LayoutInflater.from(context).inflate(R.layout.ap_wifi_list_item, null);
            } else {
                rowView = LayoutInflater.from(context).inflate(R.layout.lan_wifi_list_item, null);
            }
            holder.nameView = rowView.findViewById(R.id.item_resolution);
            rowView.setTag(holder);
        } else {
            rowView = convertView;
            holder = (WifiApHolder) rowView.getTag();
        }
        if (!apMode) {
            // Looked up on every bind instead of being cached. The click listener is replaced each
            // time, so it always carries the current position.
            TextView middleView = rowView.findViewById(R.id.add_wifi_device_text_view);
            holder.addWifiView = middleView;
            middleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // There is no null check, so in non-AP modes the constructor must be given a
                    // non-null listener.
                    listener.onItemClick(position);
                }
            });
            holder.nameView.setText(items.get(position));
        } else {
            // Parsing runs on every bind; a malformed string makes JSON.parseObject throw.
            WifiAp wifiAp = JSON.parseObject(items.get(position), WifiAp.class);
            holder.nameView.setText(wifiAp.ssid);
        }
        return rowView;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public final class WifiApHolder {
        TextView nameView;
        TextView addWifiView;
    }
}
