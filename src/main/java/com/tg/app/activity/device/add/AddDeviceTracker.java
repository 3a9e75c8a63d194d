/*
 * Reports add-device analytics events to the Umeng agent, and click events also to AnalyticsUtil,
 * with every event name built from a fixed type prefix, "add_device_" and the caller's key.
 */
package com.tg.app.activity.device.add;

import com.tg.app.util.AnalyticsUtil;
import com.tg.appcommon.android.AppContextHolder;
import com.umeng.analytics.MobclickAgent;

public class AddDeviceTracker {

    public static final String ADD_DEVICE_PREFIX = "add_device_";

    /**
     * For key "wifi", value "ok" and time 1200, the event "TG_Event_Times_add_device_wifi" carries
     * the value "ok_1200".
     */
    public static void trackTimes(String key, String value, long time) {
        AppContextHolder.getInstance();
        MobclickAgent.onEvent(AppContextHolder.getAppContext(), "TG_Event_Times_" + ADD_DEVICE_PREFIX + key, value + "_" + time);
    }

    public static void trackClick(String key, String value) {
        AppContextHolder.getInstance();
        MobclickAgent.onEvent(AppContextHolder.getAppContext(), "TG_Event_Click_" + ADD_DEVICE_PREFIX + key, value);
        AnalyticsUtil.trackClick("TG_Event_Click_" + ADD_DEVICE_PREFIX + key, value);
    }
}
