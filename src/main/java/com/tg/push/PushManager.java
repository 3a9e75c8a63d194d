/*
 * Chooses one push provider for the device, creates the app's notification channels and reports
 * the resulting push id. initPush creates the channels first. init then picks a BasePusher by
 * device brand, enabled flags, Play services availability and locale, and stores it in the static
 * pusher that getPusher and managerService expose. Registration results come back through a
 * TGCommonCallback: an FCM failure disables FCM and runs selection again, while success or a final
 * failure reaches the OnPushIdUpdateCallback. The setters feed flags that init reads, so they must
 * be called before initPush; updatePushID later uploads the id to the backend.
 */
package com.tg.push;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.heytap.msp.push.HeytapPushManager;
import com.brirolin.base.toolkit.DeviceUtils;
import com.brirolin.base.toolkit.ProcessUtils;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.core.backend.service.request.HttpResponse;
import com.brirolin.core.backend.service.request.RequestFactory;
import com.tg.appcommon.android.TgLogger;
import com.tg.push.initialization.MessagePush;
import com.tg.push.initialization.PushingConfiguration;
import com.vivo.push.PushClient;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class PushManager {
    public static final String CHANNEL_ID_CALL = "bell_ring";
    public static final String TAG = "MessagePush_PushManager#";
    /**
     * Supplied from outside through setHuaweiPushImpl; on Huawei devices init uses this instance
     * as-is instead of constructing a pusher.
     */
    private static BasePusher huaweiPushImpl;
    /**
     * The single active pusher, replaced by init, resetPusher and the FCM fallback; it stays null
     * until init runs in the main process.
     */
    static BasePusher pusher;
    private static boolean googlePlayChannel = false;
    private static boolean integratedWithFcm = false;
    /**
     * Starts true and is only ever set to false, by the FCM failure path in initPushChannel, so
     * the FCM fallback runs at most once per process.
     */
    private static boolean enableFcmPush = true;
    private static OnPushIdUpdateCallback onPushIdUpdateCallback;

    /**
     * Builds five channels and registers them on Android O and later; on older versions nothing
     * happens. Ids for channels two to four come from getChannelIdWithPhone, and the fifth comes
     * from getChannelIdCall.
     */
    private static void createNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 创建通知管理器
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // 创建通知渠道列表
            NotificationChannel notificationChannel1 = createNotificationChannelInfo(context, "1", R.string.notification_channel_user, R.string.notification_description_user);
            NotificationChannel notificationChannel2 = createNotificationChannelInfo(context, getChannelIdWithPhone(context, "iot", "pre54"), R.string.notification_channel_event, R.string.notification_description_event);
            NotificationChannel notificationChannel3 = createNotificationChannelInfo(context, getChannelIdWithPhone(context, "service", "pre72"), R.string.notification_channel_service, R.string.notification_description_service);
            NotificationChannel notificationChannel4 = createNotificationChannelInfo(context, getChannelIdWithPhone(context, "user", "pre61"), R.string.notification_channel, R.string.notification_description);
            // getChannelIdCall can return null on Huawei and Xiaomi devices;
            // createNotificationChannelInfo then returns null, and the check below skips that
            // channel.
            NotificationChannel notificationChannel5 = createNotificationChannelInfo(context, getChannelIdCall(context), R.string.notification_channel_system_call, R.string.notification_description_system_call);
            // 注册通知渠道
            try {
                // Registration stops at the first exception, which is only logged, so channels
                // after a failing one are not created.
                notificationManager.createNotificationChannel(notificationChannel1);
                notificationManager.createNotificationChannel(notificationChannel2);
                notificationManager.createNotificationChannel(notificationChannel3);
                notificationManager.createNotificationChannel(notificationChannel4);
                if (notificationChannel5 != null) {
                    notificationManager.createNotificationChannel(notificationChannel5);
                }
            } catch (Exception e) {
                TgLogger.infoWithProcess(TAG, "[createNotificationChannel ] ... failer");
            }

        }
    }

    /**
     * 创建通知渠道
     *
     * @param context 上下文
     * @param name    名称
     */
    private static NotificationChannel createNotificationChannelInfo(Context context, String name, int idsName, int idsDescription) {
        // 创建通知渠道 建议使用 string.xml 方式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !TextUtils.isEmpty(name)) {

            String nameDes = context.getResources().getString(idsName);
            String descriptionDes = context.getResources().getString(idsDescription);
            NotificationChannel channel = new NotificationChannel(name, nameDes, NotificationManager.IMPORTANCE_MAX);
            channel.setDescription(descriptionDes);
            channel.enableLights(true);
            channel.setLightColor(android.graphics.Color.RED);
            channel.enableVibration(true);
            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            return channel;
        }
        return null;
    }

    /**
     * 获取通道号
     *
     * @param context 上下文
     * @param name    名称
     * @return 通道号
     */
    private static String getChannelId(Context context, String name) {
        String channelId = name;
        // On Xiaomi devices the id is wrapped with the package name: name bell_ring in package
        // com.example.app gives mipush|com.example.app|bell_ring. Other brands use the name
        // unchanged.
        if (DeviceUtils.isXiaomi()) {
            channelId = String.format("mipush|%s|%s", context.getPackageName(), name);
        }
        return channelId;
    }

    /**
     * Other brands get bell_ring. Huawei and Xiaomi reuse an existing channel instead, and return
     * null below Android O or when no channel matches.
     */
    public static String getChannelIdCall(Context context) {
        if (!DeviceUtils.isHuawei() && !DeviceUtils.isXiaomi()) {
            return getChannelId(context, CHANNEL_ID_CALL);
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return null;
        }
        // Scans the app's existing channels and returns the first match: on Huawei an id starting
        // with com.huawei.android.pushagent, on Xiaomi an id ending with bell_ring, such as the
        // mipush|<package>|bell_ring form built by getChannelId.
        List<NotificationChannel> list = notificationManager.getNotificationChannels();
        for (NotificationChannel notificationChannel : list) {
            TgLogger.infoWithProcess(TAG, "NotificationChannel channel: " + notificationChannel.getId() + " name:" + notificationChannel.getName() + " " + notificationChannel.getDescription());
            if (DeviceUtils.isHuawei() && !TextUtils.isEmpty(notificationChannel.getId()) && notificationChannel.getId().startsWith("com.huawei.android.pushagent")) {
                return notificationChannel.getId();
            }
            if (DeviceUtils.isXiaomi() && !TextUtils.isEmpty(notificationChannel.getId()) && notificationChannel.getId().endsWith(CHANNEL_ID_CALL)) {
                return notificationChannel.getId();
            }
        }
        return null;
    }

    /**
     * Looks up the id through PushUtils.getBundleValue, with key push.channel.xiaomi.<name> on
     * Xiaomi or push.channel.default.<name> elsewhere. Only the Xiaomi result is then wrapped by
     * getChannelId; for example, name iot reads key push.channel.xiaomi.iot.
     */
    private static String getChannelIdWithPhone(Context context, String name, String phone) {
        if (DeviceUtils.isXiaomi()) {
            String key = "push.channel.xiaomi." + name;
            name = PushUtils.getBundleValue(context, key, phone);
            return getChannelId(context, name);
        } else {
            String key = "push.channel.default." + name;
            return PushUtils.getBundleValue(context, key, phone);
        }
    }

    /**
     * Builds the parameters for the push update request. An empty pushId is replaced by the active
     * pusher's device id, and without a pusher both values are empty strings. For example,
     * getMap("") with a VivoPusher gives push_channel vivo and the registration id from
     * getDeviceId.
     */
    public static HashMap<String, String> getMap(String pushId) {
        HashMap<String, String> map = new HashMap<>();
        PushManagerService pushManagerService = managerService();
        map.put("push_channel", pushManagerService == null ? "" : pushManagerService.getPushChannel());
        if (StringUtils.isEmpty(pushId)) {
            pushId = pushManagerService == null ? "" : pushManagerService.getDeviceId();
        }
        map.put("push_id", pushId);

        return map;
    }

    private static void init(Context context) {
        boolean enablePushThisProcess = ProcessUtils.isMainProcess(context);
        if (!enablePushThisProcess) {
            TgLogger.infoWithProcess(TAG, "[init] ignore for non-main-process");
            return;
        }

        String brand = Build.BRAND;
        TgLogger.infoWithProcess(TAG, "[init] brand = " + brand);
        TgLogger.infoWithProcess(TAG, "[init] huaweiPushImpl = " + huaweiPushImpl);
        // Brands are checked in this order, and the first brand whose PushUtils flag is enabled
        // wins. When googlePlayChannel is set, the Huawei branch is skipped and a Huawei device
        // falls through to the later checks.
        if (DeviceUtils.isHuawei() && PushUtils.isHuaweiEnable(context) && !googlePlayChannel) {
            pusher = huaweiPushImpl;
        } else if (brand.equalsIgnoreCase("vivo") && PushUtils.isVivoEnable(context)) {
            pusher = new VivoPusher();
        } else if (DeviceUtils.isOppoFamily() && PushUtils.isOppoEnable(context)) {
            pusher = new OppoPusher();
        } else if (DeviceUtils.isXiaomi() && PushUtils.isMiEnable(context)) {
            pusher = new XiaoMiPusher();
        } else {
            TgLogger.infoWithProcess(TAG, "[init] not match any brand");

            // The locale country decides isOverSea: CN in any case gives false, so zh_CN always
            // ends in AliyunPusher, while en_US can use FCM.
            Locale locale = context.getResources().getConfiguration().locale;
            boolean isOverSea = !locale.getCountry().equalsIgnoreCase("cn");
            TgLogger.infoWithProcess(TAG, "[init] locale = " + locale);
            TgLogger.infoWithProcess(TAG, "[init] isOverSea = " + isOverSea);

            boolean isGooglePlayAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;

            TgLogger.infoWithProcess(TAG, "[init] isGooglePlayAvailable = " + isGooglePlayAvailable);
            TgLogger.infoWithProcess(TAG, "[init] BuildConfig.IS_FCM_ON = " + integratedWithFcm);
            TgLogger.infoWithProcess(TAG, "[init] BuildConfig.IS_GOOGLE_PLAY = " + googlePlayChannel);
            TgLogger.infoWithProcess(TAG, "[init] enableFcmPush = " + enableFcmPush);
            // FCM needs every condition at once. If any one is false, including enableFcmPush
            // after an earlier FCM failure, AliyunPusher is used.
            if (enableFcmPush && isGooglePlayAvailable && integratedWithFcm && isOverSea && enablePushThisProcess) {
                pusher = new FCMPusher();
            } else {
                pusher = new AliyunPusher();
            }
        }

        TgLogger.infoWithProcess(TAG, "[init] pusher = " + pusher);

        pusher.init(context);

        // Checked after init: an OppoPusher or VivoPusher whose SDK reports no push support is
        // replaced by a newly initialized AliyunPusher.
        boolean isOppoNotSupportPush = pusher instanceof OppoPusher && !HeytapPushManager.isSupportPush();
        boolean isVivoNotSupportPush = pusher instanceof VivoPusher && !PushClient.getInstance(context).isSupport();
        if (isOppoNotSupportPush || isVivoNotSupportPush) {
            pusher = new AliyunPusher();
            pusher.init(context);
        }
        TgLogger.infoWithProcess(TAG, "[init] final pusher = " + pusher);
    }

    public static void initPush(final Context context) {
        TgLogger.infoWithProcess(TAG, "[initPush] ... ");
        createNotificationChannel(context);
        initPushChannel(context);
    }

    /**
     * Registers the pusher chosen by init and routes the outcome. onFailed can call this method
     * once more, after FCM has been disabled.
     */
    private static void initPushChannel(final Context applicationContext) {
        TgLogger.infoWithProcess(TAG, "[initPushChannel] ... ");
        init(applicationContext);
        final PushManagerService pushManagerService = managerService();
        TgLogger.infoWithProcess(TAG, "[initPushChannel] pushManagerService = " + pushManagerService);
        if (pushManagerService != null) {
            pushManagerService.register(applicationContext, new TGCommonCallback() {
                @Override
                public void onSuccess(String id) {
                    TgLogger.infoWithProcess(TAG, "[initPushChannel][onSuccess] response = " + id);
                    TgLogger.infoWithProcess(TAG, "[initPushChannel][onSuccess] push channel = " + pushManagerService.getPushChannel());
                    TgLogger.infoWithProcess(TAG, "[initPushChannel][onSuccess] push_id =  " + id + ", length = " + id.length());
                    // On Huawei, a non-empty id shorter than 64 characters (a 32-character one,
                    // for example) switches to AliyunPusher through resetPusher. The update
                    // callback is not called in this branch, and the new pusher is not registered.
                    if (!TextUtils.isEmpty(id) && id.length() < 64 && DeviceUtils.isHuawei()) {
                        TgLogger.infoWithProcess(TAG, "[initPushChannel][onSuccess] reset push for huawei");
                        resetPusher(applicationContext);
                    } else {
                        TgLogger.infoWithProcess(TAG, "[initPushChannel][onSuccess] notify update , onPushIdUpdateCallback = " + onPushIdUpdateCallback);
                        if (onPushIdUpdateCallback != null) {
                            onPushIdUpdateCallback.onUpdate(id);
                        }
                    }
                }

                @Override
                public void onFailed(String errorCode, String errorMessage) {
                    TgLogger.infoWithProcess(TAG, "[initPushChannel][onFailed] errorCode =  " + errorCode);
                    TgLogger.infoWithProcess(TAG, "[initPushChannel][onFailed] errorMessage =  " + errorMessage);
                    TgLogger.infoWithProcess(TAG, "[initPushChannel][onFailed] current push channel =  " + getPusher());

                    // An FCM failure turns FCM off and repeats init, whose last branch now gives
                    // AliyunPusher. Because enableFcmPush stays false, this branch runs at most
                    // once.
                    if (getPusher() instanceof FCMPusher && enableFcmPush) {
                        TgLogger.infoWithProcess(TAG, "[initPushChannel][onFailed] disable google fcm channel and re-init");
                        enableFcmPush = false;
                        initPushChannel(applicationContext);
                    } else {
                        // Other failures hand an empty id to the callback, so the upload falls
                        // back to the pusher's own id, and report a failed initialization.
                        TgLogger.infoWithProcess(TAG, "[initPushChannel][onFailed] notify update , onPushIdUpdateCallback = " + onPushIdUpdateCallback);
                        if (onPushIdUpdateCallback != null) {
                            onPushIdUpdateCallback.onUpdate("");
                        }
                        MessagePush.INSTANCE.notifyInitializationStatus(
                                new PushingConfiguration(false, errorCode + ", " + errorMessage, "", "")
                        );
                    }
                }
            });
        }
    }

    /**
     * Starts the app's own activity for the push action. Each key of the JSON extraMap is copied
     * as a string extra, plus the title and summary. A parse error is only logged, and the intent
     * is still launched, possibly without those extras.
     */
    public static void launchTargetActivity(final Context context, String title, String summary, String extraMap) {
        final Intent intent = new Intent();
        intent.setPackage(context.getPackageName());
        intent.setAction("com.brirolin.push.action_PUSH");
        intent.addCategory("android.intent.category.DEFAULT");
        try {
            JSONObject msgExtras = JSON.parseObject(extraMap);
            if (msgExtras != null) {
                for (String key : msgExtras.keySet()) {
                    intent.putExtra(key, msgExtras.get(key).toString());
                }
            }
            intent.putExtra("_ALIYUN_NOTIFICATION_TITLE_", title);
            intent.putExtra("_ALIYUN_NOTIFICATION_SUMMARY_", summary);
        } catch (Throwable e) {
            TgLogger.infoWithProcess(TAG, "[onNotificationOpened] error parse map: " + e);
        }

        // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity context
        // such as a receiver.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            // The start is posted to the main thread 500 ms later, so the log below means the
            // start was scheduled, not that the activity opened.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    context.startActivity(intent);
                }
            }, 500L);
            TgLogger.infoWithProcess(TAG, "[onNotificationOpened] finish launch activity");
        } catch (Throwable e) {
            TgLogger.infoWithProcess(TAG, "[onNotificationOpened] error start activity: " + e);
        }
    }

    /**
     * Replaces the active pusher with a newly initialized AliyunPusher, without registering it or
     * checking the process.
     */
    public static void resetPusher(Context context) {
        TgLogger.infoWithProcess(TAG, "[resetPusher] ");
        pusher = new AliyunPusher();
        pusher.init(context);
    }

    /**
     * Uploads the id with getMap's parameters and reports the outcome through MessagePush. The
     * status carries the id as passed: for updatePushID("") the request sends the pusher's device
     * id, but the status reports an empty id.
     */
    public static void updatePushID(String id) {

        PushManagerService pushManagerService = managerService();
        // The channel is read before the request, so the response handler reports the pusher that
        // was active at call time even if it has been replaced since.
        final String channel = pushManagerService == null ? "" : pushManagerService.getPushChannel();

        TgLogger.infoWithProcess(TAG, "[updatePushID] id = " + id);
        TgLogger.infoWithProcess(TAG, "[updatePushID] channel = " + channel);
        final String pushId = id;

        RequestFactory.INSTANCE.newBlankBuilder()
                .setPath("/app/user/push/update")
                .putAllParams(PushManager.getMap(id)).post((HttpResponse response) -> {
            TgLogger.infoWithProcess(TAG, "[updatePushID] response = " + response);
            if (response.isSuccess()) {
                MessagePush.INSTANCE.notifyInitializationStatus(
                        new PushingConfiguration(true, "", channel, pushId)
                );
            } else {
                MessagePush.INSTANCE.notifyInitializationStatus(
                        new PushingConfiguration(false, "Failed to submit " + channel + " # " + pushId + " to remote: " + response.getCode() + ", " + response.getMessage(), channel, pushId)
                );
            }
        });
    }

    public static BasePusher getPusher() {
        return pusher != null ? pusher : null;
    }

    public static boolean isFcm() {
        return pusher != null && pusher instanceof FCMPusher;
    }

    /**
     * The active pusher also serves as the PushManagerService; this returns null before init
     * assigns one.
     */
    public static PushManagerService managerService() {
        return pusher != null ? pusher : null;
    }

    /**
     * Like the other setters, this only changes a field that init reads, so it affects a later
     * initPush. True makes Huawei devices skip huaweiPushImpl.
     */
    public static void setGooglePlayChannel(boolean googlePlayChannel) {
        PushManager.googlePlayChannel = googlePlayChannel;
    }

    public static void setHuaweiPushImpl(BasePusher huaweiPushImpl) {
        PushManager.huaweiPushImpl = huaweiPushImpl;
    }

    public static void setIntegratedWithFcm(boolean integratedWithFcm) {
        PushManager.integratedWithFcm = integratedWithFcm;
    }

    public static void setOnPushIdUpdateCallback(OnPushIdUpdateCallback onPushIdUpdateCallback) {
        PushManager.onPushIdUpdateCallback = onPushIdUpdateCallback;
    }


    /**
     * Receives the push id on success, or an empty id when registration finally fails.
     */
    public interface OnPushIdUpdateCallback {
        void onUpdate(String id);
    }
}
