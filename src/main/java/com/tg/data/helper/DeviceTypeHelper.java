/*
 * Classifies devices by substring or exact matches on a device_type string, and reads flags from
 * an attrs or power JSON string. Family fragments such as "wifi", "sim", "dr", "lp", "lockbell"
 * and "birdfeeder" combine inside type names, so several tests overlap. For example, "lpdrsim"
 * counts as battery, car and 4G at once. The substring tests treat null or empty as false, and the
 * exact-match tests call equals on a constant, which also returns false for null.
 */
package com.tg.data.helper;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brirolin.base.toolkit.StringUtils;

public class DeviceTypeHelper {

    public final static String DEVICE_WEB_LAMP = "LampWebCam";
    public final static String DEVICE_LAMP = "LampCamWifi";


    public final static String DEVICE_WIFI = "wifi";
    public final static String DEVICE_SIM = "sim";
    private final static String DEVICE_LAN = "lan";

    private final static String DEVICE_DRWIFI = "drwifi";
    public final static String DEVICE_DRSIM = "drsim";
    public final static String DEVICE_LPDRSIM = "lpdrsim";

    private final static String DEVICE_LPWIFI = "lpwifi";
    private final static String DEVICE_LPSIM = "lpsim";
    private final static String DEVICE_LP = "lp";

    public final static String DEVICE_LOCKBELL = "lockbell";
    /**
     * The code is lowercased before this marker is searched for, so "C=LockBell" matches as well.
     */
    private final static String LOCK_BELL_URL = "c=" + DEVICE_LOCKBELL;
    public final static String DEVICE_LPLOCKBELL = "lplockbell";
    public final static String DEVICE_DOORBELL = "doorbellwifi";
    public final static String DEVICE_LPDOORBELL = "lpdoorbellwifi";

    private final static String DEVICE_BIRD_FEEDER = "birdfeeder";
    private final static String DEVICE_BIRD_FEEDER_SIM = "birdfeedersim";
    private final static String DEVICE_BIRD_FEEDER_WIFI = "birdfeederwifi";
    private final static String DEVICE_BIRD_FEEDER_LP_WIFI = "lpbirdfeederwifi";

    /**
     * 低功耗
     * 电池 lp
     */
    public static boolean isBatteryDevice(String deviceType) {
        // Doorbells count as battery devices even without "lp". Otherwise any type containing "lp"
        // does, except exactly "lplockbell": "lpwifi" gives true and "lplockbell" gives false.
        if (isDoorBell(deviceType)) {
            return true;
        }
        return !StringUtils.isEmpty(deviceType) && deviceType.contains(DEVICE_LP) && !deviceType.equalsIgnoreCase(DEVICE_LPLOCKBELL);
    }

    /**
     * Case-insensitive substring test on the string stored under key. A missing key makes
     * getString return null; that exception, like a parse failure or a null value, is swallowed
     * and yields false.
     */
    public static boolean isContains(String attsJson, String key, String value) {
        if (StringUtils.isEmpty(attsJson)) {
            return false;
        }
        try {
            JSONObject jsonObject = JSON.parseObject(attsJson);
            if (jsonObject != null) {
                return jsonObject.getString(key).toLowerCase().contains(value.toLowerCase());
            }
        } catch (Throwable ignored) {
        }

        return false;
    }

    public static boolean isLockBellCode(String code) {
        if (StringUtils.isEmpty(code)) {
            return false;
        }
        return code.toLowerCase().contains(LOCK_BELL_URL);
    }

    public static boolean hasSimCard(String deviceType) {
        // Same "sim" substring test as is4GDevice, so "birdfeedersim", "drsim" and "lpdrsim" all
        // qualify.
        return !StringUtils.isEmpty(deviceType) && deviceType.contains("sim");
    }

    public static boolean is4GDevice(String device_type) {
        return !StringUtils.isEmpty(device_type) && device_type.contains("sim");
    }

