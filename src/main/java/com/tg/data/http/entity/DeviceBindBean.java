package com.tg.data.http.entity;

/**
 * Parameters for binding a device.
 */
public class DeviceBindBean {
    public String bind_token;
}
