/*
 * Hosts the socket connection in a service. Both a start and a bind read the user id, icon id and
 * notification texts from the intent. The user id goes to the SocketIoManager singleton, which
 * then connects and gets this service as its heartbeat listener. A bind returns the binder of the
 * manager's Messenger, so clients talk to the manager by message. Destroying the service destroys
 * the manager.
 */
package com.brirolin.module.socket;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.tg.appcommon.android.TgLogger;

public class SocketIoConnectionService extends Service implements HeartBeatTimer.HeartBeatListener {

    // Constants
    public static final String EXTRA_USER_ID = "EXT_USER_ID";
    /**
     * These keys must match the extras the launcher puts on the intent.
     */
    public static final String EXTRA_NOTIFICATION_SUB_TITLE = "EXT_NOTIFICATION_SUB_TITLE";
    public static final String EXTRA_NOTIFICATION_TITLE = "EXT_NOTIFICATION_TITLE";
    public static final String EXTRA_NOTIFICATION_RES_ID = "EXT_NOTIFICATION_RES_ID";

    // Variables
    protected int notificationIconResId = 0;
    /**
     * These are null when the intent lacks the extras, and the foreground subclass then uses
     * fallback text.
     */
    protected String notificationTitle;
    protected String notificationSubTitle;

    @Override
    public void onHeartBeat() {
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // Binding alone is enough to connect, because the intent is handled here too.
        handleStartIntent(intent);
        return SocketIoManager.getInstance(this).getMessenger().getBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        TgLogger.infoWithProcess(getLogTag(), "onCreate");
    }

    @Override
    public void onDestroy() {
        TgLogger.infoWithProcess(getLogTag(), "onDestroy");
        super.onDestroy();
        SocketIoManager.getInstance(this).destroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleStartIntent(intent);
        // With START_STICKY the system may recreate the service and call this with a null intent.
        // In that case the user id and icon id stay 0.
        return START_STICKY;
    }

    private void handleStartIntent(Intent intent) {
        int userId = 0;
        // The icon id is reset on every call. The titles keep their previous values when the
        // intent is null.
        notificationIconResId = 0;
        if (intent != null) {
            userId = intent.getIntExtra(EXTRA_USER_ID, 0);
        }

        if (intent != null) {
            notificationIconResId = intent.getIntExtra(EXTRA_NOTIFICATION_RES_ID, 0);
        }

        if (intent != null) {
            notificationTitle = intent.getStringExtra(EXTRA_NOTIFICATION_TITLE);
            notificationSubTitle = intent.getStringExtra(EXTRA_NOTIFICATION_SUB_TITLE);
        }

        TgLogger.infoWithProcess(getLogTag(), "BinderPool onStartCommand userId = " + userId);
        TgLogger.infoWithProcess(getLogTag(), "BinderPool onStartCommand notificationIconResId = " + notificationIconResId);
        // The user id is set before connect, and the listener is registered only after connect.
        SocketIoManager.getInstance(this).setUserId(userId);
        SocketIoManager.getInstance(this).connect();
        SocketIoManager.getInstance(this).setHeartBeatListener(this);
    }

    protected String getLogTag() {
        return "_PersistentConnection_SocketIoConnectionService";
    }
}
