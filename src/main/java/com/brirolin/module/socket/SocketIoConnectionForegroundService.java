/*
 * Runs the socket connection service in the foreground with an ongoing notification. On creation
 * it registers a minimum-importance channel and calls startForeground. It then polls once per
 * second on a static main-thread handler until SocketIoManager reports a connection, and at that
 * point it posts the notification again and stops polling. Each heartbeat also posts the
 * notification again. Title and subtitle come from fields the base class fills from the start
 * intent, with fixed fallback text when they are empty.
 */
package com.brirolin.module.socket;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.tg.appcommon.android.TgLogger;

import java.text.SimpleDateFormat;

/**
 * Socket IO 前台服务
 * 对外提供 Messenger，可与服务本身进行通信
 */
public class SocketIoConnectionForegroundService extends SocketIoConnectionService {

    /**
     * The handler is static, so every instance shares one queue. removeCallbacksAndMessages(null)
     * clears everything queued on it.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    protected String getLogTag() {
        return "_PersistentConnection_SocketIoConnectionForegroundService";
    }

    private void updateNotificationSoon() {
        TgLogger.infoWithProcess(getLogTag(), "updateNotificationSoon: in 1000 ms");
        // Clearing the queue first keeps at most one pending poll.
        mainHandler.removeCallbacksAndMessages(null);
        mainHandler.postDelayed(this::updateNotification, 1000);
    }

    private void showForegroundNotification() {
        String time = new SimpleDateFormat("MM-dd HH:mm:ss").format(System.currentTimeMillis());
        boolean isConnected = SocketIoManager.getInstance(this).isConnected();

        // On the first call from onCreate the start intent has not been read yet, so these fields
        // are still empty. The fallbacks show until the poll posts the notification again.
        String titleText = notificationTitle;
        String subTitleText = notificationSubTitle;
        if (TextUtils.isEmpty(titleText)) {
            titleText = "应用正在待命";
        }
        if (TextUtils.isEmpty(subTitleText)) {
            subTitleText = "有视频呼叫时，可接听通话";
        }
        // The channel id must match the one registered in createNotificationChannel.
        NotificationCompat.Builder foregroundNotificationBuilder = new NotificationCompat.Builder(this, "brirolin_socket_keep_alive_channel")
                .setSmallIcon(notificationIconResId) //小图
                .setOngoing(true)
                .setColor(Color.BLACK)
                .setOnlyAlertOnce(true)
                .setShowWhen(false)
                .setContentTitle(titleText)
                .setContentText(subTitleText)
                .setTicker(titleText);

        // Reusing the same id replaces the existing notification instead of adding a second one.
        startForeground(29428, foregroundNotificationBuilder.build());
    }

    private void createNotificationChannel() {

        NotificationChannelCompat notificationChannelCompat = new NotificationChannelCompat
                .Builder("brirolin_socket_keep_alive_channel", NotificationManagerCompat.IMPORTANCE_MIN)
                .setName("后台消息推送")
                .build();

        NotificationManagerCompat.from(this).createNotificationChannel(notificationChannelCompat);

    }

    /**
     * Acts as a poll loop. While disconnected it schedules itself again; once connected it clears
     * the queue and stops.
     */
    private void updateNotification() {
        boolean isConnected = SocketIoManager.getInstance(this).isConnected();
        TgLogger.infoWithProcess(getLogTag(), "updateNotificationSoon: isConnected = " + isConnected);
        if (isConnected) {
            mainHandler.removeCallbacksAndMessages(null);
            showForegroundNotification();
        } else {
            updateNotificationSoon();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        TgLogger.infoWithProcess(getLogTag(), "onCreate");

        // The channel must exist before startForeground posts into it.
        createNotificationChannel();
        showForegroundNotification();
        updateNotificationSoon();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the notification and drops any queued poll, so updateNotification does not run
        // after the service is gone.
        stopForeground(true);
        mainHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onHeartBeat() {
        super.onHeartBeat();
        showForegroundNotification();
    }
}
