/*
 * Shows a light-settings menu with two rows summarising a device's night-vision and double-light
 * modes, and opens the matching sub-screen for each. DeviceSettingsInfo arrives in the intent and
 * is replaced in two ways: by the DoubleLightActivity result, or by a settings broadcast that also
 * saves it. The first stored DeviceFeature whose uuid matches the device hides the rows its flags
 * turn off. The summaries are redrawn from settingsInfo in onCreate, onResume, onActivityResult
 * and the receiver.
 */
package com.tg.app.activity.device.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.annotation.Nullable;

import com.zaldefen.view.SettingItemTextView;
import com.brirolin.module.device.feature.DeviceFeature;
import com.brirolin.module.device.feature.DeviceFeatureObjectBox;
import com.brirolin.module.device.feature.DeviceFeature_;
import com.tg.app.R;
import com.tg.app.activity.base.DeviceSettingsBaseActivity;
import com.tg.app.activity.device.DeviceSettingHelper;
import com.tg.app.util.AnalyticsUtil;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceSettingsInfo;

import io.objectbox.Box;

/**
 * 灯光设置界面
 */

public class LightSettingsActivity extends DeviceSettingsBaseActivity {

    private SettingItemTextView nightVisionItem;

    private SettingItemTextView doubleLightItem;
    private DeviceSettingsInfo settingsInfo;
    private DeviceItem deviceItem;

    private DeviceSettingHelper.SettingReceiver receiver;

    //打开夜视设置
    private void openNightVision(View view) {
        DeviceSettingHelper.jumpToSetting(this, 10,
                settingsInfo, deviceItem);

        AnalyticsUtil.trackClick("device_settings", "night_vision");
    }

    /**
     * Value 0 shows auto switch and 1 shows closed; any other value, or a null settingsInfo, shows
     * always night mode. Calling this from onResume refreshes the row after returning from the
     * night-vision screen.
     */
    private void updateNightVisionText() {
        int nightVisionRes = R.string.settings_always_night_mode;
        if (settingsInfo != null && settingsInfo.nightVision == 0) {
            nightVisionRes = R.string.settings_auto_switch_night_mode;
        } else if (settingsInfo != null && settingsInfo.nightVision == 1) {
            nightVisionRes = R.string.settings_close_night_mode;
        }
        nightVisionItem.setContent(nightVisionRes);
    }

    private void setListeners() {
        doubleLightItem.setOnClickListener(this::openDoubleLight);
        nightVisionItem.setOnClickListener(this::openNightVision);
    }

    /**
     * Values 0 to 3 map to always off, always on, auto and scheduled.
     */
    private void updateDoubleLightText() {
        int lightRes = 0;
        if (settingsInfo != null && settingsInfo.doubleLight == 1) {
            lightRes = R.string.open_alltime;
        } else if (settingsInfo != null && settingsInfo.doubleLight == 0) {
            lightRes = R.string.always_off;
        } else if (settingsInfo != null && settingsInfo.doubleLight == 2) {
            lightRes = R.string.auto;
        } else if (settingsInfo != null && settingsInfo.doubleLight == 3) {
            lightRes = R.string.settings_open_regularly;
        }
        doubleLightItem.setContent(lightRes);
    }

    /**
     * Passes the current settings, camera uuid and device. Request code 0 comes back in
     * onActivityResult.
     */
    private void openDoubleLight(View view) {
        Intent intent = new Intent(getBaseContext(), DoubleLightActivity.class);
        intent.putExtra("settings_ext_device_info", settingsInfo);
        intent.putExtra("camera_ext_uuid", getIntent().getStringExtra("camera_ext_uuid"));
        intent.putExtra("ext_device_info", deviceItem);
        startActivityForResult(intent, 0);
    }

    @Override
    protected void initView() {
        modifyToolBar(R.string.settings_light_settings);
        nightVisionItem = findViewById(R.id.rl_settings_night_vision);
        doubleLightItem = findViewById(R.id.rl_settings_double_light);

        setListeners();

        initBackButton();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK replaces settingsInfo. Only the double-light row is redrawn here; the
        // night-vision row is redrawn by onResume.
        if (resultCode == RESULT_OK) {
            settingsInfo = data.getParcelableExtra("settings_ext_device_info");
            updateDoubleLightText();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        hideActionBar();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_light_settings);
        // initView runs before the extras are read. This is fine because the listeners read
        // settingsInfo only when clicked.
        initView();
        deviceItem = getIntent().getParcelableExtra("ext_device_info");
        settingsInfo = getIntent().getParcelableExtra("settings_ext_device_info");

        if (deviceItem != null) {
            Box<DeviceFeature> box = DeviceFeatureObjectBox.getDeviceFeature();
            if (box != null) {
                DeviceFeature feature = box.query()
                        .equal(DeviceFeature_.uuid, deviceItem.uuid)
                        .build().findFirst();

                // If no feature record or box exists, both rows stay visible.
                if (feature != null) {
                    if (!feature.doubleLight) {
                        doubleLightItem.setVisibility(View.GONE);
                    }
                    if (!feature.dayNight) {
                        nightVisionItem.setVisibility(View.GONE);
                        doubleLightItem.hideLine(false);
                    }
                }
            }
        }

        updateDoubleLightText();
        registerReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(receiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateNightVisionText();
    }

    @Override
    protected void resetState() {
        // empty
    }

    private void registerReceiver() {
        // An incoming settings object takes over the current id, so the saved record keeps it.
        // Only the night-vision text is refreshed afterwards.
        receiver = DeviceSettingHelper.registerSettingReceiver(this, (context, intent) -> {
            String action = intent.getAction();
            if ("Intent_action_device_settings".equals(action)) {
                DeviceSettingsInfo info = intent.getParcelableExtra("settings_ext_device_info");
                if (info != null) {
                    if (settingsInfo != null) {
                        info.id = settingsInfo.id;
                    }
                    settingsInfo = info;
                    DeviceSettingHelper.saveDeviceSettings(null, settingsInfo);
                    updateNightVisionText();
                }
            }
        });
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }
}
