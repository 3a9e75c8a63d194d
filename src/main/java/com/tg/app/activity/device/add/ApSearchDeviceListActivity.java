/*
 * Lists nearby Wi-Fi networks whose SSID starts with WifiScanPrefix's prefix-with-underscore, and
 * opens the QR-code scan flow for the network the user taps. onResume asks WifiScanHolder to scan
 * and then calls refreshDeviceList, which refills scanResults from the filtered scan and reposts
 * itself through handler every 1000 ms until onPause removes it. The adapter holds the same list
 * instance, so each refresh changes that list in place rather than replacing it. A no-result link
 * opens a help web page. onCreate launches the location permission guide when fine location is
 * missing, and a cancelled guide finishes this screen.
 */
package com.tg.app.activity.device.add;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.BaseActivity;
import com.bumptech.glide.Glide;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.module.core.wifi.scan.WifiScanHolder;
import com.brirolin.module.core.wifi.scan.WifiScanPrefix;
import com.tg.app.R;
import com.tg.app.adapter.ApDeviceAdapterEx;
import com.tg.app.helper.DeviceIntentHelper;
import com.tg.app.util.CloudServiceLauncher;
import com.tg.appcommon.android.PermissionDialogs;
import com.tg.appcommon.android.TgLogger;
import com.tg.appcommon.android.WifiUtil;
import com.tg.data.bean.DeviceSettingsInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ApSearchDeviceListActivity extends BaseActivity {

    /**
     * Used as the tracker tag for click events on this screen.
     */
    public static final String LOG_TAG = "ApBindHistroyDeviceListActivity";

    /**
     * Shared by reference with deviceAdapter. It is only cleared and refilled, never reassigned,
     * so the adapter always sees the current contents.
     */
    private List<ScanResult> scanResults = new ArrayList<>();

    private RecyclerView deviceRecyclerView;
    private ApDeviceAdapterEx deviceAdapter;


    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, the main
     * thread, so refreshes run on the UI thread.
     */
    Handler handler = new Handler();
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshDeviceList();
        }
    };

    private void onDeviceItemClick(int position) {

        AddDeviceTracker.trackClick(LOG_TAG, "item_" + position);

        // Ignores a position that no longer exists after a refresh shrank the list, although the
        // click is still tracked above.
        if (scanResults.size() > position) {
            ScanResult scanResult = scanResults.get(position);
            String ssid = scanResult.SSID;

            // Only the leading prefix is removed. For example, prefix "AB_" and SSID "AB_1234"
            // give "1234".
            if (!StringUtils.isEmpty(ssid) && ssid.startsWith(WifiScanPrefix.INSTANCE.getPrefixWithUnderscore())) {
                ssid = ssid.substring(WifiScanPrefix.INSTANCE.getPrefixWithUnderscore().length());
            }
            // The SSID with its prefix removed is passed on together with the source tag
            // "device_from_histroy".
            DeviceIntentHelper.openScanQrcodeWithoutType(ApSearchDeviceListActivity.this, ssid, "device_from_histroy");
        }

    }

    /**
     * Networks with an empty SSID are always dropped, and the contains check skips entries already
     * added. A non-empty prefix keeps only SSIDs that start with it, while an empty prefix keeps
     * every named network. Sorting, when asked, is case-sensitive String.compareTo, so "AB_Z1"
     * comes before "AB_a1" because 'Z' (90) is below 'a' (97). No null SSID reaches the
     * comparator, since those were dropped.
     */
    public static List<ScanResult> filterScanResults(Context context, String prefix, boolean shouldSort) {
        List<ScanResult> filterResults = new ArrayList<>();
        List<ScanResult> scanResults = WifiUtil.getScanResults(context);
        scanResults = WifiUtil.removeDuplicateSsids(scanResults);
        for (ScanResult scanResult : scanResults) {
            TgLogger.debugLegacy("result.SSID = " + scanResult.SSID);

            if (!StringUtils.isEmpty(prefix)) {
                if (!TextUtils.isEmpty(scanResult.SSID)
                        && scanResult.SSID.startsWith(prefix)
                        && !filterResults.contains(scanResult)) {
                    filterResults.add(scanResult);
                }
            } else {
                if (!TextUtils.isEmpty(scanResult.SSID)
                        && !filterResults.contains(scanResult)) {
                    filterResults.add(scanResult);
                }
            }
        }
        if (shouldSort) {
            Collections.sort(filterResults, new Comparator<ScanResult>() {
                @Override
                public int compare(ScanResult lhs, ScanResult rhs) {
                    return lhs.SSID.compareTo(rhs.SSID);
                }
            });
        }
        return filterResults;

    }

    private void refreshDeviceList() {
        // 停止扫描
        WifiScanHolder.getInstance().unbindProcessNetwork(this);
        // Unsorted, so rows follow the order in which WifiUtil returned the networks.
        List<ScanResult> scans = getScanResults(getApplicationContext(), false);

        scanResults.clear();
        scanResults.addAll(scans);
        // An empty result hides the list, and the adapter is notified only when rows exist; the
        // list is redrawn and shown again once results return.
        deviceRecyclerView.setVisibility(scanResults.size() == 0 ? View.GONE : View.VISIBLE);


        TgLogger.debugLegacy("size = " + scanResults.size());
        if (scanResults.size() > 0) {
            deviceAdapter.notifyDataSetChanged();
        }

        // Reposts itself, so the loop runs until onPause removes the callback; onResume starts it
        // again.
        scheduleRefresh();

    }

    @Override
    protected void initView() {


        modifyToolBar(R.string.txt_nearby_device);
        // Opens the device-not-found help page, passing a new DeviceSettingsInfo with deviceID 0
        // under the settings_ext_device_info extra.
        findViewById(R.id.tv_scan_no_result).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                DeviceSettingsInfo device = new DeviceSettingsInfo();
                device.deviceID = 0L;
                intent.putExtra("settings_ext_device_info", device);
                CloudServiceLauncher.launchWebPage(ApSearchDeviceListActivity.this, intent, "#/pages/help/device-not-found",
                        "", 0);
            }
        });
        ImageView imageView = findViewById(R.id.iv_auto_track);
        Glide.with(this)
                .asGif()
                .load(R.mipmap.lark)
                .into(imageView);

        deviceRecyclerView = findViewById(R.id.device_add_ap_camera_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        deviceRecyclerView.setLayoutManager(linearLayoutManager);
        // Taps report the adapter position to onDeviceItemClick, which indexes the same
        // scanResults list.
        deviceAdapter = new ApDeviceAdapterEx(scanResults, this::onDeviceItemClick);
        deviceRecyclerView.setAdapter(deviceAdapter);

        setClickBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddDeviceTracker.trackClick(LOG_TAG, "back_toolbar");
                finish();
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == LocationGrantGuideActivity.REQUEST_CODE) {
            if (resultCode == RESULT_CANCELED) {
                finish();
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fragment_ap_device_search_list);
        hideActionBar();
        initView();

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            LocationGrantGuideActivity.start(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears any pending refresh before the runnable reference is dropped.
        handler.removeCallbacks(refreshRunnable);
        refreshRunnable = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Wi-Fi being off leads to the Wi-Fi dialog, and a denied scan permission leads to the GPS
        // dialog. refreshDeviceList is called right after this, whichever callback fires.
        WifiScanHolder.getInstance().scanWifi(DeviceIntentHelper.getSafeContext(this),
                this::onWifiEnableRequired, this::onScanPermissionDenied);
        // Starts the one-second refresh loop that onPause stops.
        refreshDeviceList();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes every queued post of refreshRunnable, which ends the loop while the screen is
        // hidden.
        handler.removeCallbacks(refreshRunnable);
    }

    private void onScanPermissionDenied() {
        PermissionDialogs.showGpsDialog(this);
    }

    private void scheduleRefresh() {
        handler.postDelayed(refreshRunnable, 1000);
    }


    private void onWifiEnableRequired() {
        PermissionDialogs.showWifiDialog(this);
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    /**
     * Filters with WifiScanPrefix's prefix-with-underscore, so only SSIDs that start with it are
     * returned.
     */
    public static List<ScanResult> getScanResults(Context context, boolean shouldSort) {
        return filterScanResults(context, WifiScanPrefix.INSTANCE.getPrefixWithUnderscore(), shouldSort);
    }
}
