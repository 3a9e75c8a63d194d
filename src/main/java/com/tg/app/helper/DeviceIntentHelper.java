/*
 * Builds and starts the Android Intents that move the user between device screens, such as live
 * view, settings, cloud-service web pages, add-device and AP-binding flows, messages and the
 * device list. Most methods create an Intent, attach extras under string keys, and start it.
 * Settings-style screens share a chain of private builders, buildSettingsIntent then
 * buildSettingsIntentForItem then buildCloudServiceIntent, so each receives a DeviceSettingsInfo
 * under "settings_ext_device_info". Shared state lives outside the class: the CameraHub LAN-search
 * flag (set by openLocalDeviceList, read by openAddDevice), PreferenceUtils keys for player height
 * and screen-swap flags, and AppContextHolder's global objects and start time. Camera launches go
 * through openCameraView or openCarDevice, which can reset a Camera through prepareCamera before
 * opening CameraViewActivity. AP binding runs connectApAsync, then connectApInBackground, then
 * startApConnect.
 */
package com.tg.app.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.annotation.NonNull;

import com.dotview.DotTextView;
import com.brirolin.base.toolkit.ActivityUtils;
import com.brirolin.base.toolkit.PreferenceUtils;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.ThreadUtils;
import com.brirolin.core.backend.service.http.ClientObserver;
import com.brirolin.core.data.structure.Response;
import com.brirolin.feature.data.structure.DeviceTypeBean;
import com.brirolin.module.camera.hub.CameraHub;
import com.brirolin.module.core.wifi.scan.WifiScanHolder;
import com.tg.app.LoginNavigator;
import com.tg.app.R;
import com.tg.app.activity.CloudServiceActivity;
import com.tg.app.activity.DeviceUpdateActivity;
import com.tg.app.activity.WebActivity;
import com.tg.app.activity.base.CameraBaseActivity;
import com.tg.app.activity.device.AddDeviceHelperActivity;
import com.tg.app.activity.device.CameraViewActivity;
import com.tg.app.activity.device.DeviceListActivity;
import com.tg.app.activity.device.DeviceSettingsActivity;
import com.tg.app.activity.device.LocalDeviceListActivtiy;
import com.tg.app.activity.device.add.AddChooseActivity;
import com.tg.app.activity.device.add.AddFragmentTabActivity;
import com.tg.app.activity.device.add.AddLockBellActivity;
import com.tg.app.activity.device.add.ApBindHistroyDeviceListActivity;
import com.tg.app.activity.device.add.ApConnectActivityEx;
import com.tg.app.activity.device.add.ApGuideActivity;
import com.tg.app.activity.device.add.ApSearchDeviceListActivity;
import com.tg.app.activity.device.add.DisScanDeviceActivity;
import com.tg.app.activity.device.add.GlobalAddFailedActivity;
import com.tg.app.activity.device.add.ResetDeviceActivity;
import com.tg.app.activity.device.add.ScanQrcodeActivity;
import com.tg.app.activity.device.settings.NotificationSettingsActivity;
import com.tg.app.activity.device.settings.TemperatureHumiditySettingsActivity;
import com.tg.app.activity.device.ui.cameraview.CloudPlayBackFragment;
import com.tg.app.activity.device.ui.cameraview.PlayBackBaseFragment;
import com.tg.app.activity.device.ui.cameraview.SdCardPlayBackFragment;
import com.tg.app.camera.Camera;
import com.tg.app.util.AnalyticsUtil;
import com.tg.app.util.CloudServiceLauncher;
import com.tg.app.util.ObjectBoxUtil;
import com.tg.app.view.ACCameraPlayerView;
import com.tg.appcommon.android.AppContextHolder;
import com.tg.appcommon.android.LocaleUtil;
import com.tg.appcommon.android.TgLogger;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.http.entity.MessageDataBean;
import com.tg.message.msg.MessageActivity;

import io.objectbox.Box;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;

import tg.http.biz.BizApiProvider;
import api.ApiUrl;
import launch.CameraLaunchHook;

public class DeviceIntentHelper {
    /**
     * Prefix for the per-device preference key that stores the single-player height; the uuid is
     * appended directly, so uuid "abc" gives "player_single_height_abc".
     */
    public static final String PLAYER_SINGLE_HEIGHT_KEY_PREFIX = "player_single_height_";
    /**
     * Values for the "add_device_from" global object in AppContextHolder; openAddChoose stores the
     * type-choose value before opening the chooser.
     */
    public static final String ADD_DEVICE_FROM_TYPE_CHOOSE = "add_device_from_type_choose";
    public static final String ADD_DEVICE_FROM_SCAN_QRCODE = "add_device_from_scan_qrcode";
    /**
     * Prefix for the screen-swap preference key, completed as prefix + userName + "_" + id by
     * isScreenSwapShown and setScreenSwapShown.
     */
    public static final String SCREEN_SWAP_KEY_PREFIX = "ScreenSwapActivity_";
    private static final String TAG = "\u3863";
    /**
     * 10 * 60 * 1000 = 600,000 ms, compared against the time elapsed since AppContextHolder's
     * recorded start time.
     */
    private static final long IDLE_TIMEOUT_MS = 10 * 60 * 1_000L;
    /**
     * 6,000 ms. openCameraView takes its late branch only when jumpDiffMs is strictly greater, so
     * a difference of exactly 6,000 still gets push origin 3.
     */
    private static final long JUMP_DELAY_THRESHOLD_MS = 6 * 1_000L;

