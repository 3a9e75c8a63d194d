/*
 * Hosts a screen of troubleshooting tools, with every button routed through the single onClick
 * switch: local direct device access, device log reporting, a SIM check web page, a service price
 * page and an app log upload. Some buttons appear only for certain locales. Each resume turns the
 * camera hub's LAN search off. Destroying the screen asks the Wi-Fi helper to reconnect the
 * current network.
 */
package com.tg.app.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.base.BaseActivity;
import com.brirolin.base.toolkit.ActivityUtils;
import com.brirolin.base.toolkit.PreferenceUtils;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.module.camera.hub.CameraHub;
import com.brirolin.module.core.wifi.scan.BizWiFiUtil;
import com.brirolin.module.log.collection.AppLogUploader;
import com.tg.app.R;
import com.tg.app.activity.WebActivity;
import com.tg.app.activity.device.LocalDeviceListActivtiy;
import com.tg.app.helper.GlobalConfigHelper;
import com.tg.app.util.AnalyticsUtil;
import com.tg.app.util.CloudServiceLauncher;
import com.tg.app.util.ObjectBoxUtil;
import com.tg.appcommon.android.LocaleUtil;
import com.tg.appcommon.android.TgLogger;
import api.ApiUrl;

public class ToolBoxActivity extends BaseActivity implements View.OnClickListener {
    private static final String simpleName = ToolBoxActivity.class.getSimpleName();

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_tool_box);
        hideActionBar();
        initView();
        modifyToolBar();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BizWiFiUtil.reconnectCurrentWifi();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including a return from the screens opened here; nothing in this
        // class switches LAN search back on.
        CameraHub.getInstance().setLanSearchEnabled(false);
    }

    /**
     * The price button is made visible only when the locale country equals "th". Otherwise it
     * keeps whatever visibility the layout gives it.
     */
    private void showPriceButton() {
        String country = LocaleUtil.getCountry(this);
        TgLogger.debug(simpleName, "getCentigrade language = country = " + country);
        if (StringUtils.equalsSafe(country, "th")) {
            findViewById(R.id.btn_toolbox_price).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initView() {
        TextView textView = findViewById(R.id.device_name);
        textView.setText(R.string.account_toolbox);
        findViewById(R.id.back_toolbar).setOnClickListener(this);
        findViewById(R.id.btn_toolbox_local).setOnClickListener(this);
        findViewById(R.id.btn_toolbox_device_logs).setOnClickListener(this);
        View sim = findViewById(R.id.btn_toolbox_sim);
        sim.setOnClickListener(this);
        // The SIM check button stays listening for clicks but is hidden for every language except
        // Simplified Chinese.
        if (!LocaleUtil.isSimplifiedChineseLanguage(this)) {
            sim.setVisibility(View.GONE);
        }

        showPriceButton();
        findViewById(R.id.btn_toolbox_price).setOnClickListener(this);

        // The app log button is forced visible for all users, and its upload runs through
        // AppLogUploader with this activity as context.
        findViewById(R.id.btn_app_log).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_app_log).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLogUploader.getInstance().upload(ToolBoxActivity.this);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.back_toolbar) {
            finish();
        } else if (viewId == R.id.btn_toolbox_local) {
            AnalyticsUtil.setPropertyNameThird(this, "event_click", "本地直连");
            // Counts every stored device item in the ObjectBox device box. The count is saved to
            // preferences and passed as "device_num", both times narrowed from long to int.
            final long device_total = ObjectBoxUtil.getDeviceItemBox().query().build().count();
            PreferenceUtils.putIntAsync(getBaseContext(), "pre_device_local_num", (int) device_total);
            Intent localMonitor = new Intent();
            localMonitor.setClass(getBaseContext(), LocalDeviceListActivtiy.class);
            localMonitor.putExtra("device_num", (int) device_total);
            localMonitor.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.startActivity(localMonitor);
        } else if (viewId == R.id.btn_toolbox_device_logs) {
            Intent i = new Intent(this.getBaseContext(), ReportDeviceLogsActivity.class);
            startActivity(i);
        } else if (viewId == R.id.btn_toolbox_sim) {
            String simCheck = GlobalConfigHelper.getInstance().getSimCheck();
            // The SIM check URL comes from GlobalConfigHelper's config and is opened through
            // CloudServiceLauncher with a fresh intent.
            CloudServiceLauncher.launchWebPage(this, new Intent(), simCheck, "", 0);
        } else if (viewId == R.id.btn_toolbox_price) {
            Intent i = new Intent(getBaseContext(), WebActivity.class);
            int userId = PreferenceUtils.getInt(this, "pre_user_id");
            String thailandServicePriceList = GlobalConfigHelper.getInstance().getThaiLandServicePriceList();
            // Falls back to a built-in path when the config has no price list entry.
            if (StringUtils.isEmpty(thailandServicePriceList)) {
                thailandServicePriceList = "/webview/docs/thailand-service-price-list";
            }
            // Joins the static host, the path and the query values. With version 2.1.0 and user id
            // 42, the text after the host reads
            // "/webview/docs/thailand-service-price-list?platform=android&version=2.1.0&user_id=42".
            i.putExtra("key_weburl", String.format("%s%s?platform=android&version=%s&user_id=%d", ApiUrl.staticHost, thailandServicePriceList, ActivityUtils.getVersionName(this), userId));
            i.putExtra("key_title", getResources().getString(R.string.txt_price));
            startActivity(i);
        }
    }
}
