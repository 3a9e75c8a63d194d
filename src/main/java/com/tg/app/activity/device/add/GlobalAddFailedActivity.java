package com.tg.app.activity.device.add;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.annotation.Nullable;

import com.base.BaseActivity;
import com.tg.app.R;
import com.tg.app.helper.DeviceIntentHelper;

/**
 * Shown when adding a device failed. "Add again" goes back to the add choice when the caller asks
 * for it, to the Bluetooth search for a Bluetooth add, and otherwise to the reset guide of the
 * device, which leads to scanning again.
 */
public class GlobalAddFailedActivity extends BaseActivity {

    private String wifiUuid;
    private boolean goHomeWhenReadd;
    private boolean isBinding;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_global_add_failed);
        if (getIntent() != null) {
            wifiUuid = getIntent().getStringExtra("wifi_uuid");
            goHomeWhenReadd = getIntent().getBooleanExtra("EXT_GO_ADD_HOME_WHEN_RE_ADD", false);
            isBinding = getIntent().getBooleanExtra("device_bluetooth", false);
        }
        hideActionBar();
        initView();
    }

    @Override
    protected void initView() {
        modifyToolBar(null, false);
        findViewById(R.id.back_toolbar).setOnClickListener(this::onBackClick);
        findViewById(R.id.next).setOnClickListener(this::onReAddClick);
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onReAddClick(View view) {
        if (goHomeWhenReadd) {
            DeviceIntentHelper.openAddChoose(this);
        } else if (isBinding) {
            DeviceIntentHelper.openAddLockBell(this, "add_from_device_bluetooth");
        } else {
            DeviceIntentHelper.openResetDevice(this, wifiUuid, null);
        }
        finish();
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }
}
