package com.tg.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * Reads the push settings from the application's manifest meta-data. A vendor channel counts as
 * enabled when the manifest carries its app keys.
 */
public class PushUtils {

    /**
     * The meta-data value under key as a string, or defaultValue when it is absent or empty.
     */
    public static String getBundleValue(Context context, String key, String defaultValue) {
        Bundle metaData = getMetaData(context);
        Object value = metaData == null ? null : metaData.get(key);
        return value == null || TextUtils.isEmpty(String.valueOf(value)) ? defaultValue : String.valueOf(value);
    }

    public static boolean isHuaweiEnable(Context context) {
        return hasValues(context, "com.huawei.hms.client.appid");
    }

    public static boolean isVivoEnable(Context context) {
        return hasValues(context, "com.vivo.push.api_key", "com.vivo.push.app_id");
    }

    public static boolean isOppoEnable(Context context) {
        return hasValues(context, "com.oppo.push.apikey", "com.oppo.push.appsecret");
    }

    public static boolean isMiEnable(Context context) {
        return hasValues(context, "com.mi.push.api_id", "com.mi.push.app_key");
    }

    private static boolean hasValues(Context context, String... keys) {
        for (String key : keys) {
            if (TextUtils.isEmpty(getBundleValue(context, key, ""))) {
                return false;
            }
        }
        return true;
    }

    private static Bundle getMetaData(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
