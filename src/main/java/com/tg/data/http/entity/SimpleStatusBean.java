package com.tg.data.http.entity;

/**
 * A yes/no reply.
 */
public class SimpleStatusBean {
    public boolean status;
}
