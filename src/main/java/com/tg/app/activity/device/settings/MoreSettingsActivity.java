/*
 * Shows one camera's extra settings: a power switch, a network (DHCP or manual) entry, timezone
 * and device time rows, and a change-Wi-Fi entry. onCreate reads intent extras, loads or builds a
 * DeviceSettingsInfo from ObjectBox, sets row visibility from the DeviceFeature record, registers
 * a receiver, then fetches the device record from the backend to fill the timezone and time rows.
 * onResume connects the camera; once connected it asks for the IP configuration, and replies come
 * back through receiveIOCtrlData, which relabels the network row or confirms a power change.
 * deviceItem, settingsInfo and camera are shared state that backend replies, activity results and
 * broadcasts can replace at any time.
 */
package com.tg.app.activity.device.settings;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.alibaba.fastjson.JSONObject;
import com.zaldefen.view.SettingItemSwitchView;
import com.zaldefen.view.SettingItemTextView;
import com.brirolin.base.toolkit.NetworkUtils;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.ThreadUtils;
import com.brirolin.base.toolkit.TimeUtils;
import com.brirolin.core.backend.service.http.ClientObserver;
import com.brirolin.module.camera.hub.CameraHub;
import com.brirolin.module.device.feature.DeviceFeature;
import com.brirolin.module.device.feature.DeviceFeatureObjectBox;
import com.brirolin.module.device.feature.DeviceFeature_;
import com.tg.app.R;
import com.tg.app.TgSdk;
import com.tg.app.activity.base.DeviceSettingsBaseActivity;
import com.tg.app.activity.device.DeviceSettingHelper;
import com.tg.app.camera.Camera;
import com.tg.app.camera.CameraStatsReporter;
import com.tg.app.helper.DeviceHelper;
import com.tg.app.helper.GlobalConfigHelper;
import com.tg.app.util.AnalyticsUtil;
import com.tg.app.util.CloudServiceLauncher;
import com.tg.app.util.ObjectBoxUtil;
import com.tg.appcommon.android.AppContextHolder;
import com.tg.appcommon.android.ByteUtils;
import com.tg.appcommon.android.TgLogger;
import com.tg.appcommon.android.ToastUtils;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.bean.DeviceSettingsInfo_;
import com.tg.data.helper.DeviceTypeHelper;
import com.tg.data.http.entity.SMsgAVIoctrlIPCONFIGRespBean;
import com.tg.data.media.OnICameraListener;

import io.objectbox.Box;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.TimeZone;

import tg.http.biz.BizApiProvider;

/**
 * Implements OnICameraListener so connection-state changes and IO-control replies reach this
 * screen; UI work in those callbacks is posted to the main thread rather than done inline.
 */
public class MoreSettingsActivity extends DeviceSettingsBaseActivity implements OnICameraListener {
    private static final String TAG = "MoreSettingsActivity";
    private Camera camera;
    /**
     * Last IP configuration, taken from a type 1123 reply or from NetworkSettingsActivity's
     * result; null until one arrives, and passed as is to the network settings screen.
     */
    private SMsgAVIoctrlIPCONFIGRespBean ipConfig;
    private SettingItemTextView networkServiceItem;
    private SettingItemTextView timezoneItem;
    private SettingItemTextView deviceTimeItem;
    private SettingItemSwitchView closeDeviceSwitch;
    /**
     * Cached per-device settings, persisted by updateSettings and replaced wholesale when a
     * settings broadcast arrives.
     */
    private DeviceSettingsInfo settingsInfo;
    private DeviceFeature deviceFeature;
    private DeviceItem deviceItem;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it only hears broadcasts while this
     * activity exists.
     */
    private final DeviceSettingsReceiver settingsReceiver = new DeviceSettingsReceiver();

