/*
 * Holds a device type string and a should-reset flag. Gson fills it from JSON, taking the flag
 * from the key should_reset, and Android components pass it between them as a Parcelable. The
 * Parcel constructor reads fields in exactly the order writeToParcel writes them, so the two must
 * change together.
 */
package com.brirolin.feature.data.structure;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.brirolin.base.toolkit.NotProguard;

@NotProguard
public class DeviceTypeBean implements Parcelable {

    public static final String DEVICE_TYPE_BEAN = "device_type_bean";
    private String device_type;
    @SerializedName("should_reset")
    private boolean shouldReset;

    /**
     * Reads the string first, then one byte, where any non-zero value means true.
     */
    protected DeviceTypeBean(Parcel in) {
        device_type = in.readString();
        shouldReset = in.readByte() != 0;
    }

    /**
     * Android uses CREATOR to rebuild single instances and arrays when unparcelling.
     */
    public static final Creator<DeviceTypeBean> CREATOR = new Creator<DeviceTypeBean>() {
        @Override
        public DeviceTypeBean createFromParcel(Parcel in) {
            return new DeviceTypeBean(in);
        }

        @Override
        public DeviceTypeBean[] newArray(int size) {
            return new DeviceTypeBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(device_type);
        // The boolean is written as byte 1 or 0 because the constructor reads it back as a byte.
        dest.writeByte((byte) (shouldReset ? 1 : 0));
    }

    public String getDevice_type() {
        return device_type;
    }

    public boolean isShouldReset() {
        return shouldReset;
    }

    public void setShouldReset(boolean shouldReset) {
        this.shouldReset = shouldReset;
    }
}
