/*
 * Shows three night-vision choices as a list above a day/night preview image pair and sends the
 * chosen mode to the camera. Device mode values and list positions differ: mode 0 is position 0,
 * mode 2 is position 1 and mode 1 is position 2, so setNightVisionMode maps mode to row and
 * onItemSelected maps row back to mode. Selecting a row sends command 32792 and records the
 * previous and new mode; a reply of type 32793 stores the new mode in the device info and
 * broadcasts it, while resetState reverts to the previous mode. The camera listener is registered
 * in onCreate and onResume and removed in onPause.
 */
package com.tg.app.activity.device.settings;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.appbase.custom.base.SettingData;
import com.joooonho.SelectableRoundedImageView;
import com.brirolin.module.camera.hub.CameraHub;
import com.tg.app.R;
import com.tg.app.activity.base.DeviceSettingsBaseActivity;
import com.tg.app.adapter.SettingsListAdapter;
import com.tg.app.camera.AVIOCTRLDEFs;
import com.tg.app.camera.Camera;
import com.tg.app.TgSdk;
import com.tg.appcommon.android.BitmapUtils;
import com.tg.appcommon.android.ToastUtils;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.media.OnICameraListener;

import java.util.ArrayList;

/**
 * @des 夜视模式
 */
public class NightVisionActivity extends DeviceSettingsBaseActivity implements OnICameraListener {

    /**
     * Mode before the last send, kept so resetState can revert the view.
     */
    private int previousMode;
    /**
     * Mode last sent, written into mDeviceSettingsInfo when the reply arrives.
     */
    private int currentMode;
    private SelectableRoundedImageView dayImage;
    private SelectableRoundedImageView nightImage;
    private DeviceSettingsInfo mDeviceSettingsInfo;
    private Camera mCamera;
    private SettingsListAdapter settingsAdapter;
    private final ArrayList<SettingData> settingItems = new ArrayList<>();
    /**
     * List row currently highlighted, not a device mode value.
     */
    private int selectedPosition;

    @Override
    protected void initView() {
        modifyToolBar(getString(R.string.settings_night_mode));
        dayImage = findViewById(R.id.night_vision_day);
        nightImage = findViewById(R.id.night_vision_night);
        settingsAdapter = new SettingsListAdapter(settingItems, this);
        settingsAdapter.setFirstItemStyle(true);
        settingsAdapter.setCustomTextSize(true);
        settingsAdapter.setNameTextSize(14.0F);
        settingsAdapter.setMarkTextSize(10.0F);
        ListView listView = findViewById(R.id.night_vision_list);
        listView.setAdapter(settingsAdapter);
        listView.setOnItemClickListener(this::onItemSelected);
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        hideActionBar();
        setContentView(R.layout.activity_night_vision);
        // Must run before initSettingItems, because setNightVisionMode refreshes the images and
        // the adapter created here.
        initView();
        mDeviceSettingsInfo = getIntent().getParcelableExtra("settings_ext_device_info");
        mCamera = mDeviceSettingsInfo == null ? null : CameraHub.getInstance().findCamera(mDeviceSettingsInfo.uuid);
        if (mCamera != null) {
            mCamera.registerICameraListenerAndConnect(this);
        }
        initSettingItems();
        initBackButton();

    }

    @Override
    protected void resetState() {
        // Reverts both the stored mode and the highlighted row to the mode that held before the
        // last send.
        currentMode = previousMode;
        setNightVisionMode(previousMode);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mCamera != null) {
            mCamera.registerICameraListenerAndConnect(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mCamera != null) {
            mCamera.unregisterICameraListener(this);
        }
    }

