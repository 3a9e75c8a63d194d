package com.tg.data.http.entity;

/**
 * Reply to a device rename.
 */
public class ChangeDeviceNameBean {
    public long device_id;
    public String name;
}
