/*
 * Turns a settings item key into a screen launch for one device, plus a few helpers. doJump first
 * copies the upgrade flag, device type, AI flag and version from the device item into the settings
 * object and puts the common extras on the intent. The switch then picks the target. Cases that
 * break share the single guarded start at the end, while cases that return start or delegate the
 * launch themselves. A receiver helper forwards one broadcast action to a callback,
 * saveDeviceSettings writes feature and settings objects to ObjectBox, and updateLayoutVisibility
 * hides a group or trims its dividers by counting visible children.
 */
package com.tg.app.activity.device;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.zaldefen.view.SettingItemLineView;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.module.device.feature.DeviceFeature;
import com.brirolin.module.device.feature.DeviceFeatureObjectBox;
import com.tg.app.R;
import com.tg.app.activity.CloudServiceActivity;
import com.tg.app.activity.TimeZoneActivity;
import com.tg.app.activity.device.add.ResetDeviceActivity;
import com.tg.app.activity.device.add.ScanQrcodeActivity;
import com.tg.app.activity.device.settings.AlertSoundActivity;
import com.tg.app.activity.device.settings.AlertSoundListActivity;
import com.tg.app.activity.device.settings.AutoTrackingActivity;
import com.tg.app.activity.device.settings.BatterySleepActivity;
import com.tg.app.activity.device.settings.CarParkingSettingsActivity;
import com.tg.app.activity.device.settings.ChangeDeviceWifiActivity;
import com.tg.app.activity.device.settings.CloudResolutionActivity;
import com.tg.app.activity.device.settings.CruiseActivity;
import com.tg.app.activity.device.settings.DetectionAreaActivity;
import com.tg.app.activity.device.settings.DeviceCallSettingsActivity;
import com.tg.app.activity.device.settings.DeviceInfoActivity;
import com.tg.app.activity.device.settings.DeviceTumbleSettingsActivity;
import com.tg.app.activity.device.settings.DoubleLightActivity;
import com.tg.app.activity.device.settings.DoubleLightAutoActivity;
import com.tg.app.activity.device.settings.EmergencySensitivityActivity;
import com.tg.app.activity.device.settings.GuardExceptionActivity;
import com.tg.app.activity.device.settings.LaboratoryActivity;
import com.tg.app.activity.device.settings.LampCrySettingsActivity;
import com.tg.app.activity.device.settings.LightSettingsActivity;
import com.tg.app.activity.device.settings.LightTimesActivity;
import com.tg.app.activity.device.settings.LockBellUserMgrActivity;
import com.tg.app.activity.device.settings.LowWifiSettingsActivity;
import com.tg.app.activity.device.settings.MoreSettingsActivity;
import com.tg.app.activity.device.settings.MotionDetectionActivity;
import com.tg.app.activity.device.settings.NetworkDataShowSwitchActivity;
import com.tg.app.activity.device.settings.NetworkSettingsActivity;
import com.tg.app.activity.device.settings.NightVisionActivity;
import com.tg.app.activity.device.settings.NotificationSettingsActivity;
import com.tg.app.activity.device.settings.PIRSensitivityActivity;
import com.tg.app.activity.device.settings.PictureSettingsActivity;
import com.tg.app.activity.device.settings.PlaySleep4GActivity;
import com.tg.app.activity.device.settings.RebootActivity;
import com.tg.app.activity.device.settings.RecordCheckActivity;
import com.tg.app.activity.device.settings.RecordModeActivity;
import com.tg.app.activity.device.settings.RotateActivity;
import com.tg.app.activity.device.settings.SDCardStateActivity;
import com.tg.app.activity.device.settings.ScreenSwapActivity;
import com.tg.app.activity.device.settings.SmartSpeakerActivity;
import com.tg.app.activity.device.settings.SolarVideoSettingsActivity;
import com.tg.app.activity.device.settings.SpeakerVolumeActivity;
import com.tg.app.activity.device.settings.TemperatureHumiditySettingsActivity;
import com.tg.app.activity.device.settings.TimeLapseSettingsActivity;
import com.tg.app.activity.device.settings.VideoSettingsActivity;
import com.tg.app.activity.device.settings.WaterMarkActivity;
import com.tg.app.helper.GlobalConfigHelper;
import com.tg.app.helper.DeviceHelper;
import com.tg.app.helper.DeviceIntentHelper;
import com.tg.app.util.ObjectBoxUtil;
import com.tg.app.util.CloudServiceLauncher;
import com.tg.appcommon.android.ForeignServiceLauncher;
import com.tg.appcommon.android.TgLogger;
import com.tg.appcommon.android.ResourceUtil;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.helper.DeviceItemHelper;
import com.tg.login.activity.LockBellSetPasswordSuccessActivity;
import com.tg.login.activity.UserVerifyActivity;

