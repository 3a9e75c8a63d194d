package com.appbase.custom.base;

/**
 * A temperature or humidity sensor's alarm settings (1126/1127, 1130/1131): the sensor id, the
 * range the sensor measures, whether the low and high alarms are on (1 = on), and their
 * thresholds, in degrees or percent.
 */
public class TemperatureHumiditySettingBean {
    public int sensor_id;
    public int lo_limit;
    public int hi_limit;
    public int lo_en;
    public int hi_en;
    public int lo_threshold;
    public int hi_threshold;
}
