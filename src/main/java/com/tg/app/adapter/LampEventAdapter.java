/*
 * Lists lamp events in a RecyclerView, one row per event with a Glide thumbnail, a start–end time
 * range and an optional sample label. onBindViewHolder works out a duration label from the event's
 * timestamps, but that text view is hidden. setSelectedPosition highlights one row and rebinds
 * every row; a click reports its position to the listener. onViewRecycled clears the Glide
 * request, so a reused row does not get an older event's thumbnail.
 */
package com.tg.app.adapter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.joooonho.SelectableRoundedImageView;
import com.brirolin.base.toolkit.TimeUtils;
import com.tg.app.R;
import com.tg.appcommon.android.ResourceUtil;
import com.tg.data.bean.DeviceItem;
import com.tg.data.http.entity.LampEventMessageBean;

import java.util.List;

public class LampEventAdapter extends RecyclerView.Adapter<LampEventAdapter.LampEventViewHolder> {

    private static final String TAG = "PlaybackEventAdapter";

    private List<LampEventMessageBean> eventList;
    private Context context;
    /**
     * -1 matches no position, so no row is highlighted until set.
     */
    private int selectedPosition = -1;
    private OnItemClickListener listener;
    private DeviceItem deviceItem;
    private int displayMode;
    /**
     * Holds a position for callers through setPendingPosition and getPendingPosition; it is -1
     * until set.
     */
    private int pendingPosition = -1;
    private boolean hideSampleText;

    public LampEventAdapter(Context context, List<LampEventMessageBean> events) {
        this.eventList = events;
        this.context = context;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private void onItemClicked(int position, View view) {
        if (listener != null) {
            listener.onItemClick(position);
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onBindViewHolder(@NonNull LampEventViewHolder holder, int position) {
        LampEventMessageBean item = eventList.get(position);

        // An exception raised while starting the load is printed and binding goes on; the same
        // image is used as placeholder and error image.
        try {
            Glide.with(context)
                    .load(item.getImage_path())
                    .apply(new RequestOptions().error(R.mipmap.virtual).placeholder(R.mipmap.virtual))
                    .into(holder.thumbnail);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each timestamp is cut to whole seconds before the subtraction. For example, start 10999
        // ms and end 12000 ms give 12 - 10 = 2 s, not 1.
        long durationSec = (item.getEnd_ts() / 1000) - (item.getStart_ts() / 1000);
        String durationText = "";

        // Under a minute the text is prefix + seconds + seconds unit, e.g. 45 s gives the prefix,
        // then 45, then the unit.
        if (durationSec < 60) {
            durationText = ResourceUtil.getString(R.string.txt_sduty_total_time_pre) + durationSec + ResourceUtil.getString(R.string.second);
        } else {
            // From here the value is whole minutes and leftover seconds are dropped. For example,
            // 3725 s gives 62 min, so 1 hour 2 min through the hour format; 150 s gives 2 min, so
            // prefix + 2 + minute unit.
            durationSec = durationSec / 60;
            long hours = durationSec / 60;
            long minutes = durationSec % 60;
            if (hours > 0) {
                durationText = String.format(ResourceUtil.getString(R.string.txt_lamp_sduty_total_time), hours, minutes);
            } else {
                durationText = ResourceUtil.getString(R.string.txt_sduty_total_time_pre) + minutes + ResourceUtil.getString(R.string.dialog_week_time_minute);
            }
        }

        holder.nameText.setText(durationText);

        String timeText = TimeUtils.formatHourMinute(item.getStart_ts()) + " - " + TimeUtils.formatHourMinute(item.getEnd_ts());
        holder.totalTimeText.setText(timeText);
        // The duration text is set but the view is hidden, so the row shows only the time range.
        holder.nameText.setVisibility(View.GONE);

        holder.itemView.setOnClickListener(v -> onItemClicked(position, v));

        if (selectedPosition == position) {
            holder.itemLayout.setBackgroundResource(R.drawable.lamp_study_video_background_select);
        } else {
            holder.itemLayout.setBackgroundResource(R.drawable.lamp_study_video_background);
        }

        // Set on every bind, so recycled rows follow the current flag from setSampleHidden.
        holder.sampleText.setVisibility(hideSampleText ? View.GONE : View.VISIBLE);
    }

    @NonNull
    @Override
    public LampEventViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing false lets RecyclerView attach the row itself, while the parent still supplies
        // layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.lamp_event_view, parent, false);
        return new LampEventViewHolder(view);
    }

    @Override
    public void onViewRecycled(@NonNull LampEventViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder.thumbnail != null) {
            Glide.with(context).clear(holder.thumbnail);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return eventList == null ? 0 : eventList.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setDeviceItem(DeviceItem deviceItem) {
        this.deviceItem = deviceItem;
    }

    public void setDisplayMode(int mode) {
        this.displayMode = mode;
    }

    public void setPendingPosition(int position) {
        this.pendingPosition = position;
    }

    public void setCurrentDeviceItem(DeviceItem item) {
        this.deviceItem = item;
    }

    public int getPendingPosition() {
        return pendingPosition;
    }

    public void setSampleHidden(boolean hidden) {
        this.hideSampleText = hidden;
    }

    static class LampEventViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout itemLayout;
        TextView nameText;
        SelectableRoundedImageView thumbnail;
        TextView totalTimeText;
        TextView sampleText;

        LampEventViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.rel_playback_event_view);
            totalTimeText = itemView.findViewById(R.id.tv_playback_event_view_time_total);
            thumbnail = itemView.findViewById(R.id.iv_playback_event_view);
            nameText = itemView.findViewById(R.id.tv_playback_event_view_name);
            sampleText = itemView.findViewById(R.id.tv_item_sample);
        }
    }
}
