/*
 * Stand-in for the vendor P2P SDK's network report (see PPCS_APIs): filled by PPCS_NetworkDetect
 * from a real probe of the rendezvous address the stand-in uses.
 */
package com.p2p.pppp_api;

public class st_PPCS_NetInfo {
    byte bFlagInternet;
    byte bFlagHostResolved;
    byte bFlagServerHello;
    byte NAT_Type;
    String MyLanIP = "";
    String MyWanIP = "";

    public int getbFlagInternet() {
        return bFlagInternet;
    }

    public int getbFlagHostResolved() {
        return bFlagHostResolved;
    }

    public int getbFlagServerHello() {
        return bFlagServerHello;
    }

    public int getNAT_Type() {
        return NAT_Type;
    }

    public String getMyLanIP() {
        return MyLanIP;
    }

    public String getMyWanIP() {
        return MyWanIP;
    }
}
