/*
 * Holds one static ObjectBox store named "app_data" and hands out typed boxes from it. init must
 * run before any getter; until it succeeds, every box getter returns null. Callers therefore check
 * boxes for null, and the save and query helpers here do so and quietly do nothing. If building
 * the store fails, init wipes the objectbox directory under the app files directory and builds
 * once more.
 */
package com.tg.data.helper;

import android.content.Context;

import com.brirolin.base.toolkit.FileUtils;
import com.tg.data.MyObjectBox;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.bean.MessageFilter;
import com.tg.data.bean.TrackBean;
import com.tg.data.bean.TrackBean_;
import com.tg.data.http.entity.GetOsdRespBean;
import com.tg.data.http.entity.OsdItem;

import io.objectbox.Box;
import io.objectbox.BoxStore;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;

public class ObjectBoxHelper {

    /**
     * Null until init succeeds; every box getter and helper reads this single shared store.
     */
    private static BoxStore boxStore;

    private static void boxStoreBuilder(Context context) {
        boxStore = MyObjectBox
                .builder()
                .androidContext(context)
                .name("app_data")
                .maxReaders(256)
                .build();
    }

    public static String getAndroidFilesDir(Context context) {
        try {
            // Calls getFilesDir through reflection and retries once if it returns null. The result
            // is that directory plus "objectbox", or null when the directory stays null or the
            // reflective call throws.
            Method getFilesDir = context.getClass().getMethod("getFilesDir");
            File dir = (File) getFilesDir.invoke(context);
            if (dir == null) {
                System.err.println("getFilesDir() returned null - retrying once...");
                dir = (File) getFilesDir.invoke(context);
            }
            if (dir != null) {
                File file = new File(dir, "objectbox");
                return file.getAbsolutePath();
            }
        } catch (Exception e) {
        }
        return null;
    }


    public static Box<DeviceItem> getDeviceItem() {
        if (boxStore == null) {
            return null;
        }
        return boxStore.boxFor(DeviceItem.class);
    }

    public static Box<GetOsdRespBean> getGetOsdRespBean() {
        if (boxStore == null) {
            return null;
        }
        return boxStore.boxFor(GetOsdRespBean.class);
    }

    public static Box<OsdItem> getOsdItem() {
        if (boxStore == null) {
            return null;
        }
        return boxStore.boxFor(OsdItem.class);
    }

    public static void init(Context context) {
        try {
            boxStoreBuilder(context);
        } catch (Exception e) {
            // Deleting the directory loses all stored data before the rebuild. A second build
            // failure is not caught and reaches the caller.
            FileUtils.deleteDirectory(getAndroidFilesDir(context));
            boxStoreBuilder(context);
        }
    }

    public static Box<DeviceSettingsInfo> getDeviceSettingsInfo() {
        if (boxStore == null) {
            return null;
        }
        return boxStore.boxFor(DeviceSettingsInfo.class);
    }

    public static Box<TrackBean> getTrackBeans() {
        if (boxStore == null) {
            return null;
        }
        return boxStore.boxFor(TrackBean.class);
    }

    public static Box<MessageFilter> getMessageFilter() {
        if (boxStore == null) {
            return null;
        }
        return boxStore.boxFor(MessageFilter.class);
    }

    public static void saveTrackBeans(List<TrackBean> beans, String uuid) {
        Box<TrackBean> trackBeanBox = getTrackBeans();
        if (trackBeanBox == null) {
            return;
        }
        // Replaces a device's tracks: beans stored for this uuid are removed first, then the new
        // list is put, so passing null just clears them.
        List<TrackBean> trackBeans = trackBeanBox.query().equal(TrackBean_.uuid, uuid).build().find();
        trackBeanBox.remove(trackBeans);
        if (beans != null) {
            trackBeanBox.put(beans);
        }
    }

    public static List<TrackBean> getTrackBeans(String uuid) {
        Box<TrackBean> trackBeanBox = getTrackBeans();
        if (trackBeanBox == null) {
            return null;
        }
        // Null means the store is not initialized; no matching tracks gives an empty list instead.
        return trackBeanBox.query().equal(TrackBean_.uuid, uuid).build().find();
    }

    public static void updateSodRespBeanBox(GetOsdRespBean osdRespBean) {
        Box<GetOsdRespBean> getOsdRespBeanBox = getGetOsdRespBean();
        if (getOsdRespBeanBox != null) {
            // The response and its items are written by two separate put calls, so the response is
            // still saved when the item box is unavailable.
            getOsdRespBeanBox.put(osdRespBean);
        }
        Box<OsdItem> osdItemBox = getOsdItem();
        if (osdItemBox == null) {
            return;
        }
        osdItemBox.put(osdRespBean.items);
    }
}
