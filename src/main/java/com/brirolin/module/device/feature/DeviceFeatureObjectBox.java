/*
 * Keeps one process-wide ObjectBox store named "app_device_feature" and gives access to its
 * DeviceFeature box, including a lookup by uuid. init must run before the getters. Until init has
 * built the store, getDeviceFeature and queryDeviceFeature return null instead of throwing. If the
 * first build fails, init deletes the store folder and retries once.
 */
package com.brirolin.module.device.feature;

import android.content.Context;

import com.brirolin.base.toolkit.FileUtils;

import io.objectbox.Box;
import io.objectbox.BoxStore;

import java.io.File;
import java.lang.reflect.Method;

public class DeviceFeatureObjectBox {
    /**
     * Shared by every static method; it stays null until a build in init succeeds, which is what
     * the null checks in the getters rely on.
     */
    private static BoxStore boxStore;

    private static void boxStoreBuilder(Context context) {
        boxStore = MyObjectBox.builder().androidContext(context).name("app_device_feature").maxReaders(256).build();
    }

    /**
     * Calls getFilesDir through reflection on the context's runtime class and retries once if it
     * returns null. Returns the absolute path of its "objectbox" subfolder, or null when both
     * calls give null or reflection throws.
     */
    public static String getAndroidFilesDir (Context context) {
        try {
            Method method = context.getClass().getMethod("getFilesDir");
            File androidFileDir = (File) method.invoke(context);
            if (androidFileDir == null) {
                System.err.println("getFilesDir() returned null - retrying once...");
                androidFileDir = (File) method.invoke(context);
            }
            if (androidFileDir != null) {
                return new File(androidFileDir, "objectbox").getAbsolutePath();
            }
        } catch (Exception ignore) {
        }
        return null;
    }

    public static Box<DeviceFeature> getDeviceFeature() {
        if (boxStore == null) return null;
        return boxStore.boxFor(DeviceFeature.class);
    }

    /**
     * If the first build throws, the "objectbox" folder under the app files directory is deleted
     * and the build is tried once more. A second failure is not caught and reaches the caller.
     */
    public static void init(Context context) {
        try {
            boxStoreBuilder(context);
        } catch (Exception e) {
            FileUtils.deleteDirectory(getAndroidFilesDir(context));
            boxStoreBuilder(context);
        }
    }

    public static DeviceFeature queryDeviceFeature(String uuid) {
        if (getDeviceFeature() == null) return null;
        // Returns the first stored DeviceFeature whose uuid equals the argument, or null when
        // nothing matches.
        return getDeviceFeature().query().equal(DeviceFeature_.uuid, uuid).build().findFirst();
    }

}
