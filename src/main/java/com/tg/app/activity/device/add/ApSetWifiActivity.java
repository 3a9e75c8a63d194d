/*
 * Collects the home Wi-Fi name and password that a device in hotspot (AP) mode should join, then
 * hands them on to the connection step. On start it reads the device hotspot's details from the
 * intent, fills a list from the phone's Wi-Fi scan, and asks the backend for the device type,
 * which may change the battery flag later. If location permission is missing, a guide screen is
 * opened first, and the list is rebuilt once that guide returns OK. "Next" passes through an
 * optional 5 GHz warning and the Wi-Fi access guide, and only that guide's OK result starts
 * ApConnectActivity. A voice prompt starts on resume and stops on pause, except for lock or bell
 * devices.
 */
package com.tg.app.activity.device.add;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.base.BaseActivity;
import com.brirolin.core.backend.service.http.ClientObserver;
import com.brirolin.feature.data.structure.DeviceTypeBean;
import com.brirolin.module.core.wifi.scan.WifiScanPrefix;
import com.tg.app.R;
import com.tg.appcommon.android.PermissionDialogs;
import com.tg.appcommon.android.SoundPlayerManager;
import com.tg.appcommon.android.SoundPrompts;
import com.tg.appcommon.android.TgLogger;
import com.tg.appcommon.android.WifiUtil;
import com.tg.data.helper.DeviceTypeHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import tg.http.biz.BizApiProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own click listener for the toolbar back button, the "Next" button and the button
 * that shows or hides the scan list.
 */
public class ApSetWifiActivity extends BaseActivity implements View.OnClickListener {
    // 传递给 ApConnectActivity 的参数定义
    public static final String EXTRA_UUID = "ApSetWifiActivity_uuid";
    /**
     * The hotspot password, capabilities and UUID are read in onCreate and passed unchanged to
     * ApConnectActivity.
     */
    public static final String EXTRA_HOTSPOT_PWD = "ApSetWifiActivity_hotspot_pwd";
    public static final String EXTRA_HOTSPOT_CAPABILITIES = "ApSetWifiActivity_hotspot_capabilities";
    /**
     * The SSID is passed trimmed, while the password in EXTRA_PWD is passed exactly as typed.
     */
    public static final String EXTRA_WIFI = "ApSetWifiActivity_wifi";
    public static final String EXTRA_PWD = "ApSetWifiActivity_pwd";
    public static final String EXTRA_EXT_DEVICE_TYPE = "ApSetWifiActivity_EXT_DEVICE_TYPE";
    public static final String EXTRA_BATTERY_DEVICE = "ApSetWifiActivity_battery_device";

    public static final String TAG = "ApSetWifiActivity";

    // WiFi 列表
    private final ArrayList<ScanResult> scanResults = new ArrayList<>();
    /**
     * ssidList is the adapter's backing list and is always rebuilt from scanResults in the same
     * order, so a list position is also an index into scanResults.
     */
    private final ArrayList<String> ssidList = new ArrayList<>();
    /**
     * Runs on the main looper so the delayed prompt posted by startSound can be cancelled by
     * stopSound.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    // UI 组件
    private EditText wifiNameEdit;
    private EditText passwordEdit;
    private ListView wifiListView;
    private Button nextButton;

    // 数据字段
    private ScanResult selectedScanResult;
    private String deviceUuid;
    private String hotspotPassword;
    private String hotspotCapabilities;
    private String deviceType;
    /**
     * Set only when a non-empty UUID arrives; it is the UUID with the scan prefix removed, and it
     * is sent to the backend and to the access guide.
     */
    private String deviceId;
    private SoundPlayerManager soundPlayer;

    // 状态标记
    private boolean playSound = true;
    /**
     * First taken from the intent's device type, then overwritten if the backend lookup returns a
     * type.
     */
    private boolean batteryDevice = false;

