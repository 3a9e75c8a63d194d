/*
 * Turns incoming push payloads into app actions. On arrival it parses the JSON extra map into a
 * PushEventBean, drops a repeat of the last event, then either launches a video call or, for
 * ordinary messages, posts a notification on the FCM channel and sends a broadcast chosen by
 * alert_type. On a tap it rebuilds a minimal DeviceItem from the payload and routes through
 * openNotificationActivity. That method drops events for another signed-in user and sends the user
 * to a call, a sharing web page or the message player. The static lastEventBean is the only state
 * shared between calls.
 */
package com.tg.app.push;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.brirolin.base.toolkit.PreferenceUtils;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.TimeUtils;
import com.tg.app.activity.CloudServiceActivity;
import com.tg.app.activity.device.DeviceListActivity;
import com.tg.app.util.AnalyticsUtil;
import com.tg.appcommon.android.AppContextHolder;
import com.tg.appcommon.android.TgLogger;
import com.tg.appcommon.helper.LogoutManager;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.http.entity.MessageDataBean;
import com.tg.data.http.entity.PushEventBean;
import com.tg.message.msg.MessagePlayActivity;
import com.tg.push.PushManager;
import com.tg.push.TGCorePushReceiver;

import app.videocall.VideoChatLauncher;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BrirolinMessageReceiver extends TGCorePushReceiver {
    public static final String TAG = "BrirolinMessageReceiver";
    /**
     * Last non-null event seen by onNotificationMessageArrived, used for duplicate detection. It
     * is static, so it lasts for the process, and only one event is remembered: the sequence A, B,
     * A processes the second A again.
     */
    private static PushEventBean lastEventBean;

    /**
     * Copies only String, Double, Integer and Float values; entries of any other type, such as
     * Long, Boolean or nested maps, are left out of the bundle without notice.
     */
    public static Bundle mapToBundle(Map<String, Object> map) throws Exception {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            if (entry.getValue() instanceof String) {
                bundle.putString(entry.getKey(), (String) entry.getValue());
            } else if (entry.getValue() instanceof Double) {
                bundle.putDouble(entry.getKey(), (Double) entry.getValue());
            } else if (entry.getValue() instanceof Integer) {
                bundle.putInt(entry.getKey(), (Integer) entry.getValue());
            } else if (entry.getValue() instanceof Float) {
                bundle.putFloat(entry.getKey(), (Float) entry.getValue());
            }
        }
        return bundle;
    }

    /**
     * Maps the push event onto a MessageDataBean.ItemsBean and opens MessagePlayActivity with a
     * slide animation. NEW_TASK lets a non-activity context start it, and CLEAR_TOP reuses a
     * player already in the task.
     */
    public static void startMessagePlayActivity(Context context, PushEventBean eventBean, DeviceItem item) {
        MessageDataBean.ItemsBean data = new MessageDataBean.ItemsBean();
        data.setStart_time(eventBean.start_time);
        data.setStart_ts(eventBean.start_ts);
        data.setTag(eventBean.tag);
        data.setUuid(eventBean.uuid);
        data.setMessage_type(eventBean.message_type);
        data.setIs_ai_tag(eventBean.is_ai_tag);
        data.setIs_pay(eventBean.is_pay);
        data.setRequestid(eventBean.requestid);
        data.setSimilarityDegree(eventBean.similarity_degree);

        // similarityDegree prefers similarity_degree and falls back to subclass only when the
        // former is empty.
        if (StringUtils.isEmpty(eventBean.similarity_degree)) {
            data.setSimilarityDegree(eventBean.subclass);

        }
        // Media fields such as image_path, ossid, addr and pos are copied for every type except
        // "notice"; notices carry button style, button name and a url instead.
        if (!TextUtils.equals(eventBean.message_type, "notice")) {
            data.setTag_msg(eventBean.tag_msg);
            data.setImage_path(eventBean.image_path);
            data.setIs_pay(eventBean.is_pay);
            data.setOssid(eventBean.ossid);
            data.setAddr(eventBean.addr);
            data.setPos(eventBean.pos);
        } else {
            data.setTag_msg(eventBean.tag_msg);
            data.setBtn_style(eventBean.btn_style);
            data.setBtn_name(eventBean.btn_name);
            data.setTag_name(eventBean.tag_name);
            data.setUrl(eventBean.url);
        }
        // These run after the branch, so tag_name and tag_msg are filled whatever the message
        // type.
        data.setTag_name(eventBean.tag_name);
        data.setTag_msg(eventBean.tag_msg);
        data.setDevice_id(String.valueOf(eventBean.device_id));
        data.setNickname(eventBean.nickname);
        data.setMessage(eventBean.message);
        // Only a "body" tag sets is_body to 2; other tags keep the bean's default.
        if (TextUtils.equals(data.getTag(), "body")) {
            data.setIs_body(2);
        }
        Intent dataintent = new Intent();
        dataintent.putExtra("ext_event_message", data);
        dataintent.putExtra("ext_device_des_key", eventBean.des_key);
        dataintent.putExtra("ext_push_orgin", 1);
        dataintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        dataintent.setClass(context, MessagePlayActivity.class);
        context.startActivity(dataintent, ActivityOptions.makeCustomAnimation(context, com.tg.app.R.anim.push_botton_in, com.tg.app.R.anim.push_botton_out).toBundle());
    }

    /**
     * 显示带大图的通知
     */
    private void showNotificationWithImage(Context context, NotificationCompat.Builder builder, String imagePath) {
        // Dividing milliseconds by 10000 changes the id only every ten seconds. Pushes shown in
        // the same window share an id, and the later one replaces the earlier. For example,
        // 1,700,000,004,000 and 1,700,000,009,000 both give 170000000.
        int notificationId = (int) (System.currentTimeMillis() / 10000);
        // The load uses the application context, so the request is not tied to an activity
        // lifecycle. The notification is posted only from the callbacks below, after the load
        // ends.
        Glide.with(AppContextHolder.getAppContext())
                .asBitmap()
                .load(imagePath)
                .into(new CustomTarget<Bitmap>() {
                    // On failure the launcher icon becomes the large icon and the notification is
                    // still posted, without a big picture.
                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        // 使用应用图标作为大图标
                        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), com.tg.app.R.mipmap.ic_launcher));
                        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
                        notificationManagerCompat.notify(notificationId, builder.build());
                    }

                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        // A null bitmap posts nothing; the notification appears only through this
                        // branch or onLoadFailed.
                        if (bitmap != null) {
                            builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap));
                            builder.setLargeIcon(bitmap);
                            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
                            notificationManagerCompat.notify(notificationId, builder.build());
                        }
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {

                    }
                });
    }

    /**
     * Routes a tapped push to a screen. Returns without action for a null event, an offline alert,
     * or an event whose positive user_id differs from the stored pre_user_id. Doorbell events
     * accepted by VideoChatLauncher open the call page. Every other event goes to the sharing page
     * or the message player.
     */
    public static void openNotificationActivity(Context context, PushEventBean eventBean, DeviceItem item, boolean callFromDeviceListPage, String extraMapDataString) {
        TgLogger.infoWithProcess(TAG, "openNotificationActivity: callFromDeviceListPage = " + callFromDeviceListPage);
        TgLogger.infoWithProcess(TAG, "openNotificationActivity: eventBean = " + JSON.toJSONString(eventBean));

        if (eventBean == null) {
            return;
        }

        // A user_id of 0 or below names no user and passes. For example, user_id 42 with stored
        // pre_user_id 7 is dropped, while user_id 0 continues. Once an offline alert stores 0,
        // every positive user_id is dropped here.
        if ((eventBean.user_id > 0 && eventBean.user_id != PreferenceUtils.getInt(context, "pre_user_id")) || eventBean.alert_type == AlertType.ALERT_USER_OFFLINE) {
            TgLogger.infoWithProcess(TAG, "openNotificationActivity: not same user");
            return;
        }

        TgLogger.infoWithProcess(TAG, "eventBean.tag = " + eventBean.tag);
        // Only doorbell-tagged call events return here; a call event with another tag, such as
        // tumble, falls through to the normal routing below.
        if (VideoChatLauncher.INSTANCE.shouldLaunch(eventBean)) {
            TgLogger.infoWithProcess(TAG, "openNotificationActivity: go to ring call page.");
        // 门铃
            if (StringUtils.equalsSafe(eventBean.tag, "doorbell")) {
                VideoChatLauncher.INSTANCE.launch(context, eventBean.uuid, eventBean.start_ts);
                return;
            }
        }

        TgLogger.infoWithProcess(TAG, "openNotificationActivity: go to normal message page.");

        // Sharing requests open CloudServiceActivity on the event's url instead of the message
        // player.
        if (StringUtils.equalsSafe(eventBean.tag, "new_sharing_applied")) {
            AnalyticsUtil.trackClick("device_list", "card_share");
            Intent intent = new Intent();
            DeviceSettingsInfo settingsInfo = new DeviceSettingsInfo();
            // The device id comes from item when it is non-zero, otherwise from the event; item.id
            // 0 with device_id 55 gives 55. The uuid comes only from item and is empty when item
            // is null.
            long deviceID = item != null ? item.id : 0;
            deviceID = deviceID == 0 ? eventBean.device_id : deviceID;
            settingsInfo.deviceID = deviceID;

            String uuid = item != null ? item.uuid : "";
            settingsInfo.uuid = uuid;

            intent.putExtra("settings_ext_device_info", settingsInfo);
            intent.putExtra("key_weburl", eventBean.url);
            intent.putExtra("key_title", "");
            intent.putExtra("ext_cloud_service_type", 0);

            intent.setClass(context, CloudServiceActivity.class);
            // NEW_TASK is added only for a non-activity context, which needs it to start an
            // activity.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } else {
            startMessagePlayActivity(context, eventBean, item);
        }
    }

    /**
     * Builds the FCM-channel notification: payload keys become extras of a DeviceListActivity
     * intent, and posting waits for the image load. Exceptions inside the try are printed, and
     * then no notification is shown.
     */
    private void showFcmNotification(Context context, String title, String summary, String extraMap) {
        Intent resultIntent = new Intent(context, DeviceListActivity.class);
        // Brings an existing DeviceListActivity to the front and delivers the intent to it rather
        // than stacking a new copy.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        //通过json字符串获取到HashMap对象
        HashMap<String, Object> hashMap = JSON.parseObject(extraMap, HashMap.class);
        try {
            Bundle bundle = mapToBundle(hashMap);
            resultIntent.putExtras(bundle);
            // Request code 0 with FLAG_UPDATE_CURRENT makes all these notifications share one
            // PendingIntent, so the newest push's extras replace the extras behind notifications
            // already shown.
            PendingIntent pendingIntent;
            // 创建一个PendingIntent对象
            pendingIntent = PendingIntent.getActivity(context, 0,
                    resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // Channel "1" must exist on platforms with notification channels for the notification
            // to appear. Auto-cancel removes the notification when it is tapped.
            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(context, "1")
                            .setContentTitle(title)
                            .setContentText(summary)
                            .setSmallIcon(com.tg.app.R.drawable.ic_launcher_small)
                            .setPriority(NotificationCompat.PRIORITY_HIGH)
                            .setContentIntent(pendingIntent)
                            .setAutoCancel(true);

            // The image path is read from the bundle, so it is null when the payload had no string
            // image_path.
            showNotificationWithImage(context, builder, bundle.getString("image_path"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理到达的通知
     *
     * @param context
     * @param title    标题
     * @param summary  描述
     * @param extraMap 附加字段
     */
    @Override
    public void onNotificationMessageArrived(Context context, String title, String summary, String extraMap) {
        // A payload that parses to null falls through every check below and does nothing.
        TgLogger.infoWithProcess(TAG, "[onNotificationMessageArrived] title = " + title + ", summary = " + summary + ", extraMap = " + extraMap);

        PushEventBean itemsBean;
        // A parse failure returns before lastEventBean is touched, so a bad payload never affects
        // duplicate detection.
        try {
            itemsBean = JSON.parseObject(extraMap, PushEventBean.class);
        } catch (Throwable e) {
            TgLogger.infoWithProcess(TAG, "[onNotificationMessageArrived] error while parse : " + e);
            // parse 过程中报错
            return;
        }

        // An event counts as a duplicate when start_ts and device_id both match. Two pushes for
        // device 9 at start_ts 1000 keep only the first, while the same start_ts on device 10 is
        // processed.
        if (lastEventBean != null && itemsBean != null) {
            // 最近收到的消息和将要处理的消息相同时，不处理
            if (lastEventBean.start_ts == itemsBean.start_ts && lastEventBean.device_id == itemsBean.device_id) {
                TgLogger.infoWithProcess(TAG, "[onNotificationMessageArrived] ignore duplicated message.");
                return;
            }
        }

        TgLogger.infoWithProcess(TAG, "[onNotificationMessageArrived] itemsBean = " + itemsBean);

        if (itemsBean != null) {
            // The event is recorded before branching, so events that end in an early return below
            // still count for duplicate detection.
            lastEventBean = itemsBean;

            // Call events skip notifications and broadcasts. Tumble opens the call page through
            // launchInternal with the raw payload; other call events use uuid and start_ts.
            if (VideoChatLauncher.INSTANCE.shouldLaunch(itemsBean)) {
                TgLogger.infoWithProcess(TAG, "[onNotificationMessageArrived] valid call message");
                // 如果收到的是即将翻倒的消息 直接拉起视频通话页面
                if (StringUtils.equalsSafe(itemsBean.tag, "tumble")) {
                    VideoChatLauncher.INSTANCE.launchInternal(context, itemsBean.uuid, -1, false, true, extraMap);
                } else {
                    VideoChatLauncher.INSTANCE.launch(context, itemsBean.uuid, itemsBean.start_ts);
                }
            } else {
                TgLogger.infoWithProcess(TAG, "[onNotificationMessageArrived] normal message");
                // fcm渠道弹通知
                if (PushManager.isFcm()) {
                    showFcmNotification(context, title, summary, extraMap);
                }
                int alertType = itemsBean.alert_type;
                // Share alerts 7 and 8 only send INTENT_action_device_share and stop; alert_type 0
                // stops with no broadcast.
                if(alertType == AlertType.ALERT_DEVICE_SHARE || alertType == AlertType.ALERT_DEVICE_SHARE_ALT){
                    Intent intent = new Intent();
                    intent.setAction("INTENT_action_device_share");
                    context.sendBroadcast(intent);
                    return;
                }else if (alertType == 0) {
                    // 普通消息
                    return;
                }
                // Parsing extraMap again with org.json reaches fields outside PushEventBean, such
                // as time. A JSONException or a non-numeric time is caught and printed.
                try {
                    JSONObject obj = new JSONObject(extraMap);
                    switch (itemsBean.alert_type) {
                        case AlertType.ALERT_USER_OFFLINE:// 多处登录
                            String loginTS = obj.optString("time");
                            // 当 loginTS < 最后一次登录的时间，则不处理改事件
                            if (Long.valueOf(loginTS) < PreferenceUtils.getLong(context, "pre_user_login_updated_at") / 1000) {
                                return;
                            }
                            // Storing 0 makes openNotificationActivity reject later events that
                            // carry a positive user_id.
                            PreferenceUtils.putIntAsync(context, "pre_user_id", 0);
                            Intent offlineIntent = new Intent();
                            offlineIntent.setAction("ACTION_intent_user_offline");
                            context.sendBroadcast(offlineIntent);

                            String logoutTime = TimeUtils.formatTimestampHourMinute(loginTS);
                            LogoutManager.getInstance().logout(logoutTime);
                            break;
                        case AlertType.ALERT_DEVICE_STATUS:// 设备状态
                            Intent statusIntent = new Intent();
                            // extraMap is already a string, so toJSONString writes it as a quoted
                            // JSON string literal, and key_data holds that quoted form.
                            statusIntent.putExtra("key_data", JSON.toJSONString(extraMap));
                            statusIntent.setAction("device_status");
                            context.sendBroadcast(statusIntent);
                            break;
                        // Any other non-zero alert_type, including ALERT_UPDATE_LIST 6, sends
                        // action_update_list.
                        default: {
                            Intent updateIntent = new Intent();
                            updateIntent.setAction("action_update_list");
                            context.sendBroadcast(updateIntent);
                        }
                        break;
                    }

                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 处理点击后的动作
     *
     * @param context
     * @param title
     * @param summary
     * @param extraMap
     */
    @Override
    public void onNotificationMessageOpened(Context context, String title, String summary, String extraMap) {
        // A parse failure leaves itemsBean null and returns. Otherwise a DeviceItem is built from
        // the payload's uuid, device_id and image_path without looking up a stored device.
        TgLogger.infoWithProcess(TAG, "[onNotificationMessageOpened] title = " + title);
        TgLogger.infoWithProcess(TAG, "[onNotificationMessageOpened] summary = " + summary);
        TgLogger.infoWithProcess(TAG, "[onNotificationMessageOpened] extraMap = " + extraMap);
        PushEventBean itemsBean = null;
        try {
            itemsBean = JSON.parseObject(extraMap, PushEventBean.class);
        } catch (Throwable e) {
            TgLogger.infoWithProcess(TAG, "[onNotificationMessageOpened] error while parse json = " + e);
            // parse 过程中报错
        }

        if (itemsBean == null) {
            return;
        }

        DeviceItem item = new DeviceItem();
        item.uuid = itemsBean.uuid;
        item.id = itemsBean.device_id;
        item.image_path = itemsBean.image_path;
        openEventActivityWithMap(context, itemsBean, item, extraMap);
    }

    /**
     * Used by callers that have no raw payload; it passes false and null for the page flag and map
     * string.
     */
    public static void openNotification(Context context, PushEventBean eventBean, DeviceItem item) {
        openNotificationActivity(context, eventBean, item, false, null);
    }

    public static void openEventActivityWithMap(Context context, PushEventBean eventBean, DeviceItem item, String extraMapDataString) {
        openNotificationActivity(context, eventBean, item, false, extraMapDataString);
    }

}
