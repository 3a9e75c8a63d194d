/*
 * Holds one circular geofence (id, center, radius and an on/off int), with a getter and a setter
 * for each.
 */
package com.tg.data.http.entity;

import com.google.gson.annotations.SerializedName;

/**
 * A circular geofence of a car device.
 */
public class FenceBean {
    private long id;
    private String center;
    private int radius;
    /**
     * The JSON key is switch, a Java keyword that cannot be a field name, so Gson maps it onto
     * switchOn.
     */
    @SerializedName("switch")
    private int switchOn;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCenter() {
        return center;
    }

    public void setCenter(String center) {
        this.center = center;
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public int getSwitchOn() {
        return switchOn;
    }

    public void setSwitchOn(int switchOn) {
        this.switchOn = switchOn;
    }
}
