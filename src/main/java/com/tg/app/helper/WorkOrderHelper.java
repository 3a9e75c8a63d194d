/*
 * Fetches a device's work orders by uuid and passes the resulting map to the callback.
 */
package com.tg.app.helper;

import androidx.annotation.NonNull;

import com.brirolin.core.backend.service.http.ClientObserver;
import com.tg.data.http.entity.WorkOrderBean;

import java.util.HashMap;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import tg.http.biz.BizApiProvider;

public class WorkOrderHelper {
    public interface ResultCallback<T> {
        void onSuccess(T result);
    }

    public static void queryWorkOrders(String uuid, @NonNull ResultCallback<HashMap<String, WorkOrderBean>> callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("uuid", uuid);
        // The request runs on an IO thread. The callback is invoked on the Android main thread,
        // and only from onData, so it runs only when data arrives.
        BizApiProvider.getApi().getDeviceWorkOrders(map).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<HashMap<String, WorkOrderBean>>() {
                    @Override
                    protected void onData(HashMap<String, WorkOrderBean> content) {
                        callback.onSuccess(content);
                    }
                });
    }
}
