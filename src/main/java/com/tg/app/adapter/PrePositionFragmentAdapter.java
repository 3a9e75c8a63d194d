/*
 * Switch-mode variant with six fixed cells, where cell i holds the stored point numbered i+1 or
 * else the add cell, so each preset keeps its slot whatever its list order, and watch changes
 * refresh the grid at once.
 */
package com.tg.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;

import com.tg.app.bean.DevicePresetPoints;

public class PrePositionFragmentAdapter extends PrePositionAdapter {
    public PrePositionFragmentAdapter(Context context, PositionListener listener) {
        super(context, listener);
    }

    public static final String TAG = "PrePositionFragmentAdapter";

    @Override
    public String getModeKey() {
        return MODE_SWITCH;
    }

    @Override
    public int getItemViewType(int position) {
        // Linear search by num: cell 2 is a preset only if some point has num 3.
        for (DevicePresetPoints point : points) {
            if (position + 1 == point.num) {
                return VIEW_TYPE_ITEM;
            }
        }
        return 0;
    }

    @Override
    public DevicePresetPoints getPoint(int position) {
        // Returns null for an empty slot; binding never asks for one because such cells get the
        // add view type.
        for (DevicePresetPoints point : points) {
            if (point.num == position + 1) {
                return point;
            }
        }
        return null;
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void setWatchPos(int selectNum, int watchPosDuration) {
        // Unlike the base, refreshes immediately so the patrol marker moves to the new cell.
        super.setWatchPos(selectNum, watchPosDuration);
        notifyDataSetChanged();
    }
}
