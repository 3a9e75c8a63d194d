/*
 * Wraps two backend queries, alarm messages by a JSON filter and alert message filters for one
 * device uuid, as one-shot RxJava subscriptions whose outcome goes to a caller's ResultCallback.
 * Each request runs on the io scheduler and delivers on the main thread. An anonymous
 * ClientObserver relays onData to onSuccess, both error hooks to onError and onFinish to onFinish,
 * and it always calls the superclass hook first so its own handling still runs. ResultCallback
 * requires only onSuccess; its default onFinish and onError just write debug logs.
 */
package com.tg.msgex.helper;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;
import com.brirolin.core.backend.service.http.ClientObserver;
import com.tg.appcommon.android.TgLogger;
import com.tg.data.http.entity.AlertMessageFilterBean;
import com.tg.data.http.entity.MessageDataBean;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;

import tg.http.biz.BizApiProvider;

@Deprecated
public class MessageHelper {

    @Deprecated
    public static void fetchMessages(JSONObject filter, @NonNull ResultCallback<MessageDataBean> callback) {

        // The request is subscribed on Schedulers.io(). Results are observed on the main thread, so
        // callback code may touch UI directly.
        BizApiProvider.getApi().queryAlarmMessages(filter)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<MessageDataBean>() {
                    @Override
                    protected void onFinish() {
                        super.onFinish();
                        callback.onFinish();
                    }

                    @Override
                    protected void showError(String message) {
                        super.showError(message);
                        // Errors that arrive without a code reach the callback with the fixed code
                        // -999, while coded errors come through showErrorCode below with the
                        // server's own code.
                        callback.onError(-999, message);
                    }

                    @Override
                    protected void showErrorCode(int errorCode, String errorMessage) {
                        super.showErrorCode(errorCode, errorMessage);
                        callback.onError(errorCode, errorMessage);
                    }

                    @SuppressLint("NotifyDataSetChanged")
                    @Override
                    protected void onData(MessageDataBean data) {

                        // The response object is passed through unchanged; no null check is made
                        // here.
                        callback.onSuccess(data);
                    }
                });
    }

    @Deprecated
    public static void fetchAlertFilters(String uuid, @NonNull ResultCallback<List<AlertMessageFilterBean>> callback) {

        // The uuid is the only request parameter. HashMap accepts a null value, so a null uuid is
        // sent as it is.
        HashMap<String ,String > params = new HashMap<>();
        params.put("uuid",uuid);

        BizApiProvider.getApi().getAlertMessageFilters(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<List<AlertMessageFilterBean>>() {
                    @Override
                    protected void onFinish() {
                        super.onFinish();
                        callback.onFinish();
                    }

                    @Override
                    protected void showError(String message) {
                        super.showError(message);
                        // Same -999 mapping as in fetchMessages for errors that carry no code.
                        callback.onError(-999, message);
                    }

                    @Override
                    protected void showErrorCode(int errorCode, String errorMessage) {
                        super.showErrorCode(errorCode, errorMessage);
                        callback.onError(errorCode, errorMessage);
                    }

                    @SuppressLint("NotifyDataSetChanged")
                    @Override
                    protected void onData(List<AlertMessageFilterBean> data) {

                        callback.onSuccess(data);
                    }
                });
    }

    /**
     * Only onSuccess must be implemented. Override onFinish or onError to react to them, since the
     * defaults only log.
     */
    public static abstract class ResultCallback<T> {

        protected abstract void onSuccess(T t);

        protected void onFinish() {
            TgLogger.debugLegacy("onFinish");
        }

        protected void onError(int errorCode, String errorInfo) {
            TgLogger.debugLegacy("errorCode = " + errorCode + ", errorInfo = " + errorInfo);
        }
    }
}
