/*
 * Written by hand in place of the class the ObjectBox build step generates from the @Entity
 * classes (the build here has no such step): only the members the app calls.
 */
package com.brirolin.module.device.feature;

import io.objectbox.Property;

/**
 * The stored fields of DeviceFeature that queries name.
 */
public final class DeviceFeature_ {
    public static final Property<DeviceFeature> uuid = new Property<>(DeviceFeature.class, "uuid");

    private DeviceFeature_() {
    }
}
