/*
 * Shows a guide screen that the user must agree to before going on to add a device through the AP
 * device list, and can switch to reset instructions. The next button is dimmed to 0.4 alpha until
 * the agreement box is ticked. A click while the box is unticked does nothing. The help link, or a
 * launch intent carrying GUIDE_TYPE_RESET, switches the page to the reset view. onCreate inflates
 * and wires the views, stores the guide type and uploads a bind_start analytics event. Each
 * onResume checks network and Wi-Fi, prompting with a dialog or starting a Wi-Fi scan, and
 * reapplies the reset view when requested.
 */
package com.tg.app.activity.device.add;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.base.BaseActivity;
import com.brirolin.base.toolkit.StatusBarUtils;
import com.brirolin.module.core.wifi.scan.WifiScanHolder;
import com.tg.app.R;
import com.tg.app.helper.AppVariantHelper;
import com.tg.app.helper.DeviceIntentHelper;
import com.tg.app.util.AnalyticsUtil;
import com.tg.appcommon.android.PermissionDialogs;

import java.util.HashMap;

public class Car4gGuideActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key read in onCreate; a missing extra yields 0, which matches no guide type and
     * leaves the normal guide.
     */
    public static final String EXTRA_AP_GUIDE_TYPE = "ap_guide_type";
    // Guide type that shows the reset instructions
    public static final int GUIDE_TYPE_RESET = 1;

    private TextView apAddHelp, preparationDescription;
    private CheckBox agreeCheckBox;
    private Button nextButton;
    private TextView apAddTitle, wifiAddTitle;

    public static final String AP_GUIDE_FRAGMENT_TAG = "ApGuideFragment";

    /**
     * Read once in onCreate and checked on every onResume, so the reset view is reapplied whenever
     * the screen returns to the foreground.
     */
    private int guideType;

    public Car4gGuideActivity() {
    }

    /**
     * The switch is one way: nothing in this class shows the hidden views again or restores the
     * first title.
     */
    private void showResetGuide(){
        apAddHelp.setVisibility(View.GONE);
        preparationDescription.setVisibility(View.GONE);
        apAddTitle.setText(R.string.device_reset);
    }

    @Override
    protected void initView() {
        nextButton = findViewById(R.id.btn_before_add_next);
        apAddTitle = findViewById(R.id.tv_device_ap_add_title);
        wifiAddTitle = findViewById(R.id.tv_device_wifi_add_title);
        preparationDescription = findViewById(R.id.tv_preparation_before_add_description);
        apAddHelp = findViewById(R.id.tv_device_ap_add_help);
        apAddHelp.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        // Starts dimmed because the box starts unticked; the listener below keeps the alpha in
        // step with the checked state.
        nextButton.setAlpha(0.4f);
        agreeCheckBox = findViewById(R.id.cb_listener);
        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    nextButton.setAlpha(1f);
                } else {
                    nextButton.setAlpha(0.4f);
                }
            }
        });
        findViewById(R.id.back_toolbar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if (AppVariantHelper.isBrandApp()) {
            AppVariantHelper.setFlashTexts(wifiAddTitle, agreeCheckBox, apAddHelp);
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_before_add_next) {
            // The button stays clickable while dimmed, so this check is what actually keeps the
            // user from moving on without agreeing.
            if (agreeCheckBox.isChecked()) {
                startActivity(new Intent(getBaseContext(), ApDeviceListActivity.class));
            }

        } else if (id == R.id.tv_device_ap_add_help) {
            showResetGuide();

        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fragment_4g_car_guide);
        hideActionBar();
        initView();
        // Context.getColor(int) exists only from API 23 (M), so older versions go through
        // Resources.getColor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarUtils.setStatusBarColor(this, getColor(R.color.device_add_background));
        } else {
            StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.device_add_background));
        }
        // Stored after initView, but it is first used in onResume, which runs after onCreate, so
        // the value is in place by then.
        guideType = getIntent().getIntExtra(EXTRA_AP_GUIDE_TYPE, 0);
        HashMap<String, String> eventMap = new HashMap<>();
        eventMap.put("mode", "bind_app");
        eventMap.put("event", "bind_start");
        AnalyticsUtil.uploadLog(eventMap);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so a dialog can appear again each time the user comes back without
        // Wi-Fi or a connection.
        if (WifiScanHolder.getInstance().isNetworkConnected(this)) {
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (!wifiManager.isWifiEnabled()) {
                PermissionDialogs.showWifiDialog(DeviceIntentHelper.getSafeContext(this));
            } else {
                wifiManager.startScan();
            }
        } else {
            PermissionDialogs.showGpsDialog(this);
        }

        if(guideType == GUIDE_TYPE_RESET){
            showResetGuide();
        }
    }

}
