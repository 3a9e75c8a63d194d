package com.tg.data.http.entity;

/**
 * Unlock token of a door lock and the lock owner.
 */
public class LockBellTokenBean {
    public String token;
    public long owner_user_id;
}
