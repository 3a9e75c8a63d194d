/*
 * Lets the user pick which items appear in the player's top info bar: battery, recording state,
 * bitrate, signal level, frame rate and the body detection frame. Each choice is previewed at once
 * on a PlayerTopInfoView. The first five are stored only in PreferenceUtils, under keys built from
 * the device uuid and user id; the body detection frame is a device setting sent over camera IO
 * control. onCreate reads the intent extras and binds the camera, then builds the views and
 * listeners before refreshSwitchStates, which needs those views. Camera replies reach
 * receiveIOCtrlData, which updates battery, features, body detection state and command results.
 */
package com.tg.app.activity.device.settings;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.appbase.custom.base.DeviceFeatureSettings;
import com.zaldefen.view.PlayerTopInfoView;
import com.zaldefen.view.SettingItemSwitchView;
import com.zaldefen.view.SettingItemSwitchViewEx;
import com.zaldefen.view.BottomListDialog;
import com.zaldefen.view.BottomDialog;
import com.brirolin.base.toolkit.PreferenceUtils;
import com.brirolin.base.toolkit.ThreadUtils;
import com.brirolin.module.camera.hub.CameraHub;
import com.brirolin.module.device.feature.DeviceFeature;
import com.brirolin.module.device.feature.DeviceFeatureObjectBox;
import com.brirolin.module.device.feature.DeviceInteraction;
import com.tg.app.R;
import com.tg.app.activity.base.DeviceSettingsBaseActivity;
import com.tg.app.camera.AVIOCTRLDEFs;
import com.tg.app.camera.Camera;
import com.tg.app.camera.CameraCommandHelper;
import com.tg.app.helper.DeviceHelper;
import com.tg.appcommon.android.TgLogger;
import com.tg.appcommon.android.ToastUtils;
import com.tg.appcommon.android.ResourceUtil;
import com.tg.appcommon.android.ByteUtils;
import com.tg.data.bean.DeviceCapAIs;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.helper.DeviceTypeHelper;
import com.tg.data.media.OnICameraListener;

public class NetworkDataShowSwitchActivity extends DeviceSettingsBaseActivity implements OnICameraListener {
    private static final String TAG = "NetworkDataShowSwitchActivity";

    /**
     * Found from settingsInfo's uuid first, then replaced in bindCamera whenever deviceItem is
     * present.
     */
    private Camera camera;
    private PlayerTopInfoView playerTopInfoView;
    private SettingItemSwitchView batterySwitch;
    private SettingItemSwitchView recordingSwitch;
    private SettingItemSwitchView bitrateSwitch;
    private SettingItemSwitchView signalLevelSwitch;
    private SettingItemSwitchView frameRateSwitch;
    private SettingItemSwitchViewEx bodyDetectionSwitch;
    private BottomDialog bottomDialog;
    private DeviceItem deviceItem;
    private DeviceFeature deviceFeature;
    private DeviceSettingsInfo settingsInfo;

