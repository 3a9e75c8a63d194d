/*
 * Wraps Android runtime permission checks and requests, plus dialogs that send the user to the
 * app's permission settings. There are two families. The Activity-based methods
 * (requestPermissionsIfNeeded and its wrappers) ask through ActivityCompat and report through
 * PermissionCallback. checkPermissionsFirst and checkSinglePermissionFirst use the stored context
 * with XXPermissions and run Runnables. The location-gated variants show a dialog instead of
 * requesting when location services are off. Every path into system settings goes through
 * openPermissionSettingsForBrand, which chooses a vendor screen from Build.BRAND and otherwise
 * opens the standard app-details page.
 */
package com.tg.appcommon.android;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.module.appcommon.R;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.LocationUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限工具类
 */
public class PermissionHelper {
    private static final String TAG = "PermissionUtil";

    // Common permission groups
    public static final String[] BASIC_PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    public static final String MANAGE_STORAGE_PERMISSION = Manifest.permission.MANAGE_EXTERNAL_STORAGE;

    // Default request code for permission requests
    public static final int DEFAULT_REQUEST_CODE = 0;

    /**
     * Used by the dialogs, the settings intents and the check*First methods. Those methods request
     * permissions only when this context is an Activity.
     */
    private Context context;

    public PermissionHelper(Context context){
        this.context = context;
    }

