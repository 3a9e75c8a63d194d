package com.tg.push;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;

/**
 * Hands an FCM message to the app's push receiver, as AliMessageReceiver and XiaoMiPushReceiver
 * do for their channels: the data payload as JSON under "extra", with the title and body.
 */
public class FCMMessageService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        RemoteMessage.Notification notification = message.getNotification();
        Intent intent = new Intent();
        intent.setPackage(getPackageName());
        intent.setAction("com.brirolin.push.action.RECEIVE");
        intent.putExtra("extra", new JSONObject(message.getData()).toString());
        intent.putExtra("title", notification != null ? notification.getTitle() : message.getData().get("title"));
        intent.putExtra("description", notification != null ? notification.getBody() : message.getData().get("description"));
        sendBroadcast(intent);
    }
}
