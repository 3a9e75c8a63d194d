/*
 * Sends business analytics events through MobclickAgent and logs each send under the tag
 * AcmeBizEventReport. Both methods return without doing anything when the context is null.
 */
package app.analytics;

import android.content.Context;

import com.tg.appcommon.android.TgLogger;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 业务事件统计.
 */
public class BizEventReporter {

    public static void reportEventValue(Context context, String eventId, int value) {
        if (context == null) {
            return;
        }

        try {
            // Sends no attributes, only the numeric value; any Throwable from the send or the log
            // is swallowed.
            MobclickAgent.onEventValue(context, eventId, null, value);
            TgLogger.infoWithProcess("AcmeBizEventReport", "report: eventId = " + eventId + " , value = " + value);
        } catch (Throwable throwable) {
            // ignore
        }
    }

    public static void reportEvent(Context context, String eventId) {
        if (context == null) {
            return;
        }
        // Sends a one-entry attribute map rather than none; exceptions here are not caught and
        // reach the caller.
        HashMap<String, Object> maps = new HashMap<>();
        maps.put("ignore", "ignore_me");
        MobclickAgent.onEventObject(context, eventId, maps);
        TgLogger.infoWithProcess("AcmeBizEventReport", "report: eventId = " + eventId);
    }
}
