/*
 * Lists saved Wi-Fi entries, showing each WifiItem's uuid as the row name. The save marker is
 * shown only when a password is stored. A null list counts as zero rows.
 */
package com.tg.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brirolin.base.toolkit.StringUtils;
import com.tg.app.R;
import com.tg.app.bean.WifiItem;

import java.util.List;

public class WifiListAdapter extends BaseAdapter {

    private List<WifiItem> wifiItems;
    private Context context;

    public WifiListAdapter(Context context, List<WifiItem> items) {
        super();
        this.context = context;
        this.wifiItems = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WifiItemHolder holder;
        if (convertView == null) {
            // The holder caches both text views so recycled rows skip findViewById.
            convertView = LayoutInflater.from(context).inflate(R.layout.wifi_item, null);
            holder = new WifiItemHolder();
            holder.nameView = convertView.findViewById(R.id.tv_name);
            holder.saveView = convertView.findViewById(R.id.tv_save);
            convertView.setTag(holder);
        } else {
            holder = (WifiItemHolder) convertView.getTag();
        }
        holder.nameView.setText(wifiItems.get(position).getUuid());
        // An empty password hides the marker with GONE. Visibility is set on every bind, so a
        // recycled row never keeps a stale marker.
        holder.saveView.setVisibility(StringUtils.isEmpty(wifiItems.get(position).getPassword()) ? View.GONE : View.VISIBLE);
        return convertView;
    }

    @Override
    public int getCount() {
        // Counting treats a null list as empty. getItem and getView still need a non-null list,
        // but the list view asks only for positions below this count.
        return wifiItems == null ? 0 : wifiItems.size();
    }

    @Override
    public Object getItem(int i) {
        return wifiItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * 列表项控件
     */
    static class WifiItemHolder {
        TextView nameView;
        TextView saveView;
    }

}
