package com.brirolin.module.upgrade;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.appbase.custom.base.AppVersionBean;
import com.brirolin.base.toolkit.ActivityUtils;
import com.brirolin.base.toolkit.AppContext;
import com.brirolin.core.backend.service.http.ClientObserver;
import com.tg.app.R;
import com.tg.appcommon.android.CustomDialog;
import com.tg.appcommon.android.TgLogger;

import java.io.File;
import java.util.HashMap;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import tg.http.biz.BizApiProvider;

/**
 * Checks the server for a newer version of the app and offers it; an installer package that an
 * earlier download left behind is handed to the system installer.
 */
public final class UpgradeManager {
    private static final String TAG = "UpgradeManager";
    /** Where UpgradeServiceEx saves a downloaded installer package, under the app's own files. */
    private static final String DOWNLOAD_DIR = "/mapdata/download";

    private UpgradeManager() {
    }

    public static void requestUpgrade(UpgradeCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("platform", "android");
        BizApiProvider.getApi().getAppInfo(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<AppVersionBean>() {
                    @Override
                    protected void onData(AppVersionBean appVersionBean) {
                        callback.onSuccess(appVersionBean);
                    }

                    @Override
                    protected void showError(String error) {
                        callback.onFailed(error);
                    }

                    @Override
                    protected void showErrorCode(int errorCode, String errorInfo) {
                        callback.onFailed(errorInfo);
                    }
                });
    }

    /** Offers the update only when the server has a newer version than the installed one. */
    public static void checkUpgrade(Activity activity) {
        requestUpgrade(new UpgradeCallback() {
            @Override
            public void onSuccess(AppVersionBean appVersionBean) {
                if (appVersionBean != null && !activity.isFinishing()
                        && ActivityUtils.getVersionCode(activity) < appVersionBean.getVersion_no()) {
                    showUpgradeDialog(activity, appVersionBean);
                }
            }

            @Override
            public void onFailed(String msg) {
                TgLogger.infoWithProcess(TAG, "[checkUpgrade] failed: " + msg);
            }
        });
    }

    /** Asks whether to update; yes opens the app's page in the store. */
    public static void showUpgradeDialog(Activity activity, AppVersionBean appVersionBean) {
        CustomDialog dialog = new CustomDialog(activity).useCustomLayout();
        dialog.setMessage(R.string.upgrade_tip);
        dialog.setPositiveButton(R.string.upgrade_now, view -> openStore(activity));
        dialog.setNegativeButton(R.string.cancel, view -> {
        });
        dialog.show();
    }

    private static void openStore(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            TgLogger.infoWithProcess(TAG, "[openStore] no store: " + e);
        }
    }

    /**
     * An installer package of a newer version than the installed one, left in the download
     * folder, goes to the system installer; older ones are deleted.
     */
    public static void checkPendingInstallFile() {
        Context context = AppContext.getApplication();
        File[] files = context == null ? null : new File(context.getFilesDir(), DOWNLOAD_DIR).listFiles();
        if (context == null || files == null) {
            return;
        }
        int installed = ActivityUtils.getVersionCode(context);
        for (File file : files) {
            if (!file.getName().endsWith(".apk")) {
                continue;
            }
            PackageInfo info = context.getPackageManager().getPackageArchiveInfo(file.getAbsolutePath(), 0);
            if (info != null && context.getPackageName().equals(info.packageName) && info.versionCode > installed) {
                ActivityUtils.installFile(file, context);
                return;
            }
            file.delete();
        }
    }
}
