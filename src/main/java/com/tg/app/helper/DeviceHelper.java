/*
 * Answers questions about a DeviceItem (its kind, its service state and its capabilities) and uses
 * those answers to choose labels, service pages and which screen to open. Most predicates check
 * for null first and then return false, 0 or null, so they can be chained without guards. The
 * methods that build an Intent read deviceItem fields directly, so they need a non-null item.
 * Opening a device runs fetchDeviceAndOpen, then openDeviceInBackground, openDeviceByType,
 * openDeviceView and obtainCamera, which finds or creates the camera in CameraHub before the
 * activity starts. The attrs and abilities JSON strings are parsed with fastjson on every call,
 * and the class keeps no state apart from its log tag.
 */
package com.tg.app.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.appbase.custom.base.AiSeviceInfo;
import com.appbase.custom.base.CarServerData;
import com.appbase.custom.base.ServiceInfo;
import com.zaldefen.view.DeviceCardInfoView;
import com.brirolin.base.toolkit.PreferenceUtils;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.ThreadUtils;
import com.brirolin.core.backend.service.http.ClientObserver;
import com.brirolin.module.add.match.DeviceMatchQuery;
import com.brirolin.module.camera.hub.CameraHub;
import com.brirolin.module.core.wifi.scan.WifiScanHolder;
import com.brirolin.module.core.wifi.scan.WifiScanPrefix;
import com.brirolin.module.device.feature.DeviceFeature;
import com.brirolin.module.log.collection.AppLogUploader;
import com.tg.app.R;
import com.tg.app.TgSdk;
import com.tg.app.activity.CloudServiceActivity;
import com.tg.app.activity.device.CameraViewActivity;
import com.tg.app.activity.device.DeviceSettingsActivity;
import com.tg.app.activity.device.LockBellViewActivity;
import com.tg.app.activity.device.add.AddFragmentTabActivity;
import com.tg.app.activity.device.settings.AddPicBirdActivity;
import com.tg.app.activity.device.settings.StatisticsBirdActivity;
import com.tg.app.activity.device.settings.WechatNotifyActivity;
import com.tg.app.camera.Camera;
import com.tg.app.util.AnalyticsUtil;
import com.tg.app.util.CloudServiceLauncher;
import com.tg.appcommon.android.AppContextHolder;
import com.tg.appcommon.android.CustomDialog;
import com.tg.appcommon.android.ForeignServiceLauncher;
import com.tg.appcommon.android.LocaleUtil;
import com.tg.appcommon.android.ResourceUtil;
import com.tg.appcommon.android.TgLogger;
import com.tg.data.bean.DeviceCapAIs;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.helper.DeviceItemHelper;
import com.tg.data.helper.DeviceTypeHelper;
import com.tg.data.http.entity.DeviceMatchBean;
import com.tg.data.http.entity.UserDeviceListBean;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import tg.http.biz.BizApiProvider;
import ui.icon.SignalIcons;

import adddevice.AddDeviceInfo;
import adddevice.AddDeviceStore;
import livestats.LiveStats;
import imaging.ImageCacheHelper;

import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

/**
 * 设备相关共享工具
 */
public class DeviceHelper {
    /**
     * Tag shared by the logging in fetchDeviceAndOpen, openDeviceView and obtainCamera.
     */
    private static final String LOG_TAG = "DeviceHelperTAG";

    /**
     * A null item or a null device_type returns false before DeviceTypeHelper is called, so the
     * helper only receives a non-null type string.
     */
    public static boolean isLpLockBell(DeviceItem deviceItem) {
        return (deviceItem != null) && deviceItem.device_type != null && DeviceTypeHelper.isLpLockBell(deviceItem.device_type);
    }

    public static boolean isLockBell(DeviceItem deviceItem) {
        return deviceItem != null && deviceItem.device_type != null && DeviceTypeHelper.isLockBell(deviceItem.device_type);
    }

    public static boolean isDoorBell(DeviceItem deviceItem) {
        return deviceItem != null && deviceItem.device_type != null && DeviceTypeHelper.isDoorBell(deviceItem.device_type);
    }

    /**
     * Unlike the bell checks, device_type goes to DeviceTypeHelper without its own null check;
     * only the item itself is guarded.
     */
    public static boolean isLanDevice(DeviceItem deviceItem) {
        return deviceItem != null && DeviceTypeHelper.isLanDevice(deviceItem.device_type);
    }

    public static boolean isPassiveDoorBell(DeviceItem deviceItem) {
        return deviceItem != null && deviceItem.isPassiveDoorBellDevice();
    }

    public static boolean isPassiveLockBell(DeviceItem deviceItem) {
        return deviceItem != null && deviceItem.device_type != null && DeviceTypeHelper.isPassiveLockBell(deviceItem.device_type);
    }

    /**
     * Combines the two passive checks; both guard null, so a null item gives false.
     */
    public static boolean isPassiveBell(DeviceItem deviceItem) {
        return isPassiveDoorBell(deviceItem) || isPassiveLockBell(deviceItem);
    }

    /**
     * Only is_online exactly equal to 1 counts as online; 0 and every other value count as
     * offline.
     */
    public static boolean isOnline(DeviceItem deviceItem) {
        return deviceItem != null && (deviceItem.is_online == 1);
    }

    public static boolean isWifiDevice(DeviceItem deviceItem) {
        return deviceItem != null && deviceItem.isWifiDevice();
    }

    public static boolean is4GDevice(DeviceItem deviceItem) {
        return deviceItem != null && deviceItem.is4GDevice();
    }

    public static boolean isOnlyWifi(DeviceItem deviceItem) {
        return deviceItem != null && DeviceTypeHelper.isOnlyWifiDevice(deviceItem.device_type);
    }

    /**
     * Lock bells are excluded even when their attrs mark them as battery powered, and the battery
     * test reads attrs, not device_type.
     */
    public static boolean isBatteryNonLock(DeviceItem deviceItem) {
        return (deviceItem != null) && !isLockBell(deviceItem)
                && DeviceTypeHelper.isBattery(deviceItem.attrs);
    }

    public static boolean isBatteryWifi(DeviceItem deviceItem) {
        return deviceItem != null && deviceItem.isBatteryWifiDevice();
    }

    public static boolean isWifiBirdFeeder(DeviceItem deviceItem) {
        return deviceItem != null && DeviceTypeHelper.isWIFIBirdFeeder(deviceItem.device_type);
    }

    public static boolean isBirdFeeder(DeviceItem deviceItem) {
        return deviceItem != null && DeviceTypeHelper.isBirdFeeder(deviceItem.device_type);
    }

    public static boolean isSimBirdFeeder(DeviceItem deviceItem) {
        return deviceItem != null && DeviceTypeHelper.isSimBirdFeeder(deviceItem.device_type);
    }

    public static boolean isSolarDevice(DeviceItem deviceItem) {
        return deviceItem != null && DeviceTypeHelper.isSolar(deviceItem.attrs);
    }

    public static boolean isLpWifiBirdFeeder(DeviceItem deviceItem) {
        return deviceItem != null && DeviceTypeHelper.isLpWIFIBirdFeeder(deviceItem.device_type);
    }

