package com.tg.data.http.entity;

/**
 * A time zone a device can be set to.
 */
public class TimeZoneBean {
    private String time;
    private String zone;
    /** 1 for the device's current zone, else 0. */
    private int selected;

    public String getTime() {
        return time;
    }

    public String getZone() {
        return zone;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }
}
