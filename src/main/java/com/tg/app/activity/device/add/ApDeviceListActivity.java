/*
 * Lists nearby access points whose SSID matches the configured device prefix and lets the user
 * pick one to configure. A DeviceApScanner created in onCreate refills a list that backs the
 * RecyclerView adapter, switching to a search icon when it is empty; scanning starts in onResume
 * and stops in onPause. One dialog field holds either the initial search hint or the "not found"
 * settings dialog. Tapping an item passes its SSID and the intent's device type on to
 * ApSetWifiActivity, and a search prompt plays while visible unless the type is a lock bell.
 */
package com.tg.app.activity.device.add;

import android.app.Dialog;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.text.HtmlCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brirolin.base.toolkit.ActivityUtils;
import com.brirolin.base.toolkit.ThreadUtils;
import com.brirolin.module.add.ap.DeviceApScanner;
import com.brirolin.module.add.ap.SsidPrefixFilter;
import com.brirolin.module.core.wifi.scan.WifiScanPrefix;
import com.tg.app.R;
import com.tg.app.adapter.ApDeviceAdapter;
import com.tg.app.util.AnalyticsUtil;
import com.tg.appcommon.android.SoundPlayerManager;
import com.tg.appcommon.android.SoundPrompts;
import com.tg.appcommon.android.TgLogger;
import com.tg.appcommon.android.WifiUtil;
import com.tg.data.helper.DeviceTypeHelper;

import java.util.ArrayList;
import java.util.List;

import adddevice.AddDeviceInfo;
import adddevice.AddDeviceStore;

public class ApDeviceListActivity extends ApBaseActivity implements View.OnClickListener {
    public static final String TAG = "ApDeviceListActivity";
    private RecyclerView deviceRecyclerView;
    private ApDeviceAdapter adapter;
    /**
     * The same instance is handed to the adapter, so results are cleared and refilled in place;
     * assigning a new list would leave the adapter on the old one.
     */
    private final List<ScanResult> scanResults = new ArrayList<>();
    private ImageView searchIcon;
    private DeviceApScanner apScanner;
    private SoundPlayerManager soundPlayer;

    private boolean playSound = true;

