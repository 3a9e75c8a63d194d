/*
 * Bottom sheet dialog for driving a PTZ camera, saving the current view as a named preset with a
 * thumbnail, and deleting presets in a multi-select edit mode. setCamera registers the dialog as
 * the camera's listener and loads the stored points. Replies arrive in receiveIOCtrlData: 1107
 * replaces the whole list, 1035 updates the last position used when adding, and a 1108 result
 * closes edit mode on success. The delete, cancel and submit buttons switch visibility as edit
 * mode starts, selection changes and replies arrive. adapter and ptzView are assigned in
 * onContentViewCreated, so every method that uses them depends on it having run.
 */
package com.tg.app.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.zaldefen.view.BaseBottomSheetDialog;
import com.zaldefen.view.PtzView;
import com.brirolin.base.toolkit.DensityUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.ThreadUtils;
import com.brirolin.module.device.feature.DeviceFeature;
import com.tg.app.R;
import com.tg.app.activity.device.CameraViewActivity;
import com.tg.app.adapter.PrePositionAdapter;
import com.tg.app.adapter.PrePositionDialogAdapter;
import com.tg.app.bean.DevicePresetPoints;
import com.tg.app.camera.AVIOCTRLDEFs;
import com.tg.app.camera.Camera;
import com.tg.app.camera.CameraCommandHelper;
import com.tg.app.helper.DeviceFeatureUtils;
import com.tg.app.util.ObjectBoxUtil;
import com.tg.appcommon.android.ImageUtils;
import com.tg.appcommon.android.LocaleUtil;
import com.tg.appcommon.android.TgLogger;
import com.tg.appcommon.android.ToastUtils;
import com.tg.data.media.OnICameraListener;
import com.tg.lamp.view.PtzDirectionView;

import java.util.List;
import java.util.Objects;

public class PrePositionDialog extends BaseBottomSheetDialog implements OnICameraListener, PrePositionAdapter.PositionListener {

    /**
     * Read from byte offset 2 of the 1107 reply and sent with every add and delete.
     */
    private short pspType;
    /**
     * One of three control views, chosen in onContentViewCreated from the device features.
     */
    private PtzView ptzView;
    private PrePositionAdapter adapter;
    private ImageView deleteButton;
    private TextView cancelButton;
    private TextView submitButton;
    private Camera camera;
    /**
     * The last PTZ position from a 1035 reply. While it is null, new presets keep default x, y and
     * z.
     */
    private AVIOCTRLDEFs.Vector3f position;
    /**
     * The frame captured when the name dialog opens. addPreset crops it square and saves it as the
     * preset's thumbnail.
     */
    private Bitmap textureBitmap;

    /**
     * The feature is passed to the base class as extra, which onContentViewCreated reads to pick
     * the control view.
     */
    public PrePositionDialog(@NonNull Context activity, DeviceFeature feature,
                             @NonNull DialogInterface.OnDismissListener listener) {
        super(activity, null, feature);
        dialog.setOnDismissListener(listener);
    }

    /**
     * Runs only on success while in edit mode. The delete button is hidden when every point was
     * selected: 3 points with 3 selected hides it, and 3 points with 1 selected shows it.
     */
    private void refreshDeleteMode(int result) {
        if (result == 0 && adapter.isEditMode()) {
            cancelButton.setVisibility(View.GONE);
            submitButton.setVisibility(View.GONE);
            ptzView.setVisibility(View.VISIBLE);
            if (adapter.getPoints().size() == adapter.getSelectedPoints().size()) {
                deleteButton.setVisibility(View.GONE);
            } else {
                deleteButton.setVisibility(View.VISIBLE);
            }
            adapter.clearSelected();
        }
    }

