/*
 * Shows a list of WheelData days as selectable cells with day-of-month and weekday text, and marks
 * the cell at selectedPosition by making its ShadowLayout visible. A click stores the new
 * position, reports it only if the OnDateSelectListener says selection is allowed, and redraws
 * every cell. The style flags set in the constructor pick the layout and the text colours, and the
 * message-activity style also tints the shadow from the main colour. The Context is captured in
 * onCreateViewHolder and read in onBindViewHolder, so binding depends on a holder having been
 * created first.
 */
package com.tg.message.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ns.yc.yccardviewlib.shadow.ShadowLayout;
import com.tg.data.http.entity.WheelData;
import com.tg.message.R;

import java.util.List;

public class MessageDateAdapter extends RecyclerView.Adapter<MessageDateAdapter.MessageDateViewHolder> {

    private final List<WheelData> dateList;
    private Context context;
    private OnDateSelectListener listener;
    /**
     * Defaults to 0, so the first day is highlighted until setSelectedPosition or a click changes
     * it.
     */
    private int selectedPosition;
    private boolean useMessageActivityStyle;
    private boolean isDarkStyle;

    /**
     * Uses the default layout and the non-dark colours.
     */
    public MessageDateAdapter(List<WheelData> list) {
        this.useMessageActivityStyle = false;
        this.dateList = list;
    }

    public MessageDateAdapter(List<WheelData> list, boolean style) {
        this.dateList = list;
        this.useMessageActivityStyle = style;
    }

    public MessageDateAdapter(List<WheelData> list, boolean style, boolean darkStyle) {
        this.dateList = list;
        this.useMessageActivityStyle = style;
        this.isDarkStyle = darkStyle;
    }


    @NonNull
    @Override
    public MessageDateViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();

        View view = LayoutInflater.from(parent.getContext()).inflate(useMessageActivityStyle ? R.layout.layout_message_date_item_for_message_activity : R.layout.layout_message_date_item, parent, false);
        MessageDateViewHolder holder=new MessageDateViewHolder(view);

        // Only the message-activity layout gets a recoloured shadow. Any failure is swallowed and
        // leaves the layout's own shadow colour.
        if(useMessageActivityStyle){
            try {
                // Shadow uses the main color with alpha 0x4D
                Resources resources = parent.getContext().getResources();
                int mainColor=resources.getColor(R.color.global_customize_main_color);
                // Example: main colour 0xFF1E88E5 gives "ff1e88e5", then "1e88e5" after
                // substring(2, 8), and "4D1e88e5" parses to 0x4D1E88E5. toHexString drops leading
                // zeros, so an alpha below 0x10 leaves fewer than 8 digits, and substring then
                // throws into the catch.
                String colorString = Integer.toHexString(mainColor);
                colorString = "4D"+colorString.substring(2, 8);
                int shadowRealColor = Integer.parseInt(colorString, 16);
                holder.shadowLayout.setShadowColor(shadowRealColor);
            } catch (Exception e) { }
        }

