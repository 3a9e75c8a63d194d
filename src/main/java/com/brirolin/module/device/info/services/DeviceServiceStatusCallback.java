package com.brirolin.module.device.info.services;

import com.tg.data.http.entity.DeviceServiceStatusBean;

import java.util.HashMap;

/**
 * Plain callback form used by the implementation. A null or empty uuid list reaches onError at
 * once, on the caller's thread.
 */
public interface DeviceServiceStatusCallback {

    /**
     * @param msg error message
     * */
    void onError(String msg);

    /**
     * @param content HashMap<String, DeviceServiceStatusBean> instance;
     *                  key: uuid
     *                  data: DeviceServiceStatusBean
     * */
    void onSuccess(HashMap<String, DeviceServiceStatusBean> content);

}
