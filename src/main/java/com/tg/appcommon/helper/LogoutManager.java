/*
 * Shows the "logged out" dialog and sends the user back to login, or records a pending logout
 * while the app is in the background. A status change of 2 calls logout(). If the car module
 * reports a logged-in session, logout() hands the work to that module; otherwise the dialog is
 * shown on the UI thread. Confirming the dialog clears the saved auto-login flags and the token,
 * then opens the login screen. A single shared instance, created lazily by the holder class, keeps
 * the dialog and the pending state.
 */
package com.tg.appcommon.helper;

import android.app.Activity;
import android.view.View;

import com.module.appcommon.R;
import com.brirolin.base.toolkit.PreferenceUtils;
import com.brirolin.base.toolkit.ThreadUtils;
import com.tg.appcommon.android.AppContextHolder;
import com.tg.appcommon.android.CustomDialog;
import com.tg.appcommon.android.ResourceUtil;
import com.tg.appcommon.android.StatusNotifier;
import com.tg.appcommon.android.TgLogger;
import com.tg.appcommon.router.ModuleProvider;

import modules.CarModule;

public class LogoutManager implements StatusNotifier.OnStatusChangedListener {
    private static final String TAG = "\u20be";
    private boolean pendingLogout = false;

    private String pendingMessage;

    /**
     * The preference writes are async, so startLogin may run before they are stored. Clearing
     * dialog lets the next showLogoutDialog build a new one.
     */
    private void onConfirmLogout(final CarModule logoutHandler, final View v) {
        PreferenceUtils.putBooleanAsync(AppContextHolder.getApplication().getBaseContext(), "pre_auto_login", false);
        PreferenceUtils.putBooleanAsync(AppContextHolder.getApplication().getBaseContext(), "pre_auto_login_type", false);


        PreferenceUtils.putStringAsync(AppContextHolder.getApplication().getBaseContext(), "pre_token", "");

        logoutHandler.startLogin(AppContextHolder.getApplication().getBaseContext());
        dialog = null;
    }

    private CustomDialog dialog; // 防重复弹出

    public void showLogoutDialog(final String pendingMessage) {
        TgLogger.debug(TAG, "showLogoutDialog run isBackGround = " + AppContextHolder.isAppStopped());
        final CarModule logoutHandler = ModuleProvider.getCarModule();

        // The car module is told of the logout before the foreground check, so it runs even when
        // the dialog is postponed.
        logoutHandler.onLogout();

        // Check background
        if (!AppContextHolder.isAppStopped()) {
            pendingLogout = false;
            this.pendingMessage = null;

            // show dialog
            if (dialog != null) {
                dialog.cancel();
                dialog = null;
            }

            // The title always comes from the string resource; the pendingMessage argument is only
            // kept for the background case.
            final String message = ResourceUtil.getString(R.string.user_has_logged_out);
            final int confirm = R.string.confirm;
            Activity activity = AppContextHolder.getInstance().getCurrentActivity();

            // With no current activity the logout stays pending, and pendingMessage stays null.
            if (activity == null) {
                pendingLogout = true;
                dialog = null;
                return;
            }
            dialog = new CustomDialog(activity)
                    .useCustomLayout();
            dialog.setTitle(message);
            dialog.setNegativeButton(confirm, v -> onConfirmLogout(logoutHandler, v));
            // The dialog can't be dismissed with back, so the confirm button is the only way out.
            dialog.setCancelable(false).show();
        } else { // is in background
            pendingLogout = true;
            this.pendingMessage = pendingMessage;
        }
    }

    public void logout(String show) {
        TgLogger.logStackTrace("showLogoutDialog");
        // A logged-in session is logged out through the car module. Otherwise the dialog is shown
        // on the main thread.
        if (ModuleProvider.getCarModule().isLoggedIn()) { //只有登录状态的时候需要执行登出
            this.pendingLogout = false;
            // While logged in, pendingLogout is cleared and the car module does the logout with
            // code 0 instead of showing the dialog.
            ModuleProvider.getCarModule().logout(0, "account logout!!!");
        } else {
            ThreadUtils.runOnUiThread(() -> {
                LogoutManager.getInstance().showLogoutDialog(show);
            });
        }
    }

    @Override
    public void onStatusChanged(int nStatus) {
        switch (nStatus) {
            case 2: {
                // Status 2 while the dialog is already showing does nothing, so the dialog doesn't
                // pop up again.
                if (!LogoutManager.getInstance().isDialogShowing()) {
                    LogoutManager.getInstance().logout(null);
                }
            }
            break;
        }
    }

    private static class InstanceHolder {
        private static final LogoutManager INSTANCE = new LogoutManager();
    }

    public static LogoutManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public boolean isDialogShowing() {
        return dialog != null && dialog.isShowing();
    }

    public String getPendingMessage() {
        return pendingMessage;
    }

    public boolean isPendingLogout() {
        return pendingLogout;
    }
}
