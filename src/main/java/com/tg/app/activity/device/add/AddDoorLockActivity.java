/*
 * Offers ways to add a door lock, lock bell or lamp device: AP hotspot setup, QR scan, and
 * Bluetooth in brand-suffix builds. The FROM_DEVICE_EXTRA value read in onCreate decides where
 * each path leads. The lamp value sends AP setup to a lamp guide and sends scans to the QR tab.
 * Before navigating, each path tags the shared AddDeviceInfo with a source string and saves it
 * back to AddDeviceStore.
 */
package com.tg.app.activity.device.add;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.base.BaseActivity;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.module.camera.hub.CameraHub;
import com.tg.app.R;
import com.tg.app.helper.AppVariantHelper;
import com.tg.app.helper.DeviceIntentHelper;

import adddevice.AddDeviceInfo;
import adddevice.AddDeviceStore;

public class AddDoorLockActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Extra key under which callers pass one of the FROM_DEVICE_* values below.
     */
    public static final String FROM_DEVICE_EXTRA = "add_from_device";//来自设备
    public static final String FROM_DEVICE_LAMP = "add_from_device_lamp";//来自路灯
    public static final String FROM_DEVICE_BLUETOOTH = "add_from_device_bluetooth";//来自蓝牙
    public static final String FROM_DEVICE_LOCKBELL = "add_from_device_lockbell";   // 来自门铃锁

    /**
     * Null when the extra is missing, and it is compared only against FROM_DEVICE_LAMP.
     */
    private String addFromDevice;

    @Override
    protected void initView() {
        findViewById(R.id.ap_add_rel).setOnClickListener(this);
        findViewById(R.id.qrcode_add_rel).setOnClickListener(this);
        findViewById(R.id.back_toolbar).setOnClickListener(this);
        findViewById(R.id.bluetooth_add_rel).setOnClickListener(this);

        // The Bluetooth row appears only in brand-suffix builds and is hidden in every other
        // build.
        findViewById(R.id.bluetooth_add_rel).setVisibility(AppVariantHelper.isBrandSuffixApp() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ap_add_rel) {
            startApSetup();
        } else if(id == R.id.qrcode_add_rel){
            startQrScan();
        } else if(id == R.id.back_toolbar){
            finish();
        } else if(id == R.id.bluetooth_add_rel){
            startDeviceScan(AddDoorLockActivity.FROM_DEVICE_BLUETOOTH);
        }
    }

    private void startQrScan() {
        // A QR scan is the device scan with an empty type, while the Bluetooth row passes
        // FROM_DEVICE_BLUETOOTH.
        startDeviceScan("");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_add_doorlock_device);
        if(null != getIntent()) {
            addFromDevice = getIntent().getStringExtra(FROM_DEVICE_EXTRA);
        }
        hideActionBar();
        initView();
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }


    private void startDeviceScan(String type) {
        AddDeviceInfo info = AddDeviceStore.getInstance().getDeviceInfo();
        // The source is saved before leaving so the next screen can read it, and with no record
        // nothing is tagged.
        if (info != null) {
            info.source = "door_lock_device_scan";
            AddDeviceStore.getInstance().saveDeviceInfo(info);
        }

        // For the lamp, the type argument is dropped and the QR tab opens instead of the lock bell
        // screen.
        if (StringUtils.equalsSafe(addFromDevice, FROM_DEVICE_LAMP)) {
            DeviceIntentHelper.openAddFragmentTab(this, AddFragmentTabActivity.ADD_TYPE_QR);
        } else {
            DeviceIntentHelper.openAddLockBell(this, type);
        }
    }

    private void startApSetup() {
        AddDeviceInfo info = AddDeviceStore.getInstance().getDeviceInfo();
        // The source is tagged only when LAN search is off, but the record is saved afterwards in
        // both cases.
        if (!CameraHub.getInstance().isLanSearchEnabled() && info != null) {
            info.source = "door_lock_ap";
        }

        Intent intent = new Intent();
        intent.setClass(AddDoorLockActivity.this, ApGuideActivity.class);

        // The lamp uses guide type 3 with LampCamWifi, and any other origin uses guide type 2 with
        // lockbell; for example, the empty extra sent by the doorbell row takes type 2.
        if (StringUtils.equalsSafe(addFromDevice, FROM_DEVICE_LAMP)) {
            intent.putExtra("ap_guide_type", 3);
            intent.putExtra("ApSetWifiActivity_EXT_DEVICE_TYPE", "LampCamWifi");
        } else {
            intent.putExtra("ap_guide_type", 2);
            intent.putExtra("ApSetWifiActivity_EXT_DEVICE_TYPE", "lockbell");
        }
        AddDoorLockActivity.this.startActivity(intent);
        if (info != null) {
            AddDeviceStore.getInstance().saveDeviceInfo(info);
        }
    }

}
