/*
 * Binds playback event records to thumbnail rows, plus a second row type for records tagged
 * "empty" that shows an AI-empty time span. The layout and label format depend on device, checked
 * through DeviceHelper.isCarDevice, and on displayMode: a car device with displayMode 1 gets a
 * compact layout and a label with the duration appended. selectedPosition decides which row is
 * drawn at full opacity with tighter margins. Taps are only reported through OnEventClickListener,
 * so the caller moves the selection with setSelectedPosition. Thumbnails load through Glide and
 * are cleared when a row is recycled.
 */
package com.tg.app.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.joooonho.SelectableRoundedImageView;
import com.brirolin.base.toolkit.DensityUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.TimeUtils;
import com.tg.app.R;
import com.tg.app.helper.DeviceHelper;
import com.tg.data.bean.DeviceItem;
import com.tg.data.http.entity.EventMessageBean;

import java.util.List;

public class PlaybackEventAdapter extends RecyclerView.Adapter<PlaybackEventAdapter.EventViewHolder> {


    private static final String TAG = "PlaybackEventAdapter";

    // 事件缩略图的所有数据源
    private List<EventMessageBean> eventList;

    private OnEventClickListener listener;  // 点击监听器

    /**
     * -1 matches no row, so every row is drawn dimmed until setSelectedPosition is called.
     */
    private int selectedPosition = -1;  // 当前选中的事件位置默认-1

    private Context context;
    private DeviceItem device;

    /**
     * Only the value 1 is checked; together with a car device it selects the compact layout and
     * the duration-suffixed label.
     */
    private int displayMode;

    private int defaultDisplayMode = 1;

    public PlaybackEventAdapter(Context context, List<EventMessageBean> eventList) {
        this.eventList = eventList;
        this.context = context;

    }

    /**
     * Splits seconds into minutes and remaining seconds and writes each part only when it is
     * positive. For example, 125 gives m = 2, s = 5 and "2'5''", 60 gives "1'", and 0 gives an
     * empty string. Minutes are not wrapped into hours, so 3725 gives "62'5''".
     */
    private String formatDuration(int duration) {
        // 转成 分 秒
        StringBuffer stringBuffer = new StringBuffer();
        int m = duration / 60;
        int s = duration % 3600 % 60;
        if (m > 0) {
            stringBuffer.append(m + "\'");
        }
        if (s > 0) {
            stringBuffer.append(s + "\'\'");
        }
        return stringBuffer.toString();
    }

    private void onItemClick(int position, View view) {
        if (listener != null) {
            listener.onEventSelected(position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Rows whose tag is exactly "empty" use the layout id as their view type; all others get
        // the default type from super.
        if (TextUtils.equals(eventList.get(position).getTag(), "empty")) {
            return R.layout.playback_event_view_ai_empty;
        }
        return super.getItemViewType(position);
    }

    // 创建 ViewHolder
    @NonNull
    @Override
    public PlaybackEventAdapter.EventViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == R.layout.playback_event_view_ai_empty) {
            // 这条数据是ai 的空事件
            View aiView = LayoutInflater.from(context).inflate(R.layout.playback_event_view_ai_empty, parent, false);
            return new EventViewHolder(aiView);
        }
        View view;
        // The layout is picked when a holder is created, from the device and displayMode set at
        // that moment. Holders created earlier keep the layout they were inflated with.
        if (DeviceHelper.isCarDevice(device) && displayMode == 1) {
            view = LayoutInflater.from(context).inflate(R.layout.playback_event_view_4g, parent, false);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.playback_event_view, parent, false);
        }

