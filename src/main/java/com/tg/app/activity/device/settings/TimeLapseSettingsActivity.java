/*
 * Lets the user turn a camera's time-lapse mode on or off (mode 1 or 0) and pick one of three
 * intervals (level 1, 2 or 3). Changes are applied to the screen at once and sent to the camera.
 * The previous values are kept so a rejected command or an offline camera rolls the screen back.
 * While the activity is resumed it listens to the camera, connects if needed and asks for the
 * current setting. Camera replies arrive through receiveIOCtrlData and are pushed to the views on
 * the UI thread. A broadcast receiver keeps the stored settings info up to date.
 */
package com.tg.app.activity.device.settings;

import android.os.Bundle;
import android.view.View;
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
import com.tg.appcommon.android.ByteUtils;
import com.tg.appcommon.android.ResourceUtil;
import com.tg.appcommon.android.ToastUtils;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.media.OnICameraListener;

/**
 * Device settings of time lapse.
 */
public class TimeLapseSettingsActivity extends DeviceSettingsBaseActivity implements OnICameraListener {
    private DeviceSettingsInfo settingsInfo;
    /**
     * mode and level hold the values last shown or sent; lastMode and lastLevel hold the last
     * confirmed ones used for rollback.
     */
    private int mode = 0;
    private int level = 1;
    private int lastMode = 0;
    private int lastLevel = 1;
    private SettingItemView highOption;
    private SettingItemView middleOption;
    private SettingItemView lowOption;
    private SettingItemSwitchView timeLapseSwitch;
    private Camera camera;
    private DeviceSettingHelper.SettingReceiver receiver;

    private void applyState(int level, int mode) {
        updateOptionChecks(level);
        // The listener is detached while the switch is set in code, so restoring a state does not
        // fire switchListener and send another command.
        timeLapseSwitch.setOnCheckedChangeListener(null);
        timeLapseSwitch.setChecked(mode == 1);
        timeLapseSwitch.setOnCheckedChangeListener(switchListener);
        findViewById(R.id.ll_time_lapse).setVisibility(mode == 0 ? View.GONE : View.VISIBLE);
    }

    private void setMode(int swh, int level) {
        if (!TgSdk.getInstance().isCameraOnline(camera)) {
            ToastUtils.showToastResOnUi(R.string.txt_network_anomaly);
            // Offline: the pending values are dropped and the views are reset, which also unchecks
            // a switch the user just flipped.
            mode = lastMode;
            this.level = lastLevel;
            postState(lastMode, this.level);
            return;
        }
        // Current values are saved as last values before being overwritten. Example: mode 0, level
        // 1, switch turned on gives lastMode 0 and mode 1, so a rejected reply restores mode 0.
        lastMode = mode;
        mode = swh;
        lastLevel = this.level;
        this.level = level;
        updateOptionChecks(level);
        CameraCommandHelper.setTimeLapse(camera, swh, level);
    }

    private void updateOptionChecks(int level) {
        highOption.setCheck(level == 1);
        middleOption.setCheck(level == 2);
        lowOption.setCheck(level == 3);
    }

    @Override
    protected void resetState() {
    }

    @Override
    protected void initView() {
        timeLapseSwitch = findViewById(R.id.time_lapse);
        highOption = findViewById(R.id.motion_detection_high);
        middleOption = findViewById(R.id.motion_detection_middle);
        lowOption = findViewById(R.id.motion_detection_low);
        // Options are labelled with the digit and the localized seconds text; high, middle and low
        // map to levels 1, 2 and 3.
        highOption.setName("1" + ResourceUtil.getString(R.string.second));
        middleOption.setName("2" + ResourceUtil.getString(R.string.second));
        lowOption.setName("3" + ResourceUtil.getString(R.string.second));

        highOption.setOnClickListener(this::onHighClick);
        middleOption.setOnClickListener(this::onMiddleClick);
        lowOption.setOnClickListener(this::onLowClick);
        timeLapseSwitch.setOnCheckedChangeListener(switchListener);
    }

