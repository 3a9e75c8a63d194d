/*
 * Renames a device through the business API and reports the outcome as one RxResponse item on an
 * Observable. modifyName wraps requestModifyName in Observable.create, so nothing is sent until
 * someone subscribes, and each subscription sends its own request. requestModifyName validates the
 * id, builds the form parameters and subscribes a ClientObserver whose three handlers wrap success
 * or failure. Only onNext is used, so the Observable never completes.
 */
package com.brirolin.module.device.info.name;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.brirolin.core.backend.service.http.ClientObserver;
import com.brirolin.core.backend.service.response.RxResponse;
import com.brirolin.module.device.info.DeviceInfoFactory;
import com.tg.appcommon.android.TgLogger;
import com.tg.data.http.entity.ChangeDeviceNameBean;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import tg.http.biz.BizApiProvider;

public class DeviceNameServiceImpl implements DeviceNameService {

    private static final String TAG = DeviceInfoFactory.TAG_PREFIX + "NameModify";

    /**
     * Runs on the subscribing thread and returns right after starting the asynchronous request;
     * the emitter is captured and used later from the callbacks. If the subscriber is already
     * disposed, nothing is sent.
     */
    private void requestModifyName(String deviceId, String newName, final ObservableEmitter<RxResponse<ChangeDeviceNameBean>> emitter) throws Exception {
        if (emitter == null || emitter.isDisposed()) {
            return;
        }

        // A null or empty id fails locally with "deviceId empty" and no network call.
        if (TextUtils.isEmpty(deviceId)) {
            RxResponse<ChangeDeviceNameBean> ret = new RxResponse<>();
            ret.isSuccess = false;
            ret.errorMsg = "deviceId empty";
            emitter.onNext(ret);
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("device_id", deviceId);
        // A null or empty name is sent as "", so the "name" key is always present in the request.
        if (!TextUtils.isEmpty(newName)){
            params.put("name", newName);
        }else {
            params.put("name", "");
        }
        TgLogger.infoWithProcess(TAG, "[request] params = " + params);
        // The request runs on the io scheduler and its callbacks arrive on the Android main
        // thread. The inner subscription is not tied to the emitter, so disposing the returned
        // Observable makes the handlers drop the result instead of stopping the request.
        BizApiProvider.getApi()
                .alterDeviceName(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<ChangeDeviceNameBean>() {
                    @Override
                    protected void onData(ChangeDeviceNameBean content) {
                        TgLogger.infoWithProcess(TAG,"[query][onSuccess] item = " + content);
                        if(emitter != null && !emitter.isDisposed()){
                            RxResponse<ChangeDeviceNameBean> ret  = new RxResponse<>();
                            ret.isSuccess = true;
                            ret.content = content;
                            emitter.onNext(ret);
                        }
                    }

                    @Override
                    protected void showError(String error) {
                        TgLogger.infoWithProcess(TAG,"[query][onOtherError] " + error);
                        if(emitter != null && !emitter.isDisposed()){
                            RxResponse<ChangeDeviceNameBean> ret = new RxResponse<>();
                            ret.isSuccess = false;
                            ret.errorMsg = error;
                            emitter.onNext(ret);
                        }
                    }

                    @Override
                    protected void showErrorCode(int code, String info) {
                        String msg = "errorCode = " + code + " , errorInfo = " + info;
                        TgLogger.infoWithProcess(TAG,"[query][onResponseError] " + msg);
                        if(emitter != null && !emitter.isDisposed()){
                            RxResponse<ChangeDeviceNameBean> ret = new RxResponse<>();
                            ret.isSuccess = false;
                            ret.errorMsg = msg;
                            // Only this failure path fills errorCode, which lets callers tell
                            // server-reported codes apart from other errors, whose errorCode stays
                            // unset.
                            ret.errorCode = code;
                            emitter.onNext(ret);

                        }
                    }
                });
    }

    /**
     * @param deviceId device id
     * @param newName new device name
     * */
    @Override
    @SuppressLint("CheckResult")
    public Observable<RxResponse<ChangeDeviceNameBean>> modifyName(final String deviceId, final String newName) {
        // The request is deferred to subscription time; subscribing twice renames the device
        // twice.
        return Observable.create(emitter -> requestModifyName(deviceId, newName, emitter));
    }
}
