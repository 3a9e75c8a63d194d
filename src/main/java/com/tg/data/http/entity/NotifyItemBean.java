/*
 * One event type's push setting, Parcelable so it can travel inside NotifyDataBean's item list,
 * where getEnabledPush_params reads status and tag. status is the only reply field with a setter.
 * read and type are public and also go through the Parcel, so screen state set on one screen
 * survives to the next.
 */
package com.tg.data.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One event type of a device's notification settings: its tag and name, and whether it pushes.
 * read and type are the screen's own state of the item.
 */
public class NotifyItemBean implements Parcelable {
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

    public NotifyItemBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tag);
        dest.writeString(tag_name);
        // Each boolean takes one byte, 1 or 0. The constructor reads status before read, matching
        // this order.
        dest.writeByte((byte) (status ? 1 : 0));
        dest.writeByte((byte) (read ? 1 : 0));
        dest.writeString(type);
    }

    /**
     * Reads tag, tag_name, status, read and type in writeToParcel's order; changing either side
     * alone shifts every later value.
     */
    protected NotifyItemBean(Parcel in) {
        tag = in.readString();
        tag_name = in.readString();
        status = in.readByte() != 0;
        read = in.readByte() != 0;
        type = in.readString();
    }

    public static final Creator<NotifyItemBean> CREATOR = new Creator<NotifyItemBean>() {
        @Override
        public NotifyItemBean createFromParcel(Parcel source) {
            return new NotifyItemBean(source);
        }

        @Override
        public NotifyItemBean[] newArray(int size) {
            return new NotifyItemBean[size];
        }
    };
}
