package com.tg.push;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * Push helpers for intents that opened the app.
 */
public class TGPushUtils {

    /**
     * A notification opened through the vendor channels (vivo and the others that hand their
     * payload over as extras) carries the push payload's message type, under "message_type" or
     * "message_type_google": the same keys the device list reads the payload from.
     */
    public static boolean isIntentContainsVivoMessage(Intent intent) {
        if (intent == null) {
            return false;
        }
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return false;
        }
        return !TextUtils.isEmpty(extras.getString("message_type")) || !TextUtils.isEmpty(extras.getString("message_type_google"));
    }
}
