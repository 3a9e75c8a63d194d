/*
 * Central access to ObjectBox storage. init opens this class's own BoxStore, clearing the database
 * directory and retrying once if opening throws, then initialises ObjectBoxHelper and
 * DeviceFeatureObjectBox. Some box getters delegate to ObjectBoxHelper; the others use the local
 * store and return null until init has succeeded. The remaining methods are small queries and
 * updates keyed by device uuid.
 */
package com.tg.app.util;

import android.content.Context;

import com.brirolin.base.toolkit.FileUtils;
import com.brirolin.module.device.feature.DeviceFeatureObjectBox;
import com.tg.app.bean.DevicePresetPoints;
import com.tg.app.bean.DevicePresetPoints_;
import com.tg.app.bean.DeviceReboot;
import com.tg.app.bean.FirmwareUpgrade;
import com.tg.app.bean.LocalThumbnail;
import com.tg.app.bean.MyObjectBox;
import com.tg.app.bean.WifiItem;
import com.tg.app.bean.WifiItem_;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.bean.MessageFilter;
import com.tg.data.helper.ObjectBoxHelper;
import com.tg.data.http.entity.GetOsdRespBean;
import com.tg.data.http.entity.OsdItem;

import io.objectbox.Box;
import io.objectbox.BoxStore;

import java.util.List;

public class ObjectBoxUtil {

    private static final String TAG = "ObjectBoxUtil";
    /**
     * Null until openBoxStore succeeds; every local getter checks it.
     */
    private static BoxStore boxStore;

    public static Box<GetOsdRespBean> getOsdRespBeanBox(){
        return ObjectBoxHelper.getGetOsdRespBean();
    }
    public static Box<OsdItem> getOsdItemBox(){
        return ObjectBoxHelper.getOsdItem();
    }
    public static Box<DeviceSettingsInfo> getDeviceSettingsInfoBox(){
        return ObjectBoxHelper.getDeviceSettingsInfo();
    }
    public static void updateOsdRespBean(GetOsdRespBean getOsdRespBean){
        ObjectBoxHelper.updateSodRespBeanBox(getOsdRespBean);
    }
    public static Box<MessageFilter> getMessageFilterBox(){
        return ObjectBoxHelper.getMessageFilter();
    }
    public static Box<DeviceItem> getDeviceItemBox(){
        return ObjectBoxHelper.getDeviceItem();
    }
    public static Box<LocalThumbnail> getLocalThumbnailBox(){
        return (boxStore == null) ? null : boxStore.boxFor(LocalThumbnail.class);
    }

    public static Box<DevicePresetPoints> getDevicePresetPointsBox() {
        return (boxStore == null) ? null : boxStore.boxFor(DevicePresetPoints.class);
    }

    public static Box<DeviceReboot> getDeviceRebootBox() {
        return (boxStore == null) ? null : boxStore.boxFor(DeviceReboot.class);
    }

    public static Box<FirmwareUpgrade> getFirmwareUpgradeBox() {
        return (boxStore == null) ? null : boxStore.boxFor(FirmwareUpgrade.class);
    }

    public static Box<WifiItem> getWifiItemBox() {
        return (boxStore == null) ? null : boxStore.boxFor(WifiItem.class);
    }

    public static void init(Context context) {
        try {
            openBoxStore(context);
        } catch (Exception e) {
            // 打开失败时清空数据库目录后重试
            FileUtils.deleteDirectory(ObjectBoxHelper.getAndroidFilesDir(context));
            // If the retry also throws, the exception leaves init and the two helper inits below
            // do not run.
            openBoxStore(context);
        }
        ObjectBoxHelper.init(context);
        DeviceFeatureObjectBox.init(context);
    }

    private static void openBoxStore(Context context) {
        boxStore = MyObjectBox.builder()
                .androidContext(context)
                .maxReaders(256)
                .build();
    }

    /**
     * All stored points for the uuid are removed before the list is inserted, so an empty list
     * clears them; a null list or missing store changes nothing.
     */
    public static void replacePresetPoints(List<DevicePresetPoints> points, String uuid) {
        Box<DevicePresetPoints> box = getDevicePresetPointsBox();
        if (box != null && points != null) {
            box.remove(box.query().equal(DevicePresetPoints_.uuid, uuid).build().find());
            box.put(points);
        }
    }

    public static List<DevicePresetPoints> getPresetPoints(String uuid) {
        Box<DevicePresetPoints> box = getDevicePresetPointsBox();
        if (box != null) {
            return box.query().equal(DevicePresetPoints_.uuid, uuid).build().find();
        }
        // Null means the store is unavailable, while an empty list means no points are stored for
        // the uuid.
        return null;
    }

    /**
     * Returns the empty default when the store or the row is missing, otherwise the stored
     * password as it is.
     */
    public static String getWifiPassword(String uuid) {
        String password = "";
        Box<WifiItem> boxWifiItem = getWifiItemBox();
        if (boxWifiItem != null) {
            WifiItem item = boxWifiItem.query().equal(WifiItem_.uuid, uuid).build().findFirst();
            if (item != null) {
                password = item.password;
            }

        }
        return password;
    }

}
