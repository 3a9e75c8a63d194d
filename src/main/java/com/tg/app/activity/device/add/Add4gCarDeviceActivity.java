/*
 * Lets the user pick between the search-device flow and the car QR flow for a 4G car device. Both
 * open AddFragmentTabActivity, each with a different ext_add_device_type. Each click reads the
 * shared AddDeviceInfo from AddDeviceStore and stores it back, so this screen relies on an earlier
 * screen having saved one.
 */
package com.tg.app.activity.device.add;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.base.BaseActivity;
import com.tg.app.R;

import adddevice.AddDeviceInfo;
import adddevice.AddDeviceStore;

public class Add4gCarDeviceActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void initView() {
        findViewById(R.id.ap_add_rel).setOnClickListener(this);
        findViewById(R.id.qrcode_add_rel).setOnClickListener(this);
        findViewById(R.id.back_toolbar).setOnClickListener(this);

        findViewById(R.id.ap_add_rel).setVisibility(View.VISIBLE);
        findViewById(R.id.qrcode_add_rel).setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Read before the branch so the record can be written back after navigation starts, and a
        // null record is left unsaved.
        AddDeviceInfo info = AddDeviceStore.getInstance().getDeviceInfo();
        int id = v.getId();
        if (id == R.id.ap_add_rel) {
            Intent intent = new Intent(Add4gCarDeviceActivity.this, AddFragmentTabActivity.class);
            intent.putExtra("ext_add_device_type", AddFragmentTabActivity.ADD_TYPE_SEARCH_DEVICE);
            startActivity(intent);
        } else if (id == R.id.qrcode_add_rel) {
            Intent intent = new Intent(Add4gCarDeviceActivity.this, AddFragmentTabActivity.class);
            intent.putExtra("ext_add_device_type", AddFragmentTabActivity.ADD_TYPE_CAR);
            startActivity(intent);
        } else if (id == R.id.back_toolbar) {
            finish();
        }
        // Runs on every click, including back, and stores the same object it read without changing
        // it.
        if (info != null) {
            AddDeviceStore.getInstance().saveDeviceInfo(info);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Pan mode shifts the window instead of resizing it when the keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_add_4g_device);
        hideActionBar();
        initView();
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }
}
