/*
 * Builds command payloads for a Camera's sendIOCtrl channel and decodes the device's binary
 * replies into beans and plain values. Each sender pairs a fixed numeric command with bytes from
 * ByteUtils or an AVIOCTRLDEFs packet encoder. Each parser reads fixed offsets from a reply array.
 * The class holds no state. Senders whose camera parameter is not @NonNull return silently on a
 * null camera, while the @NonNull ones leave that check to the caller. Preset points go both ways
 * with matching per-type entry sizes: parsePresetPoints decodes a list, and the preset senders
 * write entries back with command 1108.
 */
package com.tg.app.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.appbase.custom.base.DefenceBean;
import com.appbase.custom.base.TemperatureHumiditySettingBean;
import com.brirolin.base.toolkit.FileUtils;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.module.device.feature.DeviceFeature;
import com.tg.app.bean.DevicePresetPoints;
import com.tg.appcommon.android.ByteUtils;
import com.tg.appcommon.android.TgLogger;
import com.tg.appcommon.router.ModuleProvider;
import com.tg.data.http.entity.DeviceBellBean;
import com.tg.data.http.entity.TimeActionBean;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Helper class for Camera IOCTRL command operations.
 * All sendIOCtrl calls use Camera class methods.
 */
public class CameraCommandHelper {
    /**
     * Log tag for the debug lines of the command, position and result parsers;
     * parseDefenceResponse logs under the same text written as a literal.
     */
    private static final String TAG = "CameraHelper";


    /**
     * Sends command 810 with value 3.
     */
    public static void requestDeviceState(Camera camera) {
        if (camera != null) {
            // A null camera makes this a no-op, so callers need no check of their own.
            camera.sendIOCtrl(0x32A, ByteUtils.intToBytesLE(3));
        }
    }
    /**
     * Reads a fixed 8-byte layout: two shorts at offsets 0 and 2, then single bytes at 4, 5, 6 and
     * 7, in the same order as setLightState's parameters. Each flag byte becomes true only when it
     * is exactly 1, so 0, 2 or 0xFF all read as false. The intensity byte is copied without
     * change.
     */
    public static void parseLightFeature(byte[] rsp, @NonNull DeviceFeature df) {
        int i = 0;
        short lightMask = ByteUtils.bytesToShort(rsp, i);
        i += 2;
        short lightModeMask = ByteUtils.bytesToShort(rsp, i);
        i += 2;
        byte lightOn = ByteUtils.byteAt(rsp, i);
        i += 1;
        byte lightModeSwitch = ByteUtils.byteAt(rsp, i);
        i += 1;
        byte lightDelayShutdown = ByteUtils.byteAt(rsp, i);
        i += 1;
        byte lightIntensity = ByteUtils.byteAt(rsp, i);
        df.lightId = lightMask;
        df.lightFMask = lightModeMask;
        df.lightOn = lightOn == 0x1;
        df.lightDelayShutdown = lightDelayShutdown == 0x1;
        df.lightMode = lightModeSwitch == 0x1;
        df.lightIntensity = lightIntensity;
    }

    /**
     * Packs five ints; the fourth and fifth are written in swapped order.
     */
    public static byte[] packFiveInts(int a, int b, int c, int d, int e) {
        // Five 4-byte slots at offsets 0, 4, 8, 12 and 16 make a 20-byte payload.
        byte[] buf = new byte[20];
        System.arraycopy(ByteUtils.intToBytesLE(a), 0, buf, 0, 4);
        System.arraycopy(ByteUtils.intToBytesLE(b), 0, buf, 4, 4);
        System.arraycopy(ByteUtils.intToBytesLE(c), 0, buf, 8, 4);
        // Slot 12 takes e and slot 16 takes d, so sendRangeCommand(camera, 7, 20) puts the value
        // 20 at offset 12 and the command 7 at offset 16.
        System.arraycopy(ByteUtils.intToBytesLE(e), 0, buf, 12, 4);
        System.arraycopy(ByteUtils.intToBytesLE(d), 0, buf, 16, 4);
        return buf;
    }
    public static void requestLightState(@NonNull Camera camera) {
        // Command 0x354 is 852. Unlike the null-guarded requests, this one relies on the @NonNull
        // contract.
        camera.sendIOCtrl(0x354, AVIOCTRLDEFs.IntPairZeroPacket.encodeIntWithZero(0));
    }

