/*
 * Keeps one process-wide copy of the server's global configuration, reached through getInstance.
 * fetchConfig requests the config on an IO thread. On success it runs on the main thread: it
 * replaces the held config, stores its Wi-Fi quality value in preferences, then notifies the
 * caller's callback and after that each registered listener. Until a fetch delivers data, the
 * getters read from a default-constructed TGGlobalConfig. The developer-service URL is also saved
 * to preferences, so it can be read back when the held config has none.
 */
package com.tg.app.helper;

import android.text.TextUtils;

import com.brirolin.base.toolkit.PreferenceUtils;
import com.brirolin.base.toolkit.ThreadUtils;
import com.brirolin.core.backend.service.http.ClientObserver;
import com.tg.appcommon.android.AppContextHolder;
import com.tg.appcommon.android.TgLogger;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.TGGlobalConfig;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import tg.http.biz.BizApiProvider;

public class GlobalConfigHelper {
    private static final String TAG = "TGGlobalConfigHelper";

    /**
     * Starts as a default object so the getters have something to read before the first fetch.
     * fetchConfig replaces the whole reference rather than merging fields.
     */
    private TGGlobalConfig config = new TGGlobalConfig();

    /**
     * Only written by setDebugFlag and read by getDebugFlag; nothing else here consults it.
     */
    private boolean debugFlag = false;

    /** Told of every config fetched after they were added. */
    private final List<Callback> configListeners = new CopyOnWriteArrayList<>();


    /**
     * 获取离线的说明文档
     *
     * @param deviceItem    设备实体
     * @param isBadNetwork: true: 表示 设备在线, 但是 网络状况不好
     */
    public String getDisconnectedMessage(DeviceItem deviceItem, boolean isBadNetwork) {
        // Bad network is checked first, so a 4G device with a poor connection still gets the
        // bad-network text. Otherwise 4G devices get the SIM text and every other device gets the
        // Wi-Fi text.
        if (isBadNetwork) {
            return config.getBad_network();
        } else if (DeviceHelper.is4GDevice(deviceItem)) {
            return config.getSim_disconnected();
        } else {
            return config.getWifi_disconnected();
        }
    }

    /**
     * Prefers the URL from the fetched config. When one is present, it is also written to
     * preferences on a background thread so a later call can fall back to it. When the config has
     * none, the last stored value is returned.
     */
    public String getDeveloperServiceUrl() {
        String url = "";
        if (config != null && !TextUtils.isEmpty(config.getDeveloperServiceUrl())) {
            url = config.getDeveloperServiceUrl();
            // 保存到本地
            String finalUrl = url;
            ThreadUtils.execute(() -> saveDeveloperServiceUrlAsync(finalUrl));
        } else {
            // 没获取到，从本地获取
            url = PreferenceUtils.getString(AppContextHolder.getAppContext(), "key_developer_service_yurl");
        }
        return url;
    }

    public void fetchConfig(Callback callback) {
        // The request is sent with an empty parameter map. The callback argument may be null.
        HashMap<String, String> params = new HashMap<>();
        BizApiProvider.getApi().getGlobalConfig(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<TGGlobalConfig>() {
                    @Override
                    protected void onData(TGGlobalConfig content) {
                        TgLogger.infoWithProcess(TAG, "[onSuccess] " + content);
                        // The config is assigned before any callback runs, so callback code that
                        // calls these getters sees the new values.
                        config = content;
                        saveWifiQuality(config.getWifiQuality());
                        if (null != callback) {
                            callback.onSuccess();
                        }
                        // CopyOnWriteArrayList lets a listener remove itself during this loop
                        // without an exception. The loop walks the list as it was when the loop
                        // started.
                        for (Callback listener : configListeners) {
                            listener.onSuccess();
                        }
                    }
                });
    }

    /**
     * Same lookup and fallback as getDeveloperServiceUrl, and it writes the same preference key.
     */
    public String getDeveloperServiceUrlCached() {
        String url = "";
        if (config != null && !TextUtils.isEmpty(config.getDeveloperServiceUrl())) {
            url = config.getDeveloperServiceUrl();
            // 保存到本地
            String finalUrl = url;
            ThreadUtils.execute(() -> saveDeveloperServiceUrl(finalUrl));
        } else {
            // 没获取到，从本地获取
            url = PreferenceUtils.getString(AppContextHolder.getAppContext(), "key_developer_service_yurl");
        }
        return url;
    }

