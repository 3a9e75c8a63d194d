/*
 * Acts as the main entry for adding a device. It lists camera, doorbell, lock bell, 4G car and 4G
 * lamp options, plus a route to QR distribution. Creating the screen starts a new AddDeviceInfo in
 * the shared AddDeviceStore and reports the local time zone, so the following screens find a fresh
 * record to update. Doorbell, lock bell and lamp all open AddDoorLockActivity and differ only in
 * the FROM_DEVICE_EXTRA string they pass. On destroy, the process is unbound from any network held
 * by WifiScanHolder.
 */
package com.tg.app.activity.device.add;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.base.BaseActivity;
import com.brirolin.ai.core.router.core.Router;
import com.brirolin.base.toolkit.PreferenceUtils;
import com.brirolin.module.core.wifi.scan.WifiScanHolder;
import com.tg.app.R;
import com.tg.app.helper.AppVariantHelper;
import com.tg.app.util.AnalyticsUtil;
import com.tg.appcommon.android.PermissionHelper;
import com.tg.appcommon.android.TgLogger;
import com.tg.network.http.DeviceTimeReporter;

import adddevice.AddDeviceInfo;
import adddevice.AddDeviceStore;
import app.binding.BindingRoutes;

/**
 * 添加设备选择类型
 */
public class AddChooseActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Requested as a pair, and the result handler logs success only when every entry is granted.
     */
    private static final String[] LOCATION_PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    private boolean requestLocationPermissions() {
        PermissionHelper helper = new PermissionHelper(this);
        // Code 999 ties this request to the check in onRequestPermissionsResult.
        return helper.requestPermissions(AddChooseActivity.this, 999, LOCATION_PERMISSIONS);
    }

    @Override
    protected void initView() {
        RelativeLayout add_doorbell = findViewById(R.id.rel_add_doorbell);
        RelativeLayout add_wifi = findViewById(R.id.rel_add_wifi);
        RelativeLayout add4GLayout = findViewById(R.id.rel_add_4g_car);
        Button add_choose_btn_back = findViewById(R.id.add_choose_btn_back);

        // The lamp row gets its listener without a stored reference, because its visibility is
        // touched only in the brand branch below.
        findViewById(R.id.rel_add_4g_lamp).setOnClickListener(this);
        add_doorbell.setOnClickListener(this);
        add_wifi.setOnClickListener(this);
        add_choose_btn_back.setOnClickListener(this);
        add4GLayout.setOnClickListener(this);
        findViewById(R.id.add_choose_btn_more_ways).setOnClickListener(this);

        // These rows are made visible whatever visibility the layout declares.
        add4GLayout.setVisibility(View.VISIBLE);
        add_doorbell.setVisibility(View.VISIBLE);
        add_wifi.setVisibility(View.VISIBLE);

        RelativeLayout rlLockbell = findViewById(R.id.rel_add_lockbell);
        rlLockbell.setOnClickListener(this);
        rlLockbell.setVisibility(View.VISIBLE);

        // Brand builds hide the lamp and lock bell rows, so from this screen those two flows are
        // reachable only in other builds.
        if (AppVariantHelper.isBrandApp()) {
            findViewById(R.id.rel_add_4g_lamp).setVisibility(View.GONE);
        }
        if (AppVariantHelper.isBrandApp()) {
            rlLockbell.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rel_add_4g_car) {//4G车载设备
            Intent intent2Add = new Intent(this, Add4GChooseActivity.class);
            startActivity(intent2Add);
        } else if (id == R.id.rel_add_doorbell || id == R.id.rel_add_lockbell || id == R.id.rel_add_4g_lamp) {//门铃
            Intent intent2Add = new Intent(this, AddDoorLockActivity.class);
            // The plain doorbell keeps the empty string, which AddDoorLockActivity handles like
            // any non-lamp origin because it only tests for the lamp value.
            String fromDevice = "";
            if (id == R.id.rel_add_4g_lamp) {
                fromDevice = AddDoorLockActivity.FROM_DEVICE_LAMP;
            } else if (id == R.id.rel_add_lockbell) {
                fromDevice = AddDoorLockActivity.FROM_DEVICE_LOCKBELL;
            }
            intent2Add.putExtra(AddDoorLockActivity.FROM_DEVICE_EXTRA, fromDevice);
            startActivity(intent2Add);
        } else if (id == R.id.rel_add_wifi) {//摄像头
            Intent intent2Add = new Intent(this, AddWifiChooseActivity.class);
            startActivity(intent2Add);
        } else if (id == R.id.add_choose_btn_more_ways) {
            // The QR distribution screen is reached through the router by route instead of by
            // class.
            Router.with(this).url(BindingRoutes.qrcodeDistribution).navigate();
        } else if (id == R.id.add_choose_btn_back) {
            finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_add_choose);
        hideActionBar();
        initView();

        AnalyticsUtil.setPropertyNameThird(this, "device_add", "AD1");
        // Each creation overwrites the stored record, starting a new session with the current time
        // and the previous user id converted to text.
        AddDeviceInfo info = new AddDeviceInfo();
        info.timestamp = System.currentTimeMillis();
        info.preUserId = String.valueOf(PreferenceUtils.getInt(this, "pre_user_id"));
        AddDeviceStore.getInstance().saveDeviceInfo(info);

        DeviceTimeReporter.reportLocalTimeZone();
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the process network binding kept by WifiScanHolder when this entry screen is
        // destroyed.
        WifiScanHolder.getInstance().unbindProcessNetwork(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For code 999 the outcome is only logged, and other codes get nothing beyond the
        // superclass call.
        if (requestCode == 999) {
            if (!PermissionHelper.allGranted(grantResults)) {
                TgLogger.debugLegacy("onRequestPermissionsResult = false");
            } else {
                TgLogger.debugLegacy("onRequestPermissionsResult = true");
            }
        }
    }
}
