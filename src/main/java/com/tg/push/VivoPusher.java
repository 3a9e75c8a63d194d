/*
 * Pusher backed by the vivo PushClient SDK: it reports its registration id as the device id and
 * the channel name vivo.
 */
package com.tg.push;

import android.content.Context;
import android.text.TextUtils;

import com.tg.appcommon.android.TgLogger;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;

public class VivoPusher extends BasePusher {
    private static final String TAG = PushManager.TAG + "VivoPusher";

    @Override
    public String getDeviceId() {
        // Reads the current registration id into the inherited deviceId field on every call; an
        // empty id falls back to BasePusher's getDeviceId.
        deviceId = PushClient.getInstance(context).getRegId();
        if (TextUtils.isEmpty(deviceId)) {
            return super.getDeviceId();
        }
        return deviceId;
    }

    @Override
    public void init(Context context) {
        super.init(context);
        PushClient.getInstance(context).initialize();
    }

    @Override
    public String getPushChannel() {
        return "vivo";
    }

    @Override
    public void register(final Context context, final TGCommonCallback callback) {
        // turnOnPush reports a state code. State 0 passes the current registration id to the
        // callback; any other state becomes the error code, which is sent to the callback and
        // recorded with setErrorMsg.
        PushClient.getInstance(context).turnOnPush(new IPushActionListener() {
            @Override
            public void onStateChanged(int state) {
                TgLogger.infoWithProcess(TAG, "[register] state = " + state);
                if (state == 0) {
                    String regId = PushClient.getInstance(context).getRegId();
                    TgLogger.infoWithProcess(TAG, "[register] token = " + regId);
                    callback.onSuccess(regId);
                } else {
                    callback.onFailed(String.valueOf(state), "Failed");
                    setErrorMsg(String.valueOf(state), "Failed");
                }
            }
        });
    }
}
