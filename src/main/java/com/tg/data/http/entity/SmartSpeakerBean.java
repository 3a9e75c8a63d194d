package com.tg.data.http.entity;

/**
 * A smart speaker the device works with.
 */
public class SmartSpeakerBean {
    private String name;
    private String url;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
