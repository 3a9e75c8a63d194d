package com.tg.data.http.entity;

import java.util.List;

/**
 * Notification settings after a change: the event tags that push.
 */
public class ChangeNotifyBean {
    private List<String> push_params;
    private String tag;
    private boolean status;

    public List<String> getPush_params() {
        return push_params;
    }

    public String getTag() {
        return tag;
    }

    public boolean isStatus() {
        return status;
    }
}
