/*
 * Android screen that shows and changes a camera's motion-detection options: the sensitivity
 * level, the detection content (picture only or all), the PIR level, the aiOn switch and a
 * three-step motion mode. A click updates local state first and then sends an IO-control command
 * through the Camera. Replies arrive in receiveIOCtrlData, which confirms the pending value and
 * broadcasts the updated DeviceSettingsInfo, or restores the previous value. onCreate reads the
 * camera, feature record and settings before it builds the views. Replies are handled only between
 * onResume, which registers the camera listener, and onPause, which removes it.
 */
package com.tg.app.activity.device.settings;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.appbase.custom.base.DefenceBean;
import com.zaldefen.view.SettingItemTextView;
import com.zaldefen.view.SettingItemView;
import com.brirolin.base.toolkit.ThreadUtils;
import com.brirolin.module.camera.hub.CameraHub;
import com.brirolin.module.device.feature.DeviceFeature;
import com.brirolin.module.device.feature.DeviceFeatureObjectBox;
import com.brirolin.module.device.feature.DeviceFeature_;
import com.tg.app.R;
import com.tg.app.activity.base.DeviceSettingsBaseActivity;
import com.tg.app.activity.device.DeviceSettingHelper;
import com.tg.app.camera.AVIOCTRLDEFs;
import com.tg.app.camera.Camera;
import com.tg.app.camera.CameraCommandHelper;
import com.tg.app.helper.DeviceFeatureUtils;
import com.tg.appcommon.android.ByteUtils;
import com.tg.appcommon.android.CustomDialog;
import com.tg.appcommon.android.TgLogger;
import com.tg.appcommon.android.ToastUtils;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.media.OnICameraListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself with the camera as an OnICameraListener in onResume, so that receiveIOCtrlData
 * gets every reply while the screen is resumed.
 */
public class MotionDetectionActivity extends DeviceSettingsBaseActivity implements OnICameraListener {

    private static final String TAG = "MotionDetectionActivity";


    /**
     * Found in CameraHub by the uuid passed in the intent and may be null, so each command path
     * checks it before sending.
     */
    private Camera camera;
    private SettingItemTextView detectionZone;
    private SettingItemView motionDetectionLow;
    private SettingItemView motionDetectionHigh;
    private SettingItemView motionDetectionMiddle;

    private SettingItemView motionSettingHigh;
    private SettingItemView motionSettingMiddle;
    private SettingItemView motionSettingLow;
    /**
     * True means the picture-only content option is checked and false means the all option;
     * setDefenceAudio keeps this field and deviceSettings.isDefenceAudioClosed equal.
     */
    private boolean defenceAudioClosed;
    private SettingItemView detectionContentPic;
    private SettingItemView detectionContentAll;
    private SettingItemView pirDetectionHigh;
    private SettingItemView pirDetectionMiddle;
    private SettingItemView pirDetectionLow;
    private SettingItemView pirDetectionOff;
    /**
     * Holds the level (0 to 3) that is waiting for a reply; it is copied into deviceSettings.pir
     * only after command 1094 reports result 0.
     */
    private int pirLevel;

    private SettingItemView pirSensitivityOn;
    private SettingItemView pirSensitivityOff;
    /**
     * Waiting value for command 812, handled the same way: onAiSetResult copies it into
     * deviceSettings only on success.
     */
    private int aiOn;

    /**
     * Payload of the last 807 reply; sendDetectionSettings patches it in place or replaces it,
     * then sends it back as command 804.
     */
    private byte[] ioCtrlBuffer;
    /**
     * The low two bits of the short at offset 6 of the 807 reply; 0 together with no zone support
     * makes sendDetectionSettings send a full-frame grid.
     */
    private int zoneMode;
    private int sensitivity;
    private short zoneParam;
    private DeviceFeature deviceFeature;
    private DeviceSettingsInfo deviceSettings;
    private DeviceItem deviceItem;

    private DeviceSettingHelper.SettingReceiver receiver;
    private View detectionContentLayout;