        return holder;

    }

    @Override
    public void onBindViewHolder(@NonNull MessageDateViewHolder holder, @SuppressLint("RecyclerView") int position) {
        WheelData data = dateList.get(position);

        holder.dayView.setText(data.date);

        // Keeps the characters from index 8 on, so a yyyy-MM-dd string shows just its two-digit
        // day. A string shorter than 8 characters throws StringIndexOutOfBoundsException.
        holder.dayView.setText(data.date.substring(8));
        holder.weekView.setText(data.week);

        // The dot stays hidden in every case. The backgrounds set below only change its drawable.
        holder.dotView.setVisibility(View.GONE);
        // Selected cell: white text in the message-activity style and black otherwise, whatever
        // the status or the dark flag.
        if (selectedPosition == position) {
            holder.shadowLayout.setVisibility(View.VISIBLE);

            if(useMessageActivityStyle){
                holder.dayView.setTextColor(context.getResources().getColor(R.color.white));
                holder.weekView.setTextColor(context.getResources().getColor(R.color.white));
            }else {
                holder.dayView.setTextColor(context.getResources().getColor(R.color.global_customize_fixed_color_black));
                holder.weekView.setTextColor(context.getResources().getColor(R.color.global_customize_fixed_color_black));
            }
            holder.dotView.setBackgroundResource(R.drawable.shape_playback_date_dot_white);
        } else {
            holder.shadowLayout.setVisibility(View.GONE);

            if(useMessageActivityStyle){
                holder.weekView.setTextColor(context.getResources().getColor(isDarkStyle ? R.color.global_customize_fixed_color_black : R.color.global_customize_fixed_color_gray));
                holder.dayView.setTextColor(context.getResources().getColor(isDarkStyle ? R.color.global_customize_fixed_color_black : R.color.global_customize_fixed_color_gray));

            }else {

                holder.weekView.setTextColor(context.getResources().getColor(R.color.global_customize_fixed_color_dark_gray));
                holder.dayView.setTextColor(context.getResources().getColor(R.color.global_customize_fixed_color_dark_gray));
            }
            holder.dotView.setBackgroundResource(R.drawable.shape_playback_date_dot);
            //非当前选中
            if (data.status == 1) {
                if(useMessageActivityStyle&&!isDarkStyle){

                    holder.weekView.setTextColor(context.getResources().getColor(R.color.global_customize_fixed_color_gray));
                    holder.dayView.setTextColor(context.getResources().getColor(R.color.global_customize_fixed_color_gray));

                }else {
                    holder.weekView.setTextColor(context.getResources().getColor(R.color.global_customize_fixed_color_black));
                    holder.dayView.setTextColor(context.getResources().getColor(R.color.global_customize_fixed_color_black));
                }

            }else {
                if(useMessageActivityStyle){
                    holder.weekView.setTextColor(context.getResources().getColor(R.color.global_customize_fixed_color_gray));
                    holder.dayView.setTextColor(context.getResources().getColor(R.color.global_customize_fixed_color_gray));
                }else {
                    holder.weekView.setTextColor(context.getResources().getColor(R.color.global_customize_fixed_color_dark_gray));
                    holder.dayView.setTextColor(context.getResources().getColor(R.color.global_customize_fixed_color_dark_gray));
                }
            }


        }

        // The lambda captures the position from this bind. notifyDataSetChanged in onItemClick
        // rebinds every cell, so the captured positions are refreshed.
        holder.itemView.setOnClickListener(v -> {
            onItemClick(position, v);
        });
    }

    private void onItemClick(int position, View view) {
        // The highlight moves even when there is no listener or it refuses selection. Only the
        // callback is gated.
        selectedPosition = position;
        if (listener != null && listener.isSelectable()) {
            listener.onDateSelected(position);
        }
        // A full redraw is needed so the previously selected cell loses its shadow and colours.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return dateList == null ? 0 : dateList.size();
    }

    public void setOnDateSelectListener(OnDateSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Does not redraw, so the caller must notify the adapter for the new highlight to show.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    /**
     * isSelectable is checked on every click before onDateSelected is called.
     */
    public interface OnDateSelectListener {
        boolean isSelectable();

        void onDateSelected(int position);
    }


    public class MessageDateViewHolder extends RecyclerView.ViewHolder {
        ShadowLayout shadowLayout;
        TextView weekView;
        TextView dayView;
        View dotView;

        public MessageDateViewHolder(@NonNull View itemView) {
            super(itemView);
            shadowLayout = itemView.findViewById(R.id.yc_shadow_layout);
            weekView = itemView.findViewById(R.id.tv_playback_date_week);
            dayView = itemView.findViewById(R.id.tv_playback_date_day);
            dotView = itemView.findViewById(R.id.playback_date_dot);
        }
    }

}
