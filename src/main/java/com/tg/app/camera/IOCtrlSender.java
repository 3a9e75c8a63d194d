/*
 * Sends a type plus a one-byte value to the held camera as control 800, skipping when the camera
 * is null.
 */
package com.tg.app.camera;

public class IOCtrlSender {

    private Camera camera;

    public IOCtrlSender(Camera camera) {
        this.camera = camera;
    }

    public void sendControl(int type, int value) {
        if (null != camera) {
            // The cast keeps only the low byte of value, so 300 is sent as 44.
            byte[] param = AVIOCTRLDEFs.ByteIntBytesPacket.encodeIntWithByte(type, ((byte) value));
            camera.sendIOCtrl(800, param);
        }
    }
}
