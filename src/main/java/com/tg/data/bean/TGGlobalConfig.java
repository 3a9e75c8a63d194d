/*
 * Holds server-sent settings as private fields read through getters, plus five public shop-link
 * fields read directly. There is no constructor or setter for the private fields, so in Java they
 * keep their defaults (null, 0, false) unless something fills them reflectively. Field names mix
 * snake_case and camelCase, and each getter keeps its field's spelling, for example
 * getBad_network.
 */
package com.tg.data.bean;

/**
 * App-wide settings from the server: links of the service, help and account pages, texts of
 * the offline notices, and a few switches.
 */
public class TGGlobalConfig {
    /**
     * The three offline notice texts, for a bad network, a lost SIM link and a lost Wi-Fi link;
     * each is null unless set.
     */
    private String bad_network;
    private String sim_disconnected;
    private String wifi_disconnected;
    /**
     * The link fields are kept as raw strings; nothing here checks that they are non-empty or
     * well-formed URLs.
     */
    private String developerServiceUrl;
    private String aiServiceDetail;
    private String learning_assistance;
    private String work_order_link;
    private String howToResetDevice;
    private String device_battery_usage_stats;
    private String learning_assistance_service;
    private String sim_check;
    private String birdfeederServiceDetail;
    private String simServiceDetail;
    private String settingsAccount;
    private String superAiService;
    private String storageServiceDetailDoorbell;
    private String lockBellOperationLog;
    private String storageServiceDetail;
    private String about_us_link;
    private String thaiLandServicePriceList;
    private String guidelineWhileAddingDevice;
    private String timezone;
    private String lockbellServiceDetail;
    private String contact_us_link;
    private String share;
    /**
     * A plain int that reads 0 when unset, so an unset value cannot be told apart from an explicit
     * 0.
     */
    private int wifiQuality;
    /**
     * The three switches default to false, so a config that never sets them reads as switched off.
     */
    private boolean show_contact_us;
    private boolean show_about_us;
    private boolean addDeviceByScanAp;
    /** Shop pages where each service is bought. */
    public String storage_service_buy;
    /**
     * Like storage_service_buy above, these are public with no getters, so callers read and also
     * write them directly.
     */
    public String ai_service_buy;
    public String super_ai_service_buy;
    public String sim_service_buy;
    public String car_service_buy;

    /**
     * Each getter returns its field unchanged, with no fallback value, so callers must handle null
     * strings.
     */
    public String getBad_network() {
        return bad_network;
    }

    public String getSim_disconnected() {
        return sim_disconnected;
    }

    public String getWifi_disconnected() {
        return wifi_disconnected;
    }

    public String getDeveloperServiceUrl() {
        return developerServiceUrl;
    }

    public String getAiServiceDetail() {
        return aiServiceDetail;
    }

    public String getLearning_assistance() {
        return learning_assistance;
    }

    public String getWork_order_link() {
        return work_order_link;
    }

    public String getHowToResetDevice() {
        return howToResetDevice;
    }

    public String getDevice_battery_usage_stats() {
        return device_battery_usage_stats;
    }

    public String getLearning_assistance_service() {
        return learning_assistance_service;
    }

    public String getSim_check() {
        return sim_check;
    }

    public String getBirdfeederServiceDetail() {
        return birdfeederServiceDetail;
    }

    public String getSimServiceDetail() {
        return simServiceDetail;
    }

    public String getSettingsAccount() {
        return settingsAccount;
    }

    public String getSuperAiService() {
        return superAiService;
    }

    public String getStorageServiceDetailDoorbell() {
        return storageServiceDetailDoorbell;
    }

    public String getLockBellOperationLog() {
        return lockBellOperationLog;
    }

    public String getStorageServiceDetail() {
        return storageServiceDetail;
    }

    public String getAbout_us_link() {
        return about_us_link;
    }

    public String getThaiLandServicePriceList() {
        return thaiLandServicePriceList;
    }

    public String getGuidelineWhileAddingDevice() {
        return guidelineWhileAddingDevice;
    }

    public String getTimezone() {
        return timezone;
    }

    public String getLockbellServiceDetail() {
        return lockbellServiceDetail;
    }

    public String getContact_us_link() {
        return contact_us_link;
    }

    public String getShare() {
        return share;
    }

    public int getWifiQuality() {
        return wifiQuality;
    }

    public boolean isShow_contact_us() {
        return show_contact_us;
    }

    public boolean isShow_about_us() {
        return show_about_us;
    }

    public boolean isAddDeviceByScanAp() {
        return addDeviceByScanAp;
    }
}
