package com.tg.data.http.entity;

/**
 * Whether the AI guard entry shows for a device.
 */
public class GuardDisplayBean {
    public boolean display;
}
