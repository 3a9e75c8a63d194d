package com.tg.push.initialization;

import android.content.Context;

import com.tg.appcommon.android.TgLogger;
import com.tg.push.PushManager;

/**
 * Starts push for the logged-in user: PushManager picks and registers a channel, the id it gets
 * is uploaded to the server, and the caller hears how that ended.
 */
public class MessagePush {
    public static final MessagePush INSTANCE = new MessagePush();
    private static final String TAG = "MessagePush";

    public interface BindingCallback {
        void onBinding(PushingConfiguration configuration);
    }

    private volatile BindingCallback callback;

    private MessagePush() {
    }

    public void requireBinding(Context context, BindingCallback callback) {
        TgLogger.infoWithProcess(TAG, "[requireBinding] ");
        this.callback = callback;
        PushManager.setOnPushIdUpdateCallback(PushManager::updatePushID);
        PushManager.initPush(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    public void notifyInitializationStatus(PushingConfiguration configuration) {
        TgLogger.infoWithProcess(TAG, "[notifyInitializationStatus] " + configuration);
        BindingCallback listener = callback;
        if (listener != null) {
            listener.onBinding(configuration);
        }
    }
}
