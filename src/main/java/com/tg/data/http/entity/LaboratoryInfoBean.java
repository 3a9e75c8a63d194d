package com.tg.data.http.entity;

/**
 * One lab feature a device can join: value is its key, label and description are shown, status
 * tells whether the device has joined it.
 */
public class LaboratoryInfoBean {
    public String value;
    public String label;
    public String description;
    public boolean status;
}
