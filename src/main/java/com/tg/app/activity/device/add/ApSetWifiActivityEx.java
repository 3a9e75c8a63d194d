/*
 * Lets the user pick or type the home Wi-Fi name and password for a device being added, then hands
 * them on, either by sending them to the device over its own hotspot or by opening the QR-code
 * screen. The network list comes from the launching intent or a fresh filtered scan, and a 1 s
 * loop on handler appends newly seen networks; scanResults and wifiItems grow in step, so one list
 * position indexes both. Next runs proceedToAddDevice, which in AP mode goes through connectWifi
 * and the camera callbacks until startWifiSetup hands off to DeviceIntentHelper.connectApAsync. A
 * sound prompt plays between onResume and onPause except for lock bells.
 */
package com.tg.app.activity.device.add;

import com.tg.appcommon.android.PermissionDialogs;
import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.base.BaseActivity;
import com.brirolin.base.toolkit.NetworkUtils;
import com.brirolin.base.toolkit.PreferenceUtils;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.ThreadUtils;
import com.brirolin.module.camera.hub.CameraHub;
import com.brirolin.module.core.wifi.scan.BizWiFiUtil;
import com.brirolin.module.core.wifi.scan.WifiScanHolder;
import com.brirolin.module.core.wifi.scan.WifiScanPrefix;
import com.tg.app.R;
import com.tg.app.adapter.WifiListAdapter;
import com.tg.app.bean.WifiItem;
import com.tg.app.camera.AVIOCTRLDEFs;
import com.tg.app.camera.Camera;
import com.tg.app.camera.Cs2Camera;
import com.tg.app.helper.ApRegHelper;
import com.tg.app.helper.DeviceIntentHelper;
import com.tg.app.util.RemoteLog;
import com.tg.app.util.ObjectBoxUtil;
import com.tg.appcommon.android.TgLogger;
import com.tg.appcommon.android.SoundPrompts;
import com.tg.appcommon.android.SoundPlayerManager;
import com.tg.appcommon.android.WifiUtil;
import com.tg.data.helper.DeviceTypeHelper;
import com.tg.data.media.OnICameraListener;

import java.util.ArrayList;
import java.util.List;

import app.util.idgen.IdGenerator;

public class ApSetWifiActivityEx extends BaseActivity implements OnICameraListener, View.OnClickListener {


    public static final String EXTRA_GO_ADD_HOME_WHEN_RE_ADD = "EXT_GO_ADD_HOME_WHEN_RE_ADD";

    public static final String TAG = ApSetWifiActivityEx.class.getSimpleName();

    /**
     * onCreate reads EXTRA_WIFI_UUID, EXTRA_DEVICE_TYPE and EXTRA_UUID, and loadWifiList reads
     * EXTRA_WIFI_LIST.
     */
    public static final String EXTRA_WIFI_UUID = "wifi_uuid";
    public static final String EXTRA_WIFI_LIST = "wifi_list";
    public static final String EXTRA_DEVICE_TYPE = "device_type";
    public static final String EXTRA_DEVICE_BLUETOOTH = "device_bluetooth";

    /**
     * EXTRA_WIFI_NETWORK and EXTRA_WIFI_NETWORK_PWD carry the chosen name and password to
     * ScanQrcodeActivity, and EXTRA_UUID holds the device uid, which onCreate prefixes when
     * needed.
     */
    public static final String EXTRA_WIFI_NETWORK = "wifi_network";
    public static final String EXTRA_WIFI_NETWORK_PWD = "wifi_network_pwd";
    public static final String EXTRA_UUID = "uuid";

    private static final int MAX_CONNECT_RETRIES = 4; // 连接重试的最大次数

    private String wifiUuid;
    private String deviceType;
    /**
     * Generated by IdGenerator.next() for each setup request sent in connectWifi, and passed on to
     * connectApAsync; stays null when no request has been sent.
     */
    private String token;
    /**
     * The device reached over its hotspot; null when the intent carries no device uid, in which
     * case connectWifi goes straight to startWifiSetup.
     */
    private Camera camera;

    private ListView wifiListView;
    private EditText wifiNameEdit;
    private EditText wifiPwdEdit;
    private Button nextButton;

