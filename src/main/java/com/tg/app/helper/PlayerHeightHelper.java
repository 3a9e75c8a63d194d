package com.tg.app.helper;

import android.content.Context;

import com.brirolin.base.toolkit.PreferenceUtils;

/**
 * Remembers, per device, the height the single-stream player last took in portrait, so the next
 * live view opens at that height before the first picture arrives.
 */
public class PlayerHeightHelper {
    private static final String KEY_PREFIX = "pre_player_single_height_";

    public static int getPlayerSingleHeight(Context context, String uuid) {
        return PreferenceUtils.getInt(context, KEY_PREFIX + uuid, 0);
    }

    public static void setPlayerSingleHeight(Context context, String uuid, int height) {
        PreferenceUtils.putIntAsync(context, KEY_PREFIX + uuid, height);
    }
}
