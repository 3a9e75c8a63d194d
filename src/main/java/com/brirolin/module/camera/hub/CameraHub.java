/*
 * Keeps one process-wide list of Camera objects, matched by device uuid, so each device gets one
 * camera that is built once and then reused. createCamera chooses a protocol class from the
 * device's attributes, p2p id, relay host and ICE servers, and from the webrtc id set earlier. It
 * then copies device fields onto the new camera and registers it. updateCamera later refreshes
 * those fields on an existing entry. The LAN search flag, read on every create and update, changes
 * which fields are copied. switchToPpcs strips the webrtc attribute from a device, drops its
 * cached camera and builds a new one from the changed attributes.
 */
package com.brirolin.module.camera.hub;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.TimeUtils;
import com.brirolin.core.data.structure.Device;
import com.brirolin.module.camera.relay.Rcclt2Camera;
import com.brirolin.module.camera.webrtc.WebrtcCamera;
import com.tg.app.camera.Camera;
import com.tg.app.camera.Cs2Camera;
import com.tg.app.util.EventTracker;
import com.tg.appcommon.android.TgLogger;
import com.tg.data.helper.DeviceTypeHelper;

import java.util.LinkedList;
import java.util.List;

/**
 * Camera of hub
 */
public class CameraHub {
    private static final String TAG = "CameraHub";

    /**
     * Searched linearly by uid in findCamera. Null entries are skipped, and addCamera keeps the
     * same object from being added twice.
     */
    private final List<Camera> mCameras = new LinkedList<>();
    private boolean mLanSearchEnabled = false;
    /**
     * Zero means no webrtc id has been set, and while it stays zero createCamera never builds a
     * WebrtcCamera.
     */
    private int mRtcId = 0;
    private boolean mAutoReconnect = true;

    /**
     * The JVM creates INSTANCE once, when getInstance first touches this holder class, so the hub
     * is built lazily without locking.
     */
    private static class InstanceHolder {
        private static final CameraHub INSTANCE = new CameraHub();
    }

    private CameraHub() {
    }

    /**
     * Get instance
     *
     * @return {@link CameraHub}
     */
    public static CameraHub getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Setting webrtc id
     *
     * @param rtcId webrtc
     */
    public void setWebrtcId(int rtcId) {
        mRtcId = rtcId;
    }

    /**
     * Whether the hub's cameras reconnect by themselves; the device list turns it off.
     *
     * @param enabled enable
     */
    public void setAutoReconnect(boolean enabled) {
        mAutoReconnect = enabled;
    }

    /**
     * Enable lan search mode
     *
     * @param enabled enable
     */
    public void setLanSearchEnabled(boolean enabled) {
        mLanSearchEnabled = enabled;
    }

    /**
     * Is lan search enable
     *
     * @return true enabled
     */
    public boolean isLanSearchEnabled() {
        return mLanSearchEnabled;
    }

    /**
     * Disconnect all cameras and clear the list
     */
    public void disconnectAll() {
        // Only disconnects. Listeners stay attached here, unlike removeCamera, and the list is
        // emptied afterwards.
        for (Camera camera : mCameras) {
            if (camera != null) {
                camera.disconnect();
            }
        }
        mCameras.clear();
    }

    /**
     * Update camera
     *
     * @param deviceItem {@link Device}
     */
    public void updateCamera(Device deviceItem) {
        if (deviceItem == null) {
            return;
        }

        Camera camera = findCamera(deviceItem.getUuid());
        if (camera == null) {
            return;
        }
        // Keeps only the first comma-separated entry, e.g. "A,B" gives "A". A null or empty result
        // leaves the camera's current p2pid unchanged.
        String p2pId = deviceItem.getP2pId() == null ? null : deviceItem.getP2pId().split(",")[0];
        if (!TextUtils.isEmpty(p2pId)) {
            camera.p2pid = p2pId;
        }
        camera.deviceId = deviceItem.getId();
        camera.preConnect = deviceItem.getPreConnect();
        camera.deviceName = deviceItem.getName();
        camera.checkPwd = deviceItem.getPassword();
        camera.device_type = deviceItem.getProductType();
        camera.is_online = deviceItem.isOnlineValue();
        camera.setLowPowerDevice(DeviceTypeHelper.isBattery(deviceItem.getAttributes()));

        // In LAN search mode the share flag, decrypt key and platform are not refreshed, and an
        // offline device is not disconnected.
        if (mLanSearchEnabled) {
            camera.enableLanSearch();
        } else {
            camera.isShared = deviceItem.ownByShare();
            camera.desKey = deviceItem.getDecryptKey();
            camera.p2pPlatform = deviceItem.getP2pPlatform();
            // Only an offline device whose camera is still connected is dropped; an online
            // device's connection is left alone.
            if (!deviceItem.online() && camera.isConnected()) {
                camera.disconnect();
            }
        }

    }

