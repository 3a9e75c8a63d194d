/*
 * Base activity that gives its subclasses one lazily created loading dialog and toast helpers that
 * delegate to ToastUtils. The dialog is reused across showLoading calls and is cancelled and
 * dropped in onDestroy.
 */
package com.tg.app.activity.base;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.base.BaseActivity;
import app.loading.LoadingDialog;
import com.tg.app.R;
import com.tg.appcommon.android.ToastUtils;

public abstract class LoginBaseActivity extends BaseActivity {
    public static final String ACTION_USER_STATUS_LOGOUT = "Intent_action_user_status_logout";
    private static final int TIMEOUT_MS = 1000;

    LoadingDialog loadingDialog;

    private static long lastLogoutTime = 0;

    @Override
    protected void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
        // Cleared so no dialog built on this destroyed activity stays referenced.
        loadingDialog = null;
    }

    @Override
    protected void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setMessageRes(R.string.loading);
        }
        loadingDialog.show();
    }

    @Override
    protected void showToast(String text) {
        ToastUtils.showToastTextOnUi(text);
    }

    @Override
    protected void showToast(int resId) {
        ToastUtils.showToastResOnUi(resId);
    }

    @Override
    protected void showLoading(String msg) {
        // The message is set only when the dialog is first created; if an earlier call already
        // made it, the dialog shows with its existing message.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setMessage(msg);
        }
        loadingDialog.show();
    }

    @Override
    protected abstract void initView();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
