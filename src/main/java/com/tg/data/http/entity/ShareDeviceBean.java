package com.tg.data.http.entity;

/**
 * Reply to sharing a device.
 */
public class ShareDeviceBean {
    public String account;
}
