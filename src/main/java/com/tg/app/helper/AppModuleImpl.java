/*
 * Implements the app module's routing and device-query hooks on one shared instance. Each override
 * takes loosely typed arguments and either casts them or checks them against DeviceItem or message
 * beans. It then answers a yes/no question through DeviceHelper or DeviceItemHelper, or starts an
 * activity. The service-opening methods follow a common priority order: a non-empty
 * foreignServiceHook on the device is launched first, then device-kind checks, then purchase URLs
 * from GlobalConfigHelper's config. When none of these applies, they fall back to
 * CloudServiceActivity with a numeric service type. The two private helpers, openCloudService and
 * openWebService, build that intent; the web one differs by sending type 0 plus a URL extra.
 */
package com.tg.app.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.appbase.custom.R;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.core.initialization.SdkInitializer;
import com.brirolin.module.camera.hub.CameraHub;
import com.brirolin.module.device.feature.DeviceFeature;
import com.brirolin.module.device.feature.DeviceFeatureObjectBox;
import com.brirolin.module.device.feature.DeviceFeature_;
import com.tencent.bugly.crashreport.CrashReport;
import com.tg.app.CarModuleBase;
import com.tg.app.TgSdkManager;
import com.tg.app.activity.CloudServiceActivity;
import com.tg.app.activity.device.CameraViewActivity;
import com.tg.app.activity.device.DeviceSettingsActivity;
import com.tg.app.activity.device.add.SelectDeviceActivity;
import com.tg.app.activity.tools.DevToolsActivity;
import com.tg.app.camera.Camera;
import com.tg.app.push.BrirolinMessageReceiver;
import com.tg.app.service.ServiceHelper;
import com.tg.app.util.AnalyticsUtil;
import com.tg.app.util.CloudServiceLauncher;
import com.tg.app.util.ObjectBoxUtil;
import com.tg.appcommon.android.AppContextHolder;
import com.tg.appcommon.android.ForeignServiceLauncher;
import com.tg.appcommon.android.ResourceUtil;
import com.tg.appcommon.android.TgLogger;
import com.tg.appcommon.router.ModuleComponents;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.helper.DeviceItemHelper;
import com.tg.data.helper.DeviceTypeHelper;
import com.tg.data.http.entity.MessageDataBean;
import com.tg.data.http.entity.PushEventBean;
import com.tg.message.msg.MessagePlayActivity;
import com.umeng.commonsdk.UMConfigure;

import io.objectbox.Box;

