/*
 * Shows the activity_ap_dis_scan layout with two actions: one reopens the AP device search list
 * and the other opens the device list, both through DeviceIntentHelper.
 */
package com.tg.app.activity.device.add;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.annotation.Nullable;

import com.base.BaseActivity;
import com.tg.app.R;
import com.tg.app.helper.DeviceIntentHelper;

public class DisScanDeviceActivity extends BaseActivity {

    @Override
    public void initView() {
        modifyToolBar(null, false);
        setClickBack(null);
        findViewById(R.id.device_ap_add_back_to_home).setOnClickListener(this::onBackToHomeClick);
        findViewById(R.id.device_ap_add_again).setOnClickListener(this::onAddAgainClick);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, so this order is
        // required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_ap_dis_scan);
        hideActionBar();
        initView();
    }

    private void onAddAgainClick(View view) {
        DeviceIntentHelper.openApSearchDeviceList(this);
    }

    private void onBackToHomeClick(View view) {
        DeviceIntentHelper.openDeviceList(this);
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }
}
