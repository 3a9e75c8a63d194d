/*
 * Drives a live camera view's push-to-talk microphone, its breathing-light animation and a
 * landscape resolution picker. Subclasses inflate the layout and assign the protected view fields,
 * and this class then runs them from lifecycle callbacks. onCreate restores deviceFeature,
 * deviceItem and camera from the arguments built by createArguments. onResume enables the talk
 * controls once the camera is connected, and orientation changes set isLandscape, which the later
 * visibility methods read. RecordAudioView start and stop events pass through onRecordStart and
 * onRecordStop, which forward them to the listener from setRecordAudioListener only while
 * hasAudioPermission is set. Pausing, rotating or disabling the controls stops any recording in
 * progress.
 */
package com.tg.app.activity.device.ui.cameraview;

import android.Manifest;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.zaldefen.view.BreathingLightView;
import com.zaldefen.view.RecordAudioView;
import com.ns.yc.yccardviewlib.shadow.ShadowLayout;
import com.brirolin.module.camera.hub.CameraHub;
import com.brirolin.module.device.feature.DeviceFeature;
import com.tg.app.R;
import com.tg.app.activity.base.CameraBaseActivity;
import com.tg.app.activity.device.CameraViewActivity;
import com.tg.app.helper.DeviceFeatureUtils;
import com.tg.app.helper.DeviceIntentHelper;
import com.tg.app.helper.PlayerViewHelper;
import com.tg.app.view.ACCameraPlayerView;
import com.tg.appcommon.android.ToastUtils;
import com.tg.appcommon.android.AppContextHolder;
import com.tg.appcommon.android.TgLogger;
import com.tg.data.bean.DeviceItem;

import java.util.List;

public abstract class CameraLiveViewFragment extends CameraBaseFragment implements RecordAudioView.RecordAudioListener {

    private static final String TAG = "CameraPlayerView";
    protected static final String DEVICE_FEATURE_KEY = "device_feature";
    protected View cameraView;
    protected BreathingLightView breathingLightView;
    protected RecordAudioView landRecordAudioView;
    protected View resolutionLandLayout;
    /**
     * Set only by onOrientationChanged, and read by onRecordStart, updateResolutionOptions and
     * updateControlsVisibility to choose between landscape and portrait behaviour.
     */
    protected boolean isLandscape = false;
    /**
     * Gets start and stop events only while hasAudioPermission is true; when null, the events are
     * handled here alone.
     */
    private RecordAudioView.RecordAudioListener recordAudioListener;
    protected RecordAudioView recordAudioView;
    protected ImageView recordViewIcon;
    protected RelativeLayout micphoneLayout;
    protected ShadowLayout shadowLayout;
    protected DeviceFeature deviceFeature;
    /**
     * Set to true by the permission grant callback and never reset in this class, so once granted
     * it stays true for the fragment's life.
     */
    private boolean hasAudioPermission;

    private void selectResolution(String label) {
        FragmentActivity activity = getActivity();
        // Stores Boolean.FALSE under global key 7 on every selection, before the label is handed
        // to the host activity.
        AppContextHolder.getInstance().putGlobalObject(7, Boolean.FALSE);
        if (activity instanceof CameraViewActivity) {
            ((CameraViewActivity) activity).showCustomText(label);
        }
    }

    /**
     * Paired with onCreate, which reads both parcelables back under these same keys.
     */
    public static Bundle createArguments(DeviceFeature deviceFeature, DeviceItem deviceItem) {
        Bundle args = new Bundle();
        args.putParcelable(DEVICE_FEATURE_KEY, deviceFeature);
        args.putParcelable("ext_device_info", deviceItem);
        return args;
    }

