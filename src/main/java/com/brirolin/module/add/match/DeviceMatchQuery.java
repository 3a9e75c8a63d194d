/*
 * Asks the backend, through the queryMatch call of RetrofitClient's API, for the match result tied
 * to a bind token and reports it to a MatchCallback. The request runs on the IO scheduler and is
 * observed on the Android main thread, so the callback runs there. An empty token fails at once
 * with ERROR_BIND_TOKEN_EMPTY and sends no request.
 */
package com.brirolin.module.add.match;

import android.text.TextUtils;

import com.brirolin.core.backend.service.http.ClientObserver;
import com.tg.appcommon.android.TgLogger;
import com.tg.data.http.entity.DeviceMatchBean;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import api.RetrofitClient;

import java.util.HashMap;

/**
 * Queries the device match result by bind token.
 */
@Deprecated
public class DeviceMatchQuery {

    private static final String TAG = "DeviceMatchQuery";

    /**
     * Local error codes are negative; codes arriving through showErrorCode are forwarded unchanged
     * and may take any value.
     */
    public static final int ERROR_NETWORK = -100;
    /** Bind token is empty */
    public static final int ERROR_BIND_TOKEN_EMPTY = -200;

    @Deprecated
    public interface MatchCallback {
        void onSuccess(DeviceMatchBean content);
        void onError(int code, String error);
    }

    @Deprecated
    public static DeviceMatchQuery getInstance() {
        // Each call returns a new instance, which holds no fields.
        return new DeviceMatchQuery();
    }

    private DeviceMatchQuery() {}

    @Deprecated
    public void queryDeviceMatch(String bindToken, MatchCallback callback) {
        TgLogger.infoWithProcess(TAG,"[request] ...");
        // A null callback throws, because there would be nothing to report the error to.
        if (callback == null) {
            throw new IllegalArgumentException("Callback callback must not be NULL");
        }

        if (TextUtils.isEmpty(bindToken)) {
            callback.onError(ERROR_BIND_TOKEN_EMPTY, "bindToken is empty");
            return;
        }

        HashMap<String, Object> map = new HashMap<>();
        // The token is sent under the key bind_token, and the whole map, token included, is
        // logged.
        map.put("bind_token", bindToken);
        TgLogger.infoWithProcess(TAG,"[request] map = " + map);
        RetrofitClient.getApi()
                .queryMatch(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<DeviceMatchBean>() {
                    @Override
                    protected void onData(DeviceMatchBean deviceMatchBean) {
                        TgLogger.infoWithProcess(TAG,"onSuccess: content = " + deviceMatchBean);
                        callback.onSuccess(deviceMatchBean);
                    }

                    @Override
                    protected void showError(String error) {
                        TgLogger.infoWithProcess(TAG,"onOtherError: error = " + error);
                        // Failures delivered without a code are all reported as ERROR_NETWORK,
                        // with the message passed on.
                        callback.onError(ERROR_NETWORK, error);
                    }

                    @Override
                    protected void showErrorCode(int errorCode, String error) {
                        TgLogger.infoWithProcess(TAG,"onResponseError: errorCode = " + errorCode + " , errorInfo = " + error);
                        callback.onError(errorCode, error);
                    }
                });
    }
}
