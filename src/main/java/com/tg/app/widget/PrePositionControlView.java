/*
 * A LinearLayout panel for a camera's preset positions. It shows the presets as a three-column
 * grid backed by a PrePositionFragmentAdapter, and it lets the user save the current view as a
 * preset, delete selected presets, set a lens guard on a preset, or trigger a reset. User actions
 * send requests through CameraCommandHelper. Device replies come back through onCommandReceived,
 * which updates the adapter and the button states. The ptzParam and ptzPos values taken from
 * earlier replies are reused when presets are saved or deleted. The idleTime field is shared
 * between the guard dialog and the handling of guard command results.
 */
package com.tg.app.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldefen.view.BottomDialog;
import com.zaldefen.view.BottomListDialog;
import com.brirolin.base.toolkit.DensityUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.ThreadUtils;
import com.tg.app.R;
import com.tg.app.activity.device.CameraViewActivity;
import com.tg.app.adapter.PrePositionAdapter;
import com.tg.app.adapter.PrePositionFragmentAdapter;
import com.tg.app.bean.DevicePresetPoints;
import com.tg.app.camera.AVIOCTRLDEFs;
import com.tg.app.camera.Camera;
import com.tg.app.camera.CameraCommandHelper;
import com.tg.app.util.ObjectBoxUtil;
import com.tg.app.view.wheelview.WheelView;
import com.tg.appcommon.android.AppContextHolder;
import com.tg.appcommon.android.ByteUtils;
import com.tg.appcommon.android.ImageUtils;
import com.tg.appcommon.android.LocaleUtil;
import com.tg.appcommon.android.TgLogger;
import com.tg.appcommon.android.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 预置位控制视图
 */
public class PrePositionControlView extends LinearLayout implements PrePositionAdapter.PositionListener {

    private static final String TAG = PrePositionControlView.class.getSimpleName();
    private TextView            deleteButton;            // 删除按钮
    private TextView            guardButton;            // 镜头守护按钮
    private TextView            resetButton;            // 复位按钮
    private TextView            cancelButton;            // 取消按钮
    private TextView            submitButton;            // 确认按钮
    private View                separatorView;          // 分隔符视图
    private PrePositionAdapter  adapter;                // 适配器
    /**
     * Null until setCamera is called; savePreset and onPositionSelected check for null before
     * sending anything.
     */
    protected Camera            camera;                 // 摄像头对象

    /**
     * Filled by a 1035 reply or by setPtzPos, and copied into each new preset by savePreset; it
     * can still be null when a preset is saved.
     */
    protected AVIOCTRLDEFs.Vector3f ptzPos;             // 位置坐标
    /**
     * Read from the 1107 preset-list reply and passed back unchanged with the add-preset and
     * delete-presets requests.
     */
    protected short             ptzParam;               // 云台参数

    /**
     * Frame grabbed when the save dialog opens; savePreset crops it into the tile preview, so it
     * must be captured before the dialog's listener fires.
     */
    private Bitmap              snapshotBitmap;         // 快照位图

    /** 是否支持镜头守护功能 */
    protected boolean           supportWatchPos = false;
    /** 镜头守护间隔时间 */
    protected int               idleTime        = -1;
    /** 是否支持云台复位功能 */
    private boolean             supportPtzReset = false;
    /**
     * Context given to initView; savePreset's snapshot and the reset action only work when it is a
     * CameraViewActivity.
     */
    protected Context           mContext;
    /**
     * Bottom dialog for the guard picker, kept so showDialog can refuse a second one while it is
     * showing and the dialog buttons can dismiss it.
     */
    private BottomDialog        dialog;

    /**
     * Reset button and separator are toggled together so the separator never shows without the
     * button; the separator lookup is null-checked.
     */
    private void setPTZResetShow(boolean show) {
        resetButton.setVisibility(show ? VISIBLE : GONE);
        if (separatorView != null) {
            separatorView.setVisibility(show ? VISIBLE : GONE);
        }
    }

