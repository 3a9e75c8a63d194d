/*
 * Builds and runs the lamp camera's control panel: a vertical container holding either a PTZ view
 * or a plain speaking view, plus a Wi-Fi light view and a sitting view that carries the light
 * switch and bell list. setup builds the container first, because initPtzView adds its view to it,
 * then builds the other views and applies the device feature state. setDeviceUid has to run before
 * any bell is sent or the sound list is opened, since toneCap is created there. User actions
 * become camera IO control commands to the camera that CameraHub finds by deviceUid. Device
 * replies come back through onCommandResponse, which updates the switch on the UI thread or shows
 * a toast.
 */
package com.tg.app;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.zaldefen.view.BreathingLightView;
import com.zaldefen.view.PtzView;
import com.zaldefen.view.RecordAudioView;
import com.ns.yc.yccardviewlib.shadow.ShadowLayout;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.ThreadUtils;
import com.brirolin.module.camera.hub.CameraHub;
import com.brirolin.module.device.feature.DeviceFeature;
import com.tg.app.R;
import com.tg.app.activity.device.settings.AlertSoundListActivity;
import com.tg.app.camera.AVIOCTRLDEFs;
import com.tg.app.camera.Camera;
import com.tg.app.camera.CameraCommandHelper;
import com.tg.app.helper.AlarmToneHelper;
import com.tg.app.helper.CameraBottomSheetDialogHelper;
import com.tg.app.helper.DeviceFeatureUtils;
import com.tg.app.widget.BottomSheetListDialog;
import com.tg.app.widget.PrePositionOptionDialog;
import com.tg.appcommon.android.ByteUtils;
import com.tg.appcommon.android.ResourceUtil;
import com.tg.appcommon.android.TgLogger;
import com.tg.appcommon.android.ToastUtils;
import com.tg.appcommon.router.ServiceRouter;
import com.tg.data.helper.SoundHelper;
import com.tg.data.http.entity.AlarmToneCapBean;
import com.tg.data.http.entity.DeviceBellBean;
import com.tg.lamp.helper.DefaultBellLoader;
import com.tg.lamp.helper.FilePathResolver;
import com.tg.lamp.helper.LampSoundHelper;
import com.tg.lamp.view.LampSittingView;
import com.tg.lamp.view.LampWifiView;
import com.tg.lamp.view.SpeakingView;
import com.widget.OnRangeChangedListener;
import com.widget.RangeSeekBar;

import java.util.ArrayList;
import java.util.List;

import app.listener.ConnectionViewCallback;

public class LampControlPanel {

    private static final String TAG = "LampModuleHelper";

    /**
     * Id of the "add voice" entry that showSoundPicker appends to the end of the bell list.
     */
    public static final String ADD_VOICE_ID = "10000";
    private Context context;
    private LinearLayout container;
    private PtzViewEx ptzView;
    private LampWifiView wifiView;
    private LampSittingView sittingView;
    private SpeakingView speakingView;
    private String deviceUid;

