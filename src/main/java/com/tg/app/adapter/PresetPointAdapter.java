/*
 * Backs a fixed number of preset-point slots for a camera. The count comes from setItemCount, not
 * from the data, and slot position p (0-based) stands for preset number p + 1. prePositions holds
 * the stored points, which are matched to slots by num, and watchPosNumber marks one number as the
 * watch position. Deletion happens in stages: markForRemoval queues a point in pendingRemovals,
 * removePendingPoints takes the queued points out of prePositions, and clearPendingRemovals
 * empties the queue. The mutators that change displayed state call notifyDataSetChanged.
 */
package com.tg.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zaldefen.view.SettingItemTextView;
import com.tg.app.R;
import com.tg.app.bean.DevicePresetPoints;
import com.tg.app.camera.Camera;
import com.tg.app.util.ObjectBoxUtil;
import com.tg.appcommon.android.ResourceUtil;
import com.tg.appcommon.android.TgLogger;

import java.util.ArrayList;
import java.util.List;

public class PresetPointAdapter extends BaseAdapter {
    public final static String TAG = PresetPointAdapter.class.getSimpleName();
    protected final Context context;
    protected final PrePositionAdapter.PositionListener listener;
    /**
     * The row count is independent of how many points exist; until setItemCount is called the list
     * shows no rows.
     */
    private int itemCount = 0;
    protected final List<DevicePresetPoints> prePositions = new ArrayList<>();
    protected final List<DevicePresetPoints> pendingRemovals = new ArrayList<>();
    protected boolean editMode = false;
    /**
     * Defaults to 30, and is reset to 30 when the watched point is removed.
     */
    protected int watchInterval = 30;
    /**
     * A 1-based preset number, where -1 means no watch position is set.
     */
    protected int watchPosNumber = -1;
    public static final String MODE_DIALOG_KEY = "mode_dialog";
    protected Camera camera;
    protected int focusIndex = -1;

    public PresetPointAdapter(Context context, PrePositionAdapter.PositionListener listener) {
        this.context = context;
        this.listener = listener;

    }
    /**
     * Compares the 0-based slot with the 1-based num; for example pos 2 matches a point with num
     * 3.
     */
    private boolean hasPrePosition(int pos) {
        TgLogger.debug(TAG, "position = " + pos);
        for (int i = 0; i < prePositions.size(); i++) {
            TgLogger.debug(TAG, "prePositions.get(i).num = " + prePositions.get(i).num);
            if (pos == prePositions.get(i).num - 1) {
                return true;
            }
        }
        return false;
    }
    @Override
    public int getCount() {
        return itemCount;
    }
    @Override
    public Object getItem(int position) {
        // Returns null for an empty slot or a negative position.
        if (position >= 0) {
            for(int i = 0; i < prePositions.size();i++){
                if(position == prePositions.get(i).num - 1){
                    return prePositions.get(i);
                }
            }
        }
        return null;
    }
    @Override
    public long getItemId(int position) {
        Object item = getItem(position);
        // Empty slots get id 0, and filled slots get the point's own id.
        return item == null ? 0 : ((DevicePresetPoints) item).id;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.layout_preposition_criuse, null);
        SettingItemTextView settingView = (SettingItemTextView) view;
        boolean hasPrePosition = hasPrePosition(position);
        int innerPos = position + 1;
        settingView.setNumber(String.valueOf(innerPos));
        settingView.setRightArrow(R.drawable.ic_brirolin_global_more);
        settingView.setContentVisible(false);
        settingView.setNameColor(ResourceUtil.getResources().getColor(R.color.global_customize_fixed_color_black));
        settingView.setNumberColor(ResourceUtil.getResources().getColor(R.color.global_customize_fixed_color_black));

        if (hasPrePosition) {
            settingView.setBackgroundResource(R.drawable.shape_white_r10);
            // The watch tip is added to the label only when the slot holds a point and its number
            // equals watchPosNumber.
            if (watchPosNumber != -1 && watchPosNumber == innerPos) {
                settingView.setName(ResourceUtil.getString(R.string.device_function_setting) + "(" + ResourceUtil.getString(R.string.txt_preposition_tip) + ")");
            } else {
                settingView.setName(R.string.device_function_setting);
            }
        } else {
            settingView.setName(R.string.device_function_no_setting);
            settingView.setBackgroundResource(R.drawable.shape_gray_r10);
        }