    /**
     * Send PTZ position command.
     */
    public static void sendPtzPosition(Camera camera, int tag, float x, float y) {
        if (camera != null) {
            // The z component is always 0.0 here; only tag, x and y vary. The packet goes out on
            // command 4098, next to sendFiveIntCommand's 4096.
            byte[] data = AVIOCTRLDEFs.PositionPacket.encodePosition(tag, x, y, 0.0F);
            camera.sendIOCtrl(4098, data);
        }
    }
    // ==================== Preset Points ====================

    /**
     * Sends command 1130 with value 0.
     */
    public static void requestHumiditySetting(Camera camera) {
        if (camera != null) {
            camera.sendIOCtrl(1130, ByteUtils.intToBytesLE(0));
        }
    }

    /**
     * Parse preset points from IO-control response.
     *
     * @param data   Response data bytes
     * @param isSet  true keeps entries whose flag bit is 1, false keeps entries with num &gt; 0
     *               (types 3 and 4 always keep entries with num &gt; 0)
     * @return Parsed preset points list
     */
    @NonNull
    public static List<DevicePresetPoints> parsePresetPoints(byte[] data, boolean isSet) {
        // With null input, or with fewer than the 4 header bytes, this returns an empty list
        // rather than null.
        if (data == null || data.length < 4) {
            return new ArrayList<>();
        }
        // The header gives the declared entry count at offset 0 and the layout type at offset 2.
        // The type picks the entry size: 2 is 48 bytes, 1 is 36, 3 is 4 and 4 is 16. Any other
        // type returns an empty list.
        short size = ByteUtils.bytesToShort(data, 0);
        short type = ByteUtils.bytesToShort(data, 2);
        TgLogger.debug("PrePositionAdapter", "size = " + size + ", posType = " + type);

        List<DevicePresetPoints> points = new ArrayList<>();

        if (type == 2) {
            // The count is clamped to the entries that actually fit. For example, a 100-byte reply
            // of type 2 holds (100 - 4) / 48 = 2 entries, so a header claiming 5 yields 2.
            int count = presetEntryCount(data, size, 48);
            for (int i = 0; i < count; i++) {
                int k = 4;
                int blockSize = 48;
                // Entries follow the 4-byte header back to back, so entry 1 of type 2 starts at
                // offset 52.
                int offset = k + (i * blockSize);

                // Only the low bit of the entry's first short is kept as the flag.
                int flags = ByteUtils.bytesToShort(data, offset) & 0x01;
                short num = ByteUtils.bytesToShort(data, offset + 2);

                // The three coordinates sit at entry offsets 4, 8 and 12, right after the flag and
                // num shorts.
                float fx = ByteUtils.bytesToFloatAt(data, offset + 4);
                float fy = ByteUtils.bytesToFloatAt(data, offset + 8);
                float fz = ByteUtils.bytesToFloatAt(data, offset + 12);

                // The name fills the last 32 bytes of the 48-byte entry, starting at entry offset
                // 16 after the header and the three floats.
                byte[] nameBytes = ByteUtils.copyOfRange(data, 32, offset + 16);

                AVIOCTRLDEFs.Vector3f ptPos = new AVIOCTRLDEFs.Vector3f(fx, fy, fz);

                DevicePresetPoints point = new DevicePresetPoints();
                String nameStr = StringUtils.bytesToString(nameBytes);
                if (!TextUtils.isEmpty(nameStr)) {
                    nameStr = nameStr.trim();
                }
                point.name = nameStr;
                point.pos = ptPos;
                point.flags = flags;
                point.num = num;
                point.x = fx;
                point.y = fy;
                point.z = fz;
                // With isSet, an entry is kept when its flag bit is 1, whatever its num. Otherwise
                // it is kept only when num is positive. Because num is a signed short, raw values
                // of 0x8000 and up read as negative and are dropped.
                if (isSet && flags == 1) {
                    points.add(point);
                } else if (!isSet && num > 0) {
                    points.add(point);
                }
            }
        } else if (type == 1) {
            int count = presetEntryCount(data, size, 36);
            for (int i = 0; i < count; i++) {
                int k = 4;
                int blockSize = 36;
                int offset = k + (i * blockSize);

                int flags = ByteUtils.bytesToShort(data, offset) & 0x01;
                short num = ByteUtils.bytesToShort(data, offset + 2);

                // Type 1 entries have no coordinates: the 32-byte name follows the 4-byte header
                // directly, which gives 4 + 32 = 36 bytes.
                byte[] nameBytes = ByteUtils.copyOfRange(data, 32, offset + 4);

                TgLogger.debug("PrePositionAdapter", "num === " + num);
                TgLogger.debug("PrePositionAdapter", "name === " + nameBytes);
                TgLogger.debug("PrePositionAdapter", "name.length === " + nameBytes.length);

                DevicePresetPoints point = new DevicePresetPoints();
                String nameStr = StringUtils.bytesToString(nameBytes);
                if (!TextUtils.isEmpty(nameStr)) {
                    nameStr = nameStr.trim();
                }
                point.name = nameStr;
                TgLogger.debug("PrePositionAdapter", "nameStr === " + nameStr);
                point.num = num;
                point.flags = flags;
                if (isSet && flags == 1) {
                    points.add(point);
                } else if (!isSet && num > 0) {
                    points.add(point);
                }
            }
        } else if (type == 3) {
            // Type 3 entries are only the 4-byte flag/num header, so each point gets an empty name
            // and no position.
            int count = presetEntryCount(data, size, 4);
            for (int i = 0; i < count; i++) {
                int k = 4;
                int blockSize = 4;
                int offset = k + (i * blockSize);

                int flags = ByteUtils.bytesToShort(data, offset) & 0x01;
                short num = ByteUtils.bytesToShort(data, offset + 2);

                DevicePresetPoints point = new DevicePresetPoints();
                String nameStr = "";
                point.name = nameStr;
                point.num = num;
                point.flags = flags;
                if (num > 0) {
                    points.add(point);
                }
            }
        } else if (type == 4) {
            // Type 4 entries hold the 4-byte header plus three floats, 16 bytes in all, with no
            // name.
            int count = presetEntryCount(data, size, 16);
            for (int i = 0; i < count; i++) {
                int k = 4;
                int blockSize = 16;
                int offset = k + (i * blockSize);

                int flags = ByteUtils.bytesToShort(data, offset) & 0x01;
                short num = ByteUtils.bytesToShort(data, offset + 2);

                float fx = ByteUtils.bytesToFloatAt(data, offset + 4);
                float fy = ByteUtils.bytesToFloatAt(data, offset + 8);
                float fz = ByteUtils.bytesToFloatAt(data, offset + 12);

                AVIOCTRLDEFs.Vector3f ptPos = new AVIOCTRLDEFs.Vector3f(fx, fy, fz);

                DevicePresetPoints point = new DevicePresetPoints();
                String nameStr = "";
                point.name = nameStr;
                point.pos = ptPos;
                point.flags = flags;
                point.num = num;
                point.x = fx;
                point.y = fy;
                point.z = fz;
                if (num > 0) {
                    points.add(point);
                }
            }
        }
        return points;
    }

