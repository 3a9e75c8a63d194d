/*
 * Describes how one message tag is shown: an icon, a filter label, an event label and an AI flag.
 */
package com.tg.message.msg;

public class MessageTypeInfo {
    public String key;
    public int filterTextRes;
    public int eventTextRes;
    public int iconRes;
    public boolean aiType;

    /**
     * The arguments take the icon first, and textRes fills filterTextRes.
     */
    public MessageTypeInfo(String key, int iconRes, int textRes, int eventTextRes, boolean aiType) {
        this.key = key;
        this.iconRes = iconRes;
        this.filterTextRes = textRes;
        this.eventTextRes = eventTextRes;
        this.aiType = aiType;
    }
}
