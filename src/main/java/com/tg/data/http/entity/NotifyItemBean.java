package com.tg.data.http.entity;

/**
 * One event type of a device's notification settings: its tag and name, and whether it pushes.
 * read and type are the screen's own state of the item.
 */
public class NotifyItemBean {
    private String tag;
    private String tag_name;
    private boolean status;
    public boolean read;
    public String type;

    public String getTag() {
        return tag;
    }

    public String getTag_name() {
        return tag_name;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}
