/*
 * Lets the user switch a device feature on or off and choose which of three sound files the device
 * should use, while also playing those files locally as a preview. onCreate reads the device from
 * the intent, finds or creates its camera, registers this screen as its listener, and builds the
 * rows and the switch. Once the camera is connected it asks for alarm-tone capability and sets
 * stream mode. Replies come back through receiveIOCtrlData. currentPos, lastPos and switchState
 * are shared by every handler: a selection is applied at once, then kept or rolled back when the
 * device acknowledges command 1152.
 */
package com.tg.app.activity.device.settings;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.zaldefen.view.SettingItemSwitchView;
import com.zaldefen.view.SettingItemTextViewEx;
import com.brirolin.base.toolkit.ThreadUtils;
import com.brirolin.module.camera.hub.CameraHub;
import com.tg.app.R;
import com.tg.app.TgSdk;
import com.tg.app.activity.base.DeviceSettingsBaseActivity;
import com.tg.app.camera.AVIOCTRLDEFs;
import com.tg.app.camera.Camera;
import com.tg.app.camera.CameraCommandHelper;
import com.tg.appcommon.android.SoundPlayer;
import com.tg.appcommon.android.ByteUtils;
import com.tg.appcommon.android.TgLogger;
import com.tg.appcommon.android.ToastUtils;
import com.tg.data.bean.DeviceItem;
import com.tg.data.http.entity.AlarmToneCapBean;
import com.tg.data.media.OnICameraListener;

import java.nio.charset.StandardCharsets;

public class LampCrySettingsActivity extends DeviceSettingsBaseActivity implements OnICameraListener {
    /**
     * Position pos (1 to 3) maps to index pos - 1, both in the packet sent to the device and for
     * local preview.
     */
    private static final String[] musicUrls = new String[]{
            "https://cdn.example/sound-desk-lamp/Crymusic001.wav",
            "https://cdn.example/sound-desk-lamp/Crymusic002.wav",
            "https://cdn.example/sound-desk-lamp/Crymusic003.wav"
    };

    private SettingItemSwitchView callSwitch;
    private TextView titleView;
    private LinearLayout contentLayout;
    private Camera camera;

    private DeviceItem deviceItem;

    private SettingItemTextViewEx musicItem1, musicItem2, musicItem3;

    private AlarmToneCapBean alarmToneCap;

    private int deviceState = 0;
    private int currentPos = 1;       // 当前选中的音乐下标, 1~3
    /**
     * This is the committed position: restoreSelection and resetState fall back to it, and it only
     * moves forward in saveState or on a 1155 report.
     */
    private int lastPos = 1;        // 打开之前的音乐下标
    private short switchState = 0;      // 开关状态, 0 = off; 1 = on

    /**
     * One player serves all three preview buttons and is released in onStop.
     */
    private final SoundPlayer player = new SoundPlayer();

    /**
     * This must run before connectCamera, because createCamera needs deviceItem. alarmToneCap is
     * filled later by 1053 replies, and its formats and codecs go into every selection packet.
     */
    private void getIntentData() {
        deviceItem = getIntent().getParcelableExtra("ext_device_info");
        alarmToneCap = new AlarmToneCapBean(deviceItem.uuid, true);
    }

    /**
     * Runs when the device rejects a 1152 command. It moves the highlight back to lastPos and
     * passes isClick false, so resetting the switch does not send another command.
     */
    private void restoreSelection() {
        currentPos = lastPos;
        updateUi(switchState, currentPos, false);
    }

    /**
     * Registration happens before connect() so the later connected state reaches
     * receiveUpdateConnectStates. If the camera is already connected, the same two requests are
     * sent here instead.
     */
    private void connectCamera() {
        camera = CameraHub.getInstance().findCamera(getIntent().getStringExtra("camera_ext_uuid"));
        if (camera == null) {
            camera = CameraHub.getInstance().createCamera(DeviceItem.createBasicDevice(deviceItem));
        }
        camera.registerICameraListener(this);
        if (camera.isConnected()) {
            CameraCommandHelper.requestAlarmToneCapability(camera);
            CameraCommandHelper.setStreamMode(camera, 2);
        } else {
            camera.connect();
        }
    }

