package com.brirolin.module.device.info.name;

import android.annotation.SuppressLint;

import com.brirolin.core.backend.service.response.RxResponse;
import com.tg.data.http.entity.ChangeDeviceNameBean;

import io.reactivex.Observable;

/**
 * Failures are delivered through onNext as RxResponse, never as onError, and the stream does not
 * complete.
 */
public interface DeviceNameService {

    /**
     * @param deviceId device id
     * @param newName new device name
     * */
    @SuppressLint("CheckResult")
    Observable<RxResponse<ChangeDeviceNameBean>> modifyName(String deviceId, String newName);

}