    private void initSettingItems() {
        int nightVisionType = mDeviceSettingsInfo.nightVision;
        SettingData autoItem = new SettingData(getString(R.string.settings_auto_switch_night_mode), getString(R.string.txt_night_mode_auto_open), 0);
        SettingData alwaysNightItem = new SettingData(getString(R.string.settings_always_night_mode), getString(R.string.txt_night_mode_dark), 0);
        SettingData alwaysDayItem = new SettingData(getString(R.string.settings_close_night_mode), getString(R.string.txt_night_mode_light), 0);
        // Added in the row order that setNightVisionMode and onItemSelected assume: auto, always
        // night, always day.
        settingItems.add(autoItem);
        settingItems.add(alwaysNightItem);
        settingItems.add(alwaysDayItem);
        currentMode = nightVisionType;
        previousMode = nightVisionType;
        setNightVisionMode(nightVisionType);
    }

    @Override
    public void receiveIOCtrlData(int type, byte[] data) {
        // Any reply of this type counts as success; its payload is not read.
        if (type == 32793) {
            runOnUiThread(this::onNightVisionUpdated);
        }
    }

    @Override
    public void receiveUpdateConnectStates(int connectStatus) {

    }

    private void onNightVisionUpdated() {
        cancelTimeout();
        // Stores the mode last sent rather than a value taken from the reply.
        mDeviceSettingsInfo.nightVision = currentMode;
        broadcastSettings(mDeviceSettingsInfo);
    }

    private void setNightVisionMode(int type) {
        // A type other than 0, 1 or 2 leaves selectedPosition unchanged, so the previous row stays
        // highlighted.
        if (type == 0) {
            selectedPosition = 0;
        } else if (type == 1) {
            selectedPosition = 2;
        } else if (type == 2) {
            selectedPosition = 1;
        }
        refreshModeView(selectedPosition);
    }

    private void sendNightVisionCommand(int modeType) {
        if (mCamera != null) {
            // Nothing changes when there is no camera, so previousMode and currentMode only move
            // together with an actual send.
            previousMode = currentMode;
            currentMode = modeType;
            // The mode goes as a single byte through encodeIntWithFlag with 0 as the first
            // argument.
            mCamera.sendIOCtrl(32792, AVIOCTRLDEFs.IntFlagPacket.encodeIntWithFlag(0, (byte) modeType));

        }
    }

    private void refreshModeView(int position) {
        switch (position) {
            case 0:
                findViewById(R.id.night_vision_night_mask).setVisibility(View.GONE);
                dayImage.setImageResource(R.mipmap.night_vision_day);
                BitmapUtils.loadResourceInto(this, nightImage, R.mipmap.night_vision_night);
                break;
            case 1:
                findViewById(R.id.night_vision_night_mask).setVisibility(View.GONE);
                BitmapUtils.loadResourceInto(this, dayImage, R.mipmap.night_vision_day);
                BitmapUtils.loadResourceInto(this, nightImage, R.mipmap.night_vision_night);
                break;
            case 2:
                dayImage.setImageResource(R.mipmap.night_vision_day);
                // Only row 2, always day, shows the mask over the night preview.
                findViewById(R.id.night_vision_night_mask).setVisibility(View.VISIBLE);
                break;
        }

        // Flag 1 marks the chosen row and every other row gets 0.
        for (int i = 0; i < settingItems.size(); i++) {
            if (i == position) {
                settingItems.get(i).setFlag(1);
            } else {
                settingItems.get(i).setFlag(0);
            }
        }
        settingsAdapter.notifyDataSetChanged();

    }

    private void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        final boolean connected = TgSdk.getInstance().isCameraOnline(mCamera);
        if (!connected) {
            if (!isFinishing() && !isDestroyed()) {
                ToastUtils.showToastResOnUi(R.string.txt_network_anomaly);
            }

            return;
        }

        // Guards against a click position beyond the three rows.
        if (position >= settingItems.size()) {
            return;
        }

        selectedPosition = position;
        switch (position) {
            case 0:
                sendNightVisionCommand(0);
                break;
            case 1:
                sendNightVisionCommand(2);
                break;
            case 2:
                sendNightVisionCommand(1);
                break;
        }
        // The view changes right away, before the camera replies; resetState can undo it.
        refreshModeView(selectedPosition);
    }

}
