/*
 * Posts a persistent notification while HTTP logging is on; tapping it opens
 * HttpInterceptListActivity. The method returns at once when HttpLogInterceptor.enabled is false.
 * Otherwise it builds the tap intent and a low-priority notification that cannot be swiped away,
 * then posts it under one fixed ID, replacing any earlier copy.
 */
package com.brirolin.feature.development.toolkit;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.httplog.HttpLogInterceptor;

public class NetworkRecordNotifier {
    /**
     * A fixed ID means every call targets the same notification slot instead of stacking new ones.
     */
    private final static int NOTIFICATION_ID = 7651;

    public static void showRecordingNotification(Activity activity) {
        if (!HttpLogInterceptor.enabled) return;

        Intent resultIntent = new Intent(activity, HttpInterceptListActivity.class);
        // SINGLE_TOP with CLEAR_TOP reuses an existing list screen and closes any screens above
        // it, instead of starting a second copy.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent;
        // FLAG_IMMUTABLE exists from API level 23 (M); older levels pass no flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent =
                    PendingIntent.getActivity(activity, 0, resultIntent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(activity, 0, resultIntent, 0);
        }
        // Because it is ongoing and not auto-cancelled, the notification stays after a tap and
        // cannot be swiped away; "1" is the channel id passed to the builder.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(activity, "1")
                .setContentTitle("网络请求记录中...")
                .setContentText("点击查看所有网络请求")
                .setSmallIcon(R.drawable.debug_ic_launcher)
                .setOngoing(true)
                .setLargeIcon(BitmapFactory.decodeResource(activity.getResources(),
                        R.drawable.debug_ic_launcher))
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setContentIntent(pendingIntent)
                .setAutoCancel(false);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(activity);
        // Cancelling and then notifying with the same ID removes any old copy before the new one
        // is posted.
        notificationManager.cancel(NOTIFICATION_ID);
        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
    }
}
