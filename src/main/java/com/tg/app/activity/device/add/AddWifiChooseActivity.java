/*
 * Lets the user choose between adding a Wi-Fi device and adding a 4G device by QR code. onCreate
 * starts a new add-device record in AddDeviceStore with the current time and the stored previous
 * user id. The 4G path tags that record with its source and saves it again, while the Wi-Fi path
 * leaves tagging to the next screen. Either choice opens the next screen and finishes this one, so
 * going back from there does not return here.
 */
package com.tg.app.activity.device.add;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.base.BaseActivity;
import com.brirolin.base.toolkit.PreferenceUtils;
import com.tg.app.R;
import com.tg.app.util.AnalyticsUtil;
import com.tg.appcommon.android.PermissionHelper;
import com.tg.appcommon.android.TgLogger;

import adddevice.AddDeviceInfo;
import adddevice.AddDeviceStore;

public class AddWifiChooseActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Fine and coarse location, requested together under request code 999 by
     * requestLocationPermission.
     */
    private static final String[] LOCATION_PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
    };

    private void openWifiAdd() {
        Intent intent = new Intent(this, AddWifiDeviceActivity.class);
        startActivity(intent);
        finish();
    }

    private boolean requestLocationPermission() {
        PermissionHelper permissionHelper = new PermissionHelper(this);
        return permissionHelper.requestPermissions(this, 999, LOCATION_PERMISSIONS);
    }

    private void open4gQrcode() {
        AddDeviceInfo info = AddDeviceStore.getInstance().getDeviceInfo();
        // If the store holds no record, the 4G screen still opens but nothing is saved.
        if (info != null) {
            info.source = "4g_qrcode";
        }
        if (info != null) {
            AddDeviceStore.getInstance().saveDeviceInfo(info);
        }

        Intent intent = new Intent(this, AddFragmentTabActivity.class);
        intent.putExtra("ext_add_device_type", AddFragmentTabActivity.ADD_TYPE_SIM);
        startActivity(intent);
        finish();
    }

    @Override
    protected void initView() {
        RelativeLayout rl4g = findViewById(R.id.rel_add_4g);
        RelativeLayout rlWifi = findViewById(R.id.rel_add_wifi);
        // Both option rows are forced visible, whatever the layout's defaults are.
        rlWifi.setVisibility(View.VISIBLE);
        rl4g.setVisibility(View.VISIBLE);
        Button back = findViewById(R.id.add_choose_btn_back);
        rl4g.setOnClickListener(this);
        rlWifi.setOnClickListener(this);
        back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rel_add_4g) {
            open4gQrcode();
        } else if (id == R.id.rel_add_wifi) {
            openWifiAdd();
        } else if (id == R.id.add_choose_btn_back) {
            finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_add_wifi_choose);
        hideActionBar();
        initView();
        AnalyticsUtil.setPropertyNameThird(this, "device_add", "AD1");
        AddDeviceInfo info = new AddDeviceInfo();
        // The stored record is replaced each time this screen is created. pre_user_id is read as
        // an int and stored as its decimal string, so 42 becomes "42".
        info.timestamp = System.currentTimeMillis();
        info.preUserId = String.valueOf(PreferenceUtils.getInt(this, "pre_user_id"));
        AddDeviceStore.getInstance().saveDeviceInfo(info);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for other request codes are ignored. For 999 the outcome is only logged, and no
        // further step depends on it.
        if (requestCode == 999) {
            boolean allGranted = PermissionHelper.allGranted(grantResults);
            if (!allGranted) {
                TgLogger.debugLegacy("onRequestPermissionsResult = false");
            } else {
                TgLogger.debugLegacy("onRequestPermissionsResult = true");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }
}
