package com.tg.app.helper;

import android.annotation.SuppressLint;
import android.util.Log;

import androidx.annotation.NonNull;

import tg.http.biz.BizApiProvider;

import com.brirolin.core.backend.service.http.ClientObserver;
import com.tg.data.http.entity.EventMessageBean;

import java.util.HashMap;

import io.reactivex.schedulers.Schedulers;

/**
 * Queries the video events of one device from a start timestamp and forwards the outcome to an
 * EventMessageCallback.
 */
public class EventMessageHelper {

    public static void fetchEventMessages(long deviceId, long startTs, @NonNull final EventMessageCallback<EventMessageBean> callback) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("device_id", deviceId);
        map.put("start_timestamp", startTs);
        // Results are observed on the computation scheduler, not the main thread. Every callback
        // method therefore runs off the UI thread, and views must not be touched from it directly.
        BizApiProvider.getApi().queryVideoEvent(map).subscribeOn(Schedulers.io()).observeOn(Schedulers.computation()).subscribe(new ClientObserver<EventMessageBean>() {
            @Override
            protected void showError(String errorInfo) {
                Log.i("asdasdasdsadsdds", "onOtherError: error = " + errorInfo);
                // A failure given only as text carries no code, so -99 is reported.
                callback.onError(-99, errorInfo);
            }

            @Override
            protected void showErrorCode(int errorCode, String errorInfo) {
                // The base handling of the error code runs before the caller is told.
                super.showErrorCode(errorCode, errorInfo);
                callback.onError(errorCode, errorInfo);
            }

            @Override
            @SuppressLint("NotifyDataSetChanged")
            protected void onData(EventMessageBean eventMessageBean) {
                callback.onSuccess(eventMessageBean);
            }
        });
    }

    public interface EventMessageCallback<T> {

        void onSuccess(T t);

        void onError(int errorCode, String errorMsg);
    }
}