import io.objectbox.Box;

import com.tg.app.LampControlPanel;

/**
 * All members are static and the only static fields are constants, so the class keeps no state
 * between calls.
 */
public class DeviceSettingHelper {

    /**
     * These continue the request codes 0–32 of DeviceSettingsActivity. Changing a value changes
     * which screen an existing caller opens.
     */
    public static final int ITEM_DETECTION_AREA = 33;
    public static final int ITEM_DOUBLE_LIGHT_AUTO = 34;
    public static final int ITEM_DOUBLE_LIGHT = 35;
    public static final int ITEM_RESET_DEVICE = 36;

    private static final String TAG = "DeviceSettingHelper";

    /**
     * Launches with no title, so the target reads a null "device_setting_item_title" extra.
     */
    public static void jumpToSetting(Activity activity, int key, DeviceSettingsInfo deviceSettingsInfo, DeviceItem deviceItem) {
        jumpToSettingWithTitle(activity, key, deviceSettingsInfo, deviceItem, null);
    }

    /**
     * A fresh intent is built here and doJump fills in its extras and target class; callers that
     * must set flags or values first call doJump directly with their own intent.
     */
    public static void jumpToSettingWithTitle(Activity activity, int key, DeviceSettingsInfo deviceSettingsInfo, DeviceItem deviceItem, String title) {
        Intent intent = new Intent();
        doJump(intent, activity, key, deviceSettingsInfo, deviceItem, title);
    }

