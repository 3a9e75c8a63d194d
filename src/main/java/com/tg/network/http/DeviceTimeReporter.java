/*
 * Reports the phone's time zone to the backend, either for the user account or for one device. The
 * "local" methods read the default TimeZone ID and TimeUtils' offset string and pass them to the
 * explicit methods. Those put the values under "time" and "zone" (plus "device_id" for a device),
 * log them and send the request on the io scheduler. Replies are observed on the main thread and
 * discarded, and ClientObserver's default error handling is left in place.
 */
package com.tg.network.http;

import com.brirolin.base.toolkit.TimeUtils;
import com.brirolin.core.backend.service.http.ClientObserver;
import com.tg.appcommon.android.TgLogger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.TimeZone;

import tg.http.biz.BizApiProvider;

public class DeviceTimeReporter {


    public static void reportLocalTimeZone() {
        TimeZone timeZone = TimeZone.getDefault();
        String zoneId = timeZone.getID();
        String zoneOffset = TimeUtils.getTimeZoneOffset();
        // The offset goes first, so it is sent as "time", and the zone ID is sent as "zone".
        reportTimeZone(zoneOffset, zoneId);
    }

    /**
     * When called from reportLocalTimeZone, "time" holds an offset string, not a clock time.
     */
    public static void reportTimeZone( String time, String zone) {

        HashMap<String, String> params = new HashMap<>();
        params.put("time", time);
        params.put("zone", zone);

        TgLogger.debugLegacy("time :" + time + " zone: " + zone);
        BizApiProvider.getApi().setUserTimezone(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<String>() {
                    // A successful reply is ignored; nothing is stored or called back.
                    @Override
                    protected void onData(String s) {
                        //设置成功什么都不干
                    }
                });
    }

    public static void reportDeviceTimeZone(String deviceId, String time, String zone) {

        HashMap<String, String> params = new HashMap<>();
        params.put("device_id", deviceId);
        params.put("time", time);
        params.put("zone", zone);

        TgLogger.debugLegacy("time :" + time + " zone: " + zone);

        BizApiProvider.getApi().setDeviceTimezone(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<String>() {
                    @Override
                    protected void onData(String s) {
                        //设置成功什么都不干
                    }
                });
    }


    public static void reportDeviceLocalTimeZone(String deviceId) {
        TimeZone timeZone = TimeZone.getDefault();
        String zoneId = timeZone.getID();
        String zoneOffset = TimeUtils.getTimeZoneOffset();
        // Same offset-then-ID order as reportLocalTimeZone, with the device ID added in front.
        reportDeviceTimeZone(deviceId, zoneOffset, zoneId);
    }
}
