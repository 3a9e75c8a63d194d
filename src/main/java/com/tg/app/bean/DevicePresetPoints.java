/*
 * Holds one camera preset point as an ObjectBox entity and turns it into a file name or
 * little-endian byte payloads. Only x, y and z are stored; pos is transient, so the methods
 * rebuild it from those floats when it is null and then reuse that cached vector, even if x, y or
 * z change later. parseContent puts a stream index in bytes 0-1, parseContentEx puts flags there
 * instead, and both follow with the 16-bit preset number and, depending on channel, the 12-byte
 * position and a name of up to 32 UTF-8 bytes. parseDeleteContent is parseContent with stream
 * index 4.
 */
package com.tg.app.bean;

import android.text.TextUtils;

import com.tg.app.camera.AVIOCTRLDEFs;
import com.tg.app.camera.Camera;
import com.tg.appcommon.android.ByteUtils;
import com.tg.appcommon.android.TgLogger;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.annotation.Transient;

import java.io.UnsupportedEncodingException;

@Entity
public class DevicePresetPoints {
    /**
     * Written, cut to 16 bits, into bytes 0-1 of every non-empty parseContentEx payload.
     */
    public int flags;
    @Id
    public long id;
    public int num;
    public String name;
    public float x;
    public float y;
    public float z;
    /**
     * Not stored by ObjectBox, so it is null on a loaded entity until a method rebuilds it from x,
     * y and z.
     */
    @Transient
    public AVIOCTRLDEFs.Vector3f pos;
    public String uuid;

    /**
     * Joins the camera uid, num and the three coordinates with underscores, each float printed by
     * %f with six decimals: uid "AB", num 3 and pos (1, 2, 0.5) give
     * "AB_3_1.000000_2.000000_0.500000". A null camera yields the empty string.
     */
    public String getFileName(Camera camera) {
        if (camera == null) {
            return "";
        }
        if (pos == null) {
            pos = new AVIOCTRLDEFs.Vector3f(x, y, z);
        }
        return String.format("%s_%d_%f_%f_%f", camera.uid, num, pos.x, pos.y, pos.z);
    }

