package com.tg.data.http.entity;

/**
 * Support tickets of a device: link, id, unread count, enabled.
 */
public class WorkOrderBean {
    public String url;
    public int id;
    public int count;
    public boolean enabled;
}
