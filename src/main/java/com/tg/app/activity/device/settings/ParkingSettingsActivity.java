/*
 * Shows a parking switch and three sensitivity rows, and keeps them in step with the camera's
 * sensitivity level. A tap updates the view at once and sends the new level. The camera's reply on
 * channel 1 then either makes that level the confirmed one or restores the previous one. The
 * current level is read again on each resume, or after the camera reports connected, and the
 * channel 1077 reply becomes both the shown level and the confirmed one. The camera listener is
 * held only between onResume and onPause.
 */
package com.tg.app.activity.device.settings;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;

import com.zaldefen.view.SettingItemSwitchView;
import com.zaldefen.view.SettingItemView;
import com.brirolin.base.toolkit.ThreadUtils;
import com.brirolin.module.camera.hub.CameraHub;
import com.tg.app.R;
import com.tg.app.TgSdk;
import com.tg.app.activity.base.DeviceSettingsBaseActivity;
import com.tg.app.activity.device.DeviceSettingHelper;
import com.tg.app.camera.Camera;
import com.tg.app.camera.CameraCommandHelper;
import com.tg.app.camera.IntPacketBuilder;
import com.tg.appcommon.android.ByteUtils;
import com.tg.appcommon.android.TgLogger;
import com.tg.appcommon.android.ToastUtils;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.media.OnICameraListener;

public class ParkingSettingsActivity extends DeviceSettingsBaseActivity implements OnICameraListener {
    private SettingItemSwitchView parkingSwitch;
    private SettingItemView highMotionItem;
    private SettingItemView middleMotionItem;
    private SettingItemView lowMotionItem;
    private int sensitivityLevel = 0; // 0=disabled, 1=low, 2=middle, 3=high
    /**
     * Last level the device accepted or reported; setSensitivity and a failed reply roll back to
     * it.
     */
    private int previousLevel = 0;
    private Camera camera;
    private DeviceSettingsInfo deviceSettings;
    private DeviceSettingHelper.SettingReceiver receiver;

