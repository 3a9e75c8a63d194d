/*
 * Receives callbacks from the Aliyun push SDK's MessageReceiver and passes notification events on
 * to the rest of the app as broadcasts limited to this package. When a notification arrives or is
 * opened, one broadcast is sent with the payload as the "extra" string, under the RECEIVE or
 * NOTIFICATION_OPENED action. Opening also calls PushManager.launchTargetActivity while the static
 * directlyLaunchActivity flag is true. The other callbacks only log.
 */
package com.tg.push;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.tg.appcommon.android.TgLogger;

import java.util.Map;

import org.json.JSONObject;

/**
 * 自定义接收消息器
 */
public class AliMessageReceiver extends MessageReceiver {
    // 消息接收部分的LOG_TAG
    public static final String REC_TAG = "AliMessageReceiver";

    /**
     * 点击通知时是否直接启动目标界面
     */
    public static boolean directlyLaunchActivity = false;

    /**
     * 收到通知后，把 extra 以广播形式转发给本应用
     */
    @Override
    public void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
        TgLogger.infoWithProcess("BrirolinMessageReceiver", "message from ali-push");
        // The extra map is turned into one JSON string, e.g. {type=alarm} is sent as
        // {"type":"alarm"}.
        JSONObject message = new JSONObject(extraMap);
        Intent intent = new Intent();
        // Setting the package keeps the broadcast, and its payload, inside this app.
        intent.setPackage(context.getPackageName());
        intent.setAction("com.brirolin.push.action.RECEIVE");
        intent.putExtra("extra", message.toString());
        context.sendBroadcast(intent);
        Log.i(REC_TAG, "onNotification： " + title + ", summary:" + summary + " extraMap " + message.toString());
    }

    /**
     * Here the SDK passes extras as a string, so they are forwarded unchanged instead of being
     * converted from a map.
     */
    @Override
    public void onNotificationOpened(Context context, String title, String summary, String extraMap) {
        Log.d(REC_TAG, "onNotificationOpened, title: " + title + ", summary: " +
                summary + ", extraMap:" + extraMap);
        Intent intent = new Intent();
        intent.setPackage(context.getPackageName());
        intent.setAction("com.brirolin.push.action.NOTIFICATION_OPENED");
        intent.putExtra("extra", extraMap);
        context.sendBroadcast(intent);

        // 如果是直接跳转的话， 则启动目标界面
        if (directlyLaunchActivity) {
            // This runs after the broadcast, so listeners see the open event even when the target
            // screen is launched too.
            PushManager.launchTargetActivity(context, title, summary, extraMap);
        }
    }

    @Override
    protected void onNotificationRemoved(Context context, String messageId) {
        Log.d(REC_TAG, "onNotificationRemoved");
    }

    @Override
    protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
        Log.d(REC_TAG, "onNotificationClickedWithNoAction, title: " + title + ", summary: " + summary + ", extraMap:" + extraMap);
    }

    @Override
    public void onMessage(Context context, CPushMessage cPushMessage) {
        Log.d(REC_TAG,
                "onMessage, messageId: " + cPushMessage.getMessageId() +
                        ", title: " + cPushMessage.getTitle() +
                        ", content:" + cPushMessage.getContent());
    }

    @Override
    protected void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap,
                                               int openType, String openActivity, String openUrl) {
        Log.d(REC_TAG,
                "onNotificationReceivedInApp" +
                        ", title: " + title +
                        ", summary: " + summary +
                        ", extraMap:" + extraMap +
                        ", openType:" + openType +
                        ", openActivity:" + openActivity +
                        ", openUrl:" + openUrl);
    }

}
