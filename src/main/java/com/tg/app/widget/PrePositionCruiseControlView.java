/*
 * Shows a camera's preset points as a list inside a cruise control view, and lets the user call a
 * preset up, save the current PTZ position into a row, delete a preset, or set and clear the watch
 * position. Tapping a row moves the camera. Selecting a row opens PrePositionOptionDialog, whose
 * choices come back through onItemAction. Device replies arrive in onCommandReceived, and any
 * change to the adapter is posted to the UI thread. Every constructor runs initView, which creates
 * pointAdapter, and setCamera must supply the camera before any command is sent. The preset list
 * is written through ObjectBoxUtil after each local add and after each list reply.
 */
package com.tg.app.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brirolin.base.toolkit.ThreadUtils;
import com.tg.app.R;
import com.tg.app.adapter.PresetPointAdapter;
import com.tg.app.bean.DevicePresetPoints;
import com.tg.app.camera.Camera;
import com.tg.app.camera.CameraCommandHelper;
import com.tg.app.util.ObjectBoxUtil;
import com.tg.appcommon.android.AppContextHolder;
import com.tg.appcommon.android.ByteUtils;
import com.tg.appcommon.android.TgLogger;
import com.tg.appcommon.android.ToastUtils;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.bean.DeviceSettingsInfo_;

import io.objectbox.Box;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends PrePositionControlView. The camera, ptzPos, ptzParam, idleTime, supportWatchPos and
 * mContext fields it uses are inherited from that class.
 */
public class PrePositionCruiseControlView extends PrePositionControlView {
    private static final String TAG;
    /**
     * Created in initView. It holds the rows, the preset list, the watch number and interval, and
     * the rows marked for removal.
     */
    private PresetPointAdapter pointAdapter;

    static {
        TAG = PrePositionCruiseControlView.class.getSimpleName();
    }

    /**
     * Actions from PrePositionOptionDialog are routed to onItemAction, where the tapped view id
     * and mode pick the action.
     */
    private final PrePositionOptionDialog.OnPositionClickListener operationListener =
            (v, position, mode) -> onItemAction(v, position, mode);

    /**
     * Each constructor calls initView right after super, so pointAdapter exists before any other
     * method runs.
     */
    public PrePositionCruiseControlView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Row indexes start at 0 and preset numbers start at 1, so row 0 is saved as preset 1. When
     * ptzPos is null, x, y and z keep their defaults.
     */
    private void setPrePosition(int position) {
        if (camera == null || !camera.isConnected()) {
            ToastUtils.showToastResOnUi(R.string.camera_send_failed);
            return;
        }
        DevicePresetPoints prePosition = new DevicePresetPoints();
        prePosition.name = "";
        prePosition.pos = ptzPos;
        prePosition.num = position + 1;
        if (ptzPos != null) {
            prePosition.x = ptzPos.x;
            prePosition.y = ptzPos.y;
            prePosition.z = ptzPos.z;
        }
        prePosition.uuid = camera.uid;

        // The point is added to the adapter before the device answers. The 1108 reply then only
        // triggers onPresetSaved.
        pointAdapter.addPoint(prePosition);
        TgLogger.debug(TAG, "pspType = " + ptzParam);
        // ptzParam holds the value read from the most recent 1107 reply.
        CameraCommandHelper.sendPresetPointEntry(camera, ptzParam, prePosition);

        ObjectBoxUtil.replacePresetPoints(pointAdapter.getPrePositions(), camera.uid);
    }

    /**
     * Rows whose adapter state is 0 are ignored. Otherwise PTZ command 12 is sent with the preset
     * number as a byte, so row 4 sends 5. The success toast appears 100 ms later without waiting
     * for a reply, and nothing happens while the camera is disconnected.
     */
    private void setPrePositionFromClickItem(int position) {
        int status = getPresetStatus(position);
        if (status == 0) {
            return;
        }
        if (camera != null && camera.isConnected()) {
            camera.sendPTZCMD(12, 0, (byte) (position + 1));
            ThreadUtils.runOnUiThreadDelayed(() -> ToastUtils.showToastResOnUi(R.string.operation_successful), 100);
        }
    }