    /**
     * Replaces the adapter list and the stored points, leaves edit mode, and hides the cancel and
     * submit buttons. An empty list also hides the delete button.
     */
    private void handlePresetList(byte[] data) {
        List<DevicePresetPoints> prePositions = CameraCommandHelper.parsePresetPoints(data, false);
        for (DevicePresetPoints prePosition : prePositions) {
            prePosition.uuid = camera.uid;
        }
        adapter.setPoints(prePositions);
        ObjectBoxUtil.replacePresetPoints(prePositions, camera.uid);
        adapter.setEditMode(false);
        cancelButton.setVisibility(View.GONE);
        submitButton.setVisibility(View.GONE);
        adapter.clearSelected();
        if (adapter.getPoints().size() == 0) {
            exitDeleteMode();
            deleteButton.setVisibility(View.GONE);
        } else {
            deleteButton.setVisibility(View.VISIBLE);
            ptzView.setVisibility(View.VISIBLE);
        }
    }

    private void onDeleteCancel(View view) {
        deleteButton.setVisibility(View.VISIBLE);
        exitDeleteMode();
    }

    /**
     * Does nothing on an empty list, so edit mode never starts with nothing to select.
     */
    private void onDeleteModeStart(View view) {
        if (adapter.getPoints().size() == 0) {
            return;
        }
        cancelButton.setVisibility(View.VISIBLE);
        deleteButton.setVisibility(View.GONE);
        adapter.setEditMode(true);
        adapter.clearSelected();
    }


    /**
     * Makes the PTZ control visible again, but leaves the delete button to the caller.
     */
    private void exitDeleteMode() {
        cancelButton.setVisibility(View.GONE);
        adapter.setEditMode(false);
        ptzView.setVisibility(View.VISIBLE);
    }

    /**
     * Takes the name from the name dialog and the number from nextAvailableNum. The point and its
     * thumbnail go into the adapter before the entry is sent, and the stored points are replaced
     * right away without waiting for the device's reply.
     */
    private void addPreset(String name) {
        if (!camera.isConnected()) {
            ToastUtils.showToastResOnUi(R.string.camera_send_failed);
            return;
        }
        DevicePresetPoints prePosition = new DevicePresetPoints();
        prePosition.name = name;
        prePosition.pos = position;
        prePosition.num = adapter.nextAvailableNum();
        TgLogger.debug("PrePositionAdapter", "add  prePosition.num ==== " + prePosition.num);
        if (position != null) {
            prePosition.x = position.x;
            prePosition.y = position.y;
            prePosition.z = position.z;
        }
        prePosition.uuid = camera.uid;

        adapter.addPoint(prePosition);
        // 保存预览小图
        adapter.savePreviewBitmap(ImageUtils.cropSquare(textureBitmap, false), prePosition);
        adapter.notifyDataSetChanged();

        TgLogger.debug("PrePositionAdapter", "pspType ==== " + pspType);
        CameraCommandHelper.sendPresetPointEntry(camera, pspType, prePosition);

        ObjectBoxUtil.replacePresetPoints(adapter.getPoints(), camera.uid);
    }

    /**
     * Sends only the selected points. The list and buttons are updated later, from the 1108 reply
     * and the next 1107 list.
     */
    private void onDeleteConfirm(View view) {
        if (!camera.isConnected()) {
            ToastUtils.showToastResOnUi(R.string.camera_send_failed);
            return;
        }
        CameraCommandHelper.sendPresetPointList(camera, pspType, adapter.getSelectedPoints());
    }

    private void bindClickListeners() {
        deleteButton.setOnClickListener(this::onDeleteModeStart);
        cancelButton.setOnClickListener(this::onDeleteCancel);
        submitButton.setOnClickListener(this::onDeleteConfirm);
    }

