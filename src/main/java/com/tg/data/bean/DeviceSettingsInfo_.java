/*
 * Written by hand in place of the class the ObjectBox build step generates from the @Entity
 * classes (the build here has no such step): only the members the app calls.
 */
package com.tg.data.bean;

import io.objectbox.Property;

/**
 * The stored fields of DeviceSettingsInfo that queries name.
 */
public final class DeviceSettingsInfo_ {
    public static final Property<DeviceSettingsInfo> uuid = new Property<>(DeviceSettingsInfo.class, "uuid");

    private DeviceSettingsInfo_() {
    }
}