    /**
     * Returns the smaller of the declared count and the number of whole blocks after the 4-byte
     * header, never less than 0. For example, a negative header count of -3 gives 0, and a 40-byte
     * array with 16-byte blocks caps the count at 2.
     */
    private static int presetEntryCount(byte[] data, int size, int blockSize) {
        int available = (data.length - 4) / blockSize;
        return Math.max(0, Math.min(size, available));
    }

    // ==================== Command Response ====================

    /**
     * Parse command response.
     *
     * @return command ID
     */
    public static int parseCommandId(byte[] data) {
        // The command id is the int at offset 0 and is logged in hex. parseCommandResult reads the
        // result of the same reply at offset 4.
        int command = ByteUtils.bytesToIntLEAt(data, 0);
        TgLogger.debugFormat(TAG, "TCI_CMD_SET_COMMAND_RESP command:[%x] ", command);
        return command;
    }

    /**
     * Sends command 798 with value 3.
     */
    public static void requestPtzSettings(Camera camera) {
        if (camera != null) {
            camera.sendIOCtrl(0X31E, ByteUtils.intToBytesLE(3));
        }
    }

    /**
     * Build a packet of two shorts: 1 and 0.
     */
    public static byte[] buildPtzFlagsPacket() {
        int flags = 1;
        int mask = 0;
        byte[] bytes = new byte[4];
        byte[] flagsBytes = ByteUtils.shortToBytesLE((short) (flags));
        byte[] maskBytes = ByteUtils.shortToBytesLE((short) (mask));
        // Flags fills bytes 0–1 and mask fills bytes 2–3.
        System.arraycopy(flagsBytes, 0, bytes, 0, 2);
        System.arraycopy(maskBytes, 0, bytes, 2, 2);
        return bytes;
    }

    /**
     * Send the packet from {@link #buildPtzFlagsPacket()} as command 1162.
     */
    public static void sendPtzFlags(@NonNull Camera camera) {
        camera.sendIOCtrl(CMD_PTZ_MODE_SET, buildPtzFlagsPacket());
    }