    /**
     * Reads the two parcelable extras; the camera is looked up in the hub only when a settings
     * extra exists, and the feature query uses the settings uuid, falling back to the device
     * item's uuid. findFirst leaves deviceFeature null when no row matches.
     */
    private void getIntentData() {
        settingsInfo = getIntent().getParcelableExtra("settings_ext_device_info");
        camera = settingsInfo == null ? null : CameraHub.getInstance().findCamera(settingsInfo.uuid);
        deviceItem = getIntent().getParcelableExtra("ext_device_info");
        Box<DeviceFeature> deviceFeatureBox = DeviceFeatureObjectBox.getDeviceFeature();
        if (deviceFeatureBox != null) {
            String uuid = settingsInfo == null ? null : settingsInfo.uuid;
            if (StringUtils.isEmpty(uuid)) {
                uuid = deviceItem.uuid;
            }
            deviceFeature = deviceFeatureBox.query()
                    .equal(DeviceFeature_.uuid, uuid)
                    .build().findFirst();
        }
    }

    /**
     * Copies identity and state from the device record into settingsInfo; online is true only for
     * is_online exactly 1, so 0 or 2 both give false.
     */
    private void updateInfo() {
        if (deviceItem == null || settingsInfo == null) {
            return;
        }

        settingsInfo.deviceID = deviceItem.id;
        settingsInfo.uuid = deviceItem.uuid;
        settingsInfo.online = deviceItem.is_online == 1;
        settingsInfo.firmware_id = deviceItem.firmware_id;
        settingsInfo.timezone = deviceItem.timezone;
    }

    /**
     * Writes both the feature record and the settings to ObjectBox; updated_at is stamped before
     * the put so the stored row carries the time of this save.
     */
    private void updateSettings() {
        if (deviceFeature != null) {
            DeviceFeatureObjectBox.getDeviceFeature().put(deviceFeature);
        }
        if (settingsInfo != null) {
            Box<DeviceSettingsInfo> uiDeviceInfoBox = ObjectBoxUtil.getDeviceSettingsInfoBox();
            settingsInfo.updated_at = System.currentTimeMillis();
            if (uiDeviceInfoBox != null) {
                uiDeviceInfoBox.put(settingsInfo);
            }
        }
    }

    /**
     * A stored row whose uuid matches the device wins over the intent extra; only when neither
     * exists is a new record built and filled by updateInfo. In every case deviceStatus is then
     * taken from deviceItem.is_open, so the switch follows the device record rather than the
     * cache.
     */
    private void loadOrCreateSettingsInfo() {
        Box<DeviceSettingsInfo> uiDeviceInfoBox = ObjectBoxUtil.getDeviceSettingsInfoBox();
        if (deviceItem != null) {
            DeviceSettingsInfo deviceSettingsInfo = uiDeviceInfoBox.query()
                    .equal(DeviceSettingsInfo_.uuid, deviceItem.uuid)
                    .build().findFirst();

            if (deviceSettingsInfo != null) {
                settingsInfo = deviceSettingsInfo;
            }
            if (settingsInfo == null) {
                settingsInfo = new DeviceSettingsInfo();
                updateInfo();
            }
            settingsInfo.deviceStatus = deviceItem.is_open;
        }
    }

    private void bindClickListeners() {
        closeDeviceSwitch.setOnClickListener(this::onCloseSwitchClick);
        findViewById(R.id.rl_settings_change_device_wifi).setOnClickListener(this::onChangeWifiClick);
        networkServiceItem.setOnClickListener(this::onNetworkServiceClick);
        timezoneItem.setOnClickListener(this::onTimezoneClick);
    }

    private void onNetworkServiceClick(View view) {
        if (!TgSdk.getInstance().isCameraOnline(camera)) {
            ToastUtils.showToastResOnUi(R.string.txt_network_anomaly);
            return;
        }
        openNetworkSettings();
    }

    /**
     * Returns false for 4G, car and battery devices and for shared cameras; otherwise true only
     * while LAN search is off, so a non-shared mains camera with LAN search on still hides the
     * Wi-Fi row.
     */
    private boolean canChangeDeviceWifi() {
        if (DeviceHelper.is4GDevice(deviceItem) && !DeviceHelper.isCarDevice(deviceItem)) {
            return false;
        }

        if (DeviceHelper.isCarDevice(deviceItem)) {
            return false;
        }

        if (deviceItem != null && DeviceTypeHelper.isBattery(deviceItem.attrs)) {
            return false;
        }

        if (camera != null && camera.isShared) {
            return false;
        }
        return !CameraHub.getInstance().isLanSearchEnabled();
    }

