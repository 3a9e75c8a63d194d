/*
 * Asks the backend to bind a device identified by uuid and reports the outcome through a
 * BindCallback. The request body is a map holding uuid and, when given, add_type; it is sent via
 * RetrofitClient on the io scheduler and observed on the main thread. A ClientObserver's three
 * hooks map onto onSuccess or onError, with ERROR_GENERIC used whenever no server code is
 * available.
 */
package com.brirolin.module.add.bind;

import android.text.TextUtils;

import com.brirolin.core.backend.service.http.ClientObserver;
import com.tg.appcommon.android.TgLogger;
import com.tg.data.http.entity.BindDeviceBean;

import api.RetrofitClient;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

@Deprecated
public class DeviceBinding {
    /**
     * Used for local validation failures and for errors reported without a server code.
     */
    public static final int ERROR_GENERIC = -200;
    private static final String TAG = "DeviceBinding";

    public interface BindCallback {
        void onSuccess(BindDeviceBean device);

        void onError(int errorCode, String errorMessage);
    }

    private DeviceBinding() {
    }

    /**
     * Returns a new instance on every call; instances hold no state.
     */
    @Deprecated
    public static DeviceBinding getInstance() {
        return new DeviceBinding();
    }

    @Deprecated
    public void bindDevice(String uuid, BindCallback callback) {
        // Leaves add_type out of the request.
        bindDeviceWithType(uuid, null, callback);
    }

    @Deprecated
    public void bindDeviceWithType(String uuid, String addType, BindCallback callback) {
        // A null callback fails fast with an exception instead of being reported through onError.
        if (callback == null) {
            throw new IllegalArgumentException("callback must not be NULL");
        }
        if (TextUtils.isEmpty(uuid)) {
            // Reported synchronously on the caller's thread, before any network call.
            callback.onError(ERROR_GENERIC, "uuid is empty");
            return;
        }
        Map map = new HashMap();
        map.put("uuid", uuid);
        // add_type is sent only when non-empty, so null and "" behave the same.
        if (!TextUtils.isEmpty(addType)) {
            map.put("add_type", addType);
        }
        TgLogger.infoWithProcess(TAG, "[request]: map = " + map);

        RetrofitClient.getApi()
                .bindDevice(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<BindDeviceBean>() {
                    @Override
                    protected void onData(BindDeviceBean data) {
                        TgLogger.infoWithProcess(TAG, "[request] onSuccess: content = " + data);
                        callback.onSuccess(data);
                    }

                    @Override
                    protected void showError(String errorInfo) {
                        TgLogger.infoWithProcess(TAG, "[request] onOtherError: error = " + errorInfo);
                        // Errors without a server code are reported as ERROR_GENERIC.
                        callback.onError(ERROR_GENERIC, errorInfo);
                    }

                    @Override
                    protected void showErrorCode(int errorCode, String errorInfo) {
                        TgLogger.infoWithProcess(TAG, "[request] onResponseError: errorCode = " + errorCode + " , errorInfo = " + errorInfo);
                        // The server-supplied code is passed through unchanged.
                        callback.onError(errorCode, errorInfo);
                    }
                });
    }
}
