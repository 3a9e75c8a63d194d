package com.tg.data.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

/**
 * One timer of a camera's light (1162/1163 list, 1160 set): size bytes on the wire, from and to
 * times, state, repeat (bit n = weekday n, Sunday 0), action. oldState is the app's own mark: 1 =
 * picked for deletion.
 */
public class TimeActionBean implements Parcelable {
    public int size;
    public Time from = new Time();
    public Time to = new Time();
    public short state;
    public short repeat;
    public int action;
    public int oldState;

    public TimeActionBean() {
    }

    /**
     * A time of day as the device sends it, one byte each.
     */
    public static class Time {
        public byte hour;
        public byte minute;
        public byte second;
        public byte reserved;

        /**
         * "HH:mm".
         */
        public String getTimeStr() {
            return String.format(Locale.US, "%02d:%02d", hour, minute);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.size);
        dest.writeByteArray(new byte[]{from.hour, from.minute, from.second, from.reserved,
                to.hour, to.minute, to.second, to.reserved});
        dest.writeInt(this.state);
        dest.writeInt(this.repeat);
        dest.writeInt(this.action);
        dest.writeInt(this.oldState);
    }

    protected TimeActionBean(Parcel in) {
        this.size = in.readInt();
        byte[] times = in.createByteArray();
        from.hour = times[0];
        from.minute = times[1];
        from.second = times[2];
        from.reserved = times[3];
        to.hour = times[4];
        to.minute = times[5];
        to.second = times[6];
        to.reserved = times[7];
        this.state = (short) in.readInt();
        this.repeat = (short) in.readInt();
        this.action = in.readInt();
        this.oldState = in.readInt();
    }

    public static final Parcelable.Creator<TimeActionBean> CREATOR = new Parcelable.Creator<TimeActionBean>() {
        @Override
        public TimeActionBean createFromParcel(Parcel source) {
            return new TimeActionBean(source);
        }

        @Override
        public TimeActionBean[] newArray(int size) {
            return new TimeActionBean[size];
        }
    };
}
