package com.tg.data.http.entity;

import com.appbase.custom.base.AiSeviceInfo;
import com.appbase.custom.base.CarServerData;
import com.appbase.custom.base.DeviceNoticeBean;
import com.appbase.custom.base.ServiceInfo;

/**
 * Services of one device: each service in use (null when none), the card notice, and which
 * services were ever bought.
 */
public class DeviceServiceStatusBean {
    public ServiceInfo storage;
    public AiSeviceInfo ai;
    public AiSeviceInfo sim;
    public CarServerData car;
    public DeviceNoticeBean notice;
    public boolean is_directional;
    public boolean is_super_ai;
    public String foreign_service_hook;
    public Bought bought = new Bought();

    public static class Bought {
        public boolean storage;
        public boolean ai;
        public boolean sim;
        public boolean car;
    }
}
