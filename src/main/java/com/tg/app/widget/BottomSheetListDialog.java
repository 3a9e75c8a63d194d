/*
 * Shows a bottom sheet dialog with a vertical list of choices and an exit text that dismisses it.
 * The source string passed to the constructor picks the sheet layout, the adapter and the row
 * layout. For from_lamp_wifi_video the list is a DeviceBellAdapter fed with DeviceBellBean data
 * through setBells, with spacing around rows. Every other source uses a BottomSheetListAdapter fed
 * with BottomSheetItem rows through setItems and setSelectedPosition. The adapter exists only
 * after onContentViewCreated, so those setters must come after it, and a row tap dismisses the
 * dialog before reporting the row to the registered OnItemSelectedListener.
 */
package com.tg.app.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldefen.view.BaseBottomSheetDialog;
import com.brirolin.base.toolkit.DensityUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.tg.app.R;
import com.tg.appcommon.android.AppContextHolder;
import com.tg.appcommon.android.ResourceUtil;
import com.tg.data.http.entity.DeviceBellBean;

import java.util.List;

public class BottomSheetListDialog extends BaseBottomSheetDialog {
    public static final int NUMBER_13 = 13;
    public static final int NUMBER_4 = 4;
    public static final int NUMBER_10 = 10;
    public static final int NUMBER_11 = 11;
    public static final int NUMBER_7 = 7;
    public static final int NUMBER_8 = 8;
    public static final int NUMBER_2 = 2;
    public static final int NUMBER_9 = 9;
    public static final int SECOND_NUMBER_8 = 8;
    public static final int NUMBER_3 = 3;
    public static final int NUMBER_12 = 12;
    public static final int NUMBER_5 = 5;
    public static final int NUMBER_1 = 1;
    public static final int NUMBER_6 = 6;
    /**
     * Created in onContentViewCreated. For the lamp source its runtime type is DeviceBellAdapter,
     * which setBells relies on.
     */
    private BottomSheetListAdapter adapter;
    /**
     * May stay null; both adapters check it before reporting a tap.
     */
    private OnItemSelectedListener itemClickListener;

    public BottomSheetListDialog(@NonNull Context context) {
        super(context);
    }

    public BottomSheetListDialog(@NonNull Context context, String source) {
        super(context, source);
    }

    /**
     * Replaces the whole list and redraws every row. Calling this before onContentViewCreated
     * would reach a still-null adapter.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void setItems(@NonNull List<BottomSheetItem> items) {
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    /**
     * The position only colours a row in layouts without a mark view and outside the lamp source,
     * and -1 marks no row, as clearSelection uses. The radio icon follows each item's own selected
     * flag, not this position.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void setSelectedPosition(int position) {
        adapter.setSelectedPosition(position);
        adapter.notifyDataSetChanged();
    }

    /**
     * Only the lamp adapter stores bells; with any other source the data is left as it was and the
     * list is only redrawn.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void setBells(@NonNull List<DeviceBellBean> bells) {
        if (adapter instanceof DeviceBellAdapter) {
            ((DeviceBellAdapter) adapter).setBells(bells);
        }

        adapter.notifyDataSetChanged();
    }

    @SuppressLint("ResourceAsColor")
    @Override
    protected void onContentViewCreated(@NonNull View view) {
        // The adapter is created here because its type depends on source, and the list needs both
        // the layout manager and the adapter before it can show rows.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        RecyclerView recyclerView = view.findViewById(R.id.bottom_sheet);
        recyclerView.setLayoutManager(layoutManager);
        // Lamp source: rows get 10dp spacing through SpacesItemDecoration and use the bell
        // adapter. Every other source uses the plain item adapter.
        if (StringUtils.equalsSafe(source, "from_lamp_wifi_video")) {
            recyclerView.addItemDecoration(new SpacesItemDecoration(DensityUtil.dpToPx(AppContextHolder.getAppContext(), 10.0f)));
            adapter = new DeviceBellAdapter();
        } else {
            adapter = new BottomSheetListAdapter();
        }
        // The tag decides which row layout onCreateViewHolder inflates.
        adapter.setSourceTag(source);
        recyclerView.setAdapter(adapter);
        // Clears the background of the window's bottom sheet container, so the inflated layout's
        // own background is what shows.
        dialog.getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
        TextView exitView = view.findViewById(R.id.bottom_sheet_exit);
        if (StringUtils.equalsSafe(source, "from_solar_video_mode")){
            exitView.setTextColor(ResourceUtil.getResources().getColor(R.color.car_4g_device_add_title_color));
        }
        exitView.setOnClickListener(this::onExitClicked);
    }

    @Override
    protected int getLayoutResId() {
        // Must agree with the check in onContentViewCreated. Both layouts need the bottom_sheet
        // and bottom_sheet_exit ids that are looked up there.
        if (StringUtils.equalsSafe("from_lamp_wifi_video", source)) {
            return R.layout.layout_lamp_bottom_sheet;
        } else {
            return R.layout.layout_bottom_sheet;
        }
    }

    private void onExitClicked(View view) {
        dismiss();
    }

    public void setOnItemClickListener(@NonNull OnItemSelectedListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Goes through setSelectedPosition, so it also redraws the whole list.
     */
    public void clearSelection() {
        setSelectedPosition(-1);
    }

