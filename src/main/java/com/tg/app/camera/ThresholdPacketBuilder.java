/*
 * Serialises temperature and humidity alarm settings into a 20-byte packet of five 4-byte ints: a
 * zero slot, the low and high enable values, then the low and high thresholds.
 */
package com.tg.app.camera;

import com.appbase.custom.base.TemperatureHumiditySettingBean;
import com.tg.appcommon.android.ByteUtils;

public class ThresholdPacketBuilder {
    public static byte[] buildThresholdPacket(boolean highPrecision, TemperatureHumiditySettingBean settings) {
        byte[] packet = new byte[20];
        System.arraycopy(ByteUtils.intToBytesLE(0), 0, packet, 0, 4);
        System.arraycopy(ByteUtils.intToBytesLE(settings.lo_en), 0, packet, 4, 4);
        System.arraycopy(ByteUtils.intToBytesLE(settings.hi_en), 0, packet, 8, 4);
        // Thresholds are scaled before packing, by 1000 in high-precision mode and by 10
        // otherwise, so a low threshold of 25 becomes 25000 or 250.
        System.arraycopy(
                highPrecision ? ByteUtils.intToBytesLE(settings.lo_threshold * 1000) : ByteUtils.intToBytesLE(settings.lo_threshold * 10),
                0, packet, 12, 4
        );
        System.arraycopy(
                highPrecision ? ByteUtils.intToBytesLE(settings.hi_threshold * 1000) : ByteUtils.intToBytesLE(settings.hi_threshold * 10),
                0, packet, 16, 4
        );
        return packet;
    }
}
