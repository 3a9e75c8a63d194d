/*
 * Lists event messages, each row showing a thumbnail, a tag icon and label, the device nickname
 * and a time. In selection mode a checkbox appears and taps toggle it; outside that mode a tap is
 * reported through onItemClick. The adapter does not track which rows are checked: each bind reads
 * checkedIds, and every toggle goes out through OnItemActionListener so the owner can update that
 * list and selectionMode. setSelectionMode and setCheckedIds only store their values, so rows show
 * a change only after the owner triggers a rebind.
 */
package com.tg.message.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.brirolin.base.toolkit.DensityUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.tg.appcommon.android.ImageUtils;
import com.tg.appcommon.android.ResourceUtil;
import com.tg.appcommon.android.TgLogger;
import com.tg.data.helper.DeviceTypeStorage;
import com.tg.data.http.entity.MessageDataBean;
import com.tg.message.R;

import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageViewHolder> {
    Context context;
    List<MessageDataBean.ItemsBean> items;
    private static final int PAGE_STYLE_7 = 0;
    private static final int PAGE_STYLE_9 = 1;
    private int pageStyle;
    private OnItemActionListener listener;
    /**
     * Shared with the owner. A row is drawn checked when its msg_id is in this list, and null
     * means no row is checked.
     */
    private List<String> checkedIds;
    private boolean selectionMode;

    public MessageAdapter(Context context, List<MessageDataBean.ItemsBean> list) {
        this.context = context;
        this.items= list;
        int style = context.getResources().getInteger(com.module.commonui.R.integer.layout_brirolin_global_message_page_style);
        // No method of this class changes pageStyle after this, so rows use layout_message_item
        // and the highlight for the selected position is not drawn.
        pageStyle = PAGE_STYLE_7;
    }

    @NonNull
    @Override
    public MessageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                pageStyle == PAGE_STYLE_7 ? R.layout.layout_message_item : R.layout.layout_message_item_tv_mode, parent, false);
        return new MessageViewHolder(view);
    }

    //设置选中状态
    private int selectedPosition = 0;

    /**
     * Rebinds every row so the old and the new selected row both repaint; the highlight appears
     * only with the style-9 layout and outside selection mode.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(@NonNull MessageViewHolder holder, int position) {
        MessageDataBean.ItemsBean bean = items.get(position);
        if (context == null)
            return;
        if (pageStyle == PAGE_STYLE_9 && holder.innerRootView != null) {
            holder.innerRootView.setBackgroundResource(position == selectedPosition && !selectionMode ? R.drawable.real_white_rounded_bg : 0); // 非选择模式下，当前选中项使用白色圆角背景
        }
        // 最后一项底部留出10dp间距
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.rootView.getLayoutParams();
        // The margin is set in both cases because holders are recycled: a holder that was last can
        // be rebound to another position and must lose its 10dp.
        boolean isLastItem = position == items.size() - 1;
        params.bottomMargin = isLastItem ? DensityUtil.dpToPx(context, 10f) : 0;
        holder.rootView.setLayoutParams(params);

        if (StringUtils.isEmpty(bean.getImage_path())) {
            holder.thumbImage.setVisibility(View.GONE);
            holder.thumbImage.setTag(com.module.appcommon.R.id.image_load_tag, "");
        } else {
            holder.thumbImage.setVisibility(View.VISIBLE);
            loadImage(holder.thumbImage, bean);
        }
        holder.deviceText.setText(bean.getNickname());

        if (selectionMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) holder.thumbImage.getLayoutParams();
            // In selection mode the thumbnail gets a negative right margin of 33dp, otherwise a
            // positive 10dp. Both are set on every bind because holders are reused.
            imageParams.rightMargin = -DensityUtil.dpToPx(context, 33f);
            holder.thumbImage.setLayoutParams(imageParams);
        } else {
            holder.checkBox.setVisibility(View.GONE);

            RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) holder.thumbImage.getLayoutParams();
            imageParams.rightMargin = DensityUtil.dpToPx(context, 10f);
            holder.thumbImage.setLayoutParams(imageParams);
        }

        // The checked state is always set, true or false, so a recycled checkbox never keeps the
        // previous row's tick.
        if (checkedIds != null && checkedIds.contains(bean.getMsg_id())) {
            TgLogger.debugLegacy("onCheckedChange " + bean.getMsg_id());
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
        // For a start time in "yyyy-MM-dd HH:mm:ss" form, 19 characters long, substring(11, 16)
        // keeps "HH:mm". A value shorter than 14 characters throws
        // StringIndexOutOfBoundsException, and a null one throws NullPointerException.
        holder.timeText.setText(bean.getStart_time().substring(11, bean.getStart_time().length() - 3));
        holder.messageText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        if (!TextUtils.isEmpty(bean.getTag_icon())) {
            // The default icon is set before Glide starts, so the row never shows a recycled
            // holder's icon while loading; the same icon also serves as placeholder and error
            // image.
            int defaultValue = R.drawable.ic_brirolin_global_icon_unknown;
            holder.tagImage.setImageResource(defaultValue);
            Glide.with(context).load(bean.getTag_icon())
                    .apply(new RequestOptions()
                            .placeholder(defaultValue)
                            .error(defaultValue))
                    .into(holder.tagImage);
        } else {
            holder.tagImage.setImageResource(R.drawable.ic_brirolin_global_icon_unknown);
        }
        // The label falls back from tag_name to tag_msg to the unknown-event string, using the
        // first one that is not empty.
        if (!TextUtils.isEmpty(bean.getTag_name())) {
            holder.messageText.setText(bean.getTag_name());
        } else {
            if (!TextUtils.isEmpty(bean.getTag_msg())) {
                holder.messageText.setText(bean.getTag_msg());
            } else {
                holder.messageText.setText(R.string.message_event_unknown);
            }
        }

        // AI-tagged messages get the AI icon on the right of the label; for other messages it is
        // cleared, again because holders are reused.
        if (bean.isIs_ai_tag()) {
            holder.messageText.setCompoundDrawablesWithIntrinsicBounds(null, null, ResourceUtil.getDrawable(R.drawable.ic_brirolin_global_icon_ai_service_list_message), null);
        } else {
            holder.messageText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        // The lambdas capture the position at bind time. A CheckBox toggles itself before its
        // click listener runs, so onCheckBoxClick reports the new state.
        holder.checkBox.setOnClickListener(view -> onCheckBoxClick(position, bean, holder, view));
        holder.itemView.setOnClickListener(view->onItemViewClick(position,holder,bean,view));
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Outside selection mode the pressed row is reported as checked; inside it, as
                // unchecked. The adapter leaves selectionMode as it is, and the owner changes it
                // through setSelectionMode.
                boolean isChecked = !selectionMode;
                holder.checkBox.setChecked(isChecked);
                if (listener != null) {
                    // The mode changes first, as entering it clears the selection.
                    listener.onSelectionModeChanged();
                    listener.onItemCheckChanged(position, bean.getMsg_id(), isChecked);
                }
                // Consumed, so the release does not also click the row and toggle it back.
                return true;
            }
        });
    }

    private void onItemViewClick(int position, MessageViewHolder holder, MessageDataBean.ItemsBean bean, View view) {
        if (!selectionMode) { // 非选择模式，回调点击事件
            if (listener != null) {
                listener.onItemClick(position);
            }
        } else { // 选择模式下，点击item触发勾选
            // setChecked does not fire the checkbox's click listener, so this path reports the
            // toggle itself.
            boolean isChecked = !holder.checkBox.isChecked();
            holder.checkBox.setChecked(isChecked);
             if (listener != null) {
                listener.onItemCheckChanged(position, bean.getMsg_id(), isChecked);
            }
        }
    }

    /**
     * Loads into a custom target so the image can be turned by the rotation stored for the
     * message's device before it is shown. Glide caches the decoded result on disk and shows a
     * half-size thumbnail request first.
     */
    private void loadImage(ImageView imageView, MessageDataBean.ItemsBean bean) {
        if (bean == null || StringUtils.isEmpty(bean.getImage_path())) {
            return;
        }
        String imageUrl = bean.getImage_path();
        int rotation = DeviceTypeStorage.readDeviceRotation(context, bean.getUuid());

        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .dontAnimate()
                .placeholder(R.mipmap.message_img_defalut)
                .error(R.mipmap.message_list_img_error);
        Glide.with(context)
                .load(imageUrl)
                .thumbnail(0.5f)
                .apply(options)
                .into(new CustomViewTarget<ImageView, Drawable>(imageView) {
                    @Override
                    protected void onResourceLoading(@Nullable Drawable placeholder) {
                        imageView.setImageDrawable(placeholder);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        imageView.setImageDrawable(errorDrawable);
                    }
                    @Override
                    public void onResourceReady(@NonNull Drawable drawable, @Nullable Transition<? super Drawable> transition) {
                        // Rotation 0 shows the drawable as loaded. Any other value goes through
                        // rotateBitmap, and 90 or 270 also go through cropToAspectRatio with 5 and
                        // 3.
                        if (rotation==0) {
                            imageView.setImageDrawable(drawable);
                        } else {
                            // 检查drawable是否是BitmapDrawable
                            if (drawable instanceof BitmapDrawable) {
                                BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                                Bitmap bitmap = bitmapDrawable.getBitmap();

                                bitmap = ImageUtils.rotateBitmap(bitmap, rotation);
                                if (rotation == 90 || rotation == 270) {
                                    bitmap = ImageUtils.cropToAspectRatio(bitmap, false, 5, 3);
                                }

                                if (bitmap != null) {
                                    imageView.setImageBitmap(bitmap);
                                } else {
                                    // 如果旋转后获取Bitmap失败，则回退到原始drawable
                                    imageView.setImageDrawable(drawable);
                                }
                            } else {
                                // 如果不是BitmapDrawable，则直接使用原始drawable
                                imageView.setImageDrawable(drawable);
                            }
                        }
                    }

                    @Override
                    protected void onResourceCleared(@Nullable Drawable placeholder) {
                        // When Glide clears the target, as when the view is reused for another
                        // load, the placeholder replaces the old image so no stale thumbnail stays
                        // visible.
                        imageView.setImageDrawable(placeholder);
                    }
                });
    }

    private void onCheckBoxClick(int position, MessageDataBean.ItemsBean bean, MessageViewHolder holder, View view) {
        if (listener != null) {
            listener.onItemCheckChanged(position, bean.getMsg_id(), holder.checkBox.isChecked());
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    public void setOnItemActionListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    static class MessageViewHolder extends RecyclerView.ViewHolder {
        View rootView, innerRootView;
        ImageView thumbImage, tagImage;
        TextView messageText, deviceText, timeText;
        CheckBox checkBox;

        /**
         * innerRootView is null when the inflated layout has no inner_root view, which is why the
         * highlight code checks it for null.
         */
        public MessageViewHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.root);
            innerRootView = itemView.findViewById(R.id.inner_root);
            thumbImage = itemView.findViewById(R.id.iv);
            tagImage = itemView.findViewById(R.id.tagiv);
            messageText = itemView.findViewById(R.id.msgtv);
            deviceText = itemView.findViewById(R.id.devicetv);
            timeText = itemView.findViewById(R.id.timetv);
            checkBox = itemView.findViewById(R.id.message_item_checkbox);
        }
    }

    public void setCheckedIds(List<String> checkedIds) {
        this.checkedIds = checkedIds;
    }

    /**
     * Implemented by the owner. onItemCheckChanged receives the row's position, its msg_id and the
     * new checked state. A long press calls onSelectionModeChanged before the matching
     * onItemCheckChanged.
     */
    public interface OnItemActionListener{
        void onItemCheckChanged(int position, String msgId, boolean isChecked);

        void onItemClick(int position);
        void onSelectionModeChanged(); // 长按item时回调
    }


    public boolean isSelectionMode() {
        return selectionMode;
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

	public interface OnItemTapListener {
        void onItemTapped(int position);
        void onItemDeleted(int position);
	}
}
