/*
 * Sends a device's call state to the backend as a fire-and-forget request; the result is discarded
 * and nothing is returned to the caller.
 */
package com.brirolin.feature.video.call.configure;

import com.brirolin.core.backend.service.http.ClientObserver;
import com.tg.appcommon.android.TgLogger;
import com.tg.data.http.entity.EmptyBean;

import java.util.HashMap;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import tg.http.biz.BizApiProvider;

/**
 * Call state reporter.
 */
public class CallStateReporter {
    private static final String TAG = "DeviceCallStateReport";

    /**
     * Report call state.
     *
     * @param uuid device uuid.
     * @param state state string.
     */
    public static void reportState(String uuid, String state) {
        TgLogger.infoWithProcess(TAG, "[updateCallMessageSwitchStatus] uuid = " + uuid + ", state = " + state);
        HashMap<String, String> params = new HashMap<>();
        params.put("uuid", uuid);
        params.put("state", state);

        // The request runs on the IO scheduler and its callback on the main thread, so reportState
        // returns at once and can be called from the UI thread. Only onData is overridden, so any
        // other outcome is handled by ClientObserver itself.
        BizApiProvider.getApi().reportCallState(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<EmptyBean>() {
                    @Override
                    protected void onData(EmptyBean entity) {
                        // Nothing. It is OK to ignore.
                    }
                });
    }
}