    // ==================== Temperature / Humidity ====================

    /**
     * Send temperature/humidity settings command.
     */
    public static void sendTemperatureHumiditySetting(@NonNull Camera camera, TemperatureHumiditySettingBean bean) {
        // A null bean makes this a no-op, but the camera itself is not checked. Command 0x468 is
        // 1128. The only differences from sendTemperatureHumidityAlarm are this command and the
        // false flag passed to the builder.
        if (bean != null) {
            int command = 0x468;
            byte[] data = ThresholdPacketBuilder.buildThresholdPacket(false, bean);
            camera.sendIOCtrl(command, data);
        }
    }

    /**
     * Send temperature/humidity alarm command.
     */
    public static void sendTemperatureHumidityAlarm(@NonNull Camera camera, TemperatureHumiditySettingBean bean) {
        if (bean != null) {
            int command = 1124;
            // The alarm variant passes true to the same builder and uses command 1124.
            byte[] data = ThresholdPacketBuilder.buildThresholdPacket(true, bean);
            camera.sendIOCtrl(command, data);
        }
    }

    /**
     * Send command 1154 with the given mode.
     */
    public static void setStreamMode(Camera camera, int mode) {
        if (camera != null) {
            // The mode is sent as one 4-byte int with no range check, so any int reaches the
            // device.
            camera.sendIOCtrl(1154, ByteUtils.intToBytesLE(mode));
        }
    }

    /**
     * Send command 1142 with value 1.
     */
    public static void enableFeature1142(Camera camera) {
        if (camera != null) {
            camera.sendIOCtrl(1142, ByteUtils.intToBytesLE(1));
        }
    }

    /**
     * Send command 1144 with the given mode.
     */
    public static void setMotionMode(Camera camera, int mode) {
        if (camera != null) {
            // As with setStreamMode, the mode is passed through unchecked as a single 4-byte int.
            camera.sendIOCtrl(1144, ByteUtils.intToBytesLE(mode));
        }
    }

    // ==================== Response Parsing ====================

    /**
     * Parse PTZ position response.
     */
    public static AVIOCTRLDEFs.Vector3f parsePtzPosition(byte[] data) {
        int i = 0;
        // x, y and z are consecutive 4-byte floats at offsets 0, 4 and 8, so the reply needs 12
        // bytes.
        float x = ByteUtils.bytesToFloatAt(data, i);
        i += 4;
        float y = ByteUtils.bytesToFloatAt(data, i);
        i += 4;
        float z = ByteUtils.bytesToFloatAt(data, i);
        AVIOCTRLDEFs.Vector3f pos = new AVIOCTRLDEFs.Vector3f(x, y, z);
        TgLogger.debugFormat(TAG, "Tcis_GetPtzPosReq : [%f,%f,%f] ", x, y, z);
        return pos;
    }

    /**
     * Parse command result (int at offset 4).
     */
    public static int parseCommandResult(byte[] data) {
        // This is the second int of the reply whose first int parseCommandId reads. It is logged
        // in decimal.
        int result = ByteUtils.bytesToIntLEAt(data, 4);
        TgLogger.debugFormat(TAG, "TCI_CMD_SET_COMMAND_RESP result:[%d] ", result);
        return result;
    }

    /**
     * Parse temperature/humidity response (values scaled by 1000).
     */
    @SuppressLint("DefaultLocale")
    public static TemperatureHumiditySettingBean parseTemperatureHumidityMilli(byte[] data) {
        // The reply is seven 4-byte ints at offsets 0 to 24: sensor id, low limit, high limit, low
        // enable, high enable, low threshold, high threshold. parseTemperatureHumidityTenths reads
        // the same layout and differs only in its divisor.
        int i = 0;
        TemperatureHumiditySettingBean bean = new TemperatureHumiditySettingBean();
        int sensor_id = ByteUtils.bytesToIntLEAt(data, i);
        i += 4;
        int lo_limit = ByteUtils.bytesToIntLEAt(data, i);
        i += 4;
        int hi_limit = ByteUtils.bytesToIntLEAt(data, i);
        i += 4;
        int lo_en = ByteUtils.bytesToIntLEAt(data, i);
        i += 4;
        int hi_en = ByteUtils.bytesToIntLEAt(data, i);
        i += 4;
        int lo_threshold = ByteUtils.bytesToIntLEAt(data, i);
        i += 4;
        int hi_threshold = ByteUtils.bytesToIntLEAt(data, i);
        bean.sensor_id = sensor_id;
        // divided in the field's own type
        bean.lo_limit = lo_limit;
        bean.lo_limit /= 1000;
        bean.hi_limit = hi_limit;
        bean.hi_limit /= 1000;
        // The two enable values are copied unscaled; only limits and thresholds are divided.
        bean.lo_en = lo_en;
        bean.hi_en = hi_en;
        bean.lo_threshold = lo_threshold;
        bean.lo_threshold /= 1000;
        bean.hi_threshold = hi_threshold;
        bean.hi_threshold /= 1000;
        return bean;
    }

