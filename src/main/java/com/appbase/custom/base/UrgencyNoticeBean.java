package com.appbase.custom.base;

/**
 * Urgent notice shown above the device list; empty when there is none.
 */
public class UrgencyNoticeBean {
    private String urgency_notice;

    public String getUrgency_notice() {
        return urgency_notice;
    }
}
