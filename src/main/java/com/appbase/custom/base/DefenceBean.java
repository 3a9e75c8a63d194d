package com.appbase.custom.base;

/**
 * A camera's guard schedule (the 810/811 reply): flag 0 = off, 1 = all the time, 2 = between
 * startTime and endTime ("HH:mm") on the weekDays bits; eventMask the events it reports.
 */
public class DefenceBean {
    private int flag;
    private int eventMask;
    private String startTime;
    private String endTime;
    private int weekDays;

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getEventMask() {
        return eventMask;
    }

    public void setEventMask(int eventMask) {
        this.eventMask = eventMask;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setWeekDays(int weekDays) {
        this.weekDays = weekDays;
    }

    public boolean isClosed() {
        return flag == 0;
    }
}