    // -------------------------------------------------------------------------
    // Lifecycle
    // -------------------------------------------------------------------------

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fragment_ap_set_wifi);
        initView();
        hideActionBar();

        // 解析设备类型
        deviceType = getIntent().getStringExtra(ApSetWifiActivity.EXTRA_EXT_DEVICE_TYPE);
        // With no type in the intent, batteryDevice stays false until fetchDeviceType answers.
        if (!TextUtils.isEmpty(deviceType)) {
            batteryDevice = DeviceTypeHelper.isBatteryDevice(deviceType);
        }

        TgLogger.infoWithProcess(TAG, "onCreate: deviceType = " + deviceType);
        TgLogger.infoWithProcess(TAG, "onCreate: isBatteryDevice = " + batteryDevice);

        // 门锁门铃类设备不启用提示音
        if (DeviceTypeHelper.isLockBell(deviceType)) {
            playSound = false;
        }

        // 初始化 WiFi 列表
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, ssidList);
        wifiListView.setAdapter(adapter);
        wifiListView.setOnItemClickListener(this::onWifiItemSelected);

        loadWifiList();
        ssidList.clear();
        for (ScanResult result : scanResults) {
            ssidList.add(result.SSID);
        }

        // 获取页面传参信息 (需在后续的 goToConnectActivity 中使用)
        deviceUuid = getIntent().getStringExtra(ApSetWifiActivity.EXTRA_UUID);
        hotspotPassword = getIntent().getStringExtra(ApSetWifiActivity.EXTRA_HOTSPOT_PWD);
        hotspotCapabilities = getIntent().getStringExtra(ApSetWifiActivity.EXTRA_HOTSPOT_CAPABILITIES);

        // UUID 处理
        fetchDeviceType(deviceUuid);

        TgLogger.infoWithProcess(TAG, "onCreate: mDeviceWifi = " + deviceUuid);
        TgLogger.infoWithProcess(TAG, "onCreate: mDevicePassword = "
                + (TextUtils.isEmpty(hotspotPassword) ? "" : "******"));
        TgLogger.infoWithProcess(TAG, "onCreate: mDeviceCapabilities = " + hotspotCapabilities);

        // 检测定位权限
        boolean missGrantedPermissions = ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
        ) != PackageManager.PERMISSION_GRANTED;

        // LocationGrantGuideActivity answers with REQUEST_CODE, which onActivityResult handles.
        if (missGrantedPermissions) {
            LocationGrantGuideActivity.start(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelling the location guide closes this page, because the scan list cannot be filled
        // without the permission; OK rebuilds the list now that results can be read.
        if (requestCode == LocationGrantGuideActivity.REQUEST_CODE) {
            if (resultCode == RESULT_CANCELED) {
                finish();
            } else if (resultCode == RESULT_OK) {
                refreshWifiAdapter();
            }
        } else if (requestCode == WiFiAccessGuideActivity.REQUEST_CODE) {
            if (resultCode == RESULT_CANCELED) {
                // 不需要处理
            } else if (resultCode == RESULT_OK) {
                goToConnectActivity();
            } else {
                finish();
            }
        }
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopSound();
    }

    @Override
    protected void onResume() {
        super.onResume();
        startSound();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The RESULT_CANCELED set here tells the caller that setup was abandoned, the same as the
        // toolbar back button does.
        cancelSetup();
    }

    // -------------------------------------------------------------------------
    // UI 相关
    // -------------------------------------------------------------------------

    @Override
    protected void initView() {
        wifiNameEdit = findViewById(R.id.device_ap_add_set_wifi_name);
        passwordEdit = findViewById(R.id.device_ap_add_set_wifi_password);
        wifiListView = findViewById(R.id.device_ap_add_set_wifi_list);
        nextButton = findViewById(R.id.btn_before_add_next);

        nextButton.setOnClickListener(this);
        findViewById(R.id.btn_device_ap_add_more).setOnClickListener(this);

        CheckBox passwordToggle = findViewById(R.id.device_ap_add_checkbox);
        passwordToggle.setOnCheckedChangeListener(this::onPasswordVisibilityChanged);

        // 监听密码输入，变动时更新“下一步”按钮状态
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateNextButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) { /* no-op */ }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { /* no-op */ }
        });

        // 监听 WiFi 名称输入
        wifiNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 如果用户手动改名了，需要取消当前选中的扫描结果
                if (selectedScanResult != null && !TextUtils.equals(selectedScanResult.SSID, s)) {
                    selectedScanResult = null;
                }
                // 让光标始终在文本末尾
                if (!TextUtils.isEmpty(s)) {
                    // Keeps the cursor at the end, including after setText from a list pick.
                    wifiNameEdit.setSelection(s.length());
                }

                // 更新“下一步”按钮状态
                updateNextButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) { /* no-op */ }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { /* no-op */ }
        });

        // 初次进入时，下一步按钮置灰
        nextButton.setAlpha(0.4f);
        nextButton.setEnabled(false);

        // 默认设置密码显示
        passwordToggle.setChecked(true);

        // 点击 toolbar 返回
        findViewById(R.id.back_toolbar).setOnClickListener(this);
    }

    private void onPasswordVisibilityChanged(CompoundButton buttonView, boolean isChecked) {
        // Checked means visible: HideReturnsTransformationMethod shows plain text, and
        // PasswordTransformationMethod masks it.
        if (isChecked) {
            passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // 让光标在文本末尾
        Editable editable = passwordEdit.getText();
        String text = editable.toString();
        if (!TextUtils.isEmpty(text)) {
            passwordEdit.setSelection(text.length());
        }
    }

    private void onWifiItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Set before setText so the name watcher finds a matching SSID and keeps the selection,
        // and the button check then sees the picked network's capabilities.
        selectedScanResult = scanResults.get(position);
        wifiNameEdit.setText(selectedScanResult.SSID);
        wifiListView.setVisibility(View.GONE);
    }

    // -------------------------------------------------------------------------
    // OnClick
    // -------------------------------------------------------------------------

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.back_toolbar) {
            cancelSetup();
        } else if (id == R.id.btn_before_add_next) {
            TgLogger.debugLegacy("btn_before_add_next click");

            // 如果是 5G 频段，提示用户
            if (WifiUtil.isSsidOn5GHz(wifiNameEdit.getText().toString().trim())) {
                PermissionDialogs.showResIdDialog(
                        this,
                        R.string.text_5g_wifi_title,
                        R.string.text_5g_wifi_content,
                        R.string.text_5g_wifi_next,
                        R.string.text_5g_wifi_cancel,
                        this::onNextConfirmed,
                        ApSetWifiActivity::onNextCancelled
                );
            } else {
                goToWifiAccessGuide();
            }
        } else if (id == R.id.btn_device_ap_add_more) {
            // Showing the list also hides the soft keyboard so the list is not covered; a second
            // press hides the list again.
            if (wifiListView.getVisibility() == View.GONE) {
                wifiListView.setVisibility(View.VISIBLE);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            } else {
                wifiListView.setVisibility(View.GONE);
            }
        }
    }

    private void onNextConfirmed(View view) {
        TgLogger.debugLegacy("v id =" + view.getId());
        goToWifiAccessGuide();
    }

    private static void onNextCancelled(View view) {
        TgLogger.debugLegacy("v id =" + view.getId());
    }

    // -------------------------------------------------------------------------
    // 业务逻辑
    // -------------------------------------------------------------------------

    private void updateNextButtonState() {
        // 当 WiFi 名为空时，禁用“下一步”；否则启用
        if (TextUtils.isEmpty(wifiNameEdit.getText().toString())) {
            nextButton.setAlpha(0.4f);
            nextButton.setEnabled(false);
        } else {
            // 如果用户选定了扫描到的带加密方式的热点，则需要检查密码是否合规
            if (selectedScanResult != null) {
                String password = passwordEdit.getText().toString();
                // Example: "[WPA2-PSK-CCMP][ESS]" contains PSK, so a 7-character password keeps
                // "Next" disabled and the 8th character enables it; an open "[ESS]" network
                // enables it with an empty password.
                boolean encrypted = selectedScanResult.capabilities.contains("WEP")
                        || selectedScanResult.capabilities.contains("PSK")
                        || selectedScanResult.capabilities.contains("EAP");
                // 如果有加密，但密码小于 8 位，则禁用
                if (encrypted && (TextUtils.isEmpty(password) || password.length() < 8)) {
                    nextButton.setAlpha(0.4f);
                    nextButton.setEnabled(false);
                    return;
                }
            }
            nextButton.setAlpha(1f);
            nextButton.setEnabled(true);
        }
    }

    /**
     * 获取 Device Type，用于后续页面初始化或逻辑判断
     */
    private void fetchDeviceType(String deviceUuid) {
        // With no UUID, deviceId stays null and no request is sent; the access guide then gets a
        // null deviceId.
        if (TextUtils.isEmpty(deviceUuid)) {
            return;
        }
        // 处理 UUID 中的前缀
        deviceId = deviceUuid.replaceAll(WifiScanPrefix.INSTANCE.getPrefixWithUnderscore(), "");

        HashMap<String, String> map = new HashMap<>();
        map.put("uuid", deviceId);
        TgLogger.infoWithProcess(TAG, "getDeviceType map =  " + map);

        // The request runs on the IO scheduler and the callbacks run on the main thread, so the
        // fields below are written on the UI thread.
        BizApiProvider.getApi().getDeviceType(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<DeviceTypeBean>() {
                    @Override
                    protected void onData(DeviceTypeBean deviceTypeBean) {
                        // Only deviceType and batteryDevice are updated; a null body leaves the
                        // values from the intent in place.
                        if (deviceTypeBean != null) {
                            deviceType = deviceTypeBean.getDevice_type();
                            TgLogger.infoWithProcess(TAG, "getDeviceType onSuccess deviceType = " + deviceType);
                            batteryDevice = DeviceTypeHelper.isBatteryDevice(deviceType);
                        }
                    }

                    protected void onTextData(String s) {
                        /*no-op*/
                    }

                    @Override
                    protected void showErrorCode(int errorCode, String message) {
                        // A failure is only logged, and the intent's device type stays in use.
                        TgLogger.infoWithProcess(TAG, "getDeviceType onResponseError errorCode = " + errorCode);
                    }
                });
    }

    private void goToWifiAccessGuide() {
        // Its result comes back in onActivityResult under WiFiAccessGuideActivity.REQUEST_CODE,
        // and OK there leads to goToConnectActivity.
        WiFiAccessGuideActivity.start(this, deviceUuid, deviceId);
    }

    private void cancelSetup() {
        setResult(RESULT_CANCELED);
        finish();
    }

    private void goToConnectActivity() {
        TgLogger.infoWithProcess(TAG, "[goToConnectActivity] ");
        // The extras reuse this class's keys, so ApConnectActivity reads the same names.
        Intent i = new Intent(this.getBaseContext(), ApConnectActivity.class);

        i.putExtra(ApSetWifiActivity.EXTRA_UUID, deviceUuid);
        i.putExtra(ApSetWifiActivity.EXTRA_HOTSPOT_PWD, hotspotPassword);
        i.putExtra(ApSetWifiActivity.EXTRA_HOTSPOT_CAPABILITIES, hotspotCapabilities);
        i.putExtra(ApSetWifiActivity.EXTRA_WIFI, wifiNameEdit.getText().toString().trim());
        i.putExtra(ApSetWifiActivity.EXTRA_PWD, passwordEdit.getText().toString());
        i.putExtra(ApSetWifiActivity.EXTRA_EXT_DEVICE_TYPE, deviceType);
        i.putExtra(ApSetWifiActivity.EXTRA_BATTERY_DEVICE, batteryDevice);

        startActivity(i);
        // Finishing here removes this page from the back stack, so going back from the connect
        // screen does not return to it.
        finish();
    }

    // -------------------------------------------------------------------------
    // WiFi 扫描相关
    // -------------------------------------------------------------------------

    private void loadWifiList() {
        // Duplicate SSIDs are removed by the helper, and the contains check below adds a second
        // guard before anything is added.
        List<ScanResult> uniqueResults = WifiUtil.removeDuplicateSsids(WifiUtil.getScanResults(this));
        scanResults.clear();

        for (ScanResult r : uniqueResults) {
            TgLogger.infoWithProcess(TAG, "[getWifiList] result.SSID = " + r.SSID);
            // Networks whose SSID starts with the device scan prefix are skipped, so the device
            // hotspots themselves are not offered as the home Wi-Fi.
            if (r.SSID.startsWith(WifiScanPrefix.INSTANCE.getPrefix())) {
                continue;
            }
            if (!scanResults.contains(r)) {
                scanResults.add(r);
            }
        }

        // 按 SSID 排序
        Collections.sort(scanResults, ApSetWifiActivity::compareBySsid);
    }

    private static int compareBySsid(ScanResult a, ScanResult b) {
        return a.SSID.compareTo(b.SSID);
    }

    private void startSound() {
        // playSound is false for lock or bell device types. Both start and stop then do nothing.
        if (!playSound) {
            return;
        }
        if (soundPlayer != null) {
            // Any earlier player is destroyed before a new one is fetched, so a resume after a
            // pause does not leave two prompts playing.
            soundPlayer.destroy();
        }
        soundPlayer = SoundPlayerManager.getInstance(this);
        // The prompt starts after a 1000 ms delay. stopSound clears the handler, so leaving the
        // page within that second plays nothing.
        handler.postDelayed(this::playSoundRepeat, 1000);
    }

    private void playSoundRepeat() {
        if (soundPlayer != null) {
            // Runs once, from the delayed post; the player can be null if stopSound ran in
            // between.
            soundPlayer.playUrl(SoundPrompts.getWifiChooseUrl(this), true);
        }
    }

    private void stopSound() {
        if (!playSound) {
            return;
        }
        // Passing null removes every pending callback on this handler, including the delayed
        // prompt.
        handler.removeCallbacksAndMessages(null);
        if (soundPlayer != null) {
            soundPlayer.destroy();
        }
    }

    /**
     * Called after location access is granted; it reloads the scan, rebuilds ssidList in the same
     * order as scanResults, and installs a new adapter so the list shows the new names.
     */
    private void refreshWifiAdapter() {
        loadWifiList();
        ssidList.clear();
        for (ScanResult res : scanResults) {
            ssidList.add(res.SSID);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, ssidList);
        Log.i(TAG, "onActivityResult: wifilist - " + ssidList);
        wifiListView.setAdapter(adapter);
    }
}
