/*
 * Builds and shows the app's prompt dialogs for permissions, location, GPS, Wi-Fi and battery
 * settings. Each dialog is a CustomDialog configured through its chained setters and shown at
 * once. The generic helpers take the title, message and button labels either as strings or as
 * string resource ids, and most of them return silently when the context is null. The fixed
 * prompts either open a system settings screen with an Intent or call
 * PermissionHelper.openPermissionSettingsForBrand. The negative buttons they install have empty
 * handlers.
 */
package com.tg.appcommon.android;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.View.OnClickListener;

import androidx.annotation.ColorInt;
import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;

import com.module.appcommon.R;

public class PermissionDialogs {

    /**
     * 提示打开定位服务
     */
    public static void showLocationDialog(Context context, String title, String content) {
        // A null context makes the call a no-op: no dialog is shown and no error is raised.
        if (context == null) {
            return;
        }
        CustomDialog customDialog = new CustomDialog(context);
        customDialog.useCustomLayout()
                .setTitle(title)
                .setMessage(content)
                .setPositiveButton(R.string.permission_open, new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Sends the user to the system location settings; the dialog does not
                        // check afterwards whether location was turned on.
                        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));

                    }
                })
                .setNegativeButton(R.string.permission_no_setting, new OnClickListener() {
                    // Empty handler: this button runs no code of its own beyond whatever
                    // CustomDialog does on a button click.
                    @Override
                    public void onClick(View v) {
                    }
                })
                .show();
    }

    /**
     * 打开GPS定位服务Dialog
     */
    public static void showGpsDialog(final Context context) {

        // Only a positive button is configured here; there is no negative button.
        CustomDialog customDialog = new CustomDialog(context);
        customDialog.useCustomLayout()
                .setTitle(R.string.open_gps_service)
                .setMessage(R.string.open_gps_service_content)
                .setPositiveButton(R.string.permission_open, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .show();
    }

    /**
     * 打开wifi模块Dialog
     */
    public static void showWifiDialog(final Context context) {
        if (context == null) {
            return;
        }

        CustomDialog customDialog = new CustomDialog(context);
        customDialog.useCustomLayout()
                .setTitle(R.string.dialog_notice)
                .setMessage(R.string.open_wifi)
                .setPositiveButton(R.string.permission_open, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the system Wi-Fi settings page rather than switching Wi-Fi on
                        // directly.
                        context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    }
                })
                .show();
    }

    /**
     * 显示资源id的dialog
     */
    public static void showResIdDialog(Context context, @StringRes int titleId,
                                       @StringRes int contentId,
                                       @StringRes int positiveId, @StringRes int negativeId,
                                       OnClickListener positiveOnclick,
                                       OnClickListener negativeOnclick) {

        if (context == null) {
            return;
        }

        // Ids and listeners are handed to CustomDialog unchanged. This is the shared builder
        // behind showLocationPrompt, showLoginPermissionDialog and showElectricSettingDialog, so
        // their null-context behaviour comes from the check above.
        CustomDialog customDialog = new CustomDialog(context);
        customDialog.useCustomLayout()
                .setTitle(titleId)
                .setMessage(contentId)
                .setPositiveButton(positiveId, positiveOnclick)
                .setNegativeButton(negativeId, negativeOnclick)
                .show();

    }

    /**
     * 显示添加设备的权限设置提示
     */
    public static void showLocationPrompt(final Context context) {
        // Reuses the location-settings title with the add-device message; the positive button
        // opens the brand-specific permission settings page through a new PermissionHelper.
        showResIdDialog(context, R.string.permission_settings_location2,
                R.string.permission_device_add,
                R.string.permission_open,
                R.string.permission_no_setting,
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The helper is created at click time from the captured context, not when
                        // the dialog is built.
                        new PermissionHelper(context).openPermissionSettingsForBrand();
                    }
                }, new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
    }

    /**
     * 当获取设备权限时，显示提示信息
     */
    public static void showLoginPermissionDialog(Context context, OnClickListener positiveListener,
                                                 OnClickListener negativeListener) {

        // Unlike the other fixed prompts, this one takes its button actions from the caller, so
        // the caller decides what accepting or refusing does.
        showResIdDialog(context, R.string.permission_settings_location2,
                R.string.permission_device_login,
                R.string.permission_accept,
                R.string.permission_no_accept,
                positiveListener,
                negativeListener);
    }

    /**
     * 显示指定标题颜色的自定义dialog
     *
     * @param context         上下文
     * @param title           标题
     * @param message         消息内容
     * @param positiveText         左侧按钮文本
     * @param negativeText 右侧按钮文本
     * @param positiveListener 左侧按钮点击事件
     */
    public static void showColoredDialog(Context context, String title, String message,
                                         String positiveText, String negativeText,
                                         View.OnClickListener positiveListener,
                                         View.OnClickListener negativeListener, @ColorInt int titleColor) {

        if (context == null) {
            return;
        }

        CustomDialog customDialog = new CustomDialog(context);
        customDialog.useCustomLayout()
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener)
                .showWithTitleColor(titleColor);
    }

    /**
     * 显示自定义确认提示的窗口
     *
     * @param context
     * @param title           标题
     * @param message         消息内容
     * @param positiveText         左侧按钮文本
     * @param negativeText 右侧按钮文本
     * @param positiveListener 左侧按钮点击事件
     */
    public static void showConfirmDialog(Context context, String title, String message
            , String positiveText, String negativeText, View.OnClickListener positiveListener,
                                         View.OnClickListener negativeListener) {

        if (context == null) {
            return;
        }

        CustomDialog customDialog = new CustomDialog(context);
        customDialog
                .useCustomLayout()
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener)
                .show();
    }

    /**
     * @param positiveText         左侧按钮文本
     * @param negativeText 右侧按钮文本
     * @param positiveListener 左侧按钮点击事件
     */
    public static void showCustomDialog(Context context, @LayoutRes int layoutId, @StringRes int messageId,
                                        @StringRes int positiveText, @StringRes int negativeText,
                                        View.OnClickListener positiveListener,
                                        View.OnClickListener negativeListener) {

        if (context == null) {
            return;
        }

        CustomDialog customDialog = new CustomDialog(context);
        customDialog
                .createDialog(layoutId)
                .setTitle(0)
                .setMessage(messageId)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener)
                .show();
    }

    /**
     * 提示电量管理设置
     *
     * @param context 上下文
     */
    public static void showElectricSettingDialog(Context context) {
        // Uses the same title as the location prompts with a battery-setting message; the positive
        // button opens the same brand-specific settings page as showLocationPrompt.
        showResIdDialog(context, R.string.permission_settings_location2,
                R.string.permission_electric_setting_tip,
                R.string.permission_open, R.string.permission_no_setting,
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        new PermissionHelper(context).openPermissionSettingsForBrand();
                    }
                }, new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });

    }
}
