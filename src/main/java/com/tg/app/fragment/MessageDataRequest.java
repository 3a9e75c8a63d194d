/*
 * Sends the alarm-message query with the given JSON request and relays the outcome to a
 * ResultCallback. The request is subscribed on the IO scheduler and observed on the Android main
 * thread, so the callback methods run on the UI thread.
 */
package com.tg.app.fragment;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;

import tg.http.biz.BizApiProvider;
import com.alibaba.fastjson.JSONObject;
import com.brirolin.core.backend.service.http.ClientObserver;
import com.tg.appcommon.android.TgLogger;
import com.tg.data.http.entity.MessageDataBean;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class MessageDataRequest {
    public static void requestMessageData(JSONObject object, @NonNull ResultCallback<MessageDataBean>
            callback) {

        BizApiProvider.getApi().queryAlarmMessages(object)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<MessageDataBean>() {
                    @Override
                    protected void onFinish() {
                        super.onFinish();
                        callback.onFinish();
                    }

                    @Override
                    protected void showError(String error) {
                        // Errors that carry no server code are passed on with the code -999.
                        super.showError(error);
                        callback.onError(-999, error);
                    }

                    @Override
                    protected void showErrorCode(int code, String error) {
                        // Each override calls the ClientObserver method first and then forwards to
                        // the callback.
                        super.showErrorCode(code, error);
                        callback.onError(code, error);
                    }

                    @SuppressLint("NotifyDataSetChanged")
                    @Override
                    protected void onData(MessageDataBean responseData) {
                        callback.onSuccess(responseData);
                    }
                });
    }

    /**
     * Only onSuccess has to be implemented; onFinish and onError just log by default, so callers
     * override them when they need to react.
     */
    public static abstract class ResultCallback<T> {

        protected abstract void onSuccess(T data);

        protected void onFinish() {
            TgLogger.debugLegacy("onFinish");
        }

        protected void onError(int errorCode, String errorInfo) {
            TgLogger.debugLegacy("errorCode = " + errorCode + ", errorInfo = " + errorInfo);
        }
    }
}
