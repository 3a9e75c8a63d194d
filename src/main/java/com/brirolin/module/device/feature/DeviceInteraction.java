package com.brirolin.module.device.feature;

import com.tg.app.camera.AVIOCTRLDEFs;
import com.tg.app.camera.Camera;

/**
 * Asks a connected camera for what it can do. The device answers the feature query (32804) with
 * 32805, a JSON object {uuid, feature, setting} that the screens read in receiveIOCtrlData.
 */
public class DeviceInteraction {
    private final Camera camera;

    private DeviceInteraction(Camera camera) {
        this.camera = camera;
    }

    public static DeviceInteraction create(Camera camera) {
        return new DeviceInteraction(camera);
    }

    public void getFeatureList() {
        camera.sendIOCtrl(AVIOCTRLDEFs.CODE_32804, AVIOCTRLDEFs.IntPayloadPacket.encodeValue(0));
    }
}
