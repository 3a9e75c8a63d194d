package com.tg.data.http.entity;

import com.appbase.custom.base.AiSeviceInfo;
import com.appbase.custom.base.CarServerData;
import com.appbase.custom.base.ServiceInfo;

/**
 * Services of a device: storage, SIM and car.
 */
public class ServiceInfoBean {
    public ServiceInfo server_data;
    public AiSeviceInfo sim_server_data;
    public CarServerData car_server_data;
}
