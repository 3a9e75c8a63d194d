package com.tg.data.http.entity;

/**
 * Firmware version a device can be upgraded to.
 */
public class DeviceVersionBean {
    public String version_no;
    public String version_code;
}