    /**
     * 检测权限列表中是否有需要请求的权限
     *
     * @param activity    上下文
     * @param permissions 权限列表
     * @return 被拒绝的权限列表
     */
    public List<String> getDeniedPermissions(Activity activity, String[] permissions) {
        List<String> deniedPermissions = new ArrayList<>();
        for (String permission : permissions) {
            // A permission is listed when it is not granted, or when the system reports that a
            // rationale should be shown for it.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                deniedPermissions.add(permission);
            }
        }
        return deniedPermissions;
    }

    // ==================== Public API Methods ====================

    /**
     * Request basic permissions if needed
     * @param activity The activity requesting permissions
     * @return true if permissions are already granted, false otherwise
     */
    public boolean requestBasicPermissions(Activity activity) {
        // Passes no callback, so the boolean return is the only result.
        return requestWifiScanPermissions(activity, null, BASIC_PERMISSIONS);
    }

    /**
     * Check if a specific permission is granted
     * @param permission The permission to check
     * @return true if permission is granted, false otherwise
     */
    public boolean hasPermission(String permission) {
        // Uses the stored context rather than an Activity, so it only checks and never requests.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 请求wifi扫描权限
     *
     * @param activity 上下文
     */
    public boolean requestWifiScanPermissions(Activity activity, PermissionCallback callback, String[] permissions) {
        // The location-service check comes first. With location off nothing is requested, no
        // callback runs, and below API 23 true is returned without any check.
        boolean locationEnable = LocationUtils.isLocationEnabled(activity);
        if (!locationEnable) {
            // 未打开GPS
            PermissionDialogs.showGpsDialog(activity);
            return false;
        } else {
            // 已打开GPS
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                // 6.0以下版本的手机无需检测权限
                return true;
            } else {
                // 6.0及以上版本的手机, 检测并请求所需权限
                return requestPermissionsIfNeeded(activity, DEFAULT_REQUEST_CODE, callback, permissions);
            }
        }
    }


    /**
     * 如有权限需要申请，则会进行申请
     *
     * @param activity    上下文
     * @param requestCode requestCode
     * @param permissions 权限列表
     * @return 是否已拥有这些权限
     */
    public boolean requestPermissionsIfNeeded(Activity activity, int requestCode, PermissionCallback callback, String... permissions) {
        List<String> deniedPermissions = getDeniedPermissions(activity, permissions);
        // The list is never null here, so the size alone decides. Only the missing permissions are
        // requested, under requestCode, and the final outcome arrives later in the Activity's
        // onRequestPermissionsResult.
        if (deniedPermissions != null && deniedPermissions.size() > 0) {
            ActivityCompat.requestPermissions(activity, deniedPermissions.toArray(new String[deniedPermissions.size()]), requestCode);
            if (callback != null) {
                // (false, true) means a request was just sent, not that the user refused.
                callback.onResult(false, true);
            }
            return false;
        }
        if (callback != null) {
            // Reached when nothing is missing, including for an empty permission array, which
            // yields true.
            callback.onResult(true, false);
        }
        return true;
    }

    /**
     * 请求权限，如果需要的话
     * @param activity 上下文
     * @param permissions 权限列表
     * @return 是否已拥有权限
     */
    public boolean requestPermissions(Activity activity, int requestCode, String... permissions) {
        // Same as requestPermissionsIfNeeded without a callback, so the return value is the only
        // immediate result.
        return requestPermissionsIfNeeded(activity, requestCode, null, permissions);
    }

    /**
     * 请求权限，如果需要的话；未打开定位时显示提示
     * @param activity 上下文
     * @return 是否已拥有权限
     */
    public boolean requestPermissionsWithFallback(Activity activity, String title, String content, PermissionCallback callback, String[] permissions) {
        // Follows the same flow as requestWifiScanPermissions, but lets the caller word the
        // location prompt.
        boolean locationEnabled = LocationUtils.isLocationEnabled(activity);
        if (locationEnabled) {
            // 6.0以下的手机无需检测权限
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return requestPermissionsIfNeeded(activity, DEFAULT_REQUEST_CODE, callback, permissions);
            } else {
                return true;
            }
        } else {
            // With location off nothing is requested and the callback is not invoked.
            PermissionDialogs.showLocationDialog(activity, title, content);
            return false;
        }
    }

    /**
     * 显示设置方面的指引
     * @param title 标题
     * @param message 消息内容
     * @param settingButtonText 设置按钮文本
     * @param cancelButtonText 取消按钮文本
     * @param cancelButtonAction 取消按钮点击时的操作
     */
    public void showPermissionRationaleDialog(String title, String message, String settingButtonText, String cancelButtonText, Runnable cancelButtonAction) {
        // The settings button opens the vendor-specific permission screen. The cancel button runs
        // cancelButtonAction only when it is non-null.
        new CustomDialog(context)
                .useCustomLayout()
                .setPositiveButtonColor(R.color.alert_positive_color)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(settingButtonText, this::onSettingsButtonClicked)
                .setNegativeButton(cancelButtonText, v -> runOnClick(cancelButtonAction, v))
                .show();
    }

    /**
     * Show dialog prompting user to go to settings
     * @param title Dialog title
     * @param message Dialog message
     */
    public void showGoToSettingsDialog(String title, String message) {
        // This dialog has no cancel button. The single button opens the vendor-specific permission
        // screen.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.permission_settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                openPermissionSettingsForBrand();
            }
        });

        builder.create().show();
    }

    /**
     * Check permission first and request if needed
     * @param onGranted Callback when permission is granted
     * @param onDenied Callback when permission is denied
     * @param executeOnGranted Whether to run the callbacks after a new request
     * @param title Denial dialog title
     * @param message Denial dialog message
     * @param permissions Permissions to check
     */
    public void checkPermissionsFirst(Runnable onGranted, Runnable onDenied, boolean executeOnGranted, String title, String message, String... permissions) {
        // Does nothing at all when the context or the permission array is null. Below API 23,
        // onGranted runs at once.
        if (context != null && permissions != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // 6.0以上需要检查权限
                TgLogger.infoWithProcess(TAG, "[checkPermissionFirst] higher than android M");
                boolean havePermission = true;
                // Stops at the first permission that is not granted; one missing permission is
                // enough to trigger a request.
                for (String permission : permissions) {
                    if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                        havePermission = false;
                        break;
                    }
                }
                if (havePermission) {
                    // 已获得权限
                    TgLogger.infoWithProcess(TAG, "[checkPermissionFirst] permission already granted");
                    if (onGranted != null) {
                        onGranted.run();
                    }
                } else {
                    // 未获得权限
                    TgLogger.infoWithProcess(TAG, "[checkPermissionFirst] permission NOT granted");
                    // Without an Activity context nothing is requested and neither callback runs;
                    // only a log line is written.
                    if (context instanceof Activity) {
                        // 在Activity内
                        TgLogger.infoWithProcess(TAG, "[checkPermissionFirst] show permission request");
                        // The result arrives asynchronously. After a new request, executeOnGranted
                        // gates both Runnables, so when it is false the caller learns the outcome
                        // only through the denial dialog, if one is shown.
                        XXPermissions.with(context)
                                .permission(permissions)
                                .request(new OnPermissionCallback() {
                                    @Override
                                    public void onGranted(List<String> permissions, boolean all) {
                                        TgLogger.infoWithProcess(TAG, "[checkPermissionFirst] permission granted after new request");
                                        // A partial grant (all false) runs nothing here; onDenied
                                        // follows for the rest.
                                        if (all && executeOnGranted && onGranted != null) {
                                            onGranted.run();
                                        }
                                    }

                                    @Override
                                    public void onDenied(List<String> permissions, boolean never) {
                                        TgLogger.infoWithProcess(TAG, "[checkPermissionFirst] permission DENIED after new request");
                                        // With a title or message set, the dialog is shown, and
                                        // onDenied runs only from its cancel button, whatever
                                        // executeOnGranted is.
                                        if (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(message)) {
                                            showPermissionRationaleDialog(title, message, context.getString(R.string.permission_settings), context.getString(R.string.cancel), onDenied);
                                        } else if (onDenied != null && executeOnGranted) {
                                            onDenied.run();
                                        }
                                    }
                                });
                    } else {
                        TgLogger.infoWithProcess(TAG, "[checkPermissionFirst] not in a activity !");
                    }
                }
            } else {
                TgLogger.infoWithProcess(TAG, "[checkPermissionFirst] under android M");
                if (onGranted != null) {
                    onGranted.run();
                }
            }
        }

    }

    /**
     * 单权限检测
     */
    public void checkSinglePermissionFirst(String permission, Runnable onGranted, Runnable onDenied, boolean executeOnGranted, String title, String message) {
        // A null or empty permission makes this a no-op. Otherwise the flow matches
        // checkPermissionsFirst for one permission.
        if (context != null && !TextUtils.isEmpty(permission)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // 6.0以上需要检查权限
                TgLogger.infoWithProcess(TAG, "[checkPermissionFirst] higher than android M");
                if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
                    // 已获得权限
                    TgLogger.infoWithProcess(TAG, "[checkPermissionFirst] permission already granted");
                    if (onGranted != null) {
                        onGranted.run();
                    }
                } else {
                    // 未获得权限
                    TgLogger.infoWithProcess(TAG, "[checkPermissionFirst] permission NOT granted");
                    if (context instanceof Activity) {
                        TgLogger.infoWithProcess(TAG, "[checkPermissionFirst] show permission request");
                        XXPermissions.with(context)
                                .permission(permission)
                                .request(new OnPermissionCallback() {
                                    @Override
                                    public void onGranted(List<String> permissions, boolean all) {
                                        TgLogger.infoWithProcess(TAG, "[checkPermissionFirst] permission granted after new request");
                                        // Unlike the multi-permission version, the all flag is not
                                        // checked here.
                                        if (executeOnGranted && onGranted != null) {
                                            onGranted.run();
                                        }
                                    }

                                    @Override
                                    public void onDenied(List<String> permissions, boolean never) {
                                        TgLogger.infoWithProcess(TAG, "[checkPermissionFirst] permission DENIED after new request");
                                        if (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(message)) {
                                            showPermissionRationaleDialog(title, message, context.getString(R.string.permission_settings), context.getString(R.string.cancel), onDenied);
                                        } else if (onDenied != null && executeOnGranted) {
                                            onDenied.run();
                                        }
                                    }
                                });
                    } else {
                        TgLogger.infoWithProcess(TAG, "[checkPermissionFirst] not in a activity !");
                    }
                }
            } else {
                TgLogger.infoWithProcess(TAG, "[checkPermissionFirst] under android M");
                if (onGranted != null) {
                    onGranted.run();
                }
            }
        }

    }

    /**
     * Adapts the View click signature so it can be passed as a method reference.
     */
    private void onSettingsButtonClicked(View view) {
        openPermissionSettingsForBrand();
    }

    /**
     * Returns false at the first entry that is not PERMISSION_GRANTED. An empty array yields true.
     */
    public static boolean allGranted(int [] grantResults){
        for (int result : grantResults){
            if(result != PackageManager.PERMISSION_GRANTED){
                return false;
            }
        }
        return true;
    }

    private Intent buildAppDetailsIntent() {
        Intent intent = new Intent();
        // NEW_TASK lets this intent start from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package URI points the app-details screen at this app.
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        return intent;
    }

    /**
     * Tries two vendor editor screens in turn and falls back to the standard app-details page when
     * both fail to start.
     */
    private void openMiuiPermissionEditor() {
        try {
            Intent preferencesIntent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            preferencesIntent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
            preferencesIntent.putExtra("extra_pkgname", context.getPackageName());
            context.startActivity(preferencesIntent);
        } catch (Exception e) {
            try {
                Intent preferencesIntent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                preferencesIntent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                preferencesIntent.putExtra("extra_pkgname", context.getPackageName());
                context.startActivity(preferencesIntent);
            } catch (Exception e1) {
                context.startActivity(buildAppDetailsIntent());
            }
        }
    }

    /**
     * Opens a vendor permission manager by explicit component, and falls back to the app-details
     * page if that fails.
     */
    private void openHuaweiPermissionManager() {
        try {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(new ComponentName(
                    "com.huawei.systemmanager",
                    "com.huawei.permissionmanager.ui.MainActivity")
            );
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            context.startActivity(buildAppDetailsIntent());
        }

    }

    /**
     * Opens a vendor security screen for this package, and falls back to the app-details page if
     * that fails.
     */
    private void openMeizuPermissionManager() {
        try {
            Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            TgLogger.debug("TG#", "packageName = " + context.getPackageName());
            intent.putExtra("packageName", context.getPackageName());
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            context.startActivity(buildAppDetailsIntent());
        }

    }

    /**
     * The brand is lower-cased before comparison, so case differences in Build.BRAND still match.
     * Any brand not listed gets the standard app-details page.
     */
    public void openPermissionSettingsForBrand() {
        String brand = Build.BRAND;
        if (TextUtils.equals(brand.toLowerCase(), "redmi") || TextUtils.equals(brand.toLowerCase(), "xiaomi")) {
            openMiuiPermissionEditor();
        } else if (TextUtils.equals(brand.toLowerCase(), "meizu")) {
            openMeizuPermissionManager();
        } else if (TextUtils.equals(brand.toLowerCase(), "huawei")
                || TextUtils.equals(brand.toLowerCase(), "honor")) {
            openHuaweiPermissionManager();
        } else {
            context.startActivity(buildAppDetailsIntent());
        }
    }

    /**
     * The view is ignored; a null action makes the click a no-op.
     */
    private static void runOnClick(Runnable action, View v) {
        if (action != null) {
            action.run();
        }
    }

    public boolean shouldShowRationale(Activity activity, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    /**
     * Check permission first and request if needed with custom rationale
     * @param permission Permission to check
     * @param onGranted Runnable to execute when permission is granted
     * @param rationaleTitle Title for denial dialog
     * @param rationaleMessage Message for denial dialog
     */
    public void checkPermissionWithSettings(String permission, Runnable onGranted, String rationaleTitle, String rationaleMessage) {
        // onDenied is null and executeOnGranted is true, so after a denial only the dialog can
        // appear, and only when a title or message is given.
        checkSinglePermissionFirst(permission, onGranted, null, true, rationaleTitle, rationaleMessage);
    }

    public void showSettingsDialogWithCancel(String title, String message, String positiveText, String negativeText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                openPermissionSettingsForBrand();
            }
        });
        // The cancel button is added only for non-empty text. Its listener does nothing, so a tap
        // on it only closes the dialog.
        if (!StringUtils.isEmpty(negativeText)) {
            builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // No-op
                }
            });
        }

        builder.create().show();
    }


    /**
     * alreadyGranted true means nothing was requested; toRequest true means a system request was
     * just sent.
     */
    public interface PermissionCallback{
        void onResult(boolean alreadyGranted, boolean toRequest);
    }

}
