/*
 * Gathers what is needed to show one event message. init reads the event, the device and a key
 * from the launching Intent. It then picks how the event's image is displayed, loads the stored
 * settings row for the event's uuid, and makes sure device details are present, querying them by
 * uuid when the Intent's device has no type. The skip paths, a query reply and a query error each
 * post the caller's callback to the main thread, so checks such as canPlay or
 * needsServiceSubscription see the fetched device once that callback runs. finishWithResult hands
 * the event back to the calling Activity.
 */
package com.tg.message.msg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.core.backend.service.response.RxResponse;
import com.brirolin.feature.device.query.DeviceQuery;
import com.tg.appcommon.android.TgLogger;
import com.tg.appcommon.router.ModuleProvider;
import com.tg.app.util.ObjectBoxUtil;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.bean.DeviceSettingsInfo_;
import com.tg.data.helper.DeviceItemHelper;
import com.tg.data.helper.DeviceTypeHelper;
import com.tg.data.helper.DeviceTypeStorage;
import com.tg.data.http.entity.MessageDataBean;
import com.tg.message.R;

import io.objectbox.Box;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

public class MessageDataHolder {
    private static final String TAG = "MessagePlay#MessageDataHolder";

    /**
     * Intent extra that init reads into pushOrigin; a value equal to ORIGIN_PUSH makes
     * finishWithResult play the push exit animation.
     */
    public static final String EXTRA_PUSH_ORIGIN = "ext_push_orgin";
    /**
     * Intent extra holding a DeviceItem; if that device already has a device_type,
     * requestDeviceInfo makes no query.
     */
    public static final String EXTRA_DEVICE = "EXT_DEVICE";

    /**
     * AI识别图
     */
    public static final int DISPLAY_AI = 400;

    /**
     * 热区图
     */
    public static final int DISPLAY_POS = 300;

    /**
     * Chosen by init for an event whose image path is set, which is neither a sensor alert nor a
     * notice, and which has no pos value, paid or not.
     */
    public static final int DISPLAY_IMAGE = 200;

    /**
     * 默认切图
     */
    public static final int DISPLAY_DEFAULT = 100;

    public static final int ORIGIN_PUSH = 1;

    /**
     * Callbacks from requestDeviceInfo are posted here, so they run on the main thread rather than
     * directly inside requestDeviceInfo.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Starts as the Intent's device and is replaced by the queried device when a lookup reply
     * succeeds.
     */
    private DeviceItem deviceItem;
    /**
     * Stored settings row for the event's uuid, or a new object; syncSettingsFromDevice copies
     * device fields into it.
     */
    private DeviceSettingsInfo settings;
    /**
     * One of the DISPLAY_ values set by init; it stays DISPLAY_DEFAULT when init returns early
     * because the event is missing.
     */
    private int displayType = DISPLAY_DEFAULT;
    private int pushOrigin = 0;
    private int rotation = 0;
    /**
     * First taken from the Intent, then overwritten by the device's des_key whenever settings are
     * synced, even when that value is empty.
     */
    private String desKey;
    private Context context;
    private MessageDataBean.ItemsBean eventMessage;

    public MessageDataHolder(Context context) {
        this.context = context;
    }

    /**
     * Parses attr as a JSON object and compares the string stored under key with value. Empty attr
     * or a null parse gives false. Example: attr {"service":"only-pic"} with key service and value
     * only-pic returns true.
     */
    public static boolean matchesAttr(String attr, String key, String value) {
        if (StringUtils.isEmpty(attr)) {
            return false;
        }

        JSONObject object = JSON.parseObject(attr);
        if (object != null) {
            String avalue = object.getString(key);
            return StringUtils.equalsSafe(avalue, value);
        } else {
            return false;
        }

    }

