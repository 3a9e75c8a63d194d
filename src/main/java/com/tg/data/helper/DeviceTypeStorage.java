/*
 * Caches per-device fields in one private SharedPreferences file, under keys made of a prefix plus
 * the device uuid, so values can be read back by uuid alone. saveDevice and saveCustomerInfo write
 * groups of fields. The read methods fetch them one at a time and fall back to "", 0 or false when
 * a key is absent. A separate key holds the device uuid list as one "="-joined string, written by
 * saveAllDevice and split again by readAllDevices. Per-device writes use apply, which is
 * asynchronous; list writes use commit, which is synchronous.
 */
package com.tg.data.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.brirolin.base.toolkit.StringUtils;
import com.tg.data.bean.DeviceItem;

import java.util.ArrayList;
import java.util.List;

public class DeviceTypeStorage {

    private static final String SP_FILE_NAME = "TAN_GE_ALL_DEVICE_TYPE";
    private static final String SP_KEY_DEVICE_UUID_ = "SP_KEY_DEVICE_UUID_";
    private static final String SP_KEY_DEVICE_ROTATION_ = "SP_KEY_DEVICE_ROTATION_";
    private static final String SP_KEY_DEVICE_HAS_AI_ = "SP_KEY_DEVICE_HAS_AI_";
    private static final String SP_KEY_DEVICE_IS_SHARE_ = "SP_KEY_DEVICE_IS_SHARE_";
    private static final String SP_KEY_DEVICE_ATTRS = "SP_KEY_DEVICE_ATTRS_";
    private static final String SP_KEY_ALL_DEVICES_UUID = "SP_KEY_ALL_DEVICES_UUID_";
    /**
     * readAllDevices splits on this character, so a uuid containing "=" would come back as several
     * entries.
     */
    private static final String SP_KEY_ALL_DEVICES_UUID_SPLIT = "=";

    public static void saveDeviceRotation(Context context, DeviceItem device, int rotation) {
        if (context == null || device == null) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(SP_KEY_DEVICE_ROTATION_ + device.uuid, rotation);
        editor.apply();
    }

    public static int readDeviceRotation(Context context, String uuid) {
        // Returns 0 when context or uuid is null or nothing was saved for this uuid.
        if (context == null || uuid == null) {
            return 0;
        }
        SharedPreferences preferences = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
        return preferences.getInt(SP_KEY_DEVICE_ROTATION_ + uuid, 0);
    }

    public static void saveDevice(Context context, DeviceItem device) {
        if (context == null || device == null) {
            return;
        }

        SharedPreferences preferences = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(SP_KEY_DEVICE_UUID_ + device.uuid, device.device_type);
        // Only whether ai_server_data exists is stored, not its contents; readAI reads it back.
        editor.putBoolean(SP_KEY_DEVICE_HAS_AI_ + device.uuid, device.ai_server_data != null);
        editor.putBoolean(SP_KEY_DEVICE_IS_SHARE_ + device.uuid, device.isShare());
        editor.putString(SP_KEY_DEVICE_ATTRS + device.uuid, device.attrs);

        editor.apply();
    }

    public static String getDeviceAttrs(Context context, String uuid) {
        if (context == null || uuid == null) {
            return "";
        }
        SharedPreferences preferences = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);

