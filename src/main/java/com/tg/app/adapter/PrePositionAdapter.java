/*
 * Drives a grid of up to six camera pan-tilt preset cells, each showing a saved thumbnail, a
 * number and optionally a name, or an add cell where no preset is stored. Cells are built from the
 * points list, and getModeKey, which subclasses override, picks the switch or dialog variant,
 * controlling labels, backgrounds and the patrol marker. Tapping a preset either toggles it in
 * selectedPoints during edit mode or sends a move command through the camera given to setCamera,
 * which must be assigned before any tap. When the registered arrival listener fires, work hops to
 * the UI thread, the current player frame is saved as that preset's thumbnail and the grid
 * refreshes.
 */
package com.tg.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.joooonho.SelectableRoundedImageView;
import com.brirolin.base.toolkit.DensityUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.ThreadUtils;
import com.tg.app.R;
import com.tg.app.activity.base.CameraBaseActivity;
import com.tg.app.activity.device.CameraViewActivity;
import com.tg.app.bean.DevicePresetPoints;
import com.tg.app.camera.Camera;
import com.tg.app.camera.CameraCommandHelper;
import com.tg.app.camera.Cs2Camera;
import com.tg.app.camera.FrameType3Dispatcher;
import com.tg.app.util.LocalThumbnailUtils;
import com.tg.app.util.ObjectBoxUtil;
import com.tg.appcommon.android.AppContextHolder;
import com.tg.appcommon.android.ResourceUtil;
import com.tg.appcommon.android.TgLogger;
import com.tg.appcommon.android.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PrePositionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Cell height in dp; static, so every adapter and both view holder types share the value last
     * computed by a constructor, which therefore has to run before any holder is created.
     */
    public static int itemHeight = 67;
    /**
     * Stored presets; the base adapter maps cell index straight to list index, while the switch
     * variant looks cells up by num.
     */
    protected final List<DevicePresetPoints> points = new ArrayList<>();
    /**
     * Presets ticked in edit mode; contains and remove here rely on the equality of
     * DevicePresetPoints.
     */
    protected final List<DevicePresetPoints> selectedPoints = new ArrayList<>();
    protected final Context context;
    protected final PositionListener listener;
    protected Camera camera;
    /**
     * When true, taps toggle selection instead of moving the camera, and checkboxes are shown.
     */
    protected boolean editMode = false;
    /**
     * Patrol dwell time paired with watchPosNumber; it falls back to 30 whenever the watch point
     * is cleared.
     */
    protected int watchPosDuration = 30;
    /**
     * num of the preset marked as the patrol point, or -1 for none.
     */
    protected int watchPosNumber = -1;  //number
    /**
     * Cell index drawn with the highlighted border outside edit mode, or -1 for none.
     */
    protected int selectPosition = -1;  //position
    public static final String TAG = "PrePositionAdapter";
    public static final float borderWidth = 2.0F;
    public static final int MODE_NONE = 0;
    public static final String MODE_SWITCH = "mode_switch";
    public static final String MODE_DIALOG = "mode_dialog";
    /**
     * Cell width in dp, recomputed by each constructor so three cells fit across the screen.
     */
    public static int itemWidth = 110;   //eachWidth in dp
    /**
     * View type for a stored preset cell; 0 stands for the add cell.
     */
    public static final int VIEW_TYPE_ITEM = 0x0001;

    public PrePositionAdapter(Context context, PositionListener listener) {
        this.context = context;
        this.listener = listener;
        //calculate the size of item
        itemWidth = (int) DensityUtil.pxToDp(context, context.getResources().getDisplayMetrics().widthPixels - DensityUtil.dpToPx(context, 44.0F)) / 3;
        itemHeight = itemWidth * 67 / 110;
        TgLogger.debug(TAG, "Width = " + itemWidth + ", height = " + itemHeight);

        // Arrival reports may come from another thread, so the listener posts to the UI thread
        // before touching views.
        OnPresetArrivedListener onPresetArrivedListener = num -> postPresetArrived(context, num);
        // getModeKey is overridable, so even in this base constructor the storage key depends on
        // the subclass: the switch variant uses PrePositionFragmentAdapter.TAG, every other
        // variant PrePositionDialogAdapter.TAG.
        if (StringUtils.equalsSafe(getModeKey(), MODE_SWITCH)) {
            AppContextHolder.getInstance().putGlobalObject(PrePositionFragmentAdapter.TAG, onPresetArrivedListener);
        } else {
            AppContextHolder.getInstance().putGlobalObject(PrePositionDialogAdapter.TAG, onPresetArrivedListener);
        }
        // Only a CameraViewActivity hosting a Cs2Camera registers with FrameType3Dispatcher; other
        // hosts skip this step.
        if (context instanceof CameraViewActivity) {
            CameraBaseActivity cameraViewActivity = (CameraViewActivity) context;
            if (cameraViewActivity.getCamera() instanceof Cs2Camera) {
                FrameType3Dispatcher.registerFrameType3Callback((Cs2Camera) cameraViewActivity.getCamera());
            }
        }
    }

    /**
     * Looks up the cached thumbnail by the preset's file name for the current camera; returns null
     * when no name can be built, so binding falls back to the default background.
     */
    private Bitmap loadPreviewBitmap(DevicePresetPoints devicePresetPoints) {
        String fullName = devicePresetPoints.getFileName(camera);
        if (StringUtils.isEmpty(fullName)) {
            return null;
        }
        return LocalThumbnailUtils.getInstance().getBitmap(fullName);
    }

    /**
     * Shared handler for image and checkbox taps on a preset cell.
     */
    private void onItemClicked(PrePositionViewHolder holder, DevicePresetPoints ps, int position, String tag, View v) {
        //in case of edit mode, selected set will be operated , and UI will be updated by state of its check box
        if (editMode) {
            boolean isChecked = holder.checkBox.isChecked();
            // A CheckBox has already toggled itself before its click listener runs, so its state
            // is the new one; a tap on the image leaves the box untouched, so the wanted state is
            // the inverse.
            if (v instanceof ImageView) {
                isChecked = !isChecked;
            }
            if (isChecked) {
                if (!selectedPoints.contains(ps)) {
                    selectedPoints.add(ps);
                }
            } else {
                selectedPoints.remove(ps);
            }
            //update the view of this item, the "checked" icon
            notifyItemChanged(position);

            if (listener != null) {
                listener.onSelectionChanged();
            }
            return;
        }

        boolean isImageViewClicked = false;

        // Outside edit mode the tapped image is highlighted at once and remembered in
        // selectPosition, so later rebinds keep its border.
        if (v instanceof ImageView) {
            v.setSelected(true);
            selectPosition = position;
            if (v instanceof SelectableRoundedImageView) {
                setBorderWidth((SelectableRoundedImageView) v, borderWidth);
                isImageViewClicked = true;
            }
        }
        // Even on failure the full refresh runs, so rebinding unselects any previously highlighted
        // cell while this one stays selected.
        if (!camera.isConnected()) {
            ToastUtils.showToastResOnUi(R.string.camera_send_failed);
            if (isImageViewClicked) {
                notifyDataSetChanged();
            }
            return;
        }
        // The second argument is fixed at 0; pos and num come from the stored preset.
        CameraCommandHelper.sendPtzPositionMove(camera, ps.pos, 0, ps.num);
        ToastUtils.showToastTextOnUi(
                //dialog mode showing name, others showing pre-position string with num
                StringUtils.equalsSafe(tag, MODE_DIALOG) ?
                        String.format(ResourceUtil.getString(R.string.txt_turning_position), ps.name) :
                        String.format(ResourceUtil.getString(R.string.txt_turning_position), position + 1));
        if (isImageViewClicked) {
            notifyDataSetChanged();
        }
    }

    private void onAddClicked(int position, View v) {
        if (listener != null) {
            listener.onPositionSelected(position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // In edit mode every cell backed by a stored point is a preset.
        if (this.editMode && position < points.size()) {
            return VIEW_TYPE_ITEM;
        }

        // Outside edit mode the same rule holds: cells past the last stored point become the add
        // cell, type 0.
        return (position < points.size()) ? VIEW_TYPE_ITEM : 0;
    }

    @Override
    public int getItemCount() {
        // The base grid always has six cells; subclasses may change the count.
        return 6;    //MAX NUM is 6
    }

    /**
     * Runs on the UI thread via postPresetArrived. It casts context to CameraViewActivity to grab
     * the current player frame and saves it as the thumbnail of the preset whose num matches; an
     * unknown num changes nothing.
     */
    private void handlePresetArrived(int num, Context context) {
        TgLogger.debugLegacy("num = " + num);
        Bitmap b = ((CameraViewActivity) context).getPlayerView().getTextureViewBmp();
        DevicePresetPoints point = null;
        for (int i = 0; i < points.size(); i++) {
            if (points.get(i).num == num) {
                point = points.get(i);
                break;
            }
        }
        if (point != null) {
            savePreviewBitmap(b, point);
            // The toast shows only while the camera view is the foreground activity, though the
            // thumbnail is saved either way.
            if (AppContextHolder.getInstance().getCurrentActivity() instanceof CameraViewActivity) {
                ToastUtils.showToastResOnUi(R.string.txt_arrived_position);
            }
            notifyDataSetChanged();
        }
        TgLogger.debugLegacy("mSelectPosition = " + selectPosition);
    }

    private void postPresetArrived(Context context, int num) {
        ThreadUtils.runOnUiThread(() -> handlePresetArrived(num, context));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TgLogger.debug(TAG, "position = " + position + ", holder = " + holder);
        // The holder type was chosen by getItemViewType, so add cells get only their 1-based
        // number and a click that forwards this index to onPositionSelected.
        if (holder instanceof PrePositionAddViewHolder) {
            ((PrePositionAddViewHolder) holder).numberText.setText(String.valueOf(position + 1));
            holder.itemView.setOnClickListener(v -> onAddClicked(position, v));
        } else if (holder instanceof PrePositionViewHolder) {
            PrePositionViewHolder viewHolder = (PrePositionViewHolder) holder;
            bindItemView(viewHolder, position);
        }
    }

    /**
     * Fills one preset cell from getPoint(position); this view type is only issued for positions
     * that have a point, in both the base and switch mappings.
     */
    private void bindItemView(@NonNull PrePositionViewHolder holder, int position) {
        DevicePresetPoints ps = getPoint(position); //find actual pre-position
        Bitmap b = loadPreviewBitmap(ps);

        TgLogger.debug(TAG, "position = " + ps.num);
        TgLogger.debug(TAG, "position = " + position);
        TgLogger.debug(TAG, "position.name = " + ps.name);
        TgLogger.debug(TAG, "b = " + b);

        //determine pre-position mode
        String tag = getModeKey();

        if (b != null) {
            holder.image.setImageBitmap(b);
        } else {
            holder.image.setImageResource(R.mipmap.fragment_pre_position_item_bg);
        }
        if (!StringUtils.isEmpty(ps.name)) {//clear the label when no name is present
            holder.label.setText(ps.name);
        } else {
            holder.label.setText("");
        }

        //set number of item
        holder.number.setText(String.valueOf(position + 1));

        //set check box state
        holder.checkBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
        // The tick is re-derived from selectedPoints on every bind, so a recycled holder never
        // carries a stale one.
        holder.checkBox.setChecked(selectedPoints.contains(ps));

        //set card view border
        if (!editMode && selectPosition == position) {
            if (holder.image instanceof SelectableRoundedImageView) {
                holder.image.setSelected(true);
                setBorderWidth((SelectableRoundedImageView) holder.image, borderWidth);
            }
        } else {
            holder.image.setSelected(false);
        }
        //set devices icon for patrol
        boolean isSetDevice = StringUtils.equalsSafe(tag, MODE_SWITCH) && (watchPosNumber == ps.num);
        if (holder.guard != null) {
            holder.guard.setVisibility(isSetDevice ? View.VISIBLE : View.GONE);
        }

        //bind listeners
        View.OnClickListener listener = v -> onItemClicked(holder, ps, position, tag, v);
        holder.image.setOnClickListener(listener);
        holder.checkBox.setOnClickListener(listener);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TgLogger.debugLegacy("viewType = " + viewType);
        // Any type other than VIEW_TYPE_ITEM, in practice 0, inflates the add layout; both holders
        // receive the mode so they can show or hide mode-specific parts.
        if (viewType == VIEW_TYPE_ITEM) {
            View v = LayoutInflater.from(context).inflate(getItemLayoutRes(), parent, false);
            return new PrePositionViewHolder(v, getModeKey());
        } else {
            View v = LayoutInflater.from(context).inflate(getAddLayoutRes(), parent, false);
            return new PrePositionAddViewHolder(v, getModeKey());
        }
    }

    //switch to edit mode
    @SuppressLint("NotifyDataSetChanged")
    public void setEditMode(boolean editMode) {
        // Entering edit mode drops the highlighted cell; after leaving it, selectPosition stays -1
        // until the next tap.
        this.editMode = editMode;
        if (editMode) {
            selectPosition = -1;
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the smallest preset number from 1 to 6 not used by any stored point. E.g. nums 1, 2
     * and 4 leave [3, 5, 6], so 3 is returned; with all six taken the list is empty and get(0)
     * throws IndexOutOfBoundsException.
     */
    public int nextAvailableNum() {
        List<Integer> selectedNums = new ArrayList<>(Arrays.asList(1,
                2,
                3,
                4,
                5,
                6));
        for (DevicePresetPoints p : points) {
            // Boxing to Integer makes remove take an object rather than an index, so the value num
            // is removed, not the element at that position.
            Integer num = p.num;
            TgLogger.debug(TAG, "getNewNum " + num);
            selectedNums.remove(num);
        }
        return selectedNums.get(0);
    }

    /**
     * Stores a copy of the frame under the preset's file name; a null bitmap or an empty file name
     * skips the save.
     */
    public void savePreviewBitmap(Bitmap bitmap, DevicePresetPoints devicePresetPoints) {
        if (bitmap == null) {
            return;
        }
        String fullName = devicePresetPoints.getFileName(camera);
        if (StringUtils.isEmpty(fullName)) {
            return;
        }
        LocalThumbnailUtils.getInstance().saveThumbnailWithCopy(bitmap, fullName);
    }

    /**
     * Appends without notifying the view and makes the new point the highlighted cell. Switch mode
     * lays cells out by num, so num 3 maps to index 2, while dialog mode lists points in order, so
     * the last index is used; a null point is still appended but leaves selectPosition unchanged.
     */
    public void addPoint(DevicePresetPoints point) {
        points.add(point);
        if (point != null) {
            if (StringUtils.equalsSafe(getModeKey(), MODE_SWITCH)) {
                selectPosition = point.num - 1;
            } else {
                selectPosition = points.size() - 1;
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public void loadPoints(String tag) {
        List<DevicePresetPoints> temp = ObjectBoxUtil.getPresetPoints(tag);
        if (temp != null) {
            points.addAll(temp);
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces the contents in place without notifying, so the view keeps its old cells until
     * refreshed.
     */
    public void setPoints(List<DevicePresetPoints> lst) {
        points.clear();
        points.addAll(lst);
    }

    /**
     * Base mode is dialog; PrePositionFragmentAdapter overrides this with MODE_SWITCH.
     */
    public String getModeKey() {
        return MODE_DIALOG;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void removeSelectedPoints() {
        for (DevicePresetPoints selectedPoint : selectedPoints) {
            TgLogger.debug(TAG, "number  = " + selectedPoint.num + "mWatchPosNumber = " + watchPosNumber);
            if (watchPosNumber == selectedPoint.num) {
                this.watchPosNumber = -1;
                this.watchPosDuration = 30;
            }
            points.remove(selectedPoint);
        }
        notifyDataSetChanged();
    }

    /**
     * Base mapping: cell index equals list index, throwing IndexOutOfBoundsException past the end.
     */
    public DevicePresetPoints getPoint(int position) {
        return points.get(position);
    }

    public boolean hasPoint(int selectNum) {
        for (int i = 0; i < points.size(); i++) {
            if (points.get(i).num == selectNum) {
                return true;
            }
        }
        return false;
    }

    /**
     * A selectNum of -1 clears the patrol point and restores the 30 default regardless of the
     * duration passed.
     */
    public void setWatchPos(int selectNum, int watchPosDuration) {
        watchPosNumber = selectNum;
        if (selectNum == -1) {
            this.watchPosDuration = 30;
        } else {
            this.watchPosDuration = watchPosDuration;
        }
    }

    private void setBorderWidth(SelectableRoundedImageView v, float borderWidth) {
        v.setBorderWidthDP(borderWidth);
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    /**
     * Returns the live list, not a copy, so callers see and affect later changes.
     */
    public List<DevicePresetPoints> getSelectedPoints() {
        return selectedPoints;
    }

    @LayoutRes
    protected int getAddLayoutRes() {
        return R.layout.layout_fragment_pre_position_add;
    }

    @LayoutRes
    protected int getItemLayoutRes() {
        return R.layout.layout_fragment_pre_position_item;
    }

    public void clearSelected() {
        selectedPoints.clear();
    }

    public int getWatchPosDuration() {
        return watchPosDuration;
    }

    public int getWatchPosNumber() {
        return watchPosNumber;
    }

    public void setCamera(Camera camera) {
        this.camera = camera;
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Live list, not a copy.
     */
    public List<DevicePresetPoints> getPoints() {
        return points;
    }

    /**
     * Pre Position Position handling
     */
    public interface PositionListener {
        /**
         * executed when adding an item of Pre position
         *
         * @param position position
         */
        void onPositionSelected(int position);

        /**
         * executed when selection changed
         */
        void onSelectionChanged();
    }

    public interface OnPresetArrivedListener {
        /**
         * @param num num
         */
        void onPresetArrived(int num);
    }

    /**
     * Add-cell holder; it resizes itself to the shared itemWidth and itemHeight, converted from dp
     * to px, and shows the rl_bkg background only in switch mode.
     */
    public static class PrePositionAddViewHolder extends RecyclerView.ViewHolder {
        final TextView numberText;

        public PrePositionAddViewHolder(@NonNull View itemView, @NonNull String mode) {
            super(itemView);
            this.numberText = itemView.findViewById(R.id.text);
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            params.width = DensityUtil.dpToPx(AppContextHolder.getAppContext(), itemWidth);
            params.height = DensityUtil.dpToPx(AppContextHolder.getAppContext(), itemHeight);
            itemView.setLayoutParams(params);

            itemView.findViewById(R.id.rl_bkg).setVisibility(
                    StringUtils.equalsSafe(mode, MODE_SWITCH) ?
                            View.VISIBLE : View.GONE);
        }
    }

    /**
     * Preset-cell holder; its existing layout params object is resized in place to the shared cell
     * size, and the name label shows only in dialog mode.
     */
    public static class PrePositionViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView label, number;
        final RelativeLayout guard;
        final CheckBox checkBox;

        public PrePositionViewHolder(@NonNull View itemView, @NonNull String mode) {
            super(itemView);

            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            params.width = DensityUtil.dpToPx(AppContextHolder.getAppContext(), itemWidth);
            params.height = DensityUtil.dpToPx(AppContextHolder.getAppContext(), itemHeight);

            this.image = itemView.findViewById(R.id.pre_position_item_img);
            this.label = itemView.findViewById(R.id.pre_position_item_text);
            this.checkBox = itemView.findViewById(R.id.pre_position_item_checkbox);
            this.number = itemView.findViewById(R.id.text);
            this.guard = itemView.findViewById(R.id.rl_guard);
            if (this.guard != null) {
                itemView.findViewById(R.id.rl_bkg).setVisibility(View.VISIBLE);
            }

            label.setVisibility(StringUtils.equalsSafe(mode, MODE_DIALOG) ? View.VISIBLE : View.GONE);
            // Runs after the guard check, so the mode alone decides the final visibility of
            // rl_bkg.
            itemView.findViewById(R.id.rl_bkg).setVisibility(StringUtils.equalsSafe(mode, MODE_SWITCH) ? View.VISIBLE : View.GONE);
        }

    }
}