    /**
     * deviceSettingsInfo must be non-null whenever deviceItem is non-null, since its fields are
     * written right after the only null check. A null deviceItem is logged and nothing opens. The
     * passed settings object is changed in place, so the caller's reference sees the copied values
     * as well.
     */
    public static void doJump(Intent intent, Activity activity, int key, DeviceSettingsInfo deviceSettingsInfo, DeviceItem deviceItem, String title) {
        if (deviceItem == null) {
            TgLogger.error(TAG, "doJump: deviceItem == null");
            return;
        }
        // is_upgrade must be exactly 1 to count as an update; 0, 2 or any other value gives false.
        deviceSettingsInfo.hasDeviceUpdate = deviceItem.is_upgrade == 1;
        deviceSettingsInfo.device_type = deviceItem.device_type;
        intent.putExtra("settings_ext_device_info", deviceSettingsInfo);
        intent.putExtra("camera_ext_uuid", deviceItem.uuid);
        intent.putExtra("device_setting_item_title", title);
        // This only ever turns ai_service on; a device without AI data leaves an earlier true
        // value as it was.
        if (deviceItem.ai_server_data != null) {
            deviceSettingsInfo.ai_service = true;
        }
        // A version already on the settings object wins, and the device's current_version fills it
        // only when it is null or empty. For example, "" is replaced by the item's version, while
        // a set value stays.
        if (TextUtils.isEmpty(deviceSettingsInfo.version)) {
            deviceSettingsInfo.version = deviceItem.current_version;
        }
        // Cases that end in break only pick the target and add extras, then reach the shared start
        // below. Cases that return have started the screen themselves or handed it to another
        // helper. A key that matches no case leaves the intent without a target, so the start
        // attempt below fails and is only logged.
        switch (key){
            case DeviceSettingsActivity.DEVICE_INFO_ACTIVITY:
            {
                // The info screen receives the full device item and its display type name on top
                // of the common extras.
                intent.setClass(activity, DeviceInfoActivity.class);
                intent.putExtra("ext_device_info", deviceItem);
                intent.putExtra("ext_device_name_type", DeviceHelper.getDeviceTypeName(deviceItem));
                break;
            }
            case DeviceSettingsActivity.RECORD_MODE_ACTIVITY:
            {
                // Record mode needs only the common extras: the settings object, the uuid and the
                // title.
                intent.setClass(activity, RecordModeActivity.class);

                break;
            }
            case DeviceSettingsActivity.CLOUD_RESOLUTION_ACTIVITY:
            {
                intent.setClass(activity, CloudResolutionActivity.class);
                break;
            }
            case DeviceSettingsActivity.RECORD_CHECK_ACTIVITY:
            {
                intent.setClass(activity, RecordCheckActivity.class);
                break;
            }
            case DeviceSettingsActivity.SDCARD_STATE_ACTIVITY:
            {
                intent.setClass(activity, SDCardStateActivity.class);
                break;
            }
            case DeviceSettingsActivity.ROTATE_ACTIVITY:
            {
                intent.setClass(activity, RotateActivity.class);
                break;
            }
            case DeviceSettingsActivity.DEVICE_SHARE_LIST_ACTIVITY:
            {
                // The settings object is put again under the same key. The page address comes from
                // global config and falls back to the fixed relative path when config yields null
                // or empty.
                intent.putExtra("settings_ext_device_info", deviceSettingsInfo);
                String url = GlobalConfigHelper.getInstance().getShare();
                CloudServiceLauncher.launchWebPage(activity, intent, StringUtils.isEmpty(url) ? "/webview/share-device" : url, "", 0);
                return;
            }
            case DeviceSettingsActivity.CLOUD_SERVICE_ACTIVITY:
            {
                // Only passive doorbells get service type 5; other devices reach
                // CloudServiceActivity with no type extra.
                if (DeviceHelper.isPassiveDoorBell(deviceItem)) {
                    intent.putExtra("ext_cloud_service_type", 5);
                }
                intent.setClass(activity, CloudServiceActivity.class);
                // Started for a result with request code 0 and returned at once, so the shared
                // start at the end does not open a second copy.
                activity.startActivityForResult(intent, 0);
                return;
            }

            case DeviceSettingsActivity.TIME_ZONE_ACTIVITY:
            {
                intent.setClass(activity, TimeZoneActivity.class);
                break;
            }
            case DeviceSettingsActivity.NIGHT_VISION_ACTIVITY:
            {
                intent.setClass(activity, NightVisionActivity.class);
                break;
            }
            case DeviceSettingsActivity.LIGHT_SETTINGS_ACTIVITY:
            {
                intent.putExtra("ext_device_info", deviceItem);
                intent.setClass(activity, LightSettingsActivity.class);
                break;
            }
            case DeviceSettingsActivity.AI_SERVICE_ACTIVITY:
            {
                intent.setClass(activity, CloudServiceActivity.class);
                // Service type 4 is used for a super AI device, otherwise 2; both open the same
                // screen for a result.
                if (DeviceItemHelper.isSuperAiService(deviceItem)) {
                    intent.putExtra("ext_cloud_service_type", 4);
                } else {
                    intent.putExtra("ext_cloud_service_type", 2);
                }
                activity.startActivityForResult(intent, 0);
                return;
            }
            case DeviceSettingsActivity.CHANGE_DEVICE_WIFI_ACTIVITY:
            {
                intent.putExtra("ext_device_info", deviceItem);
                intent.setClass(activity, ChangeDeviceWifiActivity.class);
                break;
            }
            case DeviceSettingsActivity.ADD_CHOOSE_ACTIVITY:
            {
                intent.setClass(activity, ScanQrcodeActivity.class);
                break;
            }
            case DeviceSettingsActivity.NOTIFICAION_INTERVAL_ACTIVITY:
            {
                intent.setClass(activity, NotificationSettingsActivity.class);
                intent.putExtra("ext_device_info", deviceItem);
                // server_ai_open uses the same null test on ai_server_data that set ai_service
                // above.
                intent.putExtra("server_ai_open", deviceItem.ai_server_data != null);
                intent.putExtra("from", 0);
                break;
            }
            case DeviceSettingsActivity.MOTION_DETECTION_ACTIVITY:
            {
                intent.setClass(activity, MotionDetectionActivity.class);
                intent.putExtra("ext_device_info", deviceItem);
                intent.putExtra("ext_guide_type", 1);
                break;
            }

            case DeviceSettingsActivity.SIM_SERVICE_ACTIVITY:
            {
                // A non-empty hook hands the launch to ForeignServiceLauncher and the intent built
                // so far is dropped. Otherwise the cloud service screen opens for a result with
                // type 3. Both paths return.
                if (!StringUtils.isEmpty(deviceItem.foreignServiceHook)) {
                    ForeignServiceLauncher.launch(activity, deviceItem.foreignServiceHook);
                } else {
                    intent.setClass(activity, CloudServiceActivity.class);
                    intent.putExtra("ext_cloud_service_type", 3);
                    activity.startActivityForResult(intent, 0);
                }
                return;
            }
            case DeviceSettingsActivity.DEVICE_SLEEP_ACTIVITY:
            {
                intent.setClass(activity, PlaySleep4GActivity.class);
                break;
            }
            case DeviceSettingsActivity.AUTO_TRACKING_ACTIVITY:
            {
                intent.setClass(activity, AutoTrackingActivity.class);
                break;
            }
            case DeviceSettingsActivity.ALERT_SOUND_ACTIVITY:
            {

                // For lamp devices two screens are started in this order, the lamp page and then
                // the sound list, and the method returns. AlertSoundActivity and the prepared
                // intent are therefore never used for lamps.
                if (DeviceHelper.isLampDevice(deviceItem)) {
                    LampControlPanel.openLampPage(activity, deviceItem.uuid);
                    AlertSoundListActivity.launch(activity, deviceItem.uuid, null, "ext_sound_list_from_lamp");
                    return;
                }
                intent.putExtra("ext_device_info", deviceItem);
                intent.setClass(activity, AlertSoundActivity.class);

                break;
            }
            case DeviceSettingsActivity.PICTURE_SETTINGS_ACTIVITY:
            {
                intent.putExtra("ext_device_info", deviceItem);
                intent.setClass(activity, PictureSettingsActivity.class);
                break;
            }
            case DeviceSettingsActivity.CAR_SERVICE_ACTIVITY:
            {
                // Like the other cloud service cases, this one starts for a result and returns;
                // only the route, title and type 0 differ.
                intent.putExtra("key_weburl", "#/pages/car/detail");
                intent.putExtra("key_title", ResourceUtil.getString(R.string.settings_device_car));
                intent.putExtra("ext_cloud_service_type", 0);
                intent.setClass(activity, CloudServiceActivity.class);
                activity.startActivityForResult(intent, 0);
                return;
            }

            case DeviceSettingsActivity.CAR_SENSITIVITY:
            {
                intent.putExtra("ext_device_info", deviceItem);
                intent.setClass(activity, EmergencySensitivityActivity.class);
                activity.startActivityForResult(intent, 0);
                return;
            }
            case DeviceSettingsActivity.VIDEO_SETTINGS_ACTIVITY:
            {
                intent.putExtra("ext_device_info", deviceItem);
                // Solar devices get their own video screen; every other device uses the common one
                // with the same extras.
                if (DeviceHelper.isSolarDevice(deviceItem)) {
                    intent.setClass(activity, SolarVideoSettingsActivity.class);
                } else {
                    intent.setClass(activity, VideoSettingsActivity.class);
                }
                break;
            }
            case DeviceSettingsActivity.BATTERY_SLEEP_ACTIVITY:
            {
                intent.setClass(activity, BatterySleepActivity.class);
                break;
            }
            case DeviceSettingsActivity.SPEAKER_VOLUME_ACTIVITY:
            {
                intent.setClass(activity, SpeakerVolumeActivity.class);
                break;
            }
            case DeviceSettingsActivity.PIR_ACTIVITY:
            {
                intent.setClass(activity, PIRSensitivityActivity.class);
                break;
            }
            case DeviceSettingsActivity.REBOOT_ACTIVITY:
            {
                intent.setClass(activity, RebootActivity.class);
                break;
            }
            case DeviceSettingsActivity.MORE_SETTING:
            {
                intent.setClass(activity, MoreSettingsActivity.class);
                intent.putExtra("ext_device_info", deviceItem);
                intent.putExtra("ext_device_name_type", DeviceHelper.getDeviceTypeName(deviceItem));
                break;
            }
            case DeviceSettingsActivity.NETWORK_SETTING:
            {
                intent.setClass(activity, NetworkSettingsActivity.class);
                intent.putExtra("ext_device_info", deviceItem);
                intent.putExtra("ext_device_name_type", DeviceHelper.getDeviceTypeName(deviceItem));
                break;
            }
            case DeviceSettingsActivity.SOD_WATER_MARK_SETTING:
            {
                // Started for a result like CAR_SENSITIVITY, NETWORK_DATA_SHOW_SETTING and
                // SMART_CRUISE_SETTING, so the caller's onActivityResult sees request code 0 when
                // it closes.
                intent.setClass(activity, WaterMarkActivity.class);
                intent.putExtra("ext_device_info", deviceItem);
                intent.putExtra("ext_device_name_type", DeviceHelper.getDeviceTypeName(deviceItem));
                activity.startActivityForResult(intent, 0);
                return;
            }

            // These labels share one switch with DeviceSettingsActivity's constants, so a value
            // equal to one of them would be a duplicate case label and fail to compile.
            case ITEM_DETECTION_AREA:
            {
                intent.putExtra("ext_device_info", deviceItem);
                intent.setClass(activity, DetectionAreaActivity.class);
                break;
            }
            case ITEM_DOUBLE_LIGHT_AUTO:
            {
                intent.putExtra("ext_device_info", deviceItem);
                intent.setClass(activity, DoubleLightAutoActivity.class);
                break;
            }
            case ITEM_DOUBLE_LIGHT:
            {
                intent.putExtra("ext_device_info", deviceItem);
                intent.setClass(activity, DoubleLightActivity.class);
                break;
            }
            case ITEM_RESET_DEVICE:
            {
                // The uuid on the settings object wins, and the device item's uuid is used only
                // when it is null or empty; for example, "" falls back to deviceItem.uuid. The
                // intent already targets ResetDeviceActivity and is handed to
                // DeviceIntentHelper.openResetDevice, and the method returns without the shared
                // start.
                String uuid;
                intent.setClass(activity, ResetDeviceActivity.class);
                uuid = deviceSettingsInfo.uuid;
                DeviceIntentHelper.openResetDevice(activity, StringUtils.isEmpty(uuid) ? deviceItem.uuid : uuid, intent);
                return;
            }
            case DeviceSettingsActivity.NETWORK_DATA_SHOW_SETTING:
            {
                intent.putExtra("ext_device_info", deviceItem);
                intent.setClass(activity, NetworkDataShowSwitchActivity.class);
                activity.startActivityForResult(intent, 0);
                return;
            }
            case DeviceSettingsActivity.TEMPERATURE_HUMIDITY:
            {
                intent.setClass(activity, TemperatureHumiditySettingsActivity.class);
                intent.putExtra("ext_device_info", deviceItem);
                // This uses the same extra set as the notification case: the item, whether AI data
                // exists, and a from value of 0.
                intent.putExtra("server_ai_open", deviceItem.ai_server_data != null);
                intent.putExtra("from", 0);
                break;
            }
            case DeviceSettingsActivity.LABORATORY:
            {
                intent.setClass(activity, LaboratoryActivity.class);
                intent.putExtra("ext_device_info", deviceItem);
                break;
            }
            case DeviceSettingsActivity.LOW_WIFI_SETTINGS_ACTIVITY:
            {
                intent.setClass(activity, LowWifiSettingsActivity.class);
                break;
            }
            case DeviceSettingsActivity.DOOR_LOCK_CALL_SETTING:
            {
                intent.setClass(activity, DeviceCallSettingsActivity.class);
                intent.putExtra("ext_device_info", deviceItem);
                break;
            }
            case DeviceSettingsActivity.DOOR_LOCK_USER_MGR_SETTING:
            {
                intent.setClass(activity, LockBellUserMgrActivity.class);
                intent.putExtra("ext_device_info", deviceItem);
                break;
            }
            case DeviceSettingsActivity.DOOR_LOCK_BELL_PWD_SETTING:
            {
                // Without a door lock password the user goes to UserVerifyActivity; with one, to
                // LockBellSetPasswordSuccessActivity. Both receive the item and the same
                // start_type.
                if(!DeviceHelper.hasDoorlockPassword(deviceItem)){
                    intent.setClass(activity, UserVerifyActivity.class);
                }else{
                    intent.setClass(activity, LockBellSetPasswordSuccessActivity.class);
                }
                intent.putExtra("ext_device_info", deviceItem);
                intent.putExtra("start_type", "lock_bell_setting_password");
                break;
            }

            case DeviceSettingsActivity.SMART_SPEAKERS_SETTING:
            {
                intent.setClass(activity, SmartSpeakerActivity.class);
                intent.putExtra("ext_device_info", deviceItem);
                break;
            }
            case DeviceSettingsActivity.SMART_CRUISE_SETTING:
            {
                intent.setClass(activity, CruiseActivity.class);
                intent.putExtra("ext_device_info", deviceItem);
                // The uuid goes in both inside the item and as its own extra, then the cruise
                // screen starts for a result.
                intent.putExtra("device_uuid", deviceItem.uuid);
                activity.startActivityForResult(intent, 0);
                return;
            }
            case DeviceSettingsActivity.CRY_DEVICE_SETTING:
            {
                intent.setClass(activity, LampCrySettingsActivity.class);
                intent.putExtra("ext_device_info", deviceItem);
                break;
            }
            case DeviceSettingsActivity.CUSTOMER_DEVICE_SETTING:
            {
                // The helper opens its own screen, so the shared start below is skipped.
                DeviceHelper.openOtherCustomerService(deviceItem, activity);
                return;
            }
            case DeviceSettingsActivity.TIMELAPSE_DEVICE_SETTING:
            {
                intent.setClass(activity, TimeLapseSettingsActivity.class);
                intent.putExtra("ext_device_info", deviceItem);
                break;
            }
            case DeviceSettingsActivity.PARKING_DEVICE_SETTING:
            {
                intent.setClass(activity, CarParkingSettingsActivity.class);
                intent.putExtra("ext_device_info", deviceItem);
                break;
            }

            case DeviceSettingsActivity.AI_SETTING:
            {
                intent.setClass(activity, GuardExceptionActivity.class);
                intent.putExtra("ext_device_info", deviceItem);
                break;
            }
            case DeviceSettingsActivity.WECHAT_SETTING:
            {
                // DeviceHelper handles the launch from the item and activity alone, so the
                // prepared intent is dropped.
                DeviceHelper.openWechatNotify(deviceItem, activity);
                return;
            }
            case DeviceSettingsActivity.TIMES_SETTING:
            {
                intent.setClass(activity, LightTimesActivity.class);
                intent.putExtra("ext_device_info", deviceItem);
                break;
            }
            case DeviceSettingsActivity.TUMVLE_SETTING:
            {
                intent.setClass(activity, DeviceTumbleSettingsActivity.class);
                intent.putExtra("ext_device_info", deviceItem);
                break;
            }
            case DeviceSettingsActivity.SCREEN_SWAP:
            {
                intent.putExtra("ext_device_info", deviceItem);
                intent.setClass(activity, ScreenSwapActivity.class);
                break;
            }

        }
        // Any Throwable from the start, including a missing target, is logged with the intent and
        // swallowed; the caller gets no error back.
        try {
            activity.startActivity(intent);
        } catch (Throwable e) {
            TgLogger.error(TAG, "error while start activity: "+intent);
        }
    }


