/*
 * Plain holder for one lamp or doorbell event. All fields are public, and the getters return a few
 * of them unchanged.
 */
package com.tg.data.http.entity;

/**
 * An event of a study lamp or passive doorbell, with the span it covers (ms).
 */
public class LampEventMessageBean {
    public String uuid;
    public String ossid;
    /**
     * start_ts and end_ts bound the event's span. show_start_ts and startTime are separate fields,
     * and this class never derives them from the span.
     */
    public long start_ts;
    public long end_ts;
    public long show_start_ts;
    public long startTime;
    public String start_image_path;
    public String end_image_path;
    public String image_path;
    public boolean image;
    public int image_count;
    /**
     * is_pay is an int here, not a boolean.
     */
    public int is_pay;
    public String tag_msg;
    public String tag_name;
    public String tag_icon;

    public long getStart_ts() {
        return start_ts;
    }

    public long getEnd_ts() {
        return end_ts;
    }

    public String getImage_path() {
        return image_path;
    }

    public String getTag_icon() {
        return tag_icon;
    }

    public String getTag_msg() {
        return tag_msg;
    }

    public String getTag_name() {
        return tag_name;
    }
}
