/*
 * Shows the closing screen of a share, where the next button opens the device list and the toolbar
 * back button closes the screen. onCreate sets the layout before initView, so the view lookups in
 * initView find their targets.
 */
package com.tg.app.activity.device.add;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.annotation.Nullable;

import com.base.BaseActivity;
import com.tg.app.R;
import com.tg.app.helper.DeviceIntentHelper;

public class ShareFinishActivity extends BaseActivity {

    @Override
    protected void initView() {
        findViewById(R.id.next).setOnClickListener(v -> onNextClick(v));
        findViewById(R.id.back_toolbar).setOnClickListener(v -> onBackClick(v));
        modifyToolBar(null, false);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, because Android refuses window features once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_finish_device);
        initView();
        hideActionBar();
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onNextClick(View view) {
        DeviceIntentHelper.openDeviceList(this);
    }
}
