package com.tg.data.http.entity;

/**
 * A time zone a device can be set to.
 */
public class TimeZoneBean {
    private String time;
    private String zone;
    private boolean selected;

    public String getTime() {
        return time;
    }

    public String getZone() {
        return zone;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
