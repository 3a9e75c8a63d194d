package com.tg.data.http.entity;

/**
 * A share removed from a device.
 */
public class CancelShareBean {
    public String account;
}