    /**
     * Find camera by device
     *
     * @param uuid device uuid
     * @return {@link Camera}
     */
    public Camera findCamera(String uuid) {
        for (Camera c : mCameras) {
            if (c == null) {
                continue;
            }

            // An empty uuid never matches, so it returns null even when a camera has an empty uid.
            if (!StringUtils.isEmpty(uuid) && uuid.equals(c.uid)) {
                return c;
            }
        }

        return null;
    }

    /**
     * Remove camera by uuid
     *
     * @param uuid {@link Device#getUuid()}
     */
    public void removeCameraByUuid(String uuid) {
        if (!StringUtils.isEmpty(uuid)) {
            removeCamera(findCamera(uuid));
        }
    }

    /**
     * Remove camera
     *
     * @param camera {@link Camera}
     */
    public void removeCamera(Camera camera) {
        // Listeners are cleared before disconnecting. A camera that is not in the list is still
        // disconnected.
        if (camera != null) {
            camera.clearListener();
            camera.disconnect();
            mCameras.remove(camera);
        }
    }

    /**
     * Create a camera instance
     *
     * @param deviceItem {@link Device}
     * @return camera instance
     */
    public Camera createCamera(Device deviceItem) {
        if (deviceItem == null) {
            TgLogger.infoWithProcess(TAG, "createCamera: device item is null");
            return null;
        }

        TgLogger.infoWithProcess(TAG, "createCamera: device.uuid = " + deviceItem.getUuid());
        TgLogger.infoWithProcess(TAG, "createCamera: device.p2p_id = " + deviceItem.getP2pId());

        // A cached camera only gets its low-power flag refreshed here; its other fields keep their
        // old values until updateCamera runs.
        Camera instance = findCamera(deviceItem.getUuid());
        if (instance != null) {
            TgLogger.infoWithProcess(TAG, "createCamera: got cached camera");
            instance.setLowPowerDevice(DeviceTypeHelper.isBattery(deviceItem.getAttributes()));
            return instance;
        }

        // Defaults to "" rather than null, so later emptiness checks work when the device has no
        // p2p id.
        String p2pId = "";
        if (!TextUtils.isEmpty(deviceItem.getP2pId())) {
            String[] p2pArr = deviceItem.getP2pId().split(",");
            if (p2pArr != null && p2pArr.length > 0) {
                p2pId = p2pArr[0];
            }
        }
        TgLogger.infoWithProcess(TAG, "createCamera: p2pId = " + p2pId);
        TgLogger.infoWithProcess(TAG, "createCamera: device.tg_relay = " + deviceItem.getRelay());
        // True only when both the first p2p id and the relay host are empty; the relay and PPCS
        // branches refuse such a device.
        boolean brirolinRelayEmpty = TextUtils.isEmpty(p2pId) && StringUtils.isEmpty(deviceItem.getRelay());
        // A platform string starting with "ppcs" counts as PPCS even without the PPCS attribute.
        boolean isRevisePPCSType = !TextUtils.isEmpty(deviceItem.getP2pPlatform()) && deviceItem.getP2pPlatform().startsWith("ppcs");
        // WebRTC needs all three: a webrtc attribute (or dual webrtc/PPCS capability), a non-zero
        // rtc id, and at least one ICE server. For example, a webrtc device with mRtcId 0 falls
        // through to the relay and PPCS checks.
        boolean needCreateWebrtc = (DeviceTypeHelper.isWebrtc(deviceItem.getAttributes())||isWebrtcPpcsCapable(deviceItem))
                && mRtcId != 0 && deviceItem.getIceServers() != null && deviceItem.getIceServers().size() > 0;

        // Branch order sets the priority: WebRTC, then relay, then PPCS (by attribute, by platform
        // prefix, or whenever LAN search is on). A device that matches none leaves instance null.
        if (needCreateWebrtc) {
            // The ICE server list is handed over as a fastjson JSON string.
            instance = new WebrtcCamera(String.valueOf(mRtcId), deviceItem.getUuid(), deviceItem.getName(),
                    deviceItem.getPassword(), JSON.toJSONString(deviceItem.getIceServers()));
        } else if (DeviceTypeHelper.isRelay(deviceItem.getAttributes())) {
            if (brirolinRelayEmpty) {
                TgLogger.infoWithProcess(TAG, "createCamera: p2pId empty and tg_relay empty");
                return null;
            }
            TgLogger.infoWithProcess(TAG, "createCamera: create Rcclt2Camera");
            instance = new Rcclt2Camera(deviceItem.getUuid(), p2pId, deviceItem.getName(),
                    deviceItem.getPassword(), deviceItem.getRelay());
        } else if (DeviceTypeHelper.isPPCS(deviceItem.getAttributes()) || isRevisePPCSType || mLanSearchEnabled) {
            if (brirolinRelayEmpty) {
                TgLogger.infoWithProcess(TAG, "createCamera: p2pId empty and tg_relay empty");
                return null;
            }
            TgLogger.infoWithProcess(TAG, "createCamera: create Cs2Camera");
            // Like Rcclt2Camera, Cs2Camera gets only the first part of the p2p id list.
            instance = new Cs2Camera(deviceItem.getUuid(), p2pId, deviceItem.getName(),
                    deviceItem.getPassword());
        }
        if (instance == null) {
            TgLogger.infoWithProcess(TAG, "createCamera: no protocol matches the device attributes");
            return null;
        }
        // Same fields as updateCamera, except name, password and p2p id, which the constructors
        // already received.
        instance.deviceId = deviceItem.getId();
        instance.preConnect = deviceItem.getPreConnect();
        instance.device_type = deviceItem.getProductType();
        instance.is_online = deviceItem.isOnlineValue();
        instance.setLowPowerDevice(DeviceTypeHelper.isBattery(deviceItem.getAttributes()));
        if (mLanSearchEnabled) {
            instance.enableLanSearch();
        } else {
            instance.isShared = deviceItem.ownByShare();
            instance.desKey = deviceItem.getDecryptKey();
            instance.p2pPlatform = deviceItem.getP2pPlatform();
        }
        // Registering here is what lets later findCamera and createCamera calls return this same
        // object.
        addCamera(instance);
        TgLogger.infoWithProcess(TAG, "createCamera: final instance = " + instance);
        return instance;
    }

