/*
 * Written by hand in place of the class the ObjectBox build step generates from the @Entity
 * classes (the build here has no such step): only the members the app calls.
 */
package com.tg.app.bean;

import io.objectbox.BoxStoreBuilder;

/**
 * The model of the app store (ObjectBoxUtil).
 */
public class MyObjectBox {

    public static BoxStoreBuilder builder() {
        return new BoxStoreBuilder(LocalThumbnail.class, DevicePresetPoints.class, DeviceReboot.class, FirmwareUpgrade.class,
                WifiItem.class);
    }
}