    private final CompoundButton.OnCheckedChangeListener switchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            findViewById(R.id.ll_time_lapse).setVisibility(timeLapseSwitch.isChecked() ? View.VISIBLE : View.GONE);
            setMode(timeLapseSwitch.isChecked() ? 1 : 0, level);
        }
    };

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        hideActionBar();
        // The title feature is requested before setContentView, which Android requires.
        setContentView(R.layout.activity_timelaps_detection);
        // Camera lookup may return null; the lifecycle methods below check for that before using
        // it.
        camera = CameraHub.getInstance().findCamera(getIntent().getStringExtra("camera_ext_uuid"));
        settingsInfo = getIntent().getParcelableExtra("settings_ext_device_info");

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
        // The listener is registered in onResume and removed here, so replies are handled only
        // while the screen is in front.
        if (camera != null) camera.unregisterICameraListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (camera != null) {
            camera.registerICameraListener(this);
            // When not connected, the query waits for receiveUpdateConnectStates to report a
            // connection.
            if (camera.isNotConnected()) camera.connect();
            else queryState();
        }
    }


    @Override
    public void receiveIOCtrlData(final int cmdType, byte[] bsData) {
        if (cmdType == 791) {
            // Mode and interval are read as little-endian ints at byte offsets 8 and 12 and taken
            // as the new confirmed state.
            int mode = ByteUtils.bytesToIntLEAt(bsData, 8);
            int timeStep = ByteUtils.bytesToIntLEAt(bsData, 12);
            this.mode = mode;
            lastMode = mode;
            this.level = timeStep;
            lastLevel = timeStep;
            // A reply of mode 0 and step 0 sets level to 1, so a later switch-on sends level 1,
            // while the views are still posted with step 0.
            if (mode == 0 && timeStep == 0){
                level = 1;
            }
            postState(mode, timeStep);

        } else if (cmdType == 1) {
            int command = CameraCommandHelper.parseCommandId(bsData);
            int result = CameraCommandHelper.parseCommandResult(bsData);
            // The timeout is cancelled on every type-1 reply, whatever the command id.
            cancelTimeout();
            if (command == 1144) {
                // Result 0 confirms the pending values; any other result restores the last
                // confirmed values and repaints.
                if (result == 0) {
                    lastMode = this.mode;
                    lastLevel = this.level;
                } else {
                    mode = lastMode;
                    level = lastLevel;
                    postState(mode, level);
                }
            }
        }
    }

    @Override
    public void receiveUpdateConnectStates(int status) {
        if (status == Camera.CONNECTION_STATE_CONNECTED) queryState();
    }

    private void registerReceiver() {
        receiver = DeviceSettingHelper.registerSettingReceiver(this, (context, intent) -> {
            String action = intent.getAction();
            if ("Intent_action_device_settings".equals(action)) {
                DeviceSettingsInfo info = intent.getParcelableExtra("settings_ext_device_info");
                if (info != null) {
                    // The current record id is copied into the broadcast info before it replaces
                    // settingsInfo and is saved.
                    info.id = settingsInfo.id;
                    settingsInfo = info;
                    DeviceSettingHelper.saveDeviceSettings(null, info);
                }
            }
        });
    }

    private void onHighClick(View view) {
        // Option clicks keep the switch's current on/off state and change only the interval level.
        setMode(timeLapseSwitch.isChecked() ? 1 : 0, 1);
    }

    private void postState(final int mode, final int level) {
        // Camera callbacks may arrive off the main thread, so view updates are posted; note
        // applyState takes level first.
        ThreadUtils.runOnUiThread(() -> applyState(level, mode));
    }

    private void onMiddleClick(View view) {
        setMode(timeLapseSwitch.isChecked() ? 1 : 0, 2);
    }

    private void onLowClick(View view) {
        setMode(timeLapseSwitch.isChecked() ? 1 : 0, 3);
    }

    private void queryState() {
        CameraCommandHelper.requestTimeLapse(camera);
    }
}
