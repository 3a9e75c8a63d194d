package com.tg.data.http.entity;

/**
 * One GPS point of a trip.
 */
public class DriveRecordItem {
    private double latitude;
    private double longitude;
    private double speed;
    private double direction;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getSpeed() {
        return speed;
    }

    public double getDirection() {
        return direction;
    }
}
