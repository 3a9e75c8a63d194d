/*
 * Read-only holder of a device's live-view quota: total, used and an expiration time.
 */
package com.tg.data.http.entity;

/**
 * Free live-view time of a device.
 */
public class WatchTime {
    private int total;
    private int used;
    private long expiration_time;

    public int getTotal() {
        return total;
    }

    public int getUsed() {
        return used;
    }

    public long getExpiration_time() {
        return expiration_time;
    }
}
