/*
 * Fetches the remaining watch time of a device, and judges from a WatchTime whether it has expired
 * or been used up.
 */
package com.tg.app.helper;

import tg.http.biz.BizApiProvider;

import com.brirolin.core.backend.service.http.ClientObserver;
import com.tg.data.http.entity.WatchTime;

import java.util.HashMap;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class WatchTimeHelper {

    /**
     * The callback may be null. Both onError and showError report null, so a null result means the
     * request failed.
     */
    public static void fetchWatchTime(String uuid, final WatchTimeCallback callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("uuid", uuid);
        BizApiProvider.getApi().queryWatchTime(map).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ClientObserver<WatchTime>() {
            @Override
            public void onError(Throwable th) {
                super.onError(th);
                if (callback != null) {
                    callback.onResult(null);
                }
            }

            @Override
            protected void onData(WatchTime watchTime) {
                if (callback != null) {
                    callback.onResult(watchTime);
                }
            }

            @Override
            protected void showError(String str) {
                super.showError(str);
                if (callback != null) {
                    callback.onResult(null);
                }
            }
        });
    }

    private void recordUsage(String uuid, long starttime, long endtime) {
    }

    public static boolean isExpired(WatchTime watchTime) {
        // Expiration is compared in seconds. At 5000 ms now, ts_sec is 5, so an expiration of 4
        // counts as expired. A null WatchTime never counts as expired.
        long ts_sec = System.currentTimeMillis() / 1000;
        return watchTime != null && watchTime.getExpiration_time() < ts_sec;
    }

    public static boolean isWatchTimeUsedUp(WatchTime watchTime) {
        if (watchTime != null) {
            // Watch time is used up when it has expired or when total minus used is zero or less,
            // for example total 60 and used 60. A null value gives false.
            return isExpired(watchTime) || watchTime.getTotal() - watchTime.getUsed() <= 0;
        }
        return false;
    }

    public interface WatchTimeCallback {
        void onResult(WatchTime watchTime);
    }
}
