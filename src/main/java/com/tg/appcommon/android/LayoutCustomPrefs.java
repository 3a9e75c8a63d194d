/*
 * Keeps UI customization settings in one private SharedPreferences file: a layout override name
 * per resource name, an on/off switch, and integer element values for several screens.
 * redirectLayout swaps a layout resource id for a variant only when both the in-memory redirect
 * flag and the stored switch are on. The variant's entry name is the original entry name plus "_"
 * and the stored override. On any lookup failure it returns the original id. Each setter writes
 * with commit, so the value is stored before the call returns.
 */
package com.tg.appcommon.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

public class LayoutCustomPrefs {
    private static final String LOG_TAG = "TGResources";
    private static final String PREFS_NAME = "TAN_GE_UI_CUSTOMIZE";
    /**
     * Key prefix for layout overrides; the element keys below are built as elementKeyPrefix plus a
     * fixed suffix, so "_home_page" yields SP_KAY_PREFIX_LAYOUT_ELEMENT__home_page.
     */
    private static final String LAYOUT_KEY_PREFIX = "SP_KAY_PREFIX_LAYOUT_";
    private static final String SWITCH_KEY = "TAN_GE_UI_CUSTOMIZE_SWITCH";
    private static final String elementKeyPrefix = "SP_KAY_PREFIX_LAYOUT_ELEMENT_";

    /**
     * Returns "" when no override is stored; a null context or an empty resource name throws
     * IllegalArgumentException.
     */
    public static String getLayoutOverride(Context context, String resourceName) {
        if (context == null) {
            throw new IllegalArgumentException("context == null");
        }
        if (resourceName == null || resourceName.length() <= 0) {
            throw new IllegalArgumentException("resourceName empty");
        }
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return sp.getString(LAYOUT_KEY_PREFIX + resourceName, "");
    }

    public static void setLayoutOverride(Context context, String resourceName, String layoutName) {
        if (context == null) {
            throw new IllegalArgumentException("context == null");
        }
        if (resourceName == null || resourceName.length() <= 0) {
            throw new IllegalArgumentException("resourceName empty");
        }

        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Passing null as layoutName removes the key, following
        // SharedPreferences.Editor.putString.
        editor.putString(LAYOUT_KEY_PREFIX + resourceName, layoutName);
        editor.commit();
    }

    /**
     * Example: entry name "activity_main" with stored override "v2" looks up a layout named
     * "activity_main_v2" in the original's package and returns its id if one exists.
     */
    public static int redirectLayout(Context mContext, int resourceId, String resourceName) {
        // The static flag is checked first, so nothing is read from preferences while redirection
        // is off.
        if (!isRedirectEnabled()) {
            return resourceId;
        }
        if (!isCustomizeSwitchOn(mContext)) {
            return resourceId;
        }
        String entryName;
        String packageName;
        try {
            // getResourceEntryName throws for an unknown id; that is caught here and the original
            // id is kept.
            entryName = mContext.getResources().getResourceEntryName(resourceId);
            packageName = mContext.getResources().getResourcePackageName(resourceId);
        } catch (Throwable e) {
            Log.e(LOG_TAG, "[redirectLayout] failed to find entry name: " + e.toString());
            return resourceId;
        }

        if (entryName == null || entryName.length() <= 0) {
            return resourceId;
        }

        // The override is keyed by resourceName, not by the entry name found above. resourceName
        // must be non-empty, since the exception from getLayoutOverride is not caught here.
        String layoutOverride = getLayoutOverride(mContext, resourceName);
        if (TextUtils.isEmpty(layoutOverride)) {
            return resourceId;
        }

        String targetResourceEntry = entryName + "_" + layoutOverride;
        int targetResourceId = 0;
        try {
            targetResourceId = mContext.getResources().getIdentifier(targetResourceEntry, "layout", packageName);
        } catch (Throwable e) {
            Log.e(LOG_TAG, "[redirectLayout] redirect error: " + e.toString());
            return resourceId;
        }

        // getIdentifier returns 0 when no such layout exists, and the original id is then returned
        // after logging.
        if (targetResourceId != 0) {
            return targetResourceId;
        } else {
            Log.e(LOG_TAG, "[redirectLayout] redirect error: can NOT found targetResourceId for "+targetResourceEntry);
        }
        return resourceId;
    }

    /**
     * Held only in memory, so it starts as false in each new process until setRedirectEnabled is
     * called.
     */
    private static boolean isRedirectEnabled = false;

    public static void setRedirectEnabled(boolean enable) {
        isRedirectEnabled = enable;
    }

    public static boolean isRedirectEnabled() {
        return isRedirectEnabled;
    }

    /**
     * Persisted switch read by redirectLayout; isCustomizeSwitchOn defaults to false when it was
     * never set.
     */
    public static void setCustomizeSwitch(Context context, boolean open) {
        if (context == null) {
            throw new IllegalArgumentException("context == null");
        }
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(SWITCH_KEY, open);
        editor.commit();
    }

    public static boolean isCustomizeSwitchOn(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context == null");
        }
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return sp.getBoolean(SWITCH_KEY, false);
    }

    /**
     * Returns 0 when no value was stored.
     */
    public static int getDeviceListPageElement(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context == null");
        }
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return sp.getInt(elementKeyPrefix + "_device_list_page", 0);
    }

    public static void setDeviceListPageElement(Context context, int index) {
        if (context == null) {
            throw new IllegalArgumentException("context == null");
        }
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(elementKeyPrefix + "_device_list_page", index);
        editor.commit();
    }

    public static int getMinePageElement(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context == null");
        }
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return sp.getInt(elementKeyPrefix + "_mine_page", 0);
    }

    public static void setMinePageElement(Context context, int index) {
        if (context == null) {
            throw new IllegalArgumentException("context == null");
        }
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(elementKeyPrefix + "_mine_page", index);
        editor.commit();
    }

    public static int getLoginWechatButtonElement(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context == null");
        }
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return sp.getInt(elementKeyPrefix + "login_wechat_button", 0);
    }

    public static void setLoginWechatButtonElement(Context context, int index) {
        if (context == null) {
            throw new IllegalArgumentException("context == null");
        }
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(elementKeyPrefix + "login_wechat_button", index);
        editor.commit();
    }

    public static int getLoginEditTextElement(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context == null");
        }
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return sp.getInt(elementKeyPrefix + "login_edit_text", 0);
    }

    public static void setLoginEditTextElement(Context context, int index) {
        if (context == null) {
            throw new IllegalArgumentException("context == null");
        }
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(elementKeyPrefix + "login_edit_text", index);
        editor.commit();
    }

    public static int getLoginButtonElement(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context == null");
        }
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return sp.getInt(elementKeyPrefix + "login_button", 0);
    }

    public static void setLoginButtonElement(Context context, int index) {
        if (context == null) {
            throw new IllegalArgumentException("context == null");
        }
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(elementKeyPrefix + "login_button", index);
        editor.commit();
    }

    /**
     * Unlike the other element getters, the home page value defaults to 1 when no value was
     * stored.
     */
    public static int getHomePageElement(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context == null");
        }
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return sp.getInt(elementKeyPrefix + "_home_page", 1);
    }

    public static void setHomePageElement(Context context, int index) {
        if (context == null) {
            throw new IllegalArgumentException("context == null");
        }
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(elementKeyPrefix + "_home_page", index);
        editor.commit();
    }
}
