/*
 * Carries a device's car service (days kept and level) between Android components as a Parcelable,
 * written as save_days and then level.
 */
package com.appbase.custom.base;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Car service of a device; level is primary, standard or professional.
 */
public class CarServerData implements Parcelable {
    public int save_days;
    public String level;

    public CarServerData() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them; changing one side without the other
     * shifts every later value.
     */
    protected CarServerData(Parcel in) {
        save_days = in.readInt();
        level = in.readString();
    }

    public static final Creator<CarServerData> CREATOR = new Creator<CarServerData>() {
        @Override
        public CarServerData createFromParcel(Parcel in) {
            return new CarServerData(in);
        }

        @Override
        public CarServerData[] newArray(int size) {
            return new CarServerData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(save_days);
        dest.writeString(level);
    }
}