    protected BottomSheetListDialog sheetDialog;
    private final PrePositionOptionDialog.OnPositionClickListener pickerListener = this::onSettingClick;
    /**
     * Reacts to the user flipping the sitting view's light switch: nothing is sent unless lampOn
     * is set and the camera is connected, and in both refused cases the switch is flipped back.
     */
    private final CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            TgLogger.debugLegacy("onCheckedChanged === " + isChecked);
            if (!lampOn) {
                showRangePicker();
                revertSwitch();
                return;
            }
            Camera cam = CameraHub.getInstance().findCamera(deviceUid);
            if (cam == null || !cam.isConnected()) {
                ToastUtils.showToastResOnUi(R.string.txt_network_anomaly);
                revertSwitch();
                return;
            }
            sendSwitch(sittingView.wifiLightState.isChecked());
        }
    };
    private final OnRangeChangedListener rangeListener = new OnRangeChangedListener() {
        @Override
        public void onRangeChanged(RangeSeekBar view, float leftValue, float right, boolean isFromUser) {
            TgLogger.debugLegacy("isFromUser:" + isFromUser + ",leftValue = " + leftValue + ", right = " + right + ", seekbar-left = " + view.getLeftSeekBar().getProgress());
        }

        @Override
        public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {
        }

        // Only a released left thumb reports brightness, and only when a callback is set. The
        // float progress is truncated to an int, so 57.8 is reported as 57.
        @Override
        public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
            TgLogger.debugLegacy("isLeft = " + isLeft);
            if (isLeft) {
                int val = (int) view.getLeftSeekBar().getProgress();
                TgLogger.debugLegacy("val = " + view.getLeftSeekBar().getProgress());
                if (brightnessCallback != null) {
                    wifiView.updateLightText();
                    brightnessCallback.onBrightnessChanged(val);
                }
            }
        }

        public float formatValue(float progress) {
            return progress;
        }
    };
    private BrightnessCallback brightnessCallback;

    private AlarmToneCapBean toneCap;
    private boolean lampOn;

    /**
     * Creates the container only once, so a second call keeps the existing container and its
     * children.
     */
    private void createContainer(Context context) {
        if (container == null) {
            container = new LinearLayout(context);
            container.setGravity(Gravity.CENTER);
            container.setOrientation(LinearLayout.VERTICAL);
            container.setBackgroundColor(ResourceUtil.getResources().getColor(R.color.camera_content_new_bg));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.CENTER;
            container.setLayoutParams(layoutParams);
        }
    }

    /**
     * Ignores positions for which the sitting view returns no bell.
     */
    private void onBellItemClick(AdapterView<?> parent, View view, int position, long id) {
        DeviceBellBean item = sittingView.getBell(position);
        if (item != null) {
            sendBell(item);
        }
    }

    private void initWifiView(Context context, ConnectionViewCallback callback) {
        wifiView = new LampWifiView(context);
        wifiView.setOnClickListener(callback);
        wifiView.setOnRangeChangedListener(rangeListener);
    }

    /**
     * Reads toneCap's formats and codecs, so toneCap must already exist through setDeviceUid.
     */
    private void sendBell(DeviceBellBean bellBean) {
        Camera camera = CameraHub.getInstance().findCamera(deviceUid);
        CameraCommandHelper.sendBellFile(context, camera, bellBean, toneCap.fileFormats, toneCap.audioCodecs);
    }

    /**
     * Encodes the on/off byte with a header and sends it as IO command 1152. The device's reply
     * comes back in onCommandResponse as type 1 with down command 1152. If no camera is found for
     * deviceUid, nothing is sent.
     */
    private void sendLightCommand(byte on) {
        byte[] data = AVIOCTRLDEFs.ByteHeaderPacket.encodeHeader(on, (short) 0x03);
        Camera camera = CameraHub.getInstance().findCamera(deviceUid);
        if (camera != null) {
            camera.sendIOCtrl(1152, data);
        }
    }

    /**
     * The "add voice" entry goes last, and onSoundItemSelected depends on that position to tell it
     * apart from real bells.
     */
    private void showSoundPicker() {
        List<DeviceBellBean> list = LampSoundHelper.getInstance().getAllList();
        list.add(new DeviceBellBean(ADD_VOICE_ID, null, ResourceUtil.getString(R.string.txt_add_voice)));
        CameraBottomSheetDialogHelper.showBellSheet(ensureSheetDialog(context), list, (position, label, which) -> onSoundItemSelected(list, position, label, which));
    }

    /**
     * Creates the sheet dialog lazily and reuses it, so the Context from the first call stays
     * bound to it.
     */
    private BottomSheetListDialog ensureSheetDialog(@NonNull Context context) {
        if (sheetDialog == null) {
            sheetDialog = new BottomSheetListDialog(context, "from_lamp_wifi_video");
            sheetDialog.setCanceledOnTouchOutside(true);
            sheetDialog.setCancelable(true);
        }
        return sheetDialog;
    }


    /**
     * The tag matches the one openSoundList passes to AlertSoundListActivity, so a list opened
     * from this panel gets LampSoundHelper. Any other tag gets AlarmToneHelper.
     */
    public static SoundHelper getSoundHelper(String from) {
        if (StringUtils.equalsSafe("ext_sound_list_from_lamp", from)) {
            return LampSoundHelper.getInstance();
        }
        return AlarmToneHelper.getInstance();
    }

    /**
     * Only a click on the view with id tv3 acts, and then only if the sitting view has a listener
     * to refresh.
     */
    private void onSettingClick(View view, int min, int max) {
        if (view.getId() == R.id.tv3) {
            if (sittingView != null && sittingView.listener != null) {
                sittingView.listener.refresh();
            }
        }

    }

    private void showRangePicker() {
        PrePositionOptionDialog dialog = new PrePositionOptionDialog(context).configure(0, 999);
        dialog.setListener(pickerListener);
        dialog.show();

    }

    /**
     * Detaches the listener while flipping the switch so that setChecked does not run
     * checkedListener again and send another command.
     */
    private void revertSwitch() {
        sittingView.wifiLightState.setOnCheckedChangeListener(null);
        sittingView.wifiLightState.setChecked(!sittingView.wifiLightState.isChecked());
        sittingView.wifiLightState.setOnCheckedChangeListener(checkedListener);
    }

    private void initSittingView(Context context, ConnectionViewCallback callback) {
        sittingView = new LampSittingView(context);
        sittingView.setOnClickListener(callback);
        // The switch is forced off before the listener is attached, so this initial state sends no
        // command.
        if (!lampOn) {
            sittingView.wifiLightState.setChecked(false);
        }
        sittingView.settingsList.setOnItemClickListener((parent, view, position, id) -> onBellItemClick(parent, view, position, id));
        sittingView.wifiLightState.setOnCheckedChangeListener(checkedListener);
        sittingView.addText.setOnClickListener(view -> {
            onSoundClick(context, view);
        });
    }

    private void onSoundItemSelected(List<DeviceBellBean> list, int position, String label, int which) {
        // the last entry is the "add voice" item
        if (position == list.size() - 1) {
            openSoundList(context, deviceUid);
        } else {
            sendBell(list.get(position));
        }

    }


    /**
     * Keeps the call order: container, then the PTZ or speaking view, then the Wi-Fi view, then
     * the sitting view, then the feature state. applyFeature needs wifiView, which exists only
     * after initWifiView.
     */
    public void setup(Context context,
                      DeviceFeature feature,
                      PtzView.PtzControlListener listener,
                      ConnectionViewCallback callback,
                      BrightnessCallback brightnessCallback) {
        this.context = context;
        createContainer(context);
        this.brightnessCallback = brightnessCallback;
        initPtzView(context, feature, listener);

        initWifiView(context, callback);

        initSittingView(context, callback);

        applyFeature(feature);
    }

    private void onSoundClick(Context context, View view) {
        openSoundList(context, deviceUid);
    }

    /**
     * Chooses the view by feature check order: vertical-only gives mode 1, horizontal-only gives
     * mode 0, full PTZ gives mode 2, and no PTZ gives a standalone SpeakingView. The container is
     * cleared before the view is added, so it holds a single child. When a PTZ control view
     * exists, speakingView is taken from it. Returns true only in that case.
     */
    public boolean initPtzView(Context context, DeviceFeature feature, PtzView.PtzControlListener l) {
        if (DeviceFeatureUtils.isVertOnly(feature)) {
            ptzView = new PtzViewEx(context, 1);
        } else if (DeviceFeatureUtils.isHorZOnly(feature)) {
            ptzView = new PtzViewEx(context, 0);
        } else if (DeviceFeatureUtils.isPtzSupported(feature)) {
            ptzView = new PtzViewEx(context, 2);
        } else {
            speakingView = new SpeakingView(context, 1);
        }
        if (ptzView != null && ptzView.getPtzControlView() != null) {
            ptzView.getPtzControlView().setOnPtzControlTouchListener(l);
            if (container.getChildCount() > 0) {
                container.removeAllViews();
            }
            container.addView(ptzView);
            speakingView = ptzView.getSpeakingView();

        } else {
            if (container.getChildCount() > 0) {
                container.removeAllViews();
            }
            container.addView(speakingView);
        }
        //bind speaking events
        if (speakingView.voiceIcon != null) {
            speakingView.voiceIcon.setOnClickListener(v -> {
                onAddVoiceClick(v);
            });
        }

        return ptzView != null && ptzView.getPtzControlView() != null;
    }

    public void setDeviceUid(String deviceUuid) {
        this.deviceUid = deviceUuid;
        // toneCap is rebuilt for each new id. Later capability replies of type 1053 go to it.
        this.toneCap = new AlarmToneCapBean(deviceUuid, true);
    }

    /**
     * Copies the light mask to the cache, then copies only the state that mask covers from
     * wifiView into both the cache and newFeature. Mask 5 covers on state and intensity, 8 covers
     * delayed shutdown, and 2 covers mode. Any other mask changes only the mask. A null argument
     * leaves both objects untouched.
     */
    public void syncFeature(DeviceFeature cache, DeviceFeature newFeature) {
        if (newFeature == null || cache == null) return;
        cache.lightFMask = newFeature.lightFMask;
        switch (newFeature.lightFMask) {
            case 5:
                cache.lightOn = wifiView.isLightOn();
                cache.lightIntensity = (byte) wifiView.getProgress();
                newFeature.lightOn = cache.lightOn;
                newFeature.lightIntensity = cache.lightIntensity;
                break;
            case 8:
                cache.lightDelayShutdown = wifiView.isDelayCloseOn();
                newFeature.lightDelayShutdown = cache.lightDelayShutdown;
                break;
            case 2:
                cache.lightMode = wifiView.isAiOn();
                newFeature.lightMode = cache.lightMode;
                break;
            default:
                break;
        }
    }

    /**
     * The answer comes from wifiView.isAiId.
     */
    public boolean hasWifiFeature(int featureId) {
        return wifiView.isAiId(featureId);

    }

    /**
     * The answer comes from wifiView.isDelayCloseId.
     */
    public boolean hasLightFeature(int featureId) {
        return wifiView.isDelayCloseId(featureId);
    }

    /**
     * The answer comes from wifiView.isLightId.
     */
    public boolean hasRangeFeature(int featureId) {
        return wifiView.isLightId(featureId);
    }

    /**
     * The answer comes from wifiView.getSwitchState for this id.
     */
    public boolean hasModeFeature(int featureId) {
        return wifiView.getSwitchState(featureId);
    }

    /**
     * Handles three reply types. 1053 is passed to toneCap. 1155 reads a short at offset 0 and
     * sets the switch on when it is nonzero, so data needs at least 2 bytes. 1 reads two
     * little-endian ints, the echoed command at offset 0 and the result at offset 4, so data needs
     * at least 8 bytes.
     */
    public void onCommandResponse(int type, @NonNull byte[] data) {
        if (type == 1053) {
            toneCap.receiveIOCtrlData(data);
        } else if (type == 1155) {
            short val = ByteUtils.bytesToShort(data, 0);
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The listener is detached so that mirroring the device state does not send
                    // the state back as a new command.
                    sittingView.wifiLightState.setOnCheckedChangeListener(null);
                    sittingView.wifiLightState.setChecked(val != 0);
                    sittingView.wifiLightState.setOnCheckedChangeListener(checkedListener);
                }
            });
        } else if (type == 1) {
            int downCmd = ByteUtils.bytesToIntLEAt(data, 0);
            int result = ByteUtils.bytesToIntLEAt(data, 4);
            TgLogger.debugLegacy("TCI_CMD_SET_COMMAND_RESP");
            TgLogger.infoFormat(TAG, "command :%d result:%d", downCmd, result);
            switch (downCmd) {
                // A zero result shows the success toast, and any other value shows the
                // network-anomaly toast.
                case 854:
                    if (result != 0) {
                        ToastUtils.showToastResOnUi(R.string.txt_network_anomaly);
                    } else {
                        ToastUtils.showToastResOnUi(R.string.send_success);
                    }
                    break;
                case 1152:
                    // A failed light command (1152, the id sendLightCommand uses) flips the switch
                    // back on the UI thread so that it matches the device again.
                    if (result != 0) {
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                revertSwitch();
                            }
                        });
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public void refreshBellList() {
        List<DeviceBellBean> list = LampSoundHelper.getInstance().getAllList();
        sittingView.setList(list);
    }


    /**
     * A null feature leaves the Wi-Fi view unchanged.
     */
    public void applyFeature(DeviceFeature feature) {
        if (feature != null) {
            wifiView.setState(feature.lightOn,
                    feature.lightMode,
                    feature.lightDelayShutdown,
                    feature.lightIntensity);
        }
    }

    public void setLightProgress(int progress) {
        wifiView.setProgress(progress);
    }

    public void updateSittingState(boolean state) {
        sittingView.setContainerVisible(state);
    }

    /**
     * These getters return parts of whichever speaking view initPtzView chose, so they need
     * initPtzView to have run.
     */
    public ShadowLayout getShadowLayout() {
        return speakingView.shadowLayout;
    }

    public ImageView getSpeakingImage() {
        return speakingView.recordIcon;
    }

    public RelativeLayout getSpeakingLayout() {
        return speakingView.micphoneLayout;
    }

    public BreathingLightView getBreathingLightView() {
        return speakingView.breathingLightView;
    }

    public RecordAudioView getRecordAudioView() {
        return speakingView.recordAudioView;
    }

    /**
     * Returns null when the panel was built without PTZ support.
     */
    public PtzView getPtzView() {
        return ptzView == null ? null : ptzView.getPtzControlView();
    }


    /**
     * Read by checkedListener to decide whether a switch flip may be sent, and by initSittingView
     * to start the switch off.
     */
    public void setLampOn(boolean lampOn) {
        this.lampOn = lampOn;
    }

    /**
     * Landscape uses a translucent background. Portrait restores the same color createContainer
     * sets.
     */
    public void setLandscape(boolean land) {
        PtzView ptzView = getPtzView();
        if (ptzView != null) {
            ptzView.setLandscape(land);
        }
        if (land) {
            container.setBackgroundColor(ResourceUtil.getResources().getColor(R.color.translucent_background));
        } else {
            container.setBackgroundColor(ResourceUtil.getResources().getColor(R.color.camera_content_new_bg));

        }
    }

    /**
     * Only the container is null-checked. wifiView and sittingView are added as they stand, so
     * before setup the list holds null entries.
     */
    public ArrayList<View> getAllViews() {
        ArrayList<View> views = new ArrayList<>();
        if (container != null) {
            views.add(container);
        }
        views.add(wifiView);
        views.add(sittingView);
        return views;
    }

    private void openSoundList(Context context, String deviceId) {
        AlertSoundListActivity.launch(context, deviceId, toneCap, "ext_sound_list_from_lamp");
    }

    /**
     * Delegates to DefaultBellLoader with this device id and the fixed argument "9999".
     */
    public static void openLampPage(Context context, String deviceId) {
        DefaultBellLoader.loadDefaultBells(context,deviceId,"9999");
    }

    /**
     * A checked switch sends 0x01 and an unchecked switch sends 0x00.
     */
    private void sendSwitch(boolean checked) {
        sendLightCommand(checked ? (byte) 0x01 : (byte) 0x00);
    }

    private void onAddVoiceClick(View v) {
        showSoundPicker();
    }

    public interface BrightnessCallback {
        void onBrightnessChanged(int value);
    }

    /**
     * Registers the FilePathResolver instance with the ServiceRouter singleton.
     */
    public static void navigateToLampHome(){
        ServiceRouter.getInstance().register(FilePathResolver.INSTANCE);


    }

    public void setContext(Context context) {
        this.context = context;
    }

}
