/*
 * Stand-in for BluetoothKit (com.inuker.bluetooth:library is not served by Maven Central): a device
 * a scan heard: its name, address, signal strength and advertisement record.
 */
package com.inuker.bluetooth.library.search;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class SearchResult implements Parcelable {

    public BluetoothDevice device;
    public int rssi;
    public byte[] scanRecord;
    private final String name;
    private final String address;

    public SearchResult(BluetoothDevice device, int rssi, byte[] scanRecord) {
        this.device = device;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
        this.name = device.getName();
        this.address = device.getAddress();
    }

    /** A device heard on the stand-in radio (stubs.ble.BleRadio), which has no BluetoothDevice. */
    public SearchResult(String name, String address, int rssi, byte[] scanRecord) {
        // The device field stays null here. Code that reads the public device field of such a
        // result gets null, unlike results from BluetoothKit's own scans, which carry the scanned
        // BluetoothDevice.
        this.name = name;
        this.address = address;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
    }

    protected SearchResult(Parcel in) {
        device = in.readParcelable(BluetoothDevice.class.getClassLoader());
        name = in.readString();
        address = in.readString();
        rssi = in.readInt();
        scanRecord = in.createByteArray();
    }

    public String getName() {
        return name != null ? name : "";
    }

    public String getAddress() {
        return address != null ? address : "";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SearchResult)) {
            return false;
        }
        return Objects.equals(getAddress(), ((SearchResult) o).getAddress());
    }

    @Override
    public int hashCode() {
        return getAddress().hashCode();
    }

    @Override
    public String toString() {
        return "name = " + getName() + ", mac = " + getAddress() + ", rssi = " + rssi;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(device, flags);
        dest.writeString(name);
        dest.writeString(address);
        dest.writeInt(rssi);
        dest.writeByteArray(scanRecord);
    }

    public static final Creator<SearchResult> CREATOR = new Creator<SearchResult>() {
        @Override
        public SearchResult createFromParcel(Parcel in) {
            return new SearchResult(in);
        }

        @Override
        public SearchResult[] newArray(int size) {
            return new SearchResult[size];
        }
    };
}
