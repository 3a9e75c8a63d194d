/*
 * Holds a device model's server fields; isMustConvert is true only when video_conversion is set
 * and video_conversion_way equals "interpolation".
 */
package com.tg.data.http.entity;

import com.brirolin.base.toolkit.StringUtils;

public class DeviceModelBean {
    public String model;
    public String current_versions;
    public String ext_attrs;//扩展字段
    public boolean video_conversion = false;
    public int gps_model = 0;
    private static final String INTERPOLATION_TAG = "interpolation";
    public String video_conversion_way;

    public boolean isMustConvert(){
        return video_conversion && StringUtils.equalsSafe(video_conversion_way, INTERPOLATION_TAG);
    }
}
