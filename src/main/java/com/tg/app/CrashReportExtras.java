/*
 * Collects key-value details for crash reports: the stored username and a version string read from
 * the app manifest's meta-data. getCrashExtras builds the map, calls getGitVersion for the version
 * and logs each step. Because getCrashExtras catches every Throwable, a caller always gets a map
 * back, which may be partial.
 */
package com.tg.app;

import android.content.pm.PackageManager;
import android.util.Log;

import androidx.annotation.NonNull;

import com.brirolin.base.toolkit.PreferenceUtils;
import com.tg.appcommon.android.AppContextHolder;

import java.util.HashMap;
import java.util.Map;

public class CrashReportExtras {
    private static final String TAG = "Crash-Report-Extra";

    @NonNull
    public static String getGitVersion() {
        // This stays as the literal text "null" when the package lookup throws
        // NameNotFoundException, so that path returns a non-null string.
        String gitVersion = "null";
        // Only NameNotFoundException is handled here. Other exceptions, such as those from absent
        // meta-data, reach the caller, and getCrashExtras catches them.
        try {
            // 获取ApplicationInfo的metaData
            android.content.pm.ApplicationInfo appInfo = AppContextHolder.getAppContext().getPackageManager()
                    .getApplicationInfo(AppContextHolder.getAppContext().getPackageName(), PackageManager.GET_META_DATA);
            // 从meta-data中读取gitVersion值
            gitVersion = appInfo.metaData.get("com.brirolin.git.commit.version").toString();
        } catch (PackageManager.NameNotFoundException e) {
            // 处理包名不存在异常
            e.printStackTrace();
        }
        return gitVersion;
    }

    public static Map<String, String> getCrashExtras() {
        Map<String, String> extra = new HashMap<>();
        // A failure keeps whatever entries were added before it. For example, the map holds only
        // "user" if the version read throws.
        try {
            Log.i(TAG, "get: ...");
            String user = PreferenceUtils.getString(AppContextHolder.getAppContext(), "pre_username");
            Log.i(TAG, "get: account = " + user);
            extra.put("user", user);
            String gitVersion = getGitVersion();
            Log.i(TAG, "get: gitVersion = " + gitVersion);
            extra.put("gitVersion", gitVersion);
            Log.i(TAG, "get: extra = " + extra.toString());
        } catch (Throwable e) {
            Log.i(TAG, "get: error = " + e);
        }
        return extra;
    }
}
