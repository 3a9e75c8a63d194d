/*
 * Base receiver that turns the app's internal push broadcasts, such as those sent by
 * XiaoMiPushReceiver.sendMessage, into TGPushCallback calls. onReceive reads the title, summary
 * and JSON extra string from the intent and dispatches by action: opened and received messages
 * reach the subclass's callbacks, and removals are only logged.
 */
package com.tg.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tg.appcommon.android.TgLogger;

public abstract class TGCorePushReceiver extends BroadcastReceiver implements TGPushCallback {

    private static final String TAG = "TGCorePushReceiverTag";

    @Override
    public void onReceive(Context context, Intent intent) {
        TgLogger.infoWithProcess(TAG, "[TGCorePushReceiver.onReceive] intent = " + intent);
        String action = intent.getAction();
        // The extra keys extra, title and description match those written by
        // XiaoMiPushReceiver.sendMessage; a missing key comes through as null.
        String extraMap = intent.getStringExtra("extra");
        String title = intent.getStringExtra("title");
        String summary = intent.getStringExtra("description");

        TgLogger.infoWithProcess(TAG, "[TGCorePushReceiver.onReceive] action = " + action);
        TgLogger.infoWithProcess(TAG, "[TGCorePushReceiver.onReceive] extraMap = " + extraMap);
        TgLogger.infoWithProcess(TAG, "[TGCorePushReceiver.onReceive] title = " + title);
        TgLogger.infoWithProcess(TAG, "[TGCorePushReceiver.onReceive] summary = " + summary);
        TgLogger.infoWithProcess(TAG, "[TGCorePushReceiver.onReceive]  =================== ");
        TgLogger.infoWithProcess(TAG, "[TGCorePushReceiver.onReceive]  =================== ");
        TgLogger.infoWithProcess(TAG, "[TGCorePushReceiver.onReceive]  =================== ");

        // Actions are compared case-insensitively, and a null or unknown action matches no branch,
        // so nothing happens.
        if ("com.brirolin.push.action.NOTIFICATION_OPENED".equalsIgnoreCase(action)) {
            onNotificationMessageOpened(context, title, summary, extraMap);
        } else if ("com.brirolin.push.action.NOTIFICATION_REMOVED".equalsIgnoreCase(action)) {
            TgLogger.infoWithProcess(TAG, "[TGCorePushReceiver.onReceive] notification removed");
        } else if ("com.brirolin.push.action.RECEIVE".equalsIgnoreCase(action)) {
            onNotificationMessageArrived(context, title, summary, extraMap);
            Log.d("TGPushReceiver", "onReceive2");
        }
    }
}
