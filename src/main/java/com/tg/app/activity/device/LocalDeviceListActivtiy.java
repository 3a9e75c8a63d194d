/*
 * Shows LocalDeviceListFragment and asks for fine and coarse location as soon as it is created. If
 * any of them is refused, a rationale dialog with settings and cancel buttons is shown, but only
 * while fine location is still missing. Request code 999 links the request to its result. On
 * restart it turns LAN search back on in CameraHub and refreshes the fragment's device list, and
 * back simply finishes.
 */
package com.tg.app.activity.device;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.base.BaseActivity;
import com.module.appcommon.R;
import com.brirolin.base.toolkit.StatusBarUtils;
import com.brirolin.module.camera.hub.CameraHub;
import com.tg.app.activity.device.list.LocalDeviceListFragment;
import com.tg.appcommon.android.PermissionHelper;

public class LocalDeviceListActivtiy extends BaseActivity {

    private static final String TAG = "LocalDeviceListActivtiy";
    private LocalDeviceListFragment localDeviceListFragment;

    /**
     * Both permissions are requested together, but the dialog below checks only the fine one.
     */
    private static final String[] LOCATION_PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    private void requestLocationPermission() {
        new PermissionHelper(this).requestPermissions(this, 999, LOCATION_PERMISSIONS);
    }

    private void showLocationPermissionDialog() {
        // If coarse is denied while fine is granted, allGranted fails but this check passes, so no
        // dialog appears.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // 如果没有权限，显示信息并引导用户到设置页面
            String title = getString(R.string.no_permission_to_work_with_search);
            String message = getString(R.string.enable_permission_location);
            new PermissionHelper(this).showPermissionRationaleDialog(title, message,
                    getString(R.string.permission_settings),
                    getString(R.string.cancel),
                    null);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        StatusBarUtils.setTransparentStatusBar(this);
        hideActionBar();
        setContentView(com.tg.app.R.layout.activity_brirolin_local_device_list_container);

        localDeviceListFragment = new LocalDeviceListFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(com.tg.app.R.id.child_container, localDeviceListFragment);
        // commitNow attaches the fragment synchronously, so it exists before the permission prompt
        // is raised.
        transaction.commitNow();

        requestLocationPermission();
    }

    @Override
    protected void initView() {
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 999 matches the code used in requestLocationPermission; results for other request codes
        // are ignored here.
        if (requestCode == 999) {
            if (!PermissionHelper.allGranted(grantResults)) {
                showLocationPermissionDialog();
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // LAN search is switched on before the fragment refreshes.
        CameraHub.getInstance().setLanSearchEnabled(true);
        Log.i(TAG, "onRestart: ");
        if (localDeviceListFragment != null) {
            localDeviceListFragment.refreshDevices();
        }
    }
}
