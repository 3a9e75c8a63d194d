/*
 * Shows and edits the settings of one camera-like device, and lets the owner delete it or a share
 * recipient leave the share. onCreate reads the device item from the intent and loads its feature
 * and settings records from ObjectBox, or builds them from the item's abilities JSON and fields.
 * It finds or creates the matching Camera, decides which rows are visible, then connects and sends
 * query commands. Each device reply arrives in receiveIOCtrlData, which writes into
 * mDeviceSettingsInfo, saves it with updateSettings and redraws the rows. A 15-second timer armed
 * by startrreadui and cancelled by replies reports a failed read, and row clicks open child
 * screens through doJump with a request code.
 */
package com.tg.app.activity.device;

import com.brirolin.core.data.structure.Device;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.net.wifi.WifiConfiguration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.appbase.custom.base.CarServerData;
import com.appbase.custom.base.DeviceFeatureSettings;
import com.appbase.custom.base.ServiceBought;
import com.appbase.custom.base.ServiceInfo;
import com.base.BaseActivity;
import com.dotview.DotTextView;
import com.zaldefen.view.SettingItemSwitchView;
import com.zaldefen.view.SettingItemTextView;
import com.brirolin.base.toolkit.NetworkUtils;
import com.brirolin.base.toolkit.PreferenceUtils;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.ThreadUtils;
import com.brirolin.core.backend.service.http.ClientObserver;
import com.brirolin.module.camera.hub.CameraHub;
import com.brirolin.module.core.wifi.scan.WifiCipherType;
import com.brirolin.module.core.wifi.scan.AccessPointScanner;
import com.brirolin.module.core.wifi.scan.WifiScanHolder;
import com.brirolin.module.core.wifi.scan.WifiScanPrefix;
import com.brirolin.module.device.feature.DeviceFeature;
import com.brirolin.module.device.feature.DeviceFeatureObjectBox;
import com.brirolin.module.device.feature.DeviceInteraction;
import com.tg.app.R;
import com.tg.app.TgSdkManager;
import com.tg.app.activity.device.settings.SpeakerVolumeActivity;
import com.tg.app.camera.AVIOCTRLDEFs;
import com.tg.app.camera.Camera;
import com.tg.app.camera.CameraCommandHelper;
import com.tg.app.camera.IntPacketBuilder;
import com.tg.app.helper.GlobalConfigHelper;
import com.tg.app.helper.DeviceServiceHelper;
import com.tg.app.helper.DeviceHelper;
import com.tg.app.helper.DeviceIntentHelper;
import com.tg.app.helper.SensitivityDialogHelper;
import com.tg.app.helper.DeviceFeatureUtils;
import com.tg.app.helper.WorkOrderHelper;
import com.tg.app.util.AnalyticsUtil;
import com.tg.app.util.LocalThumbnailUtils;
import com.tg.app.util.ObjectBoxUtil;
import com.tg.app.util.CloudServiceLauncher;
import com.tg.app.view.DeviceInfoView;
import com.tg.app.view.DefinitionHelper;
import com.tg.appcommon.android.AppContextHolder;
import com.tg.appcommon.android.CustomDialog;
import com.tg.appcommon.android.LocaleUtil;
import com.tg.appcommon.android.ResourceUtil;
import com.tg.appcommon.android.TgLogger;
import com.tg.appcommon.android.ToastUtils;
import com.tg.appcommon.android.ByteUtils;
import com.tg.appcommon.app.ForegroundMonitor;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceItem_;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.bean.DeviceSettingsInfo_;
import com.tg.data.helper.DeviceItemHelper;
import com.tg.data.helper.DeviceTypeHelper;
import com.tg.data.http.entity.BatteryBean;
import com.tg.data.http.entity.DeviceServiceStatusBean;
import com.tg.data.http.entity.GuardDisplayBean;
import com.tg.data.http.entity.NotifyConfigBean;
import com.tg.data.http.entity.SmartSpeakerBean;
import com.tg.data.http.entity.WorkOrderBean;
import com.tg.data.media.OnICameraListener;

import io.objectbox.Box;
import io.objectbox.query.Query;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import tg.http.biz.BizApiProvider;
import com.tg.appcommon.app.ActivityStatus.ActivityStatusListener;

/**
 * The activity registers itself as the camera's OnICameraListener, so device replies reach
 * receiveIOCtrlData and connection changes reach receiveUpdateConnectStates; registration happens
 * in getIntentData and onResume and is dropped in onPause.
 */
@SuppressLint("UseSwitchCompatOrMaterialCode")
public class DeviceSettingsActivity extends BaseActivity implements View.OnClickListener, OnICameraListener, Serializable {
    public static final String TAG = DeviceSettingsActivity.class.getSimpleName();

    /**
     * Broadcast action the receiver set up in registerReceiver listens for; such an intent may
     * carry a DeviceSettingsInfo under EXT_DEVICE_INFO and a DeviceItem under "ext_device_info",
     * each of which replaces the held copy.
     */
    public static final String ACTION_DEVICE_SETTINGS = "Intent_action_device_settings";
    public static final String EXT_DEVICE_INFO = "settings_ext_device_info";

    /**
     * Working copy of the device's settings: getIntentData loads it by uuid or creates it, device
     * replies and the broadcast receiver overwrite its fields or the whole object, and
     * updateSettings writes it back. Its id is the ObjectBox row id, so any replacement object
     * must carry the old id over.
     */
    public DeviceSettingsInfo mDeviceSettingsInfo;
    private NotifyConfigBean configBean;
    /**
     * Intent handed back by a child screen that finished with result code 999; goBack returns it
     * to the caller with code 1000 instead of the normal result when the device still supports
     * cruise.
     */
    private Intent cruiseData = null;
    private DeviceSettingHelper.SettingReceiver receiver;

    /**
     * Request codes for DeviceSettingHelper.jumpToSettingWithTitle must stay distinct, including
     * DeviceSettingHelper's ITEM_ keys 33 to 36.
     */
    public static final int AI_SERVICE_ACTIVITY = 12;
    public static final int AUTO_TRACKING_ACTIVITY = 20;
    public static final int BATTERY_SLEEP_ACTIVITY = 26;
    public static final int CAR_SENSITIVITY = 24;
    public static final int CAR_SERVICE_ACTIVITY = 23;
    public static final int CHANGE_DEVICE_WIFI_ACTIVITY = 13;
    public static final int CLOUD_RESOLUTION_ACTIVITY = 2;
    public static final int CLOUD_SERVICE_ACTIVITY = 7;
    public static final int DEVICE_INFO_ACTIVITY = 0;
    public static final int DEVICE_SHARE_LIST_ACTIVITY = 6;
    public static final int DEVICE_SLEEP_ACTIVITY = 19;
    public static final int LIGHT_SETTINGS_ACTIVITY = 11;
    public static final int MORE_SETTING = 30;
    public static final int NETWORK_SETTING = 31;
    public static final int NIGHT_VISION_ACTIVITY = 10;
    public static final int NOTIFICAION_INTERVAL_ACTIVITY = 15;
    public static final int ADD_CHOOSE_ACTIVITY = 14;
    public static final int MOTION_DETECTION_ACTIVITY = 16;
    public static final int NETWORK_DATA_SHOW_SETTING = 301;
    public static final int SIM_SERVICE_ACTIVITY = 18;
    public static final int TEMPERATURE_HUMIDITY = 302;
    public static final int TIME_ZONE_ACTIVITY = 9;
    public static final int SDCARD_STATE_ACTIVITY = 4;
    public static final int ROTATE_ACTIVITY = 5;
    public static final int RECORD_CHECK_ACTIVITY = 3;
    public static final int RECORD_MODE_ACTIVITY = 1;
    public static final int ALERT_SOUND_ACTIVITY = 21;
    public static final int PICTURE_SETTINGS_ACTIVITY = 22;
    public static final int VIDEO_SETTINGS_ACTIVITY = 25;
    public static final int SPEAKER_VOLUME_ACTIVITY = 27;
    public static final int PIR_ACTIVITY = 28;
    public static final int REBOOT_ACTIVITY = 29;
    public static final int AREA_ALARM_ACTIVITY = 17;
    public static final int SOD_WATER_MARK_SETTING = 32;
    public static final int SMART_CRUISE_SETTING = 309;
    public static final int SMART_SPEAKERS_SETTING = 308;
    public static final int CUSTOMER_DEVICE_SETTING = 311;
    public static final int DOOR_LOCK_CALL_SETTING = 305;
    public static final int DOOR_LOCK_USER_MGR_SETTING = 306;
    public static final int DOOR_LOCK_BELL_PWD_SETTING = 307;
    public static final int AI_SETTING = 314;
    public static final int WECHAT_SETTING = 315;
    public static final int TUMVLE_SETTING = 317;
    public static final int SCREEN_SWAP = 318;
    public static final int TIMES_SETTING = 316;
    public static final int PARKING_DEVICE_SETTING = 313;
    public static final int CRY_DEVICE_SETTING = 310;
    public static final int LOW_WIFI_SETTINGS_ACTIVITY = 304;
    public static final int LABORATORY = 303;

    public static final int TIMELAPSE_DEVICE_SETTING = 312;

    /**
     * Value of the "ext_push_origin" extra, 0 when absent. Value 7 hides the delete button and,
     * after a reboot reply, enables a Wi-Fi configuration and forces the cloud device list; value
     * 1 keeps onStop from releasing the camera.
     */
    private int origin = 0;

    private Camera camera;
    private DeviceFeature deviceFeature;

    private RelativeLayout mPlaySleep4GRL;
    private RelativeLayout mSDCardStateRl;

    private RelativeLayout mTimeZoneRl;
    private RelativeLayout mShareRl;
    private SettingItemTextView mAutoTraceRl;
    private SettingItemTextView mCloudResolutionRl;
    private ImageButton customerToolbar;

    private LinearLayout otherLayout;

    private DeviceInfoView mDeviceInfoView;

    private RelativeLayout mSimServiceRL;
    private SettingItemTextView mCarServiceRL;
    private RelativeLayout mNotificationIntervalRl;

    private RelativeLayout mRebootBtn;
    private RelativeLayout mMoreSettingBtn;
    private RelativeLayout mMotionDetectionRl;
    private SettingItemTextView mElectricityRL;
    private RelativeLayout mBatterySleepRL;
    private SettingItemTextView cryRL;
    private SettingItemTextView mSpeakerRL;
    private SettingItemTextView mBuzzerRL;
    private SettingItemTextView mTemperatureHumidity;
    private SettingItemSwitchView mMicrophoneRL;
    private SettingItemSwitchView mDeviceBroadcast;

    private SettingItemSwitchView mStatusLightRL;
    private SettingItemSwitchView mAlarmLightRL;
    private SettingItemTextView mLockBellPwd;
    private SettingItemTextView mUserManagement;

    private RelativeLayout mPictureRl;
    private SettingItemTextView mCruiseRL;
    // 设备删除
    private Button mDeleteDeviceBtn;
    private SettingItemTextView mDoubleLightRl;
    private SettingItemTextView mTimeLapseRL;
    private SettingItemTextView mCloudServiceRl;
    private SettingItemTextView mAIRL;
    private SettingItemTextView mSecuritySetting;
    private SettingItemTextView mParkingMornitoringSetting;

    /**
     * Limits the loading spinner in onResume to the first time a feature record is missing, so
     * later resumes do not show it again.
     */
    private boolean hasLoadData = false;

    private LinearLayout advancedLayout;
    private SettingItemTextView settingsGuard;
    private SettingItemTextView mDoorLockCallSetting;

    /**
     * Value read from reply 887 at byte offset 4, -1 until that reply arrives; showWatermark
     * decides from it whether the picture row is offered. A lamp device asks for its OSD
     * configuration in sendCmd only while this is still -1.
     */
    public int eCharEncoding = -1;
    /**
     * Set once a battery reply from the server arrives, after which getBatteryDeviceInfo returns
     * at once; calls made before the first reply arrives are not blocked.
     */
    private boolean mRequestBattery = false;

    @SuppressLint("UseSwitchCompatOrMaterialCode")
    Boolean mIsReadSuccess = false;
    /**
     * Created with the activity, so it runs on the main thread; it carries the read timeout and
     * the delayed navigation after a reboot reply, and onDestroy removes everything it still
     * holds.
     */
    Handler handler = new Handler();
    private final ActivityStatusListener mAppStatusChangeListener;
    private DeviceItem mDevice;

    /**
     * The foreground listener is built here because the lambda must read camera and mDevice when
     * it fires, not when it is created. When the monitor reports status 2 for a battery device
     * that is not a lock, the camera is disconnected.
     */
    public DeviceSettingsActivity() {
        mAppStatusChangeListener = (activity, activityNumber, status) -> {
            TgLogger.debugLegacy("status = " + status + ", activityNumber" + activityNumber);
            if (status == 2 && DeviceHelper.isBatteryNonLock(mDevice)) {
                if (camera != null) {
                    camera.disconnect();
                }
            }

        };
    }

    /**
     * Called at the start of handling any reply other than 32785: it marks the read as done, hides
     * the spinner and cancels the pending timeout so the failure toast is not shown.
     */
    private void completeread() {
        mIsReadSuccess = true;
        hideLoading();
        handler.removeCallbacks(timeRunnable);
    }

    /**
     * Starts a connection or, when already connected, the query batch. Passive lock bells, a
     * missing camera and no network end it at once. Only an owned device for which
     * DeviceHelper.isSimUnpaid is false is told to connect, and the timeout is armed first so a
     * connection that never answers still ends in the failure toast. A connection that completes
     * later sends its queries from receiveUpdateConnectStates, so here sendCmd runs only when the
     * camera already reports connected, shared devices included.
     */
    private void connectAndCmd() {

        // Passive lock bells are not connected here.
        if (DeviceHelper.isPassiveLockBell(mDevice)) {
            return;
        }

        if (camera == null) {
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(AppContextHolder.getApplication())) {
            return;
        }

        if (!isShareDevice()) {
            if (!DeviceHelper.isSimUnpaid(mDevice)) {
                if (!camera.isConnected()) {
                    startrreadui();
                    camera.connect();
                }
            }
        }
        if (camera.isConnected()) {
            startrreadui();
            sendCmd();
        }


    }

