/*
 * Read-only holder of a firmware offer's version name, its code and its notes, all kept as
 * strings.
 */
package com.tg.data.http.entity;

/**
 * Firmware version offered to a device.
 */
public class VersionBean {
    private String version_no;
    private String version_code;
    private String content;

    public String getVersion_no() {
        return version_no;
    }

    public String getVersion_code() {
        return version_code;
    }

    public String getContent() {
        return content;
    }
}
