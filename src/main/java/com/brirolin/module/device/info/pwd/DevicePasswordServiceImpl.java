/*
 * Fetches a DeviceItem for one device id from the business API and delivers it as one RxResponse
 * item on an Observable. queryDevice wraps requestDevice in Observable.create, so the request is
 * sent only on subscription and once per subscriber. requestDevice validates the id, then
 * subscribes a ClientObserver that turns data, errors and error codes into success or failed
 * items. The stream emits with onNext only and never completes.
 */
package com.brirolin.module.device.info.pwd;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.brirolin.core.backend.service.http.ClientObserver;
import com.brirolin.core.backend.service.response.RxResponse;
import com.brirolin.module.device.info.DeviceInfoFactory;
import com.tg.appcommon.android.TgLogger;
import com.tg.data.bean.DeviceItem;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import tg.http.biz.BizApiProvider;

public class DevicePasswordServiceImpl implements DevicePasswordService {

    private static final String TAG = DeviceInfoFactory.TAG_PREFIX + "Password";

    /**
     * Returns as soon as the request is started; results come later through the captured emitter.
     * If the subscriber has already disposed, nothing is requested.
     */
    private void requestDevice(String deviceId, final ObservableEmitter<RxResponse<DeviceItem>> emitter) throws Exception {
        if (emitter == null || emitter.isDisposed()) {
            return;
        }

        // A null or empty id produces a failed item "deviceId empty" without contacting the
        // server.
        if (TextUtils.isEmpty(deviceId)) {
            RxResponse<DeviceItem> ret = new RxResponse<>();
            ret.isSuccess = false;
            ret.errorMsg = "deviceId empty";
            emitter.onNext(ret);
            return;
        }

        // The only request parameter is "device_id".
        HashMap<String, String> params = new HashMap<>();
        params.put("device_id", deviceId);

        TgLogger.infoWithProcess(TAG, "[query] params = " + params);
        // Network work runs on the io scheduler and the handlers run on the main thread. The inner
        // subscription is not linked to the emitter, so disposal suppresses delivery but does not
        // stop the request.
        BizApiProvider.getApi()
                .getDevicePassword(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<DeviceItem>() {
                    @Override
                    protected void onData(DeviceItem content) {
                        TgLogger.infoWithProcess(TAG,"[query][onSuccess] item = " + content);
                        if(emitter != null && !emitter.isDisposed()){
                            RxResponse<DeviceItem> ret  = new RxResponse<>();
                            ret.isSuccess = true;
                            ret.content = content;
                            emitter.onNext(ret);
                        }
                    }

                    @Override
                    protected void showError(String error) {
                        TgLogger.infoWithProcess(TAG,"[query][onOtherError] " + error);
                        if(emitter != null && !emitter.isDisposed()){
                            RxResponse<DeviceItem> ret = new RxResponse<>();
                            ret.isSuccess = false;
                            ret.errorMsg = error;
                            emitter.onNext(ret);
                        }
                    }

                    @Override
                    protected void showErrorCode(int code, String info) {
                        // Unlike the rename service, errorCode is left unset here; the server code
                        // appears only inside the message text.
                        String msg = "errorCode = " + code + " , errorInfo = " + info;
                        TgLogger.infoWithProcess(TAG,"[query][onResponseError] " + msg);
                        if(emitter != null && !emitter.isDisposed()){
                            RxResponse<DeviceItem> ret = new RxResponse<>();
                            ret.isSuccess = false;
                            ret.errorMsg = msg;
                            emitter.onNext(ret);

                        }
                    }
                });
    }


    /**
     * Get device item by device id
     * @param deviceId device id
     *                 ret.isSuccess = true:
     *                      ret.content is DeviceItem instance
     *                 ret.isSuccess = false:
     *                      show ret.errorMsg
     */
    @Override
    @SuppressLint("CheckResult")
    public Observable<RxResponse<DeviceItem>>  queryDevice(final String deviceId) {
        // Deferred creation: each subscription runs requestDevice once with its own emitter.
        return Observable.create(emitter -> requestDevice(deviceId, emitter));
    }

}
