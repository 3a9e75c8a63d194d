/*
 * Shows door-bell event messages as rows with a preview image, tag text, a time and a relative
 * date. Each row has one of three view types: a message row, an end row after the last message
 * when showFooter is set, or an empty row when there are no messages. onCreateViewHolder saves the
 * parent's Context and picks a normal or card layout from cardStyle. loadPreview and EndViewHolder
 * depend on that saved Context. Clicks on message rows go to a
 * DeviceAdapter.MessageActionListener.
 */
package com.tg.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.TimeUtils;
import com.tg.app.R;
import com.tg.appcommon.android.EditTextHintHelper;
import com.tg.data.http.entity.MessageDataBean;

import java.util.List;

/**
 * 门铃帧
 */
public class DeviceListDoorBellAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Receives the row position with the fixed value 1 when a message row is clicked.
     */
    protected DeviceAdapter.MessageActionListener itemClickListener;
    /**
     * Assigned on each onCreateViewHolder call. It is null until the first holder is created.
     */
    protected Context context;
    protected List<MessageDataBean.ItemsBean> items;
    protected static final int TYPE_ITEM = 1;
    protected static final int TYPE_EMPTY = 2;
    protected static final int TYPE_END = 3;

    /**
     * The value 1 selects the card layouts. It is read only when a holder is created, so changing
     * it affects only holders inflated afterwards.
     */
    protected int cardStyle;
    protected boolean showFooter;
    private boolean loading;
    protected int extraOffset = 0;
    private int displayMode;

    public DeviceListDoorBellAdapter(List<MessageDataBean.ItemsBean> items) {
        this.items = items;
    }

    private void matchParentLayout(View view) {
        view.setLayoutParams(new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void loadPreview(ImageView imageView, String preview) {
        // A null or empty path cancels the view's earlier load and shows the layout's placeholder.
        if (StringUtils.isEmpty(preview)) {
            // Clearing cancels a load still pending for a recycled view, so an earlier row's image
            // cannot land here later.
            Glide.with(context).clear(imageView);
            imageView.setImageResource(R.drawable.placeholder_image);
            return;
        }
        // ALL caches both the downloaded source and the center-cropped result on disk.
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .centerCrop()
                .placeholder(R.mipmap.doorbell_event_bg);
        // Uses the context captured in onCreateViewHolder, so this must run after a holder was
        // created. Loading into the view cancels the load of the row it showed before and shows the
        // placeholder until this one completes.
        Glide.with(context)
                .load(preview)
                .thumbnail(0.5f)
                .apply(options)
                .into(imageView);
    }

    @Override
    public int getItemCount() {
        // With the footer on, 5 items give 6 rows and position 5 is the end row. A null list
        // counts as 1 row, which getItemViewType marks as empty. An empty non-null list gives 1
        // row with the footer and 0 without it.
        if (showFooter) {
            return null != items ? items.size() + 1 : 1;
        } else {
            return null != items ? items.size() : 1;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Any position at or past the list size becomes the footer. When there are no messages,
        // every row is the empty type.
        if (items != null && items.size() > 0) {
            return position < items.size() ? TYPE_ITEM : TYPE_END;
        } else {
            return TYPE_EMPTY;
        }

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, @SuppressLint("RecyclerView") int position) {
        // Footer and empty rows have nothing to bind, and this also covers a null list.
        if (items == null || position >= items.size()) {
            return;
        }
        MessageDataBean.ItemsBean msg = items.get(position);
        if (viewHolder instanceof DoorBellViewHolder) {
            DoorBellViewHolder holder = (DoorBellViewHolder) viewHolder;
            loadPreview(holder.preview, msg.getImage_path());
            holder.tag.setText(msg.getTag_msg());
            // start_time must be non-null and at least 16 characters long. Characters 11 to 15 are
            // shown as the time, and characters 0 to 9 as the date key.
            String time = msg.getStart_time().substring(11, 16);
            holder.time.setText(time);
            holder.time.setTypeface(EditTextHintHelper.getDinBlackItalicTypeface());
            String date = msg.getStart_time().substring(0, 10);
            // A date key that matches today's or yesterday's date string is replaced by the
            // localized word. Any other key drops its first five characters and has its dashes
            // turned into dots.
            if (TextUtils.equals(date, TimeUtils.getTodayDate())) {
                date = context.getResources().getString(R.string.doorbell_today);
            } else if (TextUtils.equals(date, TimeUtils.getYesterdayDate())) {
                date = context.getResources().getString(R.string.doorbell_yesterday);
            } else {
                date = date.substring(5).replace("-", ".");
            }
            holder.date.setText(date);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onMessageClick(position, 1);
                    }
                }
            });
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Saved here because loadPreview and EndViewHolder read this field.
        context = parent.getContext();
        if (viewType == TYPE_ITEM) {
            int layoutId = R.layout.layout_device_list_doorbell_item;
            if (cardStyle == 1) {
                layoutId = R.layout.layout_device_list_doorbell_item_card;
            }
            // With no parent passed, the root's own layout params are dropped. That is why
            // EndViewHolder sets its params explicitly.
            View view = LayoutInflater.from(context).inflate(layoutId, null);
            return new DoorBellViewHolder(view);
        } else if (viewType == TYPE_END) {
            int layoutId = R.layout.layout_device_list_doorbell_item_end;
            if (cardStyle == 1) {
                layoutId = R.layout.layout_device_list_doorbell_item_end_card;
            }
            View view = LayoutInflater.from(context).inflate(layoutId, null);
            return new EndViewHolder(view);
        } else {
            int layoutId = R.layout.layout_device_list_doorbell_item_empty;
            if (cardStyle == 1) {
                layoutId = R.layout.layout_device_list_doorbell_item_empty_card;
            }
            View view = LayoutInflater.from(context).inflate(layoutId, null);
            return new EmptyViewHolder(view);
        }
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setCardStyle(int preCardStyle) {
        this.cardStyle = preCardStyle;
    }

    public int getCardStyle() {
        return cardStyle;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setExtraOffset(int extraOffset) {
        this.extraOffset = extraOffset;
    }

    public int getDisplayMode() {
        return displayMode;
    }

    public void setOnItemClickListener(DeviceAdapter.MessageActionListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public List<MessageDataBean.ItemsBean> getItems() {
        return items;
    }

    public void setShowFooter(boolean show) {
        showFooter = show;
    }

    /**
     * Holds the preview image and three text views of one message row, looked up once when the row
     * is inflated.
     */
    private class DoorBellViewHolder extends RecyclerView.ViewHolder {
        ImageView preview;
        TextView tag, time, date;

        public DoorBellViewHolder(@NonNull View itemView) {
            super(itemView);
            preview = itemView.findViewById(R.id.doorbell_list_item_previewiv);
            tag = itemView.findViewById(R.id.doorbell_list_item_tag);
            time = itemView.findViewById(R.id.doorbell_list_item_time);
            date = itemView.findViewById(R.id.doorbell_list_item_date);
        }
    }

    private class EmptyViewHolder extends RecyclerView.ViewHolder {

        public EmptyViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }


    private class EndViewHolder extends RecyclerView.ViewHolder {

        /**
         * Runs from onCreateViewHolder right after context is assigned, so context is non-null
         * here.
         */
        public EndViewHolder(@NonNull View itemView) {
            super(itemView);
            ViewGroup.LayoutParams params;
            // Card-style end rows take the full width and the fixed card height from
            // doorbell_card_height. The plain style fills the parent in both directions.
            if (cardStyle == 1) {
                params = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.height = (int) context.getResources().getDimension(R.dimen.doorbell_card_height);
            } else {
                params = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            itemView.setLayoutParams(params);
        }
    }

}
