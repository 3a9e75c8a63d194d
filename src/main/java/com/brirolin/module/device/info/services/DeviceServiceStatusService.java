package com.brirolin.module.device.info.services;

import android.annotation.SuppressLint;

import com.brirolin.core.backend.service.response.RxResponse;
import com.tg.data.http.entity.DeviceServiceStatusBean;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;

/**
 * A null or empty uuidList gives a failed response with no request. Errors come through onNext
 * rather than onError, and the observable never completes.
 */
public interface DeviceServiceStatusService {

    /**
     * Get service status list of device
     * @param uuidList uuid string list
     *  ret.isSuccess = true:
     *      ret.content is HashMap<String, DeviceServiceStatusBean> instance;
     *                      key: uuid
     *                      data: DeviceServiceStatusBean
     *  ret.isSuccess = false:
     *      show ret.errorMsg
     */
    @SuppressLint("CheckResult")
    Observable<RxResponse<HashMap<String, DeviceServiceStatusBean>>> queryServiceStatus(List<String> uuidList);

}
