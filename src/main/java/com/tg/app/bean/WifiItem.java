/*
 * A stored ObjectBox entity with the fields its users read and write.
 */
package com.tg.app.bean;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

/**
 * A Wi-Fi network the user has entered a password for; uuid holds the SSID.
 */
@Entity
public class WifiItem {
    @Id
    public long id;
    public String uuid;
    public String password;

    public WifiItem() {
    }

    public WifiItem(String uuid, String password) {
        this.uuid = uuid;
        this.password = password;
    }

    public String getUuid() {
        return uuid;
    }

    public String getPassword() {
        return password;
    }
}