    /**
     * These values are passed unchanged to setMotionMode and compared against the mode read from
     * 1147 replies.
     */
    private static final int MODE_HIGH = 0;
    private static final int MODE_MIDDLE = 1;
    private static final int MODE_LOW = 2;
    private int motionMode = MODE_HIGH;
    /**
     * Value restored when command 1144 fails; setMotionMode saves the old mode here before
     * changing motionMode.
     */
    private int previousMotionMode = MODE_HIGH;

    /**
     * Stores the level before sending, so the type 1 reply for command 1094 can be applied by
     * onPirSetResult; nothing is stored when there is no camera.
     */
    private void setPirLevel(int level) {
        if (camera != null) {
            pirLevel = level;
            startTimeout();
            camera.sendIOCtrl(1094, AVIOCTRLDEFs.IntTrailingPacket.encodeTrailing(level));
        }
    }

    private void queryDefenceState() {
        if (camera != null) {
            camera.sendIOCtrl(806, new byte[1]);
        }
    }

    /**
     * Runs on the UI thread after an 805 reply with result 0, so deviceSettings only takes the new
     * sensitivity once the device has accepted it.
     */
    private void saveSettingsAndRefresh() {
        deviceSettings.sensitivity = this.sensitivity;
        broadcastSettings(deviceSettings);
        cancelTimeout();
    }

    /**
     * Sends nothing while the camera is disconnected. If no 807 reply has filled ioCtrlBuffer and
     * the device supports detection zones, nothing is sent either.
     */
    private void sendDetectionSettings() {
        if (camera != null && camera.isConnected()) {
            if (this.ioCtrlBuffer != null) {
                byte[] sensitivityBytes = ByteUtils.intToBytesLE(this.sensitivity);
                byte[] zoneBytes = ByteUtils.shortToBytesLE((short) 1);
                // Writes the short 1 at bytes 4–5 and the sensitivity at bytes 8–11, both
                // little-endian, into the buffer from the last 807 reply and keeps the rest of it.
                System.arraycopy(zoneBytes, 0, this.ioCtrlBuffer, 4, 2);
                System.arraycopy(sensitivityBytes, 0, this.ioCtrlBuffer, 8, 4);
            }
            // A missing feature record counts as no zone support, so the patched buffer is
            // replaced by a new list holding the full 5x5 grid.
            if ((this.deviceFeature == null || !this.deviceFeature.supportDetectZone) && this.zoneMode == 0) {
                // Without zone support, cover the whole frame with a 5x5 grid
                List<byte[]> zones = buildMotionZones();
                this.zoneParam = 1;
                this.ioCtrlBuffer = AVIOCTRLDEFs.ListHeaderPacket.encodeList(this.sensitivity, (short) 1, zones);
            }
            if (this.ioCtrlBuffer != null) {
                camera.sendIOCtrl(804, this.ioCtrlBuffer);
            }
        }
    }
      

    private void queryAudioStatus() {
        if (this.camera != null) {
            this.camera.sendIOCtrl(1146, new byte[1]);
        }
    }


    /**
     * Updates the checkmarks and broadcasts before any reply arrives; a failed reply to command
     * 808 later flips defenceAudioClosed back in receiveIOCtrlData. Picture-only sends false and
     * all sends true.
     */
    private void onContentTypeClick(View view) {
        startTimeout();
        if (view == detectionContentPic) {
            setDefenceAudio(true);
            CameraCommandHelper.sendBooleanSetting(camera, false);
        } else {
            setDefenceAudio(false);
            CameraCommandHelper.sendBooleanSetting(camera, true);
        }
    }

    private void bindContentListeners() {
        View.OnClickListener sensitivityListener = view -> onSensitivityClick(view);
        motionDetectionLow.setOnClickListener(sensitivityListener);
        motionDetectionHigh.setOnClickListener(sensitivityListener);
        motionDetectionMiddle.setOnClickListener(sensitivityListener);

        View.OnClickListener contentTypeListener = view -> onContentTypeClick(view);
        detectionContentPic.setOnClickListener(contentTypeListener);
        detectionContentAll.setOnClickListener(contentTypeListener);
    }


