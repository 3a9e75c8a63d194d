/*
 * Lets the user pick the device's double-light mode, set the light intensity and open the light
 * timing setup. The mode list rows map to device mode values; tapping a row sends the mode command
 * and marks the row at once. A later reply of type 32789 saves the mode into DeviceSettingsInfo,
 * and canExit returns that info to the caller. Light feature data lives in a stored DeviceFeature
 * record: replies of type 853 refresh it into the slider, and a successful reply to command 850
 * writes it back to the store. Camera replies come in on a background thread, so all view updates
 * are posted to the UI thread.
 */
package com.tg.app.activity.device.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.appbase.custom.base.SettingData;
import com.zaldefen.view.SettingItemTextViewEx;
import com.brirolin.base.toolkit.ThreadUtils;
import com.brirolin.module.camera.hub.CameraHub;
import com.brirolin.module.device.feature.DeviceFeature;
import com.brirolin.module.device.feature.DeviceFeatureObjectBox;
import com.brirolin.module.device.feature.DeviceFeature_;
import com.tg.app.R;
import com.tg.app.activity.base.DeviceSettingsBaseActivity;
import com.tg.app.activity.device.DeviceSettingHelper;
import com.tg.app.adapter.SettingsListAdapter;
import com.tg.app.camera.AVIOCTRLDEFs;
import com.tg.app.camera.Camera;
import com.tg.app.camera.CameraCommandHelper;
import com.tg.app.helper.DeviceFeatureUtils;
import com.tg.app.TgSdk;
import com.tg.appcommon.android.ByteUtils;
import com.tg.appcommon.android.ResourceUtil;
import com.tg.appcommon.android.TgLogger;
import com.tg.appcommon.android.ToastUtils;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.media.OnICameraListener;
import com.widget.RangeSeekBar;
import com.widget.OnRangeChangedListener;

import io.objectbox.Box;

import java.util.ArrayList;

public class DoubleLightActivity extends DeviceSettingsBaseActivity implements OnICameraListener {
    private SettingsListAdapter adapter;
    private final ArrayList<SettingData> settingDataList = new ArrayList<>();

    private SettingItemTextViewEx timesItem;
    private DeviceSettingsInfo deviceSettings;
    private Camera camera;
    /**
     * Row in settingDataList, not a device mode value; the two are converted by onModeItemClick
     * and setSelectedIndex.
     */
    private int selectedIndex;
    /**
     * The mode in effect before the last setLightMode call; resetState falls back to it.
     */
    private int previousMode;
    private int currentMode;

    private TextView progressText;
    private LinearLayout lightModeLayout;

    private RangeSeekBar seekBar;

    private DeviceFeature deviceFeature;
    private DeviceItem deviceItem;

