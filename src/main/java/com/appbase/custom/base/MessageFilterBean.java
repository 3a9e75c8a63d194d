package com.appbase.custom.base;

/**
 * One entry of a message filter list: a device (id, name) or an event type (id, name, event tag,
 * and eventExt, a second tag chosen together with it).
 */
public class MessageFilterBean {
    public long id;
    public String name;
    public String event;
    public String eventExt;

    @Override
    public String toString() {
        return "MessageFilterBean{id=" + id + ", name=" + name + ", event=" + event + ", eventExt=" + eventExt + "}";
    }
}
