package com.tg.data.http.entity;

import java.util.List;

/**
 * One page of drive records of a car device.
 */
public class AllDriveRecord {
    private int total;
    private List<DriveRecord> items;

    public int getTotal() {
        return total;
    }

    public List<DriveRecord> getItems() {
        return items;
    }
}
