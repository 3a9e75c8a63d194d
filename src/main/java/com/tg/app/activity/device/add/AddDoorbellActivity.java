/*
 * Doorbell add chooser with a single camera entry, which routes according to whether LAN search is
 * enabled in CameraHub. Creating the screen writes a new AddDeviceInfo to AddDeviceStore, and the
 * camera branch reads that record back. When LAN search is on, the branch opens the AP tab of
 * AddFragmentTabActivity. Otherwise it opens AddDoorLockActivity and tags the record's source as
 * wifi_ap. Location permission handling with code 999 only logs its result.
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

/**
 * 添加设备选择类型
 */
public class AddDoorbellActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Fine and coarse location are asked for together, and all of them must be granted for success
     * to be logged.
     */
    private static final String[] LOCATION_PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    private boolean requestLocationPermissions() {
        PermissionHelper helper = new PermissionHelper(this);
        return helper.requestPermissions(AddDoorbellActivity.this, 999, LOCATION_PERMISSIONS);
    }

    @Override
    protected void initView() {
        RelativeLayout addWifi = findViewById(R.id.rel_add_wifi);
        Button add_choose_btn_back = findViewById(R.id.add_choose_btn_back);

        addWifi.setOnClickListener(this);
        add_choose_btn_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rel_add_wifi) {//摄像头
            // Fetched before the target is chosen so the source can be tagged on the non-LAN path,
            // and a null record is skipped.
            AddDeviceInfo info = AddDeviceStore.getInstance().getDeviceInfo();
            Intent intent = new Intent();
            // With LAN search on, the door lock chooser is skipped and the flow goes straight to
            // AP adding.
            if(com.brirolin.module.camera.hub.CameraHub.getInstance().isLanSearchEnabled()){
                intent.setClass(AddDoorbellActivity.this, com.tg.app.activity.device.add.AddFragmentTabActivity.class);
                intent.putExtra("ext_add_device_type", AddFragmentTabActivity.ADD_TYPE_AP);
            }else {
                intent.setClass(AddDoorbellActivity.this, AddDoorLockActivity.class);
                intent.putExtra(AddDoorLockActivity.FROM_DEVICE_EXTRA, id == R.id.rel_add_4g_lamp ? AddDoorLockActivity.FROM_DEVICE_LAMP : "");
                if (info != null) {
                    // Marks this add session as coming from the Wi-Fi AP path.
                    info.source = "wifi_ap";
                }
            }
            startActivity(intent);
        } else if (id == R.id.add_choose_btn_back) {
            finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_add_doorbell_choose);
        hideActionBar();
        initView();

        AnalyticsUtil.setPropertyNameThird(this, "device_add", "AD1");
        // Replaces any earlier record, so each visit starts a new session with the current time
        // and the previous user id as text.
        AddDeviceInfo info = new AddDeviceInfo();
        info.timestamp = System.currentTimeMillis();
        info.preUserId = String.valueOf(PreferenceUtils.getInt(this, "pre_user_id"));
        AddDeviceStore.getInstance().saveDeviceInfo(info);
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only code 999 is handled, and the outcome just goes to the debug log.
        if (requestCode == 999) {
            if (!PermissionHelper.allGranted(grantResults)) {
                TgLogger.debugLegacy("onRequestPermissionsResult = false");
            } else {
                TgLogger.debugLegacy("onRequestPermissionsResult = true");
            }
        }
    }
}
