package com.tg.data.http.entity;

import java.util.List;

/**
 * One trip of a car device.
 */
public class DriveRecord {
    private long id;
    private String uuid;
    private String start_time_unix;
    private String end_time_unix;
    private String start_addr;
    private String end_addr;
    private int total_time;
    private double max_speed;
    private double aver_speed;
    private double distance;
    private String image_path;
    private List<DriveRecordItem> gps_set;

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
