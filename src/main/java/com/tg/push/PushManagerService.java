package com.tg.push;

import android.content.Context;

/**
 * The chosen push channel as PushManager sees it: its name, the id it got, and registration.
 */
public interface PushManagerService {
    String getPushChannel();

    String getDeviceId();

    void register(Context context, TGCommonCallback callback);
}
