package com.base;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.module.commonui.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * Adapter for a 12-key keypad grid. Each map supplies its label under "name". Position 9 is a grey
 * key and position 11 is the delete key.
 */
public class VirtualKeyboardAdapter extends BaseAdapter {

    private ArrayList<Map<String, String>> data;
    private Context context;

    public VirtualKeyboardAdapter(Context context, ArrayList<Map<String, String>> data) {
        this.context = context;
        this.data = data;
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    public long getItemId(int position) {
        // Ids are plain positions, so they change if the data list is reordered.
        return position;
    }

    public final class ViewHolder {
        public TextView keyText;
        public RelativeLayout deleteButton;
        public Drawable defaultBackground;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Recycled views keep their holder in the tag, so lookups run once per inflated view.
        if(convertView == null){
            convertView = View.inflate(context, R.layout.grid_item_virtual_keyboard, null);
            holder = new ViewHolder();
            holder.keyText = convertView.findViewById(R.id.btn_keys);
            holder.defaultBackground = holder.keyText.getBackground();
            holder.deleteButton = convertView.findViewById(R.id.imgDelete);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        // Every branch sets the visibility of both views, because a recycled view may come from
        // another position.
        if (position == 9) {
            holder.deleteButton.setVisibility(View.INVISIBLE);
            holder.keyText.setVisibility(View.VISIBLE);
            holder.keyText.setText(data.get(position).get("name"));
            holder.keyText.setBackgroundColor(Color.parseColor("#e0e0e0"));
        } else if (position == 11) {
            // The delete key shows the delete button and hides the text, so its "name" entry is
            // never read.
            holder.keyText.setBackgroundResource(R.mipmap.keyboard_delete_img);
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.keyText.setVisibility(View.INVISIBLE);
        } else {
            holder.deleteButton.setVisibility(View.INVISIBLE);
            holder.keyText.setVisibility(View.VISIBLE);
            holder.keyText.setText(data.get(position).get("name"));
            holder.keyText.setBackground(holder.defaultBackground);
        }

        return convertView;
    }
}
