/*
 * Typed read, write, check and remove helpers over one private SharedPreferences file that every
 * method opens by the same name. Methods ending in Async write with apply, which updates memory at
 * once and saves to disk in the background; the other writers, except putStringSet, use commit,
 * which writes before returning and whose success result is discarded. A null context is accepted
 * everywhere: writes become no-ops and reads return 0, false or null.
 */
package com.brirolin.base.toolkit;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class PreferenceUtils {
    public PreferenceUtils() {
    }

    public static void putIntAsync(Context context, String key, int value) {
        if(context != null) {
            SharedPreferences preferences = context.getSharedPreferences("iCam365", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(key, value);
            editor.apply();
        }
    }

    /**
     * commit blocks the calling thread until the value is on disk, unlike putIntAsync.
     */
    public static void putInt(Context context, String key, int value) {
        if(context != null) {
            SharedPreferences preferences = context.getSharedPreferences("iCam365", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(key, value);
            editor.commit();
        }
    }

    /**
     * A null context returns 0 rather than defaultValue; otherwise defaultValue comes back only
     * when the key is absent. Reading a key stored under another type throws ClassCastException.
     */
    public static int getInt(Context context, String key, int defaultValue) {
        if(context == null) {
            return 0;
        } else {
            SharedPreferences preferences = context.getSharedPreferences("iCam365", Context.MODE_PRIVATE);
            return preferences.getInt(key, defaultValue);
        }
    }

    public static int getInt(Context context, String key) {
        return getInt(context, key, 0);
    }

    /**
     * A missing key reads as 0, the same as a null context.
     */
    public static long getLong(Context context, String key) {
        if(context == null) {
            return 0L;
        } else {
            SharedPreferences preferences = context.getSharedPreferences("iCam365", Context.MODE_PRIVATE);
            return preferences.getLong(key, 0L);
        }
    }

    public static void putLongAsync(Context context, String key, long value) {
        if(context != null) {
            SharedPreferences preferences = context.getSharedPreferences("iCam365", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong(key, value);
            editor.apply();
        }
    }

    public static void putBooleanAsync(Context context, String key, boolean value) {
        if(context != null) {
            SharedPreferences preferences = context.getSharedPreferences("iCam365", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(key, value);
            editor.apply();
        }
    }

    public static void putBoolean(Context context, String key, boolean value) {
        if(context != null) {
            SharedPreferences preferences = context.getSharedPreferences("iCam365", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(key, value);
            editor.commit();
        }
    }

    /**
     * A null context returns false whatever defaultValue is.
     */
    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        if(context == null) {
            return false;
        } else {
            SharedPreferences preferences = context.getSharedPreferences("iCam365", Context.MODE_PRIVATE);
            return preferences.getBoolean(key, defaultValue);
        }
    }

    public static boolean getBoolean(Context context, String key) {
        if(context == null) {
            return false;
        } else {
            SharedPreferences preferences = context.getSharedPreferences("iCam365", Context.MODE_PRIVATE);
            return preferences == null?false:preferences.getBoolean(key, false);
        }
    }

    public static boolean containsKey(Context context, String key) {
        if(context == null) {
            return false;
        } else {
            SharedPreferences preferences = context.getSharedPreferences("iCam365", Context.MODE_PRIVATE);
            return preferences == null?false:preferences.contains(key);
        }
    }

    /**
     * Uses commit, so the key is gone from disk when this returns.
     */
    public static void removeKey(Context context, String key) {
        if(context != null) {
            SharedPreferences preferences = context.getSharedPreferences("iCam365", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.remove(key);
            editor.commit();
        }
    }

    /**
     * A null context returns 0.0 rather than defaultValue.
     */
    public static float getFloat(Context context, String key, float defaultValue) {
        if(context == null) {
            return 0.0F;
        } else {
            SharedPreferences preferences = context.getSharedPreferences("iCam365", Context.MODE_PRIVATE);
            return preferences.getFloat(key, defaultValue);
        }
    }

    public static float getFloat(Context context, String key) {
        return getFloat(context, key, 0.0F);
    }

    public static void putFloatAsync(Context context, String key, float value) {
        if(context != null) {
            SharedPreferences preferences = context.getSharedPreferences("iCam365", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putFloat(key, value);
            editor.apply();
        }
    }

    /**
     * A null context returns null, ignoring defaultValue.
     */
    public static String getString(Context context, String key, String defaultValue) {
        if(context == null) {
            return null;
        } else {
            SharedPreferences preferences = context.getSharedPreferences("iCam365", Context.MODE_PRIVATE);
            return preferences.getString(key, defaultValue);
        }
    }

    public static String getString(Context context, String key) {
        return context == null?null:getString(context, key, null);
    }

    public static void putStringAsync(Context context, String key, String value) {
        if(context != null) {
            SharedPreferences preferences = context.getSharedPreferences("iCam365", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(key, value);
            editor.apply();
        }
    }

    public static void putString(Context context, String key, String value) {
        if(context != null) {
            SharedPreferences preferences = context.getSharedPreferences("iCam365", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(key, value);
            editor.commit();
        }
    }

    /**
     * Writes with apply even though the name has no Async suffix, so the value may reach disk
     * after this returns.
     */
    public static void putStringSet(Context context, String key, Set<String> value) {
        if(context != null) {
            SharedPreferences preferences = context.getSharedPreferences("iCam365", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putStringSet(key, value);
            editor.apply();
        }
    }

    /**
     * Returns null when the context is null or the key is absent.
     */
    public static Set<String> getStringSet(Context context, String key) {
        return context == null?null:context.getSharedPreferences("iCam365", Context.MODE_PRIVATE).getStringSet(key, null);
    }
}
