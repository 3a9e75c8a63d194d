/*
 * Starts and stops the socket connection service through static helpers. A flag stored in a
 * private preferences file chooses between the foreground and plain service class. launchService
 * builds the intent with the user and notification extras and hands it to RtcProcessClient to
 * connect. destroyService asks RtcProcessClient to disconnect. sendDestroyBroadcast sends an
 * intent with a fixed action.
 */
package com.brirolin.module.socket;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.brirolin.module.camera.webrtc.RtcProcessClient;
import com.tg.appcommon.android.TgLogger;

/**
 * 进程启动器
 */
public class SocketIoLauncher {

    private static final String PREFS_NAME = "SocketIoLauncherFile";
    private static final String PREF_KEY_USE_FOREGROUND = "SP_KEY_USE_FOREGROUND";

    public static boolean isUseForeground(Context context){
        // A null context or a missing key both give false, so the plain service is the default.
        if (context == null) return false;
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_KEY_USE_FOREGROUND, false);
    }

    public static void setUseForeground(Context context, boolean useForeground){
        // Unlike isUseForeground, this needs a non-null context. commit writes synchronously, so
        // the next launchService sees the new value.
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(PREF_KEY_USE_FOREGROUND, useForeground);
        editor.commit();
    }

    /**
     * 启动服务
     */
    public static void launchService(Context context, int userId, int notificationIconResId, String notificationTitle, String notificationSubTitle) {
        // Any failure is only logged, so the caller never learns that the launch failed.
        try {
            boolean useForeground = isUseForeground(context);
            TgLogger.infoWithProcess("_PersistentConnection_SocketIoManager", "launchService: useForeground = " + useForeground);

            // The flag is read on each launch, so changing it affects only later launches.
            Intent intent = new Intent(context, useForeground ? SocketIoConnectionForegroundService.class : SocketIoConnectionService.class);
            intent.putExtra(SocketIoConnectionService.EXTRA_USER_ID, userId);
            intent.putExtra(SocketIoConnectionService.EXTRA_NOTIFICATION_RES_ID, notificationIconResId);
            intent.putExtra(SocketIoConnectionService.EXTRA_NOTIFICATION_TITLE, notificationTitle);
            intent.putExtra(SocketIoConnectionService.EXTRA_NOTIFICATION_SUB_TITLE, notificationSubTitle);
            RtcProcessClient.getInstance().connectService(context, intent);
        } catch (Exception e) {
            TgLogger.infoWithProcess("_PersistentConnection_SocketIoManager", "launchService: error " + Log.getStackTraceString(e));
        }
    }

    /**
     * 关闭服务
     */
    static void destroyService(Context context) {
        try {
            // The flag is read here only for the log line; the disconnect does not depend on it.
            TgLogger.infoWithProcess("_PersistentConnection_SocketIoManager", "destroyService: useForeground = " + isUseForeground(context));
            RtcProcessClient.getInstance().disconnectService(context);
        } catch (Exception e) {
            TgLogger.infoWithProcess("_PersistentConnection_SocketIoManager", "destroyService: error " + Log.getStackTraceString(e));
        }
    }

    /**
     * 关闭长连接服务
     */
    public static void sendDestroyBroadcast(Context context) {
        // A null context is ignored without any log.
        if (context == null) {
            return;
        }
        Intent intent = new Intent();
        // Only an action is set, with no package or component, so the intent goes to every
        // receiver registered for that action.
        intent.setAction("com.brirolin.socket.io.SOCKET_DESTROY_ACTION");
        context.sendBroadcast(intent);
    }
}
