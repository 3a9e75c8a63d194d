package com.tg.push;

import android.content.Context;

/**
 * What the app does with a push: it arrived, or its notification was tapped. extraMap is the
 * payload as a JSON string.
 */
public interface TGPushCallback {
    void onNotificationMessageArrived(Context context, String title, String summary, String extraMap);

    void onNotificationMessageOpened(Context context, String title, String summary, String extraMap);
}