    /**
     * Updates the UI and sends the mode at once; the type 1 reply for command 1144 either commits
     * the change or restores previousMotionMode.
     */
    private void setMotionMode(int mode) {
        previousMotionMode = motionMode;
        motionMode = mode;
        applyMotionMode(mode);
        CameraCommandHelper.setMotionMode(camera, mode);

    }

    private void updateMotionModeChecks(int mode) {
        motionSettingHigh.setCheck(mode == MODE_HIGH);
        motionSettingMiddle.setCheck(mode == MODE_MIDDLE);
        motionSettingLow.setCheck(mode == MODE_LOW);
    }

    /**
     * Must run after initView, because it needs the bound views, and after onCreate has copied
     * sensitivity and defenceAudioClosed from the settings, because it shows them.
     */
    private void setupFeatureViews() {
        if (this.deviceFeature != null) {
            if (this.deviceFeature.supportDetectZone) {
                this.detectionZone.setVisibility(View.VISIBLE);
                this.detectionZone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (MotionDetectionActivity.this.camera != null && MotionDetectionActivity.this.camera.isConnected()) {
                            DeviceSettingHelper.jumpToSetting(MotionDetectionActivity.this, DeviceSettingHelper.ITEM_DETECTION_AREA, MotionDetectionActivity.this.deviceSettings, MotionDetectionActivity.this.deviceItem);
                            return;
                        }
                        ToastUtils.showToastResOnUi(R.string.tips_device_offline);
                    }
                });
            }
            if (this.deviceFeature.supportMotionDetect) {
                findViewById(R.id.detection_sensitivity).setVisibility(View.VISIBLE);
            }
        }

        // Replaces the picture-only default that initView sets with the stored value, and
        // broadcasts deviceSettings while doing so.
        setDefenceAudio(defenceAudioClosed);
        updateSensitivityChecks();
        updatePirChecks();
    }

    /**
     * Only 1, 3 and 5 map to low, middle and high; any other sensitivity leaves all three items
     * unchecked.
     */
    private void updateSensitivityChecks() {
        this.motionDetectionLow.setCheck(false);
        this.motionDetectionHigh.setCheck(false);
        this.motionDetectionMiddle.setCheck(false);
        if (sensitivity == 1) {
            motionDetectionLow.setCheck(true);
        } else if (sensitivity == 3) {
            motionDetectionMiddle.setCheck(true);
        } else if (sensitivity == 5) {
            motionDetectionHigh.setCheck(true);
        }
    }

    /**
     * Tiles a 10000 by 10000 area in 2000-unit squares, row by row; for example i = 7 gives x = (7
     * % 5) * 2000 = 4000 and y = (7 / 5) * 2000 = 2000.
     */
    private List<byte[]> buildMotionZones() {
        List<byte[]> zones = new ArrayList<>();
        for (int i = 0; i < 25; i++) {
            zones.add(AVIOCTRLDEFs.ListEntryPacket.encodeEntry((i % 5) * 2000, (i / 5) * 2000, 2000, 2000));
        }
        return zones;
    }

    /**
     * Works for on and off alike: the pending aiOn is stored, on is checked only when it equals 1,
     * and the settings are broadcast; a failure leaves the checks as they were.
     */
    private void onAiSetResult(int resultCode) {
        if (resultCode == 0) {
            deviceSettings.aiOn =  aiOn;
            pirSensitivityOn.setCheck(deviceSettings.aiOn == 1);
            pirSensitivityOff.setCheck(aiOn != 1);
            broadcastSettings(deviceSettings);
        }
    }

    private void setAiOn(int aiOn) {
        if (camera != null) {
            this.aiOn = aiOn;
            startTimeout();
            camera.sendIOCtrl(812, AVIOCTRLDEFs.IntPairBuffer.encodeIntPairBuffer(1, aiOn));
        }
    }

    private void bindPirListeners() {
        pirDetectionHigh.setOnClickListener(view -> onPirHighClick(view));
        pirDetectionMiddle.setOnClickListener(view -> onPirMiddleClick(view));
        pirDetectionLow.setOnClickListener(view -> onPirLowClick(view));
        pirDetectionOff.setOnClickListener(view -> onPirOffClick(view));
        pirSensitivityOn.setOnClickListener(view -> onAiOnClick(view));
        pirSensitivityOff.setOnClickListener(view -> onAiOffClick(view));

        findViewById(R.id.tv_pir_sensitivity).setOnClickListener(view -> onPirSensitivityClick(view));
        findViewById(R.id.tv_pir_sensitivity_filter).setOnClickListener(view -> onPirFilterClick(view));

        // Looks up the feature record again by the settings uuid and hides the microphone-related
        // and PIR-related rows when the device lacks them.
        if (deviceSettings != null) {
            DeviceFeature deviceFeature = DeviceFeatureObjectBox.queryDeviceFeature(deviceSettings.uuid);
            if (!DeviceFeatureUtils.hasMicrophone(deviceFeature)) {
                findViewById(R.id.rl_video_limpid).setVisibility(View.GONE);
            }
            if (!DeviceFeatureUtils.isPirSupported(deviceFeature)) {
                findViewById(R.id.rl_video_times).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets the new checkmark before the send; a click from any other view keeps the current
     * sensitivity but still resends it.
     */
    private void onSensitivityClick(View view) {
        if (view == motionDetectionLow) {
            sensitivity = 1;
        } else if (view == motionDetectionMiddle) {
            sensitivity = 3;
        } else if (view == motionDetectionHigh) {
            sensitivity = 5;
        }
        updateSensitivityChecks();
        startTimeout();
        sendDetectionSettings();
    }

    /**
     * Clears all four PIR items and then checks the one for the pending level (3 high, 2 middle, 1
     * low, 0 off), so exactly one stays checked for those values.
     */
    private void onPirSetResult(int resultCode) {
        if (resultCode == 0) {
            deviceSettings.pir = pirLevel;
            pirDetectionHigh.setCheck(false);
            pirDetectionLow.setCheck(false);
            pirDetectionOff.setCheck(false);
            pirDetectionMiddle.setCheck(false);
            if (this.pirLevel == 3) {
                this.pirDetectionHigh.setCheck(true);
            } else if (this.pirLevel == 2) {
                this.pirDetectionMiddle.setCheck(true);
            } else if (this.pirLevel == 1) {
                this.pirDetectionLow.setCheck(true);
            } else if (pirLevel == 0) {
                this.pirDetectionOff.setCheck(true);
            }
            broadcastSettings(deviceSettings);
        }
    }

    /**
     * Uses the same 0 to 3 mapping as onPirSetResult and seeds pirLevel and aiOn from the stored
     * settings. Off is checked only when aiOn is 0, and on for any other value.
     */
    private void updatePirChecks() {
        if (this.deviceSettings != null) {
            if (deviceSettings.pir == 0) {
                this.pirDetectionOff.setCheck(true);
            } else  if (deviceSettings.pir == 1) {
                this.pirDetectionLow.setCheck(true);
            }  else if (deviceSettings.pir == 2) {
                this.pirDetectionMiddle.setCheck(true);
            } else if (deviceSettings.pir == 3) {
                this.pirDetectionHigh.setCheck(true);
            }
            pirLevel = deviceSettings.pir;

            aiOn = deviceSettings.aiOn;
            pirSensitivityOff.setCheck(aiOn == 0);
            pirSensitivityOn.setCheck(deviceSettings.aiOn != 0);
        }
    }

    /**
     * Requires deviceSettings to be non-null, since it writes into it and broadcasts it on every
     * call.
     */
    private void setDefenceAudio(boolean closed) {
        defenceAudioClosed = closed;
        deviceSettings.isDefenceAudioClosed = closed;
        if (closed) {
            detectionContentPic.setCheck(true);
            detectionContentAll.setCheck(false);
        } else {
            detectionContentPic.setCheck(false);
            detectionContentAll.setCheck(true);
        }
        broadcastSettings(deviceSettings);
    }

    /**
     * Reads deviceFeature to hide the content layout, so onCreate has to load the feature record
     * before it calls this method.
     */
    @Override
    protected void initView() {

        TextView title = findViewById(R.id.device_name);
        title.setText(getString(R.string.settings_motion_detection));
        this.detectionZone = findViewById(R.id.detection_zone);
        this.motionDetectionLow = findViewById(R.id.motion_detection_low);
        this.motionDetectionHigh = findViewById(R.id.motion_detection_high);
        this.motionDetectionMiddle = findViewById(R.id.motion_detection_middle);
        this.detectionContentPic = findViewById(R.id.detection_content_pic);
        this.detectionContentAll = findViewById(R.id.detection_content_all);
        this.detectionContentLayout = findViewById(R.id.detection_content_layout);
        this.pirDetectionHigh = findViewById(R.id.pir_detection_high);
        this.pirDetectionMiddle = findViewById(R.id.pir_detection_middle);
        this.pirDetectionLow = findViewById(R.id.pir_detection_low);
        this.pirDetectionOff = findViewById(R.id.pir_detection_off);
        this.pirSensitivityOn = findViewById(R.id.pir_sensitivity_on);
        this.pirSensitivityOff = findViewById(R.id.pir_sensitivity_off);

        if (deviceFeature != null && !deviceFeature.supportMicrophone) {
            detectionContentLayout.setVisibility(View.GONE);
        }

        // Stays hidden until onResume finds that the device supports sitting position.
        findViewById(R.id.sitting_sensitivity).setVisibility(View.GONE);
        this.motionSettingHigh = findViewById(R.id.motion_sitting_high);
        this.motionSettingMiddle = findViewById(R.id.motion_sitting_middle);
        this.motionSettingLow = findViewById(R.id.motion_sitting_low);

        // Shows the default MODE_HIGH until a 1147 reply reports the device's real mode.
        applyMotionMode(motionMode);
        motionSettingHigh.setOnClickListener(view -> onMotionSettingHighClick(view));
        motionSettingMiddle.setOnClickListener(view -> onMotionSettingMiddleClick(view));
        motionSettingLow.setOnClickListener(view -> onMotionSettingLowClick(view));

        // Default picture-only state, which setupFeatureViews overwrites with the stored flag.
        detectionContentPic.setCheck(true);
        detectionContentAll.setCheck(false);

        bindPirListeners();
        bindContentListeners();


    }



    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    /**
     * The order matters: views exist only after setContentView, deviceFeature must be loaded
     * before initView, and sensitivity and defenceAudioClosed are copied before setupFeatureViews
     * shows them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        hideActionBar();
        setContentView(R.layout.activity_motion_detection);

        deviceItem = getIntent().getParcelableExtra("ext_device_info");
        String cameraUuid = getIntent().getStringExtra("camera_ext_uuid");

        this.camera = CameraHub.getInstance().findCamera(cameraUuid);
        this.deviceSettings = getIntent().getParcelableExtra("settings_ext_device_info");
        if (this.camera != null) {
            // Takes the first DeviceFeature row whose uuid equals the camera's uid; it stays null
            // when the camera was not found.
            this.deviceFeature = DeviceFeatureObjectBox.getDeviceFeature().query().equal(DeviceFeature_.uuid, camera.uid).build().findFirst();
        }

        if (this.deviceSettings != null) {
            this.sensitivity = this.deviceSettings.sensitivity;
            this.defenceAudioClosed = this.deviceSettings.isDefenceAudioClosed;
        }
        initView();
        setupFeatureViews();

        initBackButton();
        registerReceiver();
    }

    @Override
    protected void onDestroy() {
        // The receiver registered in onCreate is removed here.
        super.onDestroy();

        unregisterReceiver(this.receiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            // Stops replies from reaching this screen once it is paused; onResume registers the
            // listener again.
            camera.unregisterICameraListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (camera != null) {
            camera.registerICameraListener(this);

            // Each resume asks the device again for its current state, because replies that came
            // in while paused were not delivered.
            queryDefenceState();
            if (deviceFeature != null && !TextUtils.isEmpty(deviceFeature.capDefence)) {
                // Formats 8 as "0x08" and also makes the short form "0x8", so capDefence matches
                // whether or not it has the leading zero.
                String hexValue = String.format("0x%02x", 8);
                String shortHexValue = hexValue.replace("x0", "x");
                if (deviceFeature.capDefence.contains(hexValue) || deviceFeature.capDefence.contains(shortHexValue)) {
                    CameraCommandHelper.requestDeviceState(camera);
                }
            }
            // The sitting row is shown, and status command 1146 sent, only when the feature check
            // passes; its reply comes back as type 1147.
            if (DeviceFeatureUtils.isSupportSittingPosition(deviceFeature)) {
                findViewById(R.id.sitting_sensitivity).setVisibility(View.VISIBLE);
                queryAudioStatus();
            }
        }
    }

    @Override
    protected void resetState() {


    }

    @Override
    public void receiveIOCtrlData(int type, byte[] data) {
        // Reads the device's current mode as a little-endian int at offset 0 and sets both
        // motionMode and previousMotionMode, so a later rollback returns to this value.
        if (type == 1147) {
            int mode = ByteUtils.bytesToIntLEAt(data, 0);
            TgLogger.debugLegacy("mode = " + mode);
            motionMode = mode;
            previousMotionMode = mode;
            applyMotionMode(motionMode);
        } else if (type == 807) {
            // Shorter payloads are ignored. The whole array is kept as ioCtrlBuffer so that
            // sendDetectionSettings can resend it with only some fields changed.
            if (data.length >= 12) {
                this.ioCtrlBuffer = data;
                this.zoneMode = ByteUtils.bytesToShort(data, 6) & 3;
                this.sensitivity = ByteUtils.bytesToIntLEAt(data, 8);
                zoneParam = ByteUtils.bytesToShort(data, 12);
                runOnUiThread(() -> {
                    // The UI thread updates the sensitivity in deviceSettings, broadcasts it and
                    // redraws the checks.
                    deviceSettings.sensitivity = sensitivity;
                    broadcastSettings(deviceSettings);
                    updateSensitivityChecks();
                });
            }
        } else if (type == 805) {
            // A result of 0 confirms the 804 send; any other result leaves deviceSettings as it
            // was, even though the checks already show the new value.
            int result = ByteUtils.bytesToIntLEAt(data, 0);
            if (result == 0) {
                runOnUiThread(() -> {
                    saveSettingsAndRefresh();
                });

            }
        } else if (type == 811) {
            // Only event mask 8 is acted on. The content layout is shown, and PTZ settings
            // requested, when the entry is open and the device has a microphone or no feature
            // record; otherwise it is hidden.
            DefenceBean defenceBean = CameraCommandHelper.parseDefenceResponse(data);

            TgLogger.infoWithProcess(TAG, TAG + " defenceBean " + JSON.toJSONString(defenceBean));
            int defenType = defenceBean.getEventMask();
            if (defenType == 8) {
                if (!defenceBean.isClosed()) {
                    if (deviceFeature == null || deviceFeature.supportMicrophone) {
                        runOnUiThread(() -> {
                            showDetectionContent();
                        });
                        CameraCommandHelper.requestPtzSettings(camera);
                    } else {
                        runOnUiThread(() -> {
                            hideDetectionContent();
                        });
                    }
                } else {
                    runOnUiThread(() -> {
                        hideDetectionContent();
                    });
                }
            }
        } else if (type == 799) {

            // Acts only when the first int is 3; a second int of 1 means defence is on, which
            // applyDefenceState maps to audio not closed.
            int tmp = ByteUtils.bytesToIntLEAt(data, 0);
            if (tmp == 3) {
                int mode = ByteUtils.bytesToIntLEAt(data, 4);
                runOnUiThread(() -> {
                    applyDefenceState(mode == 1);
                });
            }
        } else if (type == 1) {
            // A generic result reply: the command id tells which earlier request it answers, and
            // the timeout is cancelled for any of them.
            int commandId = CameraCommandHelper.parseCommandId(data);
            int result = CameraCommandHelper.parseCommandResult(data);
            cancelTimeout();
            if (result != 0) {
                // Only command 808 is rolled back here, by flipping the flag set in
                // onContentTypeClick and redrawing through setDefenceAudio.
                if (commandId == 808) {
                    defenceAudioClosed = !defenceAudioClosed;
                    runOnUiThread(() -> {
                        refreshDefenceAudio();
                    });
                }
            }
            // Success makes the new mode the rollback point; failure restores previousMotionMode,
            // which setMotionMode saved before the send.
            if (commandId == 1144) {
                if (result == 0) {
                    ToastUtils.showToastResOnUi(R.string.setting_success);
                    previousMotionMode = motionMode;
                } else {
                    ToastUtils.showToastResOnUi(R.string.setting_fail);
                    motionMode = previousMotionMode;
                    applyMotionMode(motionMode);
                }
            }
            // PIR and aiOn results are applied on the UI thread, because their handlers change
            // views.
            if (commandId == 1094) {
                runOnUiThread(() -> {
                    onPirSetResult(result);
                });
            }else if (commandId == 812) {
                runOnUiThread(() -> {
                    onAiSetResult(result);
                });
            }

        }
    }

    @Override
    public void receiveUpdateConnectStates(int state) {

    }


    /**
     * Keeps deviceSettings in step with settings broadcast from elsewhere, then saves the new
     * copy.
     */
    private void registerReceiver() {
        receiver = DeviceSettingHelper.registerSettingReceiver(this, (context, intent) -> {
            final String action = intent.getAction();
            if ("Intent_action_device_settings".equals(action)) {
                DeviceSettingsInfo data = intent.getParcelableExtra("settings_ext_device_info");
                if (data != null) {
                    // The incoming object replaces the local one but keeps the local id, so it is
                    // saved under the same record; this needs deviceSettings to be non-null.
                    data.id = MotionDetectionActivity.this.deviceSettings.id;
                    MotionDetectionActivity.this.deviceSettings = data;
                    DeviceSettingHelper.saveDeviceSettings(null, data);
                }
            }
        });
    }


    private void onMotionSettingMiddleClick(View view) {
        setMotionMode(MODE_MIDDLE);
    }

    private void onPirSensitivityClick(View view) {
        showTipDialog(getString(R.string.detection_sensitivity), getString(R.string.text_dlaglog_pir_sensitivity));
    }


    private void refreshDefenceAudio() {
        setDefenceAudio(defenceAudioClosed);
    }

    private void onPirMiddleClick(View view) {
        setPirLevel(2);
    }

    private void onAiOnClick(View view) {
        setAiOn(1);
    }

    private void showDetectionContent() {
        detectionContentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Shows an informational dialog with one confirm button and no click handler.
     */
    private void showTipDialog(String title, String message) {
        new CustomDialog(MotionDetectionActivity.this)
                    .setTitle(title)
                            .setMessage(message).setPositiveButton(R.string.sure, null).show();
    }

    private void onPirFilterClick(View view) {
        showTipDialog(getString(R.string.text_pir_sensitivity_filter), getString(R.string.text_dlaglog_pir_sensitivity_filter));
    }

    private void onPirHighClick(View view) {
        setPirLevel(3);
    }


    private void onAiOffClick(View view) {
        setAiOn(0);
    }

    private void onMotionSettingHighClick(View view) {
        setMotionMode(MODE_HIGH);
    }

    private void onPirOffClick(View view) {
        setPirLevel(0);
    }

    /**
     * Reverses the flag: defence on means audio not closed, so the all option is checked.
     */
    private void applyDefenceState(boolean defenceEnabled) {
        setDefenceAudio(!defenceEnabled);
    }

    private void hideDetectionContent() {
        detectionContentLayout.setVisibility(View.GONE);
    }

    private void onPirLowClick(View view) {
        setPirLevel(1);
    }

    /**
     * Posts the checkmark update to the UI thread, so receiveIOCtrlData and the rollback path can
     * call it directly.
     */
    private void applyMotionMode(int mode) {
        ThreadUtils.runOnUiThread(() -> updateMotionModeChecks(mode));
    }

    private void onMotionSettingLowClick(View view) {
        setMotionMode(MODE_LOW);
    }


}
