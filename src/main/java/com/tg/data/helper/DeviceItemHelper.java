/*
 * Static, null-tolerant checks that sort a DeviceItem into a category (car, Wi-Fi, 4G, bird
 * feeder, lock bell), pick the service record for that category, and decide whether the device
 * counts as served, expired or cloud-enabled. Most checks reject null first, then pass the
 * question to the item's own flag methods or to DeviceTypeHelper string tests on device_type. The
 * service getters wrap the item's accessors in the same null-safe way. Composite answers such as
 * getSaveDays, hasServe and hasCloudeService test categories in a fixed order, so the first
 * matching category decides the result.
 */
package com.tg.data.helper;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.appbase.custom.base.AiSeviceInfo;
import com.appbase.custom.base.CarServerData;
import com.appbase.custom.base.ServiceInfo;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.feature.data.structure.DeviceBasicResp;
import com.tg.data.bean.DeviceCapAIs;
import com.tg.data.bean.DeviceItem;

public class DeviceItemHelper {

    /**
     * A car is tested before Wi-Fi and 4G, so an item that reports both car and Wi-Fi returns the
     * car plan's days. The result is 0 when the matching service record is null or no category
     * matches; a null item gives 0.
     */
    public static int getSaveDays(DeviceItem deviceItem) {
        if (isCar(deviceItem)) {
            CarServerData carServerData = getCarServer(deviceItem);
            return carServerData != null ? carServerData.save_days : 0;
        }

        if (isWifiDevice(deviceItem)) {
            ServiceInfo serviceInfo = getServer(deviceItem);
            return serviceInfo != null ? serviceInfo.save_days : 0;
        }

        if (is4GDevice(deviceItem)) {
            AiSeviceInfo aiSeviceInfo = getSimServerData(deviceItem);
            return aiSeviceInfo != null ? aiSeviceInfo.save_days : 0;
        }

        return 0;
    }

    public static boolean hasServe(DeviceItem item) {
        // A bird feeder is judged only by ai_server_data, and the later category checks never run
        // for it.
        if (isBirdFeeder(item)) {
            return item.ai_server_data != null;
        }
        if (isWifiDevice(item) && getServer(item) != null) {
            return true;
        }

        if (isCar(item) && getCarServer(item) != null) {
            return true;
        }

        // With the default flag, a 4G item is served when a SIM service record exists or its
        // connect way is not "sim". Cars are excluded here because the car check above already
        // decided them.
        return is4GDevice(item) && !is4GExpired(item) && !isCar(item);
    }

    public static boolean is4GExpired(DeviceItem item) {
        // Uses the stricter form, which also requires the connect way to equal DEVICE_SIM.
        return is4GExpired(item, false);
    }

    public static boolean is4GExpired(DeviceItem item, boolean isGet4gDevInfo) {
        // When isGet4gDevInfo is true, the connect-way test is dropped, so any non-car 4G item
        // without a SIM record counts as expired. For example, a 4G item with connect way "wifi"
        // and no SIM record is expired only when the flag is true.
        if (isGet4gDevInfo) {
            return is4GDevice(item) && item.getSimServerData() == null && !isCar(item);
        }
        return is4GDevice(item) && item.getSimServerData() == null && TextUtils.equals(item.getConnectWay(), DeviceTypeHelper.DEVICE_SIM) && !isCar(item);
    }

    public static boolean is4GHasCloud(DeviceItem item) {
        // Because && binds tighter than ||, the item must be 4G and directional, and then either
        // its SIM record reports cloud or it is a car without the primary plan.
        return item != null && is4GDevice(item) && is4GSupportCloud(item)
                && (item.getSimServerData() != null && item.getSimServerData().isSimCloud()
                || isCar(item) && !isCarPrimary(item));
    }

    public static boolean is4GSupportCloud(DeviceItem item) {
        // Cloud support for 4G depends only on is_directional, and non-4G items always return
        // false.
        return item != null && is4GDevice(item) && item.is_directional;
    }

    public static boolean isCar(DeviceItem item) {
        return item != null && item.isCar();
    }

    public static boolean isProfessiona(DeviceItem item) {
        return isCar(item) && item.isProfessiona();
    }

    /**
     * 普通车套餐
     **/
    public static boolean isStandard(DeviceItem item) {
        return isCar(item) && item.isStandard();
    }

    /**
     * 高级车套餐
     **/
    public static boolean isCarPrimary(DeviceItem item) {
        return isCar(item) && item.isCarPrimary();
    }

    public static boolean isWifiDevice(DeviceItem item) {
        return item != null && item.isWifiDevice();
    }

    public static boolean isBirdFeeder(DeviceItem deviceItem) {
        return deviceItem != null && deviceItem.isBirdFeeder();
    }

    public static boolean hasDeviceNotice(DeviceItem deviceItem) {
        return deviceItem != null && deviceItem.device_notice != null;
    }

    public static boolean isNoScardServer(DeviceItem deviceItem) {
        ServiceInfo s = getServer(deviceItem);
        // True only when a Wi-Fi service record exists and its built_in flag is set.
        return s != null && s.built_in;
    }

    public static boolean isCarExpired(DeviceItem item) {
        // A car with no car service record counts as expired, while non-car and null items never
        // do.
        return isCar(item) && item.getCarServerData() == null;
    }

    public static boolean is4GDevice(DeviceItem item) {
        return item != null && item.is4GDevice();
    }

