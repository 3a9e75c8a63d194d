/*
 * Requests one permission string through XXPermissions and maps the library's grant and denial
 * onto the two-method PermissionResultCallback. The permission list, allGranted and doNotAskAgain
 * flags are not forwarded, so a partial grant and a full grant look the same to callers.
 */
package com.tg.app.helper;

import android.content.Context;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.util.List;

/**
 * 权限检测工具类
 */
public class NotificationPermissionHelper {


    /**
     * The callback may be null, and then the result is silently dropped.
     */
    public static void requestNotificationPermission(Context context, PermissionResultCallback callback) {
        XXPermissions.with(context)
                .permission("android.permission.NOTIFICATION_SERVICE")
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean allGranted) {
                        if(callback != null) {
                            callback.onGranted();
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                        if(callback != null) {
                            callback.onDenied();
                        }
                    }
                });
    }

    public interface PermissionResultCallback {
        void onDenied();
        void onGranted();
    }

}