    /**
     * 刷新镜头守护按钮显示状态
     */
    private void refreshGuardButton() {
        if (guardButton != null) {
            guardButton.setVisibility(supportWatchPos ? VISIBLE : GONE);
        }
    }

    /**
     * 进入删除模式，显示取消按钮，隐藏删除/守护/复位按钮
     */
    private void enterDeleteMode() {
        // Delete mode is refused when there are no presets, so cancel is never shown over an empty
        // grid.
        if (adapter.getPoints().size() == 0)
            return;

        cancelButton.setVisibility(VISIBLE);
        deleteButton.setVisibility(GONE);
        guardButton.setVisibility(GONE);
        setPTZResetShow(false);
        adapter.setEditMode(true);
        // Selection is cleared on entry so picks made before delete mode are not deleted; submit
        // stays hidden until onSelectionChanged sees a selection.
        adapter.clearSelected();
    }

    /**
     * 退出删除模式，隐藏确认/取消按钮
     */
    private void exitDeleteMode() {
        // Only hides the edit-mode buttons; the delete, guard and reset buttons are restored by
        // callers such as showNormalControls.
        submitButton.setVisibility(GONE);
        cancelButton.setVisibility(GONE);
        adapter.setEditMode(false);
    }

    /**
     * 显示普通模式，显示删除/守护/复位按钮，隐藏确认/取消按钮
     */
    private void showNormalControls() {
        deleteButton.setVisibility(VISIBLE);
        setPTZResetShow(supportPtzReset);
        refreshGuardButton();
        exitDeleteMode();
    }

    /**
     * 选择镜头守护选项回调处理
     * @param supportFixed 是否已移除"定点守护"选项
     * @param guardItems 守护选项列表
     * @param index 选中的索引
     * @param item 选中的选项内容
     */
    private void onGuardItemSelected(boolean supportFixed, List guardItems, int index, String item) {
        // Each wheel row is 10 more than the one before: index 0 gives 10 and index 2 gives 30.
        // When the last "fixed guard" row is present (supportFixed false), that last index gives
        // 0. For example, with four rows, index 3 gives 0 and index 1 gives 20. An index out of
        // range leaves idleTime unchanged.
        TgLogger.debug(TAG, "index = " + index + ", item = " + item);
        if (supportFixed) {
            if (index < guardItems.size()) {
                idleTime = index * 10 + 10;
            }
        } else {
            if (index < guardItems.size() - 1) {
                idleTime = index * 10 + 10;
            } else if (index == guardItems.size() - 1) {
                idleTime = 0;        // 定点守护
            }
        }
    }

    /**
     * 预置位操作成功后退出删除模式，并移除已选中的预置位
     */
    private void restoreListMode(int resultCode) {
        // Only result code 0 changes the view; on any other code the edit mode and selection stay
        // as they are so the user can retry.
        if (resultCode == 0) {
            if (adapter.isEditMode()) {
                cancelButton.setVisibility(GONE);
                submitButton.setVisibility(GONE);
                deleteButton.setVisibility(VISIBLE);
                setPTZResetShow(supportPtzReset);
                refreshGuardButton();
                // The selected points are removed before edit mode is left, because the removal
                // relies on the selection set in edit mode.
                adapter.removeSelectedPoints();
                adapter.setEditMode(false);
            }
        }
    }

