/*
 * Written by hand in place of the class the ObjectBox build step generates from the @Entity
 * classes (the build here has no such step): only the members the app calls.
 */
package com.brirolin.module.device.feature;

import io.objectbox.BoxStoreBuilder;

/**
 * The model of the device feature store (DeviceFeatureObjectBox).
 */
public class MyObjectBox {

    public static BoxStoreBuilder builder() {
        return new BoxStoreBuilder(DeviceFeature.class);
    }
}
