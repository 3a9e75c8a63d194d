/*
 * Live-view fragment for lamp devices that hands its UI to a LampControlPanel and turns panel
 * events into camera commands. onCreateView picks a layout by locale, sets up the panel, and only
 * then takes the PTZ view and pager pages from it. setDeviceFeature builds the PTZ view lazily,
 * then refreshes the pager, lamp state and voice view. Light buttons and the brightness slider
 * send setLightState built from deviceFeature with a field mask. After a button click, a 5-second
 * timer shows a failure toast unless lampStatus has moved off 0 by then. IO-control responses go
 * to the panel.
 */
package com.tg.app.activity.device.ui.cameraview;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.ThreadUtils;
import com.brirolin.module.camera.hub.CameraHub;
import com.brirolin.module.device.feature.DeviceFeature;
import com.tg.app.R;
import com.tg.app.adapter.TGViewPagerAdapter;
import com.tg.app.camera.CameraCommandHelper;
import com.tg.app.helper.DeviceFeatureUtils;
import com.tg.app.helper.DeviceHelper;
import com.tg.app.helper.GlobalConfigHelper;
import com.tg.app.util.CloudServiceLauncher;
import com.tg.app.widget.PtzControlView;
import com.tg.appcommon.android.LocaleUtil;
import com.tg.appcommon.android.TgLogger;
import com.tg.appcommon.android.ToastUtils;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceSettingsInfo;

import com.tg.app.LampControlPanel;
import java.util.ArrayList;

import app.listener.ConnectionViewCallback;

public class CameraLampFragment extends CameraLiveFragment {

    /**
     * Owns the lamp views; the fragment takes its PTZ view, pager pages and speaking controls from
     * it after setup.
     */
    private final LampControlPanel lampHelper = new LampControlPanel();
    /**
     * Guards requestLampStatus so the status query goes out at most once per instance; it is never
     * reset.
     */
    private boolean                lampCmdSent = false;

    /**
     * 0 means a light command is awaiting a result and 2 means the failure toast was shown; other
     * values arrive through setLampStatus.
     */
    private int lampStatus = 0;

    public CameraLampFragment() {
        super();
    }

    /**
     * Arguments are built by CameraLiveViewFragment.createArguments, not passed through setters.
     */
    public static CameraLampFragment newInstance(DeviceFeature feature, DeviceItem deviceItem) {
        CameraLampFragment fragment = new CameraLampFragment();
        fragment.setArguments(CameraLiveViewFragment.createArguments(feature, deviceItem));
        return fragment;
    }

    /**
     * Voice shows only when LAN search is off, the feature reports a buzzer and the locale is
     * Simplified Chinese; with LAN search on, the result is false whatever the feature says.
     */
    private boolean isVoiceSupported() {
        boolean lanMode = CameraHub.getInstance().isLanSearchEnabled();

        boolean showVoice = !lanMode;
        if (showVoice) {
            showVoice = deviceFeature != null && deviceFeature.supportBuzzer;
        }
        return showVoice && LocaleUtil.isSimplifiedChinese(getContext());
    }