        return new EventItemViewHolder(view);
    }

    // 绑定数据
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onBindViewHolder(@NonNull PlaybackEventAdapter.EventViewHolder holder, int position) {
        EventMessageBean event = eventList.get(position);

        String thumbUrl = event.getImage_path();

        // Both casts require the item layouts to give the thumbnail and the row container
        // margin-based layout params. They are edited below and written back at the end of
        // binding.
        ViewGroup.MarginLayoutParams imvParams = (ViewGroup.MarginLayoutParams) holder.thumbView.getLayoutParams();
        ViewGroup.MarginLayoutParams relParams = (ViewGroup.MarginLayoutParams) holder.itemLayout.getLayoutParams();
        if (holder instanceof EventItemViewHolder) {
            EventItemViewHolder itemViewHolder = (EventItemViewHolder) holder;
            // Without an image path the thumbnail is removed from the layout. Otherwise Glide
            // shows the virtual image while loading and on error.
            if (StringUtils.isEmpty(thumbUrl)) {
                itemViewHolder.thumbView.setVisibility(View.GONE);
            } else {
                try {
                    Glide.with(context).load(event.getImage_path()).apply(new RequestOptions().placeholder(R.mipmap.virtual).error(R.mipmap.virtual)).into(itemViewHolder.thumbView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                itemViewHolder.thumbView.setVisibility(View.VISIBLE);
            }
            if (DeviceHelper.isCarDevice(device) && displayMode == 1) {
                // Writing "g-sensor" into the shared list item makes its tag non-empty, so the tag
                // branch below runs for every row in car mode. Because the value is not "empty",
                // the row keeps its view type.
                eventList.get(position).setTag("g-sensor");
            }
            // 设置数据
            itemViewHolder.timeTotalText.setVisibility(View.VISIBLE);
            // 时间
            int timeDiff = event.getEndTimeSec() - event.getStartTimeSec();
            // The title falls back from tag_msg to tag_name to the localized unknown-event string.
            // Rows without a tag keep that unknown string and get the unknown icon.
            String msgDesc = context.getResources().getString(R.string.message_event_unknown);
            EventMessageBean msgBean = eventList.get(position);
            if (msgBean == null) {
                return;
            }
            if (!TextUtils.isEmpty(msgBean.getTag())) {
                if (!TextUtils.isEmpty(msgBean.getTag_msg())) {
                    msgDesc = msgBean.getTag_msg();
                } else if (!TextUtils.isEmpty(msgBean.getTag_name())) {
                    msgDesc = msgBean.getTag_name(); // 使用tag_name作为备用标题
                } else {
                    msgDesc = context.getResources().getString(R.string.message_event_unknown);
                }

                if (StringUtils.isEmpty(msgDesc)) {
                    itemViewHolder.nameText.setText(formatDuration(timeDiff));
                } else {
                    // For example, tag_msg "Motion" on a 125-second event becomes "Motion 2'5''".
                    if (DeviceHelper.isCarDevice(device) && displayMode == 1) {
                        StringBuilder tag = new StringBuilder();
                        tag.append(msgDesc);
                        tag.append(" ");
                        tag.append(formatDuration(timeDiff));
                        itemViewHolder.nameText.setText(tag.toString());
                    } else {
                        itemViewHolder.nameText.setText(msgDesc);
                    }
                }
                // 图标
                if (!TextUtils.isEmpty(msgBean.getTag_icon())) {
                    Glide.with(context).load(msgBean.getTag_icon()).apply(new RequestOptions().error(com.tg.message.R.drawable.ic_brirolin_global_icon_unknown).placeholder(com.tg.message.R.drawable.ic_brirolin_global_icon_unknown)).into(itemViewHolder.iconView);
                } else {
                    itemViewHolder.iconView.setImageResource(com.tg.message.R.drawable.ic_brirolin_global_icon_unknown);
                }
            } else {
                itemViewHolder.iconView.setImageResource(com.tg.message.R.drawable.ic_brirolin_global_icon_unknown);
            }

            // The name is set again here from the final msgDesc, so rows without a tag also show
            // the unknown-event label. An empty msgDesc shows only the duration.
            if (!StringUtils.isEmpty(msgDesc)) {
                if (DeviceHelper.isCarDevice(device) && displayMode == 1) {
                    StringBuilder tag = new StringBuilder();
                    tag.append(msgDesc);
                    tag.append(" ");
                    tag.append(formatDuration(timeDiff));
                    itemViewHolder.nameText.setText(tag.toString());
                } else {
                    itemViewHolder.nameText.setText(msgDesc);
                }
            } else {
                itemViewHolder.nameText.setText(formatDuration(timeDiff));
            }
            itemViewHolder.timeTotalText.setText(formatDuration(timeDiff));
            itemViewHolder.timeText.setText(TimeUtils.formatSecondsOfDay(event.getStartTimeSec()));
            // The selection block below overwrites leftMargin and rightMargin. Of these settings,
            // only the 80 dp thumbnail width and the INVISIBLE states last, and INVISIBLE views
            // keep their space.
            if (DeviceHelper.isCarDevice(device) && displayMode == 1) {
                relParams.leftMargin = DensityUtil.dpToPx(context, 10);
                imvParams.rightMargin = DensityUtil.dpToPx(context, 10);
                imvParams.width = DensityUtil.dpToPx(context, 80);
                itemViewHolder.thumbView.setVisibility(View.INVISIBLE);
                itemViewHolder.timeTotalText.setVisibility(View.INVISIBLE);
            }
        } else {
            // ai空事件

            String startTime = event.getStart_time().substring(11, 16);
            // Start and end times are the five characters at indices 11 to 15 of their strings, so
            // each string must be at least 16 characters long.
            String endTime = event.getEnd_time().substring(11, 16);
            String totalText = "";
            // When the first list item has id 1000 and this is that first row, the span ends with
            // the localized "today last" text instead of the end time. Both values fill the two
            // placeholders of the message_event_ai_empty format.
            if (eventList.get(0).getId() == 1000 && position == 0) {
                totalText = context.getResources().getString(R.string.message_event_ai_empty_today_last);
            } else {
                totalText = endTime;
            }
            holder.nameText.setText(String.format(context.getResources().getString(R.string.message_event_ai_empty), startTime, totalText));
        }


        // The selected row sits flush left at full opacity, with a 10 dp gap after the thumbnail
        // on event rows. All other rows are indented 20 dp, have no thumbnail gap and drop to 0.3
        // opacity.
        if (selectedPosition == position) {
            relParams.leftMargin = DensityUtil.dpToPx(context, 0);
            imvParams.rightMargin = DensityUtil.dpToPx(context, holder instanceof EventItemViewHolder ? 10 : 0);
            holder.itemLayout.setAlpha(1f);  // 被选中项完全显示
        } else {
            relParams.leftMargin = DensityUtil.dpToPx(context, 20);
            imvParams.rightMargin = DensityUtil.dpToPx(context, 0);
            holder.itemLayout.setAlpha(0.3f);  // 其他项透明度降低
        }
        holder.itemLayout.setLayoutParams(relParams);
        holder.thumbView.setLayoutParams(imvParams);
        // 点击事件监听
        holder.itemView.setOnClickListener((View v) -> {
            // Only reports the bound position and leaves selectedPosition and the drawing
            // untouched. The highlight moves only after the caller sets it and the rows are
            // rebound.
            onItemClick(position, v);
        });
    }

    @Override
    public void onViewRecycled(@NonNull EventViewHolder holder) {
        super.onViewRecycled(holder);

        // Clearing the Glide request stops a late load for an earlier item from landing in the
        // reused thumbnail. Empty-event holders are skipped.
        if (holder instanceof EventItemViewHolder) {
            SelectableRoundedImageView roundedImageView = ((EventItemViewHolder) holder).thumbView;
            // Unload thumb
            if (null != roundedImageView) {
                Glide.with(context).clear(roundedImageView);
            }
        }

    }

    // 获取数据集大小
    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return eventList == null ? 0 : eventList.size();
    }

    public void setDevice(DeviceItem device) {
        this.device = device;
    }

    // ViewHolder 类，持有视图控件的引用
    class EventViewHolder extends RecyclerView.ViewHolder {


        /**
         * Both row types use these views, and onBindViewHolder reads layout params from thumbView
         * and itemLayout for every row, so the empty-event layout needs those ids as well.
         */
        SelectableRoundedImageView thumbView;  // 事件缩略图
        RelativeLayout itemLayout;
        TextView nameText;  // 事件名称

        public EventViewHolder(@NonNull View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(R.id.iv_playback_event_view);
            itemLayout = itemView.findViewById(R.id.rel_playback_event_view);
            nameText = itemView.findViewById(R.id.tv_playback_event_view_name);
        }
    }

    /**
     * Adds the time, duration and icon views that regular event rows fill in.
     */
    class EventItemViewHolder extends EventViewHolder {

        TextView timeText;  // 事件时间
        TextView timeTotalText;  // 事件时长
        RelativeLayout contentLayout;  // 外层容器
        ImageView iconView;

        EventItemViewHolder(View itemView) {
            super(itemView);
            timeText = itemView.findViewById(R.id.tv_playback_event_view_time);
            timeTotalText = itemView.findViewById(R.id.tv_playback_event_view_time_total);
            iconView = itemView.findViewById(R.id.playback_event_view_icon);
        }
    }

    // 定义点击事件的监听接口
    public interface OnEventClickListener {
        void onEventSelected(int position);
    }

    // 设置点击监听器
    public void setOnEventClickListener(OnEventClickListener listener) {
        this.listener = listener;
    }

    /**
     * Read in both onCreateViewHolder and onBindViewHolder, so a change affects the layout of new
     * holders and the labels of rebound rows.
     */
    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Only stores the index; rows change once they are rebound.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }
}
