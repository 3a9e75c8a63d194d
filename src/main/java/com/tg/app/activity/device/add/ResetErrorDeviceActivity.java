/*
 * Reset instruction screen for a device that has to be reset. It carries both the uuid and a
 * DeviceTypeBean from its intent to DeviceIntentHelper.openScanQrcode with the
 * "device_should_reset" tag. The next button follows a confirmation checkbox. Both the toolbar
 * back button and the system back key start ScanQrcodeActivity and finish, so leaving always lands
 * on the scanner instead of the screen below.
 */
package com.tg.app.activity.device.add;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.annotation.Nullable;

import com.base.BaseActivity;
import com.brirolin.feature.data.structure.DeviceTypeBean;
import com.tg.app.R;
import com.tg.app.helper.DeviceIntentHelper;

public class ResetErrorDeviceActivity extends BaseActivity {

    private Button nextButton;
    private String wifiUuid;
    private DeviceTypeBean deviceTypeBean;

    /**
     * Mirrors onBackPressed so both exits behave alike; finish after startActivity removes this
     * screen from the back stack.
     */
    private void onBackToolbarClick(View view) {
        startActivity(new Intent(this, ScanQrcodeActivity.class));
        finish();
    }

    @Override
    protected void initView() {
        nextButton = findViewById(R.id.next);

        DeviceIntentHelper.setButtonStateWithParent(nextButton,false);
        nextButton.setOnClickListener(this::onNextClick);

        CheckBox checkBox = findViewById(R.id.cb_message_filter_device_all);
        checkBox.setOnCheckedChangeListener(this::onFilterChecked);

        modifyToolBar(null, false);


        findViewById(R.id.back_toolbar).setOnClickListener(this::onBackToolbarClick);

    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, ScanQrcodeActivity.class));
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView, or Android throws when the window feature is requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_reset_device_desc);
        Intent intent = getIntent();
        if (intent != null) {
            wifiUuid = intent.getStringExtra("wifi_uuid");
            // Parcelable extra; null when absent, and forwarded as is to openScanQrcode.
            deviceTypeBean = intent.getParcelableExtra("device_type_bean");
        }

        hideActionBar();
        initView();
    }

    private void onNextClick(View view) {
        DeviceIntentHelper.openScanQrcode(this, wifiUuid, "device_should_reset", deviceTypeBean);
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }


    private void onFilterChecked(CompoundButton buttonView, boolean isChecked) {
        // The button is off from initView until the box is ticked, and goes off again when it is
        // cleared.
        DeviceIntentHelper.setButtonStateWithParent(nextButton,isChecked);
    }
}