        // Only the right arrow reacts to clicks, and it passes the 0-based slot position to the
        // listener.
        settingView.getRightArrow().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onPositionSelected(position);
            }
        });


        return view;
    }
    // 2: watch position, 1: preset point set, 0: empty
    public int getPositionState(int pos) {
        int innerPos = pos + 1;
        if (innerPos == watchPosNumber) return 2;
        for (DevicePresetPoints point : prePositions) {
            if (point.num == innerPos) return 1;
        }
        return 0;
    }
    /**
     * Unlike getPositionState, this takes the 1-based preset number.
     */
    public boolean hasPresetNumber(int num) {
        for (DevicePresetPoints point : prePositions) {
            if (point.num == num) return true;
        }
        return false;
    }
    @SuppressLint("NotifyDataSetChanged")
    public void appendPoints(String uid) {
        List<DevicePresetPoints> list = ObjectBoxUtil.getPresetPoints(uid);
        if (list != null) {
            prePositions.addAll(list);
            notifyDataSetChanged();

        }
    }

    /**
     * Replaces the contents but keeps the same list object, so a list obtained earlier from
     * getPrePositions sees the new points.
     */
    public void setPrePositions(List<DevicePresetPoints> points) {
        prePositions.clear();
        prePositions.addAll(points);
        notifyDataSetChanged();
    }
    @SuppressLint("NotifyDataSetChanged")
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        if (editMode) focusIndex = -1;
        notifyDataSetChanged();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void removePendingPoints() {
        for (DevicePresetPoints devicePresetPoints : pendingRemovals) {
            TgLogger.debug(TAG, "number  = " + devicePresetPoints.num + "mWatchPosNumber = " + watchPosNumber);
            if (this.watchPosNumber == devicePresetPoints.num) {
                this.watchPosNumber = -1;
                this.watchInterval = 30;
            }

            prePositions.remove(devicePresetPoints);
        }
        notifyDataSetChanged();
    }


    /**
     * Takes a 0-based slot and returns the point whose num is pos + 1, or null if there is none.
     */
    public DevicePresetPoints getPrePositionAt(int pos) {
        for (int i = 0; i < prePositions.size(); i++) {
            DevicePresetPoints e = prePositions.get(i);
            if (e.num == pos + 1) return prePositions.get(i);
        }
        return null;
    }

    /**
     * Only queues the point; nothing changes on screen until removePendingPoints runs.
     */
    public void markForRemoval(int position) {
        DevicePresetPoints point = getPrePositionAt(position);
        pendingRemovals.add(point);
    }

    public void addPoint(DevicePresetPoints point) {
        prePositions.add(point);
        notifyDataSetChanged();
    }

    public void setWatchPosition(int number, int repeat) {
        // When number equals the current watch number the method returns early, so a new repeat
        // value passed with that same number is not stored.
        if (watchPosNumber == number) return;
        watchPosNumber = number;
        watchInterval = repeat;
        notifyDataSetChanged();
    }
    public int getWatchPosNumber() {
        return watchPosNumber;
    }

    /**
     * Returns the live internal list, so changes made through it bypass notifyDataSetChanged.
     */
    public List<DevicePresetPoints> getPrePositions() {
        return prePositions;
    }

    public List<DevicePresetPoints> getPendingRemovals() {
        return pendingRemovals;
    }

    public int getWatchInterval() {
        return watchInterval;
    }

    public boolean isEditMode() {
        return editMode;
    }
    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }
    public void setCamera(Camera camera) {
        this.camera = camera;
    }
    public void clearPendingRemovals(){
        pendingRemovals.clear();
    }

    public int getFocusIndex() {
        return focusIndex;
    }

    public String getModeDialogTag() {
        return MODE_DIALOG_KEY;
    }
}