    /**
     * 发送灯光控制命令
     */
    private void sendLightCommand(View v) {
        // Clicks while disconnected or without features are ignored silently.
        if (deviceFeature == null || camera == null || !camera.isConnected()) {
            return;
        }

        int id = v.getId();
        // The panel's mode state for the clicked view becomes the new value of whichever single
        // field that button controls.
        boolean state = lampHelper.hasModeFeature(id);
        short lightId = (short) deviceFeature.lightId;
        short fMask = (short) deviceFeature.lightFMask;
        byte lightOn = (byte) (deviceFeature.lightOn ? 1 : 0);
        byte lightMode = (byte) (deviceFeature.lightMode ? 1 : 0);
        byte lightDelayClose = (byte) (deviceFeature.lightDelayShutdown ? 1 : 0);
        byte lightIntensity = deviceFeature.lightIntensity;

        // Each button group overwrites one flag and the mask: range gives mask 5 and lightOn,
        // light gives 8 and delayed close, wifi gives 2 and mode; other ids send the stored mask
        // and values, e.g. a range button in state true sends mask 5, lightOn 1 and the stored
        // mode, delay and intensity.
        if (lampHelper.hasRangeFeature(id)) {
            fMask = 5;
            lightOn = (byte) (state ? 1 : 0);
        } else if  (lampHelper.hasLightFeature(id)) {
            fMask = 8;
            lightDelayClose = (byte) (state ? 1 : 0);
        } else if  (lampHelper.hasWifiFeature(id)) {
            fMask = 2;
            lightMode = (byte) (state ? 1 : 0);
        }

        // The chosen mask is written back to deviceFeature before sending, so the stored mask
        // always reflects the last command.
        deviceFeature.lightFMask = fMask;
        CameraCommandHelper.setLightState(camera, lightId, fMask, lightOn,
                lightMode, lightDelayClose, lightIntensity);
    }

    private void initLampViews() {
        micphoneLayout = lampHelper.getSpeakingLayout();
        recordAudioView = lampHelper.getRecordAudioView();
        setupTouchListener();
        recordViewIcon = lampHelper.getSpeakingImage();
        shadowLayout = lampHelper.getShadowLayout();
        recordAudioView.setRecordAudioListener(this);
        landRecordAudioView.setRecordAudioListener(this);
        breathingLightView = lampHelper.getBreathingLightView();
    }

    /**
     * Passed to the panel in setup; its onClick is the only place that arms the failure check.
     */
    private final ConnectionViewCallback lampClickListener = new ConnectionViewCallback() {
        @Override
        public void onClick(View v) {
            if (deviceFeature != null && camera != null && camera.isConnected()) {
                // Resetting to 0 arms the check; a non-zero value set through setLampStatus within
                // 5 seconds suppresses the toast.
                lampStatus = 0;
                sendLightCommand(v);
                // The delayed check is never cancelled, so rapid clicks each schedule one but all
                // read the same lampStatus.
                ThreadUtils.runOnUiThreadDelayed(() -> this.showSendFailed(), 5000);
            }
        }

        private void showSendFailed() {
            // Setting 2 ensures a pending command produces only one toast.
            if (lampStatus == 0) {
                lampStatus = 2;
                ToastUtils.showToastResOnUi(R.string.camera_send_failed);
            }
        }

        @Override
        public boolean isConnected() {
            return deviceFeature != null && camera != null && camera.isConnected();
        }

        @Override
        public void refresh() {
            // Refresh opens the AI assistant page rather than querying the device.
            openAiAssistant();
        }
    };

    private void openAiAssistant() {
        Intent intent = new Intent();
        DeviceSettingsInfo info = new DeviceSettingsInfo();
        info.deviceID = deviceItem.id;
        info.uuid = deviceItem.uuid;
        intent.putExtra("settings_ext_device_info", info);
        String url = GlobalConfigHelper.getInstance().getLearningAssistanceService();
        // Falls back to a fixed relative path when global config gives an empty URL.
        if (StringUtils.isEmpty(url)) {
            url = "/webview/services/ai/learning-assistant";
        }
        CloudServiceLauncher.launchWebPage(getActivity(), intent, url, "", 0);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int resId = R.layout.camera_lamp_fragment;
        // Both layouts must contain every view id looked up below.
        if (LocaleUtil.isSimplifiedChinese(getContext())) {
            resId = R.layout.camera_lamp_fragment_chinese;
        }
        View view = inflater.inflate(resId, container, false);

        cameraView = view.findViewById(R.id.cameraview);
        // deviceItem may still be null here, in which case the panel gets a null uid.
        LampControlPanel.openLampPage(getContext(), deviceItem == null ? null : deviceItem.uuid);
        lampHelper.setContext(getContext());
        lampHelper.setDeviceUid(deviceItem != null ? deviceItem.uuid : null);
        tabSwitchView = view.findViewById(R.id.switchTab);
        viewPager = view.findViewById(R.id.viewPager);
        lampHelper.setLampOn(DeviceHelper.isLampWithAi(deviceItem));

        // The panel must be set up before getPtzView and setupPagerAdapter, since both take their
        // views from it.
        lampHelper.setup(getContext(), deviceFeature, this, lampClickListener, progressListener);
        ptzView = lampHelper.getPtzView();

        setupPagerAdapter();
        tabSwitchView.setViewPager(viewPager);
        tabSwitchView.setTabEventListener(tabEventListener);

        // Must be found before initLampViews, which sets the record listener on it.
        landRecordAudioView = view.findViewById(R.id.btn_camera_live_speaking_land);
        initLampViews();
        speakingLandLayout = view.findViewById(R.id.camera_live_speaking_land_layout);
        resolutionLandLayout = view.findViewById(R.id.camera_live_player_resolution_land_layout);
        // Record controls start disabled.
        setRecordControlsEnabled(false);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after the base has re-resolved the camera and registered listeners, so the panel
        // refresh sees the current camera.
        lampHelper.refreshBellList();
    }

