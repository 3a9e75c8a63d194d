/*
 * Integer codes matched against a push event's alert_type to pick how the receiver reacts.
 */
package com.tg.app.push;

public interface AlertType {
    int ALERT_USER_OFFLINE    = 1;
    int ALERT_DEVICE_STATUS   = 2;

    /**
     * Status: 新设备分享
     */
    int ALERT_DEVICE_SHARE    = 7;
    int ALERT_DEVICE_SHARE_ALT = 8;

    /**
     * Status: 列表需要更新
     */
    int ALERT_UPDATE_LIST     = 6;
}
