/*
 * Shows MessageFilterBean names as tappable chips and highlights the chip at selectedPosition with
 * the main-colour background and text. A tap does not change the selection here. It only passes
 * the position and the current filterType to the OnFilterChangeListener, and the owner then calls
 * setSelectedPosition and refreshes. The fields are protected so MessageMultiFilterAdapter can
 * rebind by selectedEvents instead of one position. The Context is captured in onCreateViewHolder
 * before any bind.
 */
package com.tg.message.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.appbase.custom.base.MessageFilterBean;
import com.tg.message.R;

import java.util.List;

public class MessageFilterAdapter extends RecyclerView.Adapter<MessageFilterAdapter.MessageDeviceFilterViewHolder> {

    public final static int MODE_SINGLE_SELECT = 1;
    public final static int MODE_MULTI_SELECT = 2;
    protected List<MessageFilterBean> filterList;
    protected Context context;
    protected OnFilterChangeListener listener;
    protected List<String> selectedEvents;
    /**
     * Any value the owner sets. It is returned unchanged with every tap report.
     */
    protected int filterType;
    /**
     * Defaults to 0, so the first chip is highlighted until setSelectedPosition is called.
     */
    private int selectedPosition;

    public MessageFilterAdapter(List<MessageFilterBean> list) {
        this.filterList = list;
    }

    @NonNull
    @Override
    public MessageDeviceFilterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.layout_message_device_filter_item, parent, false);
        return new MessageDeviceFilterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MessageDeviceFilterViewHolder holder, @SuppressLint("RecyclerView") int position) {
        MessageFilterBean messageFilterBean = filterList.get(position);
        holder.nameView.setText(messageFilterBean.name);
        // The multi-select icon is hidden in single-select binding.
        holder.selectedIcon.setVisibility(View.GONE);
        if (position == selectedPosition) {
            holder.nameView.setBackgroundResource(R.drawable.main_10_rounded_bg);
            holder.nameView.setTextColor(context.getResources().getColor(R.color.global_customize_main_color));

        } else {
            holder.nameView.setBackgroundResource(R.drawable.dark_rounded_bg);
            holder.nameView.setTextColor(context.getResources().getColor(R.color.message_filter_item_text_normal_color));
        }
        holder.nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps with no listener set are ignored.
                if (listener != null) {
                    listener.onFilterChanged(position, filterType);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return filterList == null ? 0 : filterList.size();
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    /**
     * Not read by this class's binding. The multi-select subclass uses it to decide which chips
     * are chosen.
     */
    public void setSelectedEvents(List<String> events) {
        this.selectedEvents = events;
    }

    /**
     * Returns null when the list is null or the position is past its end. A negative position
     * passes the size check and makes get throw.
     */
    public MessageFilterBean getFilterBean(int position) {
        if (filterList != null && filterList.size() > position) {
            return filterList.get(position);
        }
        return null;
    }

    public void setOnFilterChangeListener(OnFilterChangeListener listener) {
        this.listener = listener;

    }

    public int getFilterType() {
        return filterType;
    }

    public void setFilterType(int type) {
        this.filterType = type;

    }

    public interface OnFilterChangeListener {
        void onFilterChanged(int position, int filterType);
    }

    public class MessageDeviceFilterViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        ImageView selectedIcon;


        public MessageDeviceFilterViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_message_device_name);
            selectedIcon = itemView.findViewById(R.id.iv_message_multi_selected);
        }
    }
}
