/*
 * Lets the user choose whether the screen swap view is shown, per device uuid and signed-in user
 * id, storing the choice through DeviceIntentHelper. onCreate reads the settings and user id
 * first, then builds the switch and loads the stored value into it with the change listener
 * detached.
 */
package com.tg.app.activity.device.settings;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;

import androidx.annotation.Nullable;

import com.zaldefen.view.SettingItemSwitchView;
import com.brirolin.base.toolkit.PreferenceUtils;
import com.tg.app.R;
import com.tg.app.activity.base.DeviceSettingsBaseActivity;
import com.tg.app.helper.DeviceIntentHelper;
import com.tg.data.bean.DeviceSettingsInfo;

/**
 * 屏幕翻转设置页面
 */
public class ScreenSwapActivity extends DeviceSettingsBaseActivity {


    public static final String KEY_PREFIX = "ScreenSwapActivity_";

    private DeviceSettingsInfo settingsInfo;
    private SettingItemSwitchView swapSwitch;
    /**
     * Read from preferences under pre_user_id; together with the device uuid it keys the stored
     * choice.
     */
    private int userId;

    private final CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Each checked change is written while this listener is attached. Without settings
            // there is no uuid to key the choice, so nothing is stored.
            if (settingsInfo != null) {
                DeviceIntentHelper.setScreenSwapShown(ScreenSwapActivity.this, settingsInfo.uuid, userId, isChecked);
            }
        }
    };

    public ScreenSwapActivity() {
        userId = 0;
    }

    @Override
    public void initView() {
        swapSwitch = findViewById(R.id.rl_screen_swap);
        swapSwitch.setOnClickListener(this::onSwapClick);
        swapSwitch.setOnCheckedChangeListener(checkedListener);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_screen_swap);
        hideActionBar();
        // Must run before initView and refreshSwitchState, which need settingsInfo and userId.
        getIntentData();
        initView();
        refreshSwitchState();
        initBackButton();
    }

    private void getIntentData() {
        settingsInfo = getIntent().getParcelableExtra("settings_ext_device_info");
        userId = PreferenceUtils.getInt(this, "pre_user_id");
    }

    private void onSwapClick(View v) {
        if (settingsInfo != null) {
            DeviceIntentHelper.setScreenSwapShown(this, settingsInfo.uuid, userId, swapSwitch.isChecked());
        }
    }

    @SuppressLint("SetTextI18n")
    private void refreshSwitchState() {
        if (this.settingsInfo != null) {
            boolean isScreenRotate = DeviceIntentHelper.isScreenSwapShown(
                    this, settingsInfo.uuid, userId);
            // Detached while the stored value is loaded, so setting it does not write the same
            // value straight back.
            swapSwitch.setOnCheckedChangeListener(null);
            swapSwitch.setChecked(isScreenRotate);
            swapSwitch.setOnCheckedChangeListener(checkedListener);
        }
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }
}
