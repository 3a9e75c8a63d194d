/*
 * Describes one bell with an id, name, description, download urls and a personal flag mapped from
 * the JSON key is_personal. The constructors build entries without urls, and setFlag sets personal
 * from a number.
 */
package com.tg.data.http.entity;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * An alarm sound a device can play.
 */
public class DeviceBellBean {
    private String id;
    private String name;
    private String description;
    private List<String> urls;
    @SerializedName("is_personal")
    private boolean personal;

    public DeviceBellBean() {
    }

    public DeviceBellBean(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public DeviceBellBean(String id, String name, String description) {
        this(id, name);
        this.description = description;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Null for beans built by the constructors, which never set it.
     */
    public List<String> getUrls() {
        return urls;
    }

    public boolean isPersonal() {
        return personal;
    }

    /**
     * The flag part of a recorded tone's file name; 1 marks the user's own recording.
     */
    public void setFlag(int flag) {
        // Any value other than 1 clears personal, so 0 and 2 both give false.
        this.personal = flag == 1;
    }
}
