/*
 * Records which service kinds (cloud, AI, SIM, car) were bought for a device, one int each, and
 * sends them through a parcel as four ints in field order.
 */
package com.appbase.custom.base;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Which services were ever bought for a device, 1 each when bought.
 */
public class ServiceBought implements Parcelable {
    public int server;
    public int ai_server;
    public int sim_server;
    public int car_server;

    public ServiceBought() {
    }

    /**
     * Reads server, ai_server, sim_server and car_server in that order; if writeToParcel wrote
     * them differently, values would land in the wrong fields.
     */
    protected ServiceBought(Parcel in) {
        server = in.readInt();
        ai_server = in.readInt();
        sim_server = in.readInt();
        car_server = in.readInt();
    }

    public static final Creator<ServiceBought> CREATOR = new Creator<ServiceBought>() {
        @Override
        public ServiceBought createFromParcel(Parcel in) {
            return new ServiceBought(in);
        }

        @Override
        public ServiceBought[] newArray(int size) {
            return new ServiceBought[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(server);
        dest.writeInt(ai_server);
        dest.writeInt(sim_server);
        dest.writeInt(car_server);
    }
}
