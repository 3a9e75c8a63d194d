/*
 * Posts and removes one ongoing call notification under a fixed id. Calling show again replaces
 * the earlier notification, cancel removes exactly that one, and a tap reopens the activity that
 * posted it.
 */
package notification;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.tg.app.R;
import com.tg.push.PushManager;

/**
 * The ongoing-call notification shown while an answered call's screen is in the background; a tap
 * brings the call screen back to the front.
 */
public class VideoCallNotification {
    /**
     * Serves both as the PendingIntent request code and as the notification id, so cancel always
     * matches what show posted.
     */
    private static final int NOTIFICATION_ID = 0x0ca11;

    public static void show(Activity activity, String deviceName) {
        // Targets the caller's own class, and SINGLE_TOP with REORDER_TO_FRONT brings the running
        // instance forward instead of stacking a new one.
        Intent intent = new Intent(activity, activity.getClass())
                .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        PendingIntent contentIntent = PendingIntent.getActivity(activity, NOTIFICATION_ID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        String channelId = PushManager.getChannelIdCall(activity);
        // When getChannelIdCall returns null, the notification goes to the fixed CHANNEL_ID_CALL
        // channel.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(activity, channelId != null ? channelId : PushManager.CHANNEL_ID_CALL)
                .setSmallIcon(R.drawable.ic_launcher_small)
                .setContentTitle(deviceName)
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setOngoing(true)
                .setContentIntent(contentIntent);
        NotificationManagerCompat.from(activity).notify(NOTIFICATION_ID, builder.build());
    }

    public static void cancel(Activity activity) {
        NotificationManagerCompat.from(activity).cancel(NOTIFICATION_ID);
    }
}