    /**
     * 更新是否显示声音
     */
    public void updateVoiceView() {
        boolean showVoice = isVoiceSupported();
        TgLogger.debugLegacy("showVoiceView2 = " + showVoice);
        lampHelper.updateSittingState(showVoice);
        if (showVoice) {
            // Sent at most once because of lampCmdSent, even though this method runs on every
            // feature update.
            requestLampStatus();
        }
        // Stream mode 3 is sent on every call for AI lamps with a connected camera.
        if (DeviceHelper.isLampWithAi(deviceItem) && camera != null && camera.isConnected()) {
            CameraCommandHelper.setStreamMode(camera, 3);
        }
    }

    @Override
    public void setDeviceItem(DeviceItem deviceItem) {
        super.setDeviceItem(deviceItem);
        // Keeps the panel's AI flag in step with the new item after the base has stored it.
        lampHelper.setLampOn(DeviceHelper.isLampWithAi(deviceItem));
    }

    private final LampControlPanel.BrightnessCallback progressListener = this::onProgressChanged;

    /**
     * Disconnected: the slider snaps back to the stored intensity. Connected: mask 5 is sent with
     * the stored flags and the new intensity, e.g. progress 40 sends intensity 40; the byte cast
     * keeps only the low 8 bits, so 200 is sent as -56.
     */
    private void onProgressChanged(int progress) {
        TgLogger.debugLegacy("progress val = " + progress);
        if (deviceFeature == null || camera == null || !camera.isConnected()) {
            if (deviceFeature != null) {
                lampHelper.setLightProgress(deviceFeature.lightIntensity);
            }
        } else {
            deviceFeature.lightFMask = 5;
            CameraCommandHelper.setLightState(camera,
                    (short) deviceFeature.lightId, (short) 5,
                    (byte) (deviceFeature.lightOn ? 1 : 0),
                    (byte) (deviceFeature.lightMode ? 1 : 0),
                    (byte) (deviceFeature.lightDelayShutdown ? 1 : 0),
                    (byte) progress);
        }
    }

