/*
 * Lets the user choose a high, low or off sensitivity level for a camera and keeps the new level
 * only once the camera confirms it. A click marks the new row at once and sends command 1074 with
 * the level. A type 1 reply whose first two little-endian ints are 1074 and 0 commits the level to
 * settingsInfo and broadcasts it, while any other type 1 reply puts the mark back on the fallback
 * row. selectedSensitivity holds the row shown and savedSensitivity the row to fall back to.
 */
package com.tg.app.activity.device.settings;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.appbase.custom.base.SettingData;
import com.brirolin.module.camera.hub.CameraHub;
import com.tg.app.R;
import com.tg.app.TgSdk;
import com.tg.app.activity.base.DeviceSettingsBaseActivity;
import com.tg.app.adapter.SettingsListAdapter;
import com.tg.app.camera.Camera;
import com.tg.app.camera.IntPacketBuilder;
import com.tg.appcommon.android.ByteUtils;
import com.tg.appcommon.android.TgLogger;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.media.OnICameraListener;

import java.util.ArrayList;

public class EmergencySensitivityActivity extends DeviceSettingsBaseActivity implements OnICameraListener {

    public final static String TAG = "EmergencySensitivityActivity";
    private DeviceSettingsInfo settingsInfo;
    private SettingsListAdapter adapter;

    /**
     * The rows are high, low and off, in that order.
     */
    private ArrayList<SettingData> settingDataList = new ArrayList<>();
    private Camera camera;

    /**
     * Looks the camera up again on each resume, so it stays null before the first onResume and
     * whenever settingsInfo is absent.
     */
    private void bindCamera() {
        camera = settingsInfo == null
                ? null
                : CameraHub.getInstance().findCamera(settingsInfo.uuid);
        if (camera != null) {
            camera.registerICameraListenerAndConnect(this);
        }
    }

    /**
     * A stored level of 2 marks row 0, a level of 1 marks row 1, and any other value, such as 0 or
     * 3, marks row 2. settingsInfo must be non-null here, and initView must already have created
     * the adapter.
     */
    private void initSensitivityData() {
        SettingData highItem = new SettingData(getString(R.string.settings_sensitivity_level_high), getString(R.string.settings_sensitivity_level_high_mark), 0);
        SettingData lowItem = new SettingData(getString(R.string.settings_sensitivity_level_low), getString(R.string.settings_sensitivity_level_low_mark), 0);
        SettingData closeItem = new SettingData(getString(R.string.settings_sensitivity_level_close), getString(R.string.settings_sensitivity_level_close_mark), 0);
        settingDataList.add(highItem);
        settingDataList.add(lowItem);
        settingDataList.add(closeItem);

        int sensitivityLevel = settingsInfo.sensitivityLevel;
        switch (sensitivityLevel) {
            case 2:
                selectedSensitivity = 0;
                highItem.setFlag(1);
                break;
            case 1:
                selectedSensitivity = 1;
                lowItem.setFlag(1);
                break;
            default:
                selectedSensitivity = 2;
                closeItem.setFlag(1);
                break;
        }
        savedSensitivity = selectedSensitivity;
        adapter.notifyDataSetChanged();
    }

    /**
     * Does nothing without a camera; the packet pairs the level with a second int of 0.
     */
    private void sendSensitivity(int level) {
        if (camera != null) {
            camera.sendIOCtrl(1074, IntPacketBuilder.buildPairPacket(level, 0));
        }
    }

    /**
     * Gives flag 1 to the given row and flag 0 to the rest, then redraws the list.
     */
    private void updateSelection(int newIndex) {
        for (int i = 0; i < settingDataList.size(); i++) {
            if (i == newIndex) {
                settingDataList.get(i).setFlag(1);
            } else {
                settingDataList.get(i).setFlag(0);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Both are row indices, not levels: row 0 is level 2, row 1 is level 1 and row 2 is level 0.
     */
    private int selectedSensitivity;
    private int savedSensitivity;

    @Override
    protected void initView() {
        modifyToolBar(R.string.settings_sensitivity_title);
        adapter = new SettingsListAdapter(settingDataList, this);
        ListView sensitivity = findViewById(R.id.emergency_sensitivity_list);
        sensitivity.setAdapter(adapter);
        sensitivity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // When the camera is offline the mark returns to the fallback row and nothing is
                // sent.
                if (!TgSdk.getInstance().isCameraOnline(camera)) {
                    selectedSensitivity = savedSensitivity;
                    updateSelection(selectedSensitivity);
                    showToast(R.string.txt_network_anomaly);
                    return;
                }
                // The row shown now becomes the fallback before the switch: with row 2 shown,
                // tapping row 0 makes row 2 the fallback and sends level 2.
                savedSensitivity = selectedSensitivity;
                selectedSensitivity = i;
                updateSelection(selectedSensitivity);
                switch (i) {
                    case 0:
                        sendSensitivity(2);
                        break;
                    case 1:
                        sendSensitivity(1);
                        break;
                    case 2:
                        sendSensitivity(0);
                        break;
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        hideActionBar();
        setContentView(R.layout.emergency_sensitivity);
        // The views and the adapter are created before initSensitivityData, because that method
        // calls adapter.notifyDataSetChanged.
        initView();
        settingsInfo = getIntent().getParcelableExtra("settings_ext_device_info");
        initSensitivityData();
        initBackButton();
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
        bindCamera();
    }

    @Override
    public void receiveIOCtrlData(int type, final byte[] data) {
        TgLogger.debug(TAG, "type = " + type);
        // Only type 1 replies are read, and they are handled on the UI thread because they change
        // the list marks and the settings.
        if (type == 1) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // cancelTimeout runs for every type 1 reply, whatever its outcome.
                    cancelTimeout();
                    // Reply layout: the command id sits at byte 0 and the result at byte 4, both
                    // little-endian ints.
                    final int command = ByteUtils.bytesToIntLEAt(data, 0);
                    final int result = ByteUtils.bytesToIntLEAt(data, 4);
                    TgLogger.debug(TAG, "command = " + command + ", result =" + result);
                    // On success the shown row's level is committed and that row becomes the
                    // fallback; a failure, or a reply for another command, restores the fallback
                    // row instead.
                    if (command == 1074 && result == 0) {
                        switch (selectedSensitivity) {
                            case 0:
                                settingsInfo.sensitivityLevel = 2;
                                break;
                            case 1:
                                settingsInfo.sensitivityLevel = 1;
                                break;
                            case 2:
                                settingsInfo.sensitivityLevel = 0;
                                break;
                        }
                        savedSensitivity = selectedSensitivity;
                        broadcastSettings(settingsInfo);
                    } else {
                        selectedSensitivity = savedSensitivity;
                        updateSelection(selectedSensitivity);
                    }
                }
            });
        }
    }

    @Override
    public void receiveUpdateConnectStates(int state) {
        TgLogger.debugLegacy("==== state = " + state);
    }

    @Override
    protected void resetState() {
    }
}
