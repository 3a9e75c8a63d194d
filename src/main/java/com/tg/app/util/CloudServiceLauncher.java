/*
 * Opens CloudServiceActivity, a web container, for a given route or URL and waits for a result,
 * and builds the URL of the vehicle current-position page. openCarDetail and openCarDetailPage
 * pass through launchWebPage, which fills in the URL, title and type extras and points the intent
 * at the activity. openCloudService and openCloudServiceForResult build their intents directly and
 * set no title extra.
 */
package com.tg.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.brirolin.base.toolkit.ActivityUtils;
import com.brirolin.base.toolkit.PreferenceUtils;
import com.brirolin.core.backend.service.environment.HostConfig;
import com.tg.app.activity.CloudServiceActivity;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceSettingsInfo;

import api.ApiUrl;

public class CloudServiceLauncher {

    /**
     * 跳转到车详情
     */
    public static void openCarDetail(Activity from, String title, long deviceID) {
        Intent intent = new Intent();

        // Only deviceID is set on this placeholder settings object, so the activity receives an
        // otherwise default device.
        DeviceSettingsInfo device = new DeviceSettingsInfo();
        device.deviceID = deviceID;
        intent.putExtra("settings_ext_device_info", device);
        intent.setClass(from.getBaseContext(), CloudServiceActivity.class);
        launchWebPage(from, intent, "#/pages/car/detail", title, 0);
    }

    public static void openCarDetailPage(Activity activity, Intent intent, String title) {
        // The caller's intent is reused as given, so its existing extras travel along while the
        // URL, title and type extras are overwritten.
        launchWebPage(activity, intent, "#/pages/car/detail", title, 0);
    }

    public static void openCloudService(Activity from, String url, DeviceSettingsInfo device, int type) {
        Intent newIntent = new Intent(from, CloudServiceActivity.class);
        newIntent.putExtra("key_weburl", url);
        newIntent.putExtra("settings_ext_device_info", device);
        newIntent.putExtra("ext_cloud_service_type", type);
        // The request code is fixed at 0, so the caller's onActivityResult cannot tell this launch
        // apart from launchWebPage.
        from.startActivityForResult(newIntent, 0);

    }

    /**
     * 跳转到H5页面
     */
    public static void launchWebPage(Activity from, Intent intent, String url, String title, int type) {

        intent.putExtra("key_weburl", url);
        intent.putExtra("key_title", title);
        intent.putExtra("ext_cloud_service_type", type);
        intent.setClass(from, CloudServiceActivity.class);
        from.startActivityForResult(intent, 0);
    }

    public static void openCloudServiceForResult(Activity from, String url, long deviceID, int type, int requestType) {
        Intent intent = new Intent(from, CloudServiceActivity.class);
        DeviceSettingsInfo device = new DeviceSettingsInfo();
        device.deviceID = deviceID;
        intent.putExtra("key_weburl", url);
        intent.putExtra("settings_ext_device_info", device);
        intent.putExtra("ext_cloud_service_type", type);
        // requestType becomes the request code handed back to the caller's onActivityResult.
        from.startActivityForResult(intent, requestType);
    }

    /**
     * 构建车辆当前位置页面地址
     */
    public static String buildPositionUrl(Context context, DeviceItem device) {
        // A null device yields an empty string rather than null.
        String url = "";
        if (null != device) {
            // This runs before ApiUrl.staticHost is read below.
            HostConfig.configureStaticUrl();
            String accessToken = PreferenceUtils.getString(context, "pre_token");
            String params = String.format("platform=android&version=%s&token=%s", ActivityUtils.getVersionName(context),accessToken);
            url = String.format("%s%s?%s&uuid=%s", ApiUrl.staticHost, "/car_route/current_position.html", params, device.uuid);
        }
        return url;
    }
}
