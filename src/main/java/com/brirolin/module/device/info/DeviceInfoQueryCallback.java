/*
 * Turns the three outcomes of a ClientObserver into RxResponse items on an Rx emitter. Data
 * becomes a success item. A plain error or a server error code becomes a failed item carrying a
 * message. Only onNext is ever called, never onComplete or onError, so the stream stays open after
 * the one result.
 */
package com.brirolin.module.device.info;

import com.brirolin.core.backend.service.http.ClientObserver;
import com.brirolin.core.backend.service.response.RxResponse;
import com.tg.appcommon.android.TgLogger;

import io.reactivex.ObservableEmitter;

public class DeviceInfoQueryCallback<T> extends ClientObserver<T> {

    private static final String TAG = DeviceInfoFactory.TAG_PREFIX + "ServiceQueryCallback";

    /**
     * May be null. Each handler checks it, and also checks for disposal, before emitting;
     * otherwise the result is only logged and dropped.
     */
    private final ObservableEmitter<RxResponse<T>> emitter;

    public DeviceInfoQueryCallback(ObservableEmitter<RxResponse<T>> emitter){
        this.emitter = emitter;
    }

    @Override
    protected void showError(String error) {
        TgLogger.infoWithProcess(TAG,"[query][onOtherError] " + error);
        if(emitter != null && !emitter.isDisposed()){
            emitter.onNext(RxResponse.createFailed(error));
        }else {
            TgLogger.infoWithProcess(TAG,"[query][onOtherError] emitter invalid");
        }
    }

    @Override
    protected void showErrorCode(int code, String info) {
        // For example, code 404 with info "not found" gives the failure message "errorCode = 404 ,
        // errorInfo = not found".
        String msg = "errorCode = " + code + " , errorInfo = " + info;
        TgLogger.infoWithProcess(TAG,"[query][onResponseError] " + msg);
        if(emitter != null && !emitter.isDisposed()){
            emitter.onNext(RxResponse.createFailed(msg));
        }else {
            TgLogger.infoWithProcess(TAG,"[query][onResponseError] emitter invalid");
        }
    }

    @Override
    protected void onData(T content) {
        TgLogger.infoWithProcess(TAG,"[query][onSuccess] item = " + content);
        if(emitter != null && !emitter.isDisposed()){
            emitter.onNext(RxResponse.createSuccess(content));
        }else {
            TgLogger.infoWithProcess(TAG,"[query][onSuccess] emitter invalid");
        }
    }
}
