package com.appbase.custom.base;

/**
 * A device that answered the LAN search: its serial number, state, address and P2P id.
 */
public class UDPDevice {
    public String sn;
    public int state;
    public String ip;
    public String p2pid;
}
