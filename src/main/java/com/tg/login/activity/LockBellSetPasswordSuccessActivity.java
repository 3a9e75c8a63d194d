/*
 * Shows the result screen after a lock bell password has been set, using the device item and other
 * values passed in the intent. Back simply closes it. The forget link opens `UserVerifyActivity`
 * in the "lock_bell_forget_password" mode with the same device item and closes this screen. Of the
 * stored extras, only the device item is passed on.
 */
package com.tg.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.annotation.Nullable;

import com.base.BaseActivity;
import com.brirolin.base.toolkit.StatusBarUtils;
import com.tg.appcommon.android.LayoutCustomPrefs;
import com.tg.data.bean.DeviceItem;
import com.tg.login.R;

public class LockBellSetPasswordSuccessActivity extends BaseActivity {
    private static final String TAG = "LockBellSetPasswordSuccessActivity";
    private String areaCode;
    private String account;
    private String startType;
    private int passwordMinLength = PASSWORD_MAX_LENGTH;
    private static final int PASSWORD_MIN_LENGTH = 6;
    private static final int PASSWORD_MAX_LENGTH = 8;
    private DeviceItem deviceItem;
    private String startBindInfo = "";


    @Override
    protected void initView() {

        setClickBack(this::onBackClick);

        // `finish` runs right after the start, so back from the verify screen does not return
        // here.
        findViewById(R.id.tv_forget).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(LockBellSetPasswordSuccessActivity.this, UserVerifyActivity.class);
                intent.putExtra("ext_device_info",deviceItem);
                intent.putExtra("start_type", "lock_bell_forget_password");
                startActivity(intent);
                finish();
            }
        });

    }

    @Override
    protected void onCreate(@Nullable Bundle icicle) {
        super.onCreate(icicle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout is set before `initView` because `initView` looks up views from it.
        setContentView(LayoutCustomPrefs.redirectLayout(this, R.layout.activity_loclbell_setpwd_success, LoginActivity.class.getSimpleName()));
        Intent intent = getIntent();
        hideActionBar();
        StatusBarUtils.setTransparentStatusBar(this);
        startType = getIntent().getStringExtra("start_type");
        account = intent.getStringExtra("account");
        areaCode = intent.getStringExtra("code");
        startBindInfo = intent.getStringExtra("start_bind_info");
        // A missing "start_bind_info" extra is stored as an empty string instead of null.
        if (startBindInfo == null) {
            startBindInfo = "";
        }
        deviceItem = getIntent().getParcelableExtra("ext_device_info");
        initView();
    }

    private void onBackClick(View view) {
        finishActivity();
    }

    private void finishActivity() {
        finish();
    }

}
