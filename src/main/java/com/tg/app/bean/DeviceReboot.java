/*
 * A stored ObjectBox entity with the fields its users read and write.
 */
package com.tg.app.bean;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

/**
 * When a reboot of the device uuid was sent (epoch ms), so a reopened reboot screen goes on
 * counting down.
 */
@Entity
public class DeviceReboot {
    @Id
    public long id;
    public String uuid;
    public long createdAt;
}
