/*
 * Lets the user turn a camera's automatic tracking on or off and, once the camera reports tracking
 * info, choose the tracking mode and close-up tracking. On creation it looks up the camera by the
 * uuid extra, registers itself as listener, reads the settings passed in the intent and asks the
 * camera for its current tracking state. User actions on the switch and check boxes go out as IO
 * control commands through sendAutoTracking and sendCloseupCommand. Replies arrive on
 * receiveIOCtrlData and are handled in onIOCtrlData, which updates the switch, the check boxes and
 * the shared settings. Whether the device feature supports the AI switch decides which command
 * pair is used.
 */
package com.tg.app.activity.device.settings;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.zaldefen.view.SettingItemCheckBoxViewEx;
import com.zaldefen.view.SettingItemSwitchViewEx;
import com.brirolin.module.camera.hub.CameraHub;
import com.brirolin.module.device.feature.DeviceFeature;
import com.brirolin.module.device.feature.DeviceFeatureObjectBox;
import com.tg.app.R;
import com.tg.app.TgSdk;
import com.tg.app.activity.base.DeviceSettingsBaseActivity;
import com.tg.app.camera.AVIOCTRLDEFs;
import com.tg.app.camera.Camera;
import com.tg.app.helper.DeviceFeatureUtils;
import com.tg.appcommon.android.ByteUtils;
import com.tg.appcommon.android.TgLogger;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.media.OnICameraListener;

public class AutoTrackingActivity extends DeviceSettingsBaseActivity implements OnICameraListener {
    private static final String TAG = AutoTrackingActivity.class.getSimpleName();

    private SettingItemSwitchViewEx autoTrackSwitch;
    private SettingItemCheckBoxViewEx autoTrackCheckBox;
    private SettingItemCheckBoxViewEx closeupTrackCheckBox;
    private Camera camera;
    private DeviceSettingsInfo settingsInfo;
    /**
     * Last confirmed tracking state; resetState puts the switch back to it, and it is updated when
     * the camera acknowledges a change or reports its state.
     */
    private boolean autoTrackOn = false;
    /**
     * Gates the mode commands in sendAutoTracking and the extra options in enableTrackingUi;
     * starts true only for close-up capable devices and becomes true when a status reply shows
     * tracking info.
     */
    private boolean trackInfoReceived;
    private DeviceFeature deviceFeature;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        hideActionBar();
        setContentView(R.layout.activity_auto_track);
        // camera stays null when no camera matches the uuid, and the command senders below then do
        // nothing.
        camera = CameraHub.getInstance().findCamera(getIntent().getStringExtra("camera_ext_uuid"));
        if (camera != null) {
            camera.registerICameraListenerAndConnect(this);
            this.deviceFeature = DeviceFeatureObjectBox.queryDeviceFeature(camera.uid);
            trackInfoReceived =  DeviceFeatureUtils.isSupportTrackingCloseup(deviceFeature);
        }
        settingsInfo = getIntent().getParcelableExtra("settings_ext_device_info");