    /**
     * Forwards each matching broadcast to one listener; with no listener set, broadcasts are
     * received and ignored. Setting a new listener replaces the old one.
     */
    public static class SettingReceiver extends BroadcastReceiver {

        private ReceiverCallback listener;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (listener != null) {
                listener.onReceive(context, intent);
            }
        }

        public void setListener(ReceiverCallback listener) {
            this.listener = listener;
        }
    }


    /**
     * Listens only for the "Intent_action_device_settings" action. The listener is set before
     * registration, so no broadcast can arrive unhandled. The caller owns the returned receiver
     * and must unregister it from the same context, or it stays registered.
     */
    public static SettingReceiver registerSettingReceiver(Context context, ReceiverCallback receiverCallback) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("Intent_action_device_settings");
        SettingReceiver receiver = new SettingReceiver();
        receiver.setListener(receiverCallback);
        // RECEIVER_NOT_EXPORTED exists from API 33 on and keeps other apps from sending to this
        // receiver; older versions use the two-argument call, which takes no such flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
        return receiver;
    }


    /**
     * Invoked on the main thread, since the receiver is registered without a handler, with the
     * same context and intent the receiver got.
     */
    public interface ReceiverCallback {
        void onReceive(Context context, Intent intent);
    }

    /**
     * Either argument may be null and is then skipped, and the feature is stored before the
     * settings. ObjectBox put inserts when the object's id is 0 and otherwise updates the row with
     * that id.
     */
    public static void saveDeviceSettings(DeviceFeature deviceFeature, DeviceSettingsInfo deviceSettingsInfo) {
        if (deviceFeature != null) {
            DeviceFeatureObjectBox.getDeviceFeature().put(deviceFeature);
        }
        if (deviceSettingsInfo != null) {
            Box<DeviceSettingsInfo> deviceSettingsInfoBox = ObjectBoxUtil.getDeviceSettingsInfoBox();
            // The timestamp is in milliseconds since the epoch and is set on the caller's object
            // just before the write.
            deviceSettingsInfo.updated_at = System.currentTimeMillis();
            deviceSettingsInfoBox.put(deviceSettingsInfo);
        }
    }

    // Hides the layout when fewer than needShowNumber children are visible; only the last visible line item keeps its divider.
    public static void updateLayoutVisibility(LinearLayout ll, int needShowNumber) {
        int viewNumber = 0;
        View child;
        boolean isShowedLine = false;
        // Walks children from last to first, so the first visible SettingItemLineView reached is
        // the bottom-most one. Gone and invisible children are skipped and not counted.
        for (int i = ll.getChildCount() - 1; i > -1; i--) {
            child = ll.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                viewNumber++;
                if (child instanceof SettingItemLineView) {
                    ((SettingItemLineView) child).hideLine(true);
                    // Every visible line item first has its divider hidden, and only the first one
                    // reached, the last on screen, gets it shown again.
                    if (!isShowedLine) {
                        ((SettingItemLineView) child).hideLine(false);
                        isShowedLine = true;
                    }
                }
            }
        }
        // Example: three children with the middle one GONE and needShowNumber 2 count two visible
        // children; 2 < 2 is false, so the layout stays visible. A needShowNumber of 0 or less
        // never hides it, and an empty layout with 1 is hidden.
        ll.setVisibility(viewNumber < needShowNumber ? View.GONE : View.VISIBLE);
    }
}
