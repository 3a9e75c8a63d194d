/*
 * Hands out the device-info services and the device HTTP API through their interfaces. Every call
 * creates a new implementation object with no caching, so each caller gets its own instance.
 * TAG_PREFIX is the common start of the log tags that the service classes build.
 */
package com.brirolin.module.device.info;

import com.brirolin.module.device.info.name.DeviceNameService;
import com.brirolin.module.device.info.name.DeviceNameServiceImpl;
import com.brirolin.module.device.info.pwd.DevicePasswordService;
import com.brirolin.module.device.info.pwd.DevicePasswordServiceImpl;
import com.brirolin.module.device.info.services.DeviceServiceStatusService;
import com.brirolin.module.device.info.services.DeviceServiceStatusServiceImpl;

import devicehttp.DeviceHttpApi;
import devicehttp.DeviceHttpApiImpl;

public class DeviceInfoFactory {

    /**
     * Log tags such as "DeviceInfoManager#Password" are built from this prefix, so all logs from
     * this module can be filtered on it.
     */
    public static final String TAG_PREFIX = "DeviceInfoManager#";

    public static DevicePasswordService getDevicePasswordService(){
        return new DevicePasswordServiceImpl();
    }

    public static DeviceServiceStatusService getDeviceServiceStatusService(){
        return new DeviceServiceStatusServiceImpl();
    }

    public static DeviceNameService getDeviceNameService(){
        return new DeviceNameServiceImpl();
    }

    public static DeviceHttpApi getDeviceHttpApi(){
        return new DeviceHttpApiImpl();
    }
}
