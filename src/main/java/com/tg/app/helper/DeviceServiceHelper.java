package com.tg.app.helper;

import androidx.annotation.NonNull;

import tg.http.biz.BizApiProvider;

import com.brirolin.core.backend.service.http.ClientObserver;
import com.tg.data.http.entity.DeviceServiceStatusBean;

import java.util.HashMap;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Fetches the service status of a device as a map from string keys to DeviceServiceStatusBean. The
 * request runs on the io scheduler and reports on the Android main thread through
 * ServiceStatusCallback.
 */
public class DeviceServiceHelper {

    public static void fetchDeviceServiceStatus(String uuid, @NonNull final ServiceStatusCallback<HashMap<String, DeviceServiceStatusBean>> callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("uuid", uuid);
        BizApiProvider.getApi().getDeviceServiceStatus(map).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ClientObserver<HashMap<String, DeviceServiceStatusBean>>() {
            @Override
            protected void onData(HashMap<String, DeviceServiceStatusBean> hashMap) {
                callback.onSuccess(hashMap);
            }

            @Override
            protected void showError(String errorInfo) {
                // A failure given only as text has no server code, so -99 marks it for the
                // callback.
                callback.onError(-99, errorInfo);
            }

            @Override
            protected void showErrorCode(int errorCode, String errorInfo) {
                callback.onError(errorCode, errorInfo);
            }
        });
    }

    /**
     * -99 is used for text-only failures, and other codes pass through unchanged from
     * showErrorCode.
     */
    public interface ServiceStatusCallback<T> {

        void onSuccess(T t);

        void onError(int errorCode, String errorMsg);
    }
}
