/*
 * Written by hand in place of the class the ObjectBox build step generates from the @Entity
 * classes (the build here has no such step): only the members the app calls.
 */
package com.tg.data;

import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.bean.MessageFilter;
import com.tg.data.bean.TrackBean;
import com.tg.data.http.entity.GetOsdRespBean;
import com.tg.data.http.entity.OsdItem;

import io.objectbox.BoxStoreBuilder;

/**
 * The model of the data store (ObjectBoxHelper).
 */
public class MyObjectBox {

    public static BoxStoreBuilder builder() {
        return new BoxStoreBuilder(DeviceItem.class, DeviceSettingsInfo.class, MessageFilter.class, TrackBean.class,
                GetOsdRespBean.class, OsdItem.class);
    }
}
