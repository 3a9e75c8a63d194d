package com.appbase.custom.base;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * AI or SIM service of a device.
 */
public class AiSeviceInfo implements Parcelable {
    public int save_days;
    public String level;

    public AiSeviceInfo() {
    }

    /** Whether a SIM service comes with cloud recording: it keeps recordings for some days. */
    public boolean isSimCloud() {
        return save_days > 0;
    }

    protected AiSeviceInfo(Parcel in) {
        save_days = in.readInt();
        level = in.readString();
    }

    public static final Creator<AiSeviceInfo> CREATOR = new Creator<AiSeviceInfo>() {
        @Override
        public AiSeviceInfo createFromParcel(Parcel in) {
            return new AiSeviceInfo(in);
        }

        @Override
        public AiSeviceInfo[] newArray(int size) {
            return new AiSeviceInfo[size];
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
