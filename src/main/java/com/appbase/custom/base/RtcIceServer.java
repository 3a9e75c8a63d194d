/*
 * Describes one ICE server: is_turn marks turn or stun, then host, port (kept as a string), user
 * and pass. The fields are public and go through the parcel in declaration order.
 */
package com.appbase.custom.base;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One ICE server of a device (tg_webrtc): turn or stun, host, port and its credentials.
 */
public class RtcIceServer implements Parcelable {
    public int is_turn;
    public String ip;
    public String port;
    public String user;
    public String pass;

    public RtcIceServer() {
    }

    /**
     * Reads is_turn as an int, then ip, port, user and pass as strings, mirroring writeToParcel;
     * both sides must keep this order in step.
     */
    protected RtcIceServer(Parcel in) {
        is_turn = in.readInt();
        ip = in.readString();
        port = in.readString();
        user = in.readString();
        pass = in.readString();
    }

    public static final Creator<RtcIceServer> CREATOR = new Creator<RtcIceServer>() {
        @Override
        public RtcIceServer createFromParcel(Parcel in) {
            return new RtcIceServer(in);
        }

        @Override
        public RtcIceServer[] newArray(int size) {
            return new RtcIceServer[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(is_turn);
        dest.writeString(ip);
        dest.writeString(port);
        dest.writeString(user);
        dest.writeString(pass);
    }
}