    /**
     * 设备音频权限(用于声音按钮录音功能)
     */
    private void requestAudioPermission() {
        TgLogger.debug(DEVICE_FEATURE_KEY, "requestAudioPermission");
        // Asks for RECORD_AUDIO through XXPermissions; a grant sets hasAudioPermission, and a
        // denial only shows a toast if the fragment is still attached to an activity.
        XXPermissions.with(getActivity())
                .permission(Manifest.permission.RECORD_AUDIO)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean allGranted) {
                        hasAudioPermission = true;
                        TgLogger.debug(DEVICE_FEATURE_KEY, "requestAudioPermission = true");
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                        FragmentActivity activity = getActivity();
                        if (activity != null) {
                            ToastUtils.showToastFromRes(activity, R.string.audio_permission_deny);
                        }
                    }
                });
    }

    private boolean onMicTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            setMicActiveIcon();
        } else if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL
                || event.getAction() == MotionEvent.ACTION_POINTER_UP) {
            resetMicIcon();
        } else {
            // For move and any other action the icon stays white, matching the pressed look.
            if (recordViewIcon != null) {
                recordViewIcon.setImageResource(R.drawable.ic_brirolin_global_icon_microphone_white);
            }
        }
        // Returning false leaves the touch unconsumed, so RecordAudioView still runs its own press
        // handling for recording.
        return false;
    }

    private void resetRecordAudio() {
        if (recordAudioView != null) {
            recordAudioView.stopRecordAudio();
        }
    }

    private void updateResolutionTextColor(List<String> list, TextView textView) {
        // Only the first entry of list gets the highlight colour. For example, with list ["HD",
        // "SD"] the view reading "HD" gets message_body_textcolor and the view reading "SD" turns
        // white. The list must hold at least one entry or get(0) throws.
        if (list.get(0).equals(textView.getText().toString())) {
            textView.setTextColor(getResources().getColor(R.color.message_body_textcolor));
        } else {
            textView.setTextColor(getResources().getColor(R.color.white));
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Applies the orientation layout first, then stops recording so that a rotation ends an
        // active talk session.
        onOrientationChanged(newConfig.orientation);
        resetRecordAudio();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, deviceFeature and deviceItem keep whatever values they already hold.
        if (getArguments() != null) {
            deviceFeature = getArguments().getParcelable(DEVICE_FEATURE_KEY);
            deviceItem = getArguments().getParcelable("ext_device_info");
        }

        // camera and deviceItem are inherited fields; the camera is looked up by uuid only when it
        // is not already set.
        if (camera == null && deviceItem != null) {
            camera = CameraHub.getInstance().findCamera(deviceItem.uuid);
        }
        // The cast requires the host to be a CameraBaseActivity; it marks the player view as
        // showing a live view.
        CameraBaseActivity cameraBaseActivity = (CameraBaseActivity) getActivity();
        if (cameraBaseActivity != null) {
            ACCameraPlayerView playerView = cameraBaseActivity.getPlayerView();
            if (playerView != null) {
                playerView.setLiveViewShow(true);
            }
        }
        TgLogger.infoWithProcess(TAG, "onCreate");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops any recording so the microphone does not stay open while the fragment is paused.
        resetRecordAudio();
    }

    /**
     * 录音
     */
    @Override
    public void onRecordStart() {
        //触发权限申请
        requestAudioPermission();
        TgLogger.debug(DEVICE_FEATURE_KEY, "onRecordStart hasAudioPermission = " + hasAudioPermission);
        // Only when the flag is set does the press reach recordAudioListener and show the
        // breathing light, and the light shows in portrait only. Otherwise the button is
        // deselected so it does not stay in its pressed state.
        if (hasAudioPermission) {
            if (recordAudioListener != null) {
                recordAudioListener.onRecordStart();
            }
            if (!isLandscape && breathingLightView != null) {
                breathingLightView.setVisibility(View.VISIBLE);
            }
            if (recordAudioView != null) {
                if (recordAudioView.isSelected()) {//按钮按下优化录音效果更新图标变色
                    setMicActiveIcon();
                }
            }
        } else {
            if (recordAudioView != null) {
                recordAudioView.setSelected(false);
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        TgLogger.infoWithProcess(TAG, "onResume ");
        // The cast requires a CameraBaseActivity, and getPlayerView() must be non-null here; a
        // minimum frame buffer of 0 is set only when a media sync exists.
        CameraBaseActivity baseActivity = (CameraBaseActivity) getActivity();
        if (baseActivity.getPlayerView().getMediaSync() != null) {
            baseActivity.getPlayerView().getMediaSync().setFrameBufferMin(0);
        }
        if (camera != null) {
            if (camera.isConnected()) {
                setRecordControlsEnabled(true);
                if (baseActivity.isLocalConnect()) {
                    // On a local connection, onCameraPrepared is called only while no feature data
                    // with a uuid is known.
                    if (deviceFeature == null || TextUtils.isEmpty(deviceFeature.uuid)) {
                        baseActivity.onCameraPrepared();
                    }
                }
                sendEnterSetupCmd();
            }
            baseActivity.isPlaying();
            // ensureCameraReady runs whenever a camera exists, whether or not it is connected.
            DeviceIntentHelper.ensureCameraReady(baseActivity, camera, true);
        }
        if (camera != null && camera.isConnected()) {
            setRecordControlsEnabled(true);
        }

        // Reads the current orientation so the layout matches any rotation that happened while the
        // fragment was not resumed.
        int orientation = getResources().getConfiguration().orientation;
        onOrientationChanged(orientation);
    }

    /**
     * 停止录音
     */
    @Override
    public void onRecordStop() {
        // Stop is forwarded under the same flag as start, as in onRecordStart; the light, button
        // and icon reset below run in every case.
        if (hasAudioPermission) {
            if (recordAudioListener != null) {
                recordAudioListener.onRecordStop();
            }
        }
        if (breathingLightView != null) {
            breathingLightView.setVisibility(View.GONE);
        }

        if (recordAudioView != null) {//停止录音更新按钮图标
            recordAudioView.setSelected(false);
        }
        resetMicIcon();//按钮抬起优化录音效果更新图标变色
    }

    public abstract void updatePlaybackState(boolean isPlaying);

    /**
     * The device was switched off or went offline: talk-back is no longer possible.
     */
    public void onDeviceOff() {
        setRecordControlsEnabled(false);
    }

    public void onPlayerStatusChanged(boolean hasJoint) {

    }

    public abstract int getLiveViewType();


    /**
     * Only ever hides the mic layout and never shows it again; showing it is left to
     * updateMicLayoutVisibility.
     */
    public void updateMicVisibility() {//适配设备抬起是否显示直播页的喇叭按钮

        if (!DeviceFeatureUtils.hasSpeaker(deviceFeature)) {
            if (micphoneLayout != null) {
                micphoneLayout.setVisibility(View.GONE);
            }
        }
    }

    // 更新清晰度
    public void updateResolutionOptions(List<String> videoQuality) {
        // Works only in landscape with the resolution panel visible; otherwise it returns without
        // touching the views.
        if (!isLandscape || resolutionLandLayout.getVisibility() != View.VISIBLE) {
            return;
        }

        TextView tv4k = resolutionLandLayout.findViewById(R.id.camera_live_player_resolution_uhd);
        TextView tv1080 = resolutionLandLayout.findViewById(R.id.camera_live_player_resolution_fhd);
        TextView tv720 = resolutionLandLayout.findViewById(R.id.camera_live_player_resolution_hd);
        TextView tv360 = resolutionLandLayout.findViewById(R.id.camera_live_player_resolution_sd);

        // Each option is matched by its displayed text, so the entries in videoQuality must equal
        // the TextView texts exactly. For example, ["1080P"] shows only the view whose text is
        // "1080P".
        tv4k.setVisibility(videoQuality.contains(tv4k.getText().toString()) ? View.VISIBLE : View.GONE);
        tv1080.setVisibility(videoQuality.contains(tv1080.getText().toString()) ? View.VISIBLE : View.GONE);
        tv720.setVisibility(videoQuality.contains(tv720.getText().toString()) ? View.VISIBLE : View.GONE);
        tv360.setVisibility(videoQuality.contains(tv360.getText().toString()) ? View.VISIBLE : View.GONE);
        updateResolutionTextColor(videoQuality, tv4k);
        updateResolutionTextColor(videoQuality, tv1080);
        updateResolutionTextColor(videoQuality, tv720);
        updateResolutionTextColor(videoQuality, tv360);

        // Listeners are reassigned on every call, replacing the earlier ones, and each passes its
        // view's own label to selectResolution.
        tv4k.setOnClickListener(v -> onUhdClick(tv4k, v));
        tv1080.setOnClickListener(v -> onFhdClick(tv1080, v));
        tv720.setOnClickListener(v -> onHdClick(tv720, v));
        tv360.setOnClickListener(v -> onSdClick(tv360, v));
    }

    /**
     * Requires micphoneLayout to be set. Without a speaker the layout is hidden; with one it is
     * hidden when two-way talk-back is on and shown otherwise.
     */
    protected void updateMicLayoutVisibility() {
        if (!DeviceFeatureUtils.hasSpeaker(deviceFeature)) {
            micphoneLayout.setVisibility(View.GONE);
        } else {
            boolean isTalkBack = PlayerViewHelper.isTalkBackTwoWay(getContext());
            micphoneLayout.setVisibility(isTalkBack ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    protected void onOrientationChanged(int orientation) {
        // cameraView must already be assigned by the subclass, because this runs from onResume and
        // onConfigurationChanged.
        isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (isLandscape) {
            cameraView.setBackgroundResource(R.color.transparent);
        } else {
            cameraView.setBackgroundResource(R.color.global_customize_fixed_color_light_gray);
        }
    }

    public void setBreathingLightMode(short mode) {
        if (breathingLightView != null) {
            breathingLightView.setMode(mode);
        }
    }

    public void setDeviceFeature(DeviceFeature deviceFeature) {
        this.deviceFeature = deviceFeature;
        // Re-running the check lets the new feature hide the mic layout at once.
        updateMicVisibility();
    }

    protected void resetMicIcon() {
        if (recordViewIcon != null) {
            recordViewIcon.setImageResource(R.drawable.ic_brirolin_global_icon_microphone_gray);
        }
        if (shadowLayout != null) {
            shadowLayout.setShadowColor(getResources().getColor(R.color.white_rounded_btn_shadow_color));
        }
    }

    protected void setupTouchListener() {
        // Must run after recordAudioView is assigned; with a null view no listener is installed.
        if (recordAudioView == null) return;
        recordAudioView.setOnTouchListener((view, event) -> onMicTouch(view, event));
    }


    protected void setMicActiveIcon() {
        if (recordViewIcon != null) {
            recordViewIcon.setImageResource(R.drawable.ic_brirolin_global_icon_microphone_white);
        }
        if (shadowLayout != null) {
            shadowLayout.setShadowColor(getResources().getColor(R.color.global_customize_fixed_color_shadow));
        }
    }

    public void setRecordControlsEnabled(boolean enabled) {
        // Without AEC support both buttons are put into long-click record mode, and the enabled
        // flag sets the clickable and enabled state of both the portrait and landscape buttons.
        boolean needLongClick = !DeviceFeatureUtils.isAecSupported(deviceFeature);
        if (recordAudioView != null) {
            recordAudioView.setLongClickRecord(needLongClick);
            recordAudioView.setClickable(enabled);
            recordAudioView.setEnabled(enabled);
        }
        if (landRecordAudioView != null) {
            landRecordAudioView.setLongClickRecord(needLongClick);
            landRecordAudioView.setClickable(enabled);
            landRecordAudioView.setEnabled(enabled);
            if (!enabled) {
                landRecordAudioView.stopRecordAudio();
            }
        }
        // Disabling also hides the breathing light and stops the portrait recording, on top of the
        // landscape stop above.
        if (!enabled) {
            if (breathingLightView != null) {
                breathingLightView.setVisibility(View.GONE);
            }
            resetRecordAudio();
        }
    }

    public void updateControlsVisibility(boolean micVisible, boolean controlVisible, boolean landscapeResolutionVisible) {
        TgLogger.debugLegacy("controlViewShow = " + controlVisible);
        // controlVisible is only logged. The mic can show only when the device has a speaker and
        // micVisible is true.
        boolean showMic = DeviceFeatureUtils.hasSpeaker(deviceFeature) && micVisible;

        if (isLandscape) {//隐藏直播页面的按钮(静音和对讲,以及更多清晰度)
            // In landscape the mic layout is always hidden, so micphoneLayout and
            // resolutionLandLayout must both be non-null here.
            micphoneLayout.setVisibility(View.GONE);
            resolutionLandLayout.setVisibility(landscapeResolutionVisible ? View.VISIBLE : View.GONE);
        } else {
            if (micphoneLayout != null) {
                if (showMic) {
                    // Even when showMic is true, updateMicLayoutVisibility may still hide the
                    // layout for two-way talk-back.
                    updateMicLayoutVisibility();
                } else {
                    micphoneLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    private void onUhdClick(TextView textView, View view) {
        selectResolution(textView.getText().toString());
    }

    private void onFhdClick(TextView textView, View view) {
        selectResolution(textView.getText().toString());
    }

    private void onSdClick(TextView textView, View view) {
        selectResolution(textView.getText().toString());
    }

    private void onHdClick(TextView textView, View view) {
        selectResolution(textView.getText().toString());
    }

    public void setRecordAudioListener(RecordAudioView.RecordAudioListener callback) {
        // Only one listener is kept, so a later call replaces it, and passing null stops the
        // forwarding.
        this.recordAudioListener = callback;
    }
}