    /**
     * Parse temperature/humidity response (values scaled by 10).
     */
    @SuppressLint("DefaultLocale")
    public static TemperatureHumiditySettingBean parseTemperatureHumidityTenths(byte[] data) {
        // This reads the same seven-int layout as parseTemperatureHumidityMilli, dividing limits
        // and thresholds by 10 instead of 1000.
        int i = 0;
        TemperatureHumiditySettingBean bean = new TemperatureHumiditySettingBean();
        int sensor_id = ByteUtils.bytesToIntLEAt(data, i);
        i += 4;
        int lo_limit = ByteUtils.bytesToIntLEAt(data, i);
        i += 4;
        int hi_limit = ByteUtils.bytesToIntLEAt(data, i);
        i += 4;
        int lo_en = ByteUtils.bytesToIntLEAt(data, i);
        i += 4;
        int hi_en = ByteUtils.bytesToIntLEAt(data, i);
        i += 4;
        int lo_threshold = ByteUtils.bytesToIntLEAt(data, i);
        i += 4;
        int hi_threshold = ByteUtils.bytesToIntLEAt(data, i);
        bean.sensor_id = sensor_id;
        // divided in the field's own type
        bean.lo_limit = lo_limit;
        bean.lo_limit /= 10;
        bean.hi_limit = hi_limit;
        bean.hi_limit /= 10;
        bean.lo_en = lo_en;
        bean.hi_en = hi_en;
        bean.lo_threshold = lo_threshold;
        bean.lo_threshold /= 10;
        bean.hi_threshold = hi_threshold;
        bean.hi_threshold /= 10;
        return bean;
    }

    // ==================== Misc ====================

    /**
     * Send command 790.
     */
    public static void requestTimeLapse(Camera camera) {
        if (camera != null) {
            // setTimeLapse sends on command 788 with a status and an interval, while this sends a
            // default packet on 790.
            camera.sendIOCtrl(790, AVIOCTRLDEFs.ZeroOneIntPacket.encodeDefault());
        }
    }

    /**
     * Request watch position.
     */
    public static void requestWatchPosition(@NonNull Camera camera) {
        // No payload is built here; the request is assembled inside Camera.
        camera.getWatchPosCMD();
    }

    /**
     * Request two-lens zoom/cap data.
     */
    public static void requestTwoLensZoomCap(@NonNull Camera camera) {
        camera.get2LensesCapZoomCMD();
    }

    /**
     * Request zoom or two-lens data for index 0.
     */
    public static void requestZoomOrTwoLenses(Camera camera) {
        if (camera != null) {
            // The index is fixed at 0. A null camera is skipped.
            camera.getZoomOr2LensesCMD(0);
        }
    }

    /**
     * Parse short at offset 4.
     */
    public static short parseShortAt4(@NonNull byte[] data) {
        return ByteUtils.bytesToShort(data, 4);
    }

    /**
     * Parse short at offset 6.
     */
    public static short parseShortAt6(@NonNull byte[] data) {
        return ByteUtils.bytesToShort(data, 6);
    }

    /**
     * Parse short at offset 2.
     */
    public static short parseShortAt2(@NonNull byte[] data) {
        return ByteUtils.bytesToShort(data, 2);
    }

    /**
     * Parse short at offset 4.
     */
    public static short parseShortAt4Alt(@NonNull byte[] data) {
        // This reads exactly the same two bytes as parseShortAt4.
        return ByteUtils.bytesToShort(data, 4);
    }

    /**
     * Check if the int at offset 0 is 1.
     */
    public static boolean isFlagSet(byte[] data) {
        // Only an exact 1 counts as set; 0 and every other value give false.
        return ByteUtils.bytesToIntLEAt(data, 0) == 1;
    }

    /**
     * Check if status code is 12.
     */
    public static boolean isStatusCode12(byte[] data) {
        // The short at offset 0 must equal 12 exactly.
        return ByteUtils.bytesToShort(data, 0) == 12;
    }

