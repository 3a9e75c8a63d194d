/*
 * Shows doorbell event messages in a RecyclerView, one row per LampEventMessageBean with a
 * snapshot, a start time, a tag icon and a message text. onCreateViewHolder inflates a row and the
 * holder caches its views. onBindViewHolder fills those views and hands the snapshot to
 * loadEventImage, which loads it through Glide and rotates it by the angle stored for the event's
 * device. setSelectedPosition records one highlighted row and rebinds every row. A row click
 * reports its position to the listener given to setOnItemClickListener.
 */
package com.tg.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.brirolin.base.toolkit.DensityUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.TimeUtils;
import com.tg.app.R;
import com.tg.appcommon.android.ImageUtils;
import com.tg.data.helper.DeviceTypeStorage;
import com.tg.data.http.entity.LampEventMessageBean;

import java.util.List;

public class DoorBellEventAdapter extends RecyclerView.Adapter<DoorBellEventAdapter.DoorBellViewHolder> {
    private List<LampEventMessageBean> eventList;
    private Context context;
    private int initialIndex = 0;
    /**
     * -1 matches no adapter position, so no row is highlighted until setSelectedPosition is
     * called.
     */
    private int selectedPosition = -1;
    private OnItemClickListener listener;

    public DoorBellEventAdapter(Context context, List<LampEventMessageBean> events) {
        this.context = context;
        this.eventList = events;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Only the position is passed on; clicks are dropped while no listener is set.
     */
    private void onItemClicked(int position, View view) {
        if (listener != null) {
            listener.onItemClick(position);
        }
    }

    /**
     * Does nothing for a null message or an empty image path, so the caller must hide the view for
     * such rows itself, as onBindViewHolder does.
     */
    private void loadEventImage(ImageView view, LampEventMessageBean message) {
        if (message != null && !StringUtils.isEmpty(message.getImage_path())) {
            String url = message.getImage_path();
            // The angle is read from storage on every load, keyed by the event's uuid; 0 means the
            // image is shown as delivered.
            int rotateAngle = DeviceTypeStorage.readDeviceRotation(context, message.uuid);
            // The placeholder shows while the load runs, and the error image is used if it fails.
            RequestOptions options = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerCrop()
                    .placeholder(com.tg.message.R.mipmap.message_img_defalut)
                    .error(com.tg.message.R.mipmap.message_list_img_error);

            Glide.with(context)
                    .load(url)
                    .thumbnail(0.5f)
                    .apply(options)
                    .into(new CustomViewTarget<ImageView, Drawable>(view) {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            if (rotateAngle == 0) {
                                view.setImageDrawable(resource);
                                return;
                            }

                            // Rotate the snapshot to the device's stored orientation
                            if (resource instanceof BitmapDrawable) {
                                Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                                Bitmap rotated = ImageUtils.rotateBitmap(bitmap, rotateAngle);
                                // A quarter turn swaps width and height (a 1920x1080 frame becomes
                                // 1080x1920), so only these two angles go through
                                // cropToAspectRatio with 5 and 3.
                                if (rotateAngle == 90 || rotateAngle == 270) {
                                    rotated = ImageUtils.cropToAspectRatio(rotated, false, 5, 3);
                                }
                                // If rotating or cropping yields null, the unrotated drawable is
                                // shown instead.
                                if (rotated != null) {
                                    view.setImageBitmap(rotated);
                                } else {
                                    view.setImageDrawable(resource);
                                }
                            } else {
                                // A drawable that is not a BitmapDrawable, such as an animated
                                // GIF, cannot be rotated this way and is shown as is.
                                view.setImageDrawable(resource);
                            }
                        }

                        // The body is empty, so the error drawable passed in is not set on the
                        // view here.
                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        }

                        // Glide calls this when the target is cleared or reused for a new load, so
                        // a recycled row shows the placeholder instead of an earlier event's
                        // snapshot.
                        @Override
                        protected void onResourceCleared(@Nullable Drawable placeholder) {
                            view.setImageDrawable(placeholder);
                        }
                    });
        }
    }

    /**
     * Rebinds all rows, so the old highlight is removed and the new one drawn; passing -1 clears
     * the highlight.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(@NonNull DoorBellViewHolder holder, int position) {
        LampEventMessageBean item = eventList.get(position);
        // The item is read before this check, so the position must be valid even when the context
        // is null.
        if (context == null) return;

        ViewGroup.MarginLayoutParams layoutParams = (RecyclerView.LayoutParams) holder.itemLayout.getLayoutParams();
        // Only the last row gets a 10 dp bottom margin; with 5 events, position 4 gets it. Other
        // rows are reset to 0 because a recycled holder may still carry the margin from an earlier
        // last-row binding.
        layoutParams.bottomMargin = (position == eventList.size() - 1) ?
                DensityUtil.dpToPx(context, 10.0F) : 0;
        holder.itemLayout.setLayoutParams(layoutParams);

        if (StringUtils.isEmpty(item.getImage_path())) {
            holder.eventImage.setVisibility(View.GONE);
            holder.eventImage.setTag(com.module.appcommon.R.id.image_load_tag, "");
        } else {
            holder.eventImage.setVisibility(View.VISIBLE);
            loadEventImage(holder.eventImage, item);
        }

        RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) holder.eventImage.getLayoutParams();
        imageParams.rightMargin = DensityUtil.dpToPx(context, 10.0F);
        holder.eventImage.setLayoutParams(imageParams);

        // The row shows show_start_ts as hour and minute.
        String timeStr = TimeUtils.formatHourMinute(item.show_start_ts);
        holder.timeText.setText(timeStr);

        holder.messageText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

        if (!TextUtils.isEmpty(item.getTag_icon())) {
            // The unknown icon is set first so a recycled row does not show the previous icon
            // while Glide loads the new one.
            holder.tagIcon.setImageResource(com.tg.message.R.drawable.ic_brirolin_global_icon_unknown);
            Glide.with(context)
                    .load(item.getTag_icon())
                    .apply(new RequestOptions().placeholder(com.tg.message.R.drawable.ic_brirolin_global_icon_unknown)
                            .error(com.tg.message.R.drawable.ic_brirolin_global_icon_unknown))
                    .into(holder.tagIcon);
        } else {
            holder.tagIcon.setImageResource(com.tg.message.R.drawable.ic_brirolin_global_icon_unknown);
        }

        // Text is chosen in this order: tag message, then tag name, then the unknown-event string.
        if (!TextUtils.isEmpty(item.getTag_msg())) {
            holder.messageText.setText(item.getTag_msg());
        } else if (!TextUtils.isEmpty(item.getTag_name())) {
            holder.messageText.setText(item.getTag_name());
        } else {
            holder.messageText.setText(com.tg.message.R.string.message_event_unknown);
        }

        holder.messageText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

        // The background is set on every bind, so a recycled row loses a stale highlight.
        if (selectedPosition == position) {
            holder.itemLayout.setBackgroundResource(R.drawable.lamp_study_video_background_select);
        } else {
            holder.itemLayout.setBackgroundResource(R.drawable.lamp_study_video_background);
        }

        // The lambda captures the position given to this binding.
        holder.itemView.setOnClickListener(v -> onItemClicked(position, v));
    }

    @NonNull
    @Override
    public DoorBellViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_doorbell_item, parent, false);
        return new DoorBellViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return eventList == null ? 0 : eventList.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    static class DoorBellViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout itemLayout;
        ImageView eventImage;
        TextView timeText;
        TextView messageText;
        ImageView tagIcon;

        public DoorBellViewHolder(@NonNull View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.rel_playback_event_view);
            eventImage = itemView.findViewById(com.tg.message.R.id.iv);
            tagIcon = itemView.findViewById(com.tg.message.R.id.tagiv);
            messageText = itemView.findViewById(com.tg.message.R.id.msgtv);
            timeText = itemView.findViewById(com.tg.message.R.id.timetv);
        }
    }
}
