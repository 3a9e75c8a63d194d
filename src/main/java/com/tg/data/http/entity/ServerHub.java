/*
 * Holds the six host strings from a hub reply; nothing in this class sets them, and toString
 * prints all six on one line.
 */
package com.tg.data.http.entity;

/**
 * The hub's answer: business API, open API, region, socket (reg), H5 and statistics hosts.
 */
public class ServerHub {
    private String api;
    private String openapi;
    private String region;
    private String reg;
    private String h5;
    private String stat;

    public String getApi() {
        return api;
    }

    public String getOpenapi() {
        return openapi;
    }

    public String getRegion() {
        return region;
    }

    public String getReg() {
        return reg;
    }

    public String getH5() {
        return h5;
    }

    public String getStat() {
        return stat;
    }

    @Override
    public String toString() {
        // A null host prints as null inside its quotes.
        return "ServerHub{api='" + api + "', openapi='" + openapi + "', region='" + region + "', reg='" + reg
                + "', h5='" + h5 + "', stat='" + stat + "'}";
    }
}
