/*
 * Uploads the app's logs through the shared LogUploader in two ways. uploadSilently runs the
 * upload on a background thread and only logs the caller tag and the response. upload covers the
 * given activity with a non-cancelable loading dialog; when the response arrives, it replaces that
 * dialog with a success or failure dialog whose OK button finishes the activity. The single
 * instance holds the current loading dialog between those two steps.
 */
package com.brirolin.module.log.collection;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import app.loading.LoadingDialog;
import com.brirolin.base.toolkit.ThreadUtils;
import com.brirolin.core.data.structure.Resp;
import com.brirolin.core.trouble.shooting.logging.LogUploader;
import com.tg.appcommon.android.CustomDialog;
import com.tg.appcommon.android.ResourceUtil;
import com.tg.appcommon.android.TgLogger;
import api.ApiUrl;

public class AppLogUploader {

    private static final String TAG = "AppLogManager";

    private Handler mainHandler;
    private LoadingDialog loadingDialog;

    private static volatile AppLogUploader instance = null;

    private AppLogUploader() {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Double-checked locking: the volatile field and the second null check inside the lock keep
     * two threads from each building an instance or seeing a half-built one.
     */
    public static AppLogUploader getInstance() {
        if (instance == null) {
            synchronized (AppLogUploader.class) {
                if (instance == null) {
                    instance = new AppLogUploader();
                }
            }
        }
        return instance;
    }

    /**
     * 静默上传日志：在后台线程执行上传，不显示任何界面，结果仅写入日志。
     *
     * @param from 调用来源标识，会随上传结果一起记录到日志中
     */
    public void uploadSilently(String from) {
        ThreadUtils.execute(() -> uploadLog(from));
    }

    /**
     * 上传应用日志：显示加载对话框，上传完成后在界面线程弹出成功或失败的对话框，
     * 点击确认按钮后关闭 Activity。
     *
     * @param activity 用于显示对话框的 Activity
     */
    public void upload(Activity activity) {
        TgLogger.infoWithProcess(TAG, "[upload] show loading");
        showLoading(activity);
        // The loading dialog is removed only in this response callback, which then picks the
        // dialog to show.
        LogUploader.INSTANCE.upload(resp -> handleUploadResponse(activity, resp));
    }

    private static void logUploadResponse(String from, Resp<String> resp) {
        TgLogger.infoWithProcess(TAG, "[uploadSilence] from = " + from);
        TgLogger.infoWithProcess(TAG, "[uploadSilence] resp = " + resp);
    }

    private static void uploadLog(String from) {
        LogUploader.INSTANCE.upload((resp) -> logUploadResponse(from, resp));
    }

    private void handleUploadResponse(Activity activity, Resp<String> resp) {
        dismissLoading();
        if (resp.getSuccess()) {
            showSuccessDialog(activity, resp.getData());
        } else {
            // With code 500 and message "timeout" the text becomes "Failed: 500, timeout".
            showErrorOnUiThread(activity, "Failed: " + resp.getCode() + ", " + resp.getMessage());
        }
    }

    /**
     * runOnUiThread makes sure the dialog is built on the UI thread, whichever thread delivered
     * the response.
     */
    private void showErrorOnUiThread(Activity activity, String msg) {
        activity.runOnUiThread(() -> showErrorDialog(activity, msg));
    }

    private static void showErrorDialog(Activity activity, String msg) {
        new CustomDialog(activity)
                .useCustomLayout()
                .setCancelable(false)
                .setTitle(ResourceUtil.getString(R.string.uploading_failed))
                .setMessage(msg)
                .setPositiveButton(ResourceUtil.getString(R.string.sure), (v) -> closeOnFailureOk(activity, v))
                .show();
    }

    private void showSuccessDialog(Activity activity, String data) {
        // The marker prefix is added only when the API host string contains "test"; otherwise it
        // is empty.
        String testPrompt = ApiUrl.host.contains("test") ? "<测试环境>\n\n" : "";

        activity.runOnUiThread(() -> showSuccessMessage(activity, testPrompt, data));
    }

    /**
     * For data "abc" the message is the optional marker, the log tag text, "[abc]", a blank line,
     * then the request for a screenshot of the current page.
     */
    private static void showSuccessMessage(Activity activity, String testPrompt, String data) {
        new CustomDialog(activity)
                .useCustomLayout()
                .setCancelable(false)
                .setTitle(ResourceUtil.getString(R.string.uploading_ok))
                .setMessage(  testPrompt
                            + ResourceUtil.getString(R.string.upload_application_log_tag)
                            + "[" + data + "]\n\n "
                            + ResourceUtil.getString(R.string.provide_curren_page_screenshot_for_developer))
                .setPositiveButton(ResourceUtil.getString(R.string.sure), (v) -> closeOnOk(activity, v))
                .show();
    }

    private static void closeOnOk(Activity activity, View view) {
        activity.finish();
    }

    private static void closeOnFailureOk(Activity activity, View view) {
        activity.finish();
    }

    /**
     * dismissLoading always clears the field, so each call builds a new dialog bound to the
     * activity passed in. The dialog is shown only while that activity is neither finishing nor
     * destroyed.
     */
    private void showLoading(Activity activity) {
        dismissLoading();
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity);
            loadingDialog.setMessageRes(com.module.commonui.R.string.uploading);
            loadingDialog.setCancelable(false);
        }
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            loadingDialog.show();
        }
    }

    /**
     * The reference is dropped even when nothing was showing, so no dialog built for an earlier
     * activity is reused.
     */
    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
        loadingDialog = null;
    }
}
