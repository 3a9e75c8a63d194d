/*
 * Shows scheduled time actions as switch rows labeled with their time range and repeat text. In
 * normal mode each switch reflects the action's state; in delete mode a check image reflects
 * oldState instead. Switch changes, check-image clicks and row clicks are all reported to the
 * listener with the row position. setDeleteMode and setActions both refresh the whole list.
 */
package com.tg.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;

import com.zaldefen.view.SettingItemSwitchViewEx;
import com.tg.app.R;
import com.tg.app.activity.device.settings.AddTimeActionActivity;
import com.tg.data.http.entity.TimeActionBean;

import java.util.ArrayList;

public class TimeActionAdapter extends BaseAdapter {

    private final Context context;
    private ArrayList<TimeActionBean> actions;
    private boolean deleteMode = false;
    private OnTimeActionListener listener;

    public TimeActionAdapter(ArrayList<TimeActionBean> actions, Context context) {
        this.actions = actions;
        this.context = context;
    }

    private void onItemCheckChanged(int position, CompoundButton view, boolean state) {
        if (listener != null) {
            listener.onCheckChanged(position, state);
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_time_action, null);
        }
        // The row layout's root must be a SettingItemSwitchViewEx, or this cast fails.
        SettingItemSwitchViewEx item = (SettingItemSwitchViewEx) convertView;
        item.setDeleteMode(deleteMode);
        TimeActionBean action = actions.get(position);
        if (action != null) {
            if (deleteMode) {
                // In delete mode the check image starts checked only when oldState is 1, and state
                // is ignored.
                item.setImageCheckState(action.oldState == 1);
            } else {
                // The previous listener is cleared before setChecked, so restoring a recycled
                // row's state does not report a change for another row.
                item.setOnCheckedChangeListener(null);
                item.setChecked(action.state == 1);
            }
            item.setText(action.from.getTimeStr() + " - " + action.to.getTimeStr());
            item.setMark(AddTimeActionActivity.formatRepeat(action.repeat));
        }
        // Attached after the check state is restored and bound to this row's position.
        item.setOnCheckedChangeListener((button, state) -> onItemCheckChanged(position, button, state));
        item.setCheckImageOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The image toggles first, so the listener receives the state after the click.
                item.toggleCheckState();
                if (listener != null) {
                    listener.onCheckImageClick(position, item.getCheckImageState());
                }
            }
        });
        item.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });
        return convertView;
    }

    public void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
        notifyDataSetChanged();
    }

    public void setActions(ArrayList<TimeActionBean> actions) {
        this.actions = actions;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // actions must not be null, or the count fails.
        return actions.size();
    }

    @Override
    public Object getItem(int position) {
        return actions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public boolean isDeleteMode() {
        return deleteMode;
    }

    public void setListener(OnTimeActionListener listener) {
        this.listener = listener;
    }

    public interface OnTimeActionListener {
        void onCheckChanged(int position, boolean state);

        void onCheckImageClick(int position, boolean state);

        void onItemClick(int position);
    }
}
