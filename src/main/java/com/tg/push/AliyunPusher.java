/*
 * Pusher for the "aliyun" channel, backed by CloudPushService. init rewrites the SDK's crash
 * records through AliYunPushFixer and then calls PushServiceFactory.init. register hands the SDK's
 * device id to the callback or stores the error. getDeviceId asks the SDK on each call and falls
 * back to BasePusher when the id is empty.
 */
package com.tg.push;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.tg.appcommon.android.TgLogger;

public class AliyunPusher extends BasePusher {
    private final static String TAG = "MessagePush_PushManager#AliyunPusher";

    @Override
    public String getPushChannel() {
        return "aliyun";
    }

    @Override
    public void init(Context context) {
        super.init(context);
        //init fix阿里推送崩溃问题
        AliYunPushFixer.modifyAliYunInfo(context);

        PushServiceFactory.init(context);
    }

    @Override
    public void register(Context context, TGCommonCallback callback) {
        TgLogger.infoWithProcess(TAG, "register: start...");
        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        // register relies on init having run first, since it uses the service from
        // PushServiceFactory.
        pushService.register(context, new CommonCallback() {
            @Override
            public void onSuccess(String s) {

                // The onSuccess argument is ignored; the id is read back from the service and
                // cached in the inherited deviceId field.
                deviceId = pushService.getDeviceId();
                callback.onSuccess(deviceId);

                TgLogger.infoWithProcess(TAG, "register: onSuccess deviceId = " + deviceId);
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                TgLogger.infoWithProcess(TAG, "register: onFailed errorCode = " + errorCode);
                TgLogger.infoWithProcess(TAG, "register: onFailed errorMessage = " + errorMessage);

                callback.onFailed(errorCode, errorMessage);
                // The error is also recorded through setErrorMsg, after the caller has been told.
                setErrorMsg(errorCode, errorMessage);
            }
        });
    }

    @Override
    public String getDeviceId() {
        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        // Each call overwrites the cached id, so an empty SDK value also clears it before the
        // fallback.
        deviceId = pushService.getDeviceId();
        if (TextUtils.isEmpty(deviceId)) {
            return super.getDeviceId();
        }
        return deviceId;
    }

}
