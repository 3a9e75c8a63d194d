/*
 * Keeps per-device door-lock call settings in one SharedPreferences file and uses that stored
 * state to decide whether a recent doorbell ring should open the video call screen. saveDeviceList
 * must run before checkIfExistNewCall can find anything: it writes the '='-joined uuid list of
 * lock-bell devices and each uuid's device id, which checkIfExistNewCall reads back. The
 * accept-call flag defaults to true when unset, while the launch-call-setting flag defaults to
 * false. As a result, shouldLaunchCall stays false until markLaunchCallSetting has run for that
 * uuid. checkIfExistNewCall filters the stored uuids by their accept flag and maps them to ids. It
 * then fetches today's doorbell messages and launches the call page when the first doorbell item
 * is younger than RING_WINDOW_SECONDS.
 */
package com.tg.app.activity.device.doorlock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.TimeUtils;
import com.tg.app.helper.DeviceHelper;
import com.tg.appcommon.android.TgLogger;
import com.tg.data.bean.DeviceItem;
import com.tg.data.helper.DeviceTypeStorage;
import com.tg.data.http.entity.MessageDataBean;
import com.tg.msgex.helper.MessageHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.videocall.VideoChatLauncher;

public class DoorLockLaunchHelper {
    private static final String TAG = "DoorLockLaunchHelper";
    /**
     * Age limit, in seconds, for a doorbell event to still open the call page: an event 54 s old
     * launches, one 55 s old does not.
     */
    public static final int RING_WINDOW_SECONDS = 55;
    private static final String PREFS_NAME = "TAN_GE_DOOR_LOCK";
    private static final String KEY_ALL_DEVICES = "SP_KEY_ALL_DEVICES";
    private static final String KEY_TUMBLE_DEVICE_UUID = "BRIROLIN_KEY_TUMBLE_DEVICE_UUID";
    /**
     * Stored uuid lists end with a trailing separator, so uuids "a" and "b" are saved as "a=b=".
     * On read, empty pieces are dropped.
     */
    private static final String SEPARATOR = "=";
    /**
     * Each per-device key below is this prefix with the device uuid appended.
     */
    private static final String KEY_PREFIX_LAUNCH_CALL_SETTING = "SP_KEY_HAS_LAUNCH_CALL_SETTING_";
    private static final String KEY_PREFIX_ACCEPT_CALL = "SP_KEY_ACCEPT_CALL_";
    private static final String KEY_PREFIX_UUID_TO_DEVICE_ID = "SP_KEY_UUID_TO_DEVICE_ID_";

    /**
     * Writes the flag that isAcceptCallForUuid and isCallAccepted read back. apply() makes the
     * write asynchronous, but later reads in this process already see the new value.
     */
    public static void setAcceptCall(Context context, DeviceItem deviceItem, boolean isAcceptCall) {
        if (context == null || deviceItem == null) {
            return;
        }
        SharedPreferences spAcceptCall = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spAcceptCall.edit();
        editor.putBoolean(KEY_PREFIX_ACCEPT_CALL + deviceItem.uuid, isAcceptCall);
        editor.apply();
    }

    public static void markLaunchCallSetting(Context context, DeviceItem deviceItem) {
        if (context == null || deviceItem == null) {
            return;
        }
        SharedPreferences spAcceptCall = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spAcceptCall.edit();
        editor.putBoolean(KEY_PREFIX_LAUNCH_CALL_SETTING + deviceItem.uuid, true);
        editor.apply();
    }

    public static boolean isAcceptCallForUuid(Context context, String uuid) {
        if (context == null || uuid == null) {
            return false;
        }
        SharedPreferences spAcceptCall = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // An unset flag reads as true, so a device accepts calls until it is explicitly turned
        // off.
        return spAcceptCall.getBoolean(KEY_PREFIX_ACCEPT_CALL + uuid, true);
    }

    /**
     * Never returns null: a null context or an empty stored string yields an empty list.
     */
    public static List<String> getAllDeviceUuids(Context context) {
        List<String> uuidList = new ArrayList<>();
        if (context == null) {
            return uuidList;
        }
        SharedPreferences spDevice = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String devices = spDevice.getString(KEY_ALL_DEVICES, "");
        if (!TextUtils.isEmpty(devices)) {
            // For example, "a=b=" splits to ["a", "b"], because String.split drops trailing empty
            // strings. Any empty pieces in the middle are skipped below.
            String[] deviceArray = devices.split(SEPARATOR);
            if (deviceArray != null && deviceArray.length > 0) {
                for (String device : deviceArray) {
                    if (!TextUtils.isEmpty(device)) {
                        uuidList.add(device);
                    }
                }
            }
        }
        return uuidList;
    }