    /**
     * 保存预置位
     */
    private void savePreset(int num, String position) {
        // Nothing is added locally unless the camera is present and connected, so the grid never
        // shows a preset the device could not have received.
        if (camera == null || !camera.isConnected()) {
            ToastUtils.showToastResOnUi(R.string.camera_send_failed);
            return;
        }
        DevicePresetPoints point = new DevicePresetPoints();
        point.name = position;
        point.pos = ptzPos;
        point.num = num;
        // When no position is known, x, y and z keep their default values.
        if (ptzPos != null) {
            point.x = ptzPos.x;
            point.y = ptzPos.y;
            point.z = ptzPos.z;
        }
        point.uuid = camera.uid;
        adapter.addPoint(point);
        // The snapshot is cropped to the tile's width/height ratio so the preview matches the grid
        // cell.
        Bitmap bitmap = ImageUtils.cropToRatio(snapshotBitmap, PrePositionAdapter.itemWidth, PrePositionAdapter.itemHeight, false);
        adapter.savePreviewBitmap(bitmap, point);
        adapter.notifyDataSetChanged();
        // The add request is sent after the local insert; the whole list, including the new point,
        // is then persisted under the camera uid.
        CameraCommandHelper.sendPresetPointEntry(camera, ptzParam, point);
        ObjectBoxUtil.replacePresetPoints(adapter.getPoints(), camera.uid);
    }

    /**
     * 预置位操作结果处理
     */
    private void onPresetSetResult(int resultCode) {
        // The guard number is read before restoreListMode removes the deleted points, so the code
        // can still tell whether the guarded preset was among them.
        int number = adapter.getWatchPosNumber();
        restoreListMode(resultCode);

        // 若守护位置被删除了, 相机将停止守护
        if (number != -1) {
            if (!adapter.hasPoint(number)) {
                // Point -1 with time 0 tells the camera to stop guarding, because its guard preset
                // no longer exists.
                CameraCommandHelper.setWatchPosition(camera, 0, -1, 0);
            }
        }

        TgLogger.debug(TAG, "num = " + number + ", times = " + ", isExistDevicePresetPoints(num) = " + adapter.hasPoint(number));
    }

    /**
     * 当预置位点列表同步完成时的回调
     */
    private void onPresetListReceived(byte[] msgData) {
        List<DevicePresetPoints> points = CameraCommandHelper.parsePresetPoints(msgData, false);
        TgLogger.debug(TAG, "size =" + points.size());

        for (DevicePresetPoints point : points) {
            // Each parsed point is stamped with the current camera uid, or keeps its parsed uid
            // when there is no camera, so the stored copy is keyed consistently.
            point.uuid = camera != null ? camera.uid : point.uuid;
            TgLogger.debug(TAG, "num =" + point.num);
        }

        // The device list replaces both the adapter contents and the stored copy; the device is
        // taken as the source of truth.
        adapter.setPoints(points);
        if (camera != null) {
            ObjectBoxUtil.replacePresetPoints(points, camera.uid);
        }
        // Edit state and selection are reset because the old selection may point at presets that
        // are no longer in the new list.
        adapter.setEditMode(false);
        submitButton.setVisibility(GONE);
        cancelButton.setVisibility(GONE);
        adapter.clearSelected();
        // With an empty list only the edit buttons are hidden, and the delete, guard and reset
        // buttons keep their current visibility.
        if (adapter.getPoints().size() == 0) {
            exitDeleteMode();
        } else {
            deleteButton.setVisibility(VISIBLE);
            setPTZResetShow(supportPtzReset);
            refreshGuardButton();
        }
    }

