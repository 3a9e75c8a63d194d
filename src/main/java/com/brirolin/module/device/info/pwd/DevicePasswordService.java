package com.brirolin.module.device.info.pwd;

import android.annotation.SuppressLint;

import com.brirolin.core.backend.service.response.RxResponse;
import com.tg.data.bean.DeviceItem;

import io.reactivex.Observable;

/**
 * Each subscription sends its own request. Failures, including an empty deviceId, arrive through
 * onNext with isSuccess false, not through onError.
 */
public interface DevicePasswordService {

    /**
     * Get device item by device id
     * @param deviceId device id
     *                 ret.isSuccess = true:
     *                      ret.content is DeviceItem instance
     *                 ret.isSuccess = false:
     *                      show ret.errorMsg
     */
    @SuppressLint("CheckResult")
    Observable<RxResponse<DeviceItem>>  queryDevice(String deviceId);

}
