/*
 * Written by hand in place of the class the ObjectBox build step generates from the @Entity
 * classes (the build here has no such step): only the members the app calls.
 */
package com.tg.app.bean;

import io.objectbox.Property;

/**
 * The stored fields of FirmwareUpgrade that queries name.
 */
public final class FirmwareUpgrade_ {
    public static final Property<FirmwareUpgrade> deviceId = new Property<>(FirmwareUpgrade.class, "deviceId");
    public static final Property<FirmwareUpgrade> deviceUuid = new Property<>(FirmwareUpgrade.class, "deviceUuid");

    private FirmwareUpgrade_() {
    }
}