    /**
     * Does nothing unless both the device and the settings exist. online is true only when
     * is_online equals 1. isCar is only ever set to true here, so a stored row already marked as a
     * car keeps that flag.
     */
    private void syncSettingsFromDevice() {
        if (deviceItem != null && settings != null) {
            settings.deviceID = deviceItem.id;
            settings.uuid = deviceItem.uuid;
            settings.online = deviceItem.is_online == 1;
            settings.firmware_id = deviceItem.firmware_id;
            settings.timezone = deviceItem.timezone;
            settings.deviceStatus = deviceItem.is_open;
            if (DeviceItemHelper.isCar(deviceItem) && settings != null) {
                settings.isCar = true;
            }
            desKey = deviceItem.des_key;
            // The key is logged as it is only when it is empty; any other value is masked as ***.
            TgLogger.infoWithProcess(TAG, " update: desKey = " + (TextUtils.isEmpty(desKey) ? desKey : "***"));
        }
    }

    /**
     * The callback runs only after the device info has been copied into settings, or when no query
     * can be made, or when the query fails.
     */
    private void requestDeviceInfo(Runnable callback) {
        // An event without a usable device id (no event, an empty id or 0) skips the query.
        // Because this check also covers a null event, the uuid lookup further down is safe.
        if (hasNoDeviceId()) {
            TgLogger.infoWithProcess(TAG, "[getCameraInfo] skip request, no device id");
            if (callback != null) {
                mainHandler.post(callback);
            }
            return;
        }

        // A device that came with a type is treated as complete: its fields are synced and no
        // query is made.
        if (deviceItem != null && !TextUtils.isEmpty(deviceItem.device_type)) {
            TgLogger.infoWithProcess(TAG, "[getCameraInfo] skip request");
            syncSettingsFromDevice();
            if (callback != null) {
                mainHandler.post(callback);
            }
            return;
        }

        // Queries the device by the event's uuid. The callback is posted on error and after each
        // reply, but settings are synced only for a successful reply.
        DeviceQuery.INSTANCE
                .queryDeviceByUuid(eventMessage.getUuid())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RxResponse<DeviceItem>>() {
                    @Override
                    public void onError(Throwable e) {
                        TgLogger.infoWithProcess(TAG, "[onError] ");
                        if (callback != null) {
                            mainHandler.post(callback);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(RxResponse<DeviceItem> deviceItemRxResponse) {
                        if (deviceItemRxResponse != null && deviceItemRxResponse.isSuccess) {
                            // A successful reply replaces the device passed in the Intent before
                            // the sync copies its fields.
                            deviceItem = deviceItemRxResponse.content;
                            syncSettingsFromDevice();
                            TgLogger.infoWithProcess(TAG, "getCameraInfo onSuccess: desKey = " + (TextUtils.isEmpty(desKey) ? desKey : "***"));
                        }
                        if (callback != null) {
                            mainHandler.post(callback);
                        }
                    }
                });
    }

    /**
     * Builds a fixed doorbell event and stores it, together with a key, under the same extras that
     * init reads.
     */
    private void fillDemoEvent(Intent intent) {
        eventMessage = new MessageDataBean.ItemsBean();
        eventMessage.setUuid("1B014DI0JQDA");
        eventMessage.setStart_time("2022-04-14 02:04:40");
        eventMessage.setEnd_time("2022-04-14 02:04:40");
        eventMessage.setTag("doorbell");
        eventMessage.setMessage_type("event");
        eventMessage.setImage_path("https://media-private.example/1B014DI0JQDA/2022/04/14/02/04-40.jpg?OSSAccessKeyId=YOUR_ACCESS_KEY_ID&Expires=1650021191&Signature=YOUR_SIGNATURE&a.jpg");
        eventMessage.setDevice_id("2666");
        eventMessage.setNickname("超级门锁");
        eventMessage.setTag_icon("https://media-public.example/icon/16311@2x.png");
        eventMessage.setOssid("0");
        eventMessage.setIs_body(2);
        eventMessage.setIs_pay(1);
        eventMessage.setStart_ts(1649873080L);
        eventMessage.setTag_msg("有人按门铃");
        eventMessage.setTag_name("有人按门铃");
        eventMessage.setMsg_id("1B014DI0JQDA:doorbell:1649873080");

        intent.putExtra("ext_event_message", eventMessage);
        intent.putExtra("ext_device_des_key", "YOUR_DES_KEY");
    }

    /**
     * Device type outranks the tag. A lamp is never a doorbell event and a lock-bell always is;
     * otherwise only the tags lock_abnormal, lock_alarm and doorbell count. Example: a lamp device
     * with tag doorbell returns false.
     */
    public boolean isDoorbellEvent() {
        if (deviceItem != null && DeviceTypeHelper.isLamp(deviceItem.device_type)) {
            return false;
        }
        if (deviceItem != null && DeviceTypeHelper.isLockBell(deviceItem.device_type)) {
            return true;
        }
        return eventMessage != null && (TextUtils.equals(eventMessage.getTag(), "lock_abnormal")
                || TextUtils.equals(eventMessage.getTag(), "lock_alarm")
                || TextUtils.equals(eventMessage.getTag(), "doorbell"));
    }

    /**
     * Order matters here: settings must exist before requestDeviceInfo, because
     * syncSettingsFromDevice does nothing while settings is null. With no event message in the
     * Intent, init returns before any lookup, so the callback is never posted.
     */
    public void init(Intent intent, Runnable callback) {
        pushOrigin = intent.getIntExtra(EXTRA_PUSH_ORIGIN, 0);

        desKey = intent.getStringExtra("ext_device_des_key");
        eventMessage = intent.getParcelableExtra("ext_event_message");
        deviceItem = intent.getParcelableExtra(EXTRA_DEVICE);

        if (eventMessage == null) {
            return;
        }

        // Rotation and the AI flag are read from local storage keyed by the event's uuid.
        rotation = DeviceTypeStorage.readDeviceRotation(context, eventMessage.getUuid());
        boolean hasAiService = DeviceTypeStorage.readAI(context, eventMessage.getUuid());

        //处理切图
        displayType = DISPLAY_DEFAULT;
        TgLogger.infoWithProcess(TAG, "init: origin = " + pushOrigin);
        TgLogger.infoWithProcess(TAG, "init: isPay = " + isPaid());
        TgLogger.infoWithProcess(TAG, "init: desKey = " + (TextUtils.isEmpty(desKey) ? desKey : "***"));
        TgLogger.infoWithProcess(TAG, "init: eventMessage = " + eventMessage);
        TgLogger.infoWithProcess(TAG, "init: rotation = " + rotation);
        TgLogger.infoWithProcess(TAG, "init: mDeviceItem = " + deviceItem);
        TgLogger.infoWithProcess(TAG, "init: hasAiService = " + hasAiService);

        // Decision order: an AI-tagged event from an IPC category gets DISPLAY_AI when no AI
        // service is stored. Otherwise an image that is not a sensor alert or notice gets
        // DISPLAY_POS if it has a pos value and DISPLAY_IMAGE if not. Everything else stays
        // default. Example: tag tempL with an image path gives DISPLAY_DEFAULT.
        if (eventMessage.isIs_ai_tag() && !hasAiService && isIpcCategory(eventMessage.getCategory())) {
            displayType = DISPLAY_AI;
        } else if (!TextUtils.isEmpty(eventMessage.getImage_path())
                && !MessageTypeRegistry.isSensorAlert(eventMessage.getTag()) && !TextUtils.equals(eventMessage.getMessage_type(), "notice")) {
            if (!TextUtils.isEmpty(eventMessage.getPos())) {
                displayType = DISPLAY_POS;
            } else if (isPaid()) {
                displayType = DISPLAY_IMAGE;
            } else {
                displayType = DISPLAY_IMAGE;
            }
        } else {
            displayType = DISPLAY_DEFAULT;
        }
        TgLogger.infoWithProcess(TAG, "init: displayType = " + displayType);

        // Loads the first stored settings row whose uuid matches the event. Any throwable from the
        // query is caught and leaves settings as it was.
        Box<DeviceSettingsInfo> box = ObjectBoxUtil.getDeviceSettingsInfoBox();
        try {
            settings = box.query().equal(DeviceSettingsInfo_.uuid, eventMessage.getUuid()).build().findFirst();
        } catch (Throwable e) {
        }

        // A new settings object is used when nothing is stored, so the later sync always has a
        // target.
        if (settings == null) {
            settings = new DeviceSettingsInfo();
        }

        requestDeviceInfo(callback);
    }

    /**
     * Checks run in order and the first match decides. Lamps, cars and 4G devices return false,
     * and so does a lock-bell whose attrs service is audio-pic or only-pic. A bird feeder needs it
     * when ai_server_data is null. Any other device needs it only while online with null
     * server_data. Example: an offline camera returns false.
     */
    public boolean needsServiceSubscription() {
        if (deviceItem == null) return false;

        if (deviceItem.isLamp()) return false;

        if (deviceItem.isCar()) return false;

        if (deviceItem.is4GDevice()) return false;

        if (deviceItem.device_type != null && DeviceTypeHelper.isLockBell(deviceItem.device_type)) {
            if (matchesAttr(deviceItem.attrs, "service", "audio-pic")
                    || matchesAttr(deviceItem.attrs, "service", "only-pic")) {
                return false;
            }
        }

        if (deviceItem.device_type != null && DeviceTypeHelper.isBirdFeeder(deviceItem.device_type)) {
            return deviceItem.ai_server_data == null;
        }

        return isDeviceOnline() && deviceItem.server_data == null;
    }

    /**
     * True when there is no event, or when its device id is empty or the string 0.
     */
    public boolean hasNoDeviceId() {
        return eventMessage == null || ("0".equals(eventMessage.getDevice_id()) || TextUtils.isEmpty(eventMessage.getDevice_id()));
    }

    /**
     * Returns the current event to the caller with RESULT_OK. For a push origin, the exit
     * animation is set right after finish so it applies to this closing transition.
     */
    public void finishWithResult(Activity activity) {
        if (activity == null) {
            return;
        }

        Intent data = new Intent();
        data.putExtra("ext_event_message", eventMessage);
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
        if (pushOrigin == ORIGIN_PUSH) {
            activity.overridePendingTransition(0, R.anim.push_botton_out);
        }
    }

    /**
     * Needs a known device; doorbell events and passive doorbell devices both return false.
     */
    public boolean canPlay() {
        if (deviceItem == null) {
            return false;
        }
        if (isDoorbellEvent()) {
            return false;
        }
        if (deviceItem != null && DeviceTypeHelper.isPassiveDoorBellDevice(deviceItem.device_type)) {
            return false;
        }
        return true;
    }

    /**
     * Case-insensitive substring test, so categories such as IPC or ipc-cam match; a null or empty
     * category gives false.
     */
    private boolean isIpcCategory(String category) {
        return !StringUtils.isEmpty(category) && category.toLowerCase().contains("ipc");
    }

    public DeviceItem getDevice() {
        return deviceItem;
    }

    public boolean isDeviceOnline() {
        return deviceItem != null && deviceItem.is_online == 1;
    }

    /**
     * is_pay equal to 1 means paid; the event message must be non-null when this is called.
     */
    public boolean isPaid() {
        return eventMessage.getIs_pay() == 1;
    }

    public int getRotation() {
        return rotation;
    }

    public DeviceSettingsInfo getDeviceSettings() {
        return settings;
    }

    public MessageDataBean.ItemsBean getEventMessage() {
        return eventMessage;
    }

    /**
     * Replaces only the event; displayType, rotation and settings keep the values computed by
     * init.
     */
    public void setEventMessage(MessageDataBean.ItemsBean eventMessage) {
        this.eventMessage = eventMessage;
    }

    public int getDisplayType() {
        return displayType;
    }

    /**
     * Returns the Intent's key until a device sync replaces it.
     */
    public String getDesKey() {
        return desKey;
    }

    /**
     * Gives the same result as isPaid.
     */
    public boolean isPaidEvent() {
        return isPaid();
    }
}
