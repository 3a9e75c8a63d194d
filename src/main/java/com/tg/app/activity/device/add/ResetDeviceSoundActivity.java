/*
 * Confirmation screen where a checkbox switches the next button on and off; next opens the QR
 * scanner with the "wifi_uuid" extra and the "device_from_histroy" tag. The activity is itself the
 * checkbox and click listener, and the toolbar back button finishes it.
 */
package com.tg.app.activity.device.add;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.annotation.Nullable;

import com.base.BaseActivity;
import com.tg.app.R;
import com.tg.app.helper.DeviceIntentHelper;

public class ResetDeviceSoundActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    private Button nextButton;

    private String wifiUuid;

    @Override
    protected void initView() {
        nextButton = findViewById(R.id.next);

        DeviceIntentHelper.setButtonStateWithParent(nextButton, false);
        nextButton.setOnClickListener(this);
        ((CheckBox) findViewById(R.id.cb_message_filter_device_all)).setOnCheckedChangeListener(this);

        modifyToolBar(null, false);


        findViewById(R.id.back_toolbar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // One onClick dispatches by view id; only the next button registers this activity as its
        // click listener, so any other id does nothing.
        int id = view.getId();
        if (id == R.id.next) {
            DeviceIntentHelper.openScanQrcodeWithoutType(this, wifiUuid, "device_from_histroy");
        }
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_reset_device_sound);
        hideActionBar();
        if (getIntent() != null) {
            // Null when the launching intent lacks the extra, and passed on as is when next is
            // tapped.
            wifiUuid = getIntent().getStringExtra("wifi_uuid");
        }
        initView();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The same helper is called with false in initView, so the button starts off and then
        // mirrors the checkbox.
        DeviceIntentHelper.setButtonStateWithParent(nextButton, isChecked);

    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }


}
