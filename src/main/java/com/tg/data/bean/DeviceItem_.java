/*
 * Written by hand in place of the class the ObjectBox build step generates from the @Entity
 * classes (the build here has no such step): only the members the app calls.
 */
package com.tg.data.bean;

import io.objectbox.Property;

/**
 * The stored fields of DeviceItem that queries name.
 */
public final class DeviceItem_ {
    public static final Property<DeviceItem> id = new Property<>(DeviceItem.class, "id");
    public static final Property<DeviceItem> uuid = new Property<>(DeviceItem.class, "uuid");

    private DeviceItem_() {
    }
}
