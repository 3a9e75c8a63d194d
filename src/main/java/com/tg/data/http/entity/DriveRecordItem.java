package com.tg.data.http.entity;

/**
 * One GPS point of a trip.
 */
public class DriveRecordItem {
    private double latitude;
    private double longitude;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
