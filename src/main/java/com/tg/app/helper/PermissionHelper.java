/*
 * Shows dialogs that send the user toward storage permission, opens the overlay settings screen,
 * and checks floating-window permission. The check calls AppOpsManager.checkOp by reflection for
 * the app's package. Any reflection or cast failure ends up as false, because invokeAppOps returns
 * -1 on failure and isFloatingPermissionGranted catches every Throwable.
 */
package com.tg.app.helper;

import android.annotation.SuppressLint;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.util.Log;
import android.view.View;

import com.module.appcommon.R;
import com.tg.appcommon.android.CustomDialog;
import com.tg.appcommon.android.TgLogger;

import java.lang.reflect.Method;

/**
 * 权限检测工具类
 */
public class PermissionHelper {


    private static final String TAG = "PermissionHelperTAG";



    /**
     * Both dialog entry points differ only in the message resource passed on.
     */
    public static void showScreenshotPermissionDialog(Context context) {
        showGoToSettingsDialog(context, R.string.no_storage_permission_screenshot);
    }
    public static void showScreencapPermissionDialog(Context context) {
        showGoToSettingsDialog(context, R.string.no_storage_permission_screencap);
    }

    /**
     * The positive button asks for MANAGE_EXTERNAL_STORAGE through StoragePermissionClickListener and its
     * result is dropped. The negative button's handler does nothing itself.
     */
    public static void showGoToSettingsDialog(Context context, int tipMsgRes) {
        new CustomDialog(context).useCustomLayout()
                .setMessage(tipMsgRes)
                .setPositiveButton(R.string.go_to_settings, new StoragePermissionClickListener(context))
                .setNegativeButton(R.string.cancel, PermissionHelper::onCancel)
                .show();
    }
    private static void onCancel(View v){

    }

    public static void openOverlaySettings(Context context) {
        if (context == null) {
            return;
        }
        // The package URI makes settings open this app's own entry. FLAG_ACTIVITY_NEW_TASK lets
        // the call work when the context is not an Activity.
        Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        context.startActivity(intent);
    }


    public static boolean hasFloatingPermission(Context context) {
        if (context == null)
            return false;
        // Before API 23 the permission is treated as granted without any check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        //Android 6.0 以上
        return isFloatingPermissionGranted(context);
    }

    @SuppressLint("WrongConstant")
    private static boolean isFloatingPermissionGranted(Context context) {
        try {
            // The op code is passed together with the calling uid and package name, and the result
            // is compared with MODE_ALLOWED below.
            Object object = invokeAppOps((AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE),
                    "checkOp",
                    24,
                    Binder.getCallingUid(),
                    context.getPackageName());

            TgLogger.infoWithProcess(TAG, "[isFloatingPermissionGranted] AppOpsManager.MODE_ALLOWED = " + AppOpsManager.MODE_ALLOWED);
            TgLogger.infoWithProcess(TAG, "[isFloatingPermissionGranted] object = " + object);

            // A non-Integer result throws a ClassCastException here, which is caught and gives
            // false.
            return ((Integer) object).intValue() == AppOpsManager.MODE_ALLOWED;
        } catch (Throwable e) {
            TgLogger.infoWithProcess(TAG, "[isFloatingPermissionGranted] " + Log.getStackTraceString(e));
            return false;
        }
    }

    public static Object invokeAppOps(AppOpsManager manager, String methodName, int op, int uid, String packageName) {
        // Boxed -1 never equals MODE_ALLOWED (0), so a failed reflective call reads as not
        // granted.
        Object failure = -1;
        Class managerClass = manager.getClass();
        try {
            // getDeclaredMethod searches only the runtime class itself, not its superclasses, for
            // a method taking (int, int, String).
            Method declaredMethod = managerClass.getDeclaredMethod(methodName, new Class[]{int.class, int.class, String.class});
            return declaredMethod.invoke(manager, new Object[]{Integer.valueOf(op), Integer.valueOf(uid), packageName});
        } catch (Exception e) {
            e.printStackTrace();
            return failure;
        }
    }
}
