/*
 * Reset instruction screen shown before scanning a device's QR code again. The next button starts
 * in its off state through DeviceIntentHelper.setButtonStateWithParent and follows a confirmation
 * checkbox. A tap on next opens the scanner with the "wifi_uuid" extra and the "reset" tag. An
 * optional help icon opens a web page with the DeviceSettingsInfo from the launching intent, and
 * the toolbar back button just finishes.
 */
package com.tg.app.activity.device.add;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.annotation.Nullable;

import com.base.BaseActivity;
import com.brirolin.base.toolkit.StringUtils;
import com.tg.app.R;
import com.tg.app.helper.DeviceIntentHelper;
import com.tg.app.helper.GlobalConfigHelper;
import com.tg.app.util.CloudServiceLauncher;
import com.tg.data.bean.DeviceSettingsInfo;

public class ResetDeviceActivity extends BaseActivity {

    private Button nextButton;

    private String wifiUuid;



    /**
     * Must run after setContentView, since every lookup here reads the inflated layout; onCreate
     * calls it in that order.
     */
    @Override
    protected void initView() {
        nextButton = findViewById(R.id.next);
        DeviceIntentHelper.setButtonStateWithParent(nextButton,false);
        nextButton.setOnClickListener(this::onNextClick);

        View helpView = findViewById(R.id.app_icon3);
        // Unlike the other views, the help icon is null-checked, so a layout without it still
        // loads.
        if (helpView != null) {
            helpView.setOnClickListener(this::openHelpPage);
        }

        ((CheckBox) findViewById(R.id.cb_message_filter_device_all)).setOnCheckedChangeListener(this::onDeviceFilterChanged);
        modifyToolBar(null, false);

        findViewById(R.id.back_toolbar).setOnClickListener(this::onBackClick);
    }

    private void onBackClick(View view) {
        finish();
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView; Android throws if a window
        // feature is requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_reset_device);
        if (getIntent() != null) {
            wifiUuid = getIntent().getStringExtra("wifi_uuid");
        }
        hideActionBar();
        initView();
    }

    private void onDeviceFilterChanged(CompoundButton buttonView, boolean isChecked) {

        DeviceIntentHelper.setButtonStateWithParent(nextButton, isChecked);
    }

    private void onNextClick(View view) {

        DeviceIntentHelper.openScanQrcodeWithoutType(this,wifiUuid,"reset");


    }

    private void openHelpPage(View view) {
        Intent intent = new Intent();
        // Read from this activity's own launching intent and forwarded unchanged; it is null when
        // the extra is absent.
        DeviceSettingsInfo deviceInfo = getIntent().getParcelableExtra("settings_ext_device_info");
        intent.putExtra("settings_ext_device_info", deviceInfo);

        String url = GlobalConfigHelper.getInstance().getHowToResetDevice();
        if (StringUtils.isEmpty(url)) {
            url= "#/pages/help/how-to-reset-device";
        }
        CloudServiceLauncher.launchWebPage(this, intent, url, "",0);
    }

}
