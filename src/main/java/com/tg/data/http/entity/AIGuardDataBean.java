package com.tg.data.http.entity;

import com.google.gson.annotations.SerializedName;

/**
 * AI guard settings of a device: switch, the interval in hours and the daily time range.
 */
public class AIGuardDataBean {
    @SerializedName("switch")
    public int mSwitch;
    public int interval;
    @SerializedName("max_interval")
    public int maxInterval;
    public String start;
    public String end;
}