    /**
     * List positions and device modes differ: position 0 (auto) sends 2, 1 (always on) sends 1, 2
     * (always off) sends 0, and 3 (timer) sends 3. The row is marked before any reply, and an
     * offline camera only shows a toast and changes nothing.
     */
    private void onModeItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!TgSdk.getInstance().isCameraOnline(camera)) {
            ToastUtils.showToastResOnUi(R.string.txt_network_anomaly);
            return;
        }
        selectedIndex = position;
        switch (position) {
            case 0:
                setLightMode(2);
                break;
            case 2:
                setLightMode(0);
                break;
            case 1:
                setLightMode(1);
                break;
            case 3:
                setLightMode(3);
                break;
            default:
                break;
        }
        refreshModeFlags(selectedIndex);
    }

    /**
     * Inverse of the mapping in onModeItemClick, so mode 2 selects row 0. A mode outside 0..3
     * leaves selectedIndex as it was, but the flags are still redrawn.
     */
    private void setSelectedIndex(int currentMode){

        if(currentMode == 1){
            selectedIndex = 1;
        } else if (currentMode == 2){
            selectedIndex = 0;
        } else if (currentMode == 0){
            selectedIndex = 2;
        } else if (currentMode == 3){
            selectedIndex = 3;
        }
        refreshModeFlags(selectedIndex);
    }

    /**
     * Drags only update the percentage text; the value is sent once the thumb is released, in
     * onStopTrackingTouch.
     */
    private final OnRangeChangedListener rangeChangeListener = new OnRangeChangedListener() {
        @Override
        public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
            TgLogger.debugLegacy("isFromUser:" + isFromUser + ",leftValue = " + leftValue + ", right = " + rightValue + ", seekbar-left = " + view.getLeftSeekBar().getProgress());
            if (isFromUser) {
                // The float is cut off to an int, and anything below 1 is shown as 1, so 0.7 shows
                // "1%".
                int intensity = (int) leftValue;
                if (intensity < 1) {
                    intensity = 1;
                }
                progressText.setText(intensity + "%");
            }
        }

        @Override
        public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
            TgLogger.debugLegacy("isLeft = " + isLeft);
            if (isLeft) {
                // The raw progress is used here, without the display clamp, and it is stored into
                // deviceFeature before sending. The on, mode and delay flags are sent with their
                // stored values so only intensity changes. Nothing is sent while the camera is not
                // connected.
                float val = view.getLeftSeekBar().getProgress();
                TgLogger.debugLegacy("val = " + view.getLeftSeekBar().getProgress());
                if (deviceFeature != null && camera != null && camera.isConnected()) {
                    // intensity flag
                    deviceFeature.lightFMask = 5;
                    deviceFeature.lightIntensity = (byte) val;
                    CameraCommandHelper.setLightState(camera, (short) deviceFeature.lightId, (short) deviceFeature.lightFMask, (byte) (deviceFeature.lightOn ? 0x1 : 0x0),
                            (byte) (deviceFeature.lightMode ? 0x01 : 0x00), (byte) (deviceFeature.lightDelayShutdown ? 0x01 : 0x00), (byte) deviceFeature.lightIntensity);
                }
            }
        }

        @Override
        public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

        }

        public float adjustValue(float val) {
            return val;
        }
    };

    /**
     * Callers must make sure deviceFeature is not null. The clamp to at least 1 is written back
     * into the feature, so a stored 0 becomes 1 here.
     */
    private void updateSeekBarFromFeature() {
        if (deviceFeature.lightIntensity < 1) {
            deviceFeature.lightIntensity = 1;
        }
        String text = String.valueOf(deviceFeature.lightIntensity);
        seekBar.setProgress(deviceFeature.lightIntensity);
        progressText.setText(text + "%");
    }

    /**
     * Exactly one row gets flag 1. The timing entry row shows only when row 3, the timer mode, is
     * selected.
     */
    private void refreshModeFlags(int position) {
        for (int i = 0; i < settingDataList.size(); i++) {
            if (i == position) {
                settingDataList.get(i).setFlag(1);
            } else {
                settingDataList.get(i).setFlag(0);
            }
        }

        timesItem.setVisibility(position == 3 ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();

    }

    /**
     * Clears the pending timeout and sends the settings, creating a settings object if the intent
     * had none, so later saves and canExit see the new doubleLight value.
     */
    private void saveSettings() {
        cancelTimeout();
        if (deviceSettings == null) {
            deviceSettings = new DeviceSettingsInfo();
        }
        deviceSettings.doubleLight = currentMode;

        broadcastSettings(deviceSettings);
    }

    /**
     * Keeps the old mode in previousMode before switching, so resetState can undo a change the
     * device never confirmed.
     */
    private void setLightMode(final int mode) {
        if (camera == null) {
            return;
        }
        previousMode = currentMode;
        currentMode = mode;
        // double-light mode setup request
        camera.sendIOCtrl(32788,
                AVIOCTRLDEFs.IntHeaderRecord.encodeHeaderRecord(mode));
    }

    private void initModeList() {
        modifyToolBar(R.string.settings_light_mode);

        // With no settings extra the mode starts at 0, which selects the always-off row.
        int mode = 0;
        if (deviceSettings != null) {
            mode = deviceSettings.doubleLight;
        }
        SettingData alltime = new SettingData(getString(R.string.open_alltime), 0);
        SettingData always = new SettingData(getString(R.string.always_off), 0);
        SettingData auto = new SettingData(getString(R.string.auto), 0);
        auto.setMark(getString(R.string.settings_double_light_auto_mark));
        // The order of adds fixes the positions used in onModeItemClick: auto, always on, always
        // off, then timer when the feature allows it.
        settingDataList.add(auto);
        settingDataList.add(alltime);
        settingDataList.add(always);

        // Without timer support the list has only three rows, so mode 3 can be selected, but no
        // row 3 exists to mark.
        if (DeviceFeatureUtils.isDoubleLightTimer(deviceFeature)) {
            SettingData timer = new SettingData(getString(R.string.settings_open_regularly), 0);
            settingDataList.add(timer);
        } else {
            timesItem.setVisibility(View.GONE);
        }

        lightModeLayout.setVisibility(DeviceFeatureUtils.isDoubleLightDim(
                deviceFeature
        ) ? View.VISIBLE : View.GONE);

        previousMode = mode;
        currentMode = mode;
        setSelectedIndex(mode);

    }

    @Override
    protected void initView() {
        // initView runs before initModeList, which needs timesItem, lightModeLayout and the
        // adapter set up here.
        adapter = new SettingsListAdapter(settingDataList, this);
        adapter.setCustomTextSize(true);
        adapter.setNameTextSize(14);
        adapter.setMarkTextSize(10);
        timesItem = findViewById(R.id.rl_settings_times);
        lightModeLayout = findViewById(R.id.ll_1);
        seekBar = findViewById(R.id.sb_single);
        seekBar.setOnRangeChangedListener(rangeChangeListener);
        progressText = findViewById(R.id.txt_progress);

        ListView listView = findViewById(R.id.double_light_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this::onModeItemClick);
        timesItem.setOnClickListener(this::onTimesClick);
        // When the feature record exists, its stored intensity is shown at once, before any reply
        // from the device.
        if (deviceFeature != null) {
            postSeekBarUpdate();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        hideActionBar();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_double_light);
        deviceSettings = getIntent().getParcelableExtra("settings_ext_device_info");
        deviceItem = getIntent().getParcelableExtra("ext_device_info");
        // Both lookups need the uuid from the settings extra; without it the page runs with no
        // camera and no feature, and mode taps then show the network toast.
        camera = deviceSettings == null ? null : CameraHub.getInstance().findCamera(deviceSettings.uuid);
        deviceFeature = deviceSettings == null ? null : DeviceFeatureObjectBox.getDeviceFeature().query().equal(DeviceFeature_.uuid, deviceSettings.uuid).build().findFirst();

        initView();
        if (camera != null) {
            camera.registerICameraListenerAndConnect(this);
        }
        initModeList();
        initBackButton();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also removed in onDestroy, in addition to onPause.
        if (camera != null) {
            camera.unregisterICameraListener(this);
        }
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
            // Connects if needed. The light state and flags are only asked for right away when
            // already connected; otherwise receiveUpdateConnectStates sends them once the
            // connection is made.
            camera.registerICameraListenerAndConnect(this);
            if (camera.isConnected()) {
                CameraCommandHelper.requestLightState(camera);
                CameraCommandHelper.sendPtzFlags(camera);
            }
        }
    }

    @Override
    public void receiveIOCtrlData(int type, byte[] data) {
        TgLogger.debug("LightTimesActivity", "DoubleLightActivity.receiveIOCtrlData....");
        if (type == 1163) {
            // timing entries: count the enabled ones
            int size = (data != null && data.length >= 8) ? ByteUtils.bytesToIntLEAt(data, 4) : 0;
            TgLogger.debug("LightTimesActivity", "DoubleLightActivity.receiveIOCtrlData.size = " + size);
            int offset = 8;
            int count = 0;
            // Entries follow the header, each starting with its own length. The enabled status is
            // a short at byte 12 of the entry, so 14 bytes must remain. For example, 40 bytes
            // holding two 16-byte entries read offsets 8 and 24, since 24 + 14 = 38 fits.
            for (int i = 0; i < size && offset + 14 <= data.length; i++) {
                int itemSize = ByteUtils.bytesToIntLEAt(data, offset);
                short status = ByteUtils.bytesToShort(data, offset + 12);
                if (status == 1) {
                    count++;
                }
                // The status of the current entry is already counted before this check. A zero,
                // negative or oversized length then stops the walk, so a bad length cannot loop
                // forever or move past the buffer.
                if (itemSize <= 0 || itemSize > data.length - offset) {
                    break;
                }
                offset += itemSize;
            }
            // Copied into a final local so the UI runnable can use it; the mark shows the count,
            // or the not-selected text when the count is 0.
            final int selectedCount = count;
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (selectedCount > 0) {
                        String text = ResourceUtil.getStringWithArgs(R.string.time_action_selected_count, selectedCount);
                        timesItem.setMark(text);
                        timesItem.setMarkColor(ResourceUtil.getResources().getColor(R.color.global_customize_fixed_color_dark_gray));
                    } else {
                        timesItem.setMark(R.string.not_select_times);
                        timesItem.setMarkColor(ResourceUtil.getResources().getColor(R.color.about_version_news_tips_bg));
                    }
                }
            });
        } else if (type == 32789) {
            // This reply type is what saves the mode set by setLightMode. It runs on the UI thread
            // because saveSettings touches the view and timeout state.
            runOnUiThread(this::saveSettings);
        } else if (type == 853) {
            // The reply is parsed into the stored feature in memory only. It is written to the
            // store only after a successful command 850 result, handled below.
            if (deviceFeature != null) {
                CameraCommandHelper.parseLightFeature(data, deviceFeature);
                postSeekBarUpdate();
            }
        } else if (type == 1) {
            // command result: persist the feature once the light flags were accepted
            int command = ByteUtils.bytesToIntLEAt(data, 0);
            int result = ByteUtils.bytesToIntLEAt(data, 4);
            if (command == 850
                    && result == 0 && deviceFeature != null) {
                Box<DeviceFeature> deviceFeatures = DeviceFeatureObjectBox.getDeviceFeature();
                if (deviceFeatures != null) {
                    deviceFeatures.put(deviceFeature);
                }
            }
        }

    }

    @Override
    public void receiveUpdateConnectStates(int status) {
        // The same requests as in onResume, for the case where the connection was not ready when
        // the page resumed.
        if (status == Camera.CONNECTION_STATE_CONNECTED) {
            CameraCommandHelper.requestLightState(camera);
            CameraCommandHelper.sendPtzFlags(camera);
        }
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    /**
     * The settings, including any saved doubleLight value, are always returned as RESULT_OK,
     * whether or not the mode changed.
     */
    @Override
    protected boolean canExit() {
        Intent data = new Intent();
        data.putExtra("settings_ext_device_info", deviceSettings);
        setResult(Activity.RESULT_OK, data);
        return super.canExit();
    }


    private void onTimesClick(View v) {
        // Opens the timing entry settings for this device, titled with the times string. Their
        // count shows up on this row through the 1163 reply.
        DeviceSettingHelper.jumpToSettingWithTitle(this, 316,
                deviceSettings, deviceItem,
                ResourceUtil.getString(R.string.settings_times));
    }

    /**
     * Puts currentMode back to the mode before the last setLightMode call and marks its row again,
     * undoing the early selection made in onModeItemClick.
     */
    @Override
    protected void resetState() {
        currentMode = previousMode;
        setSelectedIndex(previousMode);
    }

    /**
     * Posted because it is called from the camera reply thread as well as from initView.
     */
    private void postSeekBarUpdate(){
        ThreadUtils.runOnUiThread(this::updateSeekBarFromFeature);
    }
}
