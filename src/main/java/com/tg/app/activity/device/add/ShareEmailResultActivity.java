/*
 * Shows the result screen after a share by email and points the user onward. The owner info passed
 * in the intent is formatted into a success message, the next button opens the device list, and
 * the toolbar back button closes the screen. onCreate reads the extra before initView runs, so the
 * first updateMessage call already has the owner info, and onResume formats the message again.
 */
package com.tg.app.activity.device.add;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.base.BaseActivity;
import com.tg.app.R;
import com.tg.app.helper.DeviceIntentHelper;
import com.tg.appcommon.android.ResourceUtil;

public class ShareEmailResultActivity extends BaseActivity {


    /**
     * Intent extra key for the owner info string that is put into the success message.
     */
    public static final String EXTRA_SHARE_OWNER_INFO = "share_owner_info";

    private TextView messageView;
    private String ownerInfo;

    /**
     * Formats the success template with ownerInfo; if the extra was absent, String.format writes
     * "null" in its place. The null check keeps a call made before initView from failing.
     */
    private void updateMessage() {
        String message = String.format(getString(R.string.txt_sent_mail_success), ownerInfo);

        if (messageView != null) {
            messageView.setText(message);
        }
    }

    @Override
    protected void initView() {
        // The message text view is looked up under the id app_icon.
        messageView = findViewById(R.id.app_icon);
        updateMessage();

        findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceIntentHelper.openDeviceList(ShareEmailResultActivity.this);
            }
        });

        modifyToolBar(ResourceUtil.getString(R.string.device_function_share), true);
        findViewById(R.id.back_toolbar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, since Android rejects
        // window features requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_share_email_result);
        Intent intent = getIntent();
        this.ownerInfo = intent.getStringExtra(EXTRA_SHARE_OWNER_INFO);

        hideActionBar();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateMessage();
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }
}
