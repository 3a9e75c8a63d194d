/*
 * Stand-in for the Xiaomi push SDK's receiver (not served by Maven Central). The SDK stand-in and
 * pushes reach the app's subclass as the broadcast ACTION with the extra "mipush_type":
 * "command" (extras "command", "argument", "result_code", "reason"), "arrived" or "clicked"
 * (extras "title", "description", "content").
 */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.xiaomi.mipush.RECEIVE_MESSAGE";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ACTION.equals(intent.getAction())) return;
        String type = intent.getStringExtra("mipush_type");
        if ("command".equals(type)) {
            List<String> args = new ArrayList<>();
            if (intent.getStringExtra("argument") != null) args.add(intent.getStringExtra("argument"));
            MiPushCommandMessage message = new MiPushCommandMessage(intent.getStringExtra("command"), args,
                    intent.getLongExtra("result_code", 0L), intent.getStringExtra("reason"));
            onCommandResult(context, message);
            if ("register".equals(message.getCommand())) onReceiveRegisterResult(context, message);
            return;
        }
        MiPushMessage message = new MiPushMessage(intent.getStringExtra("title"),
                intent.getStringExtra("description"), intent.getStringExtra("content"));
        if ("arrived".equals(type)) {
            onNotificationMessageArrived(context, message);
        } else if ("clicked".equals(type)) {
            onNotificationMessageClicked(context, message);
        }
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