    private WifiListAdapter wifiAdapter;

    /**
     * Paired with scanResults by position: each entry here is appended together with its
     * ScanResult, and onWifiItemClicked reads both lists at the clicked index.
     */
    private final List<WifiItem> wifiItems = new ArrayList<>();
    private final List<ScanResult> scanResults = new ArrayList<>();

    /**
     * Set only by tapping a list entry and cleared once the typed name no longer matches its SSID;
     * while null the network counts as open, so no password rule applies.
     */
    @Nullable private ScanResult selectedScanResult;

    private SoundPlayerManager soundPlayer;


    /**
     * Compared with MAX_CONNECT_RETRIES in receiveUpdateConnectStates. connectWifi sets it to
     * MAX_CONNECT_RETRIES after each send and to 0 before each connect.
     */
    private int connectRetryCount;


    /**
     * Runs from onCreate after setContentView; the checkbox listener is attached before
     * setChecked(true), so the password starts shown in plain text, and Next starts dimmed until
     * updateNextButtonState enables it.
     */
    @Override
    protected void initView() {
        wifiNameEdit = findViewById(R.id.device_ap_add_set_wifi_name);
        wifiPwdEdit = findViewById(R.id.device_ap_add_set_wifi_password);
        wifiListView = findViewById(R.id.device_ap_add_set_wifi_list);
        nextButton = findViewById(R.id.btn_before_add_next);
        nextButton.setOnClickListener(this);
        findViewById(R.id.btn_device_ap_add_more).setOnClickListener(this);
        CheckBox checkBox = findViewById(R.id.device_ap_add_checkbox);
        setupListeners();
        DeviceIntentHelper.setButtonEnabledDimmed(nextButton, false);
        checkBox.setChecked(true);
    }

    private void setupListeners() {
        CheckBox checkBox = findViewById(R.id.device_ap_add_checkbox);
        checkBox.setOnCheckedChangeListener(this::togglePasswordVisibility);
        wifiPwdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateNextButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        wifiNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clear selected result if the user types a different name
                if (selectedScanResult != null && !TextUtils.equals(selectedScanResult.SSID, s)) {
                    // onWifiItemClicked sets selectedScanResult before calling setText, so this
                    // check sees the same SSID and keeps the selection; reversing that order would
                    // drop it on every tap.
                    selectedScanResult = null;
                }
                if (!TextUtils.isEmpty(s)) {
                    // Keeps the caret at the end, for example after setText fills the name from a
                    // list tap.
                    wifiNameEdit.setSelection(s.length());
                }
                updateNextButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        findViewById(R.id.back_toolbar).setOnClickListener(this);
    }