    public static void requestTemperatureSetting(Camera camera) {
        if (camera != null) {
            // Like requestHumiditySetting, this sends a 4-byte int 0, but on command 1126 instead
            // of 1130.
            camera.sendIOCtrl(1126, ByteUtils.intToBytesLE(0));
        }
    }

    /**
     * The fields go to the encoder in the order parseLightFeature reads them back: id, mask, on,
     * mode, delay shutdown, intensity. The packet is sent on command 850.
     */
    public static void setLightState(@NonNull Camera camera, short lightId, short mask, byte on, byte mode, byte delayShutdown, byte intensity) {
        byte[] data = com.tg.app.camera.AVIOCTRLDEFs.ShortQuadPacket.encodeShortsAndBytes(lightId, mask, on, mode, delayShutdown, intensity);
        camera.sendIOCtrl(850, data);
    }

    public static void requestOsdConfig(@NonNull Camera camera) {
        int command = 886;
        // Command 886 carries the encoder's default padded-id packet, with nothing chosen by the
        // caller.
        byte[] data = AVIOCTRLDEFs.PaddedIdPacket.encodeDefault();
        camera.sendIOCtrl(command, data);
    }

    public static void requestPresetPoints(Camera camera) {
        // Sends a fixed 4-byte int 1 on command 1106; the preset writers in this class use 1108
        // instead.
        if (camera != null) {
            camera.sendIOCtrl(1106, ByteUtils.intToBytesLE(1));
        }
    }

    public static void setDeviceBroadcast(Camera camera, int state) {
        if (camera != null) {
            // The state is wrapped by LeadPacket and sent on command 856.
            byte[] data = AVIOCTRLDEFs.LeadPacket.encodeLead(state);
            camera.sendIOCtrl(856, data);
        }
    }

    public static void requestBodyDetectionFrame(Camera camera) {
        if (camera != null) {
            // Command 842 with a 4-byte int 0 as its only argument.
            camera.sendIOCtrl(842, ByteUtils.intToBytesLE(0));
        }
    }

    public static void sendBooleanSetting(Camera camera, boolean enable) {
        if (camera != null) {
            // The 8-byte payload is int 3 at offset 0 and the enable int at offset 4, so enable =
            // true sends the ints 3 and 1 on command 796.
            byte[] responseParams = new byte[8];
            byte[] byteChannel = ByteUtils.intToBytesLE(3);
            byte[] byteEnable = ByteUtils.intToBytesLE(enable ? 1 : 0);
            System.arraycopy(byteChannel, 0, responseParams, 0, 4);
            System.arraycopy(byteEnable, 0, responseParams, 4, 4);
            camera.sendIOCtrl(796, responseParams);
        }
    }

    @SuppressLint("DefaultLocale")
    public static DefenceBean parseDefenceResponse(byte[] data) {
        // The schedule count is the int at offset 0. The event mask at offset 12 is set whatever
        // the count is.
        int count = ByteUtils.bytesToIntLEAt(data, 0);
        TgLogger.debug("CameraHelper", "Cs2Camera TCI_CMD_GET_DEFENCE_RESP count " + count);
        DefenceBean defenceBean = new DefenceBean();
        // Flag 1 is the default and stays when count is 0 or negative.
        defenceBean.setFlag(1);
        int alarmMode = ByteUtils.bytesToIntLEAt(data, 12);
        defenceBean.setEventMask(alarmMode);
        if (count > 0) {
            // The start hour is read unsigned; 255 marks the schedule as off with flag 0. The
            // start minute is at offset 5, the end hour and minute at 8 and 9, and the weekday
            // mask is the int at offset 20.
            int startHour = data[4] & 0xFF;
            if (startHour == 255) {
                defenceBean.setFlag(0);
            } else {
                int startMinute = data[5];
                int endHour = data[8];
                int endMinute = data[9];
                int weekdays = ByteUtils.bytesToIntLEAt(data, 20);
                // Any schedule other than 00:00–23:59 with all seven low weekday bits set (127)
                // becomes flag 2 with zero-padded times. For example, start 8:30, end 18:00 and
                // weekdays 31 give "08:30", "18:00", mask 31 and flag 2.
                if (startHour != 0 || startMinute != 0 || endHour != 23 || endMinute != 59 || weekdays != 127) {
                    defenceBean.setStartTime(String.format("%02d:%02d", startHour, startMinute));
                    defenceBean.setEndTime(String.format("%02d:%02d", endHour, endMinute));
                    defenceBean.setWeekDays(weekdays);
                    defenceBean.setFlag(2);
                    TgLogger.debug("CameraHelper", "getDefencResp = " + JSON.toJSONString(defenceBean));
                } else {
                    // The full-day case is stored as fixed strings and mask 127 with flag 1.
                    defenceBean.setStartTime("00:00");
                    defenceBean.setEndTime("23:59");
                    defenceBean.setWeekDays(127);
                    defenceBean.setFlag(1);
                }
            }
        }
        return defenceBean;
    }