    private void saveWifiQuality(int wifiQuality) {
        // This is the value isWifiIpcQualityDefault reads back later.
        PreferenceUtils.putIntAsync(AppContextHolder.getAppContext(), "key_wifi_ipc_default_quality", wifiQuality);
    }

    private static void saveDeveloperServiceUrl(String url) {
        PreferenceUtils.putStringAsync(AppContextHolder.getAppContext(), "key_developer_service_yurl", url);
    }

    public interface Callback {
        void onSuccess();
    }

    public void addConfigListener(Callback listener) {
        configListeners.add(listener);
    }

    public void removeConfigListener(Callback listener) {
        configListeners.remove(listener);
    }

    /**
     * The holder class is initialised on the first call, and Java class initialisation creates
     * INSTANCE once, even with concurrent first callers.
     */
    public static GlobalConfigHelper getInstance() {
        return GlobalConfigHelper.SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static GlobalConfigHelper INSTANCE = new GlobalConfigHelper();
    }

    private GlobalConfigHelper() {
    }

    private static void saveDeveloperServiceUrlAsync(String finalUrl) {
        PreferenceUtils.putStringAsync(AppContextHolder.getAppContext(), "key_developer_service_yurl", finalUrl);
    }

    public String getAiServiceDetail() {
        return this.config.getAiServiceDetail();
    }

    public String getLearningAssistance() {
        return this.config.getLearning_assistance();
    }

    public boolean isShowContactUs() {
        return this.config.isShow_contact_us();
    }

    public String getWorkOrderLink() {
        return this.config.getWork_order_link();
    }

    public String getHowToResetDevice() {
        return this.config.getHowToResetDevice();
    }

    public boolean isAddDeviceByScanAp() {
        return this.config.isAddDeviceByScanAp();
    }

    public String getDeviceBatteryUsageStats() {
        return this.config.getDevice_battery_usage_stats();
    }

    public String getLearningAssistanceService() {
        return this.config.getLearning_assistance_service();
    }

    public String getSimCheck() {
        return this.config.getSim_check();
    }

    public String getBirdfeederServiceDetail() {
        return this.config.getBirdfeederServiceDetail();
    }

    public boolean isShowAboutUs() {
        return this.config.isShow_about_us();
    }

    public String getSimServiceDetail() {
        return this.config.getSimServiceDetail();
    }

    public String getSettingsAccount() {
        return this.config.getSettingsAccount();
    }

    public String getSuperAiService() {
        return this.config.getSuperAiService();
    }

    public String getStorageServiceDetailDoorbell() {
        return this.config.getStorageServiceDetailDoorbell();
    }

    public String getLockBellOperationLog() {
        return this.config.getLockBellOperationLog();
    }

    /**
     * Returns the held object itself. A later successful fetch swaps in a new object, so a caller
     * keeping this reference keeps the older config.
     */
    public TGGlobalConfig getConfig() {
        return this.config;
    }

    public String getStorageServiceDetail() {
        return this.config.getStorageServiceDetail();
    }

    public String getAboutUsLink() {
        return this.config.getAbout_us_link();
    }

    public String getThaiLandServicePriceList() {
        return this.config.getThaiLandServicePriceList();
    }

    public String getGuidelineWhileAddingDevice() {
        return this.config.getGuidelineWhileAddingDevice();
    }

    public String getTimezone() {
        return this.config.getTimezone();
    }

    public String getLockbellServiceDetail() {
        return this.config.getLockbellServiceDetail();
    }

    public String getContactUsLink() {
        return this.config.getContact_us_link();
    }

    public String getShare() {
        return this.config.getShare();
    }

    public void setDebugFlag(boolean debugFlag) {
        this.debugFlag = debugFlag;
    }

    public boolean isWifiIpcQualityDefault(){
        // 根据设置决定画质
        int result = PreferenceUtils.getInt(AppContextHolder.getAppContext(), "key_wifi_ipc_default_quality", 0);
        // True only when the stored value is exactly 1. If nothing has been stored, the default 0
        // gives false.
        return result == 1;
    }

    public boolean getDebugFlag() {
        return debugFlag;
    }


}