    /**
     * Appended to every preference key, so the same device keeps separate display choices per
     * user.
     */
    private int userId = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_network_data_show);
        hideActionBar();
        // Must run before initView, because initView reads deviceItem, deviceFeature and camera to
        // decide which switches to show.
        getIntentData();
        initView();
        refreshSwitchStates();
        initBackButton();
    }

    private void getIntentData() {
        //DeviceInfo
        Intent intent = getIntent();
        settingsInfo = intent.getParcelableExtra("settings_ext_device_info");
        if (settingsInfo == null) {
            camera = null;
        } else {
            camera = CameraHub.getInstance().findCamera(settingsInfo.uuid);
        }

        // Display choices are saved only when settingsInfo is non-null, since every key uses
        // settingsInfo.uuid.
        userId = PreferenceUtils.getInt(this, "pre_user_id");
        deviceItem = getIntent().getParcelableExtra("ext_device_info");
        if (deviceItem != null) {
            // A cached feature record for this device; it may be null until the device reports its
            // features.
            deviceFeature = DeviceFeatureObjectBox.queryDeviceFeature(deviceItem.uuid);
        }
        bindCamera();
    }

    private void bindCamera() {
        // The assignment inside the condition overwrites any camera found from settingsInfo, and a
        // new camera is created only when the hub has none for this uuid. If deviceItem is null,
        // the camera from settingsInfo is kept.
        if (deviceItem != null && (camera = CameraHub.getInstance().findCamera(deviceItem.uuid)) == null) {
            camera = CameraHub.getInstance().createCamera(DeviceItem.createBasicDevice(deviceItem));
        }
        if (null != camera) {
            // Registers this activity for connection and IO control callbacks.
            camera.registerICameraListenerAndConnect(this);
        }
    }

    @SuppressLint("SetTextI18n")
    private void refreshSwitchStates() {
        String battery = ResourceUtil.getString(R.string.camera_player_battery);
        String drivingISpeed = ResourceUtil.getString(R.string.drive_record_speed);
        String signalLevel = ResourceUtil.getString(R.string.camera_player_signal_level);
        // Drops the last character of the battery and signal labels before using them as switch
        // text. An empty string here would throw.
        battery = battery.substring(0, battery.length() - 1);
        signalLevel = signalLevel.substring(0, signalLevel.length() - 1);
        batterySwitch.setText(battery);
        bitrateSwitch.setText(drivingISpeed);
        signalLevelSwitch.setText(signalLevel);
        // The preview bar gets fixed bitrate and frame rate text, so turning a switch on shows
        // that text in the bar.
        playerTopInfoView.getSpeedView().setText("64Kbps");
        playerTopInfoView.getFrameRateView().setText(ResourceUtil.getString(R.string.setting_frame_rate)+":12");

        if (settingsInfo != null) {
            // The key is prefix + uuid + userId concatenated. For example, uuid "abc" and userId 7
            // give "pre_settings_bitrate_uuid_abc7".
            boolean isShowBitrate = PreferenceUtils.getBoolean(
                    NetworkDataShowSwitchActivity.this, "pre_settings_bitrate_uuid_" + settingsInfo.uuid + userId
            );
            boolean isShowSignal = PreferenceUtils.getBoolean(
                    NetworkDataShowSwitchActivity.this, "pre_settings_signal_uuid_" + settingsInfo.uuid + userId
            );
            boolean isShowFrameRate = PreferenceUtils.getBoolean(
                    NetworkDataShowSwitchActivity.this, "pre_settings_frame_rate_uuid_" + settingsInfo.uuid + userId
            );
            boolean isShowBattery = PreferenceUtils.getBoolean(
                    NetworkDataShowSwitchActivity.this, "pre_settings_battery_uuid_" + settingsInfo.uuid + userId
            );
            // containsKey tells "never set" apart from a stored false; getBoolean alone cannot.
            boolean isShowRecordSw = PreferenceUtils.containsKey(
                    NetworkDataShowSwitchActivity.this, "pre_settings_video_uuid_" + settingsInfo.uuid + userId
            );
            boolean isRecording = PreferenceUtils.getBoolean(
                    NetworkDataShowSwitchActivity.this, "pre_settings_video_uuid_" + settingsInfo.uuid + userId
            );

            batterySwitch.setChecked(isShowBattery);
            bitrateSwitch.setChecked(isShowBitrate);
            signalLevelSwitch.setChecked(isShowSignal);
            frameRateSwitch.setChecked(isShowFrameRate);

            TgLogger.debugLegacy("isContains = " + isShowRecordSw);
            if (isShowRecordSw) {
                recordingSwitch.setChecked(isRecording);
                playerTopInfoView.getRecording().setVisibility(isRecording ? View.VISIBLE : View.GONE);
            } else {
                // On first visit there is no stored recording choice. Special devices default to
                // showing recording and the others to hiding it, and the default is written back
                // so later visits take the branch above.
                if (DeviceHelper.isSpecialDevice(deviceItem, settingsInfo)) {
                    recordingSwitch.setChecked(true);
                    PreferenceUtils.putBooleanAsync(NetworkDataShowSwitchActivity.this, "pre_settings_video_uuid_" + settingsInfo.uuid + userId, true);
                    playerTopInfoView.getRecording().setVisibility(View.VISIBLE);
                } else {
                    recordingSwitch.setChecked(false);
                    PreferenceUtils.putBooleanAsync(NetworkDataShowSwitchActivity.this, "pre_settings_video_uuid_" + settingsInfo.uuid + userId, false);
                    playerTopInfoView.getRecording().setVisibility(View.GONE);
                }
            }
            playerTopInfoView.setBatteryVisible(isShowBattery);

            playerTopInfoView.getSpeedView().setVisibility(isShowBitrate ? View.VISIBLE : View.GONE);

            playerTopInfoView.setSignalVisible(isShowSignal);
            playerTopInfoView.getFrameRateView().setVisibility(isShowFrameRate ? View.VISIBLE : View.GONE);

        }
        // 4G 设备替换信号显示图标
        if(DeviceHelper.is4GDevice(deviceItem)){
            TextView signalView = playerTopInfoView.getSignalView();
            Drawable drawable = ResourceUtil.getDrawable(R.drawable.ic_brirolin_global_signal_4g_1);
            signalView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }

        // Starts unchecked until the device's reply to the request below sets the real state.
        bodyDetectionSwitch.setChecked(false);
        TgLogger.debug(TAG, "1setChecked = false");
        if (deviceFeature != null) {
            // The switch is shown only when the cached feature's AI capabilities support the
            // detection frame. Without a cached feature it stays hidden, even if the device
            // supports it.
            DeviceCapAIs deviceCapAI = new DeviceCapAIs(deviceFeature.capAI);
            // 只有画框设备才显示
            if (deviceCapAI.isSupportBodyDetectionFrame()) {
                bodyDetectionSwitch.setVisibility(View.VISIBLE);
                // Asks the device for the current frame setting. The reply arrives in
                // receiveIOCtrlData as type 843.
                CameraCommandHelper.requestBodyDetectionFrame(camera);
                if (bodyDetectionSwitch.getVisibility() == View.VISIBLE) {
                    bodyDetectionSwitch.setLeftImageVisible(true);
                }
                // The listener is attached only after the initial setChecked(false), so that call
                // sends nothing to the device.
                bodyDetectionSwitch.setOnCheckedChangeListener(bodyDetectionListener);
            } else {
                bodyDetectionSwitch.setVisibility(View.GONE);
            }
        } else {
            bodyDetectionSwitch.setVisibility(View.GONE);
        }
    }

    /**
     * Kept as one field so setBodyDetectionChecked can detach it and attach it again.
     */
    private final CompoundButton.OnCheckedChangeListener bodyDetectionListener =
            (buttonView, isChecked) -> setBodyDetectionFrame(isChecked);

    /**
     * True if either the cached feature marks a battery camera or the device attrs say battery.
     * Both checks are null-guarded, so it is false when neither is known.
     */
    private boolean isBatteryDevice() {
        return (deviceFeature != null && deviceFeature.isBatteryCam) ||
                (deviceItem != null && DeviceTypeHelper.isBattery(deviceItem.attrs));
    }

    private void setBodyDetectionFrame(boolean isChecked) {
        // Changes are sent only while connected. settingsInfo is updated before the reply, and a
        // failed reply flips the switch back in receiveIOCtrlData.
        if (camera != null && camera.isConnected()) {
            if (settingsInfo != null) {
                settingsInfo.bodyDetectionFrame = isChecked ? 1 : 0;
            }
            // 840: set the body detection frame display
            camera.sendIOCtrl(
                    840,
                    AVIOCTRLDEFs.IntPairPacket.encodeIntPair(0, isChecked ? 1 : 0)
            );
        } else {
            // The user's toggle is undone when the device is offline. It goes through
            // setBodyDetectionChecked so the undo does not call this method again.
            setBodyDetectionChecked(!isChecked);
            TgLogger.debug(TAG, "2setChecked = " + !isChecked);
            ToastUtils.showToastResOnUi(R.string.tips_device_offline);
        }
    }

    @Override
    public void initView() {
        modifyToolBar(R.string.setting_show_content);
        playerTopInfoView = findViewById(R.id.camera_player_top_info);
        batterySwitch = findViewById(R.id.rl_settings_battery);
        recordingSwitch = findViewById(R.id.rl_settings_recording_state);
        bitrateSwitch = findViewById(R.id.rl_settings_player_bitrate);
        signalLevelSwitch = findViewById(R.id.rl_settings_player_signal_level);
        frameRateSwitch = findViewById(R.id.rl_setting_frame_rate);
        // Only battery devices see the battery switch. A later feature reply (type 32805) can
        // change this.
        batterySwitch.setVisibility(isBatteryDevice() ? View.VISIBLE : View.GONE);
        playerTopInfoView.setBatteryVisible(isBatteryDevice());

        bodyDetectionSwitch = findViewById(R.id.rl_settings_body_detection_frame);
        bodyDetectionSwitch.getLeftImage().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showIllustrationDialog();
            }
        });

        batterySwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each display listener reads isChecked after the click, updates the preview at
                // once, then stores the value asynchronously when settingsInfo is present.
                playerTopInfoView.setBatteryVisible(batterySwitch.isChecked());
                if (settingsInfo != null) {
                    PreferenceUtils.putBooleanAsync(NetworkDataShowSwitchActivity.this, "pre_settings_battery_uuid_" + settingsInfo.uuid + userId, batterySwitch.isChecked());
                }
            }
        });

        recordingSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playerTopInfoView.getRecording().setVisibility(recordingSwitch.isChecked() ? View.VISIBLE : View.GONE);
                if (settingsInfo != null) {
                    PreferenceUtils.putBooleanAsync(NetworkDataShowSwitchActivity.this, "pre_settings_video_uuid_" + settingsInfo.uuid + userId, recordingSwitch.isChecked());
                }
            }
        });
        bitrateSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playerTopInfoView.getSpeedView().setVisibility(bitrateSwitch.isChecked() ? View.VISIBLE : View.GONE);
                if (settingsInfo != null) {
                    PreferenceUtils.putBooleanAsync(NetworkDataShowSwitchActivity.this, "pre_settings_bitrate_uuid_" + settingsInfo.uuid + userId, bitrateSwitch.isChecked());
                }
            }
        });

        signalLevelSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playerTopInfoView.setSignalVisible(signalLevelSwitch.isChecked());
                if (settingsInfo != null) {
                    PreferenceUtils.putBooleanAsync(NetworkDataShowSwitchActivity.this, "pre_settings_signal_uuid_" + settingsInfo.uuid + userId, signalLevelSwitch.isChecked());
                }
            }
        });
        frameRateSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playerTopInfoView.getFrameRateView().setVisibility(frameRateSwitch.isChecked() ? View.VISIBLE : View.GONE);
                if (settingsInfo != null) {
                    PreferenceUtils.putBooleanAsync(NetworkDataShowSwitchActivity.this, "pre_settings_frame_rate_uuid_" + settingsInfo.uuid + userId, frameRateSwitch.isChecked());
                }
            }
        });

        if (null != camera) {
            // Asks the device for its feature list, which can refresh deviceFeature while the
            // screen is open.
            DeviceInteraction.create(camera).getFeatureList();
        }

        // Lock bells and doorbells never get the recording-state switch, whatever is stored.
        if (DeviceHelper.isLockBell(deviceItem) || DeviceHelper.isDoorBell(deviceItem)) {
            recordingSwitch.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops callbacks while the screen is not visible. onResume registers and connects again.
        if (null != camera) {
            camera.unregisterICameraListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null != camera) {
            camera.registerICameraListenerAndConnect(this);
        }
    }

    @Override
    public void receiveIOCtrlData(int type, byte[] data) {
        // The battery status is applied only for battery devices. It is posted to the UI thread
        // because it changes views.
        if (type == 1063) {
            if (isBatteryDevice()) {//电池门铃 获取电量
                // The battery reply holds two little-endian ints: plug type at offset 0 and level
                // at offset 4, as the hub and the lock-bell view read it.
                int level = ByteUtils.bytesToIntLEAt(data, 4);
                int plug_type = ByteUtils.bytesToIntLEAt(data, 0);
                ThreadUtils.runOnUiThread(() -> updateTopInfoView(plug_type, level));
            }
        } else if (type == 32805) {
            // device feature settings response
            DeviceFeatureSettings.DeviceFeatureSettingsResp resp = JSON.parseObject(
                    data,
                    DeviceFeatureSettings.DeviceFeatureSettingsResp.class
            );
            TgLogger.infoWithProcess(TAG, "DeviceFeatureSettingsResp " + JSON.toJSONString(resp));
            // The parsed response replaces the cached feature. If parsing yields no feature,
            // nothing changes.
            DeviceFeature deviceFeature = DeviceFeature.newDeviceFeature(resp);
            if (deviceFeature != null) {
                // The response carries no uuid here, so it takes deviceItem's uuid, or "" when
                // deviceItem is null.
                deviceFeature.uuid = deviceItem != null ? deviceItem.uuid : "";
                DeviceFeature cachedFeature = this.deviceFeature;
                this.deviceFeature = deviceFeature;
                // The battery switch visibility is recomputed from the new feature. A battery
                // device then asks for its battery status, whose reply is type 1063. Other devices
                // get the battery icon hidden.
                ThreadUtils.runOnUiThread(() -> batterySwitch.setVisibility(isBatteryDevice() ? View.VISIBLE : View.GONE));
                if (isBatteryDevice()) {// 获取电池变量
                    if (null != camera) {
                        camera.getBatteryStatusCMD();
                    }
                } else {
                    ThreadUtils.runOnUiThread(() -> playerTopInfoView.setBatteryVisible(false));
                }
                if (cachedFeature != null) {
                    // Keeps the cached record's id on the new feature object.
                    deviceFeature.id = cachedFeature.id;
                }
                if (settingsInfo != null) {
                    // Temperature and humidity support are copied into settingsInfo so they travel
                    // with the settings broadcast later.
                    settingsInfo.supportTemper = this.deviceFeature.supportTemper;
                    settingsInfo.supportHumidity = this.deviceFeature.supportHumidity;
                }
            }
        } else if (type == 843) {
            TgLogger.infoWithProcess(TAG, "[receiveIOCtrlData] TCI_CMD_GET_SHOW_BOX_RESQ");
            // The frame flag is the little-endian int at byte offset 4. A value of 1 means on, and
            // any other value shows as off.
            int bodyDetectionFrame = ByteUtils.bytesToIntLEAt(data, 4);
            TgLogger.debug(TAG, "3setChecked = " + (bodyDetectionFrame == 1));
            if (settingsInfo != null) {
                settingsInfo.bodyDetectionFrame = bodyDetectionFrame;
            }
            // Sets the switch without firing the listener, so the device's own state is not sent
            // back to it.
            setBodyDetectionChecked(bodyDetectionFrame == 1);
        } else if (type == 1) {
            // command result response
            int result = CameraCommandHelper.parseCommandResult(data);
            int command = CameraCommandHelper.parseCommandId(data);
            // Any nonzero result counts as a failure. Only a failed 840 command reverts the body
            // detection switch, by flipping it back from its optimistic state.
            if (result != 0) {
                showToast(R.string.setting_fail);// 设置失败
                if (command == 840) {
                    setBodyDetectionChecked(!bodyDetectionSwitch.isChecked());
                }
            } else {
                // A successful command result broadcasts the current settingsInfo, including any
                // bodyDetectionFrame value set before sending.
                broadcastSettings(settingsInfo);
            }
        }
    }

    private void updateTopInfoView(int plug_type, int level) {
        // plug_type and level are passed on as read from the 1063 reply.
        playerTopInfoView.setBatteryLevel(plug_type, level);
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    @Override
    public void receiveUpdateConnectStates(int state) {
        // Connection state changes are only logged; the switches do not react to them.
        TgLogger.debugLegacy("state = " + state);
    }

    /**
     * Opened from the body detection switch's left image. The dialog is kept in bottomDialog so
     * its button can dismiss it.
     */
    public void showIllustrationDialog() {
        View view = View
                .inflate(this, R.layout.bottom_dialog_pic_illustration, null);
        bottomDialog = new BottomListDialog(this, view);
        bottomDialog.setCancelable(true);
        bottomDialog.setCanceledOnTouchOutside(true);
        bottomDialog.show();
        // The button handler dismisses only the most recently shown dialog.
        view.findViewById(R.id.btn_before_add_next).setOnClickListener(this::onDialogButtonClick);
    }

    private void dismissDialog(BottomDialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void onDialogButtonClick(View v) {
        dismissDialog(bottomDialog);
    }

    private void setBodyDetectionChecked(boolean isChecked) {
        // Posted to the UI thread because IO control callbacks call this. The listener is removed
        // around setChecked so that a change made in code never sends command 840.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bodyDetectionSwitch.setOnCheckedChangeListener(null);
                bodyDetectionSwitch.setChecked(isChecked);
                bodyDetectionSwitch.setOnCheckedChangeListener(bodyDetectionListener);
            }
        });
    }
}