    public static boolean supportsWechat(DeviceItem deviceItem) {
        return deviceItem != null && deviceItem.isSuportWechat();
    }

    /**
     * Solar attrs decide first. Otherwise the result comes from isDsjModel, which also needs the
     * settings info, so a non-solar device with a null deviceSettingsInfo gives false.
     */
    public static boolean isSpecialDevice(DeviceItem deviceItem, DeviceSettingsInfo deviceSettingsInfo) {

        if (isSolarDevice(deviceItem)) {
            return true;
        }

        return isDsjModel(deviceItem, deviceSettingsInfo);
    }

    /**
     * isLockBell has already rejected a null item by the time tg_relay is read, so this never
     * dereferences null.
     */
    public static boolean hasTgRelay(DeviceItem deviceItem) {
        return isLockBell(deviceItem) && !StringUtils.isEmpty(deviceItem.tg_relay);
    }

    public static boolean hasDoorlockPassword(DeviceItem deviceItem) {
        return deviceItem != null && deviceItem.has_doorlock_pwd;
    }

    /**
     * Needs a non-empty notice and a 4G or car device; a notice on a plain WiFi device gives
     * false.
     */
    public static boolean hasForeignIccidNotice(DeviceItem deviceItem) {
        return deviceItem != null && !TextUtils.isEmpty(deviceItem.foreign_iccid_notice) && (is4GDevice(deviceItem) || isCarDevice(deviceItem));
    }

    /**
     * ai_server_data is read only after isBirdFeeder has confirmed that the item is non-null.
     */
    public static boolean hasPremiumAi(DeviceItem deviceItem) {
        return isBirdFeeder(deviceItem) && deviceItem.ai_server_data != null;
    }

    public static boolean isLampDevice(DeviceItem deviceItem) {
        return deviceItem != null && deviceItem.isLamp();
    }

    public static boolean isCarDevice(DeviceItem deviceItem) {
        return deviceItem != null && deviceItem.isCar();
    }

    public static boolean isCarGpsModel(DeviceItem deviceItem) {
        // gps_model must equal exactly 1; any other value, or a non-car device, gives false.
        return isCarDevice(deviceItem) && deviceItem.gps_model == 1;
    }

    public static boolean isCarPrimary(DeviceItem deviceItem) {
        return isCarDevice(deviceItem) && deviceItem.isCarPrimary();
    }

    public static boolean isCarStandard(DeviceItem deviceItem) {
        return isCarDevice(deviceItem) && deviceItem.isStandard();
    }

    public static boolean isProfessionalAi(DeviceItem deviceItem) {
        return isCarDevice(deviceItem) && deviceItem.isProfessiona();
    }

    /**
     * A car with no car server data counts as expired. Non-car devices, including null, never
     * count as expired.
     */
    public static boolean isCarExpired(DeviceItem deviceItem) {
        if (isCarDevice(deviceItem)) {
            CarServerData carServerData = getCarServerData(deviceItem);
            return carServerData == null;
        }
        return false;
    }

    /**
     * The first matching test wins, so the order matters: the bird feeder variants are tested
     * before the bells, and car is tested before 4G. A device that passes several tests gets the
     * earliest label. Example: a battery 4G device with solar attrs gives device_solar; the same
     * device without solar gives device_4g_battery; a device that matches nothing falls back to
     * the generic camera string.
     */
    public static String getDeviceTypeName(@NonNull DeviceItem deviceItem) {
        String name;
        if (isLpWifiBirdFeeder(deviceItem)) {
            name = ResourceUtil.getString(R.string.device_type_lpwifibirdfeeder);
        } else if (isWifiBirdFeeder(deviceItem)) {
            name = ResourceUtil.getString(R.string.device_type_wifibirdfeeder);
        } else if (isSimBirdFeeder(deviceItem)) {
            name = ResourceUtil.getString(R.string.device_type_simbirdfeeder);
        } else if (isLockBell(deviceItem)) {
            name = ResourceUtil.getString(R.string.wifi_door_lock);
        } else if (isDoorBell(deviceItem)) {
            name = ResourceUtil.getString(R.string.txt_wifi_doorbell);
        } else if (isLampDevice(deviceItem)) {
            name = ResourceUtil.getString(R.string.txt_wifi_lamp);
        } else if (isCarDevice(deviceItem)) {
            // A car's label depends on whether device_type is a battery type.
            if (DeviceTypeHelper.isBatteryDevice(deviceItem.device_type)) {
                name = ResourceUtil.getString(R.string.device_battery_car_4g);
            } else {
                name = ResourceUtil.getString(R.string.device_car_4g);
            }
        } else if (is4GDevice(deviceItem)) {
            if (DeviceTypeHelper.isBattery4GDevice(deviceItem.device_type)) {
                if (DeviceTypeHelper.isSolar(deviceItem.attrs)) {
                    name = ResourceUtil.getString(R.string.device_solar);
                } else {
                    name = ResourceUtil.getString(R.string.device_4g_battery);
                }
            } else {
                name = ResourceUtil.getString(R.string.device_4g);
            }
        } else if (DeviceTypeHelper.isBatteryWifiDevice(deviceItem.device_type)) {
            name = ResourceUtil.getString(R.string.wifi_device_battery);
        } else if (DeviceTypeHelper.isWifiDevice(deviceItem.device_type)) {
            name = ResourceUtil.getString(R.string.device_wifi);
        } else {
            name = ResourceUtil.getString(R.string.camera);
        }
        return name;
    }

    public static void openStatisticsPage(DeviceItem deviceItem, Activity context) {
        // Sends both the full item and a settings info that holds only the id and uuid; deviceItem
        // must be non-null.
        Intent intent = new Intent();
        DeviceSettingsInfo deviceSettingsInfo = new DeviceSettingsInfo();
        deviceSettingsInfo.deviceID = deviceItem.id;
        deviceSettingsInfo.uuid = deviceItem.uuid;
        intent.putExtra("ext_device_info", deviceItem);
        intent.putExtra("settings_ext_device_info", deviceSettingsInfo);
        intent.setClass(context, StatisticsBirdActivity.class);
        context.startActivity(intent);
    }

    public static boolean isLockBellLiveAv(DeviceItem deviceItem) {
        return isLockBell(deviceItem) && isNotLiveAvService(deviceItem.attrs);
    }

    /**
     * Returns true for empty attrs, for a null parse result, for a missing or empty service key,
     * and for service equal to "live-av". Only a present service with a different value gives
     * false. Example: {"service":"audio-pic"} gives false, and {} gives true.
     */
    public static boolean isNotLiveAvService(String attrs) {
        if (StringUtils.isEmpty(attrs)) {
            return true;
        }
        JSONObject jsonObject = JSON.parseObject(attrs);
        if (jsonObject != null) {
            String service = jsonObject.getString("service");
            if (StringUtils.isEmpty(service)) {
                return true;
            }
            return StringUtils.equalsSafe(service, "live-av");
        }
        return true;
    }

    public static boolean isLockBellAudioPic(DeviceItem deviceItem) {
        return isLockBell(deviceItem) && isAudioPicService(deviceItem.attrs);
    }