    @Override
    protected void onOrientationChanged(int orientation) {
        // isLandscape is also passed to the panel so both sides agree on orientation.
        isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (isLandscape) {
            cameraView.setBackgroundResource(R.color.transparent);
        } else {
            cameraView.setBackgroundResource(R.color.global_customize_fixed_color_light_gray);
        }

        lampHelper.setLandscape(this.isLandscape);
        // The PTZ background is swapped only when ptzView is a PtzControlView; in landscape,
        // PTZ-capable devices also get the pager and PTZ view made visible.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (ptzView instanceof PtzControlView) {
                ptzView.setImageView(R.mipmap.ptz_control_bg_land);

                if (DeviceFeatureUtils.isPtzSupported(deviceFeature)) {
                    viewPager.setVisibility(View.VISIBLE);
                    if (ptzView != null) {
                        ptzView.setVisibility(View.VISIBLE);
                    }
                    updateControlsVisibility(false, true, false);
                }
            }
        } else {
            if (ptzView instanceof PtzControlView) {
                ptzView.setImageView(R.mipmap.ptz_control_bg_new);
                updateMicLayoutVisibility();
            }
        }
    }

    @Override
    public void setDeviceFeature(DeviceFeature features) {
        // The PTZ view is built only once, and only for vertical-only, horizontal-only or full PTZ
        // devices; initLampViews runs again to rebind controls from the panel.
        if (ptzView == null && isLampFeature(features)) {
            boolean valid = lampHelper.initPtzView(getContext(), features, this);
            if (valid) {
                ptzView = lampHelper.getPtzView();
            }
            initLampViews();
        }

        if (ptzView != null) {
            // post defers the layout request to the view's message queue, after the current pass.
            ptzView.post(this::requestPtzLayout);
        }

        // super runs after the PTZ view exists so base handling sees it.
        super.setDeviceFeature(features);
        TgLogger.debugLegacy("updateDeviceFeature" +
                DeviceFeatureUtils.isPtzSupported(features) +
                ", " + DeviceFeatureUtils.isMultiChannel(features));
        setPtzVisibility(View.VISIBLE);
        updateMicLayoutVisibility();
        setupPagerAdapter();
        refreshLamp();
        updateVoiceView();
    }

    @Override
    public void onPageClick(int position) {
        super.onPageClick(position);
        TgLogger.debugLegacy("TGTabSwitchView onPageClick position = " + position);
        // Selecting tab 1 on a connected camera requests the current light state.
        if (position == 1 && camera != null && camera.isConnected()) {
            CameraCommandHelper.requestLightState(camera);
        }
    }

    @Override
    public void onPageSelectedAt(int position) {
        super.onPageSelectedAt(position);
        TgLogger.debugLegacy("TGTabSwitchView onPageSelected position = " + position);
    }

    @Override
    public void setupPagerAdapter() {
        TgLogger.debugLegacy("setupPagerAdapter");
        // The adapter is set only once; if the panel returned no pages, it stays null and the next
        // call tries again.
        if (viewPager.getAdapter() != null) {
            return;
        }

        ArrayList<View> pageViews = lampHelper.getAllViews();
        tabSwitchView.setVisibility(View.VISIBLE);
        setPtzVisibility(View.VISIBLE);

        if (pageViews != null && pageViews.size() > 0) {
            TGViewPagerAdapter adapter = new TGViewPagerAdapter(pageViews);
            viewPager.setAdapter(adapter);
        }
    }

    private boolean isLampFeature(DeviceFeature features) {
        return DeviceFeatureUtils.isVertOnly(features) ||
                DeviceFeatureUtils.isHorZOnly(features) ||
                DeviceFeatureUtils.isPtzSupported(features);
    }

    private void requestPtzLayout() {
        ptzView.requestLayout();
    }

    private void requestLampStatus() {
        if (!lampCmdSent && camera != null && camera.isConnected()) {
            lampCmdSent = true;
            // lampCmdSent is set before sending, so a lost query is not resent; the payload is
            // four zero bytes.
            camera.sendIOCtrl(0x41c, new byte[4]);
        }
    }

    @Override
    public void receiveIOCtrlData(int iotype, @NonNull byte[] data) {
        // Every response is handed to the panel unfiltered; it decides what to do by iotype.
        lampHelper.onCommandResponse(iotype, data);
    }

    /**
     * Any non-zero value set before the 5-second check suppresses the failure toast.
     */
    public void setLampStatus(int state) {
        this.lampStatus = state;
    }

    public void refreshLamp() {
        lampHelper.applyFeature(deviceFeature);
    }

    public void updateLight(DeviceFeature features) {
        // The panel receives both the incoming features and the fragment's stored features.
        lampHelper.syncFeature(features, deviceFeature);
    }
}