    /**
     * One row of the plain list. An iconResId of 0 hides the icon, and a non-empty subtitle shows
     * only in row layouts that have a mark view.
     */
    public static class BottomSheetItem {
        public int id;
        public int iconResId;
        @Nullable
        public String title;
        public boolean selected = false;//是否选择
        public boolean showIndicator = false;//是否显示指示
        public String subtitle;

        public BottomSheetItem() {
        }

        public BottomSheetItem(int id, int iconResId, @Nullable String title, boolean showIndicator, boolean selected) {
            this.id = id;
            this.iconResId = iconResId;
            this.title = title;
            this.selected = selected;
            this.showIndicator = showIndicator;
        }

        public BottomSheetItem(int id, int iconResId, @Nullable String title) {
            this.id = id;
            this.iconResId = iconResId;
            this.title = title;
        }

        /**
         * Unlike the other constructors, this one always turns the indicator on.
         */
        public BottomSheetItem(int id, int iconResId, @Nullable String title, String subtitle, boolean selected) {
            this.id = id;
            this.iconResId = iconResId;
            this.title = title;
            this.subtitle = subtitle;
            this.showIndicator = true;
            this.selected = selected;
        }
    }

    /**
     * For bell rows, id and position are both the row index.
     */
    public interface OnItemSelectedListener {
        void onItemSelected(int id, @NonNull String title, int position);
    }

    /**
     * Binds BottomSheetItem rows. The lamp subclass reuses its row layouts and view holder.
     */
    class BottomSheetListAdapter extends RecyclerView.Adapter<BottomSheetViewHolder> {
        private Context context;
        private List<BottomSheetItem> items;
        private int selectedPosition = -1;
        private String sourceTag;

