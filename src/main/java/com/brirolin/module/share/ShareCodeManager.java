package com.brirolin.module.share;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.brirolin.base.toolkit.ClipboardUtils;
import com.brirolin.core.backend.service.http.ClientObserver;
import com.tg.appcommon.android.CustomDialog;
import com.tg.appcommon.android.ResourceUtil;
import com.tg.appcommon.android.TgLogger;
import com.tg.appcommon.android.ToastUtils;
import com.tg.data.http.entity.SimpleStatusBean;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import tg.http.biz.BizApiProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareCodeManager {

    private static final String LOG_TAG = "ShareCodeManager";

    /**
     * volatile is needed for the double-checked lock in getInstance, so another thread never sees
     * a partly built instance.
     */
    private static volatile ShareCodeManager instance;

    // for login
    private String pendingCode;

    /**
     * Holds the most recent receive dialog. Each showReceiveDialog call replaces it, and
     * dismissDialog uses it.
     */
    private CustomDialog dialog;

    /**
     * The outer check skips locking once the instance exists. The inner check stops two racing
     * threads from each creating one.
     */
    public static ShareCodeManager getInstance() {
        if (instance == null) {
            synchronized (ShareCodeManager.class) {
                if (instance == null) {
                    instance = new ShareCodeManager();
                }
            }
        }

        return instance;
    }

    private ShareCodeManager() {
    }

    /**
     * Every UI step checks this because the work runs after a post, so the activity may already be
     * gone.
     */
    private static boolean isActivityInvalid(Activity activity) {
        return activity == null || activity.isDestroyed() || activity.isFinishing();
    }

    private void showReceiveDialog(Activity activity, String content, boolean inListPage, Runnable refreshLister) {

        if (isActivityInvalid(activity)) {
            return;
        }

        // Any earlier dialog is closed first, so only the latest code is offered.
        dismissDialog();

        if (isActivityInvalid(activity)) {
            return;
        }

        // Because the dialog cannot be cancelled, the user must pick a button. Both buttons clear
        // the clipboard, so the same code is not offered again.
        dialog = new CustomDialog(activity)
                .createDialog(R.layout.brirolin_dialog_receive_share_code)
                .setCancelable(false)
                .setMessage(ResourceUtil.getString(inListPage ? R.string.share_code_received_in_list : R.string.share_code_received_in_login))
                .setPositiveButton(ResourceUtil.getString(
                        inListPage ?
                                R.string.share_code_received_sure : R.string.share_code_received_sure_2), view -> onConfirmClicked(inListPage, content, refreshLister, activity, view))
                .setNegativeButton(ResourceUtil.getString(
                        R.string.share_code_received_refuse), view -> onRefuseClicked(activity, inListPage, view));
        if (isActivityInvalid(activity)) {
            return;
        }
        dialog.show();
    }

    /**
     * pendingCode is reset only on the list page. Outside it, a code stored earlier survives a
     * refusal.
     */
    private void onRefuseClicked(Activity activity, boolean inListPage, View view) {
        TgLogger.infoWithProcess(LOG_TAG, "dialog: click refuse , clear clipboard.");
        ClipboardUtils.clearClipboard(activity);
        if (inListPage) {
            pendingCode = "";
        }
    }

    /**
     * Outside the list page the whole code is stored, and the next recognize call with
     * autoClipboard false sends it through addDevice without asking again.
     */
    private void onConfirmClicked(boolean inListPage, String content, Runnable refreshLister, Activity activity, View view) {
        if (inListPage) {
            TgLogger.infoWithProcess(LOG_TAG, "dialog: click OK, add device now");
            addDevice(content, refreshLister);
            // This runs as soon as the request starts. Every failure or success callback clears it
            // again.
            pendingCode = "";
        } else {
            TgLogger.infoWithProcess(LOG_TAG, "dialog: click OK, will add device after login");
            pendingCode = content;

        }
        ClipboardUtils.clearClipboard(activity);
    }

    /**
     * Sends {"code": content} on an io thread and handles the callbacks on the main thread.
     * Success posts refreshLister when it is not null. Each error path shows its message as a
     * toast and clears pendingCode, so a failed code is not retried automatically.
     */
    private void addDevice(String content, Runnable refreshLister) {
        TgLogger.infoWithProcess(LOG_TAG, "addDevice: ...");

        HashMap<String, String> params = new HashMap<>();
        params.put("code", content);
        TgLogger.infoWithProcess(LOG_TAG, "addDevice: params = " + params);
        BizApiProvider.getApi().verifyDeviceShareCode(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<SimpleStatusBean>() {
                    @Override
                    public void onError(Throwable e) {
                        TgLogger.infoWithProcess(LOG_TAG, "addDevice onError" + Log.getStackTraceString(e));
                        ToastUtils.showToastTextOnUi(e.getMessage());
                        pendingCode = "";
                    }

                    @Override
                    protected void onData(SimpleStatusBean simpleStatusBean) {
                        TgLogger.infoWithProcess(LOG_TAG, "addDevice onSuccess, refresh device list now ");
                        if (refreshLister != null) {
                            // The refresh is posted to the main looper as a separate message
                            // rather than run inside the callback.
                            new Handler(Looper.getMainLooper()).post(refreshLister);
                        }
                        pendingCode = "";
                    }

                    @Override
                    protected void showError(String msg) {
                        TgLogger.infoWithProcess(LOG_TAG, "addDevice onOtherError " + msg);
                        ToastUtils.showToastTextOnUi(msg);
                        pendingCode = "";
                    }

                    @Override
                    protected void showErrorCode(int errorCode, String error) {
                        TgLogger.infoWithProcess(LOG_TAG, "addDevice onResponseError  = " + errorCode + " , " + error);
                        ToastUtils.showToastTextOnUi(error);
                        pendingCode = "";
                    }

                    @Override
                    protected void onFinish() {
                        TgLogger.infoWithProcess(LOG_TAG, "addDevice onFinish");
                    }
                });

    }

    private static final String PREFIX = "SC://";

    private static final String SEPARATOR = ":";

    private static final int MIN_CODE_LENGTH = 12;

    private static boolean isShareCode(String code) {
        return !TextUtils.isEmpty(code)
                && code.startsWith(PREFIX)
                && code.length() > MIN_CODE_LENGTH;
    }

    private void recognize(Activity activity, boolean autoClipboard, Runnable refreshLister, List<String> exitsUuids, boolean inListPage) {
        TgLogger.infoWithProcess(LOG_TAG, "recognize: ...");
        if (isActivityInvalid(activity)) {
            TgLogger.infoWithProcess(LOG_TAG, "recognize: activity destroyed.");
            return;
        }

        // A stored code takes priority over the clipboard. With autoClipboard true the code is
        // left waiting. With false it is sent at once, without a dialog and without checking
        // exitsUuids.
        if (!TextUtils.isEmpty(pendingCode)) {
            if (autoClipboard) {
                TgLogger.infoWithProcess(LOG_TAG, "recognize: has share code cache , ignore it because in login process.");
                return;
            } else {
                TgLogger.infoWithProcess(LOG_TAG, "recognize: has share code cache , use it");
                addDevice(pendingCode, refreshLister);
                return;
            }
        }

        CharSequence pasteContent = ClipboardUtils.getClipboardText(activity);
        TgLogger.infoWithProcess(LOG_TAG, "recognize: get content from clipboard");
        if (TextUtils.isEmpty(pasteContent)) {
            TgLogger.infoWithProcess(LOG_TAG, "recognize: empty clipboard.");
            return;
        }

        TgLogger.infoWithProcess(LOG_TAG, "recognize: pasteContent = [" + pasteContent + "]");
        String shareCode = ((String) pasteContent).trim();
        shareCode = shareCode.replace("\n", "");
        TgLogger.infoWithProcess(LOG_TAG, "recognize: pasteContent (after fix) = [" + shareCode + "]");
        if (!isShareCode(shareCode)) {
            TgLogger.infoWithProcess(LOG_TAG, "recognize: not a share code, skip");
            return;
        }

        String tempStr = shareCode.replace(PREFIX, "");
        TgLogger.infoWithProcess(LOG_TAG, "recognize: tempStr = " + tempStr);

        String[] tempStrArr = tempStr.split(SEPARATOR);
        // A text made only of colons splits into an empty array, because split drops trailing
        // empty strings.
        if (tempStrArr == null || tempStrArr.length < 1) {
            TgLogger.infoWithProcess(LOG_TAG, "recognize: parsing error tempStrArr = null");
            return;
        }

        for (String tempStrArrItem : tempStrArr) {
            TgLogger.infoWithProcess(LOG_TAG, "recognize: tempStrArr item = " + tempStrArrItem);
        }

        String uuid = tempStrArr[0];
        TgLogger.infoWithProcess(LOG_TAG, "recognize: uuid = " + uuid);
        TgLogger.infoWithProcess(LOG_TAG, "recognize: exitsUuids = " + exitsUuids);

        if (TextUtils.isEmpty(uuid)) {
            TgLogger.infoWithProcess(LOG_TAG, "recognize: parsing error uuid null");
            ClipboardUtils.clearClipboard(activity);
            return;
        }

        if (exitsUuids != null && exitsUuids.size() > 0 && exitsUuids.contains(uuid)) {
            TgLogger.infoWithProcess(LOG_TAG, "recognize: already exist this device");
            ClipboardUtils.clearClipboard(activity);
            return;
        }
        // The full code, prefix included, is what later goes to the server as "code".
        showReceiveDialog(activity, shareCode, inListPage, refreshLister);

    }

    /**
     * Checks the window and decor view before posting. recognize then runs on the main thread in a
     * later loop pass instead of inside this call.
     */
    public void recognizeAsync(Activity activity, List<String> exitsUuids, boolean inListPage, boolean autoClipboard, Runnable refreshRunnable) {
        if (isActivityInvalid(activity) ||
                activity == null ||
                activity.getWindow() == null ||
                activity.getWindow().getDecorView() == null) {
            TgLogger.infoWithProcess(LOG_TAG, "recognize: activity == null or env not support");
            return;
        }

        activity.getWindow().getDecorView().post(() -> recognize(activity, autoClipboard, refreshRunnable, exitsUuids, inListPage));

    }

    public void checkClipboard(Activity activity) {
        // Used where there is no device list: there is no duplicate filter, confirming stores the
        // code, and a code already stored is left untouched.
        recognizeAsync(activity, null, false, true, null);
    }

    public void dismissDialog() {
        // Safe to call with no dialog. The field is not cleared, so dialog still refers to the
        // dismissed dialog.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
