/*
 * Reads a model name from a DeviceModelBean and fetches that bean from the backend by device id.
 * fetchModel makes the request on an IO thread and calls back on the main thread. It passes the
 * bean on success and null on either error path, so callbacks must handle null.
 */
package com.tg.app.helper;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.core.backend.service.http.ClientObserver;
import com.tg.appcommon.android.TgLogger;
import com.tg.data.http.entity.DeviceModelBean;
import tg.http.biz.BizApiProvider;

import java.util.HashMap;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 设备型号辅助工具
 */
public class DeviceModelHelper {

    private static final String SDK_KEY = "YOUR_SDK_KEY";

    public static String getModel(DeviceModelBean deviceModelBean) {
        if (deviceModelBean != null) {
            // With no ext_attrs, the bean's own model field is used.
            if (StringUtils.isEmpty(deviceModelBean.ext_attrs)) {
                return deviceModelBean.model;
            }
            JSONObject extAttrs = JSON.parseObject(deviceModelBean.ext_attrs);
            if (extAttrs != null) {
                // When ext_attrs parses but has no "model" key, this returns null rather than
                // falling back to the model field.
                return extAttrs.getString("model");
            }
        }
        // Reached for a null bean or when the ext_attrs parse gives null.
        return "";
    }

    public static void fetchModel(long deviceId, @NonNull DeviceModelCallback callback) {
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("device_id", String.valueOf(deviceId));
        BizApiProvider.getApi().getDeviceDetail(paramsMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<DeviceModelBean>() {
                    @Override
                    protected void onData(DeviceModelBean content) {
                        TgLogger.debugLegacy("content = " + content);
                        callback.onResult(content);
                    }

                    @Override
                    protected void showError(String s) {
                        callback.onResult(null);
                    }

                    @Override
                    protected void showErrorCode(int code, String msg) {
                        callback.onResult(null);
                    }
                });
    }

    public static boolean isMustConvert(DeviceModelBean deviceModelBean) {
        return deviceModelBean != null && deviceModelBean.isMustConvert();
    }

    public interface DeviceModelCallback {
        void onResult(DeviceModelBean deviceModelBean);
    }

}