    /**
     * Holds only the delayed sound start, so stopSound can clear everything on it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());


    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onWifiConnected() {

    }

    @Override
    protected void onWifiDisabled() {
        hideLoading();
    }

    @Override
    public void onWifiScanned() {

    }

    /**
     * Scanning stops while this dialog is open; cancel restarts it, and the settings button leaves
     * it stopped until onResume starts it again.
     */
    private void showSearchSettingsDialog() {
        apScanner.stopScan();
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_search_device_settings, null);
        TextView txtMark = view.findViewById(R.id.deivce_settings_title_mark);
        // Below Android N the one-argument Html.fromHtml is used; from N on HtmlCompat parses with
        // the legacy mode, both with the prefix inserted into the string.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            txtMark.setText(Html.fromHtml(String
                    .format(getResources().getString(R.string.deivce_settings_title_mark),
                            WifiScanPrefix.INSTANCE.getPrefix())));
        } else {
            txtMark.setText(HtmlCompat.fromHtml(String
                    .format(getResources().getString(R.string.deivce_settings_title_mark),
                            WifiScanPrefix.INSTANCE.getPrefix()), HtmlCompat.FROM_HTML_MODE_LEGACY));
        }
        // Closes the search hint if it is still open, so that the field tracks only the dialog
        // shown now.
        dismissDialog();
        dialog = new Dialog(ApDeviceListActivity.this, com.module.appcommon.R.style.alert_dialog);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        view.findViewById(R.id.btn_dialog_search_settings_cancel).setOnClickListener(this::onSettingsCancel);
        view.findViewById(R.id.btn_dialog_search_settings_submit).setOnClickListener(this::openWifiSettings);
    }

    private void onSettingsCancel(View view) {
        dismissDialog();
        apScanner.restartScan();
    }

    private void openWifiSettings(View view) {
        dismissDialog();
        startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
        AddDeviceInfo record = AddDeviceStore.getInstance().getDeviceInfo();
        // Marks the shared add-device record with nextStep 1 when a record exists.
        if (record != null) {
            record.nextStep = 1;
        }

    }

    /**
     * A no-op when there is no dialog or it is not showing.
     */
    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }


    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void initView() {
        deviceRecyclerView = findViewById(R.id.device_add_ap_camera_list);
        findViewById(R.id.add_device_research).setOnClickListener(this);
        findViewById(R.id.tv_add_device_no_found).setOnClickListener(this);

        searchIcon = findViewById(R.id.icon_device_ap_add_search);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        deviceRecyclerView.setLayoutManager(layoutManager);
        adapter = new ApDeviceAdapter(scanResults, this::onDeviceItemClick);
        deviceRecyclerView.setAdapter(adapter);
        findViewById(R.id.back_toolbar).setOnClickListener(this::onBackClicked);
        // The hint appears 500 ms after the views are set up.
        ThreadUtils.runOnUiThreadDelayed(this::showSearchDeviceDialog, 500);
    }

    private Dialog dialog = null;

    private void showSearchDeviceDialog() {
        // The activity may have finished during the 500 ms delay, and a dialog must not be shown
        // for it then.
        if (ActivityUtils.isFinishingOrDestroyed(this)) {
            return;
        }
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_search_device, null);
        dialog = new Dialog(ApDeviceListActivity.this, com.module.appcommon.R.style.alert_dialog);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        view.findViewById(R.id.btn_dialog_search_device).setOnClickListener(this::onSearchDialogDismiss);
    }

    private void onSearchDialogDismiss(View view) {
        dismissDialog();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_add_device_no_found) {
            showSearchSettingsDialog();
        } else if (v.getId() == R.id.add_device_research) {
            // Lets the user rescan without leaving the page.
            apScanner.restartScan();
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        String type = getIntent().getStringExtra("ApSetWifiActivity_EXT_DEVICE_TYPE");
        // Lock bell types turn off the search prompt for the whole page.
        if (DeviceTypeHelper.isLockBell(type)) {
            playSound = false;
        }

        // Created before initView, but its callbacks use views set there; that holds because
        // scanning starts only in onResume, after onCreate finishes.
        apScanner = DeviceApScanner.create(this, new SsidPrefixFilter(WifiScanPrefix.INSTANCE.getPrefix()), new DeviceApScanner.ScanListener() {
            @Override
            public void onError(int code) {
                TgLogger.infoWithProcess(TAG, "[DeviceApScanner] onError: " + code);
                // Only error code 1 hides loading and offers the settings dialog; other codes are
                // just logged.
                if (code == 1) {
                    hideLoading();
                    showSearchSettingsDialog();
                }
            }

            @Override
            public void onApScanResults(List<ScanResult> scanResults) {
                // A null result keeps the current list, while an empty one clears it and shows the
                // search icon.
                if (scanResults == null) {
                    return;
                }

                TgLogger.infoWithProcess(TAG, "[DeviceApScanner] onDeviceApRefresh: " + scanResults);
                ApDeviceListActivity.this.scanResults.clear();
                ApDeviceListActivity.this.scanResults.addAll(scanResults);
                if (ApDeviceListActivity.this.scanResults.size() > 0) {
                    deviceRecyclerView.setVisibility(View.VISIBLE);
                    searchIcon.setVisibility(View.GONE);
                } else {
                    deviceRecyclerView.setVisibility(View.GONE);
                    searchIcon.setVisibility(View.VISIBLE);
                }

                ApDeviceListActivity.this.adapter.notifyDataSetChanged();

            }

            @Override
            public void onWifiScanResults(List<ScanResult> scanResults) {

            }

            @Override
            public void onFinish() {
                TgLogger.infoWithProcess(TAG, "[onFinish] ");
            }
        });

        setContentView(R.layout.fragment_ap_device_list);
        hideActionBar();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissDialog();
    }
    private void startSound() {
        if (!playSound) {
            return;
        }

        if (soundPlayer != null) {
            soundPlayer.destroy();
        }
        soundPlayer = SoundPlayerManager.getInstance(this);
        handler.postDelayed(this::playSoundRepeat, 1000);
    }

    private void playSoundRepeat() {
        if (soundPlayer != null) {
            soundPlayer.playUrl(SoundPrompts.getWifiSearchUrl(this),true);
        }
    }

    private void stopSound() {
        if (!playSound) {
            return;
        }
        handler.removeCallbacksAndMessages(null);

        if (soundPlayer != null) {
            soundPlayer.destroy();
        }
    }

    private void onDeviceItemClick(int index) {
        AnalyticsUtil.setPropertyNameSecond(this, "bind_ap_new", "connect_get_wifi");
        // A stale index, such as a tap after the list shrank, is ignored.
        if (scanResults.size() > index) {
            ScanResult scanResult = scanResults.get(index);
            if (WifiUtil.isEncrypted(scanResult)) {
                scanResult.SSID.replace("\"", "");

                openSetWifi(scanResult.SSID);
            } else {
                openSetWifi(scanResult.SSID);
            }
        }
    }

    private void openSetWifi(String ssid) {
        Intent intent = new Intent(getBaseContext(), ApSetWifiActivity.class);
        intent.putExtra("ApSetWifiActivity_uuid", ssid);
        intent.putExtra("ApSetWifiActivity_EXT_DEVICE_TYPE", getIntent().getStringExtra("ApSetWifiActivity_EXT_DEVICE_TYPE"));
        // Started for a result with request code 0, passing along the device type this page
        // received.
        startActivityForResult(intent, 0);
    }

    @Override
    public void onPause() {
        super.onPause();

        stopSound();

        // Stops scanning in the background; onResume starts it again.
        apScanner.stopScan();
    }

    @Override
    public void onResume() {
        super.onResume();
        onWifiConnected();

        apScanner.startScan();
        startSound();
    }

    private void onBackClicked(View view) {
        // Closes directly, without the confirmation used on the connect page.
        finish();
    }
}
