package com.appbase.custom.base;

/**
 * Payload of the socket event device_update_status: a device's firmware-upgrade state
 * (update_status 10 = finished) and the finish time.
 */
public class UpdateStatus {
    public long device_id;
    public int update_status;
    public long update_finish_time;
}
