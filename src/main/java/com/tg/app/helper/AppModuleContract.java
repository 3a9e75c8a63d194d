package com.tg.app.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tg.app.camera.Camera;

import java.util.List;

/**
 * What the app module offers the other modules; AppModuleImpl serves all three and is registered
 * with ServiceRouter at start.
 */
public class AppModuleContract {

    /**
     * Opening devices, their screens and messages; devices and messages are passed as Object.
     */
    public interface DeviceNavigation {
        void openMessageDetail(Activity context, boolean shouldOpenDevice, Object device, Object message);
        Camera getCamera(Object device);
        void openDeviceFeature(Activity context, Object item, Object extra);
        void openDeviceSettingsInfo(Activity context, Object item, Object extra);
        List<Integer> getSensorChannels(String uuid);
        void openDeviceSettings(Activity context, Object device);
        Camera getCameraByUuid(String uuid);
        boolean isCameraViewOpen();
        boolean isShareDevice(Object deviceItem);
        void openActivityWithArgs(Activity activity, String url, long deviceId, int type, int requestType);
        void openMessagePlay(Activity context, Object messageItem, Object deviceItem, String alias);
        void openDeviceList(Context context);
        void resetCameraHub();
        void openBundleActivity(Context context, Bundle bundle);
    }

    /**
     * Cloud, AI and storage services of a device, and the app's own settings and help pages.
     */
    public interface ServiceNavigation {
        void openAiService(Context context, Object device);
        void openCarService(Activity context, long deviceId);
        void handleServiceAction(Context context, int channel, Object device);
        void openServiceForDevice(Context context, Object device);
        void openAiServiceFor(Context context, Object device);
        boolean isStorageDevice(Object deviceItem);
        void openStorageService(Context context, Object device);
        void openSuperAiService(Context context, Object deviceItem);
        void openSuperAiBuy(Context context, Object deviceItem);
        boolean isSuperAiDevice(Object deviceItem);
        void openAppSettings(Context context);
        void openHelpPage(Context context);
    }

    /**
     * Third-party SDK start, event tracking and the user session.
     */
    public interface AnalyticsBridge {
        Object getUserToken();
        int getRoundIconResId();
        void trackEvent(String eventName, String desc);
        boolean isLoggedIn();
        void setUserSession(int type, String msg);
    }
}
