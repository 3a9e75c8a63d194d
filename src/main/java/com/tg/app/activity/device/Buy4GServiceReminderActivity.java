/*
 * Reminder screen offering to buy a service for one device. It is opened through start, which
 * packs the device id and, when present, the type and a 12-character serial as extras. onCreate
 * reads those extras back, and initView wires the close, later and buy buttons. Buy opens car
 * details for car devices and CloudServiceActivity otherwise; close and later just finish.
 */
package com.tg.app.activity.device;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.ui.UIUtil;

import com.base.BaseActivity;
import com.brirolin.base.toolkit.StringUtils;
import com.tg.app.R;
import com.tg.app.activity.CloudServiceActivity;
import com.tg.app.helper.DeviceIntentHelper;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.helper.DeviceTypeHelper;

public class Buy4GServiceReminderActivity extends BaseActivity {
    private static final String EXTRA_DEVICE_ID = "KYE_DEVICE_ID";

    private long deviceId = 0;
    private String deviceUuid = "";
    /**
     * These defaults are overwritten in onCreate, so deviceType and deviceUuid become null
     * whenever start left the matching extra out.
     */
    private String deviceType = "sim";

    private void centerTipsVertically(View bottomView, TextView tips1) {
        // place the tips a third of the way down the space above the bottom container
        int screenHeight = UIUtil.getScreenHeightPx(this);
        double bottomContainerHeight = bottomView.getMeasuredHeight();
        double space = screenHeight - bottomContainerHeight;
        // Example: a 1920 px screen and a 600 px bottom container leave 1320 px, so the tips sit
        // 440 px down; the cast drops any fraction.
        int margin = (int) (space / 3d);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tips1.getLayoutParams();
        params.topMargin = margin;
        tips1.setLayoutParams(params);
    }

    private void onBuyClick(View view) {
        // Only the non-car branch finishes, so the reminder stays behind the car detail screen.
        if (DeviceTypeHelper.isCar(deviceType)) {
            DeviceIntentHelper.openCarDetail(this, deviceId, deviceUuid);
        }else {
            Intent intent = new Intent();

            DeviceSettingsInfo info = new DeviceSettingsInfo();
            info.deviceID = deviceId;
            intent.putExtra("settings_ext_device_info", info);
            intent.putExtra("ext_cloud_service_type", 3);
            intent.setClass(this, CloudServiceActivity.class);
            startActivity(intent);
            finish();
        }
    }

    public static void start(Context context, long deviceId, String deviceType, String sn) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_DEVICE_ID, deviceId);
        if (!StringUtils.isEmpty(deviceType)) {
            intent.putExtra("device_type", deviceType);
        }
        // A serial of any other length is dropped, so the device_uuid extra is absent.
        if (!StringUtils.isEmpty(sn) && sn.length() == 12) {
            intent.putExtra("device_uuid", sn);
        }
        intent.setClass(context, Buy4GServiceReminderActivity.class);
        context.startActivity(intent);
    }


    @Override
    protected void initView() {
        ((TextView)findViewById(R.id.device_name)).setText("");

        modifyToolBar();
        // Set a close icon
        ImageView backButton = findViewById(R.id.back_toolbar);
        backButton.setImageResource(R.drawable.ic_brirolin_global_icon_close_dark_gray);
        backButton.setOnClickListener(this::onBackClick);

        findViewById(R.id.buy).setOnClickListener(v -> onBuyClick(v));
        findViewById(R.id.later).setOnClickListener(v -> onLaterClick(v));


        TextView tips1 = findViewById(R.id.tips_1);
        View bottomView = findViewById(R.id.bottom_container);
        // Posted because the bottom container's measured height is zero until it has been
        // measured.
        tips1.post(() -> centerTipsVertically(bottomView, tips1));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView, because Android requires window features to be requested
        // before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_service_buy_reminder);
        deviceId = getIntent().getLongExtra(EXTRA_DEVICE_ID, 0);
        deviceType = getIntent().getStringExtra("device_type");
        deviceUuid = getIntent().getStringExtra("device_uuid");
        initView();
        hideActionBar();
    }

    private void onLaterClick(View view) {
        finish();
    }

    private void onBackClick(View view) {
        finish();
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }
}