    /**
     * Replaces the stored uuid list as a whole and keeps only devices that DeviceHelper.isLockBell
     * accepts. A null or empty list stores an empty string.
     */
    public static void saveDeviceList(Context context, List<DeviceItem> deviceList) {
        if (context == null) {
            return;
        }
        StringBuilder uuidBuilder = new StringBuilder();
        if (deviceList != null && deviceList.size() > 0) {
            for (DeviceItem item : deviceList) {
                if (item != null && DeviceHelper.isLockBell(item)) {
                    uuidBuilder.append(item.uuid);
                    uuidBuilder.append(SEPARATOR);
                    SharedPreferences spDeviceId = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                    SharedPreferences.Editor deviceEditor = spDeviceId.edit();
                    // The uuid-to-id mapping is what lets checkIfExistNewCall turn stored uuids
                    // into the device_id request parameter.
                    deviceEditor.putLong(KEY_PREFIX_UUID_TO_DEVICE_ID + item.uuid, item.id);
                    deviceEditor.apply();
                }
            }
        }
        SharedPreferences spDevice = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spDevice.edit();
        editor.putString(KEY_ALL_DEVICES, uuidBuilder.toString());
        editor.apply();
    }

    public static boolean shouldLaunchCall(Context context, DeviceItem deviceItem) {
        if (context == null || deviceItem == null) {
            return false;
        }
        SharedPreferences spAcceptCall = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Both conditions are required: the launch setting must have been marked, and the accept
        // flag must not be false.
        boolean hasLaunchCallSetting = spAcceptCall.getBoolean(KEY_PREFIX_LAUNCH_CALL_SETTING + deviceItem.uuid, false);
        return hasLaunchCallSetting && isCallAccepted(context, deviceItem);
    }

    public static boolean isCallAccepted(Context context, DeviceItem deviceItem) {
        if (context == null || deviceItem == null) {
            return false;
        }
        SharedPreferences spAcceptCall = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return spAcceptCall.getBoolean(KEY_PREFIX_ACCEPT_CALL + deviceItem.uuid, true);
    }

    /**
     * Same '='-joined format as saveDeviceList, but filtered by DeviceHelper.supportsTumble,
     * stored under its own key and without any id mapping.
     */
    public static void saveTumbleDeviceUuids(Context context, List<DeviceItem> deviceList) {
        if (context == null) {
            return;
        }
        StringBuilder uuidBuilder = new StringBuilder();
        if (deviceList != null && deviceList.size() > 0) {
            for (DeviceItem item : deviceList) {
                if (item != null && DeviceHelper.supportsTumble(item)) {
                    uuidBuilder.append(item.uuid);
                    uuidBuilder.append(SEPARATOR);
                }
            }
        }
        SharedPreferences spDevice = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spDevice.edit();
        editor.putString(KEY_TUMBLE_DEVICE_UUID, uuidBuilder.toString());
        editor.apply();
    }