    /**
     * Parses the device list and tags each point with this camera's uid. It sets the row count
     * from the stored maxPresetPoint for this uid, using 0 when there is no box or no record. Then
     * it hands the list to the adapter and replaces the stored points.
     */
    private void handlePresetList(byte[] data) {
        List<DevicePresetPoints> prePositions = CameraCommandHelper.parsePresetPoints(data, false);
        TgLogger.debug(TAG, "size =" + prePositions.size());
        if (prePositions.size() > 0) {
            for (DevicePresetPoints pre : prePositions) {
                // With no camera, each point keeps the uuid it was parsed with.
                pre.uuid = camera != null ? camera.uid : pre.uuid;
                TgLogger.debug(TAG, "num =" + pre.num);
            }
        }
        Box<DeviceSettingsInfo> box = ObjectBoxUtil.getDeviceSettingsInfoBox();
        if (box != null) {
            DeviceSettingsInfo deviceSettingsInfo = box.query()
                    .equal(DeviceSettingsInfo_.uuid, camera.uid)
                    .build()
                    .findFirst();
            int max = deviceSettingsInfo != null ? deviceSettingsInfo.maxPresetPoint : 0;
            pointAdapter.setItemCount(max);
        } else {
            pointAdapter.setItemCount(0);
        }
        pointAdapter.setPrePositions(prePositions);
        if (camera != null) {
            ObjectBoxUtil.replacePresetPoints(prePositions, camera.uid);
        }
    }

    /**
     * tv2 deletes. For tv3, mode 0 saves, mode 1 makes this row the watch position, and mode 2
     * passes -2, so the number sent is -2 + 1 = -1, which clears the watch position.
     */
    private void onItemAction(View v, int position, int mode) {
        int id = v.getId();
        if (id == R.id.tv2) {
            deletePreset(position);
        } else if (id == R.id.tv3) {
            if (mode == 0) {
                setPrePosition(position);
            } else if (mode == 1) {
                sendWatchPosition(position, idleTime);
            } else if (mode == 2) {
                sendWatchPosition(-2, idleTime);
            }
        }
    }

    /**
     * Does nothing when disconnected. The adapter shows the new watch number and interval before
     * the device confirms.
     */
    private void sendWatchPosition(int position, int interval) {
        if (camera == null || !camera.isConnected()) {
            return;
        }
        pointAdapter.setWatchPosition(position + 1, interval);
        CameraCommandHelper.setWatchPosition(camera, 0, position + 1, interval);
    }


    /**
     * The dialog gets the row and its adapter state, and the user's choice returns through
     * operationListener.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void showSavePositionDialog(int position) {
        PrePositionOptionDialog dialog = new PrePositionOptionDialog(mContext)
                .configure(position, getPresetStatus(position));
        dialog.setListener(operationListener);
        dialog.show();
    }

    /**
     * The watch number is read before pending rows are removed. If preset 3 is the watch position
     * and the device confirms deleting it, hasPresetNumber(3) becomes false and the device is told
     * to clear the watch position with -1 and interval 0.
     */
    private void onPresetSaved(int result) {
        int num = pointAdapter.getWatchPosNumber();
        restoreListMode(result);
        // Stored points are replaced only when the device reports success.
        if (result == 0) {
            ObjectBoxUtil.replacePresetPoints(pointAdapter.getPrePositions(), camera.uid);
        }
        if (num != -1 && !pointAdapter.hasPresetNumber(num)) {
            CameraCommandHelper.setWatchPosition(camera, 0, -1, 0);
        }
        TgLogger.debug(TAG, "num = " + num + ", times = , isExistDevicePresetPoints(num) = " + pointAdapter.hasPresetNumber(num));
    }

    /**
     * Loads the stored points for this uid into the adapter before passing it the camera. The
     * capability request is sent only while connected.
     */
    @Override
    public void setCamera(@NonNull Camera camera) {
        this.camera = camera;
        pointAdapter.appendPoints(camera.uid);
        pointAdapter.setCamera(camera);
        if (camera.isConnected()) {
            CameraCommandHelper.requestTwoLensZoomCap(camera);
        }
    }

    /**
     * Deletion is allowed when the global track number is 0 or below but not -1, or when more than
     * two presets are listed. For example, track number -1 with two presets only shows the tip.
     * The row is marked for removal, and a one-entry list is sent.
     */
    protected void deletePreset(int position) {
        if (!camera.isConnected()) {
            ToastUtils.showToastResOnUi(R.string.camera_send_failed);
            return;
        }

        int trackNo = (Integer) AppContextHolder.getInstance().getGlobalObject("device_track_no");
        // && binds tighter than ||, so the -1 check applies only to the track number test.
        if (trackNo != -1 && trackNo <= 0 || pointAdapter.getPrePositions().size() > 2) {
            // The mark is resolved in onPresetSaved once the 1108 reply succeeds, or cleared by
            // resetViewState.
            pointAdapter.markForRemoval(position);
            List<DevicePresetPoints> data = new ArrayList<>();
            data.add(pointAdapter.getPrePositionAt(position));
            CameraCommandHelper.sendPresetPointList(camera, ptzParam, data);
            return;
        }
        ToastUtils.showToastResOnUi(R.string.delete_preposition_tip);
    }