    /**
     * Requests zoom or lens data first. The default number is the point count plus 1, so two
     * points give 3; in "mode_switch" mode nextAvailableNum is used instead. For "zh-cn" the name
     * is the bare number, and other languages get the string resource prefix. A frame is captured
     * only when the context is CameraViewActivity.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void showAddPresetDialog() {
        CameraCommandHelper.requestZoomOrTwoLenses(camera);
        PrePositionNameDialog positionDialog = new PrePositionNameDialog(context).
                setMode(adapter.getModeKey());
        String language = LocaleUtil.getLanguage(context);
        int position = adapter.getPoints().size() + 1;
        if (StringUtils.equalsSafe(adapter.getModeKey(), "mode_switch")) {
            position = adapter.nextAvailableNum();
        }
        String defaultName = context.getResources().getString(R.string.message_play_address) + position;
        if (StringUtils.isEmpty(language) || !language.equals("zh-cn")) {
            positionDialog.setName(defaultName);
        } else {
            positionDialog.setName(String.valueOf(position));
        }
        if (context instanceof CameraViewActivity) {
            textureBitmap = ((CameraViewActivity) context).getPlayerView().getTextureViewBmp();
            if (textureBitmap != null) {
                positionDialog.setImage(textureBitmap);
            }
        }
        positionDialog.setListener(this::addPreset);
        positionDialog.show();
    }

    /**
     * Called with raw device replies. List updates are posted to the UI thread, while the 1035
     * position is stored directly.
     */
    @Override
    public void receiveIOCtrlData(int type, @NonNull byte[] data) {
        if (type == 1107) {
            pspType = CameraCommandHelper.parseShortAt2(data);
            ThreadUtils.runOnUiThread(() -> onPresetListReceived(data));

        } else if (type == 1035) {
            position = CameraCommandHelper.parsePtzPosition(data);

        } else if (type == 1) {
            int command = CameraCommandHelper.parseCommandId(data);
            int result = CameraCommandHelper.parseCommandResult(data);
            switch (command) {
                case 1108:
                    ToastUtils.showToastResOnUi(result == 0 ?
                            R.string.camera_send_completed : R.string.camera_send_failed);
                    TgLogger.debug("PrePositionAdapter", "command == AVIOCTRLDEFs.TCI_CMD_SET_PSP");
                    // After a 1108 reply, capabilities are requested again whether or not the
                    // command succeeded.
                    CameraCommandHelper.requestTwoLensZoomCap(camera);
                    ThreadUtils.runOnUiThread(() -> onPresetSent(result));

                    break;

            }

        }
    }

    /**
     * Forwards connection changes to the hosting CameraViewActivity, if that is the context.
     */
    @Override
    public void receiveUpdateConnectStates(int result) {
        if (context instanceof CameraViewActivity) {
            ((CameraViewActivity) context).receiveUpdateConnectStates(result);
        }
    }