import modules.CarModule;
import services.DevToolsService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppModuleImpl extends CarModuleBase implements
        CarModule,
        DevToolsService,
        ModuleComponents.RouterComponent,
        AppModuleContract.DeviceNavigation,
        AppModuleContract.ServiceNavigation,
        AppModuleContract.AnalyticsBridge {
    private static final String TAG = "AppModuleImpl";

    /**
     * Extra key under which openMessagePlay stores whether the device is a shared one.
     */
    public static final String IS_SHARE_ITEM_KEY = "is_share_item";

    /**
     * Created eagerly; the class keeps no instance fields, so every call works only from its
     * arguments and global helpers.
     */
    public static final AppModuleImpl INSTANCE = new AppModuleImpl();

    /**
     * Input that is not a DeviceItem is ignored, and a device with a foreign hook is handed to
     * ForeignServiceLauncher. Otherwise this opens CloudServiceActivity with service type 4 for
     * any device kind, sending only id and uuid in a fresh DeviceSettingsInfo.
     */
    @Override
    public void openAiService(Context context, Object device) {
        if (!(device instanceof DeviceItem)) {
            return;
        }

        DeviceItem deviceItem = (DeviceItem) device;
        if (!StringUtils.isEmpty(deviceItem.foreignServiceHook)) {
            ForeignServiceLauncher.launch(context, deviceItem.foreignServiceHook);
            return;
        }

        Intent intent = new Intent();
        DeviceSettingsInfo deviceSettingsInfo = new DeviceSettingsInfo();
        deviceSettingsInfo.deviceID = deviceItem.id;
        deviceSettingsInfo.uuid = deviceItem.uuid;
        intent.putExtra("settings_ext_device_info", deviceSettingsInfo);
        intent.putExtra("ext_cloud_service_type", 4);
        intent.setClass(context, CloudServiceActivity.class);
        context.startActivity(intent);
    }

    /**
     * With shouldOpenDevice the message is ignored and the device view opens with mode 1.
     * Otherwise both objects are cast unchecked, so callers must pass a DeviceItem and a
     * MessageDataBean.ItemsBean.
     */
    @Override
    public void openMessageDetail(Activity context, boolean shouldOpenDevice, Object device, Object message) {
        if (shouldOpenDevice) {
            DeviceHelper.openDeviceView(context, (DeviceItem) device, 1);
            return;
        }
        DeviceItem item = (DeviceItem) device;
        MessageDataBean.ItemsBean itemsBean = (MessageDataBean.ItemsBean) message;
        // Car devices take the playback path only when the device is standard and the message is
        // paid (is_pay == 1).
        if (DeviceTypeHelper.isCar(item.device_type)) {
            DeviceIntentHelper.openFromMessage(context, itemsBean, item,
                    DeviceItemHelper.isStandard(item) && itemsBean.getIs_pay() == 1);
        } else {
            // The flag is built in three steps: a 4G device without 4G cloud blocks playback, and
            // anything else still needs is_pay == 1 and an active service. Example: a 4G device
            // that has cloud, with a paid message and a service, gives false here, then true, then
            // true.
            boolean jumpPlayback = DeviceItemHelper.is4GDevice(item) && (!DeviceItemHelper.is4GHasCloud(item));
            jumpPlayback = !jumpPlayback;
            jumpPlayback = jumpPlayback && itemsBean.getIs_pay() == 1 && DeviceItemHelper.hasServe(item);

            // Lamp devices always take the playback path, whatever the flag says.
            DeviceIntentHelper.openFromMessage(context, itemsBean, item, DeviceHelper.isLampDevice(item) || jumpPlayback);
        }
    }

    /**
     * An absent, finishing or destroyed activity is left alone; otherwise the device-type chooser
     * is started from it.
     */
    @Override
    public void onClose(Activity activity) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        Intent intent = new Intent(activity, SelectDeviceActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void initThirdPartySdks(Context applicationContext) {
        // Order matters: the service helper is prepared first, then Bugly and Umeng (with null
        // key, channel and push secret). The core SDK initializer runs last, on the application
        // held by AppContextHolder rather than the given context.
        ServiceHelper.prepare(applicationContext, "YOUR_APP_ID");
        // 初始化 Bugly
        CrashReport.initCrashReport(applicationContext.getApplicationContext());
        // 初始化友盟统计
        UMConfigure.init(applicationContext, null, null, UMConfigure.DEVICE_TYPE_PHONE, null);

        SdkInitializer.INSTANCE.initializeAfterAgreement(AppContextHolder.getApplication());
    }

    @Override
    public void openDevTools(Context context) {
        context.startActivity(new Intent(context, DevToolsActivity.class));
    }

    @Override
    public void onNotFound(Activity activity) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        DeviceIntentHelper.openAddChoose(activity);
    }

    /**
     * Builds the same intent as the other cloud screens with type 1 and only the device id, no
     * uuid. Starting it is left to CloudServiceLauncher.openCarDetailPage, which also gets the car
     * settings title string.
     */
    @Override
    public void openCarService(Activity context, long deviceId) {
        Intent intent = new Intent();
        DeviceSettingsInfo deviceSettingsInfo = new DeviceSettingsInfo();
        deviceSettingsInfo.deviceID = deviceId;
        intent.putExtra("settings_ext_device_info", deviceSettingsInfo);
        intent.putExtra("ext_cloud_service_type", 1);
        intent.setClass(context, CloudServiceActivity.class);
        CloudServiceLauncher.openCarDetailPage(context, intent, ResourceUtil.getString(R.string.settings_device_car));
    }

    /**
     * Returns the device-settings ObjectBox box from ObjectBoxUtil as an untyped Object; callers
     * must cast it.
     */
    @Override
    public Object getUserToken() {
        return ObjectBoxUtil.getDeviceSettingsInfoBox();
    }

    @Override
    public int getRoundIconResId() {
        return com.tg.app.R.mipmap.ic_launcher_round;
    }

    /**
     * Asks CameraHub to create a camera from a basic copy of the device and returns null for
     * anything else; getCameraByUuid instead calls findCamera on the hub.
     */
    @Override
    public Camera getCamera(Object device) {
        if (device instanceof DeviceItem) {
            return CameraHub.getInstance().createCamera(DeviceItem.createBasicDevice((DeviceItem) device));
        }
        return null;
    }

    @Override
    public Object getMessageFilterBox() {
        return ObjectBoxUtil.getMessageFilterBox();
    }

    @Override
    public void trackEvent(String eventName, String desc) {
        AnalyticsUtil.trackClick(eventName, desc);
    }

    @Override
    public void openDeviceFeature(Activity context, Object item, Object extra) {
        DeviceIntentHelper.openNotificationSettings(context, (DeviceItem) item, (DeviceSettingsInfo) extra);
    }

    @Override
    public void handleServiceAction(Context context, int channel, Object device) {
        DeviceHelper.openDeviceInBackground(context, channel, (DeviceItem) device);
    }

    /**
     * Like most predicates below, this returns false for anything that is not a DeviceItem and
     * otherwise forwards to one helper check.
     */
    @Override
    public boolean isBlocked(Object deviceItem) {
        return deviceItem instanceof DeviceItem && DeviceItemHelper.is4GDevice((DeviceItem) deviceItem);
    }

    @Override
    public boolean isLimited(Object deviceItem) {
        return deviceItem instanceof DeviceItem && DeviceHelper.isCarDevice((DeviceItem) deviceItem);
    }

    @Override
    public boolean isRestricted(Object deviceItem) {
        if (deviceItem instanceof DeviceItem) {
            return DeviceHelper.isLockBell((DeviceItem) deviceItem);
        }
        return false;
    }

    @Override
    public boolean isLoggedIn() {
        return TgSdkManager.getInstance().isReady();
    }

    @Override
    public void setUserSession(int type, String msg) {
        TgSdkManager.getInstance().sendMessageJson(type, msg);
    }

    @Override
    public void openDeviceSettingsInfo(Activity context, Object item, Object extra) {
        DeviceIntentHelper.openTemperatureHumiditySettings(context, (DeviceItem) item, (DeviceSettingsInfo) extra);
    }

    /**
     * Reads the first DeviceFeature stored for the uuid and maps its flags to channel numbers:
     * temperature alone gives [19, 20], humidity alone [21, 22], both [19, 20, 21, 22]. A missing
     * box, no record or neither flag gives an empty list, never null.
     */
    @Override
    public List<Integer> getSensorChannels(String uuid) {
        Box<DeviceFeature> box = DeviceFeatureObjectBox.getDeviceFeature();
        List<Integer> channels = new ArrayList<>();
        if (box != null) {
            // 直接使用DeviceFeature_类进行查询
            DeviceFeature result = box.query()
                    .equal(DeviceFeature_.uuid, uuid)
                    .build()
                    .findFirst();

            if (result != null) {
                if (result.supportHumidity || result.supportTemper) {
                    if (result.supportHumidity && result.supportTemper) {
                        channels.addAll(Arrays.asList(19, 20, 21, 22));
                    } else if (result.supportTemper) {
                        channels.addAll(Arrays.asList(19, 20));
                    } else {
                        channels.addAll(Arrays.asList(21, 22));
                    }
                }
            }
        }

        return channels;
    }

    /**
     * Picks the purchase path in priority order: foreign hook, then bird feeder (delegated to
     * openAiServiceFor, which gives bird feeders type 7), door bell type 5, lock bell type 6, then
     * config-driven URLs. Non-DeviceItem input does nothing.
     */
    @Override
    public void openServiceForDevice(Context context, Object device) {
        if (device instanceof DeviceItem) {
            DeviceItem deviceItem = (DeviceItem) device;
            if (!StringUtils.isEmpty(deviceItem.foreignServiceHook)) {
                ForeignServiceLauncher.launch(context, deviceItem.foreignServiceHook);
                return;
            }

            if (DeviceHelper.isBirdFeeder(deviceItem)) {
                openAiServiceFor(context, device);
                return;
            }

            if (DeviceHelper.isDoorBell(deviceItem)) {
                openCloudService(context, deviceItem, 5);
                return;
            }

            if (DeviceHelper.isLockBell(deviceItem)) {
                openCloudService(context, deviceItem, 6);
                return;
            }

            // With no global config or an empty general storage URL, every remaining device, car
            // and 4G included, goes to native type 1 without the car or SIM URLs being read.
            if (GlobalConfigHelper.getInstance().getConfig() == null
                    || TextUtils.isEmpty(GlobalConfigHelper.getInstance().getConfig().storage_service_buy)) {
                // 只用通用配置
                openCloudService(context, deviceItem, 1);
            } else {
                String buyURL;
                if (deviceItem.isCar()) {
                    // 使用车载专用的服务buy
                    buyURL = GlobalConfigHelper.getInstance().getConfig().car_service_buy;
                } else if (deviceItem.is4GDevice()) {
                    // 使用4G专用的服务buy
                    buyURL = GlobalConfigHelper.getInstance().getConfig().sim_service_buy;
                } else {
                    // 只用通用配置
                    buyURL = GlobalConfigHelper.getInstance().getConfig().storage_service_buy;
                }

                // A car or 4G device whose dedicated URL is empty falls back to native type 1,
                // even though the general storage URL is set.
                if (!TextUtils.isEmpty(buyURL)) {
                    openWebService(context, deviceItem, buyURL);
                } else {
                    openCloudService(context, deviceItem, 1);

                }
            }
        }
    }

    /**
     * Sends the whole DeviceItem with push origin 3; the device argument must be a DeviceItem
     * since it is cast unchecked.
     */
    @Override
    public void openDeviceSettings(Activity context, Object device) {
        Intent intent = new Intent();
        intent.setClass(context, DeviceSettingsActivity.class);
        intent.putExtra("ext_device_info", (DeviceItem) device);
        intent.putExtra("ext_push_origin", 3);
        context.startActivity(intent);
    }

    @Override
    public Camera getCameraByUuid(String uuid) {
        return CameraHub.getInstance().findCamera(uuid);
    }

    /**
     * Unlike openAiService, this chooses the type: bird feeders get 7; super-AI devices get the
     * super AI URL, else type 4; all others get the AI URL, else type 2.
     */
    @Override
    public void openAiServiceFor(Context context, Object device) {
        if (!(device instanceof DeviceItem)) {
            return;
        }

        DeviceItem deviceItem = (DeviceItem) device;
        if (!StringUtils.isEmpty(deviceItem.foreignServiceHook)) {
            ForeignServiceLauncher.launch(context, deviceItem.foreignServiceHook);
            return;
        }

        if (DeviceHelper.isBirdFeeder(deviceItem)) {
            openCloudService(context, deviceItem, 7);
            return;
        }

        if (DeviceItemHelper.isSuperAiService(deviceItem)) {
            if (GlobalConfigHelper.getInstance().getConfig() != null && !TextUtils.isEmpty(GlobalConfigHelper.getInstance().getConfig().super_ai_service_buy)) {
                openWebService(context, deviceItem, GlobalConfigHelper.getInstance().getConfig().super_ai_service_buy);
            } else {
                openCloudService(context, deviceItem, 4);
            }
        } else {
            if (GlobalConfigHelper.getInstance().getConfig() != null && !TextUtils.isEmpty(GlobalConfigHelper.getInstance().getConfig().ai_service_buy)) {
                openWebService(context, deviceItem, GlobalConfigHelper.getInstance().getConfig().ai_service_buy);
            } else {
                openCloudService(context, deviceItem, 2);
            }
        }
    }

    @Override
    public boolean isCloudSupported(Object deviceItem) {
        if (deviceItem instanceof DeviceItem) {
            return DeviceHelper.isLampDevice(((DeviceItem) deviceItem));
        }

        return false;
    }

    /**
     * No type guard here, so the argument must be a DeviceItem or null; the same holds for
     * isShareDevice.
     */
    @Override
    public boolean isStorageDevice(Object deviceItem) {
        return DeviceHelper.hasPremiumAi((DeviceItem) deviceItem);
    }

    /**
     * Goes straight to native type 1 without reading config URLs, unlike openServiceForDevice.
     */
    @Override
    public void openStorageService(Context context, Object device) {
        if (device instanceof DeviceItem) {
            openCloudService(context, (DeviceItem) device, 1);
        }
    }

    /**
     * Common builder for native CloudServiceActivity screens. A foreign hook on the device still
     * takes precedence, so callers that checked the hook already simply repeat that check. The
     * activity gets a DeviceSettingsInfo with only id and uuid, plus the numeric type.
     */
    private void openCloudService(Context context, DeviceItem deviceItem, int serviceType) {
        if (deviceItem != null && !StringUtils.isEmpty(deviceItem.foreignServiceHook)) {
            ForeignServiceLauncher.launch(context, deviceItem.foreignServiceHook);
        } else {
            Intent intent = new Intent();
            DeviceSettingsInfo deviceSettingsInfo = new DeviceSettingsInfo();
            deviceSettingsInfo.deviceID = deviceItem.id;
            deviceSettingsInfo.uuid = deviceItem.uuid;
            intent.putExtra("settings_ext_device_info", deviceSettingsInfo);
            intent.putExtra("ext_cloud_service_type", serviceType);
            intent.setClass(context, CloudServiceActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * Mirrors openCloudService, but with type 0 and the URL under key_weburl; the URL is logged
     * before any launch.
     */
    private void openWebService(Context context, DeviceItem deviceItem, String url) {
        TgLogger.infoWithProcess(TAG, "[openWebService] url = " + url);
        if (deviceItem != null && !StringUtils.isEmpty(deviceItem.foreignServiceHook)) {
            ForeignServiceLauncher.launch(context, deviceItem.foreignServiceHook);
        } else {
            Intent intent = new Intent();
            DeviceSettingsInfo deviceSettingsInfo = new DeviceSettingsInfo();
            deviceSettingsInfo.deviceID = deviceItem.id;
            deviceSettingsInfo.uuid = deviceItem.uuid;
            intent.putExtra("settings_ext_device_info", deviceSettingsInfo);
            intent.putExtra("ext_cloud_service_type", 0);
            intent.putExtra("key_weburl", url);
            intent.setClass(context, CloudServiceActivity.class);
            context.startActivity(intent);
        }

    }

    /**
     * Ignores config URLs and always opens the native screen: type 4 for super-AI devices, 2 for
     * others.
     */
    @Override
    public void openSuperAiService(Context context, Object deviceItem) {
        if (!(deviceItem instanceof DeviceItem)) {
            return;
        }

        DeviceItem item = (DeviceItem) deviceItem;
        if (!StringUtils.isEmpty(item.foreignServiceHook)) {
            ForeignServiceLauncher.launch(context, item.foreignServiceHook);
            return;
        }

        if (DeviceItemHelper.isSuperAiService(item)) {
            openCloudService(context, item, 4);
        } else {
            openCloudService(context, item, 2);
        }

    }

    @Override
    public boolean needsCloudCheck(Object deviceItem) {
        if (deviceItem instanceof DeviceItem) {
            return DeviceHelper.isNoMediaRecord((DeviceItem) deviceItem);
        } else {
            return false;
        }

    }

    /**
     * When no super-AI URL is configured, this falls back to openAiService, which opens type 4 for
     * any device rather than openAiServiceFor's choice of type.
     */
    @Override
    public void openSuperAiBuy(Context context, Object deviceItem) {
        if (!(deviceItem instanceof DeviceItem)) {
            return;
        }

        DeviceItem item = (DeviceItem) deviceItem;
        if (!StringUtils.isEmpty(item.foreignServiceHook)) {
            ForeignServiceLauncher.launch(context, item.foreignServiceHook);
            return;
        }

        // 如果有超级AI的购买网址，则跳转H5, 否则使用AI购买
        if (GlobalConfigHelper.getInstance().getConfig() != null && !TextUtils.isEmpty(GlobalConfigHelper.getInstance().getConfig().super_ai_service_buy)) {
            openWebService(context, item, GlobalConfigHelper.getInstance().getConfig().super_ai_service_buy);
        } else {
            this.openAiService(context, deviceItem);
        }
    }

    /**
     * True while AppContextHolder tracks an activity under CameraViewActivity's simple class name.
     */
    @Override
    public boolean isCameraViewOpen() {
        return AppContextHolder.getInstance().getActivityByName(CameraViewActivity.class.getSimpleName()) != null;
    }

    @Override
    public boolean isSuperAiDevice(Object deviceItem) {
        if (deviceItem instanceof DeviceItem) {
            return DeviceHelper.isBatteryNonLock((DeviceItem) deviceItem);
        } else {
            return false;
        }

    }

    @Override
    public boolean isShareDevice(Object deviceItem) {
        return DeviceHelper.hasLevelTwoAi((DeviceItem) deviceItem);
    }

    @Override
    public void openAppSettings(Context context) {
        DeviceIntentHelper.openLocalDeviceList(context);
    }

    @Override
    public void openActivityWithArgs(Activity activity, String url, long deviceId, int type, int requestType) {
        CloudServiceLauncher.openCloudServiceForResult(activity, url, deviceId, type, requestType);
    }

    /**
     * Arguments of the wrong type become null rather than throwing. A missing message stops here,
     * while a missing device still launches with a null EXT_DEVICE and is-share false. When both
     * are present, the message first takes the device's category. The result returns under request
     * code 2.
     */
    @Override
    public void openMessagePlay(Activity context, Object messageItem, Object deviceItem, String alias) {
        Intent intent = new Intent();
        DeviceItem item = null;
        if (deviceItem instanceof DeviceItem) {
            item = (DeviceItem) deviceItem;
        }

        MessageDataBean.ItemsBean itemsBean = null;
        if (messageItem instanceof MessageDataBean.ItemsBean) {
            itemsBean = (MessageDataBean.ItemsBean) messageItem;
        }

        if (item != null && itemsBean != null) {
            itemsBean.setCategory(item.getCategory());
        }

        if (itemsBean == null) {
            return;
        }

        intent.putExtra("ext_event_message", itemsBean);
        intent.setClass(context, MessagePlayActivity.class);
        intent.putExtra(IS_SHARE_ITEM_KEY, item != null && item.isShare());
        intent.putExtra("ext_device_des_key", alias);
        intent.putExtra("EXT_DEVICE", item);
        context.startActivityForResult(intent, 2);
    }

    @Override
    public void openDeviceList(Context context) {
        DeviceIntentHelper.openDeviceList(context);
    }

    /**
     * Parses extraJson as a PushEventBean. A parse failure is logged and swallowed, and a null
     * bean (from a failure or a JSON null) stops navigation. extraObj is cast to DeviceItem
     * unchecked.
     */
    @Override
    public void openDevice(Context context, int flags, Object extraObj, String extraJson) {
        PushEventBean bean = null;
        try {
            bean = JSON.parseObject(extraJson, PushEventBean.class);
        } catch (Throwable t) {
            TgLogger.infoWithProcess(TAG, "[onNotificationMessageOpened] error while parse json = " + t);
        }

        if (bean == null) {
            return;
        }

        BrirolinMessageReceiver.startMessagePlayActivity(context, bean, (DeviceItem) extraObj);
    }

    @Override
    public void openHelpPage(Context context) {
        DeviceIntentHelper.openDefaultScreen(context);
    }

    /**
     * Disconnects every camera held by CameraHub.
     */
    @Override
    public void resetCameraHub() {
        CameraHub.getInstance().disconnectAll();
    }

    @Override
    public void openBundleActivity(Context context, Bundle bundle) {
        DeviceIntentHelper.openDeviceListWithExtras(context, bundle);
    }

    @Override
    public void showProtocol(Context context, int i) {
        DeviceIntentHelper.openPrivacyOrAgreement(context, i);
    }
}
