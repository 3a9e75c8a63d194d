package com.tg.data.http.entity;

import java.util.List;

/**
 * Car notification settings: interval and the event tags that push.
 */
public class NotifyConfigBean {
    private int push_interval;
    private List<String> push_params;

    public int getPush_interval() {
        return push_interval;
    }

    public List<String> getPush_params() {
        return push_params;
    }

    public void setPush_params(List<String> push_params) {
        this.push_params = push_params;
    }
}
