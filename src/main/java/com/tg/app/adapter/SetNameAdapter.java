/*
 * Lists SettingData names as a grouped card. Each row gets a top, middle or bottom rounded
 * background from its position, plus a split line below every row except the last. When showIcon
 * is set, a selected or normal check icon is chosen from the item's flag. Background and split
 * line are reset on every bind because a recycled row can come from any position.
 */
package com.tg.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.appbase.custom.base.SettingData;
import com.tg.app.R;

import java.util.ArrayList;

public class SetNameAdapter extends BaseAdapter {
    private ArrayList<SettingData> items;
    private Context context;
    /**
     * Read at bind time, so changing it affects rows already shown only after
     * notifyDataSetChanged.
     */
    private boolean showIcon = true;
    private int iconRes = 0;

    public SetNameAdapter(ArrayList<SettingData> items, Context context) {
        super();
        this.items = items;
        this.context = context;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SetNameHolder holder;
        View rowView = null;
        if (convertView == null) {
            holder = new SetNameHolder();
            rowView = LayoutInflater.from(context).inflate(R.layout.set_name_item, null);
            holder.nameView = rowView.findViewById(R.id.item_resolution);
            holder.iconView = rowView.findViewById(R.id.imageButton2);
            holder.splitLine = rowView.findViewById(R.id.split_line);
            rowView.setTag(holder);
        } else {
            rowView = convertView;
            holder = (SetNameHolder) rowView.getTag();
        }

        // Position 0 is checked before the last-row case, so a one-item list gets the top
        // background with the line visible. With three items, row 0 is top, row 1 is middle, and
        // row 2 is bottom with the line hidden.
        if (position == 0) {
            rowView.setBackgroundResource(R.drawable.white_rounded_bg_part_top);
            holder.splitLine.setVisibility(View.VISIBLE);
        } else if (position == items.size() - 1) {
            rowView.setBackgroundResource(R.drawable.white_rounded_bg_part_bottom);
            holder.splitLine.setVisibility(View.GONE);
        } else {
            rowView.setBackgroundResource(R.drawable.white_rounded_bg_part_middle);
            holder.splitLine.setVisibility(View.VISIBLE);
        }

        SettingData data = items.get(position);
        // 设置名字
        holder.nameView.setText(data.getName());

        // 显示CheckIcon
        if (showIcon) {
            // Flag 1 marks the selected row; any other value shows the normal icon.
            if (data.getFlag() == 1) {
                holder.iconView.setImageResource(R.mipmap.icon_device_ap_set_name_selected);
            } else {
                holder.iconView.setImageResource(R.mipmap.icon_device_ap_set_name_normal);
            }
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

    public final class SetNameHolder {
        public ImageView iconView;
        public TextView nameView;
        public View splitLine;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public void setShowIcon(boolean showIcon) {
        this.showIcon = showIcon;
    }

}
