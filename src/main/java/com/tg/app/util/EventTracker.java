package com.tg.app.util;

import android.os.Build;
import android.text.TextUtils;

import java.util.HashMap;

public class EventTracker {
    /**
     * Start times are keyed by event name, so only one start per name is pending. A second
     * startEvent overwrites the first.
     */
    private static HashMap<String, HashMap<String, Object>> timers = new HashMap<>();
    private static String eventStartKey = "event_start";
    private static String eventEndKey = "event_end";
    private static String eventTimeUsedKey = "event_time_used";
    private static String eventKey = "event";

    private static EventListener listener;

    public static void setListener(EventListener listener) {
        EventTracker.listener = listener;
    }

    /**
     * 上报事件
     */
    public static void recordEvent(String event, String params) {
        if (null != listener) {
            listener.onEvent(event, params);
        }
    }

    /**
     * 上传日志
     */
    public static void recordLog(String event, String params) {
        if (null != listener) {
            listener.onLog(event, params);
        }
    }

    public interface EventListener {
        /**
         * 事件回调
         */
        void onEvent(String event, String params);

        /**
         * 公共事件回调
         */
        void onCommonEvent(HashMap<String, String> params);

        /**
         * 日志回调
         */
        void onLog(String event, String params);
    }

    /**
     * Start tracking an event.
     *
     * @param eventKey : The app-defined event to be associated with this analytical event.
     */
    public static void startEvent(String eventKey) {
        // Empty keys are neither timed nor reported.
        if (TextUtils.isEmpty(eventKey)) return;
        HashMap<String, Object> params = new HashMap<>();
        params.put(eventStartKey, System.currentTimeMillis());
        timers.put(eventKey, params);
    }

    public static void dispatchEvent(HashMap<String, String> params) {
        if (null != listener) {
            listener.onCommonEvent(params);
        }
    }

    /**
     * End tracking an event which is previously started via startEvent.
     * If no event matches the eventKey, the event is reported with its end time only.
     *
     * @param eventKey : The app-defined event to be associated with this analytical event.
     * @param params   : A dictionary specifying which parameters to track with this event.
     */
    public static void endEvent(String eventKey, HashMap<String, String> params) {
        if (TextUtils.isEmpty(eventKey)) return;
        HashMap<String, Object> startParams = timers.get(eventKey);
        long now = System.currentTimeMillis();
        //加入公共参数

        HashMap<String, String> trackParams = new HashMap<>();
        if (null != params) {
            trackParams.putAll(params);
        }

        // These fixed entries overwrite any caller params that use the same names.
        trackParams.put(EventTracker.eventKey, eventKey);
        String phoneName = String.format("%s %s", Build.MANUFACTURER, Build.MODEL);
        trackParams.put("phone", phoneName);
        trackParams.put("android", Build.VERSION.RELEASE);
        // When startEvent was never called for this key, only the end time is sent, as event_time.
        if (null == startParams) {
            trackParams.put("event_time", com.brirolin.base.toolkit.TimeUtils.formatDateTime(now));
        } else {
            // The cast relies on startEvent storing a Long under eventStartKey.
            long startTime = (Long) startParams.get(eventStartKey);
            trackParams.put(eventStartKey, com.brirolin.base.toolkit.TimeUtils.formatDateTime(startTime));
            trackParams.put(eventEndKey, com.brirolin.base.toolkit.TimeUtils.formatDateTime(now));
            // For example, a start of 1000 and an end of 1350 give "350ms".
            trackParams.put(eventTimeUsedKey, String.format("%dms", (now - startTime)));
        }

        dispatchEvent(trackParams);
        // The timer is removed after dispatch, so a repeated endEvent reports the end time only.
        timers.remove(eventKey);
    }

    /**
     * The detail is sent under the "detail" key, along with the common fields.
     */
    public static void endEventWithDetail(String event, String detail) {
        HashMap<String, String> param = new HashMap<>();
        param.put("detail", detail);
        endEvent(event, param);
    }

    /**
     * End tracking an event which is previously started via startEvent.
     *
     * @param eventKey : The app-defined event to be associated with this analytical event.
     */
    public static void endEvent(String eventKey) {
        endEvent(eventKey, new HashMap<String, String>());
    }

}