    /**
     * Calls getDevicePassword with device_id on the io scheduler and handles the reply on the main
     * thread. A non-null reply replaces deviceItem; the timezone and time rows are refreshed even
     * on a null reply, using the previous record.
     */
    private void fetchDeviceInfo() {
        if (deviceItem == null) {
            return;
        }

        HashMap<String, String> param = new HashMap<>();
        param.put("device_id", String.valueOf(deviceItem.id));
        BizApiProvider.getApi().getDevicePassword(param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<DeviceItem>() {
                    @Override
                    protected void onData(DeviceItem data) {
                        if (data != null) {
                            deviceItem = data;
                        }
                        refreshTimezoneAndTime();
                    }
                });
    }

    /**
     * The switch has already toggled when this runs, so the offline branch flips it back. Checked
     * sends 1 (open), unchecked sends 0.
     */
    private void onCloseSwitchClick(View ignored) {
        AnalyticsUtil.trackClick("device_settings", "device_close");
        if (!TgSdk.getInstance().isCameraOnline(camera)) {
            ToastUtils.showToastResOnUi(R.string.txt_network_anomaly);
            closeDeviceSwitch.setChecked(!closeDeviceSwitch.isChecked());
            return;
        }
        if (closeDeviceSwitch.isChecked()) {
            setDeviceOpenState(1);
        } else {
            setDeviceOpenState(0);
        }
    }

    /**
     * Does nothing until the global config has a timezone; otherwise passes it with settingsInfo
     * and 0 to the cloud service launcher.
     */
    private void onTimezoneClick(View view) {
        String timezone = GlobalConfigHelper.getInstance().getTimezone();
        if (TextUtils.isEmpty(timezone)) {
            return;
        }
        CloudServiceLauncher.openCloudService(this, timezone, settingsInfo, 0);
    }

    /**
     * Finds the camera by uuid or creates one from a basic copy of the device, then registers this
     * listener. No connection is attempted without network, for shared cameras or when the SIM is
     * unpaid; an already connected camera is asked for its IP config at once, otherwise the
     * request waits for the CONNECTED callback.
     */
    private void connectCamera() {
      if (deviceItem != null) {
        camera =
            CameraHub.getInstance().findCamera(deviceItem.uuid);
        if (camera == null) {
            camera = CameraHub.getInstance().createCamera(DeviceItem.createBasicDevice(deviceItem));
        }
      }
      if (camera != null) camera.registerICameraListener(this);
        boolean netConnected = NetworkUtils.isNetworkAvailable(AppContextHolder.getApplication());
        if (camera == null
                || !netConnected
                || camera.isShared
                || DeviceHelper.isSimUnpaid(deviceItem)) {
            return;
        }

        if (!camera.isConnected()) {
            camera.connect();
        } else {
            requestIpConfig();
        }
    }

    /**
     * Shows the status settled by loadOrCreateSettingsInfo before the backend reply refreshes the
     * timezone rows; settingsInfo is dereferenced directly here.
     */
    private void refreshStatusAndInfo() {
        updateSwitchState(settingsInfo.deviceStatus);
        fetchDeviceInfo();
    }

    /**
     * Sends the close command, then updates deviceItem and settingsInfo and broadcasts them
     * without waiting; the camera's command 1044 reply later confirms or reverts the switch.
     */
    private void setDeviceOpenState(int isOpen) {
        if (camera != null) {
            camera.setCloseCMD(isOpen);
        }

        if (deviceItem != null) {
            deviceItem.is_open = isOpen;
        }

        if (settingsInfo != null && deviceItem != null) {
            settingsInfo.deviceStatus = deviceItem.is_open;
        }

        sendSettingsBroadcast(settingsInfo, deviceItem);
    }