    /**
     * Handles device replies by command number. Adapter changes run on the UI thread, and toasts
     * go through showToastResOnUi.
     */
    @Override
    public void onCommandReceived(int command, @NonNull byte[] result) {
        TgLogger.debug(TAG, "type = " + command);
        switch (command) {
            case 1107:
                // The short at byte offset 2 is kept in ptzParam and sent with later preset
                // entries and lists.
                ptzParam = CameraCommandHelper.parseShortAt2(result);
                TgLogger.debug(TAG, "pspType1 = " + ptzParam);
                if (supportWatchPos) {
                    CameraCommandHelper.requestWatchPosition(camera);
                }
                ThreadUtils.runOnUiThread(() -> onPresetListReceived(result));
                break;
            case 1113:
                // Reads two little-endian ints at byte offsets 4 and 8, the preset number and the
                // interval.
                int presetNumber = ByteUtils.bytesToIntLEAt(result, 4);
                int interval = ByteUtils.bytesToIntLEAt(result, 8);
                ThreadUtils.runOnUiThread(() -> {
                    // The interval is kept as idleTime even when the number is -1 or not in the
                    // list, so later watch sends reuse it.
                    idleTime = interval;
                    TgLogger.debug(TAG, "num = " + presetNumber + ", times = "
                            + ", adapter.isExistDevicePresetPoints(num) = " + pointAdapter.hasPresetNumber(presetNumber));
                    if (presetNumber != -1 && pointAdapter.hasPresetNumber(presetNumber)) {
                        pointAdapter.setWatchPosition(presetNumber, interval);
                    }
                });
                break;
            // A generic reply that carries a command id and a result code. Only ids 1108 and 1110
            // are acted on here.
            case 1:
                int commandId = CameraCommandHelper.parseCommandId(result);
                int resultCode = CameraCommandHelper.parseCommandResult(result);
                switch (commandId) {
                    case 1108:
                    case 1110:
                        ToastUtils.showToastResOnUi(resultCode == 0 ? R.string.camera_send_completed : R.string.camera_send_failed);
                        if (commandId == 1108) {
                            ThreadUtils.runOnUiThread(() -> onPresetSaved(resultCode));
                        } else {
                            TgLogger.debug(TAG, "adapter.getWatchPosNumber() = "
                                    + pointAdapter.getWatchPosNumber());

                            // After a 1110 reply, the adapter's own watch number and interval are
                            // applied again and the device is asked for its watch position to
                            // resync.
                            ThreadUtils.runOnUiThread(() -> {
                                if (supportWatchPos) {
                                    int num = pointAdapter.getWatchPosNumber();
                                    idleTime = pointAdapter.getWatchInterval();

                                    pointAdapter.setWatchPosition(num, idleTime);
                                    CameraCommandHelper.requestWatchPosition(camera);
                                }
                            });
                        }
                        break;
                }
                break;
        }
    }

    @Override
    public void initView(Context context) {
        mContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.layout_pre_position_curise_ctl, null);
        addView(view);
        ListView listView = view.findViewById(R.id.pre_position_recyclerview);
        // The adapter gets this view as its callback, so selecting a row comes back through
        // onPositionSelected.
        pointAdapter = new PresetPointAdapter(context, this);
        View bkgView = view.findViewById(R.id.rl_bkg);
        bkgView.setVisibility(GONE);
        listView.setAdapter(pointAdapter);
        listView.setOnItemClickListener((parent, itemView, position, id) -> onItemClick(parent, itemView, position, id));
    }

    public PrePositionCruiseControlView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PrePositionCruiseControlView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Rows marked for removal are dropped only when result is 0. On failure they stay marked until
     * resetViewState clears them.
     */
    private void restoreListMode(int result) {
        if (result == 0) {
            pointAdapter.removePendingPoints();
        }
    }

    private void onPresetListReceived(byte[] result) {
        handlePresetList(result);
    }

    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        setPrePositionFromClickItem(position);
    }

    private int getPresetStatus(int position) {
        return pointAdapter.getPositionState(position);
    }

    /**
     * Clears removal marks without sending anything to the device.
     */
    @Override
    public void resetViewState() {
        pointAdapter.clearPendingRemovals();
    }

    @Override
    public void onPositionSelected(int position) {
        showSavePositionDialog(position);
    }

    /**
     * Intentionally empty, because this view takes no action on selection changes.
     */
    @Override
    public void onSelectionChanged() {
    }
}
