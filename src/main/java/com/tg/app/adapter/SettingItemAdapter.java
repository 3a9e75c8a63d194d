/*
 * Backs a settings list that uses two row layouts chosen by each SettingData's flag: flag 1 uses
 * settings_mac_item, with a plain TextView for the value, and any other flag uses
 * settings_ip_item, with an IPEditText. Both layouts use settings_ip for the value view and
 * item_resolution for the name. Because a recycled row may come from the other layout, getView
 * checks the holder to see which kind of row it received and inflates a fresh one when it does not
 * match. The row then gets the name, and the mark either as MAC text or as IP text.
 */
package com.tg.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.appbase.custom.base.SettingData;
import com.zaldefen.view.IPEditText;
import com.brirolin.base.toolkit.StringUtils;
import com.tg.app.R;

import java.util.ArrayList;

public class SettingItemAdapter extends BaseAdapter {

    private ArrayList<SettingData> settingList;
    private Context context;

    public SettingItemAdapter(ArrayList<SettingData> datas, Context context) {
        this.settingList = datas;
        this.context = context;
    }

    @Override
    public int getCount() {
        return settingList.size();
    }

    @Override
    public Object getItem(int position) {
        return settingList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        SettingData data = settingList.get(position);
        SettingViewHolder holder;
        if(convertView == null)
        {
            holder = new SettingViewHolder();
            // The layout is chosen from the data's flag when a new row is created; null data falls
            // to the IP layout.
            if(data != null && data.getFlag()==1){
                view = LayoutInflater.from(context).inflate(R.layout.settings_mac_item, null);
                holder.macText = view.findViewById(R.id.settings_ip);
            }else{
                view = LayoutInflater.from(context).inflate(R.layout.settings_ip_item, null);
                holder.ipEdit = view.findViewById(R.id.settings_ip);
            }
            holder.resolutionText = view.findViewById(R.id.item_resolution);
            view.setTag(holder);
        }
        else
        {
            view = convertView;
            holder = (SettingViewHolder) convertView.getTag();
            // A holder without macText came from an IP row, and one without ipEdit came from a MAC
            // row. In either case the recycled view cannot show this item, so a new row of the
            // right layout and a new holder replace it.
            if(data != null && data.getFlag()==1){
                if(holder.macText==null){
                    view = LayoutInflater.from(context).inflate(R.layout.settings_mac_item, null);
                    holder = new SettingViewHolder();
                    holder.macText = view.findViewById(R.id.settings_ip);
                    holder.resolutionText = view.findViewById(R.id.item_resolution);
                    view.setTag(holder);
                }
            }else{
                if(holder.ipEdit==null){
                    view = LayoutInflater.from(context).inflate(R.layout.settings_ip_item, null);
                    holder = new SettingViewHolder();
                    holder.ipEdit = view.findViewById(R.id.settings_ip);
                    holder.resolutionText = view.findViewById(R.id.item_resolution);
                    view.setTag(holder);
                }
            }

        }
        holder.resolutionText.setText(data.getName());
        if(data.getFlag()==1){
            holder.macText.setText(data.getMark());
        }else{
            String ipString = data.getMark();
            if(!StringUtils.isEmpty(ipString)){
                holder.ipEdit.setIpText(ipString);
            }
        }
        return view;
    }
    /**
     * In each holder exactly one of ipEdit and macText is non-null, which is how getView tells the
     * two layouts apart; resolutionText is set in both.
     */
    public final class SettingViewHolder {
        public IPEditText ipEdit;
        public TextView resolutionText;
        public TextView macText;
    }
}