    /**
     * A checked box shows the password as plain text and an unchecked one masks it; afterward the
     * caret is put back at the end of any password.
     */
    private void togglePasswordVisibility(android.widget.CompoundButton buttonView, boolean isChecked) {
        //      在这调整wifi框内容的显示与隐藏
        AddDeviceTracker.trackClick(TAG, "device_ap_add_checkbox");
        if (isChecked) {
            wifiPwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            wifiPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        String pwdTemp = wifiPwdEdit.getText().toString();
        if (!TextUtils.isEmpty(pwdTemp)) {
            wifiPwdEdit.setSelection(pwdTemp.length());
        }
    }

    /**
     * Next is enabled when a name is present and, if a secured list entry is selected, the
     * password has at least 8 characters. Example: a tapped entry whose capabilities contain "PSK"
     * plus a 7-character password keeps Next dimmed, while the same password with a typed name
     * enables it, because no entry is selected then.
     */
    private void updateNextButtonState() {
        if (TextUtils.isEmpty(wifiNameEdit.getText().toString())) {
            DeviceIntentHelper.setButtonEnabledDimmed(nextButton, false);
            return;
        }
        if (selectedScanResult != null) {
            String password = wifiPwdEdit.getText().toString();
            if (isSecuredNetwork() && (TextUtils.isEmpty(password) || password.length() < 8)) {
                DeviceIntentHelper.setButtonEnabledDimmed(nextButton, false);
                return;
            }
        }
        DeviceIntentHelper.setButtonEnabledDimmed(nextButton, true);
    }

    private boolean isSecuredNetwork() {
        if (selectedScanResult == null) {
            return false;
        }
        // Any of WEP, PSK or EAP in the capabilities string counts as secured.
        return selectedScanResult.capabilities.contains("WEP") ||
                selectedScanResult.capabilities.contains("PSK") ||
                selectedScanResult.capabilities.contains("EAP");
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        TgLogger.debugLegacy("ApSetWifiActivityEx onCreate");
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fragment_ap_set_wifi_new);
        initView();
        hideActionBar();
        wifiItems.clear();
        wifiUuid = getIntent().getStringExtra(EXTRA_WIFI_UUID);
        deviceType = getIntent().getStringExtra(EXTRA_DEVICE_TYPE);
        String deviceUid = getIntent().getStringExtra(EXTRA_UUID);
        // 设备 uid 缺少前缀时补上
        if (!StringUtils.isEmpty(deviceUid) && !deviceUid.startsWith(WifiScanPrefix.INSTANCE.getPrefixWithUnderscore())) {
            // camera.uid, which connectWifi later compares with the phone's current SSID, carries
            // this prefixed form.
            deviceUid = WifiScanPrefix.INSTANCE.getPrefixWithUnderscore() + deviceUid;
        }
        initCamera(deviceUid);
        wifiAdapter = new WifiListAdapter(this, wifiItems);
        wifiListView.setAdapter(wifiAdapter);
        wifiListView.setOnItemClickListener(this::onWifiItemClicked);
        boolean canUseFineLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        // Without fine location the list is not loaded here; LocationGrantGuideActivity reports
        // back through onActivityResult, which loads it on RESULT_OK or finishes on
        // RESULT_CANCELED.
        if (!canUseFineLocation) {
            LocationGrantGuideActivity.start(this);
            return;
        }
        loadWifiList();
    }

    /**
     * Bound to the thread that constructs the activity, the main thread, so scanRunnable may touch
     * the adapter; onDestroy removes its pending run.
     */
    Handler handler = new Handler();
    /**
     * Refreshes and then reposts itself, so once started it runs every second until onDestroy
     * removes it.
     */
    Runnable scanRunnable = new Runnable() {
        @Override
        public void run() {
            TgLogger.debugLegacy("result =========== = ");
            refreshScanResults();
            handler.postDelayed(this, 1000); // 每秒执行一次
        }
    };

    /**
     * 配网开始时间
     */
    private long connectStartTime = 0L;

    /**
     * Called from loadWifiList; the first refresh comes 1 s after this.
     */
    private void startScanLoop() {
        handler.postDelayed(scanRunnable, 1000);
        // 开始循环
    }

