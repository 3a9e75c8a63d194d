/*
 * Receives Xiaomi push SDK callbacks and relays them. Arrived and clicked messages are rebroadcast
 * inside the app with the actions TGCorePushReceiver dispatches on. The register result goes to
 * the callback of the pusher PushManager currently holds. A click can also open the target
 * activity directly.
 */
package com.tg.push;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tg.appcommon.android.TgLogger;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class XiaoMiPushReceiver extends PushMessageReceiver {

    private static final String TAG = "XiaoMiPushReceiver";

    /**
     * When true, a click also calls PushManager.launchTargetActivity, which starts the activity
     * 500 ms later, in addition to the opened broadcast.
     */
    public static boolean directlyLaunchActivity = false;

    /**
     * Packs content, description and title under the keys TGCorePushReceiver reads; setPackage
     * keeps the broadcast within this app.
     */
    private void sendMessage(Context context, MiPushMessage message, String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.setPackage(context.getPackageName());
        intent.putExtra("extra", message.getContent());
        intent.putExtra("description", message.getDescription());
        intent.putExtra("title", message.getTitle());
        context.sendBroadcast(intent);
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        Log.d(TAG, "onCommandResult");
        super.onCommandResult(context, message);
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {
        super.onNotificationMessageArrived(context, miPushMessage);
        TgLogger.infoWithProcess("BrirolinMessageReceiver", "message from xiaomi");
        Log.d(TAG, "onNotificationMessageArrived " + miPushMessage.toString());
        sendMessage(context, miPushMessage, "com.brirolin.push.action.RECEIVE");
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage miPushMessage) {
        Log.d(TAG, "onNotificationMessageClicked " + miPushMessage.toString());
        Log.d(TAG, "onNotificationMessageClicked " + context.getPackageName());
        sendMessage(context, miPushMessage, "com.brirolin.push.action.NOTIFICATION_OPENED");
        if (directlyLaunchActivity) {
            PushManager.launchTargetActivity(context,
                    miPushMessage.getTitle(),
                    miPushMessage.getDescription(),
                    miPushMessage.getContent());
        }
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        Log.d(TAG, "onReceiveRegisterResult");
        String command = message.getCommand();
        List<String> commandArguments = message.getCommandArguments();
        // The token is the first command argument, or null when there are no arguments.
        String token = commandArguments != null && commandArguments.size() > 0 ? commandArguments.get(0) : null;
        // Only the register command is handled, and nothing happens if no pusher or callback
        // exists yet. Result code 0 means success; any other code is recorded with setErrorMsg
        // before the callback fails with the SDK's reason.
        if ("register".equals(command)) {
            BasePusher pusher = PushManager.getPusher();
            if (pusher != null && pusher.getCallback() != null) {
                if (message.getResultCode() == 0L) {
                    pusher.getCallback().onSuccess(token);
                } else {
                    pusher.setErrorMsg(String.valueOf(message.getResultCode()), message.getReason());
                    pusher.getCallback().onFailed(String.valueOf(message.getResultCode()), message.getReason());
                }
            }
        }
    }

}