    /**
     * 显示保存预置位的对话框
     */
    @SuppressLint("NotifyDataSetChanged")
    private void showSavePositionDialog(int position) {
        // The zoom / two-lens request is sent each time the save dialog opens, before the user
        // confirms a name.
        CameraCommandHelper.requestZoomOrTwoLenses(camera);
        PrePositionNameDialog dialog = new PrePositionNameDialog(mContext)
                .setMode(adapter.getModeKey());
        String language = LocaleUtil.getLanguage(mContext);
        // Default name is the string resource followed by the number. For example, position 3
        // gives the resource text plus "3", while for language "zh-cn" it is just "3".
        String defaultName = mContext.getResources().getString(R.string.message_play_address) + position;
        if (!StringUtils.isEmpty(language)) {
            defaultName = language.equals("zh-cn") ? String.valueOf(position) : defaultName;
        }
        dialog.setName(defaultName);
        if (mContext instanceof CameraViewActivity) {
            // The grabbed frame is stored even when null, replacing any earlier snapshot; only a
            // non-null frame is shown in the dialog.
            Bitmap drawBitmap = ((CameraViewActivity) mContext).getPlayerView().getTextureViewBmp();
            snapshotBitmap = drawBitmap;
            if (drawBitmap != null) {
                dialog.setImage(drawBitmap);
            }
        }
        // Position is the 1-based number from onPositionSelected and becomes the preset num on
        // save.
        dialog.setListener(name -> savePreset(position, name));
        dialog.show();
    }

    /**
     * 恢复普通显示状态，并清除已选中的预置位
     */
    public void resetViewState() {
        // Same button restore as restoreListMode, but it clears the selection instead of deleting
        // the selected points.
        submitButton.setVisibility(GONE);
        cancelButton.setVisibility(GONE);
        deleteButton.setVisibility(VISIBLE);
        setPTZResetShow(supportPtzReset);
        refreshGuardButton();
        adapter.clearSelected();
        adapter.setEditMode(false);
    }

    /**
     * 隐藏对话框
     */
    private void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * 设置镜头守护选择器
     *
     * @param guardSelectorView   守护选择器
     * @param supportFixed 是否移除"定点守护"选项
     * @param loopTimeIn10s 循环的时间
     */
    private void setupGuardWheel(WheelView guardSelectorView, boolean supportFixed, int loopTimeIn10s) {
        // Copied into an ArrayList because the list from Arrays.asList has a fixed size and would
        // reject the remove below.
        String[] time = AppContextHolder.getResources().getStringArray(R.array.guard);
        List<String> guardItems = new ArrayList<>(Arrays.asList(time));

        if (supportFixed) {
            // The last array entry is the fixed-guard option; it is dropped when the selected
            // point is not the current guard point.
            guardItems.remove(guardItems.size() - 1);  // 定点守护
        }

        int index = 0;
        // Finds the first row whose text contains the duration's digits; a duration of 20 matches
        // the first row containing "20". If no row matches, index ends equal to the list size.
        for (index = 0; index < guardItems.size(); index++) {
            if (!StringUtils.isEmpty(guardItems.get(index))) {
                boolean hasValue = guardItems.get(index).contains(Integer.toString(loopTimeIn10s));
                if (hasValue) {
                    break;
                }
            }
        }

        // A duration of 0 means fixed guard, so its row is chosen when it is present.
        if (loopTimeIn10s == 0 && !supportFixed) {
            index = guardItems.size() - 1;  // 定点守护
        }

        // When nothing matched, the wheel gets no items and no listener, and idleTime keeps the
        // duration set in showGuardDialog.
        if (index < guardItems.size()) {
            guardSelectorView.setItems(guardItems, index);
            guardSelectorView.setOnItemSelectedListener(
                    (selectedIndex, item) -> onGuardItemSelected(supportFixed, guardItems, selectedIndex, item)
            );
        }
    }

