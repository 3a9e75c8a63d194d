/*
 * Shows one switch that sets the camera's video mode to 3 (checked) or 0 (unchecked). It sends the
 * request on channel 880 and writes the new mode into the shared settings only when an 881 reply
 * with a zero result byte arrives. Until then, the state the user clicked is held in videoModeOn
 * and the mode sent is held in pendingVideoMode. The camera listener is registered in onCreate,
 * dropped in onPause and registered again in onResume only after a pause.
 */
package com.tg.app.activity.device.settings;

import android.os.Bundle;
import android.view.Window;
import android.widget.Switch;

import androidx.annotation.Nullable;

import com.brirolin.module.camera.hub.CameraHub;
import com.tg.app.R;
import com.tg.app.TgSdk;
import com.tg.app.activity.base.DeviceSettingsBaseActivity;
import com.tg.app.camera.AVIOCTRLDEFs;
import com.tg.app.camera.Camera;
import com.tg.appcommon.android.TgLogger;
import com.tg.appcommon.android.ToastUtils;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.media.OnICameraListener;

/**
 * 摄像机旋转页面
 */
public class RotateActivity extends DeviceSettingsBaseActivity implements OnICameraListener {

    /**
     * Settings parcelled by the launching intent. Its uuid locates the camera, and its videoMode
     * is updated and broadcast after a confirmed change. If it is null, camera stays null and the
     * switch starts unchecked.
     */
    private DeviceSettingsInfo settingsInfo;
    private Camera camera;
    private Switch rotateSwitch;
    /**
     * Checked state the user last asked for; the 881 reply and resetState both read it.
     */
    private boolean videoModeOn;
    /**
     * Mode passed to the latest sendVideoMode call, copied into settingsInfo only once the device
     * confirms it.
     */
    private int pendingVideoMode;
    /**
     * True only between onPause and the next onResume, so the first onResume after onCreate does
     * not register the listener a second time.
     */
    private boolean listenerPaused;

    @Override
    public void initView() {
        modifyToolBar(R.string.rotate_setting);

        rotateSwitch = findViewById(R.id.roate_switch);
        rotateSwitch.setChecked(settingsInfo != null && settingsInfo.videoMode == 3);
        rotateSwitch.setOnClickListener(v -> {
            // isChecked already reflects the toggle, so this is the state being requested.
            videoModeOn = rotateSwitch.isChecked();
            if (!TgSdk.getInstance().isCameraOnline(camera)) {
                ToastUtils.showToastResOnUi(R.string.txt_network_anomaly);
                // When offline, the switch and the flag are both reverted so they still match the
                // saved mode.
                rotateSwitch.setChecked(!videoModeOn);
                videoModeOn = !videoModeOn;
                return;
            }
            if (videoModeOn) {
                sendVideoMode(3);
            } else {
                sendVideoMode(0);
            }
        });
    }

    @Override
    protected boolean canExit() {
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_rotate);
        hideActionBar();
        settingsInfo = getIntent().getParcelableExtra("settings_ext_device_info");
        camera = settingsInfo == null ? null : CameraHub.getInstance().findCamera(settingsInfo.uuid);
        if (camera != null) {
            camera.registerICameraListenerAndConnect(this);
        }
        initView();
        initBackButton();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            // Registration is restored in onResume, so replies resume when the screen returns.
            camera.unregisterICameraListener(this);
            listenerPaused = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (camera != null && listenerPaused) {
            listenerPaused = false;
            camera.registerICameraListenerAndConnect(this);
        }
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    @Override
    public void receiveIOCtrlData(int avChannel, byte[] data) {
        if (avChannel == 881) {
            // Masked to 0..255. Only a zero result byte applies the change; any other value leaves
            // the switch and settings untouched here.
            int result = data[4] & 0xFF;
            if (result == 0) {
                // The reply may arrive off the UI thread, so views and settings are updated on it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rotateSwitch.setChecked(videoModeOn);
                        cancelTimeout();
                        settingsInfo.videoMode = pendingVideoMode;

                        broadcastSettings(settingsInfo);
                    }
                });
            }
        }
    }

    public void sendVideoMode(int mode) {
        if (camera != null) {
            pendingVideoMode = mode;
            camera.sendIOCtrl(880,
                    AVIOCTRLDEFs.IntPairBytePacket.encodeIntPairWithByte(0, mode, (byte) 0));
        }

    }

    @Override
    public void receiveUpdateConnectStates(int states) {
        TgLogger.debugLegacy("state = " + states);
    }

    @Override
    protected void resetState() {
        // Sets the switch to the opposite of the requested state, which is the state it had before
        // the click.
        rotateSwitch.setChecked(!videoModeOn);
    }
}