    /**
     * Either "audio-pic" or "only-pic" matches. Each jsonFieldEquals call parses attrs again, so
     * the string is parsed up to twice.
     */
    public static boolean isAudioPicService(String attrs) {
        return jsonFieldEquals(attrs, "service", "audio-pic") || jsonFieldEquals(attrs, "service", "only-pic");
    }

    /**
     * Lower-cases the category and looks for a substring, so "IPC-Cam" and "smartipc" both match.
     * Empty attrs or a missing category give false.
     */
    public static boolean isIpcCategory(String attrs) {
        if (StringUtils.isEmpty(attrs)) {
            return false;
        }
        JSONObject jsonObject = JSON.parseObject(attrs);
        if (jsonObject != null) {
            String category = jsonObject.getString("category");
            if (StringUtils.isEmpty(category)) {
                return false;
            }
            return category.toLowerCase().contains("ipc");
        }
        return false;
    }

    public static boolean isNotPreconnect(DeviceItem deviceItem) {
        return deviceItem != null && !deviceItem.isPreconnect();
    }

    /**
     * The whole abilities string is lower-cased before parsing, so both the "recordconf" key and
     * its value match in any case. The value must equal "no-media" after lower-casing.
     */
    public static boolean isNoMediaRecord(DeviceItem deviceItem) {
        if (deviceItem != null && !StringUtils.isEmpty(deviceItem.abilities)) {
            JSONObject jsonObject = JSON.parseObject(deviceItem.abilities.toLowerCase());
            if (jsonObject != null) {
                String conf = jsonObject.getString("recordconf");
                return StringUtils.equalsSafe("no-media", conf);
            }
        }
        return false;
    }

    public static boolean hasLevelTwoAi(DeviceItem deviceItem) {
        // isLampWithAi guarantees that ai_server_data is non-null before level is read. The level
        // must be exactly the string "2".
        return isLampWithAi(deviceItem) && StringUtils.equalsSafe("2", deviceItem.ai_server_data.level);
    }

    public static boolean hasNonCarSimCard(DeviceItem deviceItem) {
        // A SIM-capable type still gives false for cars, which keep their SIM state under car
        // server data instead.
        return deviceItem != null && deviceItem.device_type != null && DeviceTypeHelper.hasSimCard(deviceItem.device_type) && !isCarDevice(deviceItem);
    }

    public static boolean isShowUnread(DeviceItem deviceItem) {
        return deviceItem != null && deviceItem.isShowUnRead();
    }

    public static boolean hasCustomerMessage(DeviceItem deviceItem) {
        return deviceItem != null && deviceItem.isHasCustomerMessage();
    }

    /**
     * A null item counts as zero messages.
     */
    public static int getCustomerMessageCount(DeviceItem deviceItem) {
        if (deviceItem == null) {
            return 0;
        }
        return deviceItem.getCustomerMessageCount();
    }

    /**
     * 设备分享给他人
     */
    public static boolean isShared(DeviceItem deviceItem) {
        return deviceItem != null && deviceItem.isShare();
    }

    /**
     * Where save_days comes from depends on the device kind: car server data for cars, ServiceInfo
     * for WiFi devices, SIM server data for 4G devices. Because of the else-if order, a car that
     * also reports as WiFi or 4G uses the car data. A missing record, or any other kind, gives 0.
     */
    public static int getSaveDays(DeviceItem deviceItem) {
        int day = 0;

        if (isCarDevice(deviceItem)) {
            CarServerData carServerData = getCarServerData(deviceItem);
            if (carServerData != null) {
                day = carServerData.save_days;
            }
        } else if (isWifiDevice(deviceItem)) {
            ServiceInfo serviceInfo = getServiceInfo(deviceItem);
            if (serviceInfo != null) {
                day = serviceInfo.save_days;
            }
        } else if (is4GDevice(deviceItem)) {
            AiSeviceInfo aiSeviceInfo = getSimServerData(deviceItem);
            if (aiSeviceInfo != null) {
                day = aiSeviceInfo.save_days;
            }
        }
        return day;
    }

    public static CarServerData getCarServerData(DeviceItem deviceItem) {
        if (deviceItem != null) {
            return deviceItem.getCarServerData();
        }
        return null;
    }

    public static AiSeviceInfo getSimServerData(DeviceItem deviceItem) {
        if (deviceItem != null) {
            return deviceItem.getSimServerData();
        }
        return null;
    }

    public static ServiceInfo getServiceInfo(DeviceItem deviceItem) {
        if (deviceItem != null) {
            return deviceItem.getServer();
        }
        return null;
    }

    public static boolean isSimUnpaid(DeviceItem deviceItem) {
        // The connect-way check stays on, so only devices whose connect way is "sim" can count as
        // unpaid.
        return isSimServiceMissing(deviceItem, false);
    }

    /**
     * When the flag is false, the device must also report the connect way "sim". When it is true,
     * any 4G non-car device without SIM server data counts as missing. Cars never count. Example:
     * a 4G device with connect way "wifi" and no SIM data gives false with the flag false and true
     * with the flag true.
     */
    public static boolean isSimServiceMissing(DeviceItem deviceItem, boolean skipLowBatteryCheck) {
        boolean missing = false;
        if (skipLowBatteryCheck) {
            if (is4GDevice(deviceItem) && deviceItem.getSimServerData() == null) {
                if (!isCarDevice(deviceItem)) {
                    missing = true;
                }
            }
        } else {
            if (is4GDevice(deviceItem) && deviceItem.getSimServerData() == null && TextUtils.equals(deviceItem.getConnectWay(), "sim")) {
                if (!isCarDevice(deviceItem)) {
                    missing = true;
                }
            }
        }
        return missing;
    }

    /**
     * Lamps, bird feeders and bells return from their own test and never reach the general rule.
     * For the rest, any one of these is enough: WiFi with ServiceInfo, car with car data, or a 4G
     * non-car whose SIM service is not missing. Trace: a 4G device on connect way "wifi" with no
     * SIM data is not unpaid, so it counts as having service.
     */
    public static boolean hasCloudService(DeviceItem deviceItem) {
        if (isLampDevice(deviceItem)) {
            return hasLevelTwoAi(deviceItem);
        } else if (isBirdFeeder(deviceItem)) {
            return hasPremiumAi(deviceItem);
        } else if (isLockBell(deviceItem) || isDoorBell(deviceItem)) {
            return getServiceInfo(deviceItem) != null;
        }

        return (isWifiDevice(deviceItem) && getServiceInfo(deviceItem) != null)
                || (isCarDevice(deviceItem) && getCarServerData(deviceItem) != null)
                || (is4GDevice(deviceItem) && !isSimUnpaid(deviceItem) && !isCarDevice(deviceItem));
    }

    /**
     * 是否有云服务
     */
    public static boolean shouldShowCloudBuy(DeviceItem deviceItem) {
        // True only when cloud service exists and either the device is not a directional camera or
        // needsSimCloudPrompt holds.
        return hasCloudService(deviceItem) && (!isDirectionalCamera(deviceItem) || needsSimCloudPrompt(deviceItem));
    }