    /**
     * Commits after a success acknowledgement: the switch as it stands becomes switchState, and
     * the pending position becomes lastPos.
     */
    private void saveState() {
        switchState = (short) (callSwitch.isChecked() ? 1 : 0);
        lastPos = currentPos;
        setContentVisible(switchState == 1);
    }

    /**
     * A header-only packet carrying the switch byte, sent as 1152. The reply arrives as type 1.
     */
    private void sendCallSwitch(byte isChecked) {
        cancelTimeout();

        byte[] data = AVIOCTRLDEFs.ByteHeaderPacket.encodeHeader(isChecked, (short) 2);
        camera.sendIOCtrl(1152, data);
    }

    /**
     * The content stays hidden until saveState or updateUi shows it again for an "on" state.
     */
    private void hideContent() {
        contentLayout.setVisibility(View.GONE);
        titleView.setVisibility(View.GONE);
    }

    private void setContentVisible(boolean show) {
        contentLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        titleView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * The selection is applied before anything is sent. For example, with currentPos 1, tapping
     * item 3 sets lastPos 1 and currentPos 3. If the device then fails the command,
     * restoreSelection returns to 1. When offline, currentPos is reverted here at once. pos
     * outside 1 to 3 would overrun musicUrls.
     */
    private void selectMusic(int pos) {
        String url = musicUrls[pos - 1];
        lastPos = currentPos;
        currentPos = pos;
        byte[] urlBytes = url.getBytes(StandardCharsets.UTF_8);

        if (!TgSdk.getInstance().isCameraOnline(camera)) {
            currentPos = lastPos;
            showToast(R.string.txt_network_anomaly);
            return;
        }
        if (camera != null) {
            cancelTimeout();
            short urlLength = ByteUtils.bytesToShort(ByteUtils.intToBytesLE(1), 0);
            // The body carries the position, the capability's file formats and codecs, and the URL
            // as UTF-8 bytes.
            byte[] data = AVIOCTRLDEFs.ByteHeaderPacket.encodeBodyPacket(pos, urlLength,
                    alarmToneCap.fileFormats, alarmToneCap.audioCodecs, urlBytes);
            camera.sendIOCtrl(1152, data);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void initView() {
        musicItem1 = findViewById(R.id.rl_music_1);
        musicItem2 = findViewById(R.id.rl_music_2);
        musicItem3 = findViewById(R.id.rl_music_3);
        titleView = findViewById(R.id.tv_title);
        contentLayout = findViewById(R.id.ll_layout);

        musicItem1.setName(getString(R.string.music) + 1);
        musicItem2.setName(getString(R.string.music) + 2);
        musicItem3.setName(getString(R.string.music) + 3);

        // The right arrow works as a radio button. isClick true keeps the switch listener attached
        // during the redraw.
        View image1 = musicItem1.getRightArrow();

        image1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMusic(1);
                updateUi(switchState, currentPos, true);
            }
        });
        // Preview only: the file plays on the phone and nothing is sent to the device.
        musicItem1.getLeftBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                player.playFile(musicUrls[0]);
            }
        });

        View image2 = musicItem2.getRightArrow();

        image2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMusic(2);
                updateUi(switchState, currentPos, true);
            }
        });
        musicItem2.getLeftBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                player.playFile(musicUrls[1]);
            }
        });

        View image3 = musicItem3.getRightArrow();

        image3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMusic(3);
                updateUi(switchState, currentPos, true);
            }
        });
        musicItem3.getLeftBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                player.playFile(musicUrls[2]);
            }
        });

        callSwitch = findViewById(R.id.rl_switch_call);
        callSwitch.setOnCheckedChangeListener(checkedListener);
        // The list stays hidden until a 1155 report says the switch is on.
        hideContent();
    }

    /**
     * Offline, the toggle is flipped back. Online, the list is hidden and the new value is sent;
     * the type 1 acknowledgement then keeps or rolls back the change.
     */
    private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            TgLogger.debugLegacy("compoundButton = " + isChecked);
            if (!TgSdk.getInstance().isCameraOnline(camera)) {
                showToast(R.string.txt_network_anomaly);
                callSwitch.setChecked(!callSwitch.isChecked());
                return;
            }
            hideContent();
            sendCallSwitch((byte) (callSwitch.isChecked() ? 1 : 0));
        }
    };

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature must be requested before super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        hideActionBar();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cry_setting);

        getIntentData();

        connectCamera();

        initView();

        initBackButton();
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    @Override
    protected void onPause() {
        // While paused, this screen is not registered, so replies arriving in that time are not
        // seen.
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
    protected void onStop() {
        super.onStop();
        player.release();
    }

    @Override
    public void receiveIOCtrlData(int type, byte[] data) {
        if (type == 1053) {
            alarmToneCap.receiveIOCtrlData(data);
        } else if (type == 1155) {
            // The 1155 layout is a short switch at offset 0, a short at 2, and a little-endian int
            // position at 4. The position becomes both current and committed.
            switchState = ByteUtils.bytesToShort(data, 0);
            deviceState = ByteUtils.bytesToShort(data, 2);
            int pos = ByteUtils.bytesToIntLEAt(data, 4);
            currentPos = pos;
            lastPos = pos;
            updateUi(switchState, pos, false);
            TgLogger.debugLegacy("type = " + type + ", curPos  = " + currentPos);
        } else if (type == 1) {
            // The type 1 layout is an int command at 0 and an int result at 4, where 0 means
            // success. Acknowledgements for other commands only cancel the timeout.
            cancelTimeout();
            int command_type = ByteUtils.bytesToIntLEAt(data, 0);
            int result = ByteUtils.bytesToIntLEAt(data, 4);
            if (command_type == 1152) {
                TgLogger.debug("TG#", "mDeviceSettingsInfo.deviceStatus=========result =" + result);
                ToastUtils.showToastResOnUi(result == 0 ? R.string.setting_success : R.string.setting_fail);
                if (result == 0) {
                    runOnUiThread(() -> saveState());
                } else {
                    runOnUiThread(() -> restoreSelection());
                }
            }
        }
    }

    @Override
    public void receiveUpdateConnectStates(int state) {
        // Sends the same requests as connectCamera, for cameras that connect after the screen
        // opens.
        if (state == Camera.CONNECTION_STATE_CONNECTED) {
            CameraCommandHelper.requestAlarmToneCapability(camera);
            CameraCommandHelper.setStreamMode(camera, 2);
        }
    }

    @Override
    protected void resetState() {
        currentPos = lastPos;
        updateUi(switchState, currentPos, false);
    }

    /**
     * Clears all three radio icons and then marks pos, so a pos outside 1 to 3 leaves none marked.
     * When isClick is false, the listener is removed before setChecked so that a device report
     * does not echo back as a command. The listener is always reattached afterwards.
     */
    private void updateUi(short state, int pos, boolean isClick) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                musicItem1.setRightArrow(R.drawable.ic_brirolin_global_icon_radio_btn_no);
                musicItem2.setRightArrow(R.drawable.ic_brirolin_global_icon_radio_btn_no);
                musicItem3.setRightArrow(R.drawable.ic_brirolin_global_icon_radio_btn_no);

                if (!isClick) {
                    callSwitch.setOnCheckedChangeListener(null);
                }
                callSwitch.setChecked(state == 1);
                callSwitch.setOnCheckedChangeListener(checkedListener);
                setContentVisible(state == 1);

                if (pos == 1) {
                    musicItem1.setRightArrow(R.drawable.ic_brirolin_global_icon_radio_btn_yes);
                } else if (pos == 2) {
                    musicItem2.setRightArrow(R.drawable.ic_brirolin_global_icon_radio_btn_yes);
                } else if (pos == 3) {
                    musicItem3.setRightArrow(R.drawable.ic_brirolin_global_icon_radio_btn_yes);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
