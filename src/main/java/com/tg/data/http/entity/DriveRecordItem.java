/*
 * One GPS sample of a trip: four doubles that cross screens as a Parcelable inside DriveRecord's
 * gps_set.
 */
package com.tg.data.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One GPS point of a trip.
 */
public class DriveRecordItem implements Parcelable {
    private double latitude;
    private double longitude;
    private double speed;
    private double direction;

    public DriveRecordItem() {
    }

    /**
     * Reads latitude, longitude, speed and direction in writeToParcel's order. All four are
     * doubles, so swapping two lines silently swaps their values, and no type check catches it.
     */
    protected DriveRecordItem(Parcel in) {
        latitude = in.readDouble();
        longitude = in.readDouble();
        speed = in.readDouble();
        direction = in.readDouble();
    }

    /**
     * DriveRecord's createTypedArrayList uses this to rebuild each point of gps_set.
     */
    public static final Creator<DriveRecordItem> CREATOR = new Creator<DriveRecordItem>() {
        @Override
        public DriveRecordItem createFromParcel(Parcel in) {
            return new DriveRecordItem(in);
        }

        @Override
        public DriveRecordItem[] newArray(int size) {
            return new DriveRecordItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeDouble(speed);
        dest.writeDouble(direction);
    }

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