    /**
     * Initializing camera hub
     *
     * @param context {@link Context}
     */
    public void init(Context context) {
        // Starts the PPCS side first and then the WebRTC SDK, which needs the Android context.
        Cs2Camera.initIOTC();
        WebrtcCamera.initSDk(context);
    }
    /**
     * add camera
     *
     * @param camera {@link Camera}
     */
    @Deprecated
    public void addCamera(Camera camera) {
        if (camera != null && !mCameras.contains(camera)) {
            mCameras.add(camera);
        }
    }

    /**
     * Switch a webrtc device that also supports PPCS to the PPCS protocol
     *
     * @param deviceItem {@link Device}
     */
    public Camera switchToPpcs(Device deviceItem){
        // The check itself calls createCamera, which may build and register a camera. If that
        // camera is a Cs2Camera, it is simply returned again below.
        if(isWebrtcPpcsCapable(deviceItem) && !(createCamera(deviceItem) instanceof Cs2Camera)){

            TgLogger.infoWithProcess(TAG, "switchWebrtc2PPCS " );

            EventTracker.recordEvent("switch_webrtc_ppcs", String.format("uuid：%s  time:%s ",deviceItem.getUuid(), TimeUtils.getCurrentDateTime()));

            // Removes every "webrtc" substring from the attributes and writes the result back into
            // the caller's Device object.
            String attributes= deviceItem.getAttributes().replace("webrtc","");
            deviceItem.setAttributes(attributes);
            // Drops the cached WebRTC camera so that the createCamera call below builds a new one
            // instead of returning it from the cache.
            removeCameraByUuid(deviceItem.getUuid());
        }
        return createCamera(deviceItem);
    }

    /**
     * True only when the device carries both the webrtc and PPCS attributes and also has a
     * non-empty p2p id.
     */
    public  boolean isWebrtcPpcsCapable(Device deviceItem){
        boolean webrtc=DeviceTypeHelper.isWebrtc(deviceItem.getAttributes());
        boolean ppcs= DeviceTypeHelper.isPPCS(deviceItem.getAttributes())&&!TextUtils.isEmpty(deviceItem.getP2pId());
        return webrtc&&ppcs;
    }
}
