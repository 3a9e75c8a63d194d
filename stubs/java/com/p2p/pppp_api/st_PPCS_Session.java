/*
 * Stand-in for the vendor P2P SDK's session info (see PPCS_APIs): filled by PPCS_Check from the
 * session's socket.
 */
package com.p2p.pppp_api;

public class st_PPCS_Session {
    int skt;
    String remoteIP = "";
    int remotePort;
    String myLocalIP = "";
    int myLocalPort;
    String myWanIP = "";
    int myWanPort;
    int connectTime;
    String did = "";
    byte bCorD;
    byte bMode;

    public String getRemoteIP() {
        return remoteIP;
    }

    public int getRemotePort() {
        return remotePort;
    }

    public String getMyWanIP() {
        return myWanIP;
    }

    /**
     * 0 for a direct (P2P) session, 1 for a relayed one.
     */
    public int getMode() {
        return bMode;
    }
}