    private void onChangeWifiClick(View view) {
        // Online devices use request code 13, offline ones ITEM_RESET_DEVICE; the same check gives
        // the 1 or 0 online flag for the stats report.
        int requestCode = DeviceHelper.isOnline(deviceItem) ? 13 : DeviceSettingHelper.ITEM_RESET_DEVICE;
        int online = DeviceHelper.isOnline(deviceItem) ? 1 : 0;
        CameraStatsReporter.reportFirstAvFrameClick(deviceItem.uuid, "device_settings", "changed_device_wifi", online);
        AnalyticsUtil.trackClick("device_settings", "changed_device_wifi");
        DeviceSettingHelper.jumpToSetting(this, requestCode, settingsInfo, deviceItem);
    }

    private void registerDeviceSettingsReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("Intent_action_device_settings");
        // From Android 13 a receiver must declare its export flag; RECEIVER_NOT_EXPORTED keeps it
        // to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(settingsReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(settingsReceiver, intentFilter);
        }
    }

    private void refreshNetworkServiceText() {
        // bDhcpEnabled 0 selects the manual label; any nonzero value selects automatic.
        if (ipConfig.bDhcpEnabled == 0) {
            networkServiceItem.setContent(R.string.txt_manual_network_setting);
        } else {
            networkServiceItem.setContent(R.string.txt_auto_network_setting);
        }
    }

    /**
     * Undoes the toggle the user made, because the device rejected the power command.
     */
    private void restoreSwitchOnFailure() {
        closeDeviceSwitch.setChecked(!closeDeviceSwitch.isChecked());
        ToastUtils.showToastResOnUi(R.string.txt_network_anomaly);
    }

    @Override
    protected void initView() {
        initBackButton();
        modifyToolBar(R.string.txt_more_setting);

        closeDeviceSwitch = findViewById(R.id.rl_settings_deivce_close);
        networkServiceItem = findViewById(R.id.rl_settings_network_service);
        timezoneItem = findViewById(R.id.rl_settings_device_timezone);
        deviceTimeItem = findViewById(R.id.rl_settings_device_time);

        // The network row needs a feature record with supportIpConfig; the close switch is hidden
        // when no feature record exists or it lacks supportCloseDevice.
        networkServiceItem.setVisibility(deviceFeature != null && deviceFeature.supportIpConfig
                ? View.VISIBLE : View.GONE);
        findViewById(R.id.rl_settings_change_device_wifi)
                .setVisibility(canChangeDeviceWifi()
                        ? View.VISIBLE : View.GONE);
        closeDeviceSwitch.setVisibility(deviceFeature == null || !deviceFeature.supportCloseDevice
                ? View.GONE : View.VISIBLE);
        DeviceSettingHelper.updateLayoutVisibility(findViewById(R.id.settings_base), 1);
        bindClickListeners();
    }

    /**
     * An OK result with a returned IP config stores it and relabels the network row; result code 1
     * refetches the device record; other codes are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                SMsgAVIoctrlIPCONFIGRespBean info = data.getParcelableExtra("ip_network_config");
                if (info != null) {
                    ipConfig = info;
                    if (ipConfig.bDhcpEnabled == 0) {
                        networkServiceItem.setContent(R.string.txt_manual_network_setting);
                    } else {
                        networkServiceItem.setContent(R.string.txt_auto_network_setting);
                    }
                }
            }
        } else if (resultCode == 1) {
            fetchDeviceInfo();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_more_settings);
        hideActionBar();
        // Intent data must come first because loadOrCreateSettingsInfo needs deviceItem and
        // initView needs deviceFeature; refreshStatusAndInfo needs the switch that initView finds.
        getIntentData();
        loadOrCreateSettingsInfo();
        initView();
        registerDeviceSettingsReceiver();
        refreshStatusAndInfo();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops camera callbacks while hidden; onResume registers the listener again through
        // connectCamera.
        if (camera != null) camera.unregisterICameraListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (settingsInfo != null) {
            updateSwitchState(settingsInfo.deviceStatus);
        }

        // The feature record is reread by camera.uid after connectCamera, since that call may have
        // just created the camera, and the network row's visibility is recomputed from it.
        Box<DeviceFeature> deviceFeatureBox = DeviceFeatureObjectBox.getDeviceFeature();
        connectCamera();
        if (camera != null) {
            if (deviceFeatureBox != null) {
                deviceFeature = deviceFeatureBox.query().equal(DeviceFeature_.uuid, camera.uid)
                        .build().findFirst();
            }

            // Shared cameras are never connected from here.
            if (!camera.isShared) {
                camera.registerICameraListenerAndConnect(this);
            }
        }
        networkServiceItem.setVisibility(deviceFeature != null && deviceFeature.supportIpConfig
                ? View.VISIBLE : View.GONE);
    }

    @Override
    public void receiveIOCtrlData(int avIoCtrlMsgType, byte[] data) {
        // Type 1123 is parsed into ipConfig and the network label is refreshed on the UI thread.
        if (avIoCtrlMsgType == 1123) {
            TgLogger.debugLegacy("receiveIOCtrlData   ==============");
            ipConfig = SMsgAVIoctrlIPCONFIGRespBean.build(data);
            requestNetworkConfigRefresh();
        } else if (avIoCtrlMsgType == 1) {
            // Type 1 replies carry two little-endian ints: a command id at byte offset 0 and a
            // result at offset 4. Only command 1044 is handled; any other command is ignored.
            int commandId = ByteUtils.bytesToIntLEAt(data, 0);
            int result = ByteUtils.bytesToIntLEAt(data, 4);
            if (commandId == 1044) {
                TgLogger.debug(TAG, "mDeviceSettingsInfo.deviceStatus=========result =" + result);
                // Result 0 takes the switch position as confirmed: it becomes is_open and
                // settingsInfo.deviceStatus, and a device_status broadcast carries device_id and a
                // type, e.g. a checked switch gives is_open 1 and DEVICE_OPEN. Any other result
                // reverts the switch on the UI thread.
                if (result == 0) {
                    Intent action = new Intent();
                    action.setAction("device_status");
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("device_id", deviceItem.id);
                    deviceItem.is_open = closeDeviceSwitch.isChecked() ? 1 : 0;

                    TgLogger.debug(TAG, "mDeviceSettingsInfo.deviceStatus=========" + deviceItem.is_open);

                    if (settingsInfo != null) {
                        settingsInfo.deviceStatus = deviceItem.is_open;
                    }
                    jsonObject.put("type", deviceItem.is_open == 0 ? "DEVICE_SHUTDOWN" : "DEVICE_OPEN");
                    action.putExtra("key_data", jsonObject.toJSONString());

                    sendBroadcast(action);
                    sendSettingsBroadcast(settingsInfo, deviceItem);
                } else {
                    ThreadUtils.runOnUiThread(this::restoreSwitchOnFailure);
                }
            }
        }
    }

    /**
     * Ignored without network. CONNECTED requests the IP config; DISCONNECTED or CONNECT_FAILED
     * resets the switch to deviceItem.is_open and posts the timeout runnable, removing any pending
     * one first so only one is queued.
     */
    @Override
    public void receiveUpdateConnectStates(int state) {
        if (!NetworkUtils.isNetworkAvailable(AppContextHolder.getApplication())) return;
        if (state == Camera.CONNECTION_STATE_CONNECTED) {
            requestIpConfig();
        } else if (state == Camera.CONNECTION_STATE_DISCONNECTED || state == Camera.CONNECTION_STATE_CONNECT_FAILED) {
            if (settingsInfo != null) {
                settingsInfo.deviceStatus = deviceItem.is_open;
            }
            runOnUiThread(this::updateSwitchFromDevice);
            timeoutHandler.removeCallbacks(timeoutRunnable);
            timeoutHandler.post(timeoutRunnable);
        }
    }

    private void requestNetworkConfigRefresh() {
        ThreadUtils.runOnUiThread(this::refreshNetworkServiceText);
    }

    private void updateSwitchFromDevice() {
        updateSwitchState(deviceItem.is_open);
    }

    /**
     * Sends IO-control 1122 with a single zero byte, and only when the feature record supports IP
     * config.
     */
    private void requestIpConfig() {
        if (deviceFeature != null && deviceFeature.supportIpConfig) {
            camera.sendIOCtrl(1122, new byte[1]);
        }
    }

    /**
     * Fills settingsInfo fields from the device record, packs both records, the IP config and the
     * type name, and starts NetworkSettingsActivity with request code 0; its result comes back in
     * onActivityResult.
     */
    private void openNetworkSettings() {
        Intent intent = new Intent();
        settingsInfo.hasDeviceUpdate = deviceItem.is_upgrade == 1;
        settingsInfo.device_type = deviceItem.device_type;
        intent.putExtra("settings_ext_device_info", settingsInfo);
        intent.putExtra("camera_ext_uuid", deviceItem.uuid);

        if (deviceItem.ai_server_data != null) {
            settingsInfo.ai_service = true;
        }
        if (TextUtils.isEmpty(settingsInfo.version)) {
            settingsInfo.version = deviceItem.current_version;
        }
        intent.setClass(this, NetworkSettingsActivity.class);
        intent.putExtra("ext_device_info", deviceItem);
        intent.putExtra("ip_network_config", ipConfig);
        intent.putExtra("ext_device_name_type",DeviceHelper.getDeviceTypeName(deviceItem));
        startActivityForResult(intent, 0);
        AnalyticsUtil.trackClick("device_settings", "changed_device_wifi");
    }

    /**
     * Status 1 checks the switch and anything else unchecks it; the null check covers calls made
     * before initView has found the switch.
     */
    private void updateSwitchState(int deviceStatus) {
        if (closeDeviceSwitch != null) {
            closeDeviceSwitch.setChecked(deviceStatus == 1);
        }
    }

    /**
     * Returns early when the device has no timezone. If the device timezone contains the phone's
     * offset and city or country is empty, the phone-timezone label is shown; otherwise city and
     * country, e.g. Paris and France give "Paris(France)". The time row shows the current time in
     * the device's time zone.
     */
    private void refreshTimezoneAndTime() {
        if (deviceItem != null) {
            if (TextUtils.isEmpty(deviceItem.timezone)) {
                return;
            }
            String timeZoneStr = TimeUtils.getTimeZoneOffset();
            boolean isEmpty = TextUtils.isEmpty(deviceItem.getCountry()) || TextUtils.isEmpty(deviceItem.getCity());

            if (deviceItem.timezone.contains(timeZoneStr) && isEmpty) {
                timezoneItem.setContent(R.string.txt_phone_timezone_setting);
            } else {
                timezoneItem.setContent(String.format("%s(%s)", deviceItem.getCity(), deviceItem.getCountry()));
            }

            TimeZone timezone = DeviceHelper.getDeviceTimeZone(deviceItem);
            String dateTime = TimeUtils.formatNow(timezone, "yyyy/MM/dd HH:mm:ss");
            if (!TextUtils.isEmpty(dateTime)) {
                deviceTimeItem.setContent(dateTime);
            }
        }
    }

    /**
     * Hides the loading indicator and shows the read-failure toast.
     */
    Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            hideLoading();
            showToast(R.string.read_set_fail);
        }
    };
    /**
     * Created during field initialisation, so it posts to the looper of the thread that builds the
     * activity.
     */
    private final Handler timeoutHandler = new Handler();

    @Override
    protected void resetState() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(settingsReceiver);
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    /**
     * A received settings record takes the current record's id so the ObjectBox put updates the
     * existing row instead of inserting a new one, then both records are saved. A received device
     * record replaces deviceItem and resyncs deviceStatus from its is_open.
     */
    private class DeviceSettingsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("Intent_action_device_settings".equals(action)) {
                DeviceSettingsInfo receivedInfo = null;
                // A failure while reading the extra is swallowed and treated the same as no
                // settings record.
                try {
                    receivedInfo = intent.getParcelableExtra("settings_ext_device_info");
                } catch (Exception ignored) {
                }

                if (receivedInfo != null) {
                    receivedInfo.id = settingsInfo.id;
                    settingsInfo = receivedInfo;
                    updateSettings();
                }

                DeviceItem device = intent.getParcelableExtra("ext_device_info");
                if (device != null) {
                    deviceItem = device;
                    settingsInfo.deviceStatus = deviceItem.is_open;
                }
            }
        }
    }
}
