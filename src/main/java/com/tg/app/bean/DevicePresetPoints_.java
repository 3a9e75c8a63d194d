/*
 * Written by hand in place of the class the ObjectBox build step generates from the @Entity
 * classes (the build here has no such step): only the members the app calls.
 */
package com.tg.app.bean;

import io.objectbox.Property;

/**
 * The stored fields of DevicePresetPoints that queries name.
 */
public final class DevicePresetPoints_ {
    public static final Property<DevicePresetPoints> uuid = new Property<>(DevicePresetPoints.class, "uuid");

    private DevicePresetPoints_() {
    }
}