    public static void checkIfExistNewCall(Activity activity) {
        // A finishing or destroyed activity cannot host the call screen, so the lookup is skipped
        // entirely.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        List<String> existDoorLockDevice = getAllDeviceUuids(activity);
        if (existDoorLockDevice == null || existDoorLockDevice.size() < 1) {
            return;
        }
        TgLogger.infoWithProcess(TAG, "checkIfExistNewCall: exist door lock: " + existDoorLockDevice);

        List<String> uuidListOfAcceptCall = new ArrayList<>();
        for (String uuid : existDoorLockDevice) {
            if (isAcceptCallForUuid(activity, uuid)) {
                uuidListOfAcceptCall.add(uuid);
            }
        }
        TgLogger.infoWithProcess(TAG, "checkIfExistNewCall: accept call door lock: " + uuidListOfAcceptCall);
        if (uuidListOfAcceptCall.size() < 1) {
            TgLogger.infoWithProcess(TAG, "checkIfExistNewCall: no door lock accept call , skip");
            return;
        }

        List<String> deviceIdList = new ArrayList<>();
        for (String uuid : uuidListOfAcceptCall) {
            SharedPreferences spDeviceId = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            // 0 is the default for a missing mapping, so uuids with no stored id are left out of
            // the query.
            long deviceId = spDeviceId.getLong(KEY_PREFIX_UUID_TO_DEVICE_ID + uuid, 0);
            if (deviceId != 0) {
                deviceIdList.add(String.valueOf(deviceId));
            }
        }
        TgLogger.infoWithProcess(TAG, "checkIfExistNewCall: deviceIdList: " + deviceIdList);
        if (deviceIdList.size() < 1) {
            TgLogger.infoWithProcess(TAG, "checkIfExistNewCall:deviceIdList empty , skip");
            return;
        }

        HashMap<String, String> map = new HashMap<>();
        // List.toString gives "[12, 34]", and removing the brackets sends "12, 34" as a
        // comma-and-space separated id list.
        map.put("device_id", deviceIdList.toString().replace("]", "").replace("[", ""));

        // The query window runs from today's 00:00:00, as parsed by TimeUtils, to now. Both values
        // are converted to seconds.
        long todayStartTimestamp = TimeUtils.parseDateTimeMillis(TimeUtils.getTodayDate() + " " + "00:00:00") / 1000;
        long nowTimestamp = System.currentTimeMillis() / 1000;
        map.put("start_timestamp", String.valueOf(todayStartTimestamp));
        map.put("end_timestamp", String.valueOf(nowTimestamp));
        map.put("page", String.valueOf(1));
        // Only the first page is requested, with at most 30 messages.
        map.put("limit", String.valueOf(30));

        // Round-tripping the string map through JSON gives a JSONObject, so message_type can hold
        // a list instead of a string.
        JSONObject pushParams = JSON.parseObject(JSON.toJSONString(map));
        ArrayList<String> arrayList = new ArrayList<>();
        arrayList.add("doorbell");
        pushParams.put("message_type", arrayList);

        TgLogger.infoWithProcess(TAG, "checkIfExistNewCall: final param: " + pushParams);
        MessageHelper.fetchMessages(pushParams, new MessageHelper.ResultCallback<MessageDataBean>() {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            protected void onSuccess(MessageDataBean messageDataBean) {
                TgLogger.infoWithProcess(TAG, "checkIfExistNewCall: onSuccess : ...");
                // The activity can finish while the request is pending, so its state is checked
                // again before any UI is launched.
                if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                    TgLogger.infoWithProcess(TAG, "checkIfExistNewCall onSuccess: activity empty");
                    return;
                }
                if (messageDataBean != null && null != messageDataBean.getItems() && messageDataBean.getItems().size() > 0) {
                    MessageDataBean.ItemsBean doorbellEvent = null;
                    // Takes the first item tagged "doorbell", in the order the server returned
                    // them. Later items are not examined.
                    for (MessageDataBean.ItemsBean itemsBean : messageDataBean.getItems()) {
                        if (itemsBean != null && StringUtils.equalsSafe(itemsBean.getTag(), "doorbell")) {
                            doorbellEvent = itemsBean;
                            break;
                        }
                    }
                    if (doorbellEvent == null) {
                        TgLogger.infoWithProcess(TAG, "checkIfExistNewCall onSuccess: not found ring event !");
                        return;
                    }
                    TgLogger.infoWithProcess(TAG, "checkIfExistNewCall onSuccess: last event - device name = " + doorbellEvent.getNickname());
                    TgLogger.infoWithProcess(TAG, "checkIfExistNewCall onSuccess: last event - start time = " + doorbellEvent.getStart_time());

                    // Example: now 1000 s and start_ts 960 s give diff 40, which is below 55, so
                    // the call launches. A start_ts in the future gives a negative diff, which
                    // also passes the check.
                    long diff = (System.currentTimeMillis() / 1000) - doorbellEvent.getStart_ts();
                    TgLogger.infoWithProcess(TAG, "checkIfExistNewCall onSuccess: last event time past = " + diff + ", bean.getStart_ts() = " + doorbellEvent.getStart_ts() + ", System.currentTimeMillis() = " + System.currentTimeMillis());
                    if (diff < RING_WINDOW_SECONDS) {
                        try {
                            DeviceItem deviceItem = new DeviceItem();
                            deviceItem.name = doorbellEvent.getNickname();
                            deviceItem.uuid = doorbellEvent.getUuid();
                            // A device id that is not numeric throws NumberFormatException here.
                            // The catch below logs it, and the call page does not open.
                            deviceItem.id = Long.parseLong(doorbellEvent.getDevice_id());
                            deviceItem.image_path = doorbellEvent.getImage_path();
                            deviceItem.p2p_id = "100";

                            // Cached attrs and device type override the item's defaults only when
                            // they are non-empty.
                            String attr = DeviceTypeStorage.getDeviceAttrs(activity, deviceItem.uuid);
                            if (!StringUtils.isEmpty(attr)) {
                                deviceItem.attrs = attr;
                            }
                            String type = DeviceTypeStorage.readDeviceType(activity, deviceItem.uuid);
                            if (!StringUtils.isEmpty(type)) {
                                deviceItem.device_type = type;
                            }
                            TgLogger.infoWithProcess(TAG, "checkIfExistNewCall: onSuccess : launch call page !");

                            VideoChatLauncher.INSTANCE.launch(activity, deviceItem.uuid, doorbellEvent.getStart_ts());
                        } catch (Throwable e) {
                            TgLogger.infoWithProcess(TAG, "checkIfExistNewCall: onSuccess : error while launch: " + e);
                        }
                    } else {
                        TgLogger.infoWithProcess(TAG, "checkIfExistNewCall: onSuccess : out of time !");
                    }
                } else {
                    TgLogger.infoWithProcess(TAG, "checkIfExistNewCall: onSuccess : no event !");
                }
            }

            @Override
            protected void onError(int errorCode, String desc) {
                // Fetch errors are only logged. No call is launched and nothing is retried.
                TgLogger.infoWithProcess(TAG, "checkIfExistNewCall: onError " + errorCode + " , " + desc);
            }

            @Override
            protected void onFinish() {

            }
        });
    }
}
