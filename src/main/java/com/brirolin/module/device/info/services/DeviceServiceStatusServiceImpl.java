/*
 * Queries the service status of several devices in one request, keyed by uuid. There are three
 * layers. requestServiceStatus performs the request and reports through a plain
 * DeviceServiceStatusCallback. requestServiceStatusRx adapts that callback into RxResponse items.
 * queryServiceStatus wraps the adapter in Observable.create, so the request is sent on each
 * subscription. Every outcome, including an empty input list, arrives as a single onNext item and
 * the stream never completes.
 */
package com.brirolin.module.device.info.services;

import android.annotation.SuppressLint;

import com.brirolin.core.backend.service.http.ClientObserver;
import com.brirolin.core.backend.service.response.RxResponse;
import com.brirolin.module.device.info.DeviceInfoFactory;
import com.tg.appcommon.android.TgLogger;
import com.tg.data.http.entity.DeviceServiceStatusBean;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tg.http.biz.BizApiProvider;

public class DeviceServiceStatusServiceImpl implements DeviceServiceStatusService {

    private static final String TAG = DeviceInfoFactory.TAG_PREFIX + "Services";

    /**
     * The callback may be null: the request is still sent, but the result is only logged.
     */
    private void requestServiceStatus(List<String> uuidList, final DeviceServiceStatusCallback callback) {
        // A null or empty list is rejected immediately and synchronously through onError with
        // "uuidList = EMPTY", before any network call.
        if (uuidList == null || uuidList.size() < 1) {
            TgLogger.infoWithProcess(TAG, "[query] uuidList = EMPTY");
            if(callback != null){
                callback.onError("uuidList = EMPTY");
            }
            return;
        }

        TgLogger.infoWithProcess(TAG, "[query] uuidList = " + uuidList);
        final HashMap<String, String> params = new HashMap<>();
        StringBuilder sb = new StringBuilder();
        // Joins the uuids with a comma after each one, keeping the trailing separator; for
        // example, ["a", "b"] becomes "a,b,". Duplicates are sent as they are.
        for (String uuid : uuidList) {
            sb.append(uuid);
            sb.append(",");
        }
        // All uuids travel in the single "uuid" parameter.
        params.put("uuid", sb.toString());

        TgLogger.infoWithProcess(TAG, "[query] params = " + params);
        // The request runs on the io scheduler and the callback methods are invoked on the Android
        // main thread.
        BizApiProvider.getApi()
                .getDeviceServiceStatus(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<HashMap<String, DeviceServiceStatusBean>>(){

                    @Override
                    protected void onData(HashMap<String, DeviceServiceStatusBean> content) {
                        TgLogger.infoWithProcess(TAG,"[query][onSuccess] resp = " + content);
                        if(callback != null){
                            callback.onSuccess(content);
                        }
                    }

                    @Override
                    protected void showError(String error) {
                        TgLogger.infoWithProcess(TAG,"[query][onOtherError] " + error);
                        if(callback != null){
                            callback.onError(error);
                        }
                    }

                    @Override
                    protected void showErrorCode(int code, String info) {
                        // The numeric code is folded into the message text;
                        // DeviceServiceStatusCallback has no separate field for it.
                        String msg = "errorCode = " + code + " , errorInfo = " + info;
                        TgLogger.infoWithProcess(TAG,"[query][onResponseError] " + msg);
                        if(callback != null){
                            callback.onError(msg);
                        }
                    }
                });
    }

    /**
     * Maps onError to a failed item and onSuccess to a success item holding the server map
     * unchanged. Results are dropped if the emitter is null or already disposed. Because the
     * empty-list check calls onError synchronously, that failure is emitted before this method
     * returns.
     */
    private void requestServiceStatusRx(List<String> uuidList, final ObservableEmitter<RxResponse<HashMap<String, DeviceServiceStatusBean>>> emitter) throws Exception {
        requestServiceStatus(uuidList, new DeviceServiceStatusCallback() {
            @Override
            public void onError(String msg) {
                if(emitter != null && !emitter.isDisposed()){
                    RxResponse<HashMap<String, DeviceServiceStatusBean>> errorRet = new RxResponse<>();
                    errorRet.isSuccess = false;
                    errorRet.errorMsg = msg;
                    emitter.onNext(errorRet);
                }
            }

            @Override
            public void onSuccess(HashMap<String, DeviceServiceStatusBean> content) {
                if(emitter != null && !emitter.isDisposed()){
                    RxResponse<HashMap<String, DeviceServiceStatusBean>> successRet = new RxResponse<>();
                    successRet.content = content;
                    successRet.isSuccess = true;
                    emitter.onNext(successRet);
                }
            }
        });
    }

    /**
     * Get service status list of device
     * @param uuidList uuid string list
     *         ret.isSuccess = true:
     *              ret.content is HashMap<String, DeviceServiceStatusBean> instance;
     *                               key: uuid
     *                               data: DeviceServiceStatusBean
     *         ret.isSuccess = false:
     *              show ret.errorMsg
     */
    @Override
    @SuppressLint("CheckResult")
    public Observable<RxResponse<HashMap<String, DeviceServiceStatusBean>>> queryServiceStatus(final List<String> uuidList) {
        // Each subscription triggers a new request through requestServiceStatusRx with its own
        // emitter.
        return Observable.create(emitter -> requestServiceStatusRx(uuidList, emitter));
    }
}
