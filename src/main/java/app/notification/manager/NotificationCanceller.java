/*
 * Keeps a lazily created singleton with a static list of notification ids. addNotificationId
 * records ids, and cancelAll cancels each one through the system NotificationManager until the
 * list is empty.
 */
package app.notification.manager;

import android.app.NotificationManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class NotificationCanceller {
    private static NotificationCanceller instance;
    private static List<Integer> notificationIds;

    private NotificationCanceller() {
        notificationIds = new ArrayList<>();
    }

    public static NotificationCanceller getInstance() {
        if (instance == null) {
            instance = new NotificationCanceller();
        }
        return instance;
    }

    public void cancelAll(Context context) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Works from the last id backwards, removing each one as it goes. Ids added as 1, 2, 3 are
        // cancelled as 3, 2, 1, and a duplicate id is cancelled once per occurrence.
        while (!notificationIds.isEmpty()) {
            notificationManager.cancel(notificationIds.get(notificationIds.size() - 1));
            notificationIds.remove(notificationIds.size() - 1);
        }
    }

    public void addNotificationId(int id) {
        notificationIds.add(id);
    }
}
