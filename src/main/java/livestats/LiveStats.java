package livestats;

import android.content.Context;
import android.content.SharedPreferences;

import com.tg.appcommon.android.AppContextHolder;

/**
 * Counts how often a live view was opened, kept in the app's preferences.
 */
public class LiveStats {
    private static final String KEY_LIVE_PLAY_COUNT = "live_play_count";

    public static void recordLivePlay() {
        SharedPreferences prefs = AppContextHolder.getAppContext().getSharedPreferences("iCam365", Context.MODE_PRIVATE);
        prefs.edit().putInt(KEY_LIVE_PLAY_COUNT, prefs.getInt(KEY_LIVE_PLAY_COUNT, 0) + 1).apply();
    }
}