    /**
     * Packs a little-endian payload whose size depends on channel: 2 gives 48 bytes, 1 gives 36, 3
     * gives 4 and anything else gives 16. Bytes 0-1 hold nowStreamIndex and bytes 2-3 hold num,
     * both cut to 16 bits, so num 70000 becomes 4464. A null pos, as on an entity loaded from the
     * store, is rebuilt from x, y and z first.
     */
    public byte[] parseContent(int nowStreamIndex, int channel) {
        byte[] data = null;
        // An empty or null name leaves data null, so the name area stays zero-filled.
        if (!TextUtils.isEmpty(name)) {
            try {
                data = name.getBytes("utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        TgLogger.verboseFormat("PrePositionAdapter", "TCI_CMD_SET_COMMAND_RESP pos = ",pos);
        // Rebuilt before any branch so that channel 2 and the default layout can encode the
        // position; the log line above may still print null.
        if (pos==null){
            pos=new AVIOCTRLDEFs.Vector3f(x,y,z);
        }
        if (channel == 2) {
            // 总大小为48字节
            TgLogger.verboseFormat("PrePositionAdapter", "TCI_CMD_SET_COMMAND_RESP pos111 = ",pos);
            byte[] contents = new byte[48];
            // 码流索引 2字节
            byte[] streamByte = ByteUtils.shortToBytesLE((short) nowStreamIndex);
            System.arraycopy(streamByte, 0, contents, 0, streamByte.length);
            // 预置点编号
            byte[] num = ByteUtils.shortToBytesLE((short) this.num);
            System.arraycopy(num, 0, contents, 2, num.length);
            //预置点位置，占用12 个字节
            byte[] position = AVIOCTRLDEFs.Vector3f.encodeVector(pos.x, pos.y, pos.z);
            // The position fills bytes 4-15, so the name starts right after it at offset 16.
            System.arraycopy(position, 0, contents, 4, position.length);
            //预置点名称
            if (data != null) {
                // Names longer than 32 UTF-8 bytes are cut to their first 32; shorter ones leave
                // the rest of the zero-initialised array as padding, so a 5-byte name fills bytes
                // 16-20 and 21-47 stay 0.
                int length = data.length > 32 ? 32 : data.length;
                System.arraycopy(data, 0, contents, 16, length);
            }
            return contents;
        } else if (channel == 1) {
            // 总大小为36字节
            byte[] contents = new byte[36];
            // 码流索引 2字节
            byte[] streamByte = ByteUtils.shortToBytesLE((short) nowStreamIndex);
            // 预置点编号
            byte[] num = ByteUtils.shortToBytesLE((short) this.num);

            System.arraycopy(streamByte, 0, contents, 0, streamByte.length);
            System.arraycopy(num, 0, contents, 2, num.length);
            // 预置点名字占用32字节
            if (data != null) {
                int length = data.length > 32 ? 32 : data.length;
                System.arraycopy(data, 0, contents, 4, length);
            }
            return contents;
        } else if (channel==3){
            // Channel 3 carries only the two 16-bit fields, with no position or name.
            byte[] contents = new byte[4];
            // 码流索引 2字节
            byte[] streamByte = ByteUtils.shortToBytesLE((short) nowStreamIndex);
            // 预置点编号
            byte[] num = ByteUtils.shortToBytesLE((short) this.num);

            System.arraycopy(streamByte, 0, contents, 0, streamByte.length);
            System.arraycopy(num, 0, contents, 2, num.length);
            return contents;
        }else {
            // 总大小为16字节
            byte[] contents = new byte[16];
            // 码流索引 2字节
            byte[] streamByte = ByteUtils.shortToBytesLE((short) nowStreamIndex);
            // 预置点编号
            byte[] num = ByteUtils.shortToBytesLE((short) this.num);

            System.arraycopy(streamByte, 0, contents, 0, streamByte.length);
            System.arraycopy(num, 0, contents, 2, num.length);

            //预置点位置，占用12 个字节
            byte[] position = AVIOCTRLDEFs.Vector3f.encodeVector(pos.x, pos.y, pos.z);
            // Any channel other than 1, 2 or 3, including 0 and negative values, ends here: index,
            // number and position, with no name.
            System.arraycopy(position, 0, contents, 4, position.length);
            return contents;
        }
    }
    /**
     * Uses the same layouts as parseContent, but bytes 0-1 hold flags instead of a stream index,
     * and only channel 4 has the 16-byte position form. Any channel outside 1-4 returns an empty
     * array, because contents keeps its initial zero length.
     */
    public byte[] parseContentEx(int channel) {
        byte[] data = null;
        if (!TextUtils.isEmpty(name)) {
            try {
                data = name.getBytes("utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        byte[] contents = new byte[0];
        if (channel == 2) {
            // 总大小为48字节
            contents = new byte[48];
            // 标志位 2字节
            byte[] streamByte = ByteUtils.shortToBytesLE((short) flags);
            // 预置点编号
            byte[] num = ByteUtils.shortToBytesLE((short) this.num);

            System.arraycopy(streamByte, 0, contents, 0, streamByte.length);
            System.arraycopy(num, 0, contents, 2, num.length);

            //预置点位置，占用12 个字节
            if (pos==null){
                // Only channels 2 and 4 read pos, so only they rebuild it here.
                pos=new AVIOCTRLDEFs.Vector3f(x,y,z);
            }
            byte[] position = AVIOCTRLDEFs.Vector3f.encodeVector(pos.x, pos.y, pos.z);
            System.arraycopy(position, 0, contents, 4, position.length);

            //预置点名称
            if (data != null) {
                int length = data.length > 32 ? 32 : data.length;
                System.arraycopy(data, 0, contents, 16, length);
            }
        } else if (channel == 1) {
            // 总大小为36字节
            contents = new byte[36];
            // 标志位 2字节
            byte[] streamByte = ByteUtils.shortToBytesLE((short) flags);
            // 预置点编号
            byte[] num = ByteUtils.shortToBytesLE((short) this.num);

            System.arraycopy(streamByte, 0, contents, 0, streamByte.length);
            System.arraycopy(num, 0, contents, 2, num.length);
            // 预置点名字占用32字节
            if (data != null) {
                int length = data.length > 32 ? 32 : data.length;
                System.arraycopy(data, 0, contents, 4, length);
            }
        } else if (channel==3){
            // 总大小为4字节
            contents = new byte[4];
            // 标志位 2字节
            byte[] streamByte = ByteUtils.shortToBytesLE((short) flags);
            // 预置点编号
            byte[] num = ByteUtils.shortToBytesLE((short) this.num);
            System.arraycopy(streamByte, 0, contents, 0, streamByte.length);
            System.arraycopy(num, 0, contents, 2, num.length);
        }else if (channel==4){
            // 总大小为16字节
            contents = new byte[16];
            // 标志位 2字节
            byte[] streamByte = ByteUtils.shortToBytesLE((short) flags);
            // 预置点编号
            byte[] num = ByteUtils.shortToBytesLE((short) this.num);

            System.arraycopy(streamByte, 0, contents, 0, streamByte.length);
            System.arraycopy(num, 0, contents, 2, num.length);

            //预置点位置，占用12 个字节
            if (pos==null){
                pos=new AVIOCTRLDEFs.Vector3f(x,y,z);
            }
            byte[] position = AVIOCTRLDEFs.Vector3f.encodeVector(pos.x, pos.y, pos.z);
            System.arraycopy(position, 0, contents, 4, position.length);

        }
        return contents;
    }

    /**
     * Encodes through parseContent with 4 in place of the stream index, so bytes 0-1 are always 04
     * 00 and the rest follows the chosen channel's layout.
     */
    public byte[] parseDeleteContent(int channel) {
        return parseContent(4, channel);
    }
}