        @Override
        @NonNull
        public BottomSheetViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Keeps the parent's context for the colour lookup in onBindViewHolder, so binding
            // relies on a holder having been created first.
            context = parent.getContext();
            BottomSheetViewHolder viewHolder;
            // Each source has its own row layout. Which of the ids BottomSheetViewHolder looks up
            // actually exist depends on this choice.
            if (StringUtils.equalsSafe(sourceTag, "from_solar_video_mode")) {
                viewHolder = new BottomSheetViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_bottom_sheet_solar_list_item, parent, false));
            } else if (StringUtils.equalsSafe(sourceTag, "from_lamp_wifi_video")) {
                viewHolder = new BottomSheetViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_lamp_bottom_sheet_list_item, parent, false));
            } else {
                viewHolder = new BottomSheetViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_bottom_sheet_list_item, parent, false));
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull BottomSheetViewHolder holder, int position) {
            // items must be set before rows are bound. getItemCount returns 0 while it is null, so
            // no bind happens then.
            BottomSheetItem item = items.get(position);
            holder.titleView.setText(item.title);
            // findViewById gives null when the row layout has no mark view. With a mark view, the
            // subtitle shows and the title colour stays as the layout sets it. Without one, the
            // title colour marks the selection.
            if (holder.markView != null) {
                if (!StringUtils.isEmpty(item.subtitle)) {
                    holder.markView.setText(item.subtitle);
                    holder.markView.setVisibility(View.VISIBLE);
                } else {
                    holder.markView.setVisibility(View.GONE);
                }
            } else {
                if (StringUtils.equalsSafe(sourceTag, "from_lamp_wifi_video")) {
                    if (item.selected) {
                        holder.titleView.setTextColor(Color.parseColor("#0070A8"));
                    } else {
                        holder.titleView.setTextColor(Color.parseColor("#333333"));
                    }
                } else {
                    // Selection here follows selectedPosition, not item.selected. For example,
                    // after setSelectedPosition(2) only the third row gets the highlight colour.
                    if (selectedPosition == position) {
                        holder.titleView.setTextColor(Color.parseColor("#0070A8"));
                    } else {
                        holder.titleView.setTextColor(context.getResources().getColor(R.color.bottom_sheet_text_color));
                    }
                }
            }


            // With no icon, a 10dp left margin goes either on the title or on the LinearLayout
            // holding title and mark, so the text does not sit where the icon was. The casts
            // require that view's parent to be a RelativeLayout.
            if (item.iconResId == 0) {
                holder.iconView.setVisibility(View.GONE);
                if (holder.markView == null) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.titleView.getLayoutParams();
                    layoutParams.leftMargin = DensityUtil.dpToPx(AppContextHolder.getAppContext(), 10.0f);
                    holder.titleView.setLayoutParams(layoutParams);
                } else {
                    ViewParent viewParent = holder.titleView.getParent();
                    if (viewParent instanceof LinearLayout) {
                        LinearLayout layout = (LinearLayout) viewParent;
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout.getLayoutParams();
                        layoutParams.leftMargin = DensityUtil.dpToPx(AppContextHolder.getAppContext(), 10.0f);
                        layout.setLayoutParams(layoutParams);
                    }
                }


            } else {
                holder.iconView.setVisibility(View.VISIBLE);
                holder.iconView.setImageResource(item.iconResId);
            }

            // showIndicator decides whether the trailing image shows at all. selected then picks
            // between the yes and no radio drawables, or between two lamp drawables for the lamp
            // source.
            holder.settingsContentView.setVisibility(item.showIndicator ? View.VISIBLE : View.GONE);
            int iconRes = R.drawable.ic_brirolin_global_icon_radio_btn_yes;
            if (StringUtils.equalsSafe(sourceTag, "from_lamp_wifi_video")) {
                if (item.selected) {
                    iconRes = R.drawable.ic_brirolin_global_right_arrow_dark_gray;
                } else {
                    iconRes = R.drawable.ic_brirolin_global_icon_lamp_message_type;
                }
            } else if (!item.selected) {
                iconRes = R.drawable.ic_brirolin_global_icon_radio_btn_no;
            }
            holder.settingsContentView.setImageResource(iconRes);

            // The listener captures this bind's position. Every notifyDataSetChanged rebinds all
            // rows, so it stays current after whole-list updates.
            holder.itemView.setOnClickListener(view -> onItemClicked(item, position, view));
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return items == null ? 0 : items.size();
        }

        public void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
        }

        public void setItems(List<BottomSheetItem> items) {
            this.items = items;
        }

        /**
         * Dismisses first, then reports. The listener gets the item's own id, its title and the
         * row position.
         */
        private void onItemClicked(BottomSheetItem item, int pos, View view) {
            dialog.dismiss();
            if (itemClickListener != null) {
                itemClickListener.onItemSelected(item.id, item.title, pos);
            }
        }

        public void setSourceTag(String sourceTag) {
            this.sourceTag = sourceTag;
        }
    }

    /**
     * Bell rows ignore the BottomSheetItem list and selectedPosition. Count, text, colour and icon
     * all come from the bell list.
     */
    class DeviceBellAdapter extends BottomSheetListAdapter {

        private List<DeviceBellBean> bells;

        @Override
        public int getItemCount() {
            return bells == null ? 0 : bells.size();
        }

        public void setBells(List<DeviceBellBean> bells) {
            this.bells = bells;
        }

        @Override
        public void onBindViewHolder(@NonNull BottomSheetViewHolder holder, int position) {
            // The title is the bell's description. A bell whose id equals the string 10000 gets
            // the highlight colour and the arrow drawable; every other bell gets the dark colour
            // and the other lamp drawable.
            DeviceBellBean bellBean = bells.get(position);
            holder.titleView.setText(bellBean.getDescription());
            if (StringUtils.equalsSafe("10000", bellBean.getId())) {
                holder.titleView.setTextColor(Color.parseColor("#0070A8"));
            } else {
                holder.titleView.setTextColor(Color.parseColor("#333333"));
            }

            // Bell rows never show an icon, so the same 10dp margin shift used for icon-less items
            // always applies.
            holder.iconView.setVisibility(View.GONE);
            if (holder.markView == null) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.titleView.getLayoutParams();
                layoutParams.leftMargin = DensityUtil.dpToPx(AppContextHolder.getAppContext(), 10.0f);
                holder.titleView.setLayoutParams(layoutParams);
            } else {
                ViewParent viewParent = holder.titleView.getParent();
                if (viewParent instanceof LinearLayout) {
                    LinearLayout layout = (LinearLayout) viewParent;
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout.getLayoutParams();
                    layoutParams.leftMargin = DensityUtil.dpToPx(AppContextHolder.getAppContext(), 10.0f);
                    layout.setLayoutParams(layoutParams);
                }
            }

            // The trailing image is always shown for bells.
            holder.settingsContentView.setVisibility(View.VISIBLE);
            int iconRes;
            if (StringUtils.equalsSafe("10000", bellBean.getId())) {
                iconRes = R.drawable.ic_brirolin_global_right_arrow_dark_gray;
            } else {
                iconRes = R.drawable.ic_brirolin_global_icon_lamp_message_type;
            }
            holder.settingsContentView.setImageResource(iconRes);
            holder.itemView.setOnClickListener(view -> onBellClicked(position, bellBean, view));
        }

        /**
         * Bells have no separate id here, so the row index is passed as both id and position.
         */
        private void onBellClicked(int pos, DeviceBellBean bellBean, View view) {
            dialog.dismiss();
            if (itemClickListener != null) {
                itemClickListener.onItemSelected(pos, bellBean.getDescription(), pos);
            }
        }
    }

    /**
     * Looks up four ids in each row, and any id missing from the chosen layout stays null.
     * onBindViewHolder tells layouts apart by whether markView is null.
     */
    public static class BottomSheetViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView iconView;
        public ImageView settingsContentView;
        TextView markView;

        public BottomSheetViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.bottom_sheet_title);
            iconView = itemView.findViewById(R.id.bottom_sheet_icon);
            settingsContentView = itemView.findViewById(R.id.sw_settings_content);
            markView = itemView.findViewById(R.id.bottom_sheet_mark);
        }
    }

    /**
     * Adds space on the left, right and bottom of every row, and on top only for the first row, so
     * the gap between rows is one space, not two. With 10dp, the first row has 10dp above it,
     * neighbouring rows are 10dp apart, and 10dp follows the last row.
     */
    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = space;
            outRect.right = space;
            outRect.bottom = space;

            // 添加头部
            if (parent.getChildPosition(view) == 0) {
                outRect.top = space;
            }
        }

    }

}
