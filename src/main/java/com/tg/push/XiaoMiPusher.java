/*
 * Registers the app with the Xiaomi push SDK using an ID and key read from the manifest metadata,
 * and reports the resulting registration ID through the supplied callback. register stores the
 * callback, requests a token, then registers and enables push. The token callback and getDeviceId
 * both read the registration ID from the SDK into the inherited deviceId field, and getDeviceId
 * falls back to the base class value when that ID is empty.
 */
package com.tg.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.BaseBundle;
import android.text.TextUtils;

import com.tg.appcommon.android.TgLogger;
import com.xiaomi.mipush.sdk.MiPushClient;

public class XiaoMiPusher extends BasePusher{

    private static final String TAG = "MessagePush_PushManager#XiaomiPusher";

    @Override
    public void register(Context context, TGCommonCallback callback) {
        // Stored in the inherited field as the first step, so it is kept even when registration
        // stops early.
        this.pushCallback = callback;
        try {
            // 上下文数据
            Context ctx = this.context;
            ApplicationInfo ai = ctx.getPackageManager().getApplicationInfo(
                    ctx.getPackageName(), PackageManager.GET_META_DATA);
            if(ai != null){
                BaseBundle bundle = ai.metaData;
                if (bundle != null) {
                    String miAppID = bundle.getString("com.mi.push.api_id", "").trim();
                    String miAppKey = bundle.getString("com.mi.push.app_key", "").trim();
                    if (!TextUtils.isEmpty(miAppID)) {
                        // replace removes every occurrence of "mi_", not only a leading one:
                        // "mi_12345" becomes "12345".
                        miAppID = miAppID.replace("mi_", "");
                    }
                    if (!TextUtils.isEmpty(miAppKey)) {
                        miAppKey = miAppKey.replace("mi_", "");
                    }
                    TgLogger.infoWithProcess(TAG,"[register] miAppID = " + miAppID);
                    TgLogger.infoWithProcess(TAG,"[register] miAppKey = " + miAppKey);
                    // If either value is empty after trimming, nothing is registered and the
                    // callback is not invoked.
                    if (!TextUtils.isEmpty(miAppID) && !TextUtils.isEmpty(miAppKey)) {
                        MiPushClient.registerToken(context, miAppID, miAppKey, null, new MiPushClient.UPSRegisterCallBack() {
                            @Override
                            public void onResult(MiPushClient.TokenResult tokenResult) {
                                TgLogger.infoWithProcess(TAG,"[onResult] ret = " + tokenResult.getResultCode());
                                TgLogger.infoWithProcess(TAG,"[onResult] token = " + tokenResult.getToken());
                                // The registration ID is read back from the SDK rather than taken
                                // from tokenResult; an empty one is reported as a failure, with
                                // the numeric result code as a string and an empty message.
                                deviceId = MiPushClient.getRegId(XiaoMiPusher.this.context);
                                if(TextUtils.isEmpty(deviceId))
                                    callback.onFailed(tokenResult.getResultCode()+"","");
                                else
                                    callback.onSuccess(deviceId);
                            }
                        });
                        MiPushClient.registerPush(context, miAppID, miAppKey);
                        MiPushClient.enablePush(context);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package entry is only printed; the callback is not called on this path.
            e.printStackTrace();
        }
    }

    @Override
    public String getPushChannel() {
        return "xiaomi";
    }

    @Override
    public String getDeviceId() {
        // Reads the ID fresh on every call and caches it in deviceId; an empty ID defers to the
        // base class result.
        deviceId = MiPushClient.getRegId(context);
        if(TextUtils.isEmpty(deviceId))
            return super.getDeviceId();
        else
            return deviceId;
    }
}
