/*
 * Public SDK facade held as a lazily created singleton. Most entry points first check that
 * TgSdkManager reports initialization and, where a device id is given, that the id is exactly 12
 * characters. If a check fails, the Callback gets code 1 (not initialized) or code 2 (bad uuid)
 * and the call stops. Calls that pass are handed to DeviceHelper, which does the device, thumbnail
 * and URL work. bindFromText, getThumbnail, getUrl and isCameraOnline skip these checks.
 */
package com.tg.app;

import android.content.Context;
import android.graphics.Bitmap;

import com.brirolin.base.toolkit.NetworkUtils;
import com.brirolin.base.toolkit.StringUtils;
import com.tg.app.camera.Camera;
import com.tg.app.helper.DeviceHelper;
import com.tg.appcommon.android.AppContextHolder;

public class TgSdk {

    public interface Callback {
        void onResult(boolean success, int code, String message);
    }

    private TgSdk() {

    }

    /**
     * The holder class puts off creating the instance until getInstance first runs, and class
     * initialization makes sure it is created only once.
     */
    private static class InstanceHolder {
        private static TgSdk INSTANCE = new TgSdk();
    }

    public static TgSdk getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * This returns true only when the network is available and the camera is non-null and
     * connected. The network is checked first, so a connected camera still gives false while
     * offline.
     */
    public boolean isCameraOnline(Camera camera) {
        // 检查网络是否可用
        if (!NetworkUtils.isNetworkAvailable(AppContextHolder.getApplication())) {
            return false;
        }
        if (camera == null || !camera.isConnected()) {
            return false;
        }
        return true;
    }

    /**
     * The init check runs first, so an uninitialized SDK reports code 1 even if the uuid is also
     * bad. A null callback makes failures silent. For example, "ABC" fails with code 2 because its
     * length is 3, not 12.
     */
    private boolean checkUuid(String uuid, Callback callback) {

        // 判定SDK是否初始化
        if (!TgSdkManager.getInstance().isInitialized()) {
            if (callback != null) {
                callback.onResult(false, 1, "TGSdk::initSdk fail or no call");
            }
            return false;
        }

        // 检查 UUID
        if (StringUtils.isEmpty(uuid) || uuid.length() != 12) {
            if (callback != null) {
                callback.onResult(false, 2, "uuid invalid");
            }
            return false;
        }
        return true;
    }

    /**
     * @param context  context
     * @param deviceId 12位UUID
     * @param callback 结果回调
     */
    public void bindDevice(Context context, String deviceId, Callback callback) {
        // 检查 UUID
        if (!checkUuid(deviceId, callback)) {
            return;
        }
        // For a valid id, DeviceHelper reports the outcome through the same callback.
        DeviceHelper.fetchDeviceForResult(context, deviceId, callback);
    }

    /**
     * @param context  context
     * @param deviceId 12位UUID
     * @param callback 结果回调
     */
    public void unbindDevice(Context context, String deviceId, Callback callback) {
        // 检查 UUID
        if (!checkUuid(deviceId, callback)) {
            return;
        }
        // Unlike bindDevice, this hands off to fetchDevice, still passing the callback.
        DeviceHelper.fetchDevice(context, deviceId, callback);
    }

    /**
     * @param context context
     * @param callback 结果回调
     */
    public void release(Context context, Callback callback) {
        // 判定SDK是否初始化
        if (!TgSdkManager.getInstance().isInitialized()) {
            if (callback != null) {
                callback.onResult(false, 1, "TGSdk::initSdk fail or no call");
            }
            return;
        }

        // After the init check passes, the callback is never called, so success is not reported.
        DeviceHelper.openDeviceList(context);

    }

    public void bindFromText(String msg, Callback callback) {
        // 四行文本时只取第一行
        String[] msgArray = msg.split("\n");
        if (msgArray.length == 4) {
            msg = msgArray[0];
        }
        DeviceHelper.matchDevice(msg, callback);
    }

    public void login(Context context, Callback callback) {
        // 判定SDK是否初始化
        if (!TgSdkManager.getInstance().isInitialized()) {
            if (callback != null) {
                callback.onResult(false, 1, "TGSdk::initSdk fail or no call");
            }
            return;
        }

        // The callback is used only for the not-initialized failure.
        DeviceHelper.openDeviceManager(context);
    }

    /**
     * The callback reports only validation failures, because openAdd4GDevice receives no callback.
     */
    public void startDevice(Context context, String deviceId, Callback callback) {
        // 检查 UUID
        if (!checkUuid(deviceId, callback)) {
            return;
        }

        // 启动
        DeviceHelper.openAdd4GDevice(context, deviceId);
    }


    /**
     * 获取指定设备的缩略图
     *
     * @param userId   用户ID
     * @param deviceId 设备ID
     * @param width    宽度
     * @param height   高度
     * @return 缩略图
     */
    public Bitmap getThumbnail(String userId, String deviceId, int width, int height) {
        // No SDK or id checks are made here; the arguments go straight to DeviceHelper.
        return DeviceHelper.loadBitmapForUser(userId, deviceId, width, height);
    }

    /**
     * @param userId 用户ID
     * @param key    key
     */
    public String getUrl(String userId, String key) {
        return DeviceHelper.getUserScopedKey(userId, key);
    }
}