    public static void sendPresetPointEntry(Camera camera, int type, DevicePresetPoints point) {
        if (camera != null) {
            // The header carries the type and a count of 1. The payload comes from the point's
            // parseContentEx for that type, and the packet goes out on command 1108.
            byte[] msg = AVIOCTRLDEFs.ShortHeaderPacket.encodeWithPayload(type, 1, point.parseContentEx(type));
            camera.sendIOCtrl(1108, msg);
        }
    }

    public static void sendSinglePresetPoint(Camera camera, int type, DevicePresetPoints point) {
        if (camera != null) {
            // This builds and sends the same packet as sendPresetPointEntry.
            byte[] msg = AVIOCTRLDEFs.ShortHeaderPacket.encodeWithPayload(type, 1, point.parseContentEx(type));
            camera.sendIOCtrl(1108, msg);
        }
    }

    public static void sendPresetPointList(Camera camera, int type, List<DevicePresetPoints> list) {
        // A null or empty list, or a null camera, sends nothing.
        if (list != null && list.size() != 0 && camera != null) {
            int size = list.size();
            // Entry sizes match parsePresetPoints: 36 for type 1, 4 for type 3, 16 for type 4, and
            // 48 for type 2 and any other type.
            int len = 48;
            if (type == 1) {
                len = 36;
            } else if (type == 3) {
                len = 4;
            } else if (type == 4) {
                len = 16;
            }
            TgLogger.debug("PrePositionAdapter", " len ====== " + len);
            // Each parseDeleteContent result is appended in list order. If the results exceed size
            // * len bytes in total, put throws BufferOverflowException; if they fall short, the
            // tail stays zero.
            ByteBuffer byteBuffer = ByteBuffer.allocate(size * len);

            for (DevicePresetPoints point : list) {
                byte[] byteBytes = point.parseDeleteContent(type);
                byteBuffer.put(byteBytes);
            }

            // array() returns the whole backing array, including any unfilled zero tail.
            byte[] byteAll = byteBuffer.array();
            byte[] msg = AVIOCTRLDEFs.ShortHeaderPacket.encodeWithPayload(type, size, byteAll);
            camera.sendIOCtrl(1108, msg);
        }
    }

    // ==================== Time Actions ====================

