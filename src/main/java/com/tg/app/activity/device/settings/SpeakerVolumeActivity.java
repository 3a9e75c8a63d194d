/*
 * Shows and changes a camera's speaker volume in steps of ten. The stored volume is rounded up and
 * put on the slider. While the slider is dragged the label shows the rounded value, and on release
 * a rounded value that differs from the stored one is sent as command 1078. When the device
 * replies on channel 1 with that command and result 0, the rounded slider value is written to
 * deviceSettingsInfo and broadcast. The camera listener is removed in onPause and added again in
 * onResume, so replies that arrive while paused are not handled.
 */
package com.tg.app.activity.device.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brirolin.module.camera.hub.CameraHub;
import com.tg.app.R;
import com.tg.app.activity.base.DeviceSettingsBaseActivity;
import com.tg.app.camera.AVIOCTRLDEFs;
import com.tg.app.camera.Camera;
import com.tg.appcommon.android.ByteUtils;
import com.tg.appcommon.android.ResourceUtil;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.media.OnICameraListener;

public class SpeakerVolumeActivity extends DeviceSettingsBaseActivity implements OnICameraListener {
    private SeekBar volumeSeekBar;
    private TextView volumeText;
    private Camera camera;
    private DeviceSettingsInfo deviceSettingsInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_speaker_volume);
        hideActionBar();
        Intent intent = getIntent();
        deviceSettingsInfo = intent.getParcelableExtra("settings_ext_device_info");
        camera = (deviceSettingsInfo == null) ? null : CameraHub.getInstance().findCamera(deviceSettingsInfo.uuid);

        if (camera != null) {
            camera.registerICameraListener(this);
            // Connects whenever the camera is not connected, even when no device settings were
            // passed.
            if (!camera.isConnected()) {
                camera.connect();
            }
        }
        initView();
        modifyToolBar(ResourceUtil.getString(R.string.settings_speaker));

        if (deviceSettingsInfo != null) {
            // initView has already set the listener, so when this changes the progress the label
            // updates too; for example, a stored 37 puts the slider at 40.
            volumeSeekBar.setProgress(roundUpVolume(deviceSettingsInfo.speakerVolume));
        }
    }

    /**
     * Rounds the volume up to the next multiple of ten.
     */
    public static int roundUpVolume(int originalVolume) {
        // 检查原始音量是否已经是10的倍数
        if (originalVolume % 10 == 0) {
            return originalVolume; // 如果是10的倍数，直接返回原始音量
        }

        // 计算比原始音量大的最小10的倍数
        int roundedVolume = ((originalVolume / 10) + 1) * 10;

        // Example: 37 gives (3 + 1) * 10 = 40, while 40 and 0 are returned as they are.
        return roundedVolume;
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    @Override
    protected void resetState() {
    }
    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            camera.unregisterICameraListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (camera != null) {
            camera.registerICameraListener(this);
        }
    }

    @Override
    protected void initView() {
        volumeSeekBar = findViewById(R.id.speaker_volume_seekbar);
        volumeText = findViewById(R.id.tv_speaker_volume);

        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label shows the rounded value; for example, dragging to 43 shows 50.
                int roundedProgress = roundUpVolume(progress);
                volumeText.setText(String.valueOf(roundedProgress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int roundedProgress = roundUpVolume(seekBar.getProgress());
                // Sends only when the rounded value differs from the stored one. For example, with
                // 50 stored, a release at 43 rounds to 50 and sends nothing.
                if ((deviceSettingsInfo != null) && (roundedProgress != deviceSettingsInfo.speakerVolume) ){
                    sendSpeakerVolume(roundedProgress);
                }
            }
        });
        initBackButton();
    }

    private void sendSpeakerVolume(int volume) {
        if (camera != null) {
            // With no camera the change is not sent and the stored value stays as it was.
            camera.sendIOCtrl(1078, AVIOCTRLDEFs.IntOnePairPacket.encodeOneAndValue(volume));
        }
    }

    @Override
    public void receiveIOCtrlData(int sessionChannel, byte[] data) {
        // Replies on channel 1 hold a little-endian command id in bytes 0-3 and a result in bytes
        // 4-7.
        if (sessionChannel == 1) {
            // The command id is compared, so only a successful reply to the volume command updates
            // the volume.
            int command = ByteUtils.bytesToIntLEAt(data, 0);
            int result = ByteUtils.bytesToIntLEAt(data, 4);
            if (command == 1078 && result == 0) {
                cancelTimeout();
                // Stores the rounded value that was sent, as the device now has it.
                deviceSettingsInfo.speakerVolume = roundUpVolume(volumeSeekBar.getProgress());
                broadcastSettings(deviceSettingsInfo);
            }
        }
    }

    @Override
    public void receiveUpdateConnectStates(int state) {
    }
}