        // initView must run first, because refreshTrackingState sets the switch that initView
        // looks up.
        initView();
        refreshTrackingState();
    }

    private boolean isCloseupSupported() {
        return DeviceFeatureUtils.isSupportTrackingCloseup(deviceFeature);
    }

    private boolean hasAiService() {
        if (settingsInfo != null) {
            return settingsInfo.ai_service;
        }
        return false;
    }

    @Override
    protected void resetState() {
        autoTrackSwitch.setChecked(autoTrackOn);
    }

    @Override
    protected void initView() {
        findViewById(R.id.back_toolbar).setOnClickListener(this::onBackClick);

        ImageView img = findViewById(R.id.iv_auto_track);
        Glide.with(this).asGif().load(R.mipmap.auto_track).into(img);
        autoTrackSwitch = findViewById(R.id.sw_auto_track);
        autoTrackCheckBox = findViewById(R.id.cb_auto_track);
        closeupTrackCheckBox = findViewById(R.id.cb_closeup_track);
        // The mode check boxes start hidden and appear only when tracking is on and tracking info
        // exists.
        setTrackingVisible(false);


        autoTrackSwitch.setOnClickListener(this::onAutoTrackClick);

        autoTrackSwitch.setOnCheckedChangeListener(this::onSwitchCheckedChanged);
        // Read before refreshTrackingState sets the switch from the settings, so this is the
        // layout's default state.
        autoTrackOn = autoTrackSwitch.isChecked();
        if (autoTrackOn) {
            enableTrackingUi();
        }
        autoTrackCheckBox.setOnClickListener(this::onAutoTrackCheckClick);
        closeupTrackCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checking close-up also checks the mode box and sends tracking on with mode 1;
                // unchecking sends nothing here, because the checked-change listener below sends
                // close-up off.
                if (closeupTrackCheckBox.isChecked()) {
                    autoTrackCheckBox.setChecked(true);
                    sendAutoTracking(1, 1);
                }
            }
        });
        // Every change of the close-up box sends command 830, with the new state as the second
        // value.
        closeupTrackCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    sendCloseupCommand(1);
                } else {
                    sendCloseupCommand(0);
                }
            }
        });
    }

    /**
     * Only shows or hides the mode options; the on/off command itself is sent from
     * onAutoTrackClick.
     */
    private void onSwitchCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            enableTrackingUi();
        } else {
           setTrackingVisible(false);
        }
    }

    private void onAutoTrackClick(View v) {
        if (!TgSdk.getInstance().isCameraOnline(camera)) {
            // The click has already toggled the switch, so flipping it again undoes the change
            // while the camera is offline.
            autoTrackSwitch.setChecked(!autoTrackSwitch.isChecked());
            showToast(R.string.txt_network_anomaly);
            return;
        }

        // Stores the state from before this click, because the switch already shows the new one;
        // resetState can restore it, and the 32803 acknowledgement replaces it with the new state.
        autoTrackOn = !autoTrackSwitch.isChecked();
        if (deviceFeature != null) {
            if (settingsInfo != null) {
                // Only this branch sends a mode: a checked mode box sends mode 1, otherwise -1
                // leaves the mode alone. Without device feature or settings, only the on/off value
                // goes out.
                if (autoTrackSwitch.isChecked() && autoTrackCheckBox.isChecked()) {
                    sendAutoTracking(1, 1);
                } else if (autoTrackSwitch.isChecked()) {
                    sendAutoTracking(1, -1);
                } else {
                    sendAutoTracking(0, -1);
                }
            } else {
                if (autoTrackSwitch.isChecked()) {
                    sendAutoTracking(1, -1);
                } else {
                    sendAutoTracking(0, -1);
                }
            }
        } else {
            if (autoTrackSwitch.isChecked()) {
                sendAutoTracking(1, -1);
            } else {
                sendAutoTracking(0, -1);
            }
        }
    }

    private void onAutoTrackCheckClick(View v) {
        if (autoTrackCheckBox.isChecked()) {
            sendAutoTracking(1, 1);
        } else {
            // Unchecking the mode keeps tracking on and sends mode 0, and it also clears close-up
            // when that box is shown.
            sendAutoTracking(1, 0);
            if (closeupTrackCheckBox.getVisibility() == View.VISIBLE) {
                closeupTrackCheckBox.setChecked(false);
            }
        }
    }

    private void onBackClick(View v) {
        finish();
    }

    // A selfAdjust of -1 only switches tracking and leaves the tracking mode untouched.
    private void sendAutoTracking(int on, int selfAdjust) {
        if (camera != null) {
            if (settingsInfo != null) {
                // Updates the shared settings at once; replies later set the switch from this
                // value.
                settingsInfo.autoTracking = on;
            }
            camera.sendIOCtrl(32802,
                    AVIOCTRLDEFs.IntPacketD.encodeIntValue(on));
            if (selfAdjust != -1 && trackInfoReceived) {
                if (DeviceFeatureUtils.isAiSwitchSupported(deviceFeature)) {
                    // The pair is a mask and a value, with the mode in bit 1: mode 1 gives (2, 2)
                    // and mode 0 gives (2, 0). The 815 reply is read at the same bit.
                    camera.sendIOCtrl(812,
                            AVIOCTRLDEFs.IntPairBuffer.encodeIntPairBuffer(2, selfAdjust << 1));
                } else {
                    camera.sendIOCtrl(1040,
                            AVIOCTRLDEFs.IntValueBlock.encodeBlock(selfAdjust));
                }
            }
        }
    }


    private void refreshTrackingState() {
        // Without settings nothing is requested, and the switch keeps its layout state.
        if (settingsInfo != null) {
            autoTrackOn = isAutoTrackingOn();
            autoTrackSwitch.setChecked(autoTrackOn);
            requestTrackingStatus();
        }
    }

    private void requestTrackingStatus() {
        if (camera != null) {
            // The timeout started here is cancelled by whichever reply reaches onIOCtrlData first.
            startTimeout();
            if (DeviceFeatureUtils.isAiSwitchSupported(deviceFeature)) {
                // The matching replies, 815 and 1043, are handled in onIOCtrlData.
                camera.sendIOCtrl(814,
                        new byte[1]);
            } else {
                camera.sendIOCtrl(1042,
                        new byte[1]);
            }
        }
    }

    private void requestCloseupMode() {
        if (camera != null) {
            // Asks for the close-up mode; the 845 reply sets the close-up box.
            camera.sendIOCtrl(844,
                    AVIOCTRLDEFs.IntPairRaw.encodeIntPairRaw(0, 0));
        }
    }

    private void onIOCtrlData(int type, byte[] data) {
        // A reply of any type cancels the pending timeout.
        cancelTimeout();
        TgLogger.debugLegacy("type == " + type);
        if (type == 32803) {
            autoTrackOn = autoTrackSwitch.isChecked();
            broadcastSettings(settingsInfo);
        } else if (type == 845) {
            // The mode is the little-endian int at byte offset 4, and any nonzero value checks the
            // box.
            int mode = ByteUtils.bytesToIntLEAt(data, 4);
            closeupTrackCheckBox.setChecked(mode != 0);
        } else if (type == 1043) {
            // Ignored when no tracking info has been seen and the AI service is off; otherwise the
            // reply counts as tracking info.
            if (!trackInfoReceived && !settingsInfo.ai_service) {
                return;
            }
            trackInfoReceived = true;
            int trackMode =  ByteUtils.bytesToIntLEAt(data, 0);
            applyTrackingMode(trackMode);
        } else if (type == 1) {
            TgLogger.debugLegacy("cmd = " + ByteUtils.bytesToIntLEAt(data, 0));
            // Only the int at offset 4 decides: a value of 3 resets the switch to the stored
            // settings, and any other value broadcasts the settings.
            if(ByteUtils.bytesToIntLEAt(data, 4) == 3){
                autoTrackSwitch.setChecked(isAutoTrackingOn());
            }else {
                broadcastSettings(settingsInfo);
            }
        } else if (type == 815) {
            if (!trackInfoReceived && !settingsInfo.ai_service) {
                return;
            }

            // Bit 1 of each int is used: a first int of 2 (binary 10) gives mask 1, and a second
            // int of 0 gives flag 0, so mode 0 is applied.
            int mask =  ByteUtils.bytesToIntLEAt(data, 0) >> 1 & 0x01;
            int flag = ByteUtils.bytesToIntLEAt(data, 4) >> 1 & 0x01;

            if (mask == 1) {
                // Only a set mask bit marks tracking info as received; the flag is applied either
                // way.
                trackInfoReceived = true;
            }

            applyTrackingMode(flag);
            TgLogger.infoWithProcess(TAG, "mask " + Integer.toBinaryString(mask) + " flags: " + Integer.toBinaryString(flag));
        }
    }

    private void setTrackingVisible(boolean isOn) {
        autoTrackCheckBox.setVisibility(isOn ? View.VISIBLE : View.GONE);
        // Close-up is shown only when the device feature supports it.
        closeupTrackCheckBox.setVisibility(isOn && isCloseupSupported() ? View.VISIBLE : View.GONE);
        autoTrackSwitch.setExtraVisible(isOn);
    }

    private void enableTrackingUi() {
        // Without device feature or tracking info, the options stay hidden even when the switch is
        // on.
        if (deviceFeature != null && trackInfoReceived) {
            setTrackingVisible(true);
        }
    }

    private void sendCloseupCommand(int on) {
        if (camera != null) {
            camera.sendIOCtrl(830,
                    AVIOCTRLDEFs.IntPairRaw.encodeIntPairRaw(0, on));
        }
    }

    private void applyTrackingMode(int mode) {
        // The switch follows the stored settings, not the reply; the mode only drives the check
        // box.
        autoTrackSwitch.setChecked(isAutoTrackingOn());
        autoTrackCheckBox.setChecked(mode == 1);
        autoTrackOn = autoTrackSwitch.isChecked();
        if (isAutoTrackingOn()) {
            enableTrackingUi();
            // Close-up state is requested only when tracking is on with mode 1.
            if (mode == 1) {
                requestCloseupMode();
            }
        }
    }

    @Override
    public void receiveIOCtrlData(int type, @NonNull byte[] data) {
        // onIOCtrlData touches views, so each reply is handled on the UI thread.
        runOnUiThread(() -> onIOCtrlData(type, data));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (camera != null) {
            // Unregisters so that replies no longer reach this finished activity.
            camera.unregisterICameraListener(this);
        }
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    private boolean isAutoTrackingOn() {
        return settingsInfo != null && settingsInfo.autoTracking == 1;
    }

    @Override
    public void receiveUpdateConnectStates(int state) {
        TgLogger.debugLegacy(TAG + " state = " + state);
    }
}