    public static byte[] buildTimeActionPacket(List<TimeActionBean> list) {
        int size = 0;
        int count = 0;

        // Entries whose oldState is 1 are left out of both the byte total and the count. For
        // example, three entries of size 24 with one marked 1 give 48 payload bytes and a count of
        // 2.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).oldState != 1) {
                size += list.get(i).size;
                count++;
            }
        }

        // The 8-byte header is a fixed int 1 followed by the number of included entries.
        int headerLen = 8;
        byte[] data = new byte[size + headerLen];
        byte[] byteCount = ByteUtils.intToBytesLE(1);
        System.arraycopy(byteCount, 0, data, 0, 4);
        byte[] byteActionCount = ByteUtils.intToBytesLE(count);
        System.arraycopy(byteActionCount, 0, data, 4, 4);

        int k = headerLen;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).oldState != 1) {
                // Each entry writes 24 bytes: its 4-byte size, 4 start-time bytes, 4 end-time
                // bytes, a 2-byte state, a 2-byte repeat and a 4-byte action. Any bytes up to the
                // declared size are left zero.
                int start = k;
                byte[] byteSize = ByteUtils.intToBytesLE(list.get(i).size);
                System.arraycopy(byteSize, 0, data, k, 4);
                k += 4;
                data[k++] = list.get(i).from.hour;
                data[k++] = list.get(i).from.minute;
                data[k++] = list.get(i).from.second;
                data[k++] = list.get(i).from.reserved;
                data[k++] = list.get(i).to.hour;
                data[k++] = list.get(i).to.minute;
                data[k++] = list.get(i).to.second;
                data[k++] = list.get(i).to.reserved;
                byte[] byteState = ByteUtils.shortToBytesLE(list.get(i).state);
                byte[] byteRepeat = ByteUtils.shortToBytesLE(list.get(i).repeat);
                byte[] byteAction = ByteUtils.intToBytesLE(list.get(i).action);
                System.arraycopy(byteState, 0, data, k, 2);
                k += 2;
                System.arraycopy(byteRepeat, 0, data, k, 2);
                k += 2;
                System.arraycopy(byteAction, 0, data, k, 4);
                // the next entry starts after this entry's declared size
                k = start + list.get(i).size;
            }
        }

        return data;
    }

    public static void sendFileChunk(@NonNull Camera mCamera, int offset, short res, int total, int pos, byte[] data) {
        // The chunk fields are handed to ByteHeaderPacket in parameter order and sent on command
        // 854.
        mCamera.sendIOCtrl(854, AVIOCTRLDEFs.ByteHeaderPacket.encodeBodyPacket(offset, res, total, pos, data));
    }

    public static void sendTimeActions(@NonNull Camera camera, List<TimeActionBean> list) {
        byte[] data = buildTimeActionPacket(list);
        // The packet from buildTimeActionPacket is sent as command 1160.
        camera.sendIOCtrl(CMD_SET_TIME_ACTION, data);
    }

    public static void sendBellFile(Context context, @NonNull Camera mCamera, DeviceBellBean bean, int sample, int len) {
        byte[] data;
        // The id "9999" loads the named bell from the app's assets. Any other id reads the file at
        // the path the app module returns for that name.
        if (StringUtils.equalsSafe(bean.getId(), "9999")) {
            data = FileUtils.readAsset(context, bean.getName());
        } else {
            String bellPath = ModuleProvider.getAppModule().getBellPath(bean.getName());
            File file = new File(bellPath);
            data = FileUtils.readFileBytes(file);
        }
        // The whole file goes out as one chunk at offset 0 with res 0. sample fills the total
        // field and len fills the pos field.
        sendFileChunk(mCamera, 0, (short) 0, sample, len, data);
    }

    // ==================== Range Commands ====================

    public static void sendRangeCommand(@NonNull Camera camera, int command, int value) {
        // The first three slots are zero. The IOCTRL command sent is always 4096, and the command
        // argument travels only as a payload field.
        sendFiveIntCommand(camera, 0, 0, 0, command, value);
    }

    public static final int CMD_SET_TIME_ACTION = 1160;

    public static final int CMD_PTZ_MODE_SET = 1162;
    public static final int CMD_PTZ_STATUS_SET = 1163;

    public static void sendFiveIntCommand(@NonNull Camera camera, int a, int b, int c, int d, int e) {
        byte[] data = packFiveInts(a, b, c, d, e);
        // 4096 is the IOCTRL code for every five-int packet, whatever its contents.
        int command = 4096;
        camera.sendIOCtrl(command, data);
    }

    public static void setTimeLapse(Camera camera, int status, int interval) {
        if (camera != null) {
            // Status and interval are packed by QuadIntPacket and sent on command 788.
            byte[] data = AVIOCTRLDEFs.QuadIntPacket.encodeQuad(status, interval);
            camera.sendIOCtrl(788, data);
        }
    }

    public static void requestCruiseTracks(Camera camera) {
        if (camera != null) {
            // This uses the same command, 1142, as enableFeature1142, but with 8 zero bytes
            // instead of a 4-byte int 1.
            camera.sendIOCtrl(1142, new byte[8]);
        }
    }

    public static void requestAlarmToneCapability(Camera camera) {
        if (camera != null) {
            // Command 1052 with a 4-byte zero payload.
            camera.sendIOCtrl(1052, new byte[4]);
        }
    }

    public static void sendClearCommand904(Camera camera) {
        if (camera != null) {
            // Command 904 with a 4-byte zero payload.
            camera.sendIOCtrl(904, new byte[4]);
        }
    }

    public static void setWatchPosition(@NonNull Camera camera, int a, int b, int c) {
        // The three ints are packed by TripleIntPacket in argument order and sent on command 1110.
        byte[] data = AVIOCTRLDEFs.TripleIntPacket.encodeTriple(a, b, c);
        int command = 1110;
        camera.sendIOCtrl(command, data);
    }

    // ==================== PTZ Position Move ====================

    public static void sendPtzPositionMove(Camera camera, AVIOCTRLDEFs.Vector3f offset, int ptzSteps, int deviceCoordinate) {
        // A null offset is skipped like a null camera. The vector components, step count and
        // coordinate id are encoded together and sent on command 1032.
        if (camera != null && offset != null) {
            byte[] data = AVIOCTRLDEFs.Vector3f.encodeVectorWithIds(offset.x, offset.y, offset.z, ptzSteps, deviceCoordinate);
            camera.sendIOCtrl(1032, data);
        }
    }
}