    /**
     * Keeps a live Activity as it is. A finishing Activity, or any non-Activity context, is
     * swapped for the DeviceListActivity instance that AppContextHolder looks up by simple class
     * name, and that lookup's result is returned unchecked.
     */
    public static Context getSafeContext(Context context) {
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                context = AppContextHolder.getInstance().getActivityByName(DeviceListActivity.class.getSimpleName());
            }
        } else {
            context = AppContextHolder.getInstance().getActivityByName(DeviceListActivity.class.getSimpleName());
        }
        return context;
    }

    /**
     * Turns LAN search on in CameraHub before opening the local list, so later calls to
     * openAddDevice take the AddFragmentTabActivity branch.
     */
    public static void openLocalDeviceList(Context context) {
        //本地直连
        AnalyticsUtil.setPropertyNameThird(context, "event_click", "本地直连");
        CameraHub.getInstance().setLanSearchEnabled(true);
        Box<DeviceItem> itemBox = ObjectBoxUtil.getDeviceItemBox();
        // Counts every DeviceItem stored in the ObjectBox, with no filter. The long count is
        // narrowed to int both for the saved preference and for the "device_num" extra.
        long deviceNum = itemBox.query().build().count();
        PreferenceUtils.putIntAsync(context, "pre_device_local_num", (int) deviceNum);
        Intent tempIntent = new Intent(context, LocalDeviceListActivtiy.class);
        tempIntent.putExtra("device_num", (int) deviceNum);
        // setFlags replaces any existing flags; NEW_TASK together with MULTIPLE_TASK lets this
        // start from a non-Activity context and opens the list in its own task.
        tempIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        context.startActivity(tempIntent);
    }

    //add门铃
    public static void openAddLockBell(Context context, String fromDevice) {
        Intent addLockBellIntent = new Intent(context, AddLockBellActivity.class);
        addLockBellIntent.putExtra("add_from_device", fromDevice);
        context.startActivity(addLockBellIntent);
    }

    //添加失败
    public static void openAddFailed(Activity activity, String deviceType, String wifiUuid, boolean goHomeWhenReadd, boolean isBinding) {
        // "device_bluetooth" carries isBinding. openAddFailedWithoutBluetooth passes false here.
        Intent intent = new Intent(activity, GlobalAddFailedActivity.class);
        intent.putExtra("wifi_uuid", wifiUuid);
        intent.putExtra("device_bluetooth", isBinding);
        // An empty or null device type leaves the "device_type" extra absent, not empty, so the
        // receiver sees no value.
        if (!StringUtils.isEmpty(deviceType)) {
            intent.putExtra("device_type", deviceType);
        }
        intent.putExtra("EXT_GO_ADD_HOME_WHEN_RE_ADD", goHomeWhenReadd);
        activity.startActivity(intent);
    }

    @SuppressLint("DefaultLocale")
    public static void openWebPage(Context context, String url, boolean showClose, int height, int margin, String tip) {
        Intent intent = new Intent(context, AddDeviceHelperActivity.class);
        int userId = PreferenceUtils.getInt(context, "pre_user_id");
        if (!StringUtils.isHttpUrl(url)) {
            String sUrl;
            // Drops one duplicate slash when both sides carry one. No slash is added when neither
            // side has one, so the host and path are joined directly.
            if (ApiUrl.staticHost.endsWith("/") && url.startsWith("/")) {
                sUrl = url.substring(1);
            } else {
                sUrl = url;
            }
            // The parameters are joined with "&" when the url already has a query and "?"
            // otherwise. For example, host ending in "/" with url "/help" and user id 5 gives host
            // + "help?platform=android&version=<versionName>&user_id=5".
            if (url.contains("?")) {
                url = String.format("%s%s&platform=android&version=%s&user_id=%d", ApiUrl.staticHost, sUrl,
                        ActivityUtils.getVersionName(context), userId);
            } else {
                url = String.format("%s%s?platform=android&version=%s&user_id=%d", ApiUrl.staticHost, sUrl,
                        ActivityUtils.getVersionName(context), userId);
            }
        }
        if (!StringUtils.isEmpty(tip)) {
            intent.putExtra("key_from_device_tip", tip);
        }
        intent.putExtra("key_weburl", url);
        intent.putExtra("key_show_close_btn", showClose);
        intent.putExtra("key_web_margin", margin);
        intent.putExtra("key_web_height", height);
        // An empty title is sent explicitly, along with the close-button, margin and height values
        // taken from the caller.
        intent.putExtra("key_title", "");
        context.startActivity(intent);
    }

    public static void openCameraView(Activity activity, String jumpEventTime, long jumpDiffMs, DeviceItem deviceInfo, boolean isCloud, String from) {
        // CameraLaunchHook runs before any intent work, so it also runs when the launch is skipped
        // further down for a device with no p2p id and no relay.
        CameraLaunchHook.beforeLaunch();
        Intent intent;
        TgLogger.debug(TAG, "isCloud = " + isCloud + ", from = " + from + ", startMS = " + jumpEventTime + ", diffMS = " + jumpDiffMs);
        TgLogger.logStackTraceDefault();

        intent = new Intent();
        intent.setClass(activity, CameraViewActivity.class);
        intent.putExtra("start_activity_from", from);
        // Chooses the "ext_push_origin" code. With a late jump (over 6 s) the code is 2 for cloud
        // or 8 otherwise, and a non-cloud car device overrides it to 9. A recent jump always gets
        // 3.
        if (jumpDiffMs > JUMP_DELAY_THRESHOLD_MS) {
            intent.putExtra("ext_push_origin", isCloud ? 2 : 8);
            if (DeviceHelper.isCarDevice(deviceInfo) && !isCloud) { //如果是车载设备，则走车载的播放界面。
                intent.setClass(activity, CameraViewActivity.class);
                intent.putExtra("start_activity_from", "device_scard_page");
                intent.putExtra("ext_push_origin", 9);
                // For non-cloud car devices the prefixed device id is registered with
                // WifiScanHolder as an open Wi-Fi SSID. This happens even if the launch below is
                // skipped.
                String ssid = DeviceHelper.prefixDeviceId(deviceInfo.uuid);
                WifiScanHolder.getInstance().addOpenWifi(ssid, activity);
            }
        } else {
            intent.putExtra("ext_push_origin", 3);
        }
        // deviceInfo is dereferenced here, so it must be non-null. Without a p2p id or relay, the
        // method returns without starting any activity.
        if (!TextUtils.isEmpty(deviceInfo.p2p_id) || DeviceHelper.hasTgRelay(deviceInfo)) {
            if (jumpDiffMs > JUMP_DELAY_THRESHOLD_MS) {
                if (!isCloud) {
                    // Only late, non-cloud jumps touch the Camera. Its click time is stamped with
                    // now, then prepareCamera resets a car device's camera (click time back to 0,
                    // disconnect, LAN search on), while other devices keep the stamp.
                    Camera camera = DeviceHelper.obtainCamera(deviceInfo, !DeviceHelper.isCarDevice(deviceInfo));
                    if (camera != null) {
                        camera.setClickTime(System.currentTimeMillis());
                        prepareCamera(camera, DeviceHelper.isCarDevice(deviceInfo));
                    }
                }
            }
            intent.putExtra("ext_device_info", deviceInfo);
            intent.putExtra("ext_jump_event_time", jumpEventTime);
            // Request code 0 is the same code openDeviceSettings uses, so the caller's
            // onActivityResult cannot tell these two launches apart by code alone.
            activity.startActivityForResult(intent, 0);
        }
    }

    /**
     * 创建只含设备信息的基础 Intent
     */
    private static Intent buildSettingsIntent(long deviceId, String uuid) {
        // Only deviceID and uuid are set on the DeviceSettingsInfo; callers add the target class
        // and any other extras themselves.
        Intent intent = new Intent();
        DeviceSettingsInfo deviceSettingsInfo = new DeviceSettingsInfo();
        deviceSettingsInfo.deviceID = deviceId;
        deviceSettingsInfo.uuid = uuid;
        intent.putExtra("settings_ext_device_info", deviceSettingsInfo);
        return intent;
    }

    public static void refreshCloudService(Activity activity, boolean show) {
        // Does nothing unless the activity is a CloudServiceActivity that is neither finishing nor
        // destroyed, so it can be called with any activity.
        if (activity instanceof CloudServiceActivity) {
            if (!ActivityUtils.isFinishingOrDestroyed(activity)) {
                ((CloudServiceActivity) activity).setBackButtonVisible(show);
            }
        }
    }

    //通知设置
    public static void openNotificationSettings(Activity activity, DeviceItem deviceItem, DeviceSettingsInfo deviceSettingsInfo) {
        Intent intent = new Intent();
        // A null deviceItem skips both the uuid and the AI flag. The "ext_device_info" extra below
        // is still put, with a null value.
        if (deviceItem != null) {
            intent.putExtra("camera_ext_uuid", deviceItem.uuid);
            intent.putExtra("server_ai_open", deviceItem.ai_server_data != null);
        }
        // The caller's DeviceSettingsInfo is changed in place, and the settings extra is attached
        // only when both arguments are present.
        if (deviceItem != null && deviceSettingsInfo != null) {
            deviceSettingsInfo.hasDeviceUpdate = deviceItem.is_upgrade == 1;
            deviceSettingsInfo.device_type = deviceItem.device_type;
            intent.putExtra("settings_ext_device_info", deviceSettingsInfo);
            if (deviceItem.ai_server_data != null) {
                deviceSettingsInfo.ai_service = true;
            }
        }
        // An existing version is kept; the item's current_version fills it only when it is null or
        // empty.
        if (deviceSettingsInfo != null && deviceItem != null) {
            if (TextUtils.isEmpty(deviceSettingsInfo.version))
                deviceSettingsInfo.version = deviceItem.current_version;
        }
        intent.setClass(activity, NotificationSettingsActivity.class);
        intent.putExtra("ext_device_info", deviceItem);
        intent.putExtra("from", 0);
        activity.startActivity(intent);
    }

    public static void openFromMessage(Activity activity, @NonNull MessageDataBean.ItemsBean messageItem, DeviceItem deviceItem, boolean isCloud) {
        // start_ts is subtracted from System.currentTimeMillis(), so it must be in epoch
        // milliseconds for the 6 s threshold to mean six seconds. For example, a start 10,000 ms
        // ago gives 10,000, which is past the threshold.
        long jumpDiffMs = System.currentTimeMillis() - messageItem.getStart_ts();
        openCameraView(activity, messageItem.getStart_time(), jumpDiffMs, deviceItem, isCloud, "message_detail_page");
    }

    public static void openDisScanDevice(Activity activity) {
        // A null activity is ignored. Otherwise the caller is finished right after the scanner
        // starts, so back navigation skips it.
        if (activity != null) {
            activity.startActivity(new Intent(activity, DisScanDeviceActivity.class));
            activity.finish();
        }
    }

    //系统网页
    public static void openPrivacyOrAgreement(Context context, int which) {
        HashMap<String, String> param = new HashMap<>();
        param.put("language", LocaleUtil.getLanguage(context));
        Observable<Response<String>> request;
        String title;
        if (which == 0) {//政策
            request = BizApiProvider.getApi().getPrivacyDetailUrl(param);
            title = context.getString(R.string.privacy_policy);
        } else {//协议
            request = BizApiProvider.getApi().getProtocolDetailUrl(param);
            title = context.getString(R.string.user_agreement);
        }
        // The request runs on the IO scheduler, and the result is delivered on the main thread so
        // the activity can be started from the callback.
        request.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<String>() {
                    @Override
                    protected void onData(String s) {
                        // Uses the context captured at call time, so the WebActivity starts from
                        // that context whenever the response arrives.
                        Intent intent = new Intent(context, WebActivity.class);
                        intent.putExtra("key_weburl", s);
                        intent.putExtra("key_title", title);
                        context.startActivity(intent);
                    }
                });
    }

    private static void startApConnect(Activity activity, String uuid, String wifiNetwork, String wifiPwd, String bindToken, String from, boolean playSound, long startTime) {
        Intent intent = new Intent(activity, ApConnectActivityEx.class);
        intent.putExtra("wifi_uuid", uuid);
        intent.putExtra("wifi_network", wifiNetwork);
        intent.putExtra("wifi_network_pwd", wifiPwd);
        intent.putExtra("bind_token", bindToken);
        intent.putExtra("ext_from_connect", from);
        intent.putExtra("EXT_PLAY_SOUND", playSound);
        // A start time of 0 means "not set", and it is replaced with the current time so the bind
        // duration has a starting point.
        intent.putExtra("ext_bind_statr_times", startTime == 0 ? System.currentTimeMillis() : startTime);
        activity.startActivity(intent);
        // The calling activity is finished once the connect screen starts, so the user cannot
        // return to it.
        activity.finish();
    }

    //自动回到首页
    public static void returnToDeviceListIfIdle(Activity activity) {
        // Elapsed time is measured from AppContextHolder's start time. For example, 660,000 ms is
        // over 600,000, so "times = 660" is logged and the device list opens with CLEAR_TOP.
        if (System.currentTimeMillis() - AppContextHolder.getInstance().getStartTime() > IDLE_TIMEOUT_MS) {
            TgLogger.debugLegacy("times = " + (System.currentTimeMillis() - AppContextHolder.getInstance().getStartTime()) / 1000);
            openDeviceList(activity);
        }
    }

    /**
     * Sends the car-detail route as the web url, with cloud service type 0, to
     * CloudServiceActivity; only the id and uuid identify the device.
     */
    public static void openCarDetail(Context context, long deviceId, String uuid) {
        Intent intent = buildSettingsIntent(deviceId, uuid);
        intent.putExtra("key_weburl", "#/pages/car/detail");
        intent.putExtra("key_title", context.getString(R.string.settings_device_car));
        intent.putExtra("ext_cloud_service_type", 0);
        intent.setClass(context, CloudServiceActivity.class);
        context.startActivity(intent);
    }

    /**
     * Same screen as openCarDetail, but the id and uuid come from deviceItem, which must be
     * non-null.
     */
    public static void openCarDetailForDevice(Context context, DeviceItem deviceItem) {
        Intent intent = buildSettingsIntentForItem(deviceItem);
        intent.putExtra("key_weburl", "#/pages/car/detail");
        intent.putExtra("key_title", context.getString(R.string.settings_device_car));
        intent.putExtra("ext_cloud_service_type", 0);
        intent.setClass(context, CloudServiceActivity.class);
        context.startActivity(intent);
    }

    //云服务
    public static void openCloudService(Context context, DeviceItem item) {
        // The doorbell check runs first, so an item matching both doorbell and bird feeder gets
        // type 5. Anything else gets 6.
        int type;
        if (DeviceHelper.isDoorBell(item)) {
            type = 5;
        } else if (DeviceHelper.isBirdFeeder(item)) {
            type = 7;
        } else {
            type = 6;
        }
        Intent intent = buildCloudServiceIntent(context, item, type);
        // From an Activity the screen opens for a result with request code 1. Any other context
        // starts it with no result and no added task flag.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 1);
        } else {
            context.startActivity(intent);
        }
    }

    public static void openMessageList(Context context, DeviceItem deviceItem) {
        Intent intent = new Intent(context, MessageActivity.class);
        intent.putExtra("ext_message_device", deviceItem);
        intent.putExtra("ext_message_device_enable", false);
        // The event list holds only this one device, and "ext_message_device_enable" is false.
        ArrayList<DeviceItem> events = new ArrayList<>();
        events.add(deviceItem);
        intent.putExtra("ext_event_devices", events);
        // NEW_TASK is added only for non-Activity contexts, because they have no task to start
        // into.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Unlike openCloudService, this takes the type from the caller and never asks for a result.
     */
    public static void openCloudServiceType(Context context, DeviceItem item, int cloudServiceType) {
        context.startActivity(buildCloudServiceIntent(context, item, cloudServiceType));
    }

    public static boolean bindDeviceActions(
            ImageButton notify, DotTextView msgAlert,
            @NonNull DeviceItem item, Activity activity
    ) {
        // Both the notify button and the badge route to DeviceHelper.openOtherCustomerService.
        // msgAlert may be null, and then only the button is wired and shown or hidden.
        notify.setOnClickListener(view -> onDeviceClick(item, activity, view));
        if (msgAlert != null) msgAlert.setOnClickListener(view -> onDeviceTipsClick(item, activity, view));
        boolean isShowUnread = DeviceHelper.isShowUnread(item);
        notify.setVisibility(isShowUnread ? View.VISIBLE : View.GONE);
        int count = DeviceHelper.getCustomerMessageCount(item);
        if (msgAlert != null) {
            msgAlert.setTipsCount(count);
            // The badge shows only when unread display is on and the count is positive. For
            // example, with isShowUnread true and count 0, the button is visible and the badge is
            // gone.
            msgAlert.setVisibility((!isShowUnread || count <= 0) ? View.GONE : View.VISIBLE);
        }
        return isShowUnread;
    }

    //门锁日志
    public static void openDoorLockLogs(Activity activity, @NonNull DeviceItem deviceItem) {
        DeviceSettingsInfo deviceSettingsInfo = new DeviceSettingsInfo();
        deviceSettingsInfo.deviceID = deviceItem.id;
        deviceSettingsInfo.uuid = deviceItem.uuid;
        Intent intent = new Intent();
        intent.putExtra("settings_ext_device_info", deviceSettingsInfo);
        // A global-config url takes priority, and the built-in relative path is used only when the
        // config value is null or empty.
        String doorLockUrlConfig = GlobalConfigHelper.getInstance().getLockBellOperationLog();
        if (StringUtils.isEmpty(doorLockUrlConfig)) {
            doorLockUrlConfig = "/webview/devices/door-lock-with-camera/operation-logs";
        }
        CloudServiceLauncher.launchWebPage(activity, intent, doorLockUrlConfig, "", 0);
    }


    /**
     * With force false this does nothing. With force true the Camera's click time is cleared, it
     * disconnects, and LAN search is enabled so the next connect can find it locally.
     */
    private static void prepareCamera(Camera camera, boolean force) {
        if (force) {
            camera.setClickTime(0);
            camera.disconnect();
            camera.enableLanSearch();
        }
    }

    public static void openApSearchDeviceList(Context context) {
        context.startActivity(new Intent(context, ApSearchDeviceListActivity.class));
    }

    /**
     * The device type bean is attached only when non-null. The caller is finished after launch, as
     * in startApConnect.
     */
    public static void openScanQrcode(Activity activity, String uuid, String deviceFromHistroy, DeviceTypeBean deviceTypeBean) {
        Intent intent = new Intent(activity, ScanQrcodeActivity.class);
        intent.putExtra("wifi_uuid", uuid);
        intent.putExtra("device_from_histroy", deviceFromHistroy);
        if (deviceTypeBean != null) {
            intent.putExtra("device_type_bean", deviceTypeBean);
        }
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Cloud service type 0 marks a plain web page; the caller is finished only when finish is
     * true.
     */
    public static void openCloudServiceWeb(Activity activity, boolean finish, String url) {
        Intent intent = new Intent(activity, CloudServiceActivity.class);
        intent.putExtra("key_weburl", url);
        intent.putExtra("ext_cloud_service_type", 0);
        activity.startActivity(intent);
        if(finish){
            activity.finish();
        }
    }

    /**
     * Returns false and starts a reconnect only when the activity is non-null and the camera is
     * not connected. A null activity always yields true, whatever the camera state.
     */
    public static boolean checkCameraConnected(CameraBaseActivity activity, @NonNull Camera camera) {
        if (activity != null && !camera.isConnected()) {
            activity.onWifiStateChanged(false);
            activity.connectCamera();
            return false;
        }
        return true;
    }

    public static void ensureCameraReady(CameraBaseActivity activity, @NonNull Camera camera, boolean live) {
        if (activity != null) {
            // Any state other than connected is handled like a disconnect, with the same callbacks
            // as checkCameraConnected.
            if (camera.connectionState == Camera.CONNECTION_STATE_CONNECTED) {
                // A connected camera that is not running live video gets onPlayerStopped,
                // onPlayerError and onResumePlay in that order, and startVideo only when live is
                // true. A connected camera already running live gets no calls.
                if (!camera.isRunningLiveVideo()) {
                    activity.onPlayerStopped();
                    activity.onPlayerError();
                    activity.onResumePlay();
                    if (live) {
                        activity.getPlayerView().startVideo();
                    }
                }
            } else {
                activity.onWifiStateChanged(false);
                activity.connectCamera();
            }
        }
    }

    private static Intent buildSettingsIntentForItem(DeviceItem deviceItem) {
        return buildSettingsIntent(deviceItem.id, deviceItem.uuid);
    }

    public static void setButtonStateWithParent(@NonNull Button button, boolean enable) {
        button.setEnabled(enable);
        // Only a parent that is a View is dimmed. A parent of another ViewParent type is left
        // alone, and the button's own alpha is never changed here.
        ViewParent viewParent = button.getParent();
        if (viewParent instanceof View) {
            View viewParentView = (View) viewParent;
            // The dim is applied to the parent at 0.2 alpha. setButtonEnabledDimmed instead dims the
            // button itself to 0.4.
            viewParentView.setAlpha(enable ? 1 : 0.2F);
        }
    }

    public static void openResetDevice(Context context, String uuid, Intent intent) {
        // A null intent defaults to ResetDeviceActivity. A caller-supplied intent keeps its own
        // target and is changed in place by adding "wifi_uuid".
        if (intent == null) intent = new Intent(context, ResetDeviceActivity.class);
        intent.putExtra("wifi_uuid", uuid);
        context.startActivity(intent);
    }

    //重置帮助页面
    public static void openHowToReset(Activity activity, DeviceSettingsInfo info) {
        Intent intent = new Intent();
        intent.putExtra("settings_ext_device_info", info);
        // Global config takes priority over the built-in hash route, which is used only when the
        // config is null or empty.
        String howToReset = GlobalConfigHelper.getInstance().getHowToResetDevice();
        if (StringUtils.isEmpty(howToReset)) {
            howToReset = "#/pages/help/how-to-reset-device";
        }
        CloudServiceLauncher.launchWebPage(activity, intent, howToReset, "", 0);
    }

    /**
     * 创建包含云服务类型的 Intent
     */
    private static Intent buildCloudServiceIntent(Context context, DeviceItem item, int cloudServiceType) {
        // Builds the settings intent from the item's id and uuid, then adds the service type and
        // targets CloudServiceActivity; item must be non-null.
        Intent intent = buildSettingsIntentForItem(item);
        intent.putExtra("ext_cloud_service_type", cloudServiceType);
        intent.setClass(context, CloudServiceActivity.class);
        return intent;
    }

    public static void openAiLearningAssistant(Context context, DeviceItem item) {
        Intent intent = buildSettingsIntentForItem(item);
        String url = GlobalConfigHelper.getInstance().getLearningAssistanceService();
        if (StringUtils.isEmpty(url)) {
            url = "/webview/services/ai/learning-assistant";
        }
        // context is cast to Activity, so a non-Activity context throws ClassCastException here.
        CloudServiceLauncher.launchWebPage((Activity) context, intent, url, "", 0);
    }

    public static void openAddDevice(Context context) {
        Intent intent = new Intent();
        // Reads the LAN-search flag that openLocalDeviceList sets. When it is on, the tab screen
        // opens on type 2; when it is off, the AP guide opens instead.
        if (CameraHub.getInstance().isLanSearchEnabled()) {
            intent.setClass(context, AddFragmentTabActivity.class);
            intent.putExtra("ext_add_device_type", 2);
        } else {
            intent.setClass(context, ApGuideActivity.class);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void openDeviceSettings(Activity context, DeviceItem item, int pushOrigin) {
        Intent deviceSettingsIntent = new Intent();
        deviceSettingsIntent.setClass(context, DeviceSettingsActivity.class);
        deviceSettingsIntent.putExtra("ext_push_origin", pushOrigin);
        deviceSettingsIntent.putExtra("ext_device_info", item);
        // Request code 0 with the caller's pushOrigin passed through unchanged.
        context.startActivityForResult(deviceSettingsIntent, 0);
    }

    public static void openApBindHistory(Context context) {
        context.startActivity(new Intent(context, ApBindHistroyDeviceListActivity.class));
    }

    //跳转到设备列表（可以携带参数）
    public static Intent buildDeviceListIntent(Context context) {
        Intent intent = new Intent();
        // CLEAR_TOP clears the activities above an existing DeviceListActivity, and NEW_TASK lets
        // non-Activity contexts use this intent.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(context, DeviceListActivity.class);
        return intent;
    }

    //车载
    public static void openCarDevice(Context context, DeviceItem item) {
        CameraLaunchHook.beforeLaunch();
        // Returns before any Wi-Fi or camera work when WifiScanHelper reports that scanning is not
        // ready.
        if (!WifiScanHelper.isWifiScanReady(context)) return;
        Intent intent = new Intent();
        // Origin 9 and the open-Wi-Fi registration happen only for a non-empty uuid; otherwise no
        // push origin extra is set.
        if (!TextUtils.isEmpty(item.uuid)) {
            String ssid = DeviceHelper.prefixDeviceId(item.uuid);
            TgLogger.debug("Cs2Camera", "wifi = " + ssid);
            WifiScanHolder.getInstance().addOpenWifi(ssid, context);
            intent.putExtra("ext_push_origin", 9);
        }
        intent.setClass(context, CameraViewActivity.class);
        if (!TextUtils.isEmpty(item.p2p_id) || DeviceHelper.hasTgRelay(item)) {
            Camera camera = DeviceHelper.obtainCamera(item, false);
            // Forces a reset only when a Camera was obtained, so a null camera is never
            // dereferenced. No activity starts unless the item has a p2p id or a relay.
            prepareCamera(camera, camera != null);
            TgLogger.debug(TAG, "[openCarDevice] connect == ");
            intent.putExtra("start_activity_from", "device_scard_page");
            intent.putExtra("ext_device_info", item);
            context.startActivity(intent);
        }
    }

    //升级设备
    public static void openDeviceUpdate(Activity activity, @NonNull DeviceItem item) {
        DeviceSettingsInfo deviceSettingsInfo = new DeviceSettingsInfo();
        deviceSettingsInfo.deviceID = item.id;
        deviceSettingsInfo.uuid = item.uuid;
        // is_upgrade is treated as a flag where only 1 means an update exists. The update screen
        // opens for a result with request code 100.
        deviceSettingsInfo.hasDeviceUpdate = item.is_upgrade == 1;
        deviceSettingsInfo.version = item.current_version;
        Intent intent = new Intent(activity, DeviceUpdateActivity.class);
        intent.putExtra("settings_ext_device_info", deviceSettingsInfo);
        activity.startActivityForResult(intent, 100);
    }

    public static PlayBackBaseFragment createPlayBackFragment(int type) {
        TgLogger.debug(TAG, "type = " + type);
        PlayBackBaseFragment playBackFragment;
        // Type 1 gives the SD-card fragment and type 2 the cloud fragment; any other type returns
        // null.
        switch (type) {
            case 1:
                playBackFragment = new SdCardPlayBackFragment();
                break;
            case 2:
                playBackFragment = new CloudPlayBackFragment();
                break;
            default:
                return null;
        }
        return playBackFragment;
    }

    public static void refreshAddDevice(Activity activity, boolean show) {
        // Does nothing unless the activity is an AddDeviceHelperActivity that is neither finishing
        // nor destroyed.
        if (activity instanceof AddDeviceHelperActivity) {
            if (!ActivityUtils.isFinishingOrDestroyed(activity)) {
                ((AddDeviceHelperActivity) activity).setCancelButtonVisible(show);
            }
        }
    }

    public static boolean isPlayerActive(Activity activity) {
        // Any activity that is not a CameraBaseActivity reports false.
        if (activity instanceof CameraBaseActivity) {
            return ((CameraBaseActivity) activity).isPlayerActive();
        }
        return false;
    }

    public static void setButtonEnabledDimmed(@NonNull Button button, boolean enable) {
        button.setEnabled(enable);
        // Dims the button itself to 0.4. setButtonStateWithParent dims the parent instead.
        button.setAlpha(enable ? 1.0F : 0.4F);
    }

    public static void connectApInBackground(Activity activity, String network, String wifiPwd, String uuid, String bindToken, long startTimes, String fromConnect, boolean playSound) {
        // Reorders the arguments for startApConnect, where uuid comes first, and runs it through
        // ThreadUtils.post rather than inline.
        ThreadUtils.post(() -> startApConnect(activity, uuid, network, wifiPwd, bindToken, fromConnect, playSound, startTimes));
    }

    public static PlayBackBaseFragment createPlayBackFragmentWithArgs(int type, DeviceItem device, boolean isAnimationsStart) {
        TgLogger.debug(TAG, "isAnimationsStart = " + isAnimationsStart);
        PlayBackBaseFragment playbackFragment = createPlayBackFragment(type);
        // For an unknown type the null fragment is returned without arguments. Otherwise the type
        // is stored again alongside the device and the animation flag.
        if (playbackFragment != null) {
            Bundle args = new Bundle();
            args.putInt("ext_playback_type", type);
            args.putParcelable("ext_device_info", device);
            args.putBoolean("ext_playback_start_animations", isAnimationsStart);
            playbackFragment.setArguments(args);
        }
        return playbackFragment;
    }

    public static void openTemperatureHumiditySettings(Activity activity, DeviceItem deviceItem, DeviceSettingsInfo deviceSettingsInfo) {
        Intent intent = new Intent();
        // Fills the extras and the caller's DeviceSettingsInfo exactly as openNotificationSettings
        // does, then targets the temperature-humidity screen instead.
        if (deviceItem != null) {
            intent.putExtra("camera_ext_uuid", deviceItem.uuid);
            intent.putExtra("server_ai_open", deviceItem.ai_server_data != null);
        }
        if (deviceItem != null && deviceSettingsInfo != null) {
            deviceSettingsInfo.hasDeviceUpdate = deviceItem.is_upgrade == 1;
            deviceSettingsInfo.device_type = deviceItem.device_type;
            intent.putExtra("settings_ext_device_info", deviceSettingsInfo);
            if (deviceItem.ai_server_data != null) {
                deviceSettingsInfo.ai_service = true;
            }
        }
        if (deviceSettingsInfo != null && deviceItem != null) {
            if (TextUtils.isEmpty(deviceSettingsInfo.version))
                deviceSettingsInfo.version = deviceItem.current_version;
        }
        intent.setClass(activity, TemperatureHumiditySettingsActivity.class);
        intent.putExtra("ext_device_info", deviceItem);
        intent.putExtra("from", 0);
        activity.startActivity(intent);
    }

    public static void openAddFragmentTab(Context context, int type) {
        Intent intent = new Intent(context, AddFragmentTabActivity.class);
        intent.putExtra("ext_add_device_type", type);
        // NEW_TASK is added only for non-Activity contexts, as in openAddDevice and
        // openMessageList.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void openDeviceList(Context context) {
        context.startActivity(buildDeviceListIntent(context));
    }

    public static void openAddChoose(Activity activity) {
        // Records the type-choose origin in AppContextHolder before opening the chooser, so later
        // add-device screens can read where the flow began.
        AppContextHolder.getInstance().putGlobalObject("add_device_from", ADD_DEVICE_FROM_TYPE_CHOOSE);
        activity.startActivity(new Intent(activity, AddChooseActivity.class));
    }

    public static void openWebPageDefault(Context context, String url) {
        // Defaults are a visible close button, zero height and margin, and no tip, so the tip
        // extra is left out.
        openWebPage(context, url, true, 0, 0, null);
    }

    public static boolean isScreenSwapShown(Context context, String userName, int id) {
        // Reads false when the key was never written. For example, userName "u1" with id 3 reads
        // "ScreenSwapActivity_u1_3".
        return PreferenceUtils.getBoolean(context, SCREEN_SWAP_KEY_PREFIX + userName + "_" + id, false);
    }

    private static void onDeviceTipsClick(DeviceItem deviceItem, Activity activity, View view) {
        DeviceHelper.openOtherCustomerService(deviceItem, activity);
    }

    public static void openScanQrcodeWithoutType(Activity activity, String uuid, String deviceFromHistroy) {
        openScanQrcode(activity, uuid, deviceFromHistroy, null);
    }

    public static void openAddFailedWithoutBluetooth(Activity activity, String deviceType, String wifiUuid, boolean goHome) {
        openAddFailed(activity, deviceType, wifiUuid, goHome, false);
    }

    public static int getPlayerSingleHeight(Context context, String uuid) {
        // Returns 0 when no height was saved for this uuid.
        return PreferenceUtils.getInt(context, PLAYER_SINGLE_HEIGHT_KEY_PREFIX + uuid, 0);
    }

    public static void connectApAsync(Activity activity, String network, String wifiPwd, String uuid, String bindToken, long startTimes, String fromConnect) {
        // Same as connectApInBackground with playSound forced to true.
        connectApInBackground(activity, network, wifiPwd, uuid, bindToken, startTimes, fromConnect, true);
    }

    public static void playVideoFromSource(Activity activity, ACCameraPlayerView playerView, String url) {
        // A null player view is ignored; loading state 0 is set together with the given url, which
        // may be null.
        if(playerView != null) {
            playerView.setLoadingState(0, url);
        }
    }

    private static void onDeviceClick(DeviceItem deviceItem, Activity activity, View view) {
        DeviceHelper.openOtherCustomerService(deviceItem, activity);
    }

    public static void setPlayerSingleHeight(Context context, String uuid, int height) {
        PreferenceUtils.putIntAsync(context, PLAYER_SINGLE_HEIGHT_KEY_PREFIX + uuid, height);
    }

    public static void openDefaultHelper(Context context) {
        LoginNavigator.gotoLoginNewTask(context);
    }

    public static void openDefaultScreen(Context context) {
        ActivityUtils.openDefaultScreen(context);
    }

    public static void openAddLockBellDefault(Context context) {
        openAddLockBell(context, "");
    }

    public static void playDefaultSource(Activity activity, ACCameraPlayerView playerView) {
        // Passes a null url to playVideoFromSource.
        playVideoFromSource(activity, playerView, null);
    }

    public static void ensureCameraReadyNoLive(CameraViewActivity activity, @NonNull Camera camera) {
        // Calls ensureCameraReady with live false, so a connected camera that is not running live
        // gets the player callbacks but no startVideo call.
        ensureCameraReady(activity, camera, false);
    }

    public static void openDeviceListWithExtras(Context context, Bundle bundle) {
        // The caller's bundle is merged into the list intent, which keeps its NEW_TASK and
        // CLEAR_TOP flags.
        context.startActivity(buildDeviceListIntent(context).putExtras(bundle));
    }

    public static void setScreenSwapShown(Context context, String userName, int id, boolean show) {
        // Writes the flag under the same composed key that isScreenSwapShown reads.
        PreferenceUtils.putBooleanAsync(context, SCREEN_SWAP_KEY_PREFIX + userName + "_" + id, show);
    }
}
