/*
 * Sets up a fresh device-adding record and then goes straight on to Add4gCarDeviceActivity, so its
 * own chooser layout is finished before the user can act on it. onCreate writes a new
 * AddDeviceInfo into the shared AddDeviceStore singleton, and the later add screens read that
 * record back and update it. The click handler and the location permission request with code 999
 * sit alongside this, and the permission result is only logged.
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
public class Add4GChooseActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Fine and coarse location are requested together, and the result check below logs success
     * only when every entry is granted.
     */
    private static final String[] LOCATION_PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    private boolean requestLocationPermissions() {
        PermissionHelper helper = new PermissionHelper(this);
        // Request code 999 must match the value tested in onRequestPermissionsResult, or the
        // result is ignored there.
        return helper.requestPermissions(Add4GChooseActivity.this, 999, LOCATION_PERMISSIONS);
    }

    @Override
    protected void initView() {
        RelativeLayout add4gLayout = findViewById(R.id.rel_add_4g);
        Button add_choose_btn_back = findViewById(R.id.add_choose_btn_back);

        add4gLayout.setOnClickListener(this);
        add_choose_btn_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rel_add_4g) {//4G车载设备
            Intent intent2Add = new Intent(this, Add4gCarDeviceActivity.class);
            startActivity(intent2Add);
        }else if(id == R.id.add_choose_btn_back){
            finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_add_4g_choose);
        hideActionBar();
        initView();

        AnalyticsUtil.setPropertyNameThird(this, "device_add", "AD1");
        // A new record replaces whatever the store held, so each visit starts a fresh add session
        // stamped with the current time and the stored previous user id as text, e.g. an int 42
        // becomes "42".
        AddDeviceInfo info = new AddDeviceInfo();
        info.timestamp = System.currentTimeMillis();
        info.preUserId = String.valueOf(PreferenceUtils.getInt(this, "pre_user_id"));
        AddDeviceStore.getInstance().saveDeviceInfo(info);

        Intent intent = new Intent(this, Add4gCarDeviceActivity.class);
        startActivity(intent);
        // Finishing here removes this screen from the back stack, so pressing back on the next
        // screen skips it.
        finish();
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
        // Only results for code 999 are handled, and grants and denials are just logged with
        // nothing else changed.
        if (requestCode == 999) {
            if (!PermissionHelper.allGranted(grantResults)) {
                TgLogger.debugLegacy("onRequestPermissionsResult = false");
            } else {
                TgLogger.debugLegacy("onRequestPermissionsResult = true");
            }
        }
    }

}
