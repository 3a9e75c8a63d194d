/*
 * Adapts ClientObserver's callbacks into RxResponse items on an ObservableEmitter. Data becomes a
 * success item holding the content. Server error codes and stream failures both become failure
 * items carrying errorMsg. onFinish does nothing, and no method here completes or errors the
 * emitter. Each hook emits only while the emitter is not disposed.
 */
package com.brirolin.core.backend.service.response;

import android.annotation.SuppressLint;

import com.brirolin.core.backend.service.http.ClientObserver;

import io.reactivex.ObservableEmitter;

public class ResponseObserver<K> extends ClientObserver<K> {
    private ObservableEmitter<RxResponse<K>> emitter;

    public ResponseObserver(ObservableEmitter<RxResponse<K>> emitter) {
        this.emitter = emitter;
    }

    @Override
    protected void onFinish() {

    }

    @Override
    protected void showError(String error) {
        if (emitter != null && !emitter.isDisposed()) {
            RxResponse<K> rxResponse = new RxResponse<>();
            rxResponse.isSuccess = false;
            rxResponse.errorMsg = error;
            emitter.onNext(rxResponse);
        }
    }

    @Override
    protected void showErrorCode(int errorCode, String errorInfo) {
        if (emitter != null && !emitter.isDisposed()) {
            RxResponse<K> rxResponse = new RxResponse<>();
            rxResponse.isSuccess = false;
            // Joins the code and the message: for example, code 500 with message "busy" gives
            // "500, busy".
            rxResponse.errorMsg = errorCode + ", " + errorInfo;
            emitter.onNext(rxResponse);
        }
    }

    @Override
    @SuppressLint("NotifyDataSetChanged")
    protected void onData(K data) {
        if (emitter != null && !emitter.isDisposed()) {
            RxResponse<K> rxResponse = new RxResponse<>();
            rxResponse.content = data;
            rxResponse.isSuccess = true;
            emitter.onNext(rxResponse);
        }
    }
}
