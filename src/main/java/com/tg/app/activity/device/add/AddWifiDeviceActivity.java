/*
 * Lets the user pick how a Wi-Fi device will be added: QR code, AP mode or LAN. Each choice reads
 * the add-device record from AddDeviceStore, writes a source tag for that choice, opens the
 * matching flow through DeviceIntentHelper and saves the record back. When the store has no
 * record, the flow still opens and nothing is saved. This screen does not finish on a choice, so
 * going back from a flow returns here.
 */
package com.tg.app.activity.device.add;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.base.BaseActivity;
import com.brirolin.module.camera.hub.CameraHub;
import com.tg.app.R;
import com.tg.app.helper.DeviceIntentHelper;

import adddevice.AddDeviceInfo;
import adddevice.AddDeviceStore;

/**
 * @description: 新增wifi设备界面，选择扫描二维码、AP模式或局域网模式
 */
public class AddWifiDeviceActivity extends BaseActivity implements View.OnClickListener {

    /**
     * init view
     */
    @Override
    protected void initView() {
        findViewById(R.id.ap_add_rel).setOnClickListener(this);
        findViewById(R.id.qrcode_add_rel).setOnClickListener(this);
        findViewById(R.id.rl_choose_lan).setOnClickListener(this);
        findViewById(R.id.back_toolbar).setOnClickListener(this);

        View qrline = findViewById(R.id.qrcode_wired_sp_line);
        // The three option rows and the QR divider line are made visible here, whatever the
        // layout's defaults are.
        findViewById(R.id.ap_add_rel).setVisibility(View.VISIBLE);
        findViewById(R.id.qrcode_add_rel).setVisibility(View.VISIBLE);
        findViewById(R.id.rl_choose_lan).setVisibility(View.VISIBLE);
        qrline.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ap_add_rel) {  // ap模式
            onApChosen();
        } else if (id == R.id.qrcode_add_rel) {  // 二维码模式
            onQrcodeChosen();
        } else if (id == R.id.rl_choose_lan) {  // 局域网模式
            onLanChosen();
        } else if (id == R.id.back_toolbar) {   // 返回
            finish();
        }
    }

    private void onLanChosen() {
        AddDeviceInfo info = AddDeviceStore.getInstance().getDeviceInfo();
        // The LAN tab is opened before the source is set; the record is still tagged "wifi_lan"
        // and saved right afterwards.
        DeviceIntentHelper.openAddFragmentTab(this, AddFragmentTabActivity.ADD_TYPE_LAN);
        if (info != null) {
            info.source = "wifi_lan";
        }
        if (info != null) {
            AddDeviceStore.getInstance().saveDeviceInfo(info);
        }
    }

    private void onQrcodeChosen() {
        AddDeviceInfo info = AddDeviceStore.getInstance().getDeviceInfo();
        if (info != null) {
            info.source = "wifi_device_scan";
        }
        DeviceIntentHelper.openAddFragmentTab(this, AddFragmentTabActivity.ADD_TYPE_QR);
        if (info != null) {
            AddDeviceStore.getInstance().saveDeviceInfo(info);
        }
    }

    private void onApChosen() {
        AddDeviceInfo info = AddDeviceStore.getInstance().getDeviceInfo();
        // With LAN search enabled, the source is not changed, so the record keeps whatever source
        // it already had, yet it is still saved again.
        if (!CameraHub.getInstance().isLanSearchEnabled()) {
            if (info != null) {
                info.source = "wifi_ap";
            }
        }
        DeviceIntentHelper.openAddDevice(this);
        if (info != null) {
            AddDeviceStore.getInstance().saveDeviceInfo(info);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The window pans rather than resizes when the soft keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_add_wifi_device);
        hideActionBar();
        initView();
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }
}
