/*
 * Binds a fragment to the camera that CameraHub holds for the device's uuid and passes that
 * camera's callbacks on to subclasses. On resume it resolves the device item (from the fragment
 * arguments if none was set) and the camera. It then registers an IO-control listener that routes
 * to onIOCtrlData, and an AV listener that relays frames to whatever avListener holds at that
 * moment. On pause the IO-control listener is unregistered. For battery devices with a connected
 * camera, sendEnterSetupCmd and onStop send the enter-setup and leave-setup commands.
 */
package com.tg.app.activity.device.ui.cameraview;

import androidx.fragment.app.Fragment;

import app.listener.NetworkTypeListener;
import com.brirolin.base.toolkit.NetworkType;
import com.brirolin.module.camera.hub.CameraHub;
import com.tg.app.camera.Camera;
import com.tg.appcommon.android.TgLogger;
import com.tg.data.bean.DeviceItem;
import com.tg.data.helper.DeviceTypeHelper;
import com.tg.data.http.entity.AVFrames;
import com.tg.data.media.OnICameraAVListener;
import com.tg.data.media.OnICameraListener;

public abstract class CameraBaseFragment extends Fragment implements NetworkTypeListener {

    private static final String logTag = "CameraBaseFragment";

    protected Camera camera;
    protected DeviceItem deviceItem;

    protected OnICameraAVListener avListener;
    private OnICameraListener cameraListener;

    abstract protected void onOrientationChanged(int orientation);

    @Override
    public void onResume() {
        super.onResume();
        // A device item passed through setDeviceItem wins; the arguments are read only when it is
        // still null, and getArguments() is dereferenced directly, so arguments must exist in that
        // case.
        if (deviceItem == null) {
            TgLogger.infoWithProcess(logTag, "CameraBaseFragment mDeviceItem == null");
            deviceItem = getArguments().getParcelable("ext_device_info");
            TgLogger.infoWithProcess(logTag, "CameraBaseFragment mDeviceItem2 == " + deviceItem);
        }
        if (deviceItem != null) {
            // The camera is looked up again on every resume, so it follows whatever camera the hub
            // holds now for this uuid.
            camera = CameraHub.getInstance().findCamera(deviceItem.uuid);
        }
        TgLogger.infoWithProcess(logTag, "onResume mCamera " + camera);

        registerCameraListener();
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterCameraListener();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Mirrors sendEnterSetupCmd: leave-setup goes only to a connected battery device;
        // deviceItem is non-null whenever camera is, since camera is only found through
        // deviceItem.uuid.
        if (camera != null && camera.isConnected() && DeviceTypeHelper.isBatteryDevice(deviceItem.device_type)) {
            camera.setLeaveSetupCMD();
        }
    }

    public void setDeviceItem(DeviceItem deviceItem) {
        this.deviceItem = deviceItem;
        // An existing camera is kept even if the new item has a different uuid; deviceItem must
        // not be null here.
        if (camera == null) {
            camera = CameraHub.getInstance().findCamera(deviceItem.uuid);
        }
        TgLogger.infoWithProcess(logTag, "setDeviceItem mCamera = " + camera  + ", mDeviceItem = " + deviceItem);
    }

    /**
     * The relay registered in registerCameraListener reads this field at each frame, so the
     * listener can be swapped or cleared without registering again.
     */
    public void setOnICameraAVListener(OnICameraAVListener listener) {
        avListener = listener;
        TgLogger.debug(logTag, "CameraBaseFragment setOnICameraAVListener " + toString());
    }

    public void unregisterCameraListener() {
        if (camera != null) {
            camera.unregisterICameraListener(cameraListener);
        }
    }

    protected void sendEnterSetupCmd() {
        if (camera != null && camera.isConnected() && DeviceTypeHelper.isBatteryDevice(deviceItem.device_type)) {
            camera.setEnterSetupCMD();
        }
    }

    public void registerCameraListener() {
        TgLogger.infoWithProcess(logTag, "setCameraListener " + toString());
        // Created once and reused, so unregisterCameraListener removes the same instance that was
        // registered.
        if (cameraListener == null) {
            cameraListener = new OnICameraListener() {
                @Override
                public void receiveIOCtrlData(int type, byte[] data) {
                    onIOCtrlData(type, data);
                }

                @Override
                public void receiveUpdateConnectStates(int state) {}
            };
        }
        
        if (camera != null) {
            camera.registerICameraListener(cameraListener);
            // Each call registers a fresh AV relay; frames arriving while avListener is null are
            // dropped.
            camera.registerCameraAVListener(new OnICameraAVListener() {

                @Override
                public void receiveAudioData(AVFrames avFrames) {
                    if (avListener != null) {
                        avListener.receiveAudioData(avFrames);
                    }
                }

                @Override
                public void receiveSubVideoData(AVFrames avFrames) {
                    if (avListener != null) {
                        avListener.receiveSubVideoData(avFrames);
                    }
                }

                @Override
                public void receiveVideoData(AVFrames avFrames) {
                    if (avListener != null) {
                        avListener.receiveVideoData(avFrames);
                    }
                }
            });
        } else {
            TgLogger.infoWithProcess(logTag, "setCameraListener failed");
        }
    }

    @Override
    public void onNetworkTypeChanged(NetworkType networkType) {

    }

    @Override
    public void onNetworkLost() {

    }

    /**
     * Default does nothing; subclasses override it to handle IO-control responses routed from
     * cameraListener.
     */
    public void onIOCtrlData(int type, byte[] data) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
