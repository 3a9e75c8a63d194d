package com.appbase.custom.base;

import java.util.Objects;

/**
 * A device that answered the LAN search: its serial number, state, address and P2P id. Two
 * answers with one serial number are one device.
 */
public class UDPDevice {
    public String sn;
    public int state;
    public String ip;
    public String p2pid;

    @Override
    public boolean equals(Object other) {
        return other instanceof UDPDevice && Objects.equals(sn, ((UDPDevice) other).sn);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(sn);
    }
}
