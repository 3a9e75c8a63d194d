/*
 * Lists SettingData rows as a grouped settings list, choosing one of four layouts by position:
 * single, first, last or middle. getItemViewType makes the same choice, so recycled views keep the
 * right layout. Each bind sets the name, optional text sizes, the right icon and an optional mark;
 * the icon is either a radio-style check from the item's flag or a next arrow. Selection lives in
 * the flags of the caller's SettingData objects, with 1 meaning selected. setSelectedPosition and
 * getSelectedPosition read and write those flags. After changing options or selection, the caller
 * must call notifyDataSetChanged.
 */
package com.tg.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.appbase.custom.base.SettingData;
import com.tg.app.R;

import java.util.ArrayList;

/**
 * 设置列表适配器
 */
public class SettingsListAdapter extends BaseAdapter {

    private final ArrayList<SettingData> items;
    private final Context context;
    private boolean showCheckIcon = true;
    /**
     * Zero or less means the built-in radio icons are used; a positive value is used as a drawable
     * resource.
     */
    private int checkIconRes = 0;
    // Check if custom textSize is set
    private boolean customTextSize = false;
    /**
     * Applied, together with markTextSize, only while customTextSize is true.
     * TextView.setTextSize(float) reads the value in sp.
     */
    private float nameTextSize;
    private float markTextSize;
    // When set, the first row does not get the first-item layout
    private boolean firstItemStyle = false;
    private boolean selectable = true;

    public SettingsListAdapter(ArrayList<SettingData> items, Context context) {
        super();
        this.items = items;
        this.context = context;
    }


    /**
     * The layout is picked only when a row is inflated. getItemViewType makes a recycled
     * convertView come only from a row that has the same layout.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SettingItemHolder holder;
        View rowView = null;
        if (convertView == null) {
            holder = new SettingItemHolder();
            // The order of checks matters. A one-item list always uses settings_item, even with
            // firstItemStyle set. With firstItemStyle true, position 0 of a longer list falls
            // through to the normal layout. For example, four items with firstItemStyle false give
            // first, normal, normal, end.
            if (position == 0 && items.size() == 1) {
                rowView = LayoutInflater.from(context).inflate(R.layout.settings_item, null);
            } else if (position == 0 && !firstItemStyle) {
                rowView = LayoutInflater.from(context).inflate(R.layout.settings_item_first, null);
            } else if (position == items.size() - 1) {
                rowView = LayoutInflater.from(context).inflate(R.layout.settings_item_end, null);
            } else {
                rowView = LayoutInflater.from(context).inflate(R.layout.settings_item_normal, null);
            }
            holder.nameView = rowView.findViewById(R.id.item_resolution);
            holder.iconView = rowView.findViewById(R.id.imageButton2);
            holder.markView = rowView.findViewById(R.id.settings_item_mark);
            rowView.setTag(holder);
        } else {
            rowView = convertView;
            holder = (SettingItemHolder) rowView.getTag();
        }


        SettingData data = items.get(position);
        // 设置名字
        holder.nameView.setText(data.getName());
        // When off, the sizes are not reset, so a recycled row keeps the sizes from the layout or
        // its earlier binding.
        if (customTextSize) {
            holder.nameView.setTextSize(nameTextSize);
            holder.markView.setTextSize(markTextSize);
        }


        // 显示CheckIcon
        if (showCheckIcon) {

            // 有自定义Icon
            if (checkIconRes > 0) {
                holder.iconView.setImageResource(checkIconRes);
                if (data.getFlag() == 1) {
                    holder.iconView.setVisibility(View.VISIBLE);
                } else {
                    holder.iconView.setVisibility(View.INVISIBLE);
                }
            } else {
                // With the built-in icons both states stay VISIBLE; only the image switches
                // between yes and no.
                if (data.getFlag() == 1) {
                    holder.iconView.setVisibility(View.VISIBLE);
                    holder.iconView.setImageResource(R.drawable.ic_brirolin_global_icon_radio_btn_yes);
                } else {
                    holder.iconView.setImageResource(R.drawable.ic_brirolin_global_icon_radio_btn_no);
                    holder.iconView.setVisibility(View.VISIBLE);

                }
            }
        } else {
            // 显示Next Icon
            holder.iconView.setImageResource(R.mipmap.next2);
        }


        //备注
        if (!TextUtils.isEmpty(data.getMark())) {
            // A null or empty mark hides the view with GONE, so the row shrinks to just the name.
            holder.markView.setVisibility(View.VISIBLE);
            holder.markView.setText(data.getMark());
        } else {
            holder.markView.setVisibility(View.GONE);
        }

        return rowView;
    }

    /**
     * Sets the flag of the row at position to 1 and clears every other flag; an out-of-range
     * position, such as -1, clears them all. It does not refresh the list.
     */
    public void setSelectedPosition(int position) {
        for (int i = 0; i < items.size(); i++) {
            SettingData data = items.get(i);
            if (i == position) {
                data.setFlag(1);
            } else {
                data.setFlag(0);
            }
        }
    }


    /**
     * Returns the first index whose flag is 1, skipping null items, or -1 when none matches. If
     * several rows are flagged, the lowest index wins.
     */
    public int getSelectedPosition() {
        int position = -1;
        for (int i = 0; i < items.size(); i++) {
            SettingData data = items.get(i);
            if (data != null && data.getFlag() == 1) {
                position = i;
                break;
            }

        }
        return position;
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

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // Must mirror the inflation branches in getView: 0 single, 1 styled first, 2 last, 3 any
        // other. With firstItemStyle true and five items, position 0 is type 3 and position 4 is
        // type 2.
        if (position == 0 && items.size() == 1) {
            return 0;
        } else if (position == 0 && !firstItemStyle) {
            return 1;
        } else if (position == items.size() - 1) {
            return 2;
        }
        return 3;
    }

    public final class SettingItemHolder {
        TextView markView;
        public ImageView iconView;
        public TextView nameView;
    }

    public void setNameTextSize(float nameTextSize) {
        this.nameTextSize = nameTextSize;
    }

    public void setMarkTextSize(float markTextSize) {
        this.markTextSize = markTextSize;
    }

    public void setShowCheckIcon(boolean isShowCheckIcon) {
        this.showCheckIcon = isShowCheckIcon;
    }

    public void setFirstItemStyle(boolean firstItemStyle) {
        this.firstItemStyle = firstItemStyle;
    }

    /**
     * Rows take taps only while selectable (the default).
     */
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    /**
     * Every row gets the same answer, so setSelectable(false) disables taps on all rows at once.
     */
    @Override
    public boolean isEnabled(int position) {
        return selectable;
    }

    public void setCustomTextSize(boolean customTextSize) {
        this.customTextSize = customTextSize;
    }

    public boolean isCustomTextSize() {
        return customTextSize;
    }

    public void setCheckIconRes(int checkIconRes) {
        this.checkIconRes = checkIconRes;
    }
}
