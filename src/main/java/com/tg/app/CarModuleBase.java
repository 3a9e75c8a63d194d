package com.tg.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.brirolin.core.backend.service.http.HttpConfigurations;
import com.brirolin.module.camera.hub.CameraHub;
import com.tg.appcommon.android.AppContextHolder;
import com.tg.app.util.AnalyticsUtil;
import com.tg.appcommon.helper.LogoutManager;
import com.umeng.analytics.MobclickAgent;

/**
 * The account and navigation members of modules.CarModule, which the login, common and account
 * screens reach through ModuleProvider.getCarModule(): the home screen after a login, the login
 * screen after a logout. The app's module (AppModuleImpl, registered with ServiceRouter at start)
 * extends it and implements CarModule with the device and message members.
 */
public class CarModuleBase {

    /** The home screen: the device list. */
    static final String MAIN_ACTIVITY = "com.tg.app.activity.device.DeviceListActivity";
    static final String LOCAL_DEVICES_ACTIVITY = "com.tg.app.activity.device.LocalDeviceListActivtiy";
    static final String ADD_DEVICE_ACTIVITY = "com.tg.app.activity.device.add.SelectDeviceActivity";

    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(HttpConfigurations.getInstance().getUserToken());
    }

    /**
     * Ends the session in memory, then tells the user through the logout dialog, whose confirm
     * clears the stored token and opens the login screen.
     */
    public void logout(int code, String message) {
        HttpConfigurations.getInstance().setUserToken("");
        HttpConfigurations.getInstance().setUserId(0);
        LogoutManager.getInstance().showLogoutDialog(message);
    }

    public void onLogout() {
        CameraHub.getInstance().disconnectAll();
    }

    public void startLogin(Context context) {
        LoginNavigator.gotoLoginNewTask(context);
    }

    public void openMain(Activity activity) {
        openWithExtras(activity, null);
    }

    public void openWithExtras(Activity activity, Bundle extras) {
        Intent intent = new Intent().setClassName(activity, MAIN_ACTIVITY);
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    public void openPreview(Activity activity) {
        activity.startActivity(new Intent().setClassName(activity, LOCAL_DEVICES_ACTIVITY));
    }

    /**
     * With a session open, the login screen was opened over the app and back returns there.
     */
    public boolean shouldShowBackButton() {
        return isLoggedIn();
    }

    public void trackEvent(String event, String value) {
        if (AppContextHolder.getApplication() == null) {
            return;
        }
        MobclickAgent.onEvent(AppContextHolder.getApplication(), event, value);
    }

    public void trackClick(int type, String name) {
        AnalyticsUtil.trackClick(String.valueOf(type), name);
    }

    public void openAddDevicePage(Activity activity) {
        activity.startActivity(new Intent().setClassName(activity, ADD_DEVICE_ACTIVITY));
    }
}
