/*
 * Pusher for the "oppo" channel using HeytapPushManager. init initialises the SDK. register reads
 * the app key and secret from the manifest meta-data, removes an "oppo_" prefix, and registers
 * only when both are non-empty; response code 0 means success and any other code means an error.
 * getDeviceId reads the register id from the SDK on each call.
 */
package com.tg.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.BaseBundle;
import android.text.TextUtils;

import com.heytap.msp.push.HeytapPushManager;
import com.heytap.msp.push.callback.ICallBackResultService;
import com.tg.appcommon.android.TgLogger;

public class OppoPusher extends BasePusher {

    private final static String TAG = "MessagePush_PushManager#OppoPusher";

    @Override
    public String getPushChannel() {
        return "oppo";
    }

    @Override
    public void init(Context context) {
        super.init(context);
        HeytapPushManager.init(context, false);

    }

    @Override
    public void register(Context context, TGCommonCallback callback) {

        try {
            // Reads through the inherited context field, not the parameter, so that field must
            // already be set. GET_META_DATA is required for appInfo.metaData to be filled.
            ApplicationInfo appInfo = this.context.getPackageManager().getApplicationInfo(this.context.getPackageName(), PackageManager.GET_META_DATA);
            if(null != appInfo){
                BaseBundle metaData = appInfo.metaData;
                if(null != metaData){
                    // A missing or non-string value gives "", so trim never gets null.
                    String oppoAppKey = metaData.getString("com.oppo.push.apikey", "").trim();
                    String oppoAppSecret = metaData.getString("com.oppo.push.appsecret", "").trim();
                    // 去掉 "oppo_" 前缀
                    oppoAppKey = TextUtils.isEmpty(oppoAppKey) ? oppoAppKey : oppoAppKey.replace("oppo_", "");
                    // replace removes every "oppo_", not only a leading one: oppo_abc becomes abc.
                    oppoAppSecret = TextUtils.isEmpty(oppoAppSecret) ? oppoAppSecret : oppoAppSecret.replace("oppo_", "");
                    TgLogger.infoWithProcess(TAG, "[register] oppoAppKey = " + oppoAppKey);
                    // The secret is masked in the log; only whether it is present is shown.
                    TgLogger.infoWithProcess(TAG, "[register] oppoAppSecret = " + (TextUtils.isEmpty(oppoAppSecret) ? "" : "***"));

                    // If either value is empty nothing is registered and the callback is never
                    // called.
                    if (!TextUtils.isEmpty(oppoAppKey) && !TextUtils.isEmpty(oppoAppSecret)) {
                        HeytapPushManager.register(context, oppoAppKey, oppoAppSecret, new ICallBackResultService() {
                            @Override
                            public void onRegister(int responseCode, String registerID) {

                                TgLogger.infoWithProcess(TAG, "[register][onRegister] responseCode = " + responseCode);
                                TgLogger.infoWithProcess(TAG, "[register][onRegister] registerID = " + registerID);

                                // The registerID is passed on but not cached; getDeviceId asks the
                                // SDK for it instead.
                                if (responseCode == 0) {
                                    // 注册成功
                                    callback.onSuccess(registerID);
                                } else {
                                    // 注册失败
                                    String ENUM = "see com.heytap.msp.push.mode.ErrorCode";
                                    // The message only points to the SDK's ErrorCode constants;
                                    // the numeric code carries the actual reason.
                                    setErrorMsg(String.valueOf(responseCode), ENUM);
                                    callback.onFailed(String.valueOf(responseCode), ENUM);
                                }
                            }

                            // The remaining callbacks only log their results.
                            @Override
                            public void onUnRegister(int responseCode) {
                                TgLogger.infoWithProcess(TAG, "[register][onUnRegister] responseCode = " + responseCode);
                            }

                            @Override
                            public void onGetPushStatus(final int responseCode, int status) {
                                TgLogger.infoWithProcess(TAG, "[register][onGetPushStatus] responseCode = " + responseCode + ", status = " + status);
                            }

                            @Override
                            public void onGetNotificationStatus(int responseCode, int status) {
                                TgLogger.infoWithProcess(TAG, "[register][onGetNotificationStatus] responseCode = " + responseCode + ", status = " + status);
                            }

                            @Override
                            public void onSetPushTime(int responseCode, String pushTime) {
                                TgLogger.infoWithProcess(TAG, "[register][onSetPushTime] responseCode = " + responseCode + ", pushTime = " + pushTime);
                            }
                        });
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // In this case the callback gets no failure, only a log entry.
            e.printStackTrace();
            TgLogger.infoWithProcess(TAG, "[register][error] e = " + e);
        }
    }

    @Override
    public String getDeviceId() {

        // Each call overwrites the cached value with the SDK's current id, and an empty one falls
        // back to BasePusher.
        deviceId = HeytapPushManager.getRegisterID();
        if (TextUtils.isEmpty(deviceId)) {
            return super.getDeviceId();
        }
        return deviceId;
    }
}
