/*
 * Holds the fields of one Wi-Fi access point entry (name, encryption, mode, signal, status and
 * frequency) and implements Parcelable so Android can pass it inside Intents or Bundles.
 * writeToParcel and the Parcel constructor must handle the fields in the same order, and CREATOR
 * rebuilds instances from a Parcel.
 */
package com.brirolin.base.toolkit;

import android.os.Parcel;
import android.os.Parcelable;

public class WifiAp implements Parcelable {
    public String ssid;
    public byte encryption;
    public byte mode;
    public byte signal;
    public byte status;
    public int frequency;
    public int encryptionType;

    public WifiAp() {}

    /**
     * Formats the fields as key=value pairs joined by "#", with encryption labelled "enctype"; the
     * order follows the parcel order rather than the declaration order.
     */
    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();

        try {
            buffer.append("ssid=" + this.ssid + "#");
            buffer.append("enctype=" + this.encryption + "#");
            buffer.append("enctypeType=" + this.encryptionType + "#");
            buffer.append("mode=" + this.mode + "#");
            buffer.append("signal=" + this.signal + "#");
            buffer.append("status=" + this.status + "#");
            buffer.append("frequency=" + this.frequency);
        } catch (Throwable e) {
        }

        return buffer.toString();
    }

    @Override
    public int describeContents() {
        // Zero because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.ssid);
        dest.writeByte(this.encryption);
        dest.writeInt(this.encryptionType);
        dest.writeByte(this.mode);
        dest.writeByte(this.signal);
        dest.writeByte(this.status);
        dest.writeInt(this.frequency);
    }

    /**
     * Reads in exactly the order writeToParcel writes; a null ssid comes back as null.
     */
    protected WifiAp(Parcel in) {
        this.ssid = in.readString();
        this.encryption = in.readByte();
        this.encryptionType = in.readInt();
        this.mode = in.readByte();
        this.signal = in.readByte();
        this.status = in.readByte();
        this.frequency = in.readInt();
    }

    /**
     * Android looks up this static field by name to rebuild WifiAp objects and arrays from a
     * Parcel.
     */
    public static final Creator<WifiAp> CREATOR = new Creator<WifiAp>() {
        @Override
        public WifiAp createFromParcel(Parcel source) {
            return new WifiAp(source);
        }

        @Override
        public WifiAp[] newArray(int size) {
            return new WifiAp[size];
        }
    };
}