    /**
     * 显示镜头守护设置对话框
     */
    private void showGuardDialog() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_pre_guard_position, null);
        // The wheel inside the inflated dialog layout drives idleTime through onGuardItemSelected.
        WheelView guardSelectorView = contentView.findViewById(R.id.dialog_guard);

        // 获取当前选中的点
        DevicePresetPoints currentPoint = adapter.getPoint(adapter.getSelectPosition());

        // 判断是否需要隐藏"定点守护"选项（当前点不是守护位置时）
        boolean shouldHideFixedGuard = currentPoint == null
                || currentPoint.num != adapter.getWatchPosNumber();

        if (shouldHideFixedGuard) {
            int startTextColor = guardSelectorView.getTextColorCenter();
            guardSelectorView.setTextColorLast(startTextColor);
        }

        // 设置当前的守护间隔时间
        idleTime = adapter.getWatchPosDuration();

        // 初始化滚轮选择器
        setupGuardWheel(guardSelectorView, shouldHideFixedGuard, adapter.getWatchPosDuration());

        // 设置取消/确认按钮点击事件
        contentView.findViewById(R.id.dialog_week_time_cancle).setOnClickListener(this::onGuardCancelClicked);
        // The point selected when the dialog opened is captured here, so submit uses that point
        // even if the selection changes afterwards.
        contentView.findViewById(R.id.dialog_week_time_submit).setOnClickListener(v -> onGuardSubmitClicked(currentPoint, v));

        showDialog(contentView);
    }

    /**
     * 显示底部对话框
     */
    private void showDialog(View contentView) {
        // A request while a dialog is already showing is ignored, and the new content view is
        // discarded.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = new BottomListDialog(getContext(), contentView);
        dialog.setCancelable(true);
        dialog.setDraggable(false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * 初始化视图
     */
    public void initView(Context context) {
        // Called by every constructor: it inflates the layout, looks up the buttons, builds the
        // grid and then binds the listeners.
        this.mContext = context;
        View content = LayoutInflater.from(context).inflate(R.layout.layout_pre_position_ctl, null);
        addView(content);
        deleteButton = content.findViewById(R.id.bottom_sheet_pre_position_del_btn);
        guardButton = content.findViewById(R.id.bottom_sheet_pre_position_guard_btn);
        resetButton = content.findViewById(R.id.bottom_sheet_pre_position_reset_btn);
        cancelButton = content.findViewById(R.id.bottom_sheet_pre_position_del_cancel);
        submitButton = content.findViewById(R.id.bottom_sheet_pre_position_del_submit);
        separatorView = content.findViewById(R.id.view2);

        // Three presets per row.
        PrePositionDialog.RecyclerViewGridLayoutManager viewGridLayoutManager =
                new PrePositionDialog.RecyclerViewGridLayoutManager(context, 3);

        RecyclerView recyclerView = content.findViewById(R.id.pre_position_recyclerview);
        recyclerView.setLayoutManager(viewGridLayoutManager);
        // 2dp gaps vertically and horizontally between tiles.
        recyclerView.addItemDecoration(CommItemDecoration.createVertical(0, DensityUtil.dpToPx(context, 2.0F)));
        recyclerView.addItemDecoration(CommItemDecoration.createHorizontal(0, DensityUtil.dpToPx(context, 2.0F)));
        ((DefaultItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        // The adapter receives this view as its PositionListener, so taps on tiles come back
        // through onPositionSelected and onSelectionChanged.
        adapter = new PrePositionFragmentAdapter(context, this);
        recyclerView.setAdapter(adapter);
        bindClickListeners();
    }

    /**
     * 绑定点击监听器
     */
    private void bindClickListeners() {
        deleteButton.setOnClickListener(this::onDeleteClicked);

        // 取消
        cancelButton.setOnClickListener(this::onCancelDeleteClicked);

        // 确认
        submitButton.setOnClickListener(this::onSubmitDeleteClicked);

        // 镜头守护
        guardButton.setOnClickListener(this::onGuardButtonClicked);

        // 复位
        resetButton.setOnClickListener(this::onResetButtonClicked);
    }

    private void onDeleteClicked(View v) {
        enterDeleteMode();
    }

    private void onGuardCancelClicked(View v) {
        // Resetting to -1 makes a later submit without a wheel choice send nothing.
        idleTime = -1;
        dismissDialog();
    }

    private void onGuardSubmitClicked(DevicePresetPoints currentPoint, View v) {
        // 设置镜头守护功能
        if (supportWatchPos && idleTime != -1) {
            // With idleTime 0 the point stays -1, so the call becomes (camera, 0, -1, 0), the same
            // arguments used elsewhere to stop guarding.
            int pointNumber = -1;
            if (idleTime != 0 && currentPoint != null) {
                // 发送点位和定时时间
                TgLogger.debug(TAG, "num = " + currentPoint.num + ", idleTime = " + idleTime);
                pointNumber = currentPoint.num;
            }
            // The outcome arrives later as a command-1 reply for id 1110, handled in
            // onCommandReceived.
            CameraCommandHelper.setWatchPosition(camera, 0, pointNumber, idleTime);
        }
        dismissDialog();
    }

    /**
     * 取消删除按钮点击事件处理
     */
    private void onCancelDeleteClicked(View v) {
        showNormalControls();
    }

    /**
     * 确认删除按钮点击事件处理
     */
    private void onSubmitDeleteClicked(View v) {
        // Only the request is sent here; the grid changes when a successful 1108 result reaches
        // onPresetSetResult.
        deleteSelectedPresets();
    }

    private void onGuardButtonClicked(View v) {
        onGuardClicked();
    }

    private void onResetButtonClicked(View v) {
        onResetClicked();
    }

    /**
     * 重置按钮点击事件处理
     */
    private void onResetClicked() {
        // The reset button sends the activity's wake-up command; in any other context it does
        // nothing.
        if (mContext instanceof CameraViewActivity) {
            ((CameraViewActivity) mContext).sendWakeUpCmd();
        }
    }

    /**
     * 镜头守护按钮点击事件处理
     */
    private void onGuardClicked() {
        // -1 means no preset is selected, so the guard dialog needs a selected preset to have a
        // point to guard.
        if (adapter.getSelectPosition() == -1) {
            ToastUtils.showToastResOnUi(R.string.txt_select_guard_tip);
        } else {
            showGuardDialog();
        }
    }

    /**
     * 设置是否支持云台复位功能
     */
    public void setSupportPTZReset(boolean isSupport) {
        supportPtzReset = isSupport;
        // The flag is stored so later mode switches restore the reset button to the same state.
        setPTZResetShow(supportPtzReset);
    }

    /**
     * 设置是否支持镜头守护功能
     */
    public void setSupportWatchPos(boolean supportWatchPos) {
        this.supportWatchPos = supportWatchPos;
        // The flag also gates the guard request after a list reply and the handling of guard
        // results.
        refreshGuardButton();
    }

    /**
     * 设置摄像头对象
     */
    public void setCamera(@NonNull Camera camera) {
        this.camera = camera;
        // Stored presets for this uid are loaded first, so the grid fills before the device's 1107
        // list arrives and replaces them.
        adapter.loadPoints(camera.uid);
        adapter.setCamera(camera);

        if (camera.isConnected()) {
            // The capability request is sent only when already connected.
            CameraCommandHelper.requestTwoLensZoomCap(camera);
        }
    }

    /**
     * 设置位置坐标
     */
    public void setPtzPos(AVIOCTRLDEFs.Vector3f ptzPos) {
        this.ptzPos = ptzPos;
    }

    /**
     * 处理命令接收回调
     */
    public void onCommandReceived(int command, @NonNull byte[] msgData) {
        // Callers may be on any thread: the list handling and the 1108 result handling are posted
        // to the UI thread, while the other branches run on the calling thread.
        TgLogger.debug(TAG, "type = " + command);
        switch (command) {
            // 预置点列表
            case 1107:
                // ptzParam is read before the post so that later add and delete requests carry the
                // list's value.
                ptzParam = CameraCommandHelper.parseShortAt2(msgData);

                // List handling touches views, so it is posted to the UI thread; the guard is asked
                // for once the list is applied, as its 1113 reply is checked against the list.
                ThreadUtils.runOnUiThread(() -> {
                    onPresetListReceived(msgData);
                    if (supportWatchPos) {
                        CameraCommandHelper.requestWatchPosition(camera);
                    }
                });
                break;
            // 预置点守护参数
            case 1113:
                // Little-endian ints at byte offsets 4 and 8 hold the guard point number and
                // duration.
                int num = ByteUtils.bytesToIntLEAt(msgData, 4);
                int times = ByteUtils.bytesToIntLEAt(msgData, 8);
                TgLogger.debug(TAG, "num = " + num + ", times = " + ", adapter.isExistDevicePresetPoints(num) = " + adapter.hasPoint(num));
                // The reply is ignored when the number is -1 or names a preset the adapter does
                // not have.
                if (num != -1 && adapter.hasPoint(num)) {
                    this.idleTime = times;
                    adapter.setWatchPos(num, times);
                }
                break;
            // 三轴位置
            case 1035:
                // Overwrites the position that the next savePreset will copy into a new preset.
                ptzPos = CameraCommandHelper.parsePtzPosition(msgData);
                break;
            // 命令执行结果
            case 1:
                int commandId = CameraCommandHelper.parseCommandId(msgData);
                int resultCode = CameraCommandHelper.parseCommandResult(msgData);
                // Only results for 1108 (preset changes) and 1110 (guard) are acted on; other
                // command results are ignored.
                if (commandId == 1108 || commandId == 1110) {
                    ToastUtils.showToastResOnUi(resultCode == 0 ? R.string.camera_send_completed : R.string.camera_send_failed);
                    if (commandId == 1108) {
                        ThreadUtils.runOnUiThread(() -> onPresetSetResult(resultCode));
                    } else {
                        // Rebuilds the point number the same way onGuardSubmitClicked does, from
                        // the current selection and idleTime. The adapter is updated only on
                        // success, and the guard state is re-requested either way to resync
                        // through 1113.
                        int pointNumber = -1;
                        TgLogger.debug(TAG, "adapter.getWatchPosNumber() = " + adapter.getWatchPosNumber());
                        if (supportWatchPos) {
                            DevicePresetPoints currentPt = adapter.getPoint(adapter.getSelectPosition());
                            if (idleTime != 0 && currentPt != null) {
                                // 发送点位和定时时间
                                TgLogger.debug(TAG, "num = " + currentPt.num + ", idleTime = " + idleTime);
                                pointNumber = currentPt.num;
                            }
                            if (resultCode == 0) {
                                adapter.setWatchPos(pointNumber, idleTime);
                            }
                            CameraCommandHelper.requestWatchPosition(camera);
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onPositionSelected(int position) {
        if (camera == null || !camera.isConnected()) {
            ToastUtils.showToastResOnUi(R.string.camera_send_failed);
            return;
        }
        // Tile positions are 0-based and preset numbers 1-based, so tile 0 saves preset 1.
        showSavePositionDialog(position + 1);
    }

    @Override
    public void onSelectionChanged() {
        // Outside edit mode, selection changes leave the buttons unchanged.
        if (adapter.isEditMode()) {
            // 有选中项时才显示确认按钮
            cancelButton.setVisibility(VISIBLE);
            if (adapter.getSelectedPoints().size() > 0) {
                submitButton.setVisibility(VISIBLE);
            } else {
                submitButton.setVisibility(GONE);
            }
        }
    }

    /**
     * 发送删除已选中预置位的请求
     */
    protected void deleteSelectedPresets() {
        if (!camera.isConnected()) {
            ToastUtils.showToastResOnUi(R.string.camera_send_failed);
            return;
        }
        // Sends the selected presets with ptzParam; local removal waits for the 1108 result.
        CameraCommandHelper.sendPresetPointList(camera, ptzParam, adapter.getSelectedPoints());
    }

    public PrePositionControlView(Context context) {
        super(context);
        // Each constructor ends in initView, so the views and adapter exist before any setter is
        // called.
        initView(context);
    }

    public PrePositionControlView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PrePositionControlView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }
}
