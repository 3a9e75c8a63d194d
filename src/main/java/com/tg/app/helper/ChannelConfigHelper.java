/*
 * Persists a per-device channel number in a private SharedPreferences file keyed by device uuid,
 * so a value written by saveChannel is what loadChannel later returns.
 */
package com.tg.app.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tg.appcommon.android.TgLogger;

public class ChannelConfigHelper {
    public static final int UNSET_CHANNEL = -100;
    public static final int DEFAULT_CHANNEL = -1;
    private static final String PREFS_NAME = "TAN_GE_MULTI_PLAYER_CHANNEL_CONFIG";
    private static final String TAG = "MultiPlayerHelper";

    /**
     * Returns 0 for a null context or empty uuid, DEFAULT_CHANNEL (-1) when nothing was saved for
     * that uuid, and the stored value otherwise.
     */
    public static int loadChannel(Context context, String uuid) {
        if (context == null || TextUtils.isEmpty(uuid)){
            return 0;
        }

        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        int channel = sp.getInt(uuid, DEFAULT_CHANNEL);
        TgLogger.infoWithProcess(TAG, "[readChannel] uuid = " + uuid + " , channel = " + channel);
        return channel;
    }

    public static void saveChannel(Context context, String uuid, int channel) {
        if (context == null || TextUtils.isEmpty(uuid)) {
            return;
        }
        TgLogger.infoWithProcess(TAG, "[writeChannel] uuid = " + uuid + " , channel = " + channel);

        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        editor.putInt(uuid, channel);
        // apply updates the in-memory preferences at once and writes to disk later, so an
        // immediate loadChannel already sees the new channel.
        editor.apply();
    }

}