    /**
     * Confirms removal with one of two dialogs: a share recipient is asked to leave the share, an
     * owner to delete the device. After confirmation both take the same path: with LAN search
     * enabled the device is removed from the local store without any network check; otherwise a
     * missing network shows a toast and nothing is removed.
     */
    private void deleteDeviceEvent() {
        if (isShareDevice()) {
            new CustomDialog(this).useCustomLayout().
                    setTitle(R.string.settings_exit_share_confirm).
                    setPositiveButton(R.string.confirm, view -> {
                        // 局域网，删除本地设备
                        if (CameraHub.getInstance().isLanSearchEnabled()) {
                            deleteFromLocal();
                        } else {
                            if (!NetworkUtils.isNetworkAvailable(AppContextHolder.getApplication())) {
                                ToastUtils.showToastResOnUi(R.string.txt_network_anomaly);
                                return;
                            }
                            deleteFromServer();
                        }
                    }).setNegativeButton(getString(R.string.cancel), view -> {

            }).show();
        } else {
            new CustomDialog(this).createDialog(R.layout.dialog_custom_style4)
                    .setTitle(R.string.delete_device)
                    .setMessage(R.string.dialog_delete_device_desc)
                    .setPositiveButton(R.string.delete_device_confirm, view -> {
                        if (CameraHub.getInstance().isLanSearchEnabled()) {
                            deleteFromLocal();
                        } else {
                            if (!NetworkUtils.isNetworkAvailable(AppContextHolder.getApplication())) {
                                ToastUtils.showToastResOnUi(R.string.txt_network_anomaly);
                                return;
                            }
                            deleteFromServer();
                        }
                    }).setNegativeButton(getString(R.string.cancel), view -> {

            }).show();

        }
    }