    public static boolean isActiveDoorBellDevice(String deviceType) {
        // Ignoring case, "lpdoorbellwifi" is the active doorbell and "doorbellwifi" the passive
        // one.
        return DEVICE_LPDOORBELL.equalsIgnoreCase(deviceType);
    }

    public static boolean isBattery(String power) {
        // Solar power also counts as battery.
        return isContains(power, "power", "battery") || isSolar(power);
    }

    public static boolean isBattery4GDevice(String deviceType) {
        return DEVICE_LPSIM.equals(deviceType);
    }

    public static boolean isBatteryWifiDevice(String deviceType) {
        return DEVICE_LPWIFI.equals(deviceType);
    }

    public static boolean isBirdFeeder(String deviceType) {
        return !StringUtils.isEmpty(deviceType) && deviceType.contains(DEVICE_BIRD_FEEDER);
    }

    public static boolean isCar(String deviceType) {
        // Any type containing "dr" is a car, for example "drwifi", "drsim" or "lpdrsim".
        return !StringUtils.isEmpty(deviceType) && deviceType.contains("dr");
    }

    public static boolean isCarWifiDevice(String deviceType) {
        return DEVICE_DRWIFI.equals(deviceType);
    }

    public static boolean isDoorBell(String deviceType) {
        return isActiveDoorBellDevice(deviceType) || isPassiveDoorBellDevice(deviceType);
    }

    public static boolean isLamp(String deviceType) {
        return !StringUtils.isEmpty(deviceType) && (deviceType.equalsIgnoreCase(DEVICE_LAMP) || deviceType.equalsIgnoreCase(DEVICE_WEB_LAMP));
    }

    public static boolean isLanDevice(String deviceType) {
        return DEVICE_LAN.equals(deviceType);
    }

    public static boolean isLockBell(String deviceType) {
        // Substring test, so "lplockbell" is also a lock bell; isPassiveLockBell instead requires
        // exactly "lockbell".
        return !StringUtils.isEmpty(deviceType) && deviceType.contains(DEVICE_LOCKBELL);
    }

    public static boolean isLpLockBell(String deviceType) {
        return !StringUtils.isEmpty(deviceType) && deviceType.contains(DEVICE_LPLOCKBELL);
    }

    public static boolean isLpWIFIBirdFeeder(String deviceType) {
        return !StringUtils.isEmpty(deviceType) && deviceType.equalsIgnoreCase(DEVICE_BIRD_FEEDER_LP_WIFI);
    }

    public static boolean isOnlyWifiDevice(String deviceType) {
        // Requires exactly "wifi", whereas isWifiDevice accepts any type containing it, such as
        // "drwifi" or "lpdoorbellwifi".
        return !TextUtils.isEmpty(deviceType) && deviceType.equals(DEVICE_WIFI);
    }

    public static boolean isPPCS(String attrs) {
        return isContains(attrs, "protocol", "ppcs");
    }

    public static boolean isPassiveDoorBellDevice(String deviceType) {
        return DEVICE_DOORBELL.equalsIgnoreCase(deviceType);
    }

    public static boolean isPassiveLockBell(String deviceType) {
        return StringUtils.equalsSafe(deviceType, DEVICE_LOCKBELL);
    }

    public static boolean isRelay(String attrs) {
        return isContains(attrs, "protocol", "tgrelay");
    }

    public static boolean isSimBirdFeeder(String deviceType) {
        return !StringUtils.isEmpty(deviceType) && deviceType.equalsIgnoreCase(DEVICE_BIRD_FEEDER_SIM);
    }

    public static boolean isSolar(String power) {
        return isContains(power, "power", "solar");
    }

    public static boolean isWIFIBirdFeeder(String deviceType) {
        return !StringUtils.isEmpty(deviceType) && deviceType.equalsIgnoreCase(DEVICE_BIRD_FEEDER_WIFI);
    }

    public static boolean isWebrtc(String attrs) {
        return isContains(attrs, "protocol", "tgwebrtc");
    }

    public static boolean isWifiDevice(String deviceType) {
        return !TextUtils.isEmpty(deviceType) && deviceType.contains(DEVICE_WIFI);
    }
}
