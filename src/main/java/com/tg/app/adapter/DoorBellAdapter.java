/*
 * Shows a device's event messages as rows with a preview image, an event icon, an event name and
 * the start time, keeping at most one row highlighted. onBindViewHolder maps each item's tag
 * string to an icon and a localized name, falling back to the item's tag_msg text when the mapping
 * gives no name. A tap moves the highlight by storing selectedPosition and refreshing the old and
 * new rows, then reports the position to ItemClickListener. setSelectedPosition changes the
 * highlight without refreshing any row.
 */
package com.tg.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brirolin.base.toolkit.StringUtils;
import com.tg.app.R;
import com.tg.appcommon.android.ImageUtils;
import com.tg.data.http.entity.MessageDataBean;

import java.util.List;

public class DoorBellAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<MessageDataBean.ItemsBean> items;
    private ItemClickListener itemClickListener;

    /**
     * Index of the highlighted row, or -1 for none; every bind compares it with the bound
     * position.
     */
    private int selectedPosition = -1;

    public DoorBellAdapter(List<MessageDataBean.ItemsBean> items) {
        this.items = items;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // onCreateViewHolder only creates EventViewHolder, so every bound row takes this branch;
        // items is non-null here because getItemCount returns 0 for a null list.
        if (holder instanceof EventViewHolder) {
            EventViewHolder viewHolder = (EventViewHolder)holder;
            MessageDataBean.ItemsBean item = items.get(position);

            // Rows without an image path skip loading and show the layout's placeholder.
            if (!TextUtils.isEmpty(item.getImage_path())) {
                ImageUtils.loadImage(context, viewHolder.previewImage, item.getImage_path(), false, false);
            } else {
                viewHolder.previewImage.setImageResource(R.drawable.placeholder_image);
            }

            // Characters 11 to 15 of start_time are shown as the time, so start_time must be at
            // least 16 characters long with the time at that offset, as in a 'yyyy-MM-dd HH:mm'
            // string.
            String time = item.getStart_time().substring(11, 16);
            viewHolder.datetimeText.setText(time);

            String tag = "";
            if (TextUtils.isEmpty(item.getTag())) { // 处理tag为空的情况
                // Rows with a null or empty tag get no icon, and the name falls back to tag_msg.
                viewHolder.eventIcon.setBackgroundResource(0);
            }
            // A null tag is mapped to the empty string because switching on a null String throws
            // NullPointerException. motion and pir give the same icon and name, set-off and
            // trip_start share an icon but differ in name, and trip_end reuses the power-on icon.
            // For missed, answered and any tag not listed, tag stays empty and the name comes from
            // tag_msg; for example 'missed' shows the call icon beside the tag_msg text.
            switch (TextUtils.isEmpty(item.getTag()) ? "" : item.getTag()) {
                case "motion":
                case "pir":
                    viewHolder.eventIcon.setBackgroundResource(R.mipmap.icon_event_motion);
                    tag = context.getResources().getString(R.string.event_motion);
                    break;
                case "body":
                    viewHolder.eventIcon.setBackgroundResource(R.mipmap.icon_event_body);
                    tag = context.getResources().getString(R.string.event_ai);
                    break;
                case "sound":
                    viewHolder.eventIcon.setBackgroundResource(R.mipmap.icon_event_sound);
                    tag = context.getResources().getString(R.string.event_sound);
                    break;
                case "g-sensor":
                    viewHolder.eventIcon.setBackgroundResource(R.mipmap.icon_event_gsensor);
                    tag = context.getResources().getString(R.string.event_gsensor);
                    break;
                case "missed":
                    viewHolder.eventIcon.setBackgroundResource(R.mipmap.icon_event_doorbell_call);
                    tag = "";
                    break;
                case "answered":
                    viewHolder.eventIcon.setBackgroundResource(R.mipmap.icon_event_doorbell_call);
                    tag = "";
                    break;
                case "stay":
                    viewHolder.eventIcon.setBackgroundResource(R.mipmap.icon_event_doorbell_stay);
                    tag = context.getResources().getString(R.string.message_filter_event_doorbell_stay);
                    break;
                case "passby":
                    viewHolder.eventIcon.setBackgroundResource(R.mipmap.person_small);
                    tag = context.getResources().getString(R.string.message_filter_event_doorbell_passby);
                    break;
                case "speed-up":
                    viewHolder.eventIcon.setBackgroundResource(R.mipmap.icon_event_speed_up);
                    tag = context.getResources().getString(R.string.message_filter_event_speed_up);
                    break;
                case "speed-down":
                    viewHolder.eventIcon.setBackgroundResource(R.mipmap.icon_event_speed_down);
                    tag = context.getResources().getString(R.string.message_filter_event_speed_down);
                    break;
                case "set-off":
                    viewHolder.eventIcon.setBackgroundResource(R.mipmap.icon_event_car_setoff);
                    tag = context.getResources().getString(R.string.message_filter_event_start);
                    break;
                case "trip_start":
                    viewHolder.eventIcon.setBackgroundResource(R.mipmap.icon_event_car_setoff);
                    tag = context.getResources().getString(R.string.message_filter_event_setoff);
                    break;
                case "trip_end":
                    viewHolder.eventIcon.setBackgroundResource(R.mipmap.icon_event_power_on);
                    tag = context.getResources().getString(R.string.message_filter_event_park);
                    break;
                case "power-on":
                    viewHolder.eventIcon.setBackgroundResource(R.mipmap.icon_event_power_on);
                    tag = context.getResources().getString(R.string.message_filter_event_power_on);
                    break;
                case "efence-in":
                    viewHolder.eventIcon.setBackgroundResource(R.mipmap.geofence_enter_small);
                    tag = context.getResources().getString(R.string.message_filter_event_geofence_enter);
                    break;
                case "efence-out":
                    viewHolder.eventIcon.setBackgroundResource(R.mipmap.geofence_exit_small);
                    tag = context.getResources().getString(R.string.message_filter_event_geofence_exit);
                    break;
                case "short-linger":
                    viewHolder.eventIcon.setBackgroundResource(R.mipmap.icon_event_park);
                    tag = context.getResources().getString(R.string.message_filter_event_stop);
                    break;
                case "lowbattery":
                    viewHolder.eventIcon.setBackgroundResource(R.mipmap.lowbattery_tip);
                    tag = context.getResources().getString(R.string.message_filter_event_lowbattery);
                    break;
                case "tempL":
                    viewHolder.eventIcon.setBackgroundResource(R.mipmap.icon_temperature);
                    tag = context.getResources().getString(R.string.txt_low_temp_tip);
                    break;
                case "tempH":
                    viewHolder.eventIcon.setBackgroundResource(R.mipmap.icon_temperature);
                    tag = context.getResources().getString(R.string.txt_high_temp_tip);
                    break;
                case "humidH":
                    viewHolder.eventIcon.setBackgroundResource(R.mipmap.icon_humidity);
                    tag = context.getResources().getString(R.string.txt_high_humid_tip);
                    break;
                case "humidL":
                    viewHolder.eventIcon.setBackgroundResource(R.mipmap.icon_humidity);
                    tag = context.getResources().getString(R.string.txt_low_humid_tip);
                    break;
            }

            if (!StringUtils.isEmpty(tag)) {
                viewHolder.nameText.setText(tag);
            } else {
                viewHolder.nameText.setText(item.getTag_msg());
            }

            // The listener captures the bound position. Example: with row 2 highlighted, tapping
            // row 5 sets selectedPosition to 5, refreshes row 2 so it turns transparent, refreshes
            // row 5 so it gets the rounded highlight, then calls onItemClick(5). With nothing
            // highlighted (-1) only the new row is refreshed.
            viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int preItem = selectedPosition;
                    selectedPosition = position;

                    if (preItem >= 0) {
                        notifyItemChanged(preItem);
                    }

                    notifyItemChanged(selectedPosition);

                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position);
                    }
                }
            });

            // Both branches set the background, so a recycled view never keeps an earlier row's
            // highlight.
            if (selectedPosition == position) {
                viewHolder.itemLayout.setBackgroundResource(R.drawable.shape_doorbell_play_event_r10);
            } else {
                viewHolder.itemLayout.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    /**
     * Stores the parent's context, which binding uses for strings and image loading. Inflating
     * with a null root drops the root element's XML layout_width and layout_height.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        View itemView = LayoutInflater.from(context).inflate(R.layout.layout_door_bell_event_item, null);

        return new EventViewHolder(itemView);
    }

    /**
     * Caches the five child views of layout_door_bell_event_item, found by id once per holder.
     */
    private class EventViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout itemLayout;
        ImageView previewImage;
        ImageView eventIcon;
        TextView nameText;
        TextView datetimeText;

        public EventViewHolder(@NonNull View itemView) {
            super(itemView);

            itemLayout = itemView.findViewById(R.id.doorbell_event_item_layout);
            previewImage = itemView.findViewById(R.id.iv_doorbell_event_view);
            eventIcon = itemView.findViewById(R.id.doorbell_event_item_image);
            nameText = itemView.findViewById(R.id.doorbell_event_item_name);
            datetimeText = itemView.findViewById(R.id.doorbell_event_item_datetime);
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Only records the position; the caller must refresh the affected rows, for example with
     * notifyDataSetChanged, before the highlight appears.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }
}
