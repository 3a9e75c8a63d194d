/*
 * Sends AI-guard requests through the API from BizApiProvider and hands the results to a
 * GuardCallback. Each method packs its parameters into a HashMap, subscribes on the io scheduler
 * and observes on the Android main thread, so the ClientObserver callbacks, and with them the
 * GuardCallback methods, run on the main thread. The two fetch methods fall back to the uuid "0"
 * when no device is given.
 */
package com.tg.app.helper;

import androidx.annotation.NonNull;

import tg.http.biz.BizApiProvider;

import com.brirolin.core.backend.service.http.ClientObserver;
import com.tg.appcommon.android.TgLogger;
import com.tg.data.bean.DeviceItem;
import com.tg.data.http.entity.AIGuardDataBean;
import com.tg.data.http.entity.EmptyBean;
import com.tg.data.http.entity.MessageTipDataBean;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

public class AiGuardHelper {

    /**
     * Writes the guard switch, interval and start and end values for the device uuid in one
     * setGuard call. A server error code reaches callback.onError, while a failure given only as
     * text goes to the debug log.
     */
    public static void updateGuardSchedule(int guardSwitch, String uuid, int interval, String start, String end, @NonNull final GuardCallback<EmptyBean> callback) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("switch", guardSwitch);
        map.put("uuid", uuid);
        map.put("interval", interval);
        map.put("start", start);
        map.put("end", end);
        BizApiProvider.getApi().setGuard(map).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ClientObserver<EmptyBean>() {
            @Override
            protected void onData(EmptyBean emptyBean) {
                callback.onSuccess(emptyBean);
            }

            @Override
            protected void showError(String errorInfo) {
                TgLogger.debugLegacy("error = " + errorInfo);
            }

            @Override
            protected void showErrorCode(int errorCode, String errorInfo) {
                callback.onError(errorCode, errorInfo);
            }
        });
    }

    /**
     * Asks for the alarm message tip of the current device and sends "guard" as both tag and from.
     * With a null device the uuid "0" is sent.
     */
    public static void fetchMessageTip(DeviceItem currentDevice, @NonNull final GuardCallback<MessageTipDataBean> callback) {
        String uuid = "0";
        if (currentDevice != null) {
            uuid = currentDevice.uuid;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("uuid", uuid);
        map.put("tag", "guard");
        map.put("from", "guard");
        BizApiProvider.getApi().getAlarmMessageTip(map).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ClientObserver<MessageTipDataBean>() {
            @Override
            protected void onData(MessageTipDataBean listDataBean) {
                callback.onSuccess(listDataBean);
            }

            @Override
            protected void showError(String errorInfo) {
                TgLogger.debugLegacy("error = " + errorInfo);
            }

            @Override
            protected void showErrorCode(int errorCode, String errorInfo) {
                callback.onError(errorCode, errorInfo);
            }
        });
    }

    /**
     * Loads the guard settings for the current device, or for uuid "0" when the device is null. A
     * successful response goes to callback.onSuccess, and both error paths write to the debug log.
     */
    public static void fetchAiGuardData(DeviceItem currentDevice, @NonNull final GuardCallback<AIGuardDataBean> callback) {
        String uuid = "0";
        if (currentDevice != null) {
            uuid = currentDevice.uuid;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("uuid", uuid);
        BizApiProvider.getApi().getGuardInfo(map).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ClientObserver<AIGuardDataBean>() {
            @Override
            protected void onData(AIGuardDataBean aiGuardDataBean) {
                callback.onSuccess(aiGuardDataBean);
            }

            @Override
            protected void showError(String errorInfo) {
                TgLogger.debugLegacy("error = " + errorInfo);
            }

            @Override
            protected void showErrorCode(int errorCode, String errorInfo) {
                TgLogger.debugLegacy("errorInfo = " + errorInfo);
            }
        });
    }

    /**
     * Result contract for the requests above: onSuccess gets the parsed body, and onError gets a
     * server code with its message.
     */
    public interface GuardCallback<T> {

        void onSuccess(T t);

        void onError(int errorCode, String errorMsg);
    }

}
