/*
 * A device's cloud storage service: days kept, recording mode and whether it is built in, sent
 * through a parcel as an int, a string and a byte.
 */
package com.appbase.custom.base;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Cloud storage service of a device.
 */
public class ServiceInfo implements Parcelable {
    public int save_days;
    public String recording_mode;
    public boolean built_in;

    public ServiceInfo() {
    }

    protected ServiceInfo(Parcel in) {
        save_days = in.readInt();
        recording_mode = in.readString();
        // built_in travels as one byte: writeToParcel puts 1 for true and 0 for false, and any
        // nonzero byte reads back as true.
        built_in = in.readByte() != 0;
    }

    public static final Creator<ServiceInfo> CREATOR = new Creator<ServiceInfo>() {
        @Override
        public ServiceInfo createFromParcel(Parcel in) {
            return new ServiceInfo(in);
        }

        @Override
        public ServiceInfo[] newArray(int size) {
            return new ServiceInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(save_days);
        dest.writeString(recording_mode);
        dest.writeByte((byte) (built_in ? 1 : 0));
    }
}
