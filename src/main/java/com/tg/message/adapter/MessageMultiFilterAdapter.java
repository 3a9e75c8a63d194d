/*
 * Binds the same chips as MessageFilterAdapter, but marks every chip whose event appears in
 * selectedEvents, so several filters can look chosen at once. Taps only report the position and
 * filterType to the listener. The owner must update selectedEvents through setSelectedEvents and
 * refresh for the marks to change.
 */
package com.tg.message.adapter;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.appbase.custom.base.MessageFilterBean;
import com.tg.message.R;

import java.util.List;

public class MessageMultiFilterAdapter extends MessageFilterAdapter {


    public MessageMultiFilterAdapter(List<MessageFilterBean> list) {
        super(list);
    }

    @NonNull
    @Override
    public MessageFilterAdapter.MessageDeviceFilterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Reuses the parent's inflation, which also captures the Context that binding needs.
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull MessageDeviceFilterViewHolder holder, @SuppressLint("RecyclerView") int position) {
        MessageFilterBean messageFilterBean = filterList.get(position);
        holder.nameView.setText(messageFilterBean.name);
        // A null or empty selectedEvents leaves every chip unselected.
        if (selectedEvents != null && selectedEvents.size() > 0 && selectedEvents.contains(messageFilterBean.event)) {
            holder.nameView.setBackgroundResource(R.drawable.main_rounded_bg);
            holder.nameView.setTextColor(context.getResources().getColor(R.color.white));
            holder.selectedIcon.setVisibility(View.GONE);


        } else {
            holder.selectedIcon.setVisibility(View.GONE);
            holder.nameView.setBackgroundResource(R.drawable.dark_rounded_bg);
            holder.nameView.setTextColor(context.getResources().getColor(R.color.message_filter_item_text_normal_color));

        }

        holder.nameView.setOnClickListener(v -> {
            onItemClick(position, v);
        });

    }

    /**
     * Does not change selectedEvents itself, so nothing changes on screen until the owner updates
     * it.
     */
    private void onItemClick(int position, View v) {
        if (listener != null) {
            listener.onFilterChanged(position, filterType);
        }
    }
}
