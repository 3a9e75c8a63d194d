/*
 * Shared base for activities that play a camera. onCreate reads the device, push origin and start
 * origin from the intent and, when a device is given, looks up its Camera in CameraHub and loads
 * its stored settings row and feature row before the base class's onCreate runs. Subclasses call
 * connectCamera, which registers this activity as the camera listener before connecting; onDestroy
 * unregisters it. The living flag, set through onLiveStateChanged and cleared on any connection
 * state other than connected, backs isPlayerActive. A feature answer from the device (32805)
 * replaces deviceFeature and is written back to ObjectBox under the same row id.
 */
package com.tg.app.activity.base;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSON;
import com.appbase.custom.base.DeviceFeatureSettings;
import com.base.BaseActivity;
import com.brirolin.base.toolkit.PreferenceUtils;
import com.brirolin.module.camera.hub.CameraHub;
import com.brirolin.module.device.feature.DeviceFeature;
import com.brirolin.module.device.feature.DeviceFeatureObjectBox;
import com.tg.app.R;
import com.tg.app.camera.Camera;
import com.tg.app.camera.IOCtrlSender;
import com.tg.app.helper.DeviceFlags;
import com.tg.app.util.ObjectBoxUtil;
import com.tg.app.view.ACCameraPlayerView;
import com.tg.appcommon.android.TgLogger;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.bean.DeviceSettingsInfo_;
import com.tg.data.media.OnICameraListener;

import io.objectbox.Box;

/**
 * Base of the screens that show a camera's picture (live view, playback, the door-lock view). It
 * takes the device from the intent ("ext_device_info", "ext_push_origin", "start_activity_from"),
 * finds its Camera in CameraHub, loads the stored settings and features of the device, and keeps
 * the feature list current when the device sends it (32805).
 */
public abstract class CameraBaseActivity extends BaseActivity implements OnICameraListener {
    private static final String TAG = "CameraBaseActivity";

    protected Camera camera;
    protected DeviceItem deviceItem;
    protected DeviceFeature deviceFeature;
    protected DeviceSettingsInfo deviceSettingsInfo;
    /**
     * From "ext_push_origin", 1 when absent; CameraViewActivity opens on playback for 2, 8 and 9.
     */
    protected int pushOrigin;
    protected ACCameraPlayerView playerView;
    protected final DeviceFlags dataHelper = new DeviceFlags();
    /**
     * Built in onCreate even when camera is null; subclasses pass it a channel and a quality.
     */
    protected IOCtrlSender cameraController;
    private String startActivityFrom;
    /**
     * Set only through onLiveStateChanged and read only by isPlayerActive.
     */
    private boolean living;

