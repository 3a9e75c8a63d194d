/*
 * Holds a car device's position: latitude, longitude, heading, speed and GPS signal text, with a
 * toString for logs.
 */
package com.appbase.custom.base;

/**
 * Current position of a car device: coordinates, heading, speed and GPS signal.
 */
public class DrivePostion {
    private double latitude;
    private double longitude;
    private double direction;
    private double speed;
    /**
     * Direction and gps_signal have getters but no setters in this class.
     */
    private String gps_signal;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public double getDirection() {
        return direction;
    }

    public double getSpeed() {
        return speed;
    }

    public String getGps_signal() {
        return gps_signal;
    }

    /**
     * Prints every field, with gps_signal in single quotes, so a null signal shows as 'null'.
     */
    @Override
    public String toString() {
        return "DrivePostion{latitude=" + latitude + ", longitude=" + longitude + ", direction=" + direction
                + ", speed=" + speed + ", gps_signal='" + gps_signal + "'}";
    }
}