        return preferences.getString(SP_KEY_DEVICE_ATTRS + uuid, "");
    }

    private static final String SP_KEY_ORDER_URL_ = "SP_KEY_ORDER_URL_";
    private static final String SP_KEY_SHOW_UN_READ_ = "SP_KEY_SHOW_UN_READ_";
    private static final String SP_KEY_UN_READ_COUNT_ = "SP_KEY_UN_READ_COUNT_";

    private static final String SP_KEY_ORDER_ID_ = "SP_KEY_ORDER_ID_";

    public static void saveCustomerInfo(Context context, DeviceItem device) {
        if (context == null || device == null) {
            return;
        }

        SharedPreferences preferences = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // orderUrl and showUnRead together drive showCustomerServer. The unread count shares its
        // key with setUnReadCount, so whichever writes last wins.
        editor.putString(SP_KEY_ORDER_URL_ + device.uuid, device.orderUrl);
        editor.putBoolean(SP_KEY_SHOW_UN_READ_ + device.uuid, device.showUnRead);
        editor.putInt(SP_KEY_UN_READ_COUNT_ + device.uuid, device.unReadCount);
        editor.putInt(SP_KEY_ORDER_ID_ + device.uuid, device.orderId);
        editor.apply();



    }

    public static void clearAllDevice(Context context) {
        if (context == null) {
            return;
        }

        SharedPreferences preferences = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Writes an empty string instead of removing the key, and readAllDevices reads that as no
        // devices. Per-device entries are left in place.
        editor.putString(SP_KEY_ALL_DEVICES_UUID, "");
        editor.commit();
    }

    public static void saveAllDevice(Context context, List<DeviceItem> items) {
        if (context == null) {
            return;
        }

        StringBuilder stringBuilder = new StringBuilder();
        if (items != null && items.size() > 0) {
            for (DeviceItem item : items) {
                // Each uuid is followed by the separator, so two devices give "a=b=".
                stringBuilder.append(item.uuid).append(SP_KEY_ALL_DEVICES_UUID_SPLIT);
            }
        }

        SharedPreferences preferences = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(SP_KEY_ALL_DEVICES_UUID, stringBuilder.toString());
        // commit writes synchronously, so a readAllDevices call right after sees the new list.
        editor.commit();
    }

    public static List<String> readAllDevices(Context context) {
        List<String> uuidList = new ArrayList<>();
        if (context == null) {
            return uuidList;
        }
        SharedPreferences preferences = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
        String uuid = preferences.getString(SP_KEY_ALL_DEVICES_UUID, "");
        if (TextUtils.isEmpty(uuid)) {
            return uuidList;
        }
        // "=" has no special regex meaning, so split cuts literally. It drops trailing empty
        // pieces, and the isEmpty check below drops any others, such as those from an empty uuid.
        String[] splitUuid = uuid.split(SP_KEY_ALL_DEVICES_UUID_SPLIT);

        if (splitUuid != null && splitUuid.length > 0) {
            for (String u : splitUuid) {
                if (!TextUtils.isEmpty(u)) {
                    uuidList.add(u);
                }
            }
        }

        return uuidList;
    }

    public static String readDeviceType(Context context, String uuid) {
        if (context == null || uuid == null) {
            return "";
        }
        SharedPreferences preferences = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
        return preferences.getString(SP_KEY_DEVICE_UUID_ + uuid, "");
    }

    public static boolean readAI(Context context, String uuid) {
        if (context == null || uuid == null) {
            return false;
        }
        SharedPreferences preferences = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
        return preferences.getBoolean(SP_KEY_DEVICE_HAS_AI_ + uuid, false);
    }

    public static boolean readIsShare(Context context, String uuid) {
        if (context == null || uuid == null) {
            return false;
        }
        SharedPreferences preferences = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
        return preferences.getBoolean(SP_KEY_DEVICE_IS_SHARE_ + uuid, false);
    }

    /**
     * Unlike the readers, a null uuid is not rejected; string concatenation then stores the count
     * under the key suffix "null".
     */
    public static void setUnReadCount(Context context, String uuid, int mUnReadCount) {
        if (context == null) {
            return;
        }

        SharedPreferences preferences = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(SP_KEY_UN_READ_COUNT_ + uuid, mUnReadCount);
        editor.apply();
    }

    public static int getUnReadCount(Context context, String uuid) {
        // Has no null check, so callers must pass a non-null context.
        SharedPreferences preferences = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);

        return preferences.getInt(SP_KEY_UN_READ_COUNT_ + uuid, 0);
    }

    public static boolean showCustomerServer(Context context, String uuid) {
        SharedPreferences preferences = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
        String url = preferences.getString(SP_KEY_ORDER_URL_ + uuid, "");
        boolean showUnRead = preferences.getBoolean(SP_KEY_SHOW_UN_READ_ + uuid, false);
        // True only when the unread flag is set and saveCustomerInfo stored a non-empty order URL.
        return showUnRead && !StringUtils.isEmpty(url);
    }
}
