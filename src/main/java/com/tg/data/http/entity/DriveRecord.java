/*
 * Carries one recorded trip of a car device between screens as a Parcelable. writeToParcel
 * flattens every field, and CREATOR rebuilds a copy through the Parcel constructor. The class has
 * no setters, so the Parcel constructor is the only code here that assigns fields; otherwise they
 * keep their defaults. Both sides must list the fields in the same order and with the same types,
 * because a Parcel stores values by position, not by name. The nested GPS points go through
 * DriveRecordItem's own CREATOR.
 */
package com.tg.data.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * One trip of a car device; the trip list hands it to the detail screens as a Parcelable extra.
 */
public class DriveRecord implements Parcelable {
    private long id;
    private String uuid;
    /**
     * Start and end times are kept as strings, and nothing here converts them to numbers.
     */
    private String start_time_unix;
    private String end_time_unix;
    private String start_addr;
    private String end_addr;
    private int total_time;
    private double max_speed;
    private double aver_speed;
    private double distance;
    private String image_path;
    /**
     * May be null: writeTypedList writes a null list as length -1, and createTypedArrayList turns
     * that back into null, so null survives the round trip.
     */
    private List<DriveRecordItem> gps_set;

    public DriveRecord() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. Moving one line shifts every later read, so
     * for example a double would be read where an int was written.
     */
    protected DriveRecord(Parcel in) {
        id = in.readLong();
        uuid = in.readString();
        start_time_unix = in.readString();
        end_time_unix = in.readString();
        start_addr = in.readString();
        end_addr = in.readString();
        total_time = in.readInt();
        max_speed = in.readDouble();
        aver_speed = in.readDouble();
        distance = in.readDouble();
        image_path = in.readString();
        gps_set = in.createTypedArrayList(DriveRecordItem.CREATOR);
    }

    /**
     * A Parcel finds this static field by the name CREATOR when it unpacks a DriveRecord, such as
     * from an intent extra. newArray only sizes an empty array.
     */
    public static final Creator<DriveRecord> CREATOR = new Creator<DriveRecord>() {
        @Override
        public DriveRecord createFromParcel(Parcel in) {
            return new DriveRecord(in);
        }

        @Override
        public DriveRecord[] newArray(int size) {
            return new DriveRecord[size];
        }
    };

    /**
     * 0 means the flattened data holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(uuid);
        dest.writeString(start_time_unix);
        dest.writeString(end_time_unix);
        dest.writeString(start_addr);
        dest.writeString(end_addr);
        dest.writeInt(total_time);
        dest.writeDouble(max_speed);
        dest.writeDouble(aver_speed);
        dest.writeDouble(distance);
        dest.writeString(image_path);
        dest.writeTypedList(gps_set);
    }

    public long getId() {
        return id;
    }

    public String getUuid() {
        return uuid;
    }

    public String getStart_time_unix() {
        return start_time_unix;
    }

    public String getEnd_time_unix() {
        return end_time_unix;
    }

    public String getStart_addr() {
        return start_addr;
    }

    public String getEnd_addr() {
        return end_addr;
    }

    public int getTotal_time() {
        return total_time;
    }

    public double getMax_speed() {
        return max_speed;
    }

    public double getAver_speed() {
        return aver_speed;
    }

    public double getDistance() {
        return distance;
    }

    public String getImage_path() {
        return image_path;
    }

    public List<DriveRecordItem> getGps_set() {
        return gps_set;
    }
}
