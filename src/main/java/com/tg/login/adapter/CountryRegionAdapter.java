/*
 * Adapts a list of CountryRegionBean for a list view, drawing each row's name and a flag and
 * showing a check mark on the row that matches the current selection. The adapter keeps the
 * caller's list itself rather than a copy. setSelectedCountry stores the selection and triggers a
 * redraw, and getView compares that string against each row's name and code.
 */
package com.tg.login.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.notice.CountryFlags;

import com.tg.data.http.entity.CountryRegionBean;
import com.tg.login.R;

import java.util.List;

public class CountryRegionAdapter extends BaseAdapter {

    private final List<CountryRegionBean> countries;
    private String selectedCountry;
    private final Context context;

    public CountryRegionAdapter(Context context, List<CountryRegionBean> countries) {
        this.context = context;
        // The list is not copied, so edits the caller makes show up at the next redraw.
        this.countries = countries;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // 如果不存在复用的view，需要创建一个新的view并对ViewHolder内的内容初始化
            convertView = LayoutInflater.from(context).inflate(R.layout.country_region_item2, null);
            holder = new ViewHolder();
            holder.nameText = convertView.findViewById(R.id.tv_region_name);
            holder.checkView = convertView.findViewById(R.id.iv_region_check);
            holder.flagView = convertView.findViewById(com.tg.login.R.id.iv_region);
            convertView.setTag(holder);   // 保存ViewHolder与convertView绑定
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The check is shown when the selection equals the row's name or equals its getCode()
        // value; any other row, or an empty selection, hides it, so recycled rows never keep a
        // stale check.
        if (!TextUtils.isEmpty(selectedCountry)) {
            if(selectedCountry.equals(countries.get(position).getName())){
                holder.checkView.setVisibility(View.VISIBLE);
            } else if(selectedCountry.contains("+") && TextUtils.equals(countries.get(position).getName(),selectedCountry)){
                holder.checkView.setVisibility(View.VISIBLE);
            } else if (TextUtils.equals(countries.get(position).getCode(), selectedCountry)) {
                holder.checkView.setVisibility(View.VISIBLE);
            } else {
                holder.checkView.setVisibility(View.GONE);
            }
        } else {
            holder.checkView.setVisibility(View.GONE);
        }
        holder.nameText.setText(countries.get(position).getName());
        // The flag is chosen by row position only, so each row's flag follows the list order and
        // not the bean's name or code.
        CountryFlags.setFlag(holder.flagView,position);
        return convertView;
    }

    public void setSelectedCountry(String selectedCountry) {
        // An empty or null selection falls back to the first row's name, which checks the first
        // row; with a null or empty list the selection stays empty and no row is checked.
        if (TextUtils.isEmpty(selectedCountry)) {
            if (countries != null&&countries.size()>0) {
                selectedCountry = countries.get(0).getName();
            }
        }
        this.selectedCountry = selectedCountry;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so getView and getItem are not asked for any position.
        if (countries == null) {
            return 0;
        }
        return countries.size();
    }

    @Override
    public Object getItem(int position) {
        return countries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    static class ViewHolder {
        TextView nameText;
        ImageView checkView;
        ImageView flagView;
    }
}
