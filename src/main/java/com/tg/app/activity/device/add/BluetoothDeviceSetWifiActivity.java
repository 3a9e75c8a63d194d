/*
 * Lets the user pick or type a Wi-Fi network and password, then sends them over Bluetooth LE to
 * the device passed in the "device_bluetooth" extra. The network list comes from the launching
 * intent or a filtered scan, grows once a second through refreshRunnable, and is prefilled with
 * passwords saved in ObjectBoxUtil. The network picked from the list decides whether Next needs a
 * password of at least 8 characters. Next warns about 5 GHz networks, connects over BLE, finds a
 * writable characteristic and writes the encoded name, password, user id and a new bind token. A
 * write code of 0 hands the same values to DeviceIntentHelper.connectApAsync, while a voice prompt
 * plays only while the screen is resumed, except for lock-bell types.
 */
package com.tg.app.activity.device.add;

import android.Manifest;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleMtuResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.model.BleGattCharacter;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.model.BleGattService;
import com.inuker.bluetooth.library.search.SearchResult;
import com.brirolin.base.toolkit.PreferenceUtils;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.module.core.wifi.scan.BizWiFiUtil;
import com.brirolin.module.core.wifi.scan.WifiScanHolder;
import com.brirolin.module.core.wifi.scan.WifiScanPrefix;
import com.tg.app.R;
import com.tg.app.adapter.WifiListAdapter;
import com.tg.app.bean.WifiItem;
import com.tg.app.camera.AVIOCTRLDEFs;
import com.tg.app.helper.DeviceIntentHelper;
import com.tg.app.util.ObjectBoxUtil;
import com.tg.appcommon.android.PermissionDialogs;
import com.tg.appcommon.android.SoundPlayerManager;
import com.tg.appcommon.android.SoundPrompts;
import com.tg.appcommon.android.TgLogger;
import com.tg.appcommon.android.WifiUtil;
import com.tg.data.helper.DeviceTypeHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.util.idgen.IdGenerator;

public class BluetoothDeviceSetWifiActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = BluetoothDeviceSetWifiActivity.class.getSimpleName();
    public static final String EXTRA_WIFI_UUID = "wifi_uuid";
    public static final String EXTRA_WIFI_LIST = "wifi_list";
    public static final String EXTRA_UUID = "uuid";
    public static final String EXTRA_DEVICE_TYPE = "device_type";

    /**
     * Index-aligned with scanResults: the item at position i describes scanResults.get(i), and
     * onWifiItemClick reads both lists at the same position, so every add must go to both lists in
     * the same order.
     */
    private final List<WifiItem> wifiItems = new ArrayList<>();
    private final List<ScanResult> scanResults = new ArrayList<>();
    private EditText wifiNameEdit;
    private EditText passwordEdit;
    private Button nextButton;
    private ListView wifiListView;
    private WifiListAdapter wifiListAdapter;
    private String wifiUuid;
    private String deviceType;
    /**
     * Read from the "device_bluetooth" extra; onCreate and onDestroy call getAddress() on it
     * without a null check, so the launching intent must supply it.
     */
    private SearchResult bluetoothDevice;
    /**
     * Made fresh by connectWifi for each attempt; the same value is written to the device and
     * later passed to connectApAsync.
     */
    private String bindToken;
    private SoundPlayerManager soundPlayer;
    /**
     * Created while the activity is built on the main thread, so refreshRunnable runs on the UI
     * thread and can update the adapter directly.
     */
    Handler handler = new Handler();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Wall-clock millis taken just before the BLE write; sendWifiConfig logs the elapsed time and
     * forwards this start to connectApAsync.
     */
    private long connectStartTime = 0;


    /**
     * Set by connectBluetoothDevice after service discovery; both stay null when no characteristic
     * qualifies, and connectWifi then writes nothing.
     */
    public UUID writeCharacteristicUuid;
    public UUID writeServiceUuid;
    /**
     * Only logs state changes; onCreate registers it and onDestroy unregisters it under the same
     * device address.
     */
    private final BleConnectStatusListener connectStatusListener = new BleConnectStatusListener() {
        @Override
        public void onConnectStatusChanged(String mac, int status) {
            TgLogger.debug(TAG, "mac = " + mac + ", status = " + status);
        }
    };
    /**
     * Network picked from the list; null when the name was typed by hand or edited away from the
     * picked SSID, and then the network counts as unsecured.
     */
    private ScanResult selectedScanResult;
    /**
     * Reposts itself every 1000 ms on handler, not mainHandler, so stopSound in onPause does not
     * stop it. Only onDestroy removes it.
     */
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            TgLogger.debugLegacy("result =========== = ");
            scanAndAddWifi();
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Lock-bell types get no voice prompt. Any earlier player is stopped first so two prompts
     * never overlap. The prompt is delayed 1000 ms on mainHandler so that stopSound can still
     * cancel it.
     */
    private void startSound() {
        if (DeviceTypeHelper.isLockBell(deviceType)) {
            return;
        }
        if (soundPlayer != null) {
            soundPlayer.destroy();
        }
        soundPlayer = SoundPlayerManager.getInstance(BluetoothDeviceSetWifiActivity.this);
        mainHandler.postDelayed(this::playSoundRepeat, 1000);
    }

    /**
     * Checks the picked network's capabilities text: "[WPA2-PSK-CCMP][ESS]" contains PSK and
     * returns true, "[ESS]" returns false. With no pick it returns false, so a typed name never
     * requires a password.
     */
    private boolean isSelectedNetworkSecured() {
        if (selectedScanResult == null) {
            return false;
        }
        return selectedScanResult.capabilities.contains("WEP") || selectedScanResult.capabilities.contains("PSK") || selectedScanResult.capabilities.contains("EAP");
    }

    private void playSoundRepeat() {
        if (soundPlayer != null) {
            soundPlayer.playUrl(SoundPrompts.getWifiChooseUrl(this), true);
        }
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }


    /**
     * Leaves the flow: BizWiFiUtil reconnects the phone's current Wi-Fi, RESULT_CANCELED is
     * reported, the device list opens and this screen closes.
     */
    private void onBackDialogConfirm(View v) {
        AddDeviceTracker.trackClick(TAG, "back_dialog_confirm_btn");
        BizWiFiUtil.reconnectCurrentWifi();
        setResult(RESULT_CANCELED);
        DeviceIntentHelper.openDeviceList(BluetoothDeviceSetWifiActivity.this);
        finish();
    }

    private static void onBackDialogCancel(View v) {
        AddDeviceTracker.trackClick(TAG, "back_dialog_cancel_btn");
        TgLogger.debugLegacy("v id =" + v.getId());
    }

    /**
     * Confirming the 5 GHz warning continues exactly as if the network were not 5 GHz.
     */
    private void onDialogConfirm(View v) {
        TgLogger.debugLegacy("v id =" + v.getId());
        AddDeviceTracker.trackClick(TAG, "dialog_confirm_btn");
        connectBluetoothDevice();
    }

    private static void onDialogCancel(View v) {
        AddDeviceTracker.trackClick(TAG, "dialog_cancel_btn");
        TgLogger.debugLegacy("v id =" + v.getId());
    }

    private void setupListeners() {
        ((CheckBox) findViewById(R.id.device_ap_add_checkbox)).setOnCheckedChangeListener(this::onPasswordVisibilityChanged);
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every password edit re-checks the 8-character rule for secured picks.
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
                // Any edit that makes the text differ from the picked SSID drops the pick, so the
                // password rule no longer applies to a network the user no longer names.
                if (selectedScanResult != null && !TextUtils.equals(selectedScanResult.SSID, s)) {
                    selectedScanResult = null;
                }
                if (!TextUtils.isEmpty(s)) {
                    // Keeps the cursor at the end, for example after setText from a list pick.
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

    @Override
    protected void initView() {
        wifiNameEdit = findViewById(R.id.device_ap_add_set_wifi_name);
        passwordEdit = findViewById(R.id.device_ap_add_set_wifi_password);
        wifiListView = findViewById(R.id.device_ap_add_set_wifi_list);
        nextButton = findViewById(R.id.btn_before_add_next);
        nextButton.setOnClickListener(this);
        findViewById(R.id.btn_device_ap_add_more).setOnClickListener(this);
        CheckBox cb_password_visible = findViewById(R.id.device_ap_add_checkbox);
        setupListeners();
        // Next starts dimmed and disabled until updateNextButtonState sees a name.
        DeviceIntentHelper.setButtonEnabledDimmed(nextButton, false);
        // Checked after setupListeners so the visibility listener can switch to plain text if the
        // state changes; the password therefore starts out readable.
        cb_password_visible.setChecked(true);
    }

    /**
     * Rules in order: an empty name disables; a picked secured network needs a password of 8 or
     * more characters; anything else enables. For a picked WPA2 network, "abc1234" (7 characters)
     * stays disabled and "abc12345" enables; a typed name with an empty password enables.
     */
    private void updateNextButtonState() {
        if (TextUtils.isEmpty(wifiNameEdit.getText().toString())) {
            DeviceIntentHelper.setButtonEnabledDimmed(nextButton, false);
            return;
        } else if (selectedScanResult != null) {
            String password = passwordEdit.getText().toString();
            if (isSelectedNetworkSecured() && (TextUtils.isEmpty(password) || password.length() < 8)) {
                DeviceIntentHelper.setButtonEnabledDimmed(nextButton, false);
                return;
            }
        }
        DeviceIntentHelper.setButtonEnabledDimmed(nextButton, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result of the location guide opened in onCreate: cancelling ends this screen, success
        // loads the list that was skipped for lack of permission.
        if (requestCode == LocationGrantGuideActivity.REQUEST_CODE) {
            if (resultCode == RESULT_CANCELED) {
                finish();
            } else if (resultCode == RESULT_OK) {
                updateWifiList();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The system back key asks for confirmation instead of closing directly.
        showExitDialog();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_toolbar) {
            AddDeviceTracker.trackClick(TAG, "back_toolbar");
            showExitDialog();
        } else if (id == R.id.btn_before_add_next) {
            TgLogger.debug("SelectBluetoothDeviceActivity", "btn_before_add_next click");
            AddDeviceTracker.trackClick(TAG, "btn_before_add_next");
            String name = wifiNameEdit.getText().toString().trim();
            // The name is trimmed here and again in connectWifi, so surrounding spaces never reach
            // the band check or the device.
            if (isFiveGhzSsid(name)) {
                PermissionDialogs.showResIdDialog(BluetoothDeviceSetWifiActivity.this, R.string.text_5g_wifi_title, R.string.text_5g_wifi_content, R.string.text_5g_wifi_next, R.string.text_5g_wifi_cancel, this::onDialogConfirm, BluetoothDeviceSetWifiActivity::onDialogCancel);
            } else {
                connectBluetoothDevice();
            }
        } else if (id == R.id.btn_device_ap_add_more) {
            AddDeviceTracker.trackClick(TAG, "btn_device_ap_add_more");
            // Toggles the network list; opening it also hides the keyboard so the list is not
            // covered.
            if (wifiListView.getVisibility() == View.GONE) {
                wifiListView.setVisibility(View.VISIBLE);
                InputMethodManager systemService = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (systemService != null) {
                    systemService.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            } else {
                wifiListView.setVisibility(View.GONE);
            }
        }

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        TgLogger.debugLegacy("ApSetWifiActivityEx onCreate");
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fragment_ap_set_wifi_new);
        initView();
        hideActionBar();
        wifiItems.clear();

        wifiUuid = getIntent().getStringExtra(EXTRA_WIFI_UUID);
        deviceType = getIntent().getStringExtra(EXTRA_DEVICE_TYPE);
        bluetoothDevice = getIntent().getParcelableExtra("device_bluetooth");
        // The adapter must exist before updateWifiList runs, since that method calls
        // notifyDataSetChanged on it.
        wifiListAdapter = new WifiListAdapter(this, wifiItems);
        wifiListView.setAdapter(wifiListAdapter);
        wifiListView.setOnItemClickListener(this::onWifiItemClick);

        // Scan results need fine location; without it the guide screen opens and onActivityResult
        // loads the list afterwards.
        boolean permission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (!permission) {
            LocationGrantGuideActivity.start(this);
        } else {
            updateWifiList();
        }

        com.inuker.bluetooth.library.BluetoothClientImpl.getInstance(this).registerConnectStatusListener(bluetoothDevice.getAddress(), connectStatusListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the once-per-second refresh; without this refreshRunnable would keep reposting
        // after the activity is gone.
        handler.removeCallbacks(refreshRunnable);
        com.inuker.bluetooth.library.BluetoothClientImpl.getInstance(this).unregisterConnectStatusListener(bluetoothDevice.getAddress(), connectStatusListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopSound();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from system settings re-checks location and Wi-Fi;
        // when both are on, a new scan is requested so later reads of scan results are current.
        if (WifiScanHolder.getInstance().isLocationEnabled(BluetoothDeviceSetWifiActivity.this)) {
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            boolean wifiEnabled = wifiManager.isWifiEnabled();
            if (!wifiEnabled) {
                PermissionDialogs.showWifiDialog(DeviceIntentHelper.getSafeContext(this));
            } else {
                wifiManager.startScan();
            }
        } else {
            PermissionDialogs.showGpsDialog(this);
        }
        // Paired with stopSound in onPause, so the prompt plays only while this screen is in
        // front.
        startSound();

    }

    /**
     * Shared by the toolbar back button and the system back key; confirm leaves the flow, cancel
     * only logs.
     */
    private void showExitDialog() {
        PermissionDialogs.showResIdDialog(BluetoothDeviceSetWifiActivity.this, R.string.notice_4g_car, R.string.confirm_to_add_4g_car, R.string.confirm, R.string.cancle_add_4g_car, this::onBackDialogConfirm, BluetoothDeviceSetWifiActivity::onBackDialogCancel);
    }

    private void onPasswordVisibilityChanged(CompoundButton buttonView, boolean isChecked) {
        AddDeviceTracker.trackClick(TAG, "device_ap_add_checkbox");
        // Checked shows the password as plain text and unchecked masks it; the cursor is then
        // moved to the end of the text.
        if (isChecked) {
            passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        Editable text = passwordEdit.getText();
        String s = text.toString();
        if (!TextUtils.isEmpty(s)) {
            passwordEdit.setSelection(s.length());
        }
    }

    private void updateWifiList() {
        // A list passed by the launching screen wins; an absent or empty extra falls back to a
        // fresh filtered scan.
        List<ScanResult> list = getIntent().getParcelableArrayListExtra(EXTRA_WIFI_LIST);
        if (list != null) {
            TgLogger.debugLegacy("list ===== " + list.size());
        }
        if (list == null || list.size() == 0) {
            list = ApSearchDeviceListActivity.filterScanResults(getApplicationContext(), null, false);
        }

        TgLogger.infoWithProcess(TAG, "updateWifiList: list = " + list);
        // scanResults is rebuilt here while wifiItems is only appended to, so the two stay aligned
        // only when wifiItems starts empty, as onCreate arranges.
        scanResults.clear();
        scanResults.addAll(list);
        if (list.size() > 0) {
            for (ScanResult result : list) {
                String password = ObjectBoxUtil.getWifiPassword(result.SSID);
                TgLogger.debugLegacy("pwd saved =====" + !StringUtils.isEmpty(password));
                WifiItem wifiItem = new WifiItem(result.SSID, password);
                wifiItems.add(wifiItem);
                // Prefills from the first result with a saved password while the password box is
                // empty. A stored value of the literal text "null" sets an empty password, which
                // leaves the box empty, so a later result with a saved password can still replace
                // name and password.
                if (!StringUtils.isEmpty(password) && StringUtils.isEmpty(passwordEdit.getText().toString())) {
                    if (!"null".equals(password)) {
                        passwordEdit.setText(password);
                    } else {
                        passwordEdit.setText("");
                    }
                    // Setting the name fires its watcher, which enables Next because the name is
                    // no longer empty; no pick exists yet, so no password rule applies.
                    wifiNameEdit.setText(result.SSID);
                    ((CheckBox) findViewById(R.id.device_ap_add_checkbox)).setChecked(true);
                }
            }
            wifiListAdapter.notifyDataSetChanged();
        }
        // Starts the 1000 ms refresh loop of refreshRunnable.
        scheduleRefresh();
    }

    private void scheduleRefresh() {
        handler.postDelayed(refreshRunnable, 1000);
    }


    /**
     * Linear search comparing each item's uuid field with the given string by equals;
     * scanAndAddWifi passes an SSID.
     */
    private boolean hasWifiItem(String uuid) {
        for (WifiItem it : wifiItems) {
            if (it.uuid.equals(uuid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs each second from refreshRunnable: adds networks seen now but not yet listed, skips
     * SSIDs that start with the WifiScanPrefix prefix, and redraws the list only when something
     * was added.
     */
    private void scanAndAddWifi() {
        Context applContext = getApplicationContext();
        List<ScanResult> list = ApSearchDeviceListActivity.filterScanResults(applContext, null, false);
        if (list.size() > 0) {
            boolean hasAdd = false;
            for (ScanResult result : list) {
                boolean isDeviceHotspot = result.SSID.startsWith(WifiScanPrefix.INSTANCE.getPrefix());
                if (!isDeviceHotspot) {
                    if (!hasWifiItem(result.SSID)) {
                        TgLogger.debugLegacy("===result.SSID ======" + result.SSID);
                        // Added to both lists together so positions stay aligned for
                        // onWifiItemClick.
                        scanResults.add(result);
                        String password = ObjectBoxUtil.getWifiPassword(result.SSID);
                        WifiItem wifiItem = new WifiItem(result.SSID, password);
                        wifiItems.add(wifiItem);
                        hasAdd = true;
                    }
                }
            }
            if (hasAdd) {
                wifiListAdapter.notifyDataSetChanged();
            }
        }
    }

    private void onWifiItemClick(AdapterView<?> parent, View view, int position, long id) {
        AddDeviceTracker.trackClick(TAG, "item_" + position);
        ScanResult result = scanResults.get(position);
        // The name watcher compares its text with this pick; because the SSID matches, the pick
        // survives the setText below and the password rule applies to it.
        selectedScanResult = result;
        wifiNameEdit.setText(result.SSID);
        WifiItem wifiItem = wifiItems.get(position);
        // The literal text "null" from storage shows as an empty password; setting the text
        // re-runs updateNextButtonState.
        if (!"null".equals(wifiItem.getPassword())) {
            passwordEdit.setText(wifiItem.getPassword());
        } else {
            passwordEdit.setText("");
        }
        wifiListView.setVisibility(View.GONE);
    }

    private void stopSound() {
        if (DeviceTypeHelper.isLockBell(deviceType)) {
            return;
        }
        // Clears the pending delayed playSoundRepeat as well as any other mainHandler
        // messages. Lock-bell types return early because nothing was scheduled for them.
        mainHandler.removeCallbacksAndMessages(null);
        if (soundPlayer != null) {
            soundPlayer.destroy();
        }
    }

    private boolean isFiveGhzSsid(String ssid) {
        TgLogger.debugLegacy("ssid = " + ssid);
        // Compares against deduplicated live scan results, ignoring case; the first match decides,
        // and a name not found counts as not 5 GHz, so no warning appears. A match at 5180 MHz
        // warns, one at 2437 MHz does not.
        List<ScanResult> scanResults = WifiUtil.getScanResults(BluetoothDeviceSetWifiActivity.this);
        List<ScanResult> list = WifiUtil.removeDuplicateSsids(scanResults);
        for (ScanResult result : list) {
            TgLogger.debugLegacy("result ssid =" + result.SSID + ",result.frequency = " + result.frequency);
            if (result.SSID.equalsIgnoreCase(ssid)) {
                return isFiveGhzFrequency(result.frequency);
            }
        }
        return false;
    }

    // Frequencies in MHz between 4900 and 5900 are treated as the 5 GHz band
    public boolean isFiveGhzFrequency(int frequency) {
        return frequency > 4900 && frequency < 5900;
    }

    private void connectBluetoothDevice() {
        // Up to 3 connect retries with a 20000 ms timeout, and 3 service-discovery retries with a
        // 10000 ms timeout.
        BleConnectOptions options = new BleConnectOptions.Builder().setConnectRetry(3).setConnectTimeout(20000).setServiceDiscoverRetry(3).setServiceDiscoverTimeout(10000).build();
        com.inuker.bluetooth.library.BluetoothClientImpl.getInstance(this).connect(bluetoothDevice.getAddress(), options, new BleConnectResponse() {

            @Override
            public void onResponse(int code, BleGattProfile data) {
                TgLogger.debug("SelectBluetoothDeviceActivity", "profile= " + String.format("profile:\n%s", data) + ", code = " + code);
                // Code 0 is success; any other code, or a profile whose service list is null, ends
                // here with no write and no message.
                if (code == 0) {
                    List<BleGattService> services = data.getServices();
                    if (services == null) {
                        return;
                    }
                    // The MTU response is ignored and the characteristic search below does not
                    // wait for it.
                    int mtu = 256;
                    com.inuker.bluetooth.library.BluetoothClientImpl.getInstance(BluetoothDeviceSetWifiActivity.this)
                            .requestMtu(bluetoothDevice.getAddress(), mtu, new BleMtuResponse() {
                                @Override
                                public void onResponse(int code, Integer mtu) {
                                }
                            });
                    writeCharacteristicUuid = null;
                    writeServiceUuid = null;
                    // Use the first characteristic that is writable but does not notify
                    for (BleGattService service : services) {
                        List<BleGattCharacter> characters = service.getCharacters();
                        for (BleGattCharacter character : characters) {
                            int property = character.getProperty();
                            // With PROPERTY_WRITE 0x08 and PROPERTY_NOTIFY 0x10, a property of
                            // 0x08 qualifies while 0x18 is skipped.
                            boolean canWrite = (property & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0;
                            boolean canNotify = (property & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0;

                            if (canWrite && !canNotify) {
                                writeCharacteristicUuid = character.getUuid();
                                writeServiceUuid = service.getUUID();

                                TgLogger.debug(TAG, "writeCharacters = " + writeCharacteristicUuid + ", writeService = " + writeServiceUuid);
                                break;
                            }
                            TgLogger.debug(TAG, "writeCharacters = " + writeCharacteristicUuid + ", writeService = " + writeServiceUuid);
                        }
                        // The break above leaves only the inner loop; this check ends the outer
                        // loop once both UUIDs are set, so the first match over all services wins.
                        if (writeServiceUuid != null && writeCharacteristicUuid != null) {
                            break;
                        }
                    }
                    // Called even when nothing matched; connectWifi then skips the write.
                    connectWifi();
                }
            }
        });
    }

    private void connectWifi() {
        TgLogger.debug("SelectBluetoothDeviceActivity", "connectWifi");
        String name = wifiNameEdit.getText().toString().trim();
        String pwd = passwordEdit.getText().toString();
        TgLogger.debug("SelectBluetoothDeviceActivity", "name = " + name);
        // A name is required, and a password only when the picked network is secured; the
        // 8-character length is not checked here.
        if (!StringUtils.isEmpty(name) && (!isSelectedNetworkSecured() || !StringUtils.isEmpty(pwd))) {

            // The user id saved under "pre_user_id" is packed with name, password and bindToken by
            // EcpQrcodeContent.encodeContent into the bytes written to the characteristic.
            int userId = PreferenceUtils.getInt(this, "pre_user_id");
            // A new token per attempt, so pressing Next twice sends two different tokens.
            bindToken = IdGenerator.next();
            TgLogger.infoWithProcess("SelectBluetoothDeviceActivity", "Cs2Camera IOTYPE_USEREX_IPCAM_APLINK_SETWIFI_REQ");
            connectStartTime = System.currentTimeMillis();
            if (writeServiceUuid != null && writeCharacteristicUuid != null) {
                com.inuker.bluetooth.library.BluetoothClientImpl.getInstance(this).write(bluetoothDevice.getAddress(), writeServiceUuid, writeCharacteristicUuid, AVIOCTRLDEFs.EcpQrcodeContent.encodeContent(name, pwd, userId, bindToken), connectCallback);
            }
        }
    }

    private final BleWriteResponse connectCallback = new BleWriteResponse() {
        @Override
        public void onResponse(int code) {
            TgLogger.debug("SelectBluetoothDeviceActivity", "code === " + code);
            // Only a write code of 0 moves on; any other code is logged and the screen stays as it
            // is.
            if (code == 0) {
                sendWifiConfig();
            }
        }
    };

    private void sendWifiConfig() {
        TgLogger.debug("SelectBluetoothDeviceActivity", "receiveIOCtrlData" + (System.currentTimeMillis() - connectStartTime));
        // Name and password are read again from the fields, while bindToken and connectStartTime
        // are the values set in connectWifi before the write, so connectApAsync receives the same
        // token the device was sent.
        String name = wifiNameEdit.getText().toString().trim();
        String pwd = passwordEdit.getText().toString();
        TgLogger.debug("SelectBluetoothDeviceActivity", "name = " + name + ", bindToken = " + bindToken);
        DeviceIntentHelper.connectApAsync(this, name, pwd, wifiUuid, bindToken, connectStartTime, "device_bluetooth");
    }
}
