/*
 * Lists playback speed labels for a popup and colors the label equal to the selected one
 * differently from the rest, which are white. setSelectedSpeed only stores the value and does not
 * refresh, so the caller must redraw the list for the highlight to move.
 */
package com.tg.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tg.app.R;

/**
 * 播放速度
 */
public class PlaybackSpeedAdapter extends BaseAdapter {

    private String[] speeds;
    private String selectedSpeed;

    public PlaybackSpeedAdapter(String[] speeds) {
        this.speeds = speeds;
    }

    @Override
    public int getCount() {
        return speeds == null ? 0 : speeds.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the label string.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The context comes from the parent because the adapter holds none of its own.
        Context context = parent.getContext();
        SpeedViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.layout_popwindow_playback_speed_item, parent, false);
            holder = new SpeedViewHolder();
            holder.nameText = convertView.findViewById(R.id.tv_playback_speed_item);
            convertView.setTag(holder);
        } else {
            // A recycled row reuses the holder kept in its tag, which avoids another findViewById.
            holder = (SpeedViewHolder) convertView.getTag();
        }
        // A null or empty label skips both setText and setTextColor, so the row keeps the text and
        // color of whatever it showed last.
        if (!TextUtils.isEmpty(speeds[position])) {
            holder.nameText.setText(speeds[position]);
            // The match is on exact text, so "2" and "2.0" count as different speeds.
            if (TextUtils.equals(speeds[position], selectedSpeed)) {
                holder.nameText.setTextColor(context.getResources()
                        .getColor(R.color.playback_speed_select_color));
            } else {
                holder.nameText.setTextColor(context.getResources()
                        .getColor(R.color.white));
            }
        }
        return convertView;
    }

    public void setSelectedSpeed(String selectedSpeed) {
        this.selectedSpeed = selectedSpeed;
    }

    class SpeedViewHolder {
        TextView nameText;
    }
}
