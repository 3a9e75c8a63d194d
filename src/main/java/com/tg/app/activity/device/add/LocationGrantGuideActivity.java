/*
 * Shows a guide screen asking for location permission and returns RESULT_OK to the caller once
 * fine location is granted, or RESULT_CANCELED when the user backs out. Each onResume re-checks
 * the permission: if it is already granted the screen closes at once, otherwise it asks again
 * through PermissionHelper. A denial stamps lastRejectTime, and requestPermission skips any
 * request made within one second of it, so the resume that follows the closing permission dialog
 * does not re-prompt straight away. The settings button opens the system permission page, and
 * coming back from there runs the same onResume check.
 */
package com.tg.app.activity.device.add;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.base.BaseActivity;
import com.brirolin.base.toolkit.DeviceUtils;
import com.tg.app.R;
import com.tg.appcommon.android.LocaleUtil;
import com.tg.appcommon.android.PermissionHelper;
import com.tg.appcommon.android.TgLogger;

public class LocationGrantGuideActivity extends BaseActivity {
    public static final String TAG = "LocationGrantGuideActivityTAG";
    /**
     * Request code that start passes to startActivityForResult; callers match it in
     * onActivityResult to read the result set here.
     */
    public static final int REQUEST_CODE = 9428;

    private static final int MIN_REQUEST_INTERVAL_MS = 1000; // 1秒
    /**
     * Time of the last denial; it stays 0 until one happens, so the first request always passes
     * the interval check.
     */
    private long lastRejectTime = 0L;

    private void requestPermission() {
        // Example: a denial at t=5000 ms and a resume at t=5400 give 400, not above 1000, so the
        // request is skipped; a resume at t=6200 gives 1200 and asks again.
        if (System.currentTimeMillis() - lastRejectTime > MIN_REQUEST_INTERVAL_MS) {
            new PermissionHelper(this).checkPermissionsFirst(
                    this::onPermissionGranted,
                    this::onPermissionDenied,
                    true,
                    null,
                    null,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION);
        } else {
            TgLogger.infoWithProcess(TAG, "requestPermission: skip because just do it");
        }
    }

    private void onPermissionDenied() {
        TgLogger.infoWithProcess(TAG, "requestPermission: REJECT");
        lastRejectTime = System.currentTimeMillis();
    }

    private void onBackClick(View v) {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    private void onPermissionGranted() {
        TgLogger.infoWithProcess(TAG, "requestPermission: GET");
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    protected void initView() {
        TextView deviceNameView = findViewById(R.id.toolbar).findViewById(R.id.device_name);
        deviceNameView.setText(R.string.please_enable_location_permission);

        modifyToolBar();
        findViewById(R.id.back_toolbar).setOnClickListener(this::onBackClick);
        findViewById(R.id.btn_go_to_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new PermissionHelper(LocationGrantGuideActivity.this).openPermissionSettingsForBrand();
            }
        });

        TextView guideTv = findViewById(R.id.guide_tv);
        // Device-maker-specific instructions are used only under a Simplified Chinese locale;
        // every other locale gets the generic text.
        if (LocaleUtil.isSimplifiedChinese(this)) {
            if (DeviceUtils.isXiaomi()) {
                guideTv.setText(R.string.enable_location_permission_detail_tips_xiaomi);
            } else if (DeviceUtils.isHuawei()){
                guideTv.setText(R.string.enable_location_permission_detail_tips_huawei);
            } else if (DeviceUtils.isOppoFamily()){
                guideTv.setText(R.string.enable_location_permission_detail_tips_oppo);
            } else {
                guideTv.setText(R.string.enable_location_permission_detail_tips);
            }
        } else {
            guideTv.setText(R.string.enable_location_permission_detail_tips);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fragment_location_grant_guide);
        hideActionBar();
        // initView looks up views, so it needs the layout set just above.
        initView();
        TgLogger.infoWithProcess(TAG, "onCreate");
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TgLogger.infoWithProcess(TAG, "onPause");
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        TgLogger.infoWithProcess(TAG, "onResume");
        // Only fine location is checked here, although both fine and coarse are requested.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            requestPermission();
        }
    }

    public static void start(Activity activity) {
        activity.startActivityForResult(new Intent(activity, LocationGrantGuideActivity.class), REQUEST_CODE);
    }

    /**
     * Does not call super, so the default back handling does nothing here; the back key is caught
     * in onKeyDown instead, which sets RESULT_CANCELED before finishing.
     */
    @Override
    public void onBackPressed() {
    }
}
