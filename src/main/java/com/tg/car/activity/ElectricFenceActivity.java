/*
 * Hosts the electric fence map for the device passed in the intent under "ext_device_info", and
 * forwards each Activity lifecycle callback to the embedded TGMapElectricFenceView. onCreate hands
 * the device to the map view, restores its saved state, wires the back button and then starts the
 * car fence. Leaving while a fence is being edited asks for confirmation first. A permission
 * result with request code 0 either shows a settings dialog or draws the fence once the map is
 * ready.
 */
package com.tg.car.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;

import com.base.BaseActivity;
import com.brirolin.base.toolkit.StatusBarUtils;
import com.brirolin.core.backend.service.environment.HostConfig;
import com.tg.appcommon.android.CustomDialog;
import com.tg.appcommon.android.PermissionDialogs;
import com.tg.appcommon.android.PermissionHelper;
import com.tg.appcommon.android.TgLogger;
import com.tg.car.R;
import com.tg.data.bean.DeviceItem;
import com.tg.data.helper.DeviceItemHelper;
import com.tg.map.view.TGMapElectricFenceView;

/**
 * 电子围栏页面
 */
public class ElectricFenceActivity extends BaseActivity {
    public static final String TAG = ElectricFenceActivity.class.getSimpleName();
    private TGMapElectricFenceView mapView;
    private DeviceItem deviceItem;

    /**
     * Shows the open-service view only when the device has no car server; with the service present
     * this does nothing.
     */
    private void showNoCarServerHint() {
        if (!DeviceItemHelper.hasCarServer(deviceItem)) {
            // 未开通车载服务时
            mapView.showServeView(ElectricFenceActivity.this);
        }
    }

    /**
     * Toolbar back handler. While the map reports an edit in progress, a dialog lets the user
     * confirm leaving, where the positive button finishes the activity, or stay, where the
     * negative handler does nothing in this class. Otherwise the activity finishes at once.
     */
    private void onBackClick(View v) {
        if (mapView.isFenceEditing()) {
            CustomDialog dialog = new CustomDialog(this).useCustomLayout();
            dialog.setTitle(R.string.map_cannel_save_tilte)
                    .setPositiveButton(R.string.dialog_ok, v1 -> onDiscardConfirm(v1))
                    .setNegativeButton(R.string.dialog_no, ElectricFenceActivity::onCancelClick);
            dialog.show();
        } else {
            finish();
        }
    }

    private static void onCancelClick(View v) {

    }

    /**
     * Passes the saved Bundle, which is null on a fresh launch, to the map view's own onCreate.
     * onCreate calls this after the device is set and before the fence is started.
     */
    private void restoreMapState(Bundle mapState) {
        mapView.onCreate(mapState);
    }

    private void onDiscardConfirm(View v) {
        ElectricFenceActivity.this.finish();
    }


    @Override
    protected void initView() {
        findViewById(R.id.back_toolbar).setOnClickListener(v -> onBackClick(v));
        showNoCarServerHint();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, because Android rejects it once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_electric_fence);
        // This can be null when the intent lacks the extra. The value goes straight to the map
        // view and to hasCarServer without a check.
        deviceItem = getIntent().getParcelableExtra("ext_device_info");
        mapView = findViewById(R.id.tg_map);
        mapView.setDeviceItem(deviceItem);
        restoreMapState(savedInstanceState);
        hideActionBar();
        StatusBarUtils.setTransparentStatusBar(this);
        initView();
        // Runs last, so the device, the restored map state and the back button wiring are all in
        // place before the fence starts.
        mapView.startCarFence(ElectricFenceActivity.this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 0 is handled, and other codes are ignored. A denial shows a settings
        // dialog. On a grant the fence is drawn only if the map is already ready; otherwise
        // nothing is drawn here.
        if (requestCode == 0) {
            if (!PermissionHelper.allGranted(grantResults)) {
                TgLogger.debug(TAG, "onRequestPermissionsResult = false");
                PermissionDialogs.showElectricSettingDialog(this);
            } else {
                TgLogger.debug(TAG, "onRequestPermissionsResult = true");
                if (mapView.isMapReady()) {
                    mapView.showCarFence();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        HostConfig.configureStaticUrl();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the map view write its state into the same Bundle that restoreMapState passes back
        // to it on recreation.
        mapView.onSaveState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mapView.onStop();
    }

}
