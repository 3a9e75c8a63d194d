/*
 * Picks a phone maker's permission screen by checking DeviceUtils in a fixed order and tries to
 * start it. If that fails it falls back to the system app-details page for this package. Both
 * attempts go through start, which turns a missing activity or a refused launch into false. So the
 * fallback runs when no maker check matched, or when the matched maker page is absent or blocked.
 */
package com.tg.appcommon.android;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.brirolin.base.toolkit.DeviceUtils;

/**
 * Opens the phone maker's own permission page for this app (lock-screen display, pop-up and
 * background start, which calls need), or the system's app details page where there is none.
 */
public class PermissionSettingsHelper {

    private static final String TAG = "PermissionSettingsHelper";

    /**
     * Gives the package name and starts the activities; start adds NEW_TASK, so a non-Activity
     * context works here.
     */
    private final Context context;

    public PermissionSettingsHelper(Context context) {
        this.context = context;
    }

    /**
     * Only the first matching maker check builds an intent. Two of the four branches pass this
     * app's package name as an extra, and the other two open the maker screen without naming the
     * app.
     */
    public void openPermissionSettingsForBrand() {
        Intent intent = null;
        if (DeviceUtils.isXiaomi()) {
            intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity"));
            intent.putExtra("extra_pkgname", context.getPackageName());
        } else if (DeviceUtils.isHuawei()) {
            intent = new Intent();
            intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity"));
        } else if (DeviceUtils.isOppoFamily()) {
            intent = new Intent();
            intent.setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.PermissionManagerActivity"));
        } else if (DeviceUtils.isVivo()) {
            intent = new Intent();
            intent.setComponent(new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity"));
            intent.putExtra("packagename", context.getPackageName());
        }
        // intent stays null when no maker matched, and then the details page opens directly.
        if (intent != null && start(intent)) {
            return;
        }
        Intent details = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.getPackageName()));
        if (!start(details)) {
            TgLogger.infoWithProcess(TAG, "[openPermissionSettingsForBrand] no settings page");
        }
    }

    /**
     * Returns false instead of throwing when no activity matches or the launch is refused, so the
     * caller can try the next page.
     */
    private boolean start(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            return false;
        }
    }
}
