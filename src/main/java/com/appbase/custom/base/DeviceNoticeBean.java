/*
 * A device-card notice with its type, message and page URL, sent through a parcel as three strings
 * in that order. The getters return the public fields unchanged.
 */
package com.appbase.custom.base;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Notice shown on a device card: its type, text and the page it opens.
 */
public class DeviceNoticeBean implements Parcelable {
    public String type;
    public String msg;
    public String url;

    public DeviceNoticeBean() {
    }

    /**
     * Reads type, msg and url in the same order writeToParcel writes them. Null strings survive
     * the round trip, because Parcel writes and reads null strings.
     */
    protected DeviceNoticeBean(Parcel in) {
        type = in.readString();
        msg = in.readString();
        url = in.readString();
    }

    public static final Creator<DeviceNoticeBean> CREATOR = new Creator<DeviceNoticeBean>() {
        @Override
        public DeviceNoticeBean createFromParcel(Parcel in) {
            return new DeviceNoticeBean(in);
        }

        @Override
        public DeviceNoticeBean[] newArray(int size) {
            return new DeviceNoticeBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(msg);
        dest.writeString(url);
    }

    public String getType() {
        return type;
    }

    public String getMsg() {
        return msg;
    }

    public String getUrl() {
        return url;
    }
}
