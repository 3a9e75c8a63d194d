/*
 * Holds one filter tag with its display name and type, read through getters only. Gson maps the
 * JSON key ai_type onto aiType, and the other fields keep their own names.
 */
package com.tg.data.http.entity;

import com.google.gson.annotations.SerializedName;

/**
 * One event type of the alarm-message filter.
 */
public class AlertMessageFilterBean {
    private String tag;
    private String tag_name;
    private String tag_type;
    @SerializedName("ai_type")
    private boolean aiType;

    public String getTag() {
        return tag;
    }

    public String getTag_name() {
        return tag_name;
    }

    public String getTag_type() {
        return tag_type;
    }

    public boolean isAiType() {
        return aiType;
    }
}