    public static boolean isLanDevice(DeviceItem item) {
        return item != null && DeviceTypeHelper.isLanDevice(item.device_type);
    }

    public static boolean isOnlyWifiDevice(DeviceItem item) {
        return item != null && DeviceTypeHelper.isOnlyWifiDevice(item.device_type);
    }

    public static boolean is4GDeviceWithSimCard(DeviceItem item) {
        // Same connect-way test as the default is4GExpired, but without looking at any service
        // record.
        return item != null && item.is4GDevice() && TextUtils.equals(item.getConnectWay(), DeviceTypeHelper.DEVICE_SIM);
    }

    public static boolean isShare(DeviceItem item) {
        return item != null && item.isShare();
    }

    /**
     * Exact match: the value under key must equal value through StringUtils.equalsSafe. This
     * differs from DeviceTypeHelper.isContains, which does a case-insensitive substring test and
     * swallows errors. Here nothing is caught, so any exception from the parse reaches the caller.
     */
    public static boolean isContains(String attsJson, String key, String value) {
        if (StringUtils.isEmpty(attsJson)) {
            return false;
        }

        JSONObject jsonObject = JSON.parseObject(attsJson);

        if (jsonObject != null) {
            String val = jsonObject.getString(key);
            return StringUtils.equalsSafe(val, value);
        }

        return false;
    }

    /**
     * 是否支持跌倒检测功能
     */
    public static boolean isSupportTumble(DeviceItem mDeviceItem) {
        if (mDeviceItem != null) {
            DeviceBasicResp basicInfo = mDeviceItem.deviceBasicResp;
            // Tumble support comes from parsing the AI abilities string into DeviceCapAIs; missing
            // basic info or an empty string yields false.
            if (basicInfo != null && !StringUtils.isEmpty(basicInfo.getAiAbilities())) {
                DeviceCapAIs deviceCapAIs = new DeviceCapAIs(mDeviceItem.deviceBasicResp.getAiAbilities());
                return deviceCapAIs.isSupportTumble();
            }
        }
        return false;
    }

    public static AiSeviceInfo getSimServerData(DeviceItem item) {
        if (item != null) {
            return item.getSimServerData();
        }
        return null;
    }

    public static ServiceInfo getServer(DeviceItem item) {
        if (item != null) {
            return item.getServer();
        }
        return null;
    }

    public static CarServerData getCarServer(DeviceItem item) {
        if (item != null) {
            return item.getCarServerData();
        }
        return null;
    }

    public static boolean hasCarServer(DeviceItem item) {
        return item != null && item.getCarServerData() != null;
    }

    public static boolean hasCloudeService(DeviceItem deviceItem) {
        if (!hasServe(deviceItem)) {
            return false;
        }
        // A served device has cloud service unless it is a directional 4G device, which then also
        // needs is4GHasCloud. For example, a Wi-Fi camera with a service record gives true, while
        // a directional 4G device whose SIM record has isSimCloud false gives false.
        return !is4GSupportCloud(deviceItem) || is4GHasCloud(deviceItem);
    }

    public static boolean isSuperAiService(DeviceItem item) {
        return item != null && item.should_show_super_ai;
    }

    public static boolean isLockBell(DeviceItem item) {
        if (item != null && item.device_type != null) {
            return DeviceTypeHelper.isLockBell(item.device_type);
        }
        return false;
    }

    public static boolean isPassiveDoorBellDevice(DeviceItem item) {
        return item != null && item.isPassiveDoorBellDevice();
    }

    public static boolean isPicLockBell(DeviceItem item) {
        // A picture lock bell is one whose attrs "service" value is exactly "audio-pic" or
        // "only-pic".
        return isLockBell(item) && (isContains(item.attrs, "service", "audio-pic") || isContains(item.attrs, "service", "only-pic"));
    }

    public static boolean isPassiveLockBell(DeviceItem item) {
        if (item != null && item.device_type != null) {
            return DeviceTypeHelper.isPassiveLockBell(item.device_type);
        }
        return false;
    }

    public static boolean isGPSCar(DeviceItem item) {
        // Among cars, only gps_model equal to 1 marks a GPS car.
        return isCar(item) && item.gps_model == 1;
    }

    public static boolean isDeviceForeignIccid(DeviceItem item) {
        // Requires a non-empty foreign_iccid_notice on a cellular kind of device, meaning 4G or
        // car.
        return item != null && !TextUtils.isEmpty(item.foreign_iccid_notice) && (is4GDevice(item) || isCar(item));
    }

    public static boolean isBatteryDevice(DeviceItem item) {
        return item != null && item.isBatteryDevice();
    }

    public static boolean onlyAudioAndPicture(String attrs) {
        return isContains(attrs, "service", "audio-pic");
    }

    public static boolean onlyPicture(String attrs) {
        return isContains(attrs, "service", "only-pic");
    }

    public static boolean mustSleep(DeviceItem item) {
        if (item != null && item.device_type != null) {
            // Any device_type containing "sim" must sleep, through DeviceTypeHelper.hasSimCard.
            return DeviceTypeHelper.hasSimCard(item.device_type);
        }
        return false;
    }

    public static boolean isOnline(DeviceItem item) {
        // Only is_online equal to 1 counts as online; null or any other value is offline.
        return item != null && item.is_online == 1;
    }

    public static boolean isOff(DeviceItem item) {
        // Any is_open value other than 1 counts as off, but a null item is reported as not off.
        return item != null && item.is_open != 1;
    }

}
