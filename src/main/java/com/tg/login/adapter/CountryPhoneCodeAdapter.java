/*
 * Adapts a list of CountryInfo entries for a list view, showing each row as the country name
 * followed by its phone prefix. setItems replaces the adapter's own copy of the data and asks the
 * view to redraw. getView reuses recycled row views through a ViewHolder kept in each view's tag.
 */
package com.tg.login.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tg.data.http.entity.CountryInfo;
import com.tg.login.R;

import java.util.ArrayList;
import java.util.List;

public class CountryPhoneCodeAdapter extends BaseAdapter {
    private Context context;
    /**
     * The adapter's own list, filled by copying in setItems, so later changes to the caller's list
     * are not shown until setItems is called again.
     */
    private final List<CountryInfo> items = new ArrayList<>();

    public CountryPhoneCodeAdapter(Context context) {
        this.context = context;
    }

    public final class ViewHolder {
        public TextView nameText;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view = convertView;
        // 如果缓存convertView为空，则需要创建View
        if (view == null) {
            holder = new ViewHolder();
            // 根据自定义的Item布局加载布局
            view = LayoutInflater.from(context).inflate(R.layout.item_country_phone_code, null);
            holder.nameText = view.findViewById(R.id.name);
            // 将设置好的布局保存到缓存中，并将其设置在Tag里，以便后面方便取出Tag
            view.setTag(holder);
        } else {
            // A recycled row already carries the ViewHolder set when it was first inflated, so no
            // findViewById is needed here.
            holder = (ViewHolder) view.getTag();
        }

        CountryInfo info = items.get(position);
        // For name "France" and pc "33" the row reads "France [+33]".
        holder.nameText.setText(info.name + " [+" + info.pc + "]");

        return view;
    }

    /**
     * Clears before copying, so repeated calls replace the rows rather than append; a null list
     * makes addAll throw NullPointerException.
     */
    public void setItems(List<CountryInfo> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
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
        // The id is only the position, so ids are not stable when setItems reorders the data.
        return position;
    }
}
