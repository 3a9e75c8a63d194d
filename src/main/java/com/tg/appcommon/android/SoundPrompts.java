/*
 * Builds prompt sound URLs from the device language and preloads them. Each getter appends a fixed
 * file name to a language-specific base. preloadSounds passes all seven URLs to
 * SoundPlayerManager.playUrl with false as the second argument.
 */
package com.tg.appcommon.android;

import android.content.Context;

public class SoundPrompts {
    private static String getLanguageBaseUrl(Context context) {
        // Uses the deprecated locale field and uppercases its language, so en becomes EN.
        String language = context.getResources().getConfiguration().locale.getLanguage().toUpperCase();

        // Any language containing zh maps to CN; other codes pass through, so fr gives FR.
        if (language.toLowerCase().contains("zh")) {
            language = "CN";
        }

        // The language code forms the last path segment, so the getters append file names directly
        // after it.
        return "https://static01-cdn.example/sound-app/" + language;
    }

    public static void preloadSounds(Context context) {
        // Every call recomputes the base URL and looks up the SoundPlayerManager instance again.
        SoundPlayerManager.getInstance(context).playUrl(getScanUrl(context), false);
        SoundPlayerManager.getInstance(context).playUrl(getWifiChooseUrl(context), false);
        SoundPlayerManager.getInstance(context).playUrl(getWifiConnectUrl(context), false);
        SoundPlayerManager.getInstance(context).playUrl(getWifiPowerUrl(context), false);
        SoundPlayerManager.getInstance(context).playUrl(getWifiResetUrl(context), false);
        SoundPlayerManager.getInstance(context).playUrl(getWifiScanUrl(context), false);
        SoundPlayerManager.getInstance(context).playUrl(getWifiSearchUrl(context), false);
    }

    public static String getWifiConnectUrl(Context context) {
        // For English, this gives the EN base plus /WiFi_connect.mp3.
        return getLanguageBaseUrl(context) + "/WiFi_connect.mp3";
    }

    public static String getWifiPowerUrl(Context context) {
        return getLanguageBaseUrl(context) + "/WiFi_power.mp3";
    }

    public static String getWifiResetUrl(Context context) {
        return getLanguageBaseUrl(context) + "/WiFi_reset.mp3";
    }

    public static String getWifiSearchUrl(Context context) {
        return getLanguageBaseUrl(context) + "/WiFi_search.mp3";
    }

    public static String getWifiChooseUrl(Context context) {
        return getLanguageBaseUrl(context) + "/WiFi_choose.mp3";
    }

    public static String getWifiScanUrl(Context context) {
        return getLanguageBaseUrl(context) + "/WiFi_scan.mp3";
    }

    public static String getScanUrl(Context context) {
        return getLanguageBaseUrl(context) + "/Scan.mp3";
    }
}
