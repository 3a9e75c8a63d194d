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
     * The callback may be null, and then the result is silently dropped. The first override
     * reports denial and the second reports a grant.
     */
    public static void requestNotificationPermission(Context context, PermissionResultCallback callback) {
        XXPermissions.with(context)
                .permission("android.permission.NOTIFICATION_SERVICE")
                .request(new OnPermissionCallback() {
                    @Override
                    public void 㢻(List<String> permissions, boolean doNotAskAgain) {
                        if(callback != null) {
                            callback.onDenied();
                        }
                    }

                    @Override
                    public void 㹝(List<String> permissions, boolean allGranted) {
                        if(callback != null) {
                            callback.onGranted();
                        }
                    }
                });
    }

    public interface PermissionResultCallback {
        void onDenied();
        void onGranted();
    }

}
