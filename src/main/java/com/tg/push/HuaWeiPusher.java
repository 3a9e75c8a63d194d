/*
 * Pusher for the "huawei" channel: init only calls BasePusher, and register neither registers nor
 * calls the callback, so getDeviceId returns BasePusher's value unless deviceId is set elsewhere.
 */
package com.tg.push;

import android.content.Context;
import android.text.TextUtils;

public class HuaWeiPusher extends BasePusher {

    private final static String TAG = "MessagePush_PushManager#HuaWeiPusher";

    @Override
    public String getPushChannel() {
        return "huawei";
    }

    @Override
    public void init(Context context) {
        super.init(context);
    }

    @Override
    public void register(Context context, TGCommonCallback callback) {

    }

    @Override
    public String getDeviceId() {
        if (TextUtils.isEmpty(deviceId)) {
            return super.getDeviceId();
        }
        return deviceId;
    }
}
