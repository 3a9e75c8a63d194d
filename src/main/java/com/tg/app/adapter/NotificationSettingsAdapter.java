/*
 * Shows notification settings as switch rows, one per MessageInfoBean, using the bean's read flag
 * as the checked state and its title as the text. Unlike the other adapters it owns its list:
 * replaceItems copies the caller's beans in and refreshes the view. A click on a row's switch goes
 * to onToggleClicked, which passes the switch's current state, the bean, its position and the
 * switch itself to the OnToggleListener.
 */
package com.tg.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zaldefen.view.SettingItemSwitchView;
import com.tg.app.R;
import com.tg.message.msg.MessageInfoBean;

import java.util.ArrayList;
import java.util.List;

public class NotificationSettingsAdapter extends BaseAdapter {

    /**
     * Changed only through replaceItems, so later edits to the caller's list do not reach the
     * rows.
     */
    private final List<MessageInfoBean> items = new ArrayList<>();
    private Context context;

    private OnToggleListener listener;

    public NotificationSettingsAdapter(Context context) {
        super();
        this.context = context;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NotificationHolder holder;
        View rowView = null;
        if (convertView == null) {
            holder = new NotificationHolder();
            rowView = LayoutInflater.from(context).inflate(R.layout.notification_settings_item, null);
            // The holder caches the switch lookup so recycled rows skip findViewById.
            holder.switchView = rowView.findViewById(R.id.switch_view);
            rowView.setTag(holder);
        } else {
            rowView = convertView;
            holder = (NotificationHolder) rowView.getTag();
        }
        MessageInfoBean item = items.get(position);
        holder.switchView.setChecked(item.read);
        holder.switchView.setText(item.title);
        // Rebinding replaces the click listener, so a recycled row reports its current item and
        // position.
        holder.switchView.setOnClickListener(v -> onToggleClicked(holder, item, position, v));
        return rowView;
    }

    /**
     * Clears before adding so the new beans replace the old ones completely; passing null makes
     * addAll throw after the list is already cleared.
     */
    public void replaceItems(List<MessageInfoBean> messageInfoBeans) {
        items.clear();
        items.addAll(messageInfoBeans);
        notifyDataSetChanged();
    }

    private void onToggleClicked(NotificationHolder holder, MessageInfoBean bean, int index, View v) {
        // listener has no null check, so setOnToggleListener must be called before any row can be
        // clicked.
        listener.onToggle(holder.switchView.isChecked(), bean, index, holder.switchView);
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

    public final class NotificationHolder {
        public SettingItemSwitchView switchView;
    }

    public void setOnToggleListener(OnToggleListener listener) {
        this.listener = listener;
    }

    public interface OnToggleListener {
        void onToggle(boolean isChecked, MessageInfoBean bean, int index, SettingItemSwitchView toggle);
    }

}
