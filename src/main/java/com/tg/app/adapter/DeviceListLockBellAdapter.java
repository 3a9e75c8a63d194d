/*
 * Fills a message-preview list for a lock bell device on top of DeviceListDoorBellAdapter, reading
 * its context, cardStyle, extraOffset, items, itemClickListener and view type constants.
 * getItemCount and getItemViewType decide how many rows appear and which of three holders
 * onCreateViewHolder builds; the item and end holders size their own views because layouts are
 * inflated without a parent. onBindViewHolder loads each event preview through loadPreview, which
 * rotates the image by extraOffset, and in card style (cardStyle == 1) also fills tag, time and
 * date text. Item and end rows report taps to itemClickListener with the bound position.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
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
import com.tg.appcommon.android.AppContextHolder;
import com.tg.appcommon.android.EditTextHintHelper;
import com.tg.appcommon.android.ImageUtils;
import com.tg.appcommon.android.TgLogger;
import com.tg.data.http.entity.MessageDataBean;

import java.util.List;

public class DeviceListLockBellAdapter extends DeviceListDoorBellAdapter {
    /**
     * Loads preUrl into imageView with Glide and asks for a half-size thumbnail first, so
     * onResourceReady can run once for the thumbnail and again for the full image; each delivery
     * is rotated the same way. Rotation happens in the target after Glide has produced the
     * drawable, so the rotated bitmap is not what Glide caches.
     */
    private void loadPreview(ImageView imageView, String preUrl) {
        // A null or empty URL cancels the view's earlier load and shows the layout's placeholder.
        if (StringUtils.isEmpty(preUrl)) {
            Glide.with(context).clear(imageView);
            imageView.setImageResource(R.drawable.placeholder_image);
            return;
        }
        // DiskCacheStrategy.ALL caches both the source data and the center-cropped result; the
        // doorbell_event_bg placeholder is the drawable Glide hands to onResourceCleared below,
        // unlike the placeholder_image used for empty URLs.
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .centerCrop()
                .placeholder(R.mipmap.doorbell_event_bg);
        Glide.with(context).load(preUrl).thumbnail(0.5f).apply(options).into(new CustomViewTarget<ImageView, Drawable>(imageView) {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                // With no offset the drawable is shown as delivered, and any drawable that is not
                // a BitmapDrawable is shown unrotated. Offsets 90 and 270 are rotated and then
                // passed through cropSquare; 180 is only rotated.
                if (extraOffset == 0) {
                    imageView.setImageDrawable(resource);
                } else if (resource instanceof BitmapDrawable) {
                    // rotate the preview by the offset; sideways results are processed further
                    Bitmap srcBitmap = ((BitmapDrawable) resource).getBitmap();
                    Bitmap bitmap = ImageUtils.rotateBitmap(srcBitmap, extraOffset);
                    if (extraOffset == 90 || extraOffset == 270) {
                        bitmap = ImageUtils.cropSquare(bitmap, false);
                    }
                    // If either ImageUtils step returns null, the unrotated original drawable is
                    // shown instead.
                    if (bitmap != null) {
                        imageView.setImageBitmap(bitmap);
                    } else {
                        imageView.setImageDrawable(resource);
                    }
                } else {
                    imageView.setImageDrawable(resource);
                }
            }

            // A failed load leaves whatever the view currently shows; no error image is set.
            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
            }

            // Runs when Glide clears this target, for example through the clear call above or a
            // later load into the same view, so a recycled row drops its old bitmap and shows the
            // request placeholder.
            @Override
            protected void onResourceCleared(@Nullable Drawable placeholder) {
                imageView.setImageDrawable(placeholder);
            }
        });
    }

    /**
     * Stores the parent's context in the shared context field, which loadPreview and the date
     * strings use later. Layouts are inflated with a null parent, so the XML layout_width and
     * layout_height on their roots are dropped and the holders set layout params themselves.
     * cardStyle 1 picks the card variants of the item and end layouts; the empty layout has one
     * variant.
     */
    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();

        if (viewType == TYPE_ITEM) {
            int layoutRes = R.layout.layout_device_list_lockbell_item;
            if (cardStyle == 1) layoutRes = R.layout.layout_device_list_lockbell_item_card;
            View itemView = LayoutInflater.from(context).inflate(layoutRes, null);
            return new DoorbellViewHolder(cardStyle, itemView);
        } else if (viewType == TYPE_END) {
            int layoutRes = R.layout.layout_device_list_lockbell_item_end;
            if (cardStyle == 1) layoutRes = R.layout.layout_device_list_lockbell_item_end_card;
            View itemView = LayoutInflater.from(context).inflate(layoutRes, null);
            return new EndViewHolder(cardStyle, itemView);
        } else {
            int layoutRes = R.layout.layout_device_list_doorbell_item_empty;
            View itemView = LayoutInflater.from(context).inflate(layoutRes, null);
            return new EmptyViewHolder(itemView);
        }
    }

    /**
     * Fetches the item only when position is inside the list, so the end row at position size
     * binds with item null and receives only the click listener. Non-card style binds just the
     * preview; card style also fills tag, time and date when the layout contains those views.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        MessageDataBean.ItemsBean item = null;
        if (getItems() != null && position < getItems().size()) {
            item = getItems().get(position);
        }

        if (holder instanceof DoorbellViewHolder || holder instanceof EndViewHolder) {
            if (holder instanceof DoorbellViewHolder && item != null) {
                DoorbellViewHolder viewHolder = (DoorbellViewHolder) holder;

                loadPreview(viewHolder.preview, item.getImage_path());

                if (cardStyle == 1) {
                    if (viewHolder.tag != null) {
                        viewHolder.tag.setText(item.getTag_msg());
                    }

                    if (viewHolder.time != null) {
                        // start_time is read by position: characters 11 to 15 are the hour and
                        // minute and characters 0 to 9 the date, so it must be at least 16
                        // characters long in a 'yyyy-MM-dd HH:mm' layout.
                        String time = item.getStart_time().substring(11, 16);

                        viewHolder.time.setText(time);
                        viewHolder.time.setTypeface(EditTextHintHelper.getDinBlackItalicTypeface());
                    }

                    if (viewHolder.date != null) {
                        String date = item.getStart_time().substring(0, 10);
                        // The date part is compared as text with TimeUtils' today and yesterday
                        // strings, so those must use the same form; any other day drops the year
                        // and swaps dashes for dots, so a date part ending in -03-07 shows as
                        // 03.07.
                        if (TextUtils.equals(date, TimeUtils.getTodayDate())) {
                            date = context.getResources().getString(R.string.doorbell_today);
                        } else if (TextUtils.equals(date, TimeUtils.getYesterdayDate())) {
                            date = context.getResources().getString(R.string.doorbell_yesterday);
                        } else {
                            date = date.substring(5).replace("-", ".");
                        }

                        viewHolder.date.setText(date);
                    }
                }
            }

            // The listener captures the bound position. In card style a tap at or past the list
            // size, which is the end row, is ignored; every other tap reports the position with 1
            // as the second argument to onMessageClick.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cardStyle == 1 && position >= getItems().size()) {
                        return;
                    }

                    if (itemClickListener != null) {
                        itemClickListener.onMessageClick(position, 1);
                    }
                }
            });
        }
    }

    public DeviceListLockBellAdapter(List<MessageDataBean.ItemsBean> items) {
        super(items);
    }

    /**
     * tag, time and date are looked up by id and are null when the inflated layout lacks them,
     * which is why binding checks each one. displayMode copies cardStyle and chooses the sizing
     * below.
     */
    private static class DoorbellViewHolder extends RecyclerView.ViewHolder {
        protected int displayMode = 0;

        ImageView preview;
        TextView tag;

        TextView time;
        TextView date;

        public DoorbellViewHolder(int type, @NonNull View itemView) {
            super(itemView);
            this.displayMode = type;

            preview = itemView.findViewById(R.id.doorbell_list_item_previewiv);
            tag = itemView.findViewById(R.id.doorbell_list_item_tag);
            time = itemView.findViewById(R.id.doorbell_list_item_time);
            date = itemView.findViewById(R.id.doorbell_list_item_date);

            // Card mode: the row is cardHeight + 1 dp tall and as wide as the screen minus 70 dp,
            // and the preview is a square as tall as the row. Example: at density 3 on a 1080 px
            // wide screen the row is 1080 - 210 = 870 px wide.
            if (displayMode == 1) {
                int sizePx = DensityUtil.dpToPx(AppContextHolder.getAppContext(), DeviceListAdapter.cardHeight + 1);
                ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.height = sizePx;
                params.width = AppContextHolder.getApplication().getResources().getDisplayMetrics().widthPixels
                        - DensityUtil.dpToPx(AppContextHolder.getAppContext(), 70.0F);
                itemView.setLayoutParams(params);
                TgLogger.debugLegacy("h = " + params.height + "w = " + params.width);

                LinearLayout.LayoutParams picParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                picParams.height = sizePx;
                picParams.width = sizePx;
                preview.setLayoutParams(picParams);
            } else {
                ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                int sizePx = DensityUtil.dpToPx(AppContextHolder.getAppContext(), DeviceListAdapter.cardWidth);
                params.height = sizePx;
                params.width = sizePx;
                itemView.setLayoutParams(params);
            }
        }
    }

    private class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Sizes the trailing row exactly as DoorbellViewHolder does for the same type value, so the
     * end row lines up with item rows; it has no child views to bind.
     */
    private static class EndViewHolder extends RecyclerView.ViewHolder {
        protected int type;

        public EndViewHolder(int type, @NonNull View itemView) {
            super(itemView);
            this.type = type;

            if (type == 1) {
                int sizePx = DensityUtil.dpToPx(AppContextHolder.getAppContext(), DeviceListAdapter.cardHeight + 1);
                ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.height = sizePx;
                params.width = AppContextHolder.getApplication().getResources().getDisplayMetrics().widthPixels
                        - DensityUtil.dpToPx(AppContextHolder.getAppContext(), 70.0F);
                itemView.setLayoutParams(params);
            } else {
                ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                int sizePx = DensityUtil.dpToPx(AppContextHolder.getAppContext(), DeviceListAdapter.cardWidth);
                params.height = sizePx;
                params.width = sizePx;
                itemView.setLayoutParams(params);
            }
        }
    }

    /**
     * Card style shows at most two positions: with a non-null list that is two items, one item
     * plus the end row, or two empty rows for an empty list, and a null list gives one row.
     * Non-card style shows every item plus one end row, or a single row when the list is null.
     */
    @Override
    public int getItemCount() {
        if (cardStyle == 1) {
            if (items == null) {
                return 1;
            }

            return 1 + 1;
        }

        return items != null ? items.size() + 1 : 1;
    }

    /**
     * Positions inside a non-empty list are items and any position past it is the end row; when
     * the list is null or empty every position is the empty row. Example: 3 items in non-card
     * style give item, item, item, end for positions 0 to 3.
     */
    @Override
    public int getItemViewType(int position) {
        if (getItems() != null && getItems().size() > 0) {
            if (position < getItems().size()) {
                return TYPE_ITEM;
            }
            return TYPE_END;
        }

        return TYPE_EMPTY;
    }
}
