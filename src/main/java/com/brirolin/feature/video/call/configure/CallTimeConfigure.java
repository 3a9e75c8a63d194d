/*
 * Reads a device's ring and talk limits from its abilities JSON and turns the ring limit into how
 * long an incoming call should keep ringing. parse always returns an instance: missing abilities,
 * a missing or empty CallTime entry, or any parsing failure leave the limits at zero.
 * calculateRingDuration treats a zero ring limit as the 30-second default.
 */
package com.brirolin.feature.video.call.configure;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tg.appcommon.android.TgLogger;

/**
 * Call time config in device abilities.
 */
public class CallTimeConfigure {
    private static final String TAG = "DeviceCallTimeConfigure";
    private static final String KEY_CALL_TIME = "CallTime";
    private static final int DEFAULT_RING_MS = 30 * 1000;
    private static final int RING_DEDUCTION_MS = 3000;
    private static final String SEPARATOR = ",";
    /**
     * Zero means not configured; the ring limit is in seconds, since calculateRingDuration
     * multiplies it by 1000.
     */
    private int maxRingTime = 0;
    private int maxTalkTime = 0;

    public static CallTimeConfigure parse(String abilities) {
        CallTimeConfigure callTime = new CallTimeConfigure();
        if (abilities != null) {
            try {
                JSONObject abilityJson = JSON.parseObject(abilities);
                TgLogger.infoWithProcess(TAG, "[create] Abilities = " + abilityJson);
                if (abilityJson.containsKey(KEY_CALL_TIME)) {
                    String callTimeStr = abilityJson.getString(KEY_CALL_TIME);
                    TgLogger.infoWithProcess(TAG, "[create] Abilities.CallTime = " + callTimeStr);
                    if (!TextUtils.isEmpty(callTimeStr)) {
                        // CallTime is a comma-separated ring,talk pair: for example "45,120" gives
                        // maxRingTime 45 and maxTalkTime 120, while "45" sets only the ring limit.
                        String[] callTimes = callTimeStr.split(SEPARATOR);
                        // The ring value is stored before the talk value is parsed, so for
                        // "45,abc" the caught NumberFormatException leaves maxRingTime 45 and
                        // maxTalkTime 0.
                        callTime.maxRingTime = Integer.parseInt(callTimes[0]);
                        if (callTimes.length >= 2) {
                            callTime.maxTalkTime = Integer.parseInt(callTimes[1]);
                        }
                    }
                } else {
                    TgLogger.infoWithProcess(TAG, "[create] no configuration !");
                }
            } catch (Throwable e) {
                TgLogger.infoWithProcess(TAG, "[create] error = " + Log.getStackTraceString(e));
            }
        } else {
            TgLogger.infoWithProcess(TAG, "[create] no abilities !");
        }
        TgLogger.infoWithProcess(TAG, "[initParams] deviceConfigureMaxRingTime = " + callTime.maxRingTime);
        TgLogger.infoWithProcess(TAG, "[initParams] deviceConfigureMaxTalkTime = " + callTime.maxTalkTime);
        return callTime;
    }

    /**
     * Calculate ring duration.
     *
     * @param requestTime Unix timestamp in seconds.
     */
    public long calculateRingDuration(long requestTime) {
        // Time is compared in whole seconds, so the elapsed interval is truncated before it is
        // scaled to milliseconds.
        long now = System.currentTimeMillis() / 1000;
        long duration;
        // Example: maxRingTime 45 and a request 10 s ago give 45000 - 10000 = 35000, which is
        // returned as 32000. With no configured limit and 5 s elapsed, 30000 - 5000 = 25000 is
        // returned as 22000.
        if (maxRingTime > 0) {
            duration = maxRingTime * 1000 - (now - requestTime) * 1000L;
        } else {
            duration = DEFAULT_RING_MS - (now - requestTime) * 1000L;
        }
        // Once the window has passed or is no longer than the deduction, it restarts at the 30 s
        // default instead of returning zero or a negative value, so the result is then 27000.
        if (duration <= RING_DEDUCTION_MS) {
            duration = DEFAULT_RING_MS;
            TgLogger.infoWithProcess(TAG, "[calculateRingDuration] fix to default ring duration");
        }
        duration -= RING_DEDUCTION_MS;
        TgLogger.infoWithProcess(TAG, "[calculateRingDuration] ringDuration = " + duration);
        return duration;
    }

    @Override
    public String toString() {
        return "DeviceCallTimeConfigure {" +
                "deviceConfigureMaxRingTime=" + maxRingTime +
                ", deviceConfigureMaxTalkTime=" + maxTalkTime +
                '}';
    }

    public int getMaxRingTime() {
        return maxRingTime;
    }

    public int getMaxTalkTime() {
        return maxTalkTime;
    }
}