    public static boolean hasAiServer(DeviceItem deviceItem) {
        // Only checks that ai_server_data exists, whatever the device kind; bindDeviceCard uses
        // this for the AI item.
        return deviceItem != null && deviceItem.ai_server_data != null;
    }

    public static boolean hasCarServerData(DeviceItem deviceItem) {
        return deviceItem != null && deviceItem.getCarServerData() != null;
    }

    public static boolean hasDeviceNotice(DeviceItem deviceItem) {
        return deviceItem != null && deviceItem.device_notice != null;
    }

    public static void openPicBirdSettings(DeviceItem deviceItem, Activity activity) {
        // Sends only the settings info, with id and uuid, and not the item itself; deviceItem must
        // be non-null.
        Intent intent = new Intent();
        DeviceSettingsInfo deviceSettingsInfo = new DeviceSettingsInfo();
        deviceSettingsInfo.deviceID = deviceItem.id;
        deviceSettingsInfo.uuid = deviceItem.uuid;
        intent.putExtra("settings_ext_device_info", deviceSettingsInfo);
        intent.setClass(activity, AddPicBirdActivity.class);
        activity.startActivity(intent);
    }

    public static void openWechatNotify(DeviceItem deviceItem, Activity activity) {
        // Sends both the settings info and the full item, the same pair that openStatisticsPage
        // uses.
        Intent intent = new Intent();
        DeviceSettingsInfo deviceSettingsInfo = new DeviceSettingsInfo();
        deviceSettingsInfo.deviceID = deviceItem.id;
        deviceSettingsInfo.uuid = deviceItem.uuid;
        intent.putExtra("settings_ext_device_info", deviceSettingsInfo);
        intent.putExtra("ext_device_info", deviceItem);
        intent.setClass(activity, WechatNotifyActivity.class);
        activity.startActivity(intent);
    }

    /**
     * A foreign service hook takes priority over every device kind. After that the order is car,
     * lamp, 4G, bells, bird feeder, then default. The type argument is 3 for 4G, 6 for lock bells,
     * 5 for door bells, 7 for bird feeders and 1 otherwise. Only bindDeviceCard's listeners call
     * this.
     */
    private static void onDeviceCardClick(DeviceItem deviceItem, Context context, View view) {
        if (deviceItem != null && !StringUtils.isEmpty(deviceItem.foreignServiceHook)) {
            ForeignServiceLauncher.launch(context, deviceItem.foreignServiceHook);
        } else if (isCarDevice(deviceItem)) {
            DeviceIntentHelper.openCarDetailForDevice(context, deviceItem);
        } else if (isLampDevice(deviceItem)) {
            DeviceIntentHelper.openAiLearningAssistant(context, deviceItem);
        } else if (is4GDevice(deviceItem)) {
            DeviceIntentHelper.openCloudServiceType(context, deviceItem, 3);
        } else if (isDoorBell(deviceItem) || isLockBell(deviceItem)) {
            DeviceIntentHelper.openCloudServiceType(context, deviceItem, isLockBell(deviceItem) ? 6 : 5);
        } else if (isBirdFeeder(deviceItem)) {
            DeviceIntentHelper.openCloudServiceType(context, deviceItem, 7);
        } else {
            DeviceIntentHelper.openCloudServiceType(context, deviceItem, 1);
        }
    }

