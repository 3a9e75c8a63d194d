package com.tg.data.http.entity;

/**
 * One day of a date strip: the date ("yyyy-MM-dd", or a label such as today), its weekday, and
 * status 1 when the day can be picked.
 */
public class WheelData {
    public String date;
    public String week;
    public int status;
}
