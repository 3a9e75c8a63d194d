package com.tg.data.http.entity;

/**
 * Do-not-disturb period of a device's notifications: on_off ("on"/"off"), start and end (HH:mm).
 */
public class UndisturbedBean {
    private String on_off;
    private String start;
    private String end;

    public static UndisturbedBean buildUndisturbedBean(String start, String end, boolean enabled) {
        UndisturbedBean bean = new UndisturbedBean();
        bean.on_off = enabled ? "on" : "off";
        bean.start = start;
        bean.end = end;
        return bean;
    }

    public String getOn_off() {
        return on_off;
    }

    public void setOn_off(String on_off) {
        this.on_off = on_off;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }
}