    public abstract int getLayoutId();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        Intent intent = getIntent();
        // The extras and lookups come before super.onCreate, so the fields are already set when
        // the base class's onCreate runs.
        deviceItem = intent.getParcelableExtra("ext_device_info");
        pushOrigin = intent.getIntExtra("ext_push_origin", 1);
        startActivityFrom = intent.getStringExtra("start_activity_from");
        // Without a device, camera, settings and feature all stay null, which is why the members
        // below check camera for null.
        if (deviceItem != null) {
            camera = CameraHub.getInstance().findCamera(deviceItem.uuid);
            deviceSettingsInfo = loadDeviceSettingsInfo(deviceItem);
            deviceFeature = DeviceFeatureObjectBox.queryDeviceFeature(deviceItem.uuid);
        }
        cameraController = new IOCtrlSender(camera);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // With no camera nothing was registered, so there is nothing to undo.
        if (camera != null) {
            camera.unregisterICameraListener(this);
        }
    }

    /**
     * Looks the row up by uuid; when the box is unavailable or has no row, a new object holding
     * only the device's uuid and id is returned without being stored, so a caller with a device
     * never gets null.
     */
    private static DeviceSettingsInfo loadDeviceSettingsInfo(DeviceItem item) {
        DeviceSettingsInfo info = null;
        Box<DeviceSettingsInfo> box = ObjectBoxUtil.getDeviceSettingsInfoBox();
        if (box != null) {
            info = box.query().equal(DeviceSettingsInfo_.uuid, item.uuid).build().findFirst();
        }
        if (info == null) {
            info = new DeviceSettingsInfo();
            info.uuid = item.uuid;
            info.deviceID = item.id;
        }
        return info;
    }

    public ACCameraPlayerView getPlayerView() {
        return playerView;
    }

    public Camera getCamera() {
        return camera;
    }

    public String getStartActivityFrom() {
        return startActivityFrom;
    }

    /**
     * True when the device is reached on the local network rather than through the cloud.
     */
    public boolean isLocalConnect() {
        // The answer comes from CameraHub's LAN search switch, which is the same for every device,
        // not from this activity's camera.
        return CameraHub.getInstance().isLanSearchEnabled();
    }

    public boolean isPlaying() {
        // False without a camera.
        return camera != null && camera.isRunningLiveVideo();
    }

    public boolean isPlayerActive() {
        // False once the activity is finishing, even while living is still set.
        return living && !isFinishing();
    }

    /**
     * Called when the first picture of a connection has arrived.
     */
    public void onCameraPrepared() {
    }

    public void onWifiStateChanged(boolean enabled) {
    }

    /**
     * Starts (again) the connection to the device.
     */
    public void connectCamera() {
        // Registering before connect lets the state changes of this connect reach
        // receiveUpdateConnectStates.
        if (camera != null) {
            camera.registerICameraListener(this);
            camera.connect();
        }
    }

    public void onPlayerStopped() {
        if (playerView != null) {
            playerView.onPlayStop();
        }
    }

    public void onPlayerError() {
        if (playerView != null) {
            playerView.resetPlayer();
        }
    }

    public void onResumePlay() {
        // A camera that is not connected is left alone and the living flag keeps its value.
        if (camera != null && camera.isConnected()) {
            camera.startShow();
            onLiveStateChanged(true);
        }
    }

    public void onStopPlay() {
        if (camera != null) {
            camera.stopShow();
        }
        // The flag is cleared even without a camera.
        onLiveStateChanged(false);
    }

    protected void onLiveStateChanged(boolean isLiving) {
        living = isLiving;
    }

    protected void showWifiTips() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.open_wifi)
                .setPositiveButton(R.string.confirm, (dialog, which) -> {
                    // Confirming stores the tips-off flag asynchronously, then opens the system
                    // Wi-Fi settings; the dialog has no other button, so dismissing it stores
                    // nothing.
                    PreferenceUtils.putBooleanAsync(getBaseContext(), "pre_wifi_settings_tips_off", true);
                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                })
                .show();
    }

    @Override
    public void receiveIOCtrlData(int type, byte[] data) {
        // Only the feature answer with a payload is handled here; subclasses handle other types
        // after calling this.
        if (type == 32805 && data != null) {
            DeviceFeatureSettings.DeviceFeatureSettingsResp resp = null;
            try {
                // A parse failure is logged and treated like a null result, so a malformed payload
                // leaves deviceFeature and the stored row unchanged.
                resp = JSON.parseObject(data, DeviceFeatureSettings.DeviceFeatureSettingsResp.class);
            } catch (Throwable e) {
                TgLogger.error(TAG, "DeviceFeatureSettingsResp json parse error: " + e);
            }
            if (resp == null) {
                return;
            }
            // The feature is only kept when it can be built and a device is known; it takes the
            // device's uuid and the loaded row's id, so ObjectBox overwrites that row instead of
            // adding a second one for the device.
            DeviceFeature feature = DeviceFeature.newDeviceFeature(resp);
            if (feature != null && deviceItem != null) {
                feature.uuid = deviceItem.uuid;
                if (deviceFeature != null) {
                    feature.id = deviceFeature.id;
                }
                deviceFeature = feature;
                Box<DeviceFeature> box = DeviceFeatureObjectBox.getDeviceFeature();
                if (box != null) {
                    box.put(feature);
                }
            }
        }
    }

    @Override
    public void receiveUpdateConnectStates(int state) {
        // Any state other than connected, connecting included, marks play as stopped.
        if (state != Camera.CONNECTION_STATE_CONNECTED) {
            onLiveStateChanged(false);
        }
    }
}