    /**
     * A dialog that is already showing is dismissed and shown again. The sheet height is the
     * screen height minus the player height, so 2000 px minus 600 px gives 1400 px. That value is
     * used both as the peek height and as the layout height, and the sheet cannot be dragged away.
     */
    @Override
    public void show() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog.show();
        ConstraintLayout constraintLayout = dialog.findViewById(R.id.pre_position_layout);
        if (constraintLayout != null) {
            View parentView = (View) constraintLayout.getParent();

            //获取BottomSheetBehavior对象
            BottomSheetBehavior<View> bottomSheetBehavior = BottomSheetBehavior.from(parentView);
            Resources resources = dialog.getContext().getResources();
            int playerHeight = (int) resources.getDimension(R.dimen.player_height);
            int screenHeight = resources.getDisplayMetrics().heightPixels;
            Math.ceil(25 * dialog.getContext().getResources().getDisplayMetrics().density);
            int height = screenHeight - playerHeight;
            bottomSheetBehavior.setHideable(false);//设置为false时BottomSheetDialog不可以通过下滑隐藏
            //设置BottomSheetDialog默认高度
            bottomSheetBehavior.setPeekHeight(height);

            ViewGroup.LayoutParams layoutParams = constraintLayout.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.height = height;
                constraintLayout.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Null-checked because ptzView is only set once the content view exists.
     */
    public void setPtzCmdEnabled(boolean enable) {
        if (ptzView != null) {
            ptzView.setSendPTZCmd(enable);
        }
    }

    /**
     * Registers this dialog for camera replies and loads the stored points for the uid before the
     * adapter gets the camera.
     */
    public void setCamera(@NonNull Camera camera) {
        this.camera = camera;
        camera.registerICameraListener(this);
        adapter.loadPoints(camera.uid);
        adapter.setCamera(camera);
        if (camera.isConnected()) {
            CameraCommandHelper.requestTwoLensZoomCap(camera);
        }
    }

    /**
     * Adapter callback. It opens the name dialog only while the camera is connected.
     */
    @Override
    public void onPositionSelected(int position) {
        if (!camera.isConnected()) {
            ToastUtils.showToastResOnUi(R.string.camera_send_failed);
            return;
        }
        showAddPresetDialog();
    }

    /**
     * With a DeviceFeature, the vertical-only, horizontal-only or full control is chosen. Without
     * one, the full control gets its background image. The presets use a 3-column grid with 10 dp
     * spacing both ways and no change animations. A dim amount of 0 keeps the player behind the
     * sheet undimmed.
     */
    @Override
    protected void onContentViewCreated(@NonNull View contentView) {
        deleteButton = contentView.findViewById(R.id.bottom_sheet_pre_position_del_btn);
        cancelButton = contentView.findViewById(R.id.bottom_sheet_pre_position_del_cancel);
        submitButton = contentView.findViewById(R.id.bottom_sheet_pre_position_del_submit);
        PtzControlView ptzControl = contentView.findViewById(R.id.pre_position_control);
        PtzDirectionView hControl = contentView.findViewById(R.id.ptz_horizontal_control);
        PtzDirectionView vControl = contentView.findViewById(R.id.ptz_vertical_control);
        if (extra instanceof DeviceFeature) {
            DeviceFeature deviceFeature = (DeviceFeature) extra;
            if (DeviceFeatureUtils.isVertOnly(deviceFeature)) {
                // 仅支持垂直
                ptzView = vControl;
            } else if (DeviceFeatureUtils.isHorZOnly(deviceFeature)) {
                // 仅支持平行
                ptzView = hControl;
            } else {
                ptzView = ptzControl;
            }
            ptzView.setClickable(true);
        } else {
            ptzView = ptzControl;
            ptzControl.setClickable(true);
            ptzControl.setImageView(R.mipmap.ptz_control_bg_new);
        }
        ptzView.setVisibility(View.VISIBLE);

        dialog.setContentView(contentView);
        RecyclerViewGridLayoutManager manager = new RecyclerViewGridLayoutManager(context, 3);
        RecyclerView recyclerView = contentView.findViewById(R.id.pre_position_recyclerview);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(CommItemDecoration.createVertical(0, DensityUtil.dpToPx(context, 10)));
        recyclerView.addItemDecoration(CommItemDecoration.createHorizontal(0, DensityUtil.dpToPx(context, 10)));
        ((DefaultItemAnimator) Objects.requireNonNull(recyclerView.getItemAnimator())).setSupportsChangeAnimations(false);
        dialog.setContentView(contentView);
        final Window window = dialog.getWindow();
        Objects.requireNonNull(window).setDimAmount(0.f);
        recyclerView.setAdapter(adapter = new PrePositionDialogAdapter(context, this));
        contentView.findViewById(R.id.bottom_sheet_pre_position_back)
                .setOnClickListener(this::onBackClick);
        bindClickListeners();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.layout_pre_position;
    }


    /**
     * In edit mode, submit replaces cancel once at least one point is selected, and cancel returns
     * when none are.
     */
    @Override
    public void onSelectionChanged() {
        if (adapter.isEditMode()) {
            if (adapter.getSelectedPoints().size() > 0) {
                cancelButton.setVisibility(View.GONE);
                submitButton.setVisibility(View.VISIBLE);
            } else {
                submitButton.setVisibility(View.GONE);
                cancelButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Grid manager that catches an IndexOutOfBoundsException thrown during layout and prints it,
     * so it does not propagate.
     */
    public static class RecyclerViewGridLayoutManager extends GridLayoutManager {
        @Override
        public void onLayoutChildren(@NonNull RecyclerView.Recycler recycler, @NonNull RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }

        public RecyclerViewGridLayoutManager(@NonNull Context context, int spanCount) {
            super(context, spanCount);
        }
    }

    private void onPresetSent(int result) {
        refreshDeleteMode(result);
    }

    private void onBackClick(View view) {
        dialog.dismiss();
    }

    private void onPresetListReceived(byte[] result) {
        handlePresetList(result);
    }

    /**
     * Attaches to whichever control view onContentViewCreated chose, so it must be called after
     * that method.
     */
    public void setPtzTouchListener(@NonNull PtzView.PtzControlListener listener) {
        ptzView.setOnPtzControlTouchListener(listener);
    }

}
