/*
 * Asks the backend for a device's type by uuid and reports the outcome through a three-method
 * callback. The request runs on the RxJava IO scheduler and the result is delivered on the Android
 * main thread, so callback methods may touch UI. A response counts as success only when it carries
 * a non-empty type. A missing or empty type gives ERROR_CODE_EMPTY_TYPE, a transport error gives
 * ERROR_CODE_REQUEST_FAILED, a 400 response code goes to onBadRequest, and any other response code
 * is passed through unchanged.
 */
package com.tg.app.activity.device.binding;

import android.text.TextUtils;

import com.brirolin.core.backend.service.http.ClientObserver;
import com.brirolin.feature.data.structure.DeviceTypeBean;
import com.tg.appcommon.android.TgLogger;

import java.util.HashMap;

import io.reactivex.android.schedulers.AndroidSchedulers;
import tg.http.biz.BizApiProvider;

public class DeviceTypeQueryHelper {
    private static final String TAG = "DeviceTypeQuery";

    /**
     * Local codes reported through onError, alongside the server codes that showErrorCode forwards
     * as they are.
     */
    public static final int ERROR_CODE_EMPTY_TYPE = -100;
    public static final int ERROR_CODE_REQUEST_FAILED = -200;

    public void queryDeviceType(String uuid, DeviceTypeCallback callback) {
        // A null callback fails fast here, because there would be nowhere to deliver the result.
        if (callback == null) {
            throw new IllegalArgumentException("Callback callback must not be NULL");
        }
        // An empty uuid is reported at once on the caller's thread, and no request is made.
        if (TextUtils.isEmpty(uuid)) {
            callback.onError(ERROR_CODE_REQUEST_FAILED, "uuid is empty");
            return;
        }
        HashMap<String, String> param = new HashMap<>();
        param.put("uuid", uuid);
        BizApiProvider.getApi().getDeviceType(param)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<DeviceTypeBean>() {
                    @Override
                    protected void onData(DeviceTypeBean deviceTypeBean) {
                        // A null bean is treated as an empty type, so it takes the
                        // ERROR_CODE_EMPTY_TYPE path instead of throwing.
                        String deviceType = deviceTypeBean != null ? deviceTypeBean.getDevice_type() : "";
                        TgLogger.infoWithProcess(TAG, "onSuccess: deviceType = " + deviceType);
                        if (!TextUtils.isEmpty(deviceType)) {
                            callback.onSuccess(deviceTypeBean);
                        } else {
                            callback.onError(ERROR_CODE_EMPTY_TYPE, "device type is empty");
                        }
                    }

                    @Override
                    protected void showError(String e) {
                        TgLogger.infoWithProcess(TAG, "onOtherError: error = " + e);
                        callback.onError(ERROR_CODE_REQUEST_FAILED, e);
                    }

                    @Override
                    protected void showErrorCode(int errorCode, String errorInfo) {
                        TgLogger.infoWithProcess(TAG, "onResponseError: errorCode = " + errorCode
                                + " , errorInfo = " + errorInfo);
                        // A 400 gets its own callback so callers can handle it apart from other
                        // response errors.
                        if (errorCode == 400) {
                            callback.onBadRequest();
                        } else {
                            callback.onError(errorCode, errorInfo);
                        }
                    }
                });
    }

    public static DeviceTypeQueryHelper newInstance() {
        return new DeviceTypeQueryHelper();
    }

    /**
     * The constructor is private, so instances come only from newInstance.
     */
    private DeviceTypeQueryHelper() {
    }

    public interface DeviceTypeCallback {
        void onSuccess(DeviceTypeBean deviceTypeBean);

        void onError(int errorCode, String errorInfo);

        void onBadRequest();
    }
}