    private final CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Reads the switch itself, not isChecked. Turning it on always starts at low (1);
            // turning it off sends 0.
            findViewById(R.id.ll_sensitivity).setVisibility(parkingSwitch.isChecked() ? View.VISIBLE : View.GONE);
            setSensitivity(parkingSwitch.isChecked() ? 1 : 0);
        }
    };

    /**
     * At most one row is checked: levels 1 to 3 check one row, and 0 or any other value clears all
     * three.
     */
    private void updateSensitivityChecks(int level) {
        highMotionItem.setCheck(level == 3);
        middleMotionItem.setCheck(level == 2);
        lowMotionItem.setCheck(level == 1);
    }

    /**
     * Updates the view before the device answers. The reply to command 1074 in receiveIOCtrlData
     * later keeps or undoes this change.
     */
    private void setSensitivity(int level) {
        if (!TgSdk.getInstance().isCameraOnline(camera)) {
            ToastUtils.showToastResOnUi(R.string.txt_network_anomaly);
            // restore the last confirmed level
            sensitivityLevel = previousLevel;
            // The switch may already have flipped, so it is redrawn from the old level. For
            // example, at level 2 with the camera offline, turning the switch off re-checks it and
            // keeps the middle row.
            applySensitivityLater(sensitivityLevel);
            return;
        }
        // Remembers the old level so a failed reply can restore it.
        previousLevel = sensitivityLevel;
        sensitivityLevel = level;
        updateSensitivityChecks(level);
        sendSensitivity(level);
    }

    private void querySensitivity() {
        if (camera != null) {
            // Asks for the current level; the answer arrives on channel 1077.
            camera.sendIOCtrl(1076,
                    IntPacketBuilder.buildSinglePacket(1));
        }
    }

    private void applySensitivity(int level) {
        updateSensitivityChecks(level);
        // update the switch without triggering the listener
        parkingSwitch.setOnCheckedChangeListener(null);
        parkingSwitch.setChecked(level != 0);
        parkingSwitch.setOnCheckedChangeListener(checkedChangeListener);
        findViewById(R.id.ll_sensitivity).setVisibility(level != 0 ? View.VISIBLE : View.GONE);
    }

    private void sendSensitivity(int level) {
        if (camera != null) {
            // The trailing 1 matches the scene value that receiveIOCtrlData accepts on channel
            // 1077.
            camera.sendIOCtrl(
                    1074,
                    IntPacketBuilder.buildPairPacket(level, 1));
        }
    }

    @Override
    protected void initView() {
        parkingSwitch = findViewById(R.id.time_lapse);

        highMotionItem = findViewById(R.id.motion_detection_high);
        middleMotionItem = findViewById(R.id.motion_detection_middle);
        lowMotionItem = findViewById(R.id.motion_detection_low);

        highMotionItem.setOnClickListener(v -> onHighMotionClick(v));
        middleMotionItem.setOnClickListener(v -> onMiddleMotionClick(v));
        lowMotionItem.setOnClickListener(v -> onLowMotionClick(v));


        parkingSwitch.setOnCheckedChangeListener(checkedChangeListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        hideActionBar();
        setContentView(R.layout.activity_parking_detection);

        String uuid = getIntent().getStringExtra("camera_ext_uuid");
        // The camera may be null for an unknown uuid, so every use below checks it first.
        camera = CameraHub.getInstance().findCamera(uuid);
        deviceSettings = getIntent().getParcelableExtra("settings_ext_device_info");

        initView();
        initBackButton();

        registerReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            // Replies that arrive while paused are not seen; onResume queries again.
            camera.unregisterICameraListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (camera != null) {
            camera.registerICameraListener(this);
            // While disconnected, the query waits until receiveUpdateConnectStates reports a
            // connection.
            if (camera.isNotConnected()) {
                camera.connect();
            } else {
                querySensitivity();
            }
        }
    }

    @Override
    public void receiveIOCtrlData(int sessionChannel, byte[] data) {
        if (sessionChannel == 1077) {
            // The reply needs 8 bytes, with the level at offset 0 and the scene at offset 4, both
            // read little-endian.
            if (data == null || data.length < 8) {
                return;
            }
            int scene = ByteUtils.bytesToIntLEAt(data, 4);
            TgLogger.debug("CarEmergencySensitivity", "get resp scene = " + scene);
            if (scene == 1) {
                int level = ByteUtils.bytesToIntLEAt(data, 0);
                // A level the device reports becomes the confirmed baseline, so a later rollback
                // returns to it.
                sensitivityLevel = level;
                previousLevel = level;
                applySensitivityLater(level);
            }
        } else if (sessionChannel == 1) {
            int commandId = CameraCommandHelper.parseCommandId(data);
            int result = CameraCommandHelper.parseCommandResult(data);
            cancelTimeout();
            if (commandId == 1074) {
                if (result == 0) {
                    // On success the sent level becomes the confirmed one. On failure it is
                    // undone: with 1 confirmed and 3 sent, both the level and the rows return to
                    // 1.
                    previousLevel = sensitivityLevel;
                } else {
                    sensitivityLevel = previousLevel;
                    applySensitivityLater(sensitivityLevel);
                }
            }
        }
    }

    private void registerReceiver() {
        receiver = DeviceSettingHelper.registerSettingReceiver(this, (context, intent) -> {
            if ("Intent_action_device_settings".equals(intent.getAction())) {
                DeviceSettingsInfo settingsInfo = intent.getParcelableExtra("settings_ext_device_info");
                if (settingsInfo != null) {
                    // The incoming record keeps the current record's id, so saving it replaces the
                    // stored entry.
                    settingsInfo.id = deviceSettings.id;
                    deviceSettings = settingsInfo;
                    DeviceSettingHelper.saveDeviceSettings(null, settingsInfo);
                }
            }
        });
    }

    private void onMiddleMotionClick(View view) {
        setSensitivity(2);
    }

    private void applySensitivityLater(final int level) {
        // Camera callbacks may come on any thread, and views may only be touched on the UI thread.
        ThreadUtils.runOnUiThread(()-> {
            applySensitivity(level);
        });
    }

    private void onLowMotionClick(View view) {
        setSensitivity(1);
    }

    private void onHighMotionClick(View view) {
        setSensitivity(3);
    }

    @Override
    public void receiveUpdateConnectStates(int state) {
        if (state == Camera.CONNECTION_STATE_CONNECTED) {
            querySensitivity();
        }
    }

    @Override
    protected void resetState() {

    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }
}