    /**
     * The positive button goes to the foreign hook when one is set; otherwise it opens
     * CloudServiceActivity with service type 3. The negative listener does nothing of its own.
     */
    public static void showSimServiceDialog(Context context, DeviceItem deviceItem) {
        new CustomDialog(context).useCustomLayout()
                .setMessage(ResourceUtil.getString(R.string.sim_service_none))
                .setPositiveButton(R.string.sim_service_recharge, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (deviceItem != null && !StringUtils.isEmpty(deviceItem.foreignServiceHook)) {
                            ForeignServiceLauncher.launch(context, deviceItem.foreignServiceHook);
                        } else {
                            Intent intent = new Intent();
                            DeviceSettingsInfo deviceSettingsInfo = new DeviceSettingsInfo();
                            // This branch reads id and uuid from deviceItem, so it needs a
                            // non-null item.
                            deviceSettingsInfo.deviceID = deviceItem.id;
                            deviceSettingsInfo.uuid = deviceItem.uuid;
                            intent.putExtra("settings_ext_device_info", deviceSettingsInfo);
                            intent.putExtra("ext_cloud_service_type", 3);
                            intent.setClass(context, CloudServiceActivity.class);
                            // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a
                            // non-Activity context such as the application context.
                            if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    }
                })
                .setNegativeButton(ResourceUtil.getString(R.string.sim_service_open_later),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        })
                .show();
    }

    /**
     * Parses the JSON on each call and compares the string value of the key with the expected
     * value; empty input gives false without parsing.
     */
    public static boolean jsonFieldEquals(String json, String key, String value) {
        if (StringUtils.isEmpty(json)) {
            return false;
        }
        JSONObject jsonObject = JSON.parseObject(json);
        if (jsonObject != null) {
            String attrsValue = jsonObject.getString(key);
            return StringUtils.equalsSafe(attrsValue, value);
        }
        return false;
    }

    public static boolean isDsjModel(DeviceItem deviceItem, DeviceSettingsInfo deviceSettingsInfo) {
        // Both inputs must be present, and both mode and firmware_id must be non-empty. Otherwise
        // the result is false.
        if (deviceItem == null || deviceSettingsInfo == null) return false;
        if (!StringUtils.isEmpty(deviceSettingsInfo.mode) && !StringUtils.isEmpty(deviceItem.firmware_id)) {
            // Both substring tests ignore case: mode must contain "dsj", and firmware_id must
            // contain the fixed firmware marker after both are lower-cased.
            return deviceSettingsInfo.mode.toLowerCase().contains("dsj") && deviceItem.firmware_id.toLowerCase().contains("Cenlux/Whycci".toLowerCase());
        }

        return false;
    }

    /**
     * The user id comes from shared preferences and defaults to -1 when none is stored, so every
     * key built without a user falls under the "-1" scope. loadBitmapForUser builds its keys the
     * same way.
     */
    public static String getUserScopedKey(String key, String prefix) {
        SharedPreferences prefs = AppContextHolder.getAppContext().getSharedPreferences("iCam365", Context.MODE_PRIVATE);
        int userId = prefs.getInt("pre_user_id", -1);
        return ImageCacheHelper.buildCacheKey(key, prefix, String.valueOf(userId));
    }

    /**
     * Page 1 with a limit of 1 asks the server for at most one entry for this uuid; the appid
     * comes from the "third_party" preference.
     */
    private static HashMap<String, String> buildDeviceQueryParams(String uuid) {
        HashMap<String, String> params = new HashMap<>();
        params.put("appid", PreferenceUtils.getString(AppContextHolder.getAppContext(), "third_party"));
        params.put("uuid", uuid);
        params.put("page", "1");
        params.put("limit", "1");
        return params;
    }

    public static void openCloudService(DeviceItem deviceItem, Activity context) {
        Intent intent = new Intent();
        DeviceSettingsInfo deviceSettingsInfo = new DeviceSettingsInfo();
        deviceSettingsInfo.deviceID = deviceItem.id;
        deviceSettingsInfo.uuid = deviceItem.uuid;
        intent.putExtra("settings_ext_device_info", deviceSettingsInfo);
        // The service type is always 5 here, whatever the device kind.
        intent.putExtra("ext_cloud_service_type", 5);
        intent.setClass(context, CloudServiceActivity.class);
        context.startActivity(intent);
    }

    public static void openOtherCustomerService(DeviceItem deviceItem, Activity context) {
        Intent intent = new Intent();
        DeviceSettingsInfo deviceSettingsInfo = new DeviceSettingsInfo();
        deviceSettingsInfo.deviceID = deviceItem.id;
        deviceSettingsInfo.uuid = deviceItem.uuid;
        // Unlike the other launchers, this also copies orderId into the settings info, for the
        // page loaded from orderUrl.
        deviceSettingsInfo.orderId = deviceItem.orderId;
        intent.putExtra("settings_ext_device_info", deviceSettingsInfo);

        CloudServiceLauncher.launchWebPage(context, intent, deviceItem.orderUrl, "", 0);
        // The silent log upload is tagged with the entry name and runs after the launch call has
        // returned.
        AppLogUploader.getInstance().uploadSilently("other-customer-service-entry");
    }

    /**
     * Routing order: a foreign hook comes first, then lamps go to openServicePage, cars use the
     * configured car URL or a fixed route, unpaid SIM or directional cameras use the SIM URL or a
     * fixed route, and the rest use the storage URL. The last branch swaps in the SIM URL for 4G
     * devices and passes the configured value unchanged, with no default.
     */
    public static void openServiceBuyPage(DeviceItem deviceItem, Activity activity) {
        if (deviceItem != null && !StringUtils.isEmpty(deviceItem.foreignServiceHook)) {
            ForeignServiceLauncher.launch(activity, deviceItem.foreignServiceHook);
        } else if (isLampDevice(deviceItem)) {
            openServicePage(deviceItem, activity);
        } else {
            String storageUrl;
            if (isCarDevice(deviceItem)) {
                storageUrl = GlobalConfigHelper.getInstance().getConfig().car_service_buy;
                if (StringUtils.isEmpty(storageUrl)) {
                    storageUrl = "#/pages/car/buy";
                }
                CloudServiceLauncher.openCloudServiceForResult(activity, storageUrl,
                        deviceItem != null ? deviceItem.id : 0,
                        0, 1);
            } else if (isSimUnpaid(deviceItem) || isDirectionalCamera(deviceItem)) {
                String simServiceUrl = GlobalConfigHelper.getInstance().getConfig().sim_service_buy;
                if (StringUtils.isEmpty(simServiceUrl)) {
                    simServiceUrl = "#/pages/sim/buy";
                }
                CloudServiceLauncher.openCloudServiceForResult(activity, simServiceUrl,
                        deviceItem != null ? deviceItem.id : 0,
                        0, 1);
            } else {
                storageUrl = GlobalConfigHelper.getInstance().getConfig().storage_service_buy;
                if (is4GDevice(deviceItem)) {
                    storageUrl = GlobalConfigHelper.getInstance().getConfig().sim_service_buy;
                }
                CloudServiceLauncher.openCloudServiceForResult(activity, storageUrl,
                        deviceItem != null ? deviceItem.id : 0,
                        0, 1);
            }
        }
    }

    /**
     * Super AI service opens type 4; every other device opens type 2.
     */
    public static void openAiService(Context context, DeviceItem deviceItem) {
        if (DeviceItemHelper.isSuperAiService(deviceItem)) {
            DeviceIntentHelper.openCloudServiceType(context, deviceItem, 4);
        } else {
            DeviceIntentHelper.openCloudServiceType(context, deviceItem, 2);
        }
    }

    /**
     * Reports success at once with code 0 and an empty message, without any request.
     */
    public static void notifyDeviceSuccess(Context context, String uuid, final TgSdk.Callback callback) {
        if (callback != null) {
            callback.onResult(true, 0, "");
        }
    }

    public static void openServicePage(DeviceItem deviceItem, Activity context) {
        if (deviceItem != null && !StringUtils.isEmpty(deviceItem.foreignServiceHook)) {
            ForeignServiceLauncher.launch(context, deviceItem.foreignServiceHook);
        } else {
            Intent intent = new Intent();
            DeviceSettingsInfo deviceSettingsInfo = new DeviceSettingsInfo();
            deviceSettingsInfo.deviceID = deviceItem.id;
            deviceSettingsInfo.uuid = deviceItem.uuid;
            intent.putExtra("settings_ext_device_info", deviceSettingsInfo);
            CloudServiceLauncher.launchWebPage(context, intent, GlobalConfigHelper.getInstance().getLearningAssistanceService(), "", 0);
        }
    }

    public static void matchDevice(String sn, final TgSdk.Callback callback) {
        DeviceMatchQuery.getInstance().queryDeviceMatch(sn, new DeviceMatchQuery.MatchCallback() {
            @Override
            public void onSuccess(DeviceMatchBean deviceMatchBean) {
                // On success the matched uuid is passed in the message slot of the callback;
                // onError forwards the server's code and text.
                String uuid = deviceMatchBean.getUuid();
                if (callback != null) {
                    callback.onResult(true, 0, uuid);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (callback != null) {
                    callback.onResult(false, errorCode, errorMessage);
                }
            }
        });
    }

    /**
     * Runs the one-item device query on the IO scheduler and delivers the results on the main
     * thread. Every failure path reports false, with -999 or the server's code, and an empty list
     * reports code 3. The success callback fires before the open, and a null callback means
     * nothing is opened. If mainThreadOpen is true, the live view is posted with type 1; otherwise
     * the cloud service page opens directly.
     */
    public static void fetchDeviceAndOpen(Context context, String uuid, final boolean mainThreadOpen, final TgSdk.Callback callback) {
        HashMap<String, String> params = buildDeviceQueryParams(uuid);
        BizApiProvider.getApi().getUserDeviceList(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<UserDeviceListBean>() {
                    @Override
                    public void onError(Throwable e) {
                        // The superclass handler runs first, then the callback gets -999 with the
                        // exception's message.
                        super.onError(e);
                        if (callback != null) {
                            callback.onResult(false, -999, e.getMessage());
                        }
                    }

                    @Override
                    protected void onData(UserDeviceListBean resultData) {
                        TgLogger.infoWithProcess(LOG_TAG, "[getUserDeviceListDetail] onSuccess  + " + JSON.toJSONString(resultData));
                        List<DeviceItem> items = resultData.getItems();
                        if (items != null && items.size() > 0) {
                            TgLogger.debug(LOG_TAG, JSON.toJSONString(resultData));
                            // If the first list entry is null, this path ends without calling the
                            // callback at all.
                            DeviceItem deviceItem = items.get(0);
                            if (null != deviceItem) {
                                if (callback != null) {
                                    callback.onResult(true, 0, "");
                                    if (mainThreadOpen) {
                                        openDeviceInBackground(context, 1, deviceItem);
                                    } else {
                                        DeviceIntentHelper.openCloudService(context, deviceItem);
                                    }
                                }
                            }
                        } else {
                            if (callback != null) {
                                callback.onResult(false, 3, "no find device");
                            }
                        }
                    }

                    @Override
                    protected void showError(String resultMsg) {
                        // Server-side failures without a code are also reported as -999.
                        super.showError(resultMsg);
                        if (callback != null) {
                            callback.onResult(false, -999, resultMsg);
                        }
                    }

                    @Override
                    protected void showErrorCode(int errorCode, String msg) {
                        super.showErrorCode(errorCode, msg);
                        if (callback != null) {
                            callback.onResult(false, errorCode, msg);
                        }
                    }
                });
    }

    public static void fetchDevice(Context context, String uuid, final TgSdk.Callback callback) {
        // Passes false, so a found device opens its cloud service page rather than the live view.
        fetchDeviceAndOpen(context, uuid, false, callback);
    }

    public static void fetchDeviceForResult(Context context, String uuid, TgSdk.Callback callback) {
        // Passes true, so a found device opens the live view through the main-looper post with
        // type 1.
        fetchDeviceAndOpen(context, uuid, true, callback);
    }

    /**
     * For type 7, the method returns silently when WiFi scanning is not ready. Types outside the
     * live set and 3 give an intent without a target class.
     */
    public static void openDeviceView(Context context, DeviceItem deviceItem, int type) {
        if (type == 7) {
            if (!WifiScanHelper.isWifiScanReady(context)) {
                return;
            }
        }
        Intent intent = new Intent();
        // 1, 6, 7, 11 open the live view; 3 opens the device settings
        if (type == 1 ||
                type == 7 ||
                type == 6 ||
                type == 11) {
            // Applies only when both connect_way and device_type are "sim" and there is no SIM
            // data. The first open sets a per-device flag, shows the recharge dialog and stops;
            // later opens continue. When SIM data exists, the flag is reset so that the prompt can
            // appear again if the service later lapses.
            if (TextUtils.equals("sim", deviceItem.connect_way) && TextUtils.equals("sim", deviceItem.device_type)) {
                if (deviceItem.getSimServerData() == null) {
                    if (!PreferenceUtils.getBoolean(context, "pre_sim_service_none_prompt" + deviceItem.id)) {
                        // The flag is written before the dialog shows, so dismissing it still
                        // counts as having prompted.
                        PreferenceUtils.putBooleanAsync(context, "pre_sim_service_none_prompt" + deviceItem.id, true);
                        showSimServiceDialog(context, deviceItem);
                        return;
                    }
                } else {
                    PreferenceUtils.putBooleanAsync(context, "pre_sim_service_none_prompt" + deviceItem.id, false);
                }
            }
            // Type 7 registers the prefixed uuid with WifiScanHolder and marks origin 7. Types 1,
            // 6 and 11, and type 7 without a uuid, all carry origin 1.
            if (type == 7 && !TextUtils.isEmpty(deviceItem.uuid)) {
                String key = prefixDeviceId(deviceItem.uuid);
                WifiScanHolder.getInstance().addOpenWifi(key, AppContextHolder.getAppContext());
                intent.putExtra("ext_push_origin", 7);
            } else {
                intent.putExtra("ext_push_origin", 1);
            }
            LiveStats.recordLivePlay();
            if (DeviceTypeHelper.isLockBell(deviceItem.device_type)) {
                intent.setClass(context, LockBellViewActivity.class);
            } else {
                intent.setClass(context, CameraViewActivity.class);
            }
            // The tumble flag is true only for type 11.
            intent.putExtra("PARAM_DEVICE_ITEM_TUMBLE", type == 11);
            AnalyticsUtil.setPropertyNameThird(context, "live_play", "LP");
        } else if (type == 3) {
            intent.setClass(context, DeviceSettingsActivity.class);
            intent.putExtra("ext_device_info", deviceItem);
            intent.putExtra("ext_push_origin", 3);
        }
        // The activity starts only if the device has a p2p id, a relay or webrtc attrs, and
        // obtainCamera returns a camera. Otherwise the method returns without opening anything.
        if (!TextUtils.isEmpty(deviceItem.p2p_id) || hasTgRelay(deviceItem)
                || DeviceTypeHelper.isWebrtc(deviceItem.attrs)) {
            Camera camera = obtainCamera(deviceItem, false);
            if (camera != null) {
                // The origin defaults to 1 when absent. Settings opens carry 3 and scan opens
                // carry 7, and both clear the click time; only origin 1 records the current time.
                int origin = intent.getIntExtra("ext_push_origin", 1);
                TgLogger.debug(LOG_TAG, "orgin = " + origin);
                if (origin == 1) {
                    camera.setClickTime(System.currentTimeMillis());
                } else {
                    camera.setClickTime(0);
                }
                // Type 7, a hub-wide LAN search or a primary car forces a disconnect first. LAN
                // search is then turned on for all of these except primary cars.
                if (type == 7 || CameraHub.getInstance().isLanSearchEnabled() || isCarPrimary(deviceItem)) {
                    camera.disconnect();
                    if (!isCarPrimary(deviceItem)) {
                        camera.enableLanSearch();
                    }
                }
                TgLogger.debug(LOG_TAG, "connect == ");
                intent.putExtra("start_activity_from", "home_page");
                // This runs after the branch above, so the settings path receives the same item in
                // this extra again.
                intent.putExtra("ext_device_info", deviceItem);
                if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }

    private static void openDeviceByType(int type, DeviceItem deviceItem, Context context) {
        // A live open (type 1) of a car becomes type 6; every other combination passes through
        // unchanged.
        if (type == 1 && isCarDevice(deviceItem)) {
            openDeviceView(context, deviceItem, 6);
        } else {
            openDeviceView(context, deviceItem, type);
        }
    }

    /**
     * Adds "<prefix>_" unless the id already starts with the prefix. Example with prefix P: "abc"
     * becomes "P_abc", "P_abc" stays as it is, and an empty id becomes "P_".
     */
    public static String prefixDeviceId(@NonNull String scanId) {
        if (TextUtils.isEmpty(scanId) || !scanId.startsWith(WifiScanPrefix.INSTANCE.getPrefix())) {
            scanId = WifiScanPrefix.INSTANCE.getPrefix() + "_" + scanId;
        }
        return scanId;
    }

    public static String getWifiScanKey(@NonNull DeviceItem deviceItem) {
        // Always adds the prefix without checking, unlike prefixDeviceId, so a uuid that already
        // has it gets it twice.
        return WifiScanPrefix.INSTANCE.getPrefix() + "_" + deviceItem.uuid;
    }

    /**
     * The open step is posted to the main looper; it is not run inline on the caller's
     * stack here.
     */
    public static void openDeviceInBackground(Context context, int type, DeviceItem deviceItem) {
        // The post runs after the current main-thread message, so in fetchDeviceAndOpen the
        // callback has already returned before the device opens.
        new Handler(Looper.getMainLooper()).post(() -> {
            openDeviceByType(type, deviceItem, context);
        });
    }

    public static void openAdd4GDevice(Context context, String uuid) {

        // If there is pending add-device state, it is tagged with the QR source and saved before
        // the add screen starts; with no state, nothing is saved.
        AddDeviceInfo state = AddDeviceStore.getInstance().getDeviceInfo();
        if (state != null) {
            state.source = "4g_qrcode";
            AddDeviceStore.getInstance().saveDeviceInfo(state);
        }
        Intent intent = new Intent(context, AddFragmentTabActivity.class);
        // Add type 5 and the uuid tell the add screen which flow to start.
        intent.putExtra("ext_add_device_type", 5);
        intent.putExtra("ext_add_device_uuid", uuid);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean isDirectionalCamera(DeviceItem deviceItem) {
        boolean isDirectional = false;
        if (deviceItem != null) {
            // Needs both a 4G device and the is_directional flag; a null item gives false.
            isDirectional = is4GDevice(deviceItem) && deviceItem.is_directional;
        }
        return isDirectional;
    }

    public static boolean isDirectionalOrCarWithService(DeviceItem deviceItem) {
        // && binds tighter than ||, so this reads as directional, or a car with car server data.
        return isDirectionalCamera(deviceItem) || isCarDevice(deviceItem) && getCarServerData(deviceItem) != null;
    }

    /**
     * Starts from directional 4G devices only. The prompt then needs either SIM data marked as SIM
     * cloud or a car that is not primary. A null item or a non-directional device gives false.
     */
    public static boolean needsSimCloudPrompt(DeviceItem deviceItem) {
        boolean shouldPrompt = false;
        if (deviceItem != null) {
            shouldPrompt = is4GDevice(deviceItem) && isDirectionalCamera(deviceItem);
            if (shouldPrompt) {
                shouldPrompt = (deviceItem.getSimServerData() != null && deviceItem.getSimServerData().isSimCloud()) ||
                        (isCarDevice(deviceItem) && !isCarPrimary(deviceItem));
            }
        }
        return shouldPrompt;
    }

    private static void onAiViewClick(Context context, DeviceItem deviceItem, View view) {
        // Each of the three AI views has its own handler, but all of them open the same AI service
        // page.
        openAiService(context, deviceItem);
    }

    public static boolean isLampWithAi(DeviceItem deviceItem) {
        // Reads isLamp on the item directly and needs ai_server_data to be present; hasLevelTwoAi
        // relies on this to read the level without a null check.
        return deviceItem != null && deviceItem.isLamp() && deviceItem.ai_server_data != null;
    }

    private static void onAiIconClick(Context context, DeviceItem deviceItem, View view) {
        openAiService(context, deviceItem);
    }

    private static void onAiTextClick(Context context, DeviceItem deviceItem, View view) {
        openAiService(context, deviceItem);
    }

    public static void openDeviceList(Context context) {
        DeviceIntentHelper.openAddFragmentTab(context, 1);
    }

    public static void updateSignalView(DeviceItem deviceItem, TextView signalLevel, int quality) {
        // Picks the icon set from whether the device is 4G; the quality is passed unchanged.
        SignalIcons.setSignalIcon(DeviceHelper.is4GDevice(deviceItem), signalLevel, quality);
    }

    public static void openDeviceManager(Context context) {
        DeviceIntentHelper.openAddDevice(context);
    }

    /**
     * Builds the same user-scoped key as getUserScopedKey and then loads the cached image scaled
     * to the requested size.
     */
    public static Bitmap loadBitmapForUser(String key, String prefix, int targetWidth, int targetHeight) {
        SharedPreferences prefs = AppContextHolder.getAppContext().getSharedPreferences("iCam365", Context.MODE_PRIVATE);
        int userId = prefs.getInt("pre_user_id", -1);
        String cacheKey = ImageCacheHelper.buildCacheKey(key, prefix, String.valueOf(userId));
        return ImageCacheHelper.loadBitmap(cacheKey, targetWidth, targetHeight);
    }

    public static boolean isNotOpen(DeviceItem deviceItem) {
        // Any is_open value other than 1 counts as not open, and a null item gives false.
        return deviceItem != null && deviceItem.is_open != 1;
    }

    public static int getDeviceRotation(DeviceItem deviceItem) {
        // Returns 0 when the item or its abilities are missing; otherwise DeviceFeature reads the
        // rotation from the abilities string.
        if (deviceItem != null && !StringUtils.isEmpty(deviceItem.abilities)) {
            return DeviceFeature.getRotation(deviceItem.abilities);
        }
        return 0;
    }

    public static boolean supportsTumble(DeviceItem deviceItem) {
        // Parses the AI abilities string on every call; a missing basic response or an empty
        // string gives false.
        if (deviceItem != null && deviceItem.deviceBasicResp != null) {
            if (StringUtils.isEmpty(deviceItem.deviceBasicResp.getAiAbilities())) {
                return false;
            }
            DeviceCapAIs deviceCapAIs = new DeviceCapAIs(deviceItem.deviceBasicResp.getAiAbilities());
            return deviceCapAIs.isSupportTumble();
        }
        return false;
    }

    /**
     * Looks up the camera by uuid. On a miss it creates one from a basic copy of the item; on a
     * hit it pushes a fresh basic copy to the hub. A connected camera is returned as it is, marked
     * for low-power preconnect if it is a battery device in preconnect mode. An unconnected camera
     * connects only when isTumbleClick is set and the item can connect, and openDeviceView passes
     * false.
     */
    public static Camera obtainCamera(DeviceItem deviceItem, boolean isTumbleClick) {
        if (deviceItem == null) {
            return null;
        }
        TgLogger.debug(LOG_TAG, "force = " + isTumbleClick);
        Camera camera = CameraHub.getInstance().findCamera(deviceItem.uuid);
        if (camera == null) {
            camera = CameraHub.getInstance().createCamera(DeviceItem.createBasicDevice(deviceItem));
        } else {
            CameraHub.getInstance().updateCamera(DeviceItem.createBasicDevice(deviceItem));
        }
        // Creation can still return null, so the caller must be ready for a null camera.
        if (camera == null) {
            return null;
        }
        if (!camera.isNotConnected()) {
            TgLogger.debug(LOG_TAG, "connected：" + camera.deviceName);
            if (camera.isPreConnect() && DeviceTypeHelper.isBatteryDevice(deviceItem.device_type)) {
                camera.setLowPowDevicePreconnect();
            }
            return camera;
        }
        if (isTumbleClick && deviceItem.canConnect()) {
            camera.connect();
        }
        return camera;
    }

    /**
     * Only battery devices are released. The leave command is sent only while connected, and then
     * the camera is disconnected and its listener cleared. deviceItem must be non-null because
     * device_type is read first.
     */
    public static void releaseCamera(Camera camera, DeviceItem deviceItem) {
        if (DeviceTypeHelper.isBatteryDevice(deviceItem.device_type)) {
            if(camera != null) {
                if (camera.isConnected()) {
                    camera.setLeaveSetupCMD();
                }
                camera.disconnect();
                camera.unregisterCameraAVListener(null);
            }
        }
    }

    public static TimeZone getDeviceTimeZone(DeviceItem deviceItem) {
        // Expects a timezone written as "x,ID" and uses the part after the first comma. Example:
        // "GMT+8,Asia/Shanghai" gives Asia/Shanghai. Without a comma, the default zone is used,
        // and Java maps an unknown ID to GMT.
        if (deviceItem != null && !TextUtils.isEmpty(deviceItem.timezone) && deviceItem.timezone.contains(",")) {
            String[] value = deviceItem.timezone.split(",");
            return value.length > 1 ? TimeZone.getTimeZone(value[1]) : TimeZone.getDefault();
        }
        return TimeZone.getDefault();
    }

    /**
     * Every card part first routes to onDeviceCardClick. The first item's text, icon and color
     * then follow the device kind, and red-toned colors mark expired service. Only the final
     * branch shows the AI item and gives its views their own listeners.
     */
    public static void bindDeviceCard(Context context, DeviceItem deviceItem, DeviceCardInfoView deviceCardInfoView) {
        deviceCardInfoView.setFirstItemVisible(true);
        deviceCardInfoView.setSecondItemVisible(false);
        View.OnClickListener deviceClickListener = v -> onDeviceCardClick(deviceItem, context, v);
        deviceCardInfoView.getView1().setOnClickListener(deviceClickListener);
        // view2 keeps this device listener unless the final branch replaces it with the AI
        // handler.
        deviceCardInfoView.getView2().setOnClickListener(deviceClickListener);
        deviceCardInfoView.getTvFirst().setOnClickListener(deviceClickListener);
        deviceCardInfoView.getIvFirst().setOnClickListener(deviceClickListener);
        deviceCardInfoView.getLinearLayout().setOnClickListener(deviceClickListener);

        if (isCarDevice(deviceItem)) {
            deviceCardInfoView.setFirstText(R.string.settings_device_car);
            if (isCarExpired(deviceItem)) {
                deviceCardInfoView.setFirstImageIcon(R.drawable.ic_brirolin_global_icon_car_expired_list);
                deviceCardInfoView.setFirstTextColor(ResourceUtil.getResources().getColor(R.color.lock_door_status_close_color));
            } else {
                deviceCardInfoView.setFirstImageIcon(R.drawable.ic_brirolin_global_icon_car_list);
                deviceCardInfoView.setFirstTextColor(ResourceUtil.getResources().getColor(R.color.message_body_textcolor));
            }
        } else if (is4GDevice(deviceItem)) {
            // Passing true skips the connect-way check, so any 4G non-car device without SIM data
            // shows as expired.
            boolean simExpired = DeviceHelper.isSimServiceMissing(deviceItem, true);
            if (simExpired) {
                deviceCardInfoView.setFirstImageIcon(R.drawable.ic_brirolin_global_icon_4g_expired_list);
                deviceCardInfoView.setFirstText(R.string.service_expired);
                deviceCardInfoView.setFirstTextColor(ResourceUtil.getResources().getColor(R.color.sim_expired_color));
            } else {
                deviceCardInfoView.setFirstImageIcon(R.drawable.ic_brirolin_global_icon_4g_tryout_list);
                deviceCardInfoView.setFirstText(R.string.device_function_4g);
                deviceCardInfoView.setFirstTextColor(ResourceUtil.getResources().getColor(R.color.message_body_textcolor));
            }
        } else if (isLampDevice(deviceItem)) {
            deviceCardInfoView.setFirstText(R.string.txt_study_assistant_service);
            if (!isLampWithAi(deviceItem)) {
                deviceCardInfoView.setFirstImageIcon(R.drawable.ic_brirolin_global_icon_learning_expired_list);
                deviceCardInfoView.setFirstTextColor(ResourceUtil.getResources().getColor(R.color.lock_door_status_close_color));
            } else {
                deviceCardInfoView.setFirstImageIcon(R.drawable.ic_brirolin_global_icon_learning_list);
                deviceCardInfoView.setFirstTextColor(ResourceUtil.getResources().getColor(R.color.message_body_textcolor));
            }
        } else if (isLockBell(deviceItem) || isDoorBell(deviceItem) || isBirdFeeder(deviceItem)) {
            deviceCardInfoView.setFirstText(R.string.txt_vip);
            // The premium item looks expired only when there is neither premium AI nor
            // ServiceInfo. hasPremiumAi needs a bird feeder, so bells depend on ServiceInfo alone.
            if (!hasPremiumAi(deviceItem) && getServiceInfo(deviceItem) == null) {
                deviceCardInfoView.setFirstImageIcon(R.drawable.ic_brirolin_global_icon_premium_expired_list);
                deviceCardInfoView.setFirstTextColor(ResourceUtil.getResources().getColor(R.color.lock_door_status_close_color));
            } else {
                deviceCardInfoView.setFirstImageIcon(R.drawable.ic_brirolin_global_icon_premium_list);
                deviceCardInfoView.setFirstTextColor(ResourceUtil.getResources().getColor(R.color.message_body_textcolor));
            }
        } else {
            deviceCardInfoView.setFirstItemVisible(true);
            deviceCardInfoView.setFirstText(R.string.device_card_label_cloud_video);
            // Uses the same cloud service rule as the purchase routing, so the icon and the buy
            // flow agree.
            if (hasCloudService(deviceItem)) {
                deviceCardInfoView.setFirstImageIcon(R.drawable.ic_brirolin_global_icon_cloud_list);
                deviceCardInfoView.setFirstTextColor(ResourceUtil.getResources().getColor(R.color.message_body_textcolor));
            } else {
                deviceCardInfoView.setFirstImageIcon(R.drawable.ic_brirolin_global_icon_cloud_expired_list);
                deviceCardInfoView.setFirstTextColor(ResourceUtil.getResources().getColor(R.color.lock_door_status_close_color));
            }
            // Chinese locales get the localized label; every other locale gets the literal "AI".
            if (LocaleUtil.isChineseLocale(context)) {
                deviceCardInfoView.setSecondText(R.string.device_server_ai);
            } else {
                deviceCardInfoView.setSecondText("AI");
            }
            // Battery devices that are not lock bells hide the AI item, so their view2 keeps the
            // device listener set above.
            if (isLockBell(deviceItem) || isBatteryNonLock(deviceItem)) {
                deviceCardInfoView.setSecondItemVisible(false);
            } else {
                deviceCardInfoView.setSecondItemVisible(true);
                if (hasAiServer(deviceItem)) {
                    deviceCardInfoView.setSecondImageIcon(R.drawable.ic_brirolin_global_icon_service_ai_tryout_list);
                    deviceCardInfoView.setSecondTextColor(ResourceUtil.getResources().getColor(R.color.message_body_textcolor));
                } else {
                    deviceCardInfoView.setSecondImageIcon(R.drawable.ic_brirolin_global_icon_service_ai_expired_list);
                    deviceCardInfoView.setSecondTextColor(ResourceUtil.getResources().getColor(R.color.lock_door_status_close_color));
                }
                deviceCardInfoView.getView2().setOnClickListener(v -> onAiViewClick(context, deviceItem, v));

                deviceCardInfoView.getIvSecond().setOnClickListener(v -> onAiIconClick(context, deviceItem, v));

                deviceCardInfoView.getTvSecond().setOnClickListener(v -> onAiTextClick(context, deviceItem, v));
            }
        }
    }
}
