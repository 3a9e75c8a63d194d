package com.tg.data.http.entity;

/**
 * Battery of a device: charge (qoe), charging and low-battery flags.
 */
public class BatteryBean {
    public int qoe;
    public int charging;
    public int low_battery;
}