    /**
     * Appends only networks that are not already listed and are not device hotspots. Existing
     * entries are never removed or updated, and the adapter is notified only when something was
     * added; an empty scan returns early.
     */
    private void refreshScanResults() {

        Context safeContext = getApplicationContext();
        boolean hasNewItems = false;
        List<ScanResult> newScanResults = ApSearchDeviceListActivity.filterScanResults(safeContext, null, false);
        if (newScanResults.size() <= 0) {
            return;
        }
        for (ScanResult result : newScanResults) {
            // 跳过设备自身的热点
            if (result.SSID.startsWith(WifiScanPrefix.INSTANCE.getPrefix())) {
                continue;
            }

            if (containsWifiItem(result.SSID)) {
                continue;
            }
            TgLogger.debugLegacy("===result.SSID ======" + result.SSID);
            scanResults.add(result);
            // The saved password, looked up by SSID in local storage, travels with the item so a
            // tap can fill the field.
            String pwd = ObjectBoxUtil.getWifiPassword(result.SSID);
            wifiItems.add(new WifiItem(result.SSID, pwd));
            hasNewItems = true;
        }
        if (hasNewItems) {
            wifiAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Linear search that compares each item's uuid field with the SSID exactly, case-sensitive.
     */
    private boolean containsWifiItem(String SSID) {
        for (WifiItem item : wifiItems) {
            if (item.uuid.equals(SSID)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reuses the hub's camera for this uid when there is one, otherwise creates a Cs2Camera;
     * registering routes connect states and IO-control data to the callbacks below, and onDestroy
     * unregisters.
     */
    private void initCamera(String uuid) {
        if (StringUtils.isEmpty(uuid)) {
            return;
        }
        camera = CameraHub.getInstance().findCamera(uuid);
        if (camera == null) {
            camera = new Cs2Camera(uuid);
        }
        camera.registerICameraListener(this);
    }

    /**
     * Plays the Wi-Fi choice prompt with the repeat flag set; does nothing until startSound has
     * created a player.
     */
    private void playSoundRepeat() {
        if (soundPlayer != null) {
            soundPlayer.playUrl(SoundPrompts.getWifiChooseUrl(this), true);
        }
    }


    /**
     * The clicked position indexes scanResults and wifiItems alike; the list is hidden after a
     * pick.
     */
    private void onWifiItemClicked(AdapterView<?> adapterView, View view, int position, long id) {
        AddDeviceTracker.trackClick(TAG, "item_" + position);
        selectedScanResult = scanResults.get(position);
        wifiNameEdit.setText(selectedScanResult.SSID);
        WifiItem selectedItem = wifiItems.get(position);
        // The literal text "null" stands for no saved password and clears the field.
        if (!"null".equals(selectedItem.getPassword())) {
            wifiPwdEdit.setText(selectedItem.getPassword());
        } else {
            wifiPwdEdit.setText("");
        }
        wifiListView.setVisibility(View.GONE);
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back_toolbar) {
            AddDeviceTracker.trackClick(TAG, "back_toolbar");
            showExitDialog();
        } else if (view.getId() == R.id.btn_before_add_next) {
            TgLogger.debugLegacy("btn_before_add_next click");
            AddDeviceTracker.trackClick(TAG, "btn_before_add_next");
            String name = wifiNameEdit.getText().toString().trim();

            // 如果是5G wifi
            if (isFiveGhzSsid(name)) {
                // A 5 GHz network first needs confirmation: confirm continues through
                // onAddConfirmClicked, and cancel only logs and stays on this screen.
                PermissionDialogs.showResIdDialog(this, R.string.text_5g_wifi_title, R.string.text_5g_wifi_content, R.string.text_5g_wifi_next, R.string.text_5g_wifi_cancel, this::onAddConfirmClicked, ApSetWifiActivityEx::onAddCancelClicked);
                return;
            }
            proceedToAddDevice();

        } else if (view.getId() == R.id.btn_device_ap_add_more) {
            AddDeviceTracker.trackClick(TAG, "btn_device_ap_add_more");
            // Toggles the network list; opening it also hides the soft keyboard.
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

    private void onAddConfirmClicked(View view) {
        TgLogger.debugLegacy("v id =" + view.getId());
        AddDeviceTracker.trackClick(TAG, "dialog_confirm_btn");
        proceedToAddDevice();
    }

    /**
     * Bounds are exclusive: 5180 MHz gives true, while 2412 MHz and 5900 MHz give false.
     */
    public boolean isFiveGhzFrequency(int frequency) {
        return frequency > 4900 && frequency < 5900;
    }

    /**
     * Looks the name up in the current scan with duplicate SSIDs removed; the first
     * case-insensitive match decides, and a name missing from the scan counts as not 5 GHz.
     */
    private boolean isFiveGhzSsid(String ssid) {
        TgLogger.debugLegacy("ssid = " + ssid);
        for (ScanResult result : WifiUtil.removeDuplicateSsids(WifiUtil.getScanResults(this))) {
            TgLogger.debugLegacy("result ssid =" + result.SSID + ",result.frequency = " + result.frequency);
            if (result.SSID.equalsIgnoreCase(ssid)) {
                return isFiveGhzFrequency(result.frequency);
            }
        }
        return false;
    }

    /**
     * AP registration mode for a device that is not a lock bell goes through connectWifi, and
     * every other case opens the QR-code screen. receiveUpdateConnectStates also re-enters here
     * after each successful camera connect.
     */
    private void proceedToAddDevice() {
        boolean isRegAp = ApRegHelper.getInstance().isRegAp();
        if (isRegAp && !DeviceTypeHelper.isLockBell(deviceType)) {
            connectWifi();
        } else {
            openQrcodeScreen();
        }
    }

    private void openQrcodeScreen() {

        // runOnUiThread runs the body at once when already on the UI thread and posts it
        // otherwise, so the next screen always starts on the UI thread.
        runOnUiThread(() -> startQrcodeScan());
    }

    /**
     * Removes the camera from the hub, passes network name, password and device type to
     * ScanQrcodeActivity, then finishes. The bind_token extra carries wifiUuid, and an earlier
     * start time is kept.
     */
    private void startQrcodeScan() {
        if (camera != null) {
            CameraHub.getInstance().removeCamera(camera);
        }

        Intent intent = new Intent(getBaseContext(), ScanQrcodeActivity.class);
        String wifiName = wifiNameEdit.getText().toString().trim();
        String wifiPassword = wifiPwdEdit.getText().toString();
        intent.putExtra("device_from_histroy", "device_from_scan_ex");
        intent.putExtra(EXTRA_WIFI_UUID, wifiUuid);
        intent.putExtra(EXTRA_WIFI_NETWORK, wifiName);
        intent.putExtra(EXTRA_WIFI_NETWORK_PWD, wifiPassword);
        intent.putExtra("bind_token", wifiUuid);
        intent.putExtra(EXTRA_DEVICE_TYPE, deviceType);
        if (connectStartTime == 0) {
            connectStartTime = System.currentTimeMillis();
        }
        intent.putExtra("ext_bind_statr_times", connectStartTime);
        startActivity(intent);
        finish();
    }

    private static void onAddCancelClicked(View view) {
        AddDeviceTracker.trackClick(TAG, "dialog_cancel_btn");
        TgLogger.debugLegacy("v id =" + view.getId());
    }


    /**
     * If the phone is not on the device's hotspot (its SSID differs from camera.uid), setup is
     * handed off at once. Otherwise, given a name and, for a secured selection, a password, a
     * connected camera gets the request, while an unconnected one is connected first and this
     * method runs again from the connect callback.
     */
    private void connectWifi() {

        TgLogger.debugLegacy("connectWifi");

        // 手机当前连接的热点是否就是该设备的热点
        boolean connectedToExpectedDevice = camera != null && TextUtils.equals(NetworkUtils.getWifiAp(this).ssid, camera.uid);
        if (!connectedToExpectedDevice) {

            connectStartTime = System.currentTimeMillis();
            startWifiSetup();
            return;
        }

        String wifiName = wifiNameEdit.getText().toString().trim();
        String wifiPassword = wifiPwdEdit.getText().toString();
        TgLogger.debugLegacy("name = " + wifiName + ", pwd length = " + wifiPassword.length());
        if (StringUtils.isEmpty(wifiName)) {
            return;
        }

        // Only emptiness is checked here; the 8-character rule is applied in
        // updateNextButtonState.
        if (isSecuredNetwork() && StringUtils.isEmpty(wifiPassword)) {
            return;
        }

        if (camera != null) {
            if (camera.isConnected()) {
                // A user id of 0 or less outside LAN mode is reported remotely, but the request is
                // still sent with it.
                int userId = PreferenceUtils.getInt(this, "pre_user_id");
                token = IdGenerator.next();
                if (userId <= 0 && !CameraHub.getInstance().isLanSearchEnabled()) {
                    String userName = PreferenceUtils.getString(this, "pre_username");
                    RemoteLog.report("app 添加", String.format("uuid:%s 用户名:%s  用户id 为0", camera.uid, userName));
                }
                TgLogger.infoWithProcess(TAG, "Cs2Camera IOTYPE_USEREX_IPCAM_APLINK_SETWIFI_REQ");
                connectStartTime = System.currentTimeMillis();
                // Type 32774 carries the name, password, user id and token encoded by
                // EcpQrcodeContent; the flow continues when data of type 32775 arrives in
                // receiveIOCtrlData.
                camera.sendIOCtrl(32774, AVIOCTRLDEFs.EcpQrcodeContent.encodeContent(wifiName, wifiPassword, userId, token));

                resetProcessNetworkLater();

                // With the count at the maximum, a later connect failure skips retrying and goes
                // straight to startWifiSetup.
                connectRetryCount = MAX_CONNECT_RETRIES;

            } else {
                // Resets the retry count before connecting. When the connect succeeds,
                // receiveUpdateConnectStates runs proceedToAddDevice, which comes back here to
                // send the request.
                connectRetryCount = 0;
                camera.connect();
            }
        } else {
            startWifiSetup();
        }
    }

    private void resetProcessNetworkLater() {
        // Runs resetProcessNetwork on the main thread 3 s after the request is sent.
        ThreadUtils.getMainHandler().postDelayed(() -> resetProcessNetwork(), 3000L);
    }

    private static void resetProcessNetwork() {

        // Passing null to setProcessDefaultNetwork unbinds the process from any specific network,
        // so new connections use the system default again.
        ConnectivityManager.setProcessDefaultNetwork(null);
    }

    private void showExitDialog() {
        // Confirming runs onExitConfirmed; cancelling only logs and leaves the user on this
        // screen.
        PermissionDialogs.showResIdDialog(this, R.string.notice_4g_car, R.string.confirm_to_add_4g_car, R.string.confirm, R.string.cancle_add_4g_car, view -> onExitConfirmed(view), view -> onBackCancelClicked(view));
    }

    /**
     * Reconnects Wi-Fi through BizWiFiUtil, disconnects any camera, sets RESULT_CANCELED and opens
     * the device list before finishing.
     */
    private void onExitConfirmed(View view) {
        AddDeviceTracker.trackClick(TAG, "back_dialog_confirm_btn");
        BizWiFiUtil.reconnectCurrentWifi();
        if (camera != null) {
            camera.disconnect();
        }
        setResult(RESULT_CANCELED);
        DeviceIntentHelper.openDeviceList(this);
        finish();
    }

    private static void onBackCancelClicked(View view) {
        AddDeviceTracker.trackClick(TAG, "back_dialog_cancel_btn");
        TgLogger.debugLegacy("v id =" + view.getId());
    }

    @Override
    public void receiveIOCtrlData(int type, byte[] data) {

        // Data of type 32775 moves the flow on to startWifiSetup.
        if (type == 32775) {
            // All other data types are ignored.
            startWifiSetup();
        }
    }

    /**
     * Each successful connect re-enters proceedToAddDevice. On failure the count decides: below
     * MAX_CONNECT_RETRIES the camera reconnects and the count rises, and at exactly the maximum
     * setup is handed off. Example: after connectWifi sets it to 0 and connects, failures seen at
     * counts 0 through 3 each retry, and the fifth failure, seen at 4, calls startWifiSetup.
     */
    @Override
    public void receiveUpdateConnectStates(int connectState) {
        if (connectState == Camera.CONNECTION_STATE_CONNECTED) {
            // 连接成功后
            proceedToAddDevice();
        } else if (connectState == Camera.CONNECTION_STATE_CONNECT_FAILED) {
            // 连接失败时
            if (connectRetryCount < MAX_CONNECT_RETRIES) {
                if (camera != null) {
                    camera.connect(); // 重新尝试连接
                    connectRetryCount++;
                    return;
                }
            }

            // 最后一次连接失败
            if (connectRetryCount == MAX_CONNECT_RETRIES) {
                startWifiSetup();
            }
        }
    }

    /**
     * Removes the camera from the hub and gives name, password, wifiUuid, token (null when no
     * request was sent) and connectStartTime to connectApAsync with the "wifi" argument; the log
     * shows milliseconds elapsed since the start time.
     */
    private void startWifiSetup() {

        TgLogger.debugLegacy("receiveIOCtrlData" + (System.currentTimeMillis() - connectStartTime));
        if (camera != null) {
            CameraHub.getInstance().removeCamera(camera);
        }

        DeviceIntentHelper
                .connectApAsync(this,wifiNameEdit.getText().toString().trim(),
                        wifiPwdEdit.getText().toString(),
                        wifiUuid,
                        token,
                        connectStartTime,
                        "wifi"
                );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // Result codes other than RESULT_OK and RESULT_CANCELED are ignored, so the list stays
        // unloaded.
        if (requestCode == LocationGrantGuideActivity.REQUEST_CODE) {
            switch (resultCode) {
                case RESULT_OK:
                    loadWifiList();
                    break;
                case RESULT_CANCELED:
                    finish();
                    break;
            }
        }
    }

    /**
     * Uses the intent's list, or a fresh filtered scan when that list is missing or empty, fills
     * both paired lists, and starts the refresh loop even when nothing was found.
     */
    private void loadWifiList() {
        List<ScanResult> results = getIntent().getParcelableArrayListExtra(EXTRA_WIFI_LIST);

        if (results != null) {
            TgLogger.debugLegacy("list ===== " + results.size());
        }
        if (results == null || results.size() == 0) {
            results = ApSearchDeviceListActivity.filterScanResults(getApplicationContext(), null, false);
        }
        TgLogger.infoWithProcess(TAG, "updateWifiList: list = " + results);
        scanResults.clear();
        scanResults.addAll(results);
        if (results.size() > 0) {
            for (ScanResult result : results) {
                String pwd = ObjectBoxUtil.getWifiPassword(result.SSID);
                TgLogger.debugLegacy("pwd saved =====" + !TextUtils.isEmpty(pwd));
                WifiItem item = new WifiItem(result.SSID, pwd);
                wifiItems.add(item);
                // Prefills the form while the password field is still empty. Example: if the first
                // entry's saved value is "null", its name is filled but the field stays empty, so
                // the next entry with a real saved password replaces both; after that no later
                // entry changes them. selectedScanResult stays null, so the 8-character rule does
                // not apply.
                if (!StringUtils.isEmpty(pwd) && StringUtils.isEmpty(wifiPwdEdit.getText().toString())) {
                    if (!"null".equals(pwd)) {
                        wifiPwdEdit.setText(pwd);
                    } else {
                        wifiPwdEdit.setText("");
                    }
                    wifiNameEdit.setText(result.SSID);
                    CheckBox checkBox = findViewById(R.id.device_ap_add_checkbox);
                    // A checked box shows the prefilled password in plain text.
                    checkBox.setChecked(true);
                }
            }
            wifiAdapter.notifyDataSetChanged();
        }

        startScanLoop();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Scanning is started only when location services are on; otherwise the GPS dialog shows,
        // and a disabled Wi-Fi shows its own dialog instead of scanning.
        if (WifiScanHolder.getInstance().isLocationEnabled(this)) {

            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
            if (!wifiManager.isWifiEnabled()) {
                PermissionDialogs.showWifiDialog(DeviceIntentHelper.getSafeContext(this));
            } else {
                wifiManager.startScan();
            }

        } else {
            PermissionDialogs.showGpsDialog(this);
        }
        // The sound prompt restarts on every resume and stops in onPause.
        startSound();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopSound();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the refresh loop, detaches from the camera and removes it from the hub.
        handler.removeCallbacks(scanRunnable);
        if (camera != null) {
            camera.unregisterICameraListener(this);
            CameraHub.getInstance().removeCamera(camera);
        }
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }
    /**
     * Used only for the delayed sound start, so stopSound can clear all of its messages without
     * touching handler.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private void startSound() {

        if (DeviceTypeHelper.isLockBell(deviceType)) {
            return;
        }
        // Destroys any previous player before scheduling the prompt, so repeated resumes do not
        // stack players.
        if (soundPlayer != null) {
            soundPlayer.destroy();
        }
        soundPlayer = SoundPlayerManager.getInstance(this);
        // The guide starts 1 s after resume. stopSound removes this pending post, so nothing
        // plays after a pause.
        mainHandler.postDelayed(() -> playSoundRepeat(), 1000L);
    }

    private void stopSound() {
        // Lock bells skip both startSound and stopSound, so neither touches the player for them.
        if (DeviceTypeHelper.isLockBell(deviceType)) {
            return;
        }

        mainHandler.removeCallbacksAndMessages(null);
        if (soundPlayer != null) {
            soundPlayer.destroy();
        }
    }

}