    /**
     * Local removal: drops every stored DeviceItem whose uuid equals camera.uid, its thumbnail,
     * the preference stored under the uid and both zoom keys, resets the per-device mute flag to
     * false and lowers the saved local device count by one. It then opens the local device list
     * with everything above it cleared, removes the stored feature record and finishes.
     */
    private void deleteFromLocal() {
        // delete from db
        Box<DeviceItem> box = ObjectBoxUtil.getDeviceItemBox();
        Objects.requireNonNull(box);
        Query<DeviceItem> query = box.query()
                .equal(DeviceItem_.uuid, camera.uid)
                .build();
        query.remove();

        LocalThumbnailUtils.getInstance().deleteThumbnail(camera.uid);
        PreferenceUtils.putStringAsync(getBaseContext(), camera.uid, "");
        removeZoom();
        showToast(R.string.delete_success);
        // The count is read synchronously and written back asynchronously; for example a stored 3
        // is written as 2.
        int preLocalNum = PreferenceUtils.getInt(this, "pre_device_local_num", 0);
        PreferenceUtils.putBooleanAsync(this, camera.deviceId + "_mute_on", false);
        PreferenceUtils.putIntAsync(this, "pre_device_local_num", preLocalNum - 1);

        Intent intent = new Intent(this, LocalDeviceListActivtiy.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // remove camera profile
        removeDeviceFeature();
        finish();
    }

    /**
     * Server removal: sends the numeric device id to the unbind API with the spinner shown, and
     * onFinish hides it again. On success it clears the thumbnail, turns LAN search off, clears
     * the uid preference and zoom keys, drops the camera from CameraHub and lowers the saved
     * device count. It then tells the host SDK or opens the device list, removes the stored
     * feature and settings records and finishes. On an error code only the message is shown and
     * nothing local changes.
     */
    private void deleteFromServer() {

        showLoading();
        HashMap<String, String> map = new HashMap<>();
        map.put("device_id", String.valueOf(camera.deviceId));
        BizApiProvider.getApi().unbindDevice(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<String>() {
                    @Override
                    protected void onData(String content) {

                        LocalThumbnailUtils.getInstance().deleteThumbnail(camera.uid);
                        CameraHub.getInstance().setLanSearchEnabled(false);
                        showToast(R.string.delete_success);
                        PreferenceUtils.putStringAsync(getBaseContext(), camera.uid, "");
                        removeZoom();

                        CameraHub.getInstance().removeCameraByUuid(camera.uid);
                        int preDeviceNum = PreferenceUtils.getInt(DeviceSettingsActivity.this, "pre_device_num", 0);
                        PreferenceUtils.putIntAsync(DeviceSettingsActivity.this, "pre_device_num", preDeviceNum - 1);

                        // When the embedding SDK is ready the host is told through message 2 with
                        // a JSON body of the form {"uuid":"<uid>"}; otherwise this app reopens its
                        // own device list.
                        if (TgSdkManager.getInstance().isReady()) {
                            JSONObject jo = new JSONObject();
                            try {
                                jo.put("uuid", camera.uid);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            String param = jo.toJSONString();
                            TgLogger.debugLegacy("param = " + param);
                            TgSdkManager.getInstance().sendMessage(2, param);
                        } else {
                            DeviceIntentHelper.openDeviceList(DeviceSettingsActivity.this);
                        }
                        // remove camera profile
                        removeDeviceFeature();
                        // remove camera setting
                        removeDeviceSetting();
                        finish();
                    }

                    @Override
                    protected void onFinish() {
                        hideLoading();
                    }

                    @Override
                    protected void showErrorCode(int code, String msg) {
                        showToast(msg);
                    }
                });

    }

    /**
     * Fetches battery levels from the server for one device. The response maps uuids to
     * BatteryBean and only the entry whose key equals item.uuid is used. Its qoe, charging and
     * low_battery values are copied into the item, joined with underscores in that order into one
     * preference string under "device_battery_uuid_" plus the uuid, and qoe also becomes
     * batteryPower. updateSettings runs after the loop even when no entry matched; a null map
     * returns before it.
     */
    private void getBatteryDeviceInfo(@NonNull final DeviceItem item) {
        TgLogger.debugLegacy("getBatteryDeviceInfo mRequestBattery = false");
        if (mRequestBattery == true) {
            return;
        }
        TgLogger.debugLegacy("getBatteryDeviceInfo = false");
        // request battery status
        HashMap<String, String> map = new HashMap<>();
        map.put("uuid", item.uuid);
        BizApiProvider.getApi().getDeviceBatteryLevels(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<HashMap<String, BatteryBean>>() {
                    @Override
                    protected void onData(HashMap<String, BatteryBean> content) {
                        TgLogger.debugLegacy("content = " + content);
                        mRequestBattery = true;

                        if (content == null) {
                            return;
                        }

                        // save battery status
                        for (Map.Entry<String, BatteryBean> next : content.entrySet()) {
                            if (next == null) {
                                continue;
                            }

                            String uuid = next.getKey();
                            BatteryBean value = next.getValue();

                            if (!StringUtils.equalsSafe(item.uuid, uuid)) {
                                continue;
                            }

                            item.qoe = value.qoe;
                            item.charging = value.charging;
                            item.low_battery = value.low_battery;
                            String strBattery = item.qoe + "_" + item.charging + "_" + item.low_battery;
                            PreferenceUtils.putStringAsync(DeviceSettingsActivity.this, "device_battery_uuid_" + item.uuid, strBattery);

                            TgLogger.debug("BatteryInfo", "=== item.uuid === " + item.uuid);
                            TgLogger.debugLegacy("item.qoe = " + item.qoe);
                            TgLogger.debugLegacy("item.charging = " + item.charging);
                            TgLogger.debugLegacy("item.low_battery = " + item.low_battery);


                            mDeviceSettingsInfo.batteryPower = value.qoe;
                            break;
                        }
                        updateSettings();
                    }
                });

    }

    /**
     * Picks the lock bell password row text: with a door-lock password setLockBellPwdState shows
     * device_function_setting, otherwise device_function_no_setting is shown in
     * lock_dell_no_call_color. The null check is needed because initView binds the row only after
     * its camera check passes.
     */
    private void getBindParams() {
        if (DeviceHelper.hasDoorlockPassword(mDevice)) {
            setLockBellPwdState();
        } else {
            if (mLockBellPwd != null) {
                mLockBellPwd.setContent(R.string.device_function_no_setting);
                mLockBellPwd.setContentTextColor(ResourceUtil.getResources().getColor(R.color.lock_dell_no_call_color));
            }
        }
    }


    /**
     * Builds the id list for the work-order query from the device uuid, falling back to the
     * settings record's uuid. With a single id the join adds no separator, so uuid "abc" gives
     * "abc"; when both are empty it returns "" and getWorkOrder skips the query.
     */
    private String getIds() {
        String id = mDevice == null ? "" : mDevice.uuid;
        if (StringUtils.isEmpty(id)) {
            id = mDeviceSettingsInfo == null ? "" : mDeviceSettingsInfo.uuid;
        }
        if (StringUtils.isEmpty(id)) {
            return "";
        }
        List<String> ids = new ArrayList<>();
        ids.add(id);
        return StringUtils.joinStrings(ids, ",");
    }

    /**
     * Reads the device and origin from the intent and prepares the shared state. The stored
     * feature record is looked up first, and the abilities JSON is parsed only when none is
     * stored. The camera comes from CameraHub or, if absent, is created from a basic Device built
     * from the item. The settings record is looked up by uuid; a new one is filled from the item
     * by updateInfo and is written only when updateSettings runs. With no device item, camera and
     * settings both stay null.
     */
    private void getIntentData() {
        Intent data = this.getIntent();
        mDevice = data.getParcelableExtra("ext_device_info");
        origin = data.getIntExtra("ext_push_origin", 0);
        if (mDevice != null) {
            deviceFeature = DeviceFeatureObjectBox.queryDeviceFeature(mDevice.uuid);
            parseServerDeviceFeature();

            camera = CameraHub.getInstance().findCamera(mDevice.uuid);
            if (camera == null) {
                Device basicDevice = DeviceItem.createBasicDevice(mDevice);
                camera = CameraHub.getInstance().createCamera(basicDevice);
            }
        }
        Box<DeviceSettingsInfo> deviceSettingBox = ObjectBoxUtil.getDeviceSettingsInfoBox();
        if (mDevice != null) {
            mDeviceSettingsInfo = deviceSettingBox.query()
                    .equal(DeviceSettingsInfo_.uuid, mDevice.uuid)
                    .build().findFirst();
            if (mDeviceSettingsInfo == null) {
                mDeviceSettingsInfo = new DeviceSettingsInfo();
                updateInfo();
            }
            // deviceStatus always follows the item's is_open when the screen opens, whatever the
            // stored record held.
            mDeviceSettingsInfo.deviceStatus = mDevice.is_open;
        }

        // Registering here, before onResume, lets replies to the queries sent from onCreate reach
        // this activity.
        if (camera != null) {
            camera.registerICameraListener(this);
        }
    }

    /**
     * Title handed to child screens; only SettingItemTextView rows have a name, so other clickable
     * views pass "".
     */
    private String getItemTitle(View view) {
        if (view instanceof SettingItemTextView) {
            return ((SettingItemTextView) view).getName();
        }
        return "";
    }

    /**
     * Refreshes the device's paid-service state from the server and redraws the service rows. The
     * early return on a missing settings record also covers a missing device, since getIntentData
     * builds the record only when a device item exists. On success the entry for this uuid
     * replaces storage, SIM, car and AI data and the foreign service hook, and each bought flag is
     * turned from a boolean into 1 or 0, the form the text setters compare against. Errors are
     * only logged.
     */
    private void getServiceInfo() {

        if (mDeviceSettingsInfo == null) {
            return;
        }

        DeviceServiceHelper.fetchDeviceServiceStatus(mDevice.uuid, new DeviceServiceHelper.ServiceStatusCallback<HashMap<String, DeviceServiceStatusBean>>() {
            @Override
            public void onError(int stateCode, String errorInfo) {
                String errInfo = "errorCode = " + stateCode + " , errorInfo = " + errorInfo;
                TgLogger.infoWithProcess(TAG, "[query][onResponseError] " + errInfo);
            }

            @Override
            public void onSuccess(HashMap<String, DeviceServiceStatusBean> resp) {
                TgLogger.infoWithProcess(TAG, "[query][onSuccess] resp = " + resp);
                if (resp != null) {
                    DeviceServiceStatusBean bean = resp.get(mDevice.uuid);
                    if (bean != null) {
                        mDevice.server_data = bean.storage;
                        mDevice.sim_server_data = bean.sim;
                        mDevice.car_server_data = bean.car;
                        mDevice.ai_server_data = bean.ai;
                        mDevice.foreignServiceHook = bean.foreign_service_hook;
                        mDevice.server_bought.ai_server = bean.bought.ai ? 1 : 0;
                        mDevice.server_bought.car_server = bean.bought.car ? 1 : 0;
                        mDevice.server_bought.sim_server = bean.bought.sim ? 1 : 0;
                        mDevice.server_bought.server = bean.bought.storage ? 1 : 0;
                        setTextInfo();
                        setDeviceState();
                    }
                }
            }
        });
    }

    /**
     * Counts children whose visibility is exactly VISIBLE; INVISIBLE and GONE both count as hidden
     * and a null layout counts as 0. setTextInfo hides a section when this is 1 or less, so a
     * section with children VISIBLE, GONE, GONE gives 1 and is hidden.
     */
    private int getVisibleChildCount(LinearLayout linearLayout) {
        if (linearLayout == null) {
            return 0;
        }
        int visibleCount = 0;
        if (linearLayout.getChildCount() > 0) {
            for (int i = 0; i < linearLayout.getChildCount(); i++) {
                if (linearLayout.getChildAt(i).getVisibility() == View.VISIBLE) {
                    visibleCount++;
                }
            }
        }
        return visibleCount;
    }

    /**
     * Loads the customer-service work order for this device. The callback walks the returned map
     * and, at the first key equal to the device uuid, copies the order URL, id, unread count and
     * enabled flag into the device item and redraws the toolbar badge. Null data or no matching
     * key changes nothing.
     */
    private void getWorkOrder() {
        String ids = getIds();
        if (StringUtils.isEmpty(ids)) {
            return;
        }
        WorkOrderHelper.queryWorkOrders(ids, data -> {
            if (data != null) {
                Set<Map.Entry<String, WorkOrderBean>> entries = data.entrySet();
                for (Map.Entry<String, WorkOrderBean> entry : entries) {
                    if (entry != null) {
                        String userID = entry.getKey();
                        WorkOrderBean bean = entry.getValue();
                        if (StringUtils.equalsSafe(userID, mDevice.uuid)) {
                            mDevice.orderUrl = bean.url;
                            mDevice.orderId = bean.id;
                            mDevice.unReadCount = bean.count;
                            mDevice.showUnRead = bean.enabled;
                            showCustomerService();
                            break;
                        }
                    }
                }
            }
        });
    }

    /**
     * Closes the screen with a result: normally RESULT_OK with the current device item, so the
     * caller sees changes such as is_open. When a child returned cruise data, the device supports
     * cruise, a camera exists and the device is owned, that saved intent is returned with code
     * 1000 instead, also carrying the device item.
     */
    private void goBack() {
        Intent result = new Intent();
        result.putExtra("ext_device_info", mDevice);
        if (mDevice != null) {
            TgLogger.debug(TAG, "ispen" + mDevice.is_open);
        }

        if ((cruiseData != null) && DeviceFeatureUtils.isCruise(deviceFeature) && camera != null && !isShareDevice()) {
            cruiseData.putExtra("ext_device_info", mDevice);
            setResult(1000, cruiseData);
        } else {
            setResult(RESULT_OK, result);
        }

        finish();
    }

    /**
     * Decides from the feature's rotateVideo string whether video can be rotated: no feature gives
     * false, an empty value gives true, and any value other than exactly "no" gives true, so "yes"
     * counts.
     */
    private boolean hasRotate() {
        if (null == deviceFeature) return false;
        if (StringUtils.isEmpty(deviceFeature.rotateVideo)) {
            return true;
        }
        return !StringUtils.equalsSafe("no", deviceFeature.rotateVideo);
    }

    /**
     * The smart speaker row is considered only for an owned device with a camera, when the UI
     * language is not simplified Chinese and the device is not a lamp; it then qualifies if it is
     * 4G, Wi-Fi, solar or battery Wi-Fi. A true result only triggers the server query in
     * getSmartSpeakers, which decides the row's visibility from the list.
     */
    private boolean isShowSmartSpeakerItem() {
        if (camera == null || isShareDevice() || mDevice == null) {
            return false;
        }
        if (LocaleUtil.isSimplifiedChineseLanguage(this)) {
            return false;
        }
        if (DeviceHelper.isLampDevice(mDevice)) {
            return false;
        }
        return DeviceHelper.is4GDevice(mDevice) || DeviceHelper.isWifiDevice(mDevice) || DeviceHelper.isSolarDevice(mDevice) || DeviceHelper.isBatteryWifi(mDevice);

    }

    /**
     * Posted to the UI thread because receiveIOCtrlData calls it outside its own runOnUiThread
     * block. Each of the three sections is passed to DeviceSettingHelper.updateLayoutVisibility
     * with mode 2.
     */
    private void hideLineView() {
        ThreadUtils.runOnUiThread(() -> {
            DeviceSettingHelper.updateLayoutVisibility(findViewById(R.id.settings_base), 2);
            DeviceSettingHelper.updateLayoutVisibility(findViewById(R.id.settings_advanced), 2);
            DeviceSettingHelper.updateLayoutVisibility(findViewById(R.id.settings_other), 2);
        });
    }

    /**
     * Opens the collision-sensing dialog preset to sensitivityLevel. The dialog callback sends
     * command 1076 with scene 0, and a chosen entry is sent with 1074 as the pair (index, 0).
     * Scene 0 is the value the 1077 reply branch stores into sensitivityLevel. Nothing runs
     * without a settings record.
     */
    private void onCarMovingSensitiveClicked() {
        if (null == mDeviceSettingsInfo) return;
        SensitivityDialogHelper.showCollisionSensingSettings(
                this, mDeviceSettingsInfo.sensitivityLevel,
                dialog -> {
                    if (mDevice != null && null != camera) {
                        camera.sendIOCtrl(1076, IntPacketBuilder.buildSinglePacket(0));
                    }
                },
                (index, entryValue) -> {
                    if (null == camera) return;
                    camera.sendIOCtrl(1074, IntPacketBuilder.buildPairPacket(index, 0));
                }, getString(R.string.settings_device_more_sensitive_more_event_moving)
        );
    }

    /**
     * Same dialog for scene 1: the preset comes from carParkingMonitoringSensitivityLevel and both
     * commands carry 1, the scene the 1077 reply branch stores only when the feature supports
     * parking monitoring.
     */
    private void onCarParkingSensitiveClicked() {
        if (null == mDeviceSettingsInfo) return;
        SensitivityDialogHelper.showCollisionSensingSettings(
                this, mDeviceSettingsInfo.carParkingMonitoringSensitivityLevel,
                dialog -> {
                    if (mDevice != null && null != camera) {
                        camera.sendIOCtrl(1076, IntPacketBuilder.buildSinglePacket(1));
                    }
                },
                (index, entryValue) -> {
                    if (null == camera) return;
                    camera.sendIOCtrl(1074, IntPacketBuilder.buildPairPacket(index, 1));
                }, getString(R.string.settings_device_more_sensitive_more_event_parking)
        );
    }

    /**
     * Opens the battery usage web page whose address comes from GlobalConfigHelper, passing the
     * settings record under EXT_DEVICE_INFO.
     */
    private void openElectricity() {
        Intent intent = new Intent();
        intent.putExtra(EXT_DEVICE_INFO, mDeviceSettingsInfo);
        CloudServiceLauncher.launchWebPage(this, intent,
                GlobalConfigHelper.getInstance().getDeviceBatteryUsageStats(), "", 0);
    }

    /**
     * Builds a feature record from the device item's abilities JSON when none is held; it does
     * nothing when deviceFeature is already set, with no item or with empty abilities. Each
     * top-level key becomes a map entry through getString, so nested objects keep their JSON text
     * and numbers their string form. A parse failure is logged and leaves the map empty, and an
     * empty map leaves deviceFeature null. The new record lives only in the field and is not
     * written to ObjectBox here.
     */
    private void parseServerDeviceFeature() {
        TgLogger.infoWithProcess(TAG, "[parseServerDeviceFeature] deviceFeature = " + deviceFeature);
        TgLogger.infoWithProcess(TAG, "[parseServerDeviceFeature] mDevice = " + mDevice);
        if (null != deviceFeature) {
            TgLogger.infoWithProcess(TAG, "[parseServerDeviceFeature] skip.");
            return;
        }

        DeviceItem deviceItem = mDevice;
        if (null == deviceItem) {
            return;
        }

        if (TextUtils.isEmpty(deviceItem.abilities)) {
            return;
        }

        TgLogger.infoWithProcess(TAG, "[parseServerDeviceFeature] mDevice.abilities = " + mDevice.abilities);

        HashMap<String, String> nap = new HashMap<>();
        try {
            JSONObject json = JSON.parseObject(mDevice.abilities);
            if (null != json && null != json.keySet()) {
                for (String key : json.keySet()) {
                    nap.put(key, json.getString(key));
                }
            }
            TgLogger.infoWithProcess(TAG, "[parseServerDeviceFeature] device feature parse ret = " + json);
        } catch (Throwable e) {
            TgLogger.error(TAG, "[parseServerDeviceFeature] device feature parse error: " + e.toString());
        }
        if (nap.size() > 0) {
            TgLogger.infoWithProcess(TAG, "[parseServerDeviceFeature] nap = " + nap);
            DeviceFeatureSettings.DeviceFeatureSettingsResp deviceFeatureSettingsResp = new DeviceFeatureSettings.DeviceFeatureSettingsResp();
            deviceFeatureSettingsResp.uuid = mDevice.uuid;
            deviceFeatureSettingsResp.feature = nap;
            deviceFeature = DeviceFeature.newDeviceFeature(deviceFeatureSettingsResp);
        }

        TgLogger.infoWithProcess(TAG, "[parseServerDeviceFeature] deviceFeature = " + deviceFeature);
        if (null != deviceFeature) {
            TgLogger.infoWithProcess(TAG, "[parseServerDeviceFeature] deviceFeature.noMedia: " + deviceFeature.noMedia);
        }
    }

    /**
     * Leaves after a completed reboot. With LAN search on and origin other than 7 it opens the
     * local device list; otherwise it turns LAN search off and opens the cloud device list. Either
     * way the list comes to the top with everything above it cleared, and this screen finishes.
     */
    private void rebootCompeted() {
        Intent intent = new Intent();
        if (CameraHub.getInstance().isLanSearchEnabled() && origin != 7) {
            intent.setClass(DeviceSettingsActivity.this, LocalDeviceListActivtiy.class);
        } else {
            CameraHub.getInstance().setLanSearchEnabled(false);
            intent.setClass(DeviceSettingsActivity.this, DeviceListActivity.class);
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Registers the foreground listener and the settings broadcast receiver; onDestroy undoes
     * both. When a broadcast carries a settings record, the held row id is copied into it before
     * it replaces the field, because ObjectBox keys rows by that id and would store an object with
     * id 0 as a new row. The record is saved at once; a broadcast device item replaces the held
     * item and deviceStatus is resynced from its is_open without a save.
     */
    private void registerReceiver() {
        ForegroundMonitor.getInstance().addListener(mAppStatusChangeListener);
        receiver = DeviceSettingHelper.registerSettingReceiver(this, (context, intent) -> {
            if (ACTION_DEVICE_SETTINGS.equals(intent.getAction())) {
                DeviceSettingsInfo deviceSettings = intent.getParcelableExtra(EXT_DEVICE_INFO);
                if (deviceSettings != null) {
                    deviceSettings.id = mDeviceSettingsInfo.id;
                    mDeviceSettingsInfo = deviceSettings;
                    updateSettings();
                }

                DeviceItem deviceItem = intent.getParcelableExtra("ext_device_info");
                if (deviceItem != null) {
                    this.mDevice = deviceItem;
                    mDeviceSettingsInfo.deviceStatus = mDevice.is_open;
                }

            }
        });
    }

    /**
     * Deletes the stored feature record for camera.uid when both the box and a record exist;
     * nothing happens without a camera.
     */
    private void removeDeviceFeature() {
        if (camera == null) {
            return;
        }

        Box<DeviceFeature> featureBox = DeviceFeatureObjectBox.getDeviceFeature();
        DeviceFeature prevFeature = DeviceFeatureObjectBox.queryDeviceFeature(camera.uid);

        if (featureBox != null && prevFeature != null) {
            featureBox.remove(prevFeature);
        }
    }

    /**
     * Deletes the held settings record from ObjectBox. An id of 0 means ObjectBox never stored the
     * record, so the removal is skipped.
     */
    private void removeDeviceSetting() {
        // remove device setting
        if (camera == null) {
            return;
        }

        Box<DeviceSettingsInfo> settingsBox = ObjectBoxUtil.getDeviceSettingsInfoBox();
        DeviceSettingsInfo prevSetting = mDeviceSettingsInfo;
        if (prevSetting == null) {
            return;
        }

        if (prevSetting.id == 0) {
            return;
        }

        settingsBox.remove(prevSetting);
    }

    /**
     * Clears the two lens zoom preferences for this camera; for uid "abc" the keys are
     * "pre_lenses_cap_zoon_near_abc" and "pre_lenses_cap_zoon_far_abc".
     */
    private void removeZoom() {
        String near_key = String.format("%s_%s", "pre_lenses_cap_zoon_near", camera.uid);
        PreferenceUtils.removeKey(getBaseContext(), near_key);
        String far_key = String.format("%s_%s", "pre_lenses_cap_zoon_far", camera.uid);
        PreferenceUtils.removeKey(getBaseContext(), far_key);
    }

    /**
     * Sends the query batch to a connected camera. Command 816 goes to every device, shared ones
     * too; the rest only to owned devices. getFeatureCmd is posted to the UI thread because it
     * changes views and this method is also reached from the connection callback. The enter-setup
     * command goes to battery devices that are not locks, whether owned or shared.
     */
    private void sendCmd() {
        if (camera == null) {
            return;
        }
        camera.sendIOCtrl(816, AVIOCTRLDEFs.StaticBuffer4.getBuffer());

        if (!isShareDevice()) {
            // This block runs only when a settings record exists to receive the replies.
            // getIntentData creates one whenever mDevice is present.
            if (mDeviceSettingsInfo != null) {
                camera.sendIOCtrl(882, AVIOCTRLDEFs.IntPayloadPacket.encodeValue(0));
                camera.sendIOCtrl(802, AVIOCTRLDEFs.IntPayloadPacket.encodeValue(0));
                camera.sendIOCtrl(866, AVIOCTRLDEFs.IntPayloadPacket.encodeValue(0));
                camera.sendIOCtrl(32806, AVIOCTRLDEFs.IntPayloadPacket.encodeValue(0));

                runOnUiThread(this::getFeatureCmd);
            }

            DeviceInteraction interaction = DeviceInteraction.create(camera);
            interaction.getFeatureList();

            camera.sendIOCtrl(786, AVIOCTRLDEFs.IntPayloadPacket.encodeValue(0));

            camera.sendIOCtrl(1068, AVIOCTRLDEFs.IntPayloadPacket.encodeValue(0));

            if (DeviceHelper.isBatteryNonLock(mDevice)) {
                camera.getBatteryStatusCMD();
            }

            // The OSD configuration is requested only for lamps and only while eCharEncoding is
            // unknown; once a reply of type 887 has set it, later calls skip this.
            if (DeviceHelper.isLampDevice(mDevice) && eCharEncoding == -1) {
                CameraCommandHelper.requestOsdConfig(camera);
            }
        }
        if (DeviceHelper.isBatteryNonLock(mDevice)) {
            camera.setEnterSetupCMD();
        }
    }

    /**
     * Picks the AI row text: active AI data gives in_normal_use; otherwise a bought flag of 1
     * gives extended_use, any other flag try_it_for_free, and a missing bought record leaves
     * open_now.
     */
    private void setAIText() {
        int defaultText = R.string.open_now;
        DeviceItem deviceItem = mDevice;
        if (deviceItem.ai_server_data != null) {
            defaultText = R.string.in_normal_use;
        } else {
            if (deviceItem.server_bought != null) {
                if (deviceItem.server_bought.ai_server == 1) {
                    defaultText = R.string.extended_use;
                } else {
                    defaultText = R.string.try_it_for_free;
                }
            }
        }
        //ai
        mAIRL.setContent(defaultText);
    }

    /**
     * Sends the alarm light switch with the read timeout armed; the stored alarmLightOn follows
     * the switch only when a type-1 reply for command 1090 reports result 0, and reply 1093
     * overwrites it with the device's value.
     */
    private void setAlarmLightStateCMD(int alarmLightState) {
        if (camera != null) {
            startrreadui();
            camera.setAlarmLightStateCMD(alarmLightState);
        }
    }

    /**
     * Row name by device type: bird feeders get squirrel_repelling, lamps txt_lamp_setting_voice
     * and all others txt_warning_voice.
     */
    private void setBuzzerName() {
        if (DeviceHelper.isBirdFeeder(mDevice)) {
            mBuzzerRL.setName(R.string.squirrel_repelling);
        } else if (DeviceHelper.isLampDevice(mDevice)) {
            mBuzzerRL.setName(R.string.txt_lamp_setting_voice);
        } else {
            mBuzzerRL.setName(R.string.txt_warning_voice);
        }

    }

    /**
     * Only shows the buzzer row, or hides it again for a lamp outside simplified Chinese; for a
     * device without buzzer support it leaves the row as setViewVisibility set it. It reads
     * deviceFeature without a null check, so the caller must hold a feature, as getFeatureCmd
     * does.
     */
    private void setBuzzerVisibility() {
        if (deviceFeature.supportBuzzer) {
            mBuzzerRL.setVisibility(View.VISIBLE);
            if (DeviceHelper.isLampDevice(mDevice)) {
                if (!LocaleUtil.isSimplifiedChinese(this)) {
                    mBuzzerRL.setVisibility(View.GONE);
                }
            }

        }
    }

    /**
     * Picks the car service row text. With car data the level decides: "professional" and
     * "standard" get their own strings and anything else, empty included, stays car_service_basic.
     * Without car data the bought flag decides: 1 gives extended_use, any other value
     * service_expired, and no bought record open_now. For example level "standard" shows
     * car_service_standard.
     */
    private void setCarServiceText() {
        int des = R.string.car_service_basic;
        CarServerData carServerData = mDevice.car_server_data;
        if (carServerData != null) {
            String level = carServerData.level;
            if (!TextUtils.isEmpty(level)) {
                if (TextUtils.equals(level, "professional")) {
                    des = R.string.car_service_professional;
                } else if (TextUtils.equals(level, "standard")) {
                    des = R.string.car_service_standard;
                }
            }
        } else {
            ServiceBought server_bought = mDevice.server_bought;
            if (server_bought != null) {
                if (server_bought.car_server == 1) {
                    des = R.string.extended_use;
                } else {
                    des = R.string.service_expired;
                }
            } else {
                des = R.string.open_now;
            }
        }
        //Car Service
        mCarServiceRL.setContent(des);
    }

    /**
     * Cloud recording resolution text. Value 0 shows the feature's definition text for index 1, or
     * high_definition when the feature lists no resolutions; value 1 uses index 5 or
     * normal_definition; any other value clears the row text.
     */
    private void setCloudResolutionText() {

        int resolution = mDeviceSettingsInfo.cloudResolution;
        String cloudresolution = "";

        if (resolution == 0) {
            if (deviceFeature != null && deviceFeature.getSupportResolutions() != null) {
                cloudresolution = DefinitionHelper.getDefinitionText(deviceFeature, 1);
            } else {
                cloudresolution = getString(R.string.high_definition);
            }
        } else if (resolution == 1) {
            if (deviceFeature != null && deviceFeature.getSupportResolutions() != null) {
                cloudresolution = DefinitionHelper.getDefinitionText(deviceFeature, 5);
            } else {
                cloudresolution = getString(R.string.normal_definition);
            }
        }

        mCloudResolutionRl.setContent(cloudresolution);
    }

    /**
     * Cloud storage row text. With storage data for a device DeviceItemHelper does not class as
     * isNoScardServer, it fills cloud_service_remind with the save days and a mode word:
     * "INCIDENT" gives the alarm word, any other non-empty mode whole_day, and an empty mode
     * leaves the text unchanged. For example 7 days and "INCIDENT" format with 7 and the alarm
     * text. Without data the bought flag picks extended_use or try_it_for_free, and no bought
     * record gives open_now.
     */
    private void setCloudServiceText() {
        if (mDevice.server_data != null && !DeviceItemHelper.isNoScardServer(mDevice)) {
            ServiceInfo serviceInfo = mDevice.server_data;
            int save_days = serviceInfo.save_days;
            String mode = serviceInfo.recording_mode;

            if (!TextUtils.isEmpty(mode)) {
                String modeText;
                if (TextUtils.equals(mode, "INCIDENT")) {
                    modeText = getResources().getString(R.string.alarm);
                } else {
                    modeText = getResources().getString(R.string.whole_day);
                }
                mCloudServiceRl.setContent(String.format(getResources().getString(R.string.cloud_service_remind), save_days, modeText));
            }
        } else {
            if (mDevice.server_bought != null) {
                if (mDevice.server_bought.server == 1) {
                    mCloudServiceRl.setContent(R.string.extended_use);
                } else {
                    mCloudServiceRl.setContent(R.string.try_it_for_free);
                }
            } else {
                mCloudServiceRl.setContent(R.string.open_now);
            }
        }

    }

    /**
     * Sends the broadcast switch through CameraCommandHelper with the timeout armed; the stored
     * deviceBroadcast follows the switch only when a type-1 reply for command 856 reports result
     * 0.
     */
    private void setDeviceBroadcast(int deviceBroadcastState) {
        startrreadui();
        CameraCommandHelper.setDeviceBroadcast(camera, deviceBroadcastState);
    }

    /**
     * Refreshes the device info header and the service and SD card rows. It runs after
     * setViewVisibility and again after every reply, service refresh and resume, so these rows end
     * up as set here: a car device loses the car service row, a 4G device the SIM row, and any
     * other device the cloud and AI rows. The SD card row is hidden for passive door bells,
     * devices without media and shared devices.
     */
    private void setDeviceState() {
        if (mDevice == null) {
            return;
        }

        if (mDeviceInfoView != null) {
            mDeviceInfoView.setDeviceState(this);
        }

        if (DeviceHelper.isCarDevice(mDevice)) {
            mCarServiceRL.setVisibility(View.GONE);
        } else if (DeviceHelper.is4GDevice(mDevice)) {
            if (mSimServiceRL != null) {
                mSimServiceRL.setVisibility(View.GONE);
            }
        } else {
            if (mCloudServiceRl != null) {
                mCloudServiceRl.setVisibility(View.GONE);
            }
            if (mAIRL != null) {
                mAIRL.setVisibility(View.GONE);
            }
        }

        if (mSDCardStateRl != null) {
            mSDCardStateRl.setVisibility(
                    DeviceHelper.isPassiveDoorBell(mDevice) || DeviceFeatureUtils.isNoMedia(deviceFeature) || isShareDevice()
                            ? View.GONE
                            : View.VISIBLE
            );
        }
    }

    /**
     * Lamp layout: the cry row is hidden and the picture row shown only when video can rotate;
     * without rotation and with a live connection eCharEncoding is reset to -1, so sendCmd will
     * ask for the OSD configuration again. Outside simplified Chinese the buzzer row is hidden. A
     * multi-channel device always shows the picture row, lamp or not.
     */
    private void setLampVisibility() {
        if (DeviceHelper.isLampDevice(mDevice)) {
            cryRL.setVisibility(View.GONE);
            mPictureRl.setVisibility(View.GONE);
            if (hasRotate()) {
                mPictureRl.setVisibility(View.VISIBLE);
            } else {
                if (camera != null && camera.isConnected()) {
                    mPictureRl.setVisibility(View.GONE);
                    eCharEncoding = -1;
                }
            }
            if (!LocaleUtil.isSimplifiedChinese(this)) {
                mBuzzerRL.setVisibility(View.GONE);
            }
        }
        if (DeviceFeatureUtils.isMultiChannel(deviceFeature)) {
            mPictureRl.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends the status LED switch with the timeout armed; ledStatusOn follows the switch only when
     * a type-1 reply for command 1058 reports result 0, and reply 1061 overwrites it with the
     * device's value.
     */
    private void setLedCMD(int ledValue) {
        if (camera != null) {
            startrreadui();
            camera.setLedStatusCMD(ledValue);
        }
    }

    /**
     * Marks the lock bell password as set, shown in the camera_content_new_bg colour.
     */
    private void setLockBellPwdState() {
        mLockBellPwd.setContent(R.string.device_function_setting);
        mLockBellPwd.setContentTextColor(ResourceUtil.getResources().getColor(R.color.camera_content_new_bg));
    }

    /**
     * Sends the microphone switch with the timeout armed; microphoneOn follows the switch when a
     * type-1 reply for command 32820 or 32821, or a direct 32821 reply, reports result 0.
     */
    private void setMicrophoneCMD(int state) {
        if (camera != null) {
            startrreadui();
            camera.setMicrophoneCMD(state);
        }
    }

    /**
     * Sensitivity row text, only for car records: levels 0 to 3 map to close, low, mid and high,
     * while any other level and every non-car record clear the text. isCar is set by
     * setViewVisibility for car devices, which runs in initView before onResume reaches this.
     */
    private void setSensitivityText(Resources resources) {
        TgLogger.debug("EmergencySensitivityActivity", "mDeviceSettingsInfo.sensitivityLevel = " + mDeviceSettingsInfo.sensitivityLevel + ", mDeviceSettingsInfo.isCar = " + mDeviceSettingsInfo.isCar);
        String title = "";
        if (mDeviceSettingsInfo.isCar) {
            if (mDeviceSettingsInfo.sensitivityLevel >= 0) {
                if (mDeviceSettingsInfo.sensitivityLevel == 0) {
                    title = resources.getString(R.string.settings_sensitivity_close);
                } else if (mDeviceSettingsInfo.sensitivityLevel == 1) {
                    title = resources.getString(R.string.settings_sensitivity_low);
                } else if (mDeviceSettingsInfo.sensitivityLevel == 2) {
                    title = resources.getString(R.string.settings_sensitivity_mid);
                } else if (mDeviceSettingsInfo.sensitivityLevel == 3) {
                    title = resources.getString(R.string.settings_sensitivity_high);
                }
            }
        }
        mSecuritySetting.setContent(title);
    }

    /**
     * Redraws row texts and switch states from the held device and settings. It returns without a
     * camera because initView binds no views in that case. Switches are updated only for features
     * the device reports. Last, the advanced and other sections collapse when at most one child is
     * visible, so this result overrides visibility set earlier for those two sections.
     */
    private void setTextInfo() {

        if (camera == null) {
            return;
        }

        mDeviceInfoView.setDeviceName(camera.deviceName);
        /* set ai text */
        setAIText();
        /* set cloud service text */
        setCloudServiceText();
        /* set car service text */
        setCarServiceText();

        setCloudResolutionText();

        setSensitivityText(getResources());
        if (deviceFeature != null) {
            if (deviceFeature.supportSpeakerTune) {
                mSpeakerRL.setContent(String.valueOf(mDeviceSettingsInfo.speakerVolume));
            }
            if (DeviceFeatureUtils.hasMicrophone(deviceFeature)) {
                mMicrophoneRL.setChecked(mDeviceSettingsInfo.microphoneOn == 1);
            }
            if (deviceFeature.supportDeviceBroadcast) {
                mDeviceBroadcast.setChecked(mDeviceSettingsInfo.deviceBroadcast == 1);
            }
            if (deviceFeature.supportStatusLed) {
                mStatusLightRL.setChecked(mDeviceSettingsInfo.ledStatusOn == 1);
            }
            if (deviceFeature.supportAlarmLight) {
                mAlarmLightRL.setChecked(mDeviceSettingsInfo.alarmLightOn == 1);
            }
        }
        if (getVisibleChildCount(advancedLayout) <= 1) {
            advancedLayout.setVisibility(View.GONE);
        } else {
            advancedLayout.setVisibility(View.VISIBLE);
        }
        if (getVisibleChildCount(otherLayout) <= 1) {
            otherLayout.setVisibility(View.GONE);
        } else {
            otherLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Routes row clicks to onClick. Switch rows get their own lambdas in setViewVisibility, and
     * the door lock call, guard and video rows are wired in initView.
     */
    private void setViewListener() {
        findViewById(R.id.ib_settings_back_toolbar).setOnClickListener(this);
        findViewById(R.id.rl_settings_wechat).setOnClickListener(this);
        mElectricityRL.setOnClickListener(this);
        customerToolbar.setOnClickListener(this);
        findViewById(R.id.dot_view).setOnClickListener(this);
        mCruiseRL.setOnClickListener(this);
        mDeleteDeviceBtn.setOnClickListener(this);
        mParkingMornitoringSetting.setOnClickListener(this);
        mRebootBtn.setOnClickListener(this);
        mMoreSettingBtn.setOnClickListener(this);
        mTimeZoneRl.setOnClickListener(this);
        mCloudServiceRl.setOnClickListener(this);
        mAIRL.setOnClickListener(this);
        mShareRl.setOnClickListener(this);
        mSDCardStateRl.setOnClickListener(this);
        mAutoTraceRl.setOnClickListener(this);
        mDoubleLightRl.setOnClickListener(this);
        mCloudResolutionRl.setOnClickListener(this);

        mNotificationIntervalRl.setOnClickListener(this);
        mMotionDetectionRl.setOnClickListener(this);
        mTimeLapseRL.setOnClickListener(this);
        mSimServiceRL.setOnClickListener(this);
        mPlaySleep4GRL.setOnClickListener(this);
        mBuzzerRL.setOnClickListener(this);
        cryRL.setOnClickListener(this);
        mTemperatureHumidity.setOnClickListener(this);
        mPictureRl.setOnClickListener(this);
        mCarServiceRL.setOnClickListener(this);
        mBatterySleepRL.setOnClickListener(this);
        mSpeakerRL.setOnClickListener(this);
        mUserManagement.setOnClickListener(this);
        mLockBellPwd.setOnClickListener(this);
        findViewById(R.id.rl_settings_laboratory).setOnClickListener(this);
        findViewById(R.id.rl_settings_smart_speaker).setOnClickListener(this);

    }

    /**
     * Sets the first layout by device kind; getFeatureCmd, setDeviceState and setTextInfo adjust
     * it afterwards. Service rows start hidden and are shown per kind, feature rows start hidden
     * for getFeatureCmd to show the supported ones, then lock bells, shared devices and owned
     * devices each get their own set.
     */
    private void setViewVisibility() {
        mTimeZoneRl.setVisibility(View.GONE);
        mPlaySleep4GRL.setVisibility(View.GONE);
        mSimServiceRL.setVisibility(View.GONE);
        mCarServiceRL.setVisibility(View.GONE);
        mBatterySleepRL.setVisibility(View.GONE);
        showCustomerService();
        if (null != mDevice) {
            // A 4G device that is not a car shows SIM service only when the embedding SDK is not
            // ready, and never cloud, AI or cloud resolution.
            if (DeviceHelper.is4GDevice(mDevice) && !DeviceHelper.isCarDevice(mDevice)) {
                mSimServiceRL.setVisibility(TgSdkManager.getInstance().isReady() ? View.GONE : View.VISIBLE);
                mAIRL.setVisibility(View.GONE);
                mCloudServiceRl.setVisibility(View.GONE);
                mCloudResolutionRl.setVisibility(View.GONE);
                mPlaySleep4GRL.setVisibility(View.VISIBLE);

            } else if (DeviceHelper.isCarDevice(mDevice)) {
                mSimServiceRL.setVisibility(View.GONE);
                mAIRL.setVisibility(View.GONE);
                mCloudServiceRl.setVisibility(View.GONE);
                mPlaySleep4GRL.setVisibility(DeviceHelper.is4GDevice(mDevice) ? View.VISIBLE : View.GONE);
                mCloudResolutionRl.setVisibility(View.GONE);
                mCarServiceRL.setVisibility(View.VISIBLE);
                if (mDeviceSettingsInfo != null) {
                    mDeviceSettingsInfo.isCar = true;
                }
            }

            // Battery devices without 4G never show the 4G sleep row.
            if (DeviceTypeHelper.isBatteryDevice(mDevice.device_type)) {
                if (!DeviceHelper.is4GDevice(mDevice)) {
                    mPlaySleep4GRL.setVisibility(View.GONE);
                }
            }

            if (DeviceHelper.isLockBellAudioPic(mDevice)) {
                mDeviceInfoView.hideServiceAll();
            }
        }

        mDoubleLightRl.setVisibility(View.GONE);
        mAutoTraceRl.setVisibility(View.GONE);
        mBuzzerRL.setVisibility(View.GONE);
        cryRL.setVisibility(View.GONE);

        mMotionDetectionRl.setVisibility(View.GONE);
        mSpeakerRL.setVisibility(View.GONE);

        if (camera == null) {
            return;
        }

        // Lock bells get a fixed reduced layout: media, light, detection and service rows are
        // hidden, notification and door lock call are shown, and share, user management and
        // password appear only for owners. The battery row depends on showBatteryItem, and a share
        // recipient sees the leave-share label.
        if (DeviceHelper.isLockBell(mDevice)) {
            mMicrophoneRL.setVisibility(View.GONE);
            mPlaySleep4GRL.setVisibility(View.GONE);
            mBatterySleepRL.setVisibility(View.GONE);
            mSimServiceRL.setVisibility(View.GONE);
            mCloudServiceRl.setVisibility(View.GONE);
            mAIRL.setVisibility(View.GONE);
            mCarServiceRL.setVisibility(View.GONE);
            mShareRl.setVisibility(mDevice.isShare() ? View.GONE : View.VISIBLE);
            findViewById(R.id.rl_settings_video).setVisibility(View.GONE);
            findViewById(R.id.rl_settings_double_light).setVisibility(View.GONE);
            findViewById(R.id.rl_settings_sdcard_state).setVisibility(View.GONE);
            advancedLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.rl_settings_time_lapse_video_record).setVisibility(View.GONE);
            findViewById(R.id.rl_settings_motion_detection).setVisibility(View.GONE);


            findViewById(R.id.rl_settings_buzzer).setVisibility(View.GONE);
            findViewById(R.id.rl_settings_auto_tracking).setVisibility(View.GONE);
            findViewById(R.id.rl_settings_temperature_humidity).setVisibility(View.GONE);
            findViewById(R.id.rl_settings_speaker).setVisibility(View.GONE);
            findViewById(R.id.rl_settings_parking_monitoring).setVisibility(View.GONE);


            findViewById(R.id.rl_settings_sensitivity).setVisibility(View.GONE);
            otherLayout.setVisibility(View.GONE);


            // other layout
            findViewById(R.id.rl_settings_status_light).setVisibility(View.GONE);
            findViewById(R.id.rl_settings_alarm_light).setVisibility(View.GONE);
            findViewById(R.id.rl_settings_device_beep).setVisibility(View.GONE);

            findViewById(R.id.btn_settings_device_reboot).setVisibility(View.GONE);
            findViewById(R.id.btn_more_settings).setVisibility(View.GONE);
            findViewById(R.id.rl_settings_time_zone).setVisibility(View.GONE);
            findViewById(R.id.rl_settings_notification_settings).setVisibility(View.VISIBLE);
            mDoorLockCallSetting.setVisibility(View.VISIBLE);
            mElectricityRL.setVisibility(showBatteryItem() ? View.VISIBLE : View.GONE);
            mUserManagement.setVisibility(isShareDevice() ? View.GONE : View.VISIBLE);
            mLockBellPwd.setVisibility(isShareDevice() ? View.GONE : View.VISIBLE);
            if (isShareDevice()) {
                mDeleteDeviceBtn.setText(R.string.settings_exit_share);
                mDeleteDeviceBtn.setAllCaps(false);
            }
        } else {
            // A shared device loses every section and owner-only row, and the delete button
            // changes to the leave-share label.
            if (isShareDevice()) {
                findViewById(R.id.settings_base).setVisibility(View.GONE);
                advancedLayout.setVisibility(View.GONE);
                otherLayout.setVisibility(View.GONE);

                mSDCardStateRl.setVisibility(View.GONE);
                mShareRl.setVisibility(View.GONE);
                mTimeZoneRl.setVisibility(View.GONE);
                mRebootBtn.setVisibility(View.GONE);
                mMoreSettingBtn.setVisibility(View.GONE);

                mDeleteDeviceBtn.setText(R.string.settings_exit_share);
                mDeleteDeviceBtn.setAllCaps(false);
                mBuzzerRL.setVisibility(View.GONE);
                cryRL.setVisibility(View.GONE);
                mMotionDetectionRl.setVisibility(View.GONE);
                mPlaySleep4GRL.setVisibility(View.GONE);
                mSecuritySetting.setVisibility(View.GONE);
                mParkingMornitoringSetting.setVisibility(View.GONE);
                mCloudResolutionRl.setVisibility(View.GONE);
                mTemperatureHumidity.setVisibility(View.GONE);
                findViewById(R.id.rl_settings_laboratory).setVisibility(View.GONE);
            } else {
                if (mDeviceSettingsInfo != null && mDeviceSettingsInfo.isCar) {
                    mSecuritySetting.setVisibility(View.VISIBLE);
                } else {
                    mSecuritySetting.setVisibility(View.GONE);
                }
                if (CameraHub.getInstance().isLanSearchEnabled()) {
                    mCloudServiceRl.setVisibility(View.GONE);
                    mAIRL.setVisibility(View.GONE);
                    mShareRl.setVisibility(View.GONE);
                    mNotificationIntervalRl.setVisibility(View.GONE);
                    mCloudResolutionRl.setVisibility(View.GONE);
                    mCarServiceRL.setVisibility(View.GONE);
                    mDeviceInfoView.hideServiceAll();
                    mMoreSettingBtn.setVisibility(View.GONE);
                } else {
                    if (mDevice.server_data != null && !TextUtils.equals(mDevice.device_type, "sim")) {
                        mCloudResolutionRl.setVisibility(View.GONE);
                    }
                }

                // Running it here lets rows for an already stored feature appear without waiting
                // for a reply.
                getFeatureCmd();

                // Sends 1 when the switch reads checked and 0 otherwise; the stored value changes
                // only when the device confirms with result 0.
                mStatusLightRL.setOnClickListener(v -> {
                    AnalyticsUtil.trackClick("device_settings", "status_light");
                    if (mStatusLightRL.isChecked()) {
                        setLedCMD(1);
                    } else {
                        setLedCMD(0);
                    }
                });

                mAlarmLightRL.setOnClickListener(v -> {
                    AnalyticsUtil.trackClick("device_settings", "alarm_light");
                    if (mAlarmLightRL.isChecked()) {
                        setAlarmLightStateCMD(1);
                    } else {
                        setAlarmLightStateCMD(0);
                    }
                });

                mMicrophoneRL.setOnClickListener(v -> {
                    if (mMicrophoneRL.isChecked()) {
                        setMicrophoneCMD(1);
                    } else {
                        setMicrophoneCMD(0);
                    }
                });

                mDeviceBroadcast.setOnClickListener(v -> {
                    if (mDeviceBroadcast.isChecked()) {
                        setDeviceBroadcast(1);
                    } else {
                        setDeviceBroadcast(0);
                    }
                });
                // The laboratory row shows for 4G or Wi-Fi devices and only while LAN search is
                // off.
                boolean showLaboratory = false;
                if (DeviceHelper.is4GDevice(mDevice) || DeviceHelper.isWifiDevice(mDevice)) {

                    showLaboratory = true;
                }
                findViewById(R.id.rl_settings_laboratory).setVisibility(showLaboratory && !CameraHub.getInstance().isLanSearchEnabled() ? View.VISIBLE : View.GONE);
            }

        }

        if (DeviceHelper.isLampDevice(mDevice)) {
            mDoorLockCallSetting.setVisibility(View.VISIBLE);
        }

        if (DeviceHelper.isDoorBell(mDevice)) {
            mDoorLockCallSetting.setVisibility(View.VISIBLE);
        }

        // Passive door bells lose the reboot and SD card rows whether owned or shared.
        if (DeviceTypeHelper.isPassiveDoorBellDevice(mDevice.device_type)) {
            if (mRebootBtn != null) {
                mRebootBtn.setVisibility(View.GONE);
            }
            findViewById(R.id.rl_settings_sdcard_state).setVisibility(View.GONE);
        }

        // The SD card and video rows are recomputed here on every path, so a shared device, a
        // passive door bell or a device without media never shows them.
        mSDCardStateRl.setVisibility(
                DeviceHelper.isPassiveDoorBell(mDevice) || DeviceFeatureUtils.isNoMedia(deviceFeature) || isShareDevice()
                        ? View.GONE
                        : View.VISIBLE
        );

        findViewById(R.id.rl_settings_video).setVisibility(isShareDevice() || DeviceHelper.isPassiveDoorBell(mDevice) || DeviceFeatureUtils.isNoMedia(deviceFeature) ? View.GONE : View.VISIBLE);

        // The smart speaker row stays as laid out until getSmartSpeakers answers; it is hidden at
        // once when the device does not qualify.
        if (isShowSmartSpeakerItem()) {
            getSmartSpeakers();
        } else {
            findViewById(R.id.rl_settings_smart_speaker).setVisibility(View.GONE);
        }

        // The cruise row uses the same conditions goBack checks before returning cruise data.
        if (DeviceFeatureUtils.isCruise(deviceFeature) && camera != null && !isShareDevice()) {
            mCruiseRL.setVisibility(View.VISIBLE);
        } else {
            mCruiseRL.setVisibility(View.GONE);
        }

        // With the embedding SDK ready, the share and notification rows are hidden whatever
        // earlier branches chose.
        if (TgSdkManager.getInstance().isReady()) {
            mShareRl.setVisibility(View.GONE);
            mNotificationIntervalRl.setVisibility(View.GONE);
        }
    }

    /**
     * Whether to show the battery row: never for shared devices; otherwise the feature's
     * isBatteryCam, parsing the abilities JSON first when no feature is held, so this check can
     * set deviceFeature.
     */
    private boolean showBatteryItem() {
        if (isShareDevice()) {
            return false;
        }
        if (deviceFeature != null) {
            return deviceFeature.isBatteryCam;
        }
        parseServerDeviceFeature();
        return (deviceFeature != null && deviceFeature.isBatteryCam);
    }

    /**
     * The camera's isShared flag decides when a camera exists; only without one does the device
     * item's isShare decide.
     */
    private boolean isShareDevice() {
        if (camera == null) {
            return mDevice.isShare();
        }
        return camera.isShared;

    }

    /**
     * Shows the customer-service button when DeviceHelper reports unread support, and the badge
     * only when the count is above 0; a count of 3 shows the button with badge 3, a count of 0 the
     * button alone. The button is looked up here when the field is still null, since the
     * work-order callback also calls this.
     */
    private void showCustomerService() {
        DotTextView customerView = findViewById(R.id.dot_view);
        if (customerToolbar == null) {
            customerToolbar = findViewById(R.id.ib_settings_customer_toolbar);
        }
        if (DeviceHelper.isShowUnread(mDevice)) {
            customerToolbar.setVisibility(View.VISIBLE);
            int count = DeviceHelper.getCustomerMessageCount(mDevice);
            customerView.setTipsCount(count);
            customerView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        } else {
            customerToolbar.setVisibility(View.GONE);
            customerView.setVisibility(View.GONE);
        }

    }

    /**
     * The picture row shows when the watermark rule allows it or the device is multi-channel; it
     * is called after each 887 reply.
     */
    private void showWaterMarkSetting() {

        boolean show = showWatermark() || DeviceFeatureUtils.isMultiChannel(deviceFeature);
        TgLogger.debugLegacy("show ====== " + show);
        mPictureRl.setVisibility(show ? View.VISIBLE : View.GONE);

    }

    /**
     * Watermark rule from eCharEncoding and the UI language: -1 and unknown values give false; 1
     * gives true; 2 or 3 need "zh-cn" in any case or a language starting with lowercase "en"; 0
     * needs one starting with "en". For example value 0 with "en-us" gives true and with "zh-cn"
     * false. An empty language gives false.
     */
    private boolean showWatermark() {
        if (eCharEncoding == -1) {
            return false;
        }
        if (eCharEncoding == 1) {
            return true;
        }

        if (eCharEncoding == 2 || eCharEncoding == 3) {
            String language = LocaleUtil.getLanguage(getBaseContext());
            TgLogger.debugLegacy("language ===== " + language);
            if (StringUtils.isEmpty(language)) {
                return false;
            }
            return language.equalsIgnoreCase("zh-cn") || language.startsWith("en");
        } else if (eCharEncoding == 0) {
            String language = LocaleUtil.getLanguage(getBaseContext());
            TgLogger.debugLegacy("languagexxx ===== " + language);
            if (StringUtils.isEmpty(language)) {
                return false;
            }
            return language.startsWith("en");
        }
        return false;
    }


    /**
     * Marks the read as pending and posts the 15-second timeout; it does not remove an earlier
     * pending one, so each call posts its own copy.
     */
    private void startrreadui() {
        mIsReadSuccess = false;
        handler.postDelayed(timeRunnable, 15000);
    }

    /**
     * Timeout action: the spinner is always hidden, and the read_set_fail toast appears only if no
     * reply arrived. receiveUpdateConnectStates also posts it to run at once when the connection
     * drops.
     */
    Runnable timeRunnable = new Runnable() {
        @Override
        public void run() {
            hideLoading();
            if (!mIsReadSuccess) {
                showToast(R.string.read_set_fail);
            }
        }
    };


    /**
     * Copies device id, uuid, online state (is_online == 1), firmware id and timezone from the
     * device item into the settings record. It does nothing unless both are held, and it does not
     * save.
     */
    private void updateInfo() {
        if (this.mDevice != null && this.mDeviceSettingsInfo != null) {
            this.mDeviceSettingsInfo.deviceID = mDevice.id;
            this.mDeviceSettingsInfo.uuid = mDevice.uuid;
            this.mDeviceSettingsInfo.online = mDevice.is_online == 1;
            this.mDeviceSettingsInfo.firmware_id = mDevice.firmware_id;
            this.mDeviceSettingsInfo.timezone = mDevice.timezone;
        }
    }

    /**
     * Binds views and lays out the screen; without a camera no view field is bound. The steps run
     * in order because each can override the previous: setViewVisibility sets the first layout,
     * setDeviceState adjusts service rows, hideLineView the sections, setLampVisibility lamp rows,
     * and setBuzzerName names the buzzer row.
     */
    @Override
    public void initView() {
        if (camera == null) {
            return;
        }
        customerToolbar = findViewById(R.id.ib_settings_customer_toolbar);
        mUserManagement = findViewById(R.id.rl_settings_user_management);
        mLockBellPwd = findViewById(R.id.rl_settings_lockbell_password);
        mDeviceInfoView = findViewById(R.id.settings_base_info);
        mDeleteDeviceBtn = findViewById(R.id.btn_settings_delete_device);
        mRebootBtn = findViewById(R.id.btn_settings_device_reboot);
        mMoreSettingBtn = findViewById(R.id.btn_more_settings);
        mTimeZoneRl = findViewById(R.id.rl_settings_time_zone);
        mCloudServiceRl = findViewById(R.id.rl_settings_cloud_service);
        mAIRL = findViewById(R.id.rl_settings_ai);
        mShareRl = findViewById(R.id.rl_settings_share);
        mSDCardStateRl = findViewById(R.id.rl_settings_sdcard_state);
        mAutoTraceRl = findViewById(R.id.rl_settings_auto_tracking);
        mDoubleLightRl = findViewById(R.id.rl_settings_double_light);
        mCloudResolutionRl = findViewById(R.id.rl_settings_cloud_resolution);
        cryRL = findViewById(R.id.btn_settings_device_cry);
        mBuzzerRL = findViewById(R.id.rl_settings_buzzer);
        mTemperatureHumidity = findViewById(R.id.rl_settings_temperature_humidity);
        mNotificationIntervalRl = findViewById(R.id.rl_settings_notification_settings);
        mMotionDetectionRl = findViewById(R.id.rl_settings_motion_detection);
        mSimServiceRL = findViewById(R.id.rl_settings_sim_service);
        mPlaySleep4GRL = findViewById(R.id.rl_settings_play_sleep_4g);
        advancedLayout = findViewById(R.id.settings_advanced);
        mSecuritySetting = findViewById(R.id.rl_settings_sensitivity);
        mParkingMornitoringSetting = findViewById(R.id.rl_settings_parking_monitoring);
        otherLayout = findViewById(R.id.settings_other);
        mPictureRl = findViewById(R.id.rl_settings_picture);
        mElectricityRL = findViewById(R.id.rl_settings_electricity_quantity);
        mDoorLockCallSetting = findViewById(R.id.rl_settings_door_lock_call);
        settingsGuard = findViewById(R.id.settings_guard);
        mDoorLockCallSetting.setOnClickListener(this);
        settingsGuard.setOnClickListener(this);
        // Shared devices never get the video row; owners get it wired to onClick.
        if (isShareDevice()) {
            findViewById(R.id.rl_settings_video).setVisibility(View.GONE);
        } else {
            findViewById(R.id.rl_settings_video).setOnClickListener(this);
        }
        mDeviceInfoView.setDeviceData(mDevice, mDeviceSettingsInfo);
        mCarServiceRL = findViewById(R.id.rl_settings_car_service);
        mCarServiceRL = findViewById(R.id.rl_settings_car_service);
        // showBatteryItem may parse the abilities JSON here when no feature record was found.
        mElectricityRL.setVisibility(showBatteryItem() ? View.VISIBLE : View.GONE);
        mBatterySleepRL = findViewById(R.id.rl_settings_battery_sleep);
        mSecuritySetting.setOnClickListener(this);
        mSpeakerRL = findViewById(R.id.rl_settings_speaker);
        mStatusLightRL = findViewById(R.id.rl_settings_status_light);
        mAlarmLightRL = findViewById(R.id.rl_settings_alarm_light);
        mMicrophoneRL = findViewById(R.id.rl_settings_device_microphone);
        mDeviceBroadcast = findViewById(R.id.rl_settings_device_broadcast);
        mTimeLapseRL = findViewById(R.id.rl_settings_time_lapse_video_record);
        mCruiseRL = findViewById(R.id.rl_cruise_setting);
        findViewById(R.id.rl_settings_wechat).setVisibility(DeviceHelper.supportsWechat(mDevice) ? View.VISIBLE : View.GONE);
        setViewListener();
        setViewVisibility();
        setDeviceState();
        hideLineView();
        setLampVisibility();
        setBuzzerName();
    }

    /**
     * Maps each clicked row to a child screen request code through doJump, or to an in-place
     * action. Nothing happens without a camera. An analytics click is recorded only when a branch
     * set a title, so the back button, time zone, an offline motion click and an unmatched view
     * record none.
     */
    @Override
    public void onClick(View view) {

        if (camera == null) {
            return;
        }

        String name = getItemTitle(view);
        String analTitle = "";
        int id = view.getId();
        if (id == R.id.settings_guard) {
            analTitle = "rl_settings_guard";
            doJump(AI_SETTING, name);

        } else if (id == R.id.rl_settings_electricity_quantity) {
            analTitle = "rl_settings_electricity_quantity";
            openElectricity();

        } else if (id == R.id.rl_settings_time_lapse_video_record) {
            analTitle = "time_lapse_video_record";
            doJump(TIMELAPSE_DEVICE_SETTING, name);

        } else if (id == R.id.btn_settings_device_cry) {
            analTitle = "settings_device_cry";
            doJump(CRY_DEVICE_SETTING, name);

        } else if (id == R.id.rl_cruise_setting) {
            analTitle = "smart_speaker";
            doJump(SMART_CRUISE_SETTING, name);
        } else if (id == R.id.rl_settings_smart_speaker) {
            analTitle = "smart_speaker";
            doJump(SMART_SPEAKERS_SETTING, name);

        } else if (id == R.id.rl_settings_lockbell_password) {
            analTitle = "user_lockbell_password";
            doJump(DOOR_LOCK_BELL_PWD_SETTING, name);

        } else if (id == R.id.rl_settings_user_management) {
            analTitle = "user_management";
            doJump(DOOR_LOCK_USER_MGR_SETTING, name);

        } else if (id == R.id.rl_settings_door_lock_call) {
            analTitle = "doorlock_call_setting";
            doJump(DOOR_LOCK_CALL_SETTING, name);

        } else if (id == R.id.btn_settings_delete_device) {
            analTitle = "device_delete";
            deleteDeviceEvent();

        } else if (id == R.id.rl_settings_laboratory) {
            analTitle = "device_laboratory";
            doJump(LABORATORY, name);

        } else if (id == R.id.btn_more_settings) {
            analTitle = "more_setting";
            doJump(MORE_SETTING, name);

        } else if (id == R.id.btn_settings_device_reboot) {
            analTitle = "device_reboot";
            doJump(REBOOT_ACTIVITY, name);

        } else if ((id == R.id.ib_settings_customer_toolbar) || (id == R.id.dot_view)) {
            analTitle = "customer_service";
            doJump(CUSTOMER_DEVICE_SETTING, name);
        } else if (id == R.id.ib_settings_back_toolbar) {
            goBack();
        } else if (id == R.id.rl_settings_wechat) {
            analTitle = "rl_settings_wechat";
            doJump(WECHAT_SETTING, name);

        } else if (id == R.id.rl_settings_cloud_resolution) {
            analTitle = "cloud_resolution";
            doJump(CLOUD_RESOLUTION_ACTIVITY, name);

        } else if (id == R.id.rl_settings_sdcard_state) {
            analTitle = "sdcard_state";
            doJump(SDCARD_STATE_ACTIVITY, name);

        } else if (id == R.id.rl_settings_rotate) {
            analTitle = "rotate";
            doJump(ROTATE_ACTIVITY, name);

        } else if (id == R.id.rl_settings_share) {
            analTitle = "share";
            doJump(DEVICE_SHARE_LIST_ACTIVITY, name);

        } else if (id == R.id.rl_settings_cloud_service) {
            analTitle = "cloud_service";
            doJump(CLOUD_SERVICE_ACTIVITY, name);

        } else if (id == R.id.rl_settings_time_zone) {
            doJump(TIME_ZONE_ACTIVITY, name);

        } else if (id == R.id.rl_settings_double_light) {
            // The light row opens one of four screens, checked in this order: automatic day/night
            // first, then day/night only, then double light only, and otherwise the combined light
            // settings. Without a feature record the click does nothing.
            if (deviceFeature != null) {
                if (deviceFeature.dayNightAuto) {
                    analTitle = "day_light_auto";
                    doJump(DeviceSettingHelper.ITEM_DOUBLE_LIGHT_AUTO, name);
                } else if (deviceFeature.isDayNightOnly()) {
                    analTitle = "night_vision";
                    doJump(NIGHT_VISION_ACTIVITY, name);
                } else if (deviceFeature.isDoubleLightOnly()) {
                    analTitle = "double_light";
                    doJump(DeviceSettingHelper.ITEM_DOUBLE_LIGHT, name);
                } else {
                    analTitle = "light_settings";
                    doJump(LIGHT_SETTINGS_ACTIVITY, name);
                }
            }


        } else if (id == R.id.rl_settings_ai) {
            analTitle = "ai_service";
            doJump(AI_SERVICE_ACTIVITY, name);

        } else if (id == R.id.rl_settings_notification_settings) {
            analTitle = "notification_settings";
            doJump(NOTIFICAION_INTERVAL_ACTIVITY, name);

        } else if (id == R.id.rl_settings_motion_detection) {
            // Motion detection opens only with a live connection; otherwise an offline toast is
            // shown.
            if (camera != null && camera.isConnected()) {
                analTitle = "motion_detection";
                doJump(MOTION_DETECTION_ACTIVITY, name);
            } else {
                ToastUtils.showToastResOnUi(R.string.tips_device_offline);
            }

        } else if (id == R.id.rl_settings_sim_service) {
            analTitle = "sim_service";
            doJump(SIM_SERVICE_ACTIVITY, name);

        } else if (id == R.id.rl_settings_play_sleep_4g) {
            analTitle = "device_sleep";
            doJump(DEVICE_SLEEP_ACTIVITY, name);

        } else if (id == R.id.rl_settings_auto_tracking) {
            analTitle = "auto_tracking";
            doJump(AUTO_TRACKING_ACTIVITY, name);

        } else if (id == R.id.rl_settings_buzzer) {
            analTitle = "buzzer";
            doJump(ALERT_SOUND_ACTIVITY, name);

        } else if (id == R.id.rl_settings_picture) {
            analTitle = "picture";
            doJump(PICTURE_SETTINGS_ACTIVITY, name);

        } else if (id == R.id.rl_settings_video) {
            analTitle = "video_tape";
            doJump(VIDEO_SETTINGS_ACTIVITY, name);

        } else if (id == R.id.rl_settings_car_service) {
            analTitle = "car_service";
            doJump(CAR_SERVICE_ACTIVITY, name);

        } else if (id == R.id.rl_settings_parking_monitoring) {
            analTitle = "car_parking";
            doJump(PARKING_DEVICE_SETTING, name);

        } else if (id == R.id.rl_settings_sensitivity) {
            analTitle = "sensitivity";
            onCarMovingSensitiveClicked();

        } else if (id == R.id.rl_settings_battery_sleep) {
            analTitle = "barrery_sleep";
            doJump(BATTERY_SLEEP_ACTIVITY, name);

        } else if (id == R.id.rl_settings_speaker) {
            analTitle = "speaker_volume";
            doJump(SPEAKER_VOLUME_ACTIVITY, name);

        } else if (id == R.id.rl_settings_temperature_humidity) {
            analTitle = "temperature_humidity";
            doJump(TEMPERATURE_HUMIDITY, name);

        }

        if (!TextUtils.isEmpty(analTitle)) {
            AnalyticsUtil.trackClick("device_settings", analTitle);
        }


    }

    /**
     * RESULT_OK from any child screen refreshes paid-service data from the server; result 999
     * stores the returned intent for goBack to pass on. Other codes are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            TgLogger.debug(TAG, "mDeviceSettingsInfo.deviceStatus111111");
            getServiceInfo();

        } else if (resultCode == 999) {
            cruiseData = data;
        }
    }


    /**
     * The order matters: getIntentData sets camera and the records that initView checks, and views
     * must exist before connectAndCmd because replies redraw them.
     */
    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_settings);
        hideActionBar();
        getIntentData();
        initView();
        connectAndCmd();
        registerReceiver();
    }

    /**
     * Unregisters the receiver, drops every pending handler callback (timeout and post-reboot
     * navigation) and removes the foreground listener.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregisterReceiver(receiver);
        handler.removeCallbacksAndMessages(null);
        ForegroundMonitor.getInstance().removeListener(mAppStatusChangeListener);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        TgLogger.infoWithProcess(TAG, "onNewIntent");
    }

    /**
     * Stops reply delivery while the screen is hidden; onResume registers again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            camera.unregisterICameraListener(this);
        }

    }

    /**
     * Refreshes state each time the screen returns. For devices other than battery non-lock ones
     * the feature record is reread from ObjectBox. An owned online device runs getFeatureCmd, and
     * the first time no feature record exists the spinner and timeout are shown; an offline one
     * shows the live_offline toast. A shared device hides the temperature row. Then texts, service
     * rows, share tip, password row, work order and guard display are refreshed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (camera != null) {
            camera.registerICameraListener(this);
        }

        if (camera != null && !DeviceHelper.isBatteryNonLock(mDevice)) {
            deviceFeature = DeviceFeatureObjectBox.queryDeviceFeature(camera.uid);
            parseServerDeviceFeature();
            if (null != deviceFeature) {
                TgLogger.debugLegacy("supportTemper = " + deviceFeature.supportTemper);
                TgLogger.debugLegacy("supportHumidity = " + deviceFeature.supportHumidity);
            }

            if (!isShareDevice()) {
                if (mDevice.is_online == 1){
                    if (null == deviceFeature && !hasLoadData && NetworkUtils.isNetworkAvailable(AppContextHolder.getApplication())) {
                        showLoading();
                        startrreadui();
                        hasLoadData = true;
                    }
                    getFeatureCmd();
                } else {
                    showToast(R.string.live_offline);
                }
            } else {
                mTemperatureHumidity.setVisibility(View.GONE);
            }
        }

        updateInfo();
        // Origin 7 hides the delete button on every resume.
        if (origin == 7) {
            mDeleteDeviceBtn.setVisibility(View.GONE);
        }

        setTextInfo();
        TgLogger.debug(TAG, "onResume == mDeviceSettingsInfo.deviceStatus = ");
        setDeviceState();
        findViewById(R.id.rl_settings_share_user_tip).setVisibility(camera != null && isShareDevice() ? View.VISIBLE : View.GONE);
        getBindParams();
        getWorkOrder();
        deviceDetail();
    }

    /**
     * Releases the camera through DeviceHelper when the screen stops, unless origin is 1.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (origin != 1) {
            DeviceHelper.releaseCamera(camera, mDevice);
        }
    }

    /**
     * Handles each device reply on the UI thread. Reply 32785 is kept apart: it cancels the
     * timeout and, after 5 s for origin 7 or 1 s otherwise, hides the spinner and calls
     * rebootCompeted. Every other type first ends the pending read, then writes its fields into
     * the settings record, after which the record is saved and the rows redrawn. Integers are read
     * little-endian at fixed byte offsets.
     */
    @Override
    public void receiveIOCtrlData(int avIOCtrlMsgType, byte[] data) {
        runOnUiThread(() -> {
            if (avIOCtrlMsgType == 32785) {
                mIsReadSuccess = true;
                handler.removeCallbacks(timeRunnable);

                // For origin 7 an open-network Wi-Fi configuration for the scanner's SSID prefix
                // is enabled, and the wait is 5 s instead of 1 s.
                if (origin == 7) {
                    AccessPointScanner wifiScanHolder = WifiScanHolder.getInstance();
                    String ssid = WifiScanPrefix.INSTANCE.getPrefix();
                    WifiConfiguration tempConfig = wifiScanHolder.createWifiConfiguration(ssid, null, WifiCipherType.WIFICIPHER_NOPASS);
                    wifiScanHolder.enableWifiConfiguration(tempConfig, getBaseContext());
                    handler.postDelayed(() -> {
                        hideLoading();
                        rebootCompeted();
                    }, 5000);
                } else {
                    handler.postDelayed(() -> {
                        hideLoading();
                        rebootCompeted();
                    }, 1000);
                }
                return;
            }
            completeread();
            if (avIOCtrlMsgType == 887) {
                // The payload must hold at least 8 bytes; the value comes from offset 4 and the
                // picture row is recomputed at once.
                if (data != null && data.length >= 8) {
                    eCharEncoding = ByteUtils.bytesToIntLEAt(data, 4);
                    showWaterMarkSetting();
                }
            } else if (avIOCtrlMsgType == 817) {
                // Total is read at offset 40, free at offset 44, and the mode text from the first
                // 16 bytes.
                int free = ByteUtils.bytesToIntLEAt(data, 44);
                int total = ByteUtils.bytesToIntLEAt(data, 40);
                mDeviceSettingsInfo.total = total;
                mDeviceSettingsInfo.free = free;
                byte[] modeBytes = new byte[16];
                System.arraycopy(data, 0, modeBytes, 0, 16);
                mDeviceSettingsInfo.mode = StringUtils.bytesToString(modeBytes);

            } else if (avIOCtrlMsgType == 883) {
                mDeviceSettingsInfo.videoMode = data[4];
            } else if (avIOCtrlMsgType == 867) {
                mDeviceSettingsInfo.envMode = data[4];
            } else if (avIOCtrlMsgType == 803) {
                mDeviceSettingsInfo.quality = data[4];
            } else if (avIOCtrlMsgType == 787) {
                // Record type is the int at offset 4; the stream byte at offset 8 is read only
                // when the payload is longer than 8 bytes.
                mDeviceSettingsInfo.recordType = ByteUtils.bytesToIntLEAt(data, 4);
                if (data.length > 8) {
                    mDeviceSettingsInfo.recordStream = data[8];
                }
                TgLogger.debug("VideoType", "recordType3 = " + mDeviceSettingsInfo.recordType);
                TgLogger.debug("TG#", "recordType" + mDeviceSettingsInfo.recordType + ", recordStream = " + (int) mDeviceSettingsInfo.recordStream);
            } else if (avIOCtrlMsgType == 1069) {
                // Awake time is the int at offset 0.
                mDeviceSettingsInfo.max_awake_time = ByteUtils.bytesToIntLEAt(data, 0);
                TgLogger.debug("TG#", "mDeviceSettingsInfo.max_awake_time = " + mDeviceSettingsInfo.max_awake_time);
            } else if (avIOCtrlMsgType == 32787) {
                // The mode is the int at offset 4 and the flag the single byte at offset 8.
                mDeviceSettingsInfo.doubleLightMode = ByteUtils.bytesToIntLEAt(data, 4);
                mDeviceSettingsInfo.doubleLight = ByteUtils.bytesToInt(new byte[]{data[8]});
            } else if (avIOCtrlMsgType == 32791) {
                mDeviceSettingsInfo.nightVision = ByteUtils.bytesToInt(new byte[]{data[8]});
            } else if (avIOCtrlMsgType == 32801) {
                mDeviceSettingsInfo.autoTracking = ByteUtils.bytesToInt(new byte[]{data[8]});

            } else if (avIOCtrlMsgType == 1077) {
                // Scene is the int at offset 4 and level the int at offset 0. Scene 0 goes to
                // sensitivityLevel; scene 1 goes to the parking level only when the feature
                // supports parking monitoring; other scenes are ignored. For example scene 1 with
                // level 2 sets carParkingMonitoringSensitivityLevel to 2.
                int scene = ByteUtils.bytesToIntLEAt(data, 4);
                TgLogger.debug("CarEmergencySensitivity", "get resp scene = " + scene);
                if (scene == 0) {//畅行模式
                    mDeviceSettingsInfo.sensitivityLevel = ByteUtils.bytesToIntLEAt(data, 0);
                    TgLogger.debug("CarEmergencySensitivity", "sensitivityLevel === " + mDeviceSettingsInfo.sensitivityLevel);
                } else if (scene == 1) {//停车监控
                    if (deviceFeature != null && deviceFeature.isSupportCarParkingMonitor) {
                        mDeviceSettingsInfo.carParkingMonitoringSensitivityLevel = ByteUtils.bytesToIntLEAt(data, 0);
                        TgLogger.debug("CarEmergencySensitivity", "carParkingMonitoringSensitivityLevel === " + mDeviceSettingsInfo.carParkingMonitoringSensitivityLevel);
                    }
                }
            } else if (avIOCtrlMsgType == 32805) {
                // Feature settings arrive as JSON. A parse failure or null result returns from the
                // block before the save and redraw at its end. The new feature takes the device
                // uuid and the stored row id, so a later save updates the same record; the
                // settings record is merged through DeviceSettingsInfo.updateData, temperature and
                // humidity support is copied across, and owned devices re-run getFeatureCmd with
                // the new feature.
                DeviceFeatureSettings.DeviceFeatureSettingsResp dfsr = null;
                try {
                    dfsr = JSON.parseObject(data, DeviceFeatureSettings.DeviceFeatureSettingsResp.class);
                    TgLogger.infoWithProcess(TAG, "DeviceFeatureSettingsResp " + JSON.toJSONString(dfsr));
                } catch (Throwable e) {
                    TgLogger.error(TAG, "DeviceFeatureSettingsResp json parse error: " + e.toString());
                }
                if (null == dfsr) {
                    TgLogger.infoWithProcess(TAG, "DeviceFeatureSettingsResp resp == null, maybe json parse error.");
                    return;
                }
                // update device feature.
                DeviceFeature deviceFeatureNew = DeviceFeature.newDeviceFeature(dfsr);
                if (null != deviceFeatureNew) {
                    deviceFeatureNew.uuid = mDevice.uuid;
                    if (null != deviceFeature) {
                        deviceFeatureNew.id = deviceFeature.id;
                    }
                    deviceFeature = deviceFeatureNew;
                }

                DeviceSettingsInfo deviceSettingsInfo = DeviceSettingsInfo.newDeviceSettingsInfo(dfsr);
                if (null != deviceSettingsInfo) {
                    this.mDeviceSettingsInfo = DeviceSettingsInfo.updateData(mDeviceSettingsInfo, deviceSettingsInfo, mDevice);
                }

                if (null != mDeviceSettingsInfo && null != deviceFeature) {
                    mDeviceSettingsInfo.supportTemper = deviceFeature.supportTemper;
                    mDeviceSettingsInfo.supportHumidity = deviceFeature.supportHumidity;
                }

                if (!isShareDevice()) {
                    getFeatureCmd();
                }
            } else if (avIOCtrlMsgType == 859) {
                // Broadcast state is the int at offset 0.
                mDeviceSettingsInfo.deviceBroadcast = ByteUtils.bytesToIntLEAt(data, 0);
            } else if (avIOCtrlMsgType == 32807)
            {
                mDeviceSettingsInfo.cloudResolution = data[4];

            } else if (avIOCtrlMsgType == 1047)
            {
                // Device status is the int at offset 0 and also becomes the item's is_open, which
                // goBack hands back to the caller.
                if (mDeviceSettingsInfo != null) {
                    mDeviceSettingsInfo.deviceStatus = ByteUtils.bytesToIntLEAt(data, 0);
                    mDevice.is_open = mDeviceSettingsInfo.deviceStatus;
                }
                TgLogger.debug(TAG, "mDevice.is_open = mDeviceSettingsInfo.deviceStatus" + mDevice.is_open);

            } else if (avIOCtrlMsgType == 1) {

                // Type 1 acknowledges a set command: command id at offset 0, result at offset 4,
                // with result 0 counting as success. On success the switch-backed fields take the
                // switch's checked state, so a failed write leaves the stored value unchanged.
                int command = ByteUtils.bytesToIntLEAt(data, 0);
                int result = ByteUtils.bytesToIntLEAt(data, 4);
                TgLogger.debug(TAG, "TCI_CMD_SET_COMMAND_RESP command:" + command + " result =" + result);

                if (command == 1044) {
                    TgLogger.debug(TAG, "mDeviceSettingsInfo.deviceStatus=========result =" + result);
                    // A successful 1044 broadcasts "device_status" with the device id and type
                    // DEVICE_SHUTDOWN when is_open is 0, otherwise DEVICE_OPEN; deviceStatus is
                    // resynced from is_open first.
                    if (result == 0) {
                        Intent intent = new Intent();
                        intent.setAction("device_status");
                        JSONObject json = new JSONObject();
                        json.put("device_id", mDevice.id);
                        TgLogger.debug(TAG, "mDeviceSettingsInfo.deviceStatus=========" + mDevice.is_open);

                        if (mDeviceSettingsInfo != null) {
                            mDeviceSettingsInfo.deviceStatus = mDevice.is_open;
                        }
                        json.put("type", (mDevice.is_open == 0) ? "DEVICE_SHUTDOWN" : "DEVICE_OPEN");
                        intent.putExtra("key_data", json.toJSONString());
                        sendBroadcast(intent);
                    }

                } else if (command == 1058) {
                    if (result == 0) {
                        mDeviceSettingsInfo.ledStatusOn = mStatusLightRL.isChecked() ? 1 : 0;
                    }

                } else if (command == 1090) {
                    if (result == 0) {
                        mDeviceSettingsInfo.alarmLightOn = mAlarmLightRL.isChecked() ? 1 : 0;
                    }
                } else if (command == 856) {
                    if (result == 0) {
                        mDeviceSettingsInfo.deviceBroadcast = mDeviceBroadcast.isChecked() ? 1 : 0;
                    }
                } else if (command == 32820 || command == 32821) {
                    if (result == 0) {
                        mDeviceSettingsInfo.microphoneOn = mMicrophoneRL.isChecked() ? 1 : 0;
                        TgLogger.debug("CameraViewActivity", "mDeviceSettingsInfo.microphoneOn = " + mDeviceSettingsInfo.microphoneOn);
                    }
                }

            } else if (avIOCtrlMsgType == 1063) {
                mDeviceSettingsInfo.batteryPower = ByteUtils.bytesToIntLEAt(data, 4);

            } else if (avIOCtrlMsgType == 1081) {
                // Volume is the int at offset 4, passed through
                // SpeakerVolumeActivity.roundUpVolume before it is kept.
                mDeviceSettingsInfo.speakerVolume = ByteUtils.bytesToIntLEAt(data, 4);
                mDeviceSettingsInfo.speakerVolume = SpeakerVolumeActivity.roundUpVolume(mDeviceSettingsInfo.speakerVolume);

            } else if (avIOCtrlMsgType == 1097) {
                mDeviceSettingsInfo.pir = ByteUtils.bytesToIntLEAt(data, 4);

            } else if (avIOCtrlMsgType == 1061) {
                mDeviceSettingsInfo.ledStatusOn = ByteUtils.bytesToIntLEAt(data, 0);

            } else if (avIOCtrlMsgType == 1093) {
                mDeviceSettingsInfo.alarmLightOn = ByteUtils.bytesToIntLEAt(data, 4);

            } else if (avIOCtrlMsgType == 815) {
                mDeviceSettingsInfo.aiOn = ByteUtils.bytesToIntLEAt(data, 4) & 1; // bit 0 the AI filter, bit 1 tracking

            } else if (avIOCtrlMsgType == 32819)
            {
                // Microphone state is the single byte at offset 4.
                mDeviceSettingsInfo.microphoneOn = ByteUtils.byteAt(data, 4);
                TgLogger.debug("CameraViewActivity", "mDeviceSettingsInfo.microphoneOn = " + mDeviceSettingsInfo.microphoneOn);

            } else if (avIOCtrlMsgType == 32821)
            {

                // A direct 32821 reply carries its result at offset 0; result 0 copies the
                // microphone switch, as the type-1 path does.
                int result = ByteUtils.bytesToIntLEAt(data, 0);

                if (result == 0) {
                    mDeviceSettingsInfo.microphoneOn = mMicrophoneRL.isChecked() ? 1 : 0;
                    TgLogger.debug("CameraViewActivity", "mDeviceSettingsInfo.microphoneOn = " + mDeviceSettingsInfo.microphoneOn);
                }
            }

            // Reached by every reply that did not return early: saves the record, then redraws
            // texts and service rows.
            updateSettings();
            setTextInfo();
            setDeviceState();
        });
        // Called outside the posted block, on the callback's own thread; hideLineView posts its
        // own work to the UI thread.
        hideLineView();
    }

    /**
     * Reacts to connection changes and does nothing without network. On connect it asks for the
     * feature list and sends the query batch. On a dropped or failed connection deviceStatus falls
     * back to the item's is_open and the timeout runs at once, closing the spinner and showing the
     * failure toast if no reply arrived; removing it first keeps a queued copy from firing again
     * later.
     */
    @Override
    public void receiveUpdateConnectStates(int state) {

        if (!NetworkUtils.isNetworkAvailable(AppContextHolder.getApplication())) {
            return;
        }

        if (state == Camera.CONNECTION_STATE_CONNECTED) {
            if (camera == null) {
                return;
            }
            DeviceInteraction interaction = DeviceInteraction.create(camera);
            interaction.getFeatureList();

            sendCmd();
        } else if (state == Camera.CONNECTION_STATE_DISCONNECTED || state == Camera.CONNECTION_STATE_CONNECT_FAILED) {
            if (mDeviceSettingsInfo != null) {
                mDeviceSettingsInfo.deviceStatus = mDevice.is_open;
            }
            TgLogger.debug(TAG, "===mDeviceSettingsInfo.deviceStatus = ");
            handler.removeCallbacks(timeRunnable);
            handler.post(timeRunnable);
        }
    }

    /**
     * Every child screen opens through DeviceSettingHelper with the held settings record, device
     * item and row title; the request code selects the target.
     */
    private void doJump(int requestCode, String title) {
        DeviceSettingHelper.jumpToSettingWithTitle(this, requestCode, mDeviceSettingsInfo, mDevice, title);
    }

    /**
     * Shows the rows the feature supports and sends their queries; no feature or a shared device
     * skips both blocks. Rows are made visible before the network check, so supported rows appear
     * even offline, but the queries after it are sent only with network. Each query is a single
     * zero byte for its command, and replies land in receiveIOCtrlData.
     */
    public void getFeatureCmd() {
        if (deviceFeature != null && !isShareDevice()) {

            // Naming: both sensors give txt_temperature_humidity, temperature only
            // txt_temperature_tip, humidity only txt_humidity.
            if (deviceFeature.supportTemper || deviceFeature.supportHumidity) {
                mTemperatureHumidity.setVisibility(View.VISIBLE);
                if (deviceFeature.supportHumidity && deviceFeature.supportTemper) {
                    mTemperatureHumidity.setName(R.string.txt_temperature_humidity);
                } else if (deviceFeature.supportTemper) {
                    mTemperatureHumidity.setName(R.string.txt_temperature_tip);
                } else {
                    mTemperatureHumidity.setName(R.string.txt_humidity);
                }

            }
        }


        if (deviceFeature != null && !isShareDevice()) {

            // The auto-tracking text follows the stored value: 1 shows the on string, anything
            // else, or no record, the off string.
            if (deviceFeature.autoTracking) {
                mAutoTraceRl.setVisibility(View.VISIBLE);
                if (mDeviceSettingsInfo != null && mDeviceSettingsInfo.autoTracking == 1) {
                    mAutoTraceRl.setContent(R.string.settings_pir_sensitivity_filter_on);
                } else {
                    mAutoTraceRl.setContent(R.string.settings_pir_sensitivity_filter_off);
                }
            }


            // The light row shows when any light feature is present; its name is set for the
            // automatic, day/night-only and double-light-only cases and otherwise keeps its layout
            // name.
            if (deviceFeature.dayNight || deviceFeature.dayNightAuto || deviceFeature.doubleLight) {
                mDoubleLightRl.setVisibility(View.VISIBLE);
                if (deviceFeature.dayNightAuto) {
                    mDoubleLightRl.setName(R.string.settings_double_light);
                } else if (deviceFeature.isDayNightOnly()) {
                    mDoubleLightRl.setName(R.string.settings_night_mode);
                } else if (deviceFeature.isDoubleLightOnly()) {
                    mDoubleLightRl.setName(R.string.settings_double_light);
                }
            }

            setBuzzerVisibility();
            if (deviceFeature.supportMotionDetect) {
                mMotionDetectionRl.setVisibility(View.VISIBLE);
            }


            if (showBatteryItem()) {
                mElectricityRL.setVisibility(View.VISIBLE);
            } else {
                mElectricityRL.setVisibility(View.GONE);
            }

            // Battery status: a connected camera is asked directly; when not connected, the server
            // query runs only for passive door bells, since passive lock bells are excluded just
            // above.
            if (deviceFeature.isBatteryCam || DeviceHelper.isBatteryNonLock(mDevice)) {
                if (!DeviceHelper.isPassiveLockBell(mDevice)) {
                    if (camera.isConnected()) {
                        camera.getBatteryStatusCMD();
                    } else {
                        if (DeviceHelper.isPassiveDoorBell(mDevice)||DeviceHelper.isPassiveLockBell(mDevice)){
                            getBatteryDeviceInfo(mDevice);
                        }
                    }

                }
            }

            if (!NetworkUtils.isNetworkAvailable(AppContextHolder.getApplication())) {
                return;
            }

            // The device open state is queried only while LAN search is off.
            if (deviceFeature.supportCloseDevice && !CameraHub.getInstance().isLanSearchEnabled()) {
                camera.sendIOCtrl(1046, new byte[1]);
            }

            if (deviceFeature.supportSpeakerTune) {
                mSpeakerRL.setVisibility(View.VISIBLE);
                camera.sendIOCtrl(1080, new byte[1]);
            }
            if (DeviceFeatureUtils.hasMicrophone(deviceFeature)) {
                mMicrophoneRL.setVisibility(View.VISIBLE);
                camera.sendIOCtrl(32818, new byte[1]);
            }

            if (deviceFeature.supportDeviceBroadcast) {
                mDeviceBroadcast.setVisibility(View.VISIBLE);
                camera.sendIOCtrl(858, new byte[1]);
            }

            mTimeLapseRL.setVisibility(View.GONE);


            // When parking monitoring can be set, the parking row shows and no collision query is
            // sent here; otherwise the row hides and command 1076 asks for scene 0.
            if (deviceFeature.isSupportSettingCarParkingMonitor) {
                mParkingMornitoringSetting.setVisibility(View.VISIBLE);

                if (mDevice != null && mDevice.getCarServerData() != null) {
                    TgLogger.debug("CarEmergencySensitivity", "send GSENSOR_SCENE_DRIVING");
                    TgLogger.debug("CarEmergencySensitivity", "send GSENSOR_SCENE_PARKING");
                }
            } else {
                mParkingMornitoringSetting.setVisibility(View.GONE);
                if (mDevice != null) {
                    TgLogger.debug("CarEmergencySensitivity", "send GSENSOR_SCENE_DRIVING");
                    camera.sendIOCtrl(1076, IntPacketBuilder.buildSinglePacket(0));
                }
            }
            // PIR or AI switch support shows the motion row and sends 1096; AI switch support also
            // sends 814.
            if ((deviceFeature.supportPIR) || deviceFeature.supportAiSwitch) {
                mMotionDetectionRl.setVisibility(View.VISIBLE);
                camera.sendIOCtrl(1096, new byte[1]);
            }
            if (deviceFeature.supportStatusLed) {
                mStatusLightRL.setVisibility(View.VISIBLE);
                camera.sendIOCtrl(1060, new byte[1]);
            }
            if (deviceFeature.supportAlarmLight) {
                mAlarmLightRL.setVisibility(View.VISIBLE);
                camera.sendIOCtrl(1092, new byte[1]);
            }
            if (deviceFeature.supportAiSwitch) {
                camera.sendIOCtrl(814, new byte[1]);
            }
        }

    }

    /**
     * Asks the server for smart speakers linked to this device, using device id 0 when no settings
     * record is held. A non-empty list shows the row and an empty one hides it. An error code
     * closes the whole screen, while other errors are only logged.
     */
    public void getSmartSpeakers() {
        long deviceId = mDeviceSettingsInfo == null ? 0:mDeviceSettingsInfo.deviceID;
        HashMap<String, String> map = new HashMap<>();
        map.put("device_id", String.valueOf(deviceId));
        BizApiProvider.getApi().getSmartSpeakers(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<List<SmartSpeakerBean>>() {
                    @Override
                    protected void onData(List<SmartSpeakerBean> content) {
                        TgLogger.debugLegacy("content = " + content.size());
                        findViewById(R.id.rl_settings_smart_speaker).setVisibility(content.size() > 0 ? View.VISIBLE : View.GONE);

                    }

                    @Override
                    protected void showErrorCode(int code, String msg) {
                        TgLogger.debugLegacy("errorInfo = " + msg);
                        finish();
                    }

                    @Override
                    protected void showError(String msg) {
                        TgLogger.debugLegacy("error = " + msg);
                    }
                });
    }

    /**
     * Asks the server whether to show the AI guard entry, sending uuid "0" when no device is held.
     * A true display flag shows both the ai_settings section and the guard row; a false flag or
     * null body hides them. Nothing changes while the guard row is unbound.
     */
    public void deviceDetail() {

        String uuid = mDevice == null ? "0" : mDevice.uuid;
        HashMap<String, String> map = new HashMap<>();
        map.put("uuid", uuid);
        BizApiProvider.getApi().getGuardDisplay(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<GuardDisplayBean>() {
                    @Override
                    protected void onData(GuardDisplayBean content) {
                        TgLogger.debugLegacy("content = " + content);
                        if (settingsGuard != null) {

                            findViewById(R.id.ai_settings).setVisibility(showAiGuard(content)?View.VISIBLE:View.GONE);
                            settingsGuard.setVisibility(showAiGuard(content) ? View.VISIBLE : View.GONE);
                        }

                    }
                });
    }

    /**
     * A null answer counts as not displayed.
     */
    private boolean showAiGuard(GuardDisplayBean bean) {
        if (bean != null) {
            return bean.display;
        }
        return false;
    }

    /**
     * Saves through DeviceSettingHelper, passing the current feature along with the settings
     * record; called after each device reply, a battery response and a settings broadcast.
     */
    private void updateSettings() {
        DeviceSettingHelper.saveDeviceSettings(deviceFeature, mDeviceSettingsInfo);
    }

    /**
     * Routes through goBack so the caller always gets a result carrying the current device item,
     * or the cruise result.
     */
    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }
}
