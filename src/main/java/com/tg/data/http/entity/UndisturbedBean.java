/*
 * Holds a device's do-not-disturb setting as three strings and passes it between components as a
 * Parcelable. buildUndisturbedBean makes a setting from a time range and a switch, and the getters
 * and setters reach each field on its own.
 */
package com.tg.data.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Do-not-disturb period of a device's notifications: on_off ("on"/"off"), start and end (HH:mm).
 */
public class UndisturbedBean implements Parcelable {
    private String on_off;
    private String start;
    private String end;

    public static UndisturbedBean buildUndisturbedBean(String start, String end, boolean enabled) {
        UndisturbedBean bean = new UndisturbedBean();
        // The boolean becomes the literal "on" or "off"; setOn_off, however, stores any string it
        // is given.
        bean.on_off = enabled ? "on" : "off";
        // start and end are stored as given, with no check of their format.
        bean.start = start;
        bean.end = end;
        return bean;
    }

    public String getOn_off() {
        return on_off;
    }

    public void setOn_off(String on_off) {
        this.on_off = on_off;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public UndisturbedBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor; writeString and readString keep a null
        // field null across the round trip.
        dest.writeString(on_off);
        dest.writeString(start);
        dest.writeString(end);
    }

    protected UndisturbedBean(Parcel in) {
        on_off = in.readString();
        start = in.readString();
        end = in.readString();
    }

    /**
     * Android rebuilds the bean from a Parcel through this CREATOR.
     */
    public static final Creator<UndisturbedBean> CREATOR = new Creator<UndisturbedBean>() {
        @Override
        public UndisturbedBean createFromParcel(Parcel source) {
            return new UndisturbedBean(source);
        }

        @Override
        public UndisturbedBean[] newArray(int size) {
            return new UndisturbedBean[size];
        }
    };
}
