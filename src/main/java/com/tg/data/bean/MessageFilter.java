/*
 * A stored ObjectBox entity with the fields its users read and write.
 */
package com.tg.data.bean;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

/**
 * The message list's type filter saved per device id (0 = all devices), as comma-separated tags.
 */
@Entity
public class MessageFilter {
    @Id
    public long id;
    public long deviceId;
    public String filter;
}
