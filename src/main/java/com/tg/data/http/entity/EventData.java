package com.tg.data.http.entity;

import java.util.List;

/**
 * Recorded events of a day: plain recordings and alarm events.
 */
public class EventData {
    private List<EventMessageBean> normal;
    private List<EventMessageBean> event;

    public List<EventMessageBean> getNormal() {
        return normal;
    }

    public List<EventMessageBean> getEvent() {
        return event;
    }
}
