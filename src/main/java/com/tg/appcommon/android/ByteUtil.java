/*
 * Reads and writes big- and little-endian integers, shorts and bytes in byte arrays, and
 * BinaryReader walks one array with a cursor that each read advances by the number of bytes it
 * consumed. BinaryReader's short and int reads delegate to the static helpers readShortBE,
 * readUnsignedShortLE and readIntAt, so one stream can mix byte orders. intToBytes and bytesToInt
 * are inverses: intToBytes(258) gives {0,0,1,2}, and bytesToInt turns that back into 258.
 */
package com.tg.appcommon.android;

import android.text.TextUtils;

import com.brirolin.base.toolkit.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class ByteUtil {
    /**
     * byte数组中取int数值，本方法适用于(高位在前，低位在后)的顺序，和intToBytes()配套使用
     */
    public static int bytesToInt(byte[] src) {
        // Needs at least four bytes; the & 0xFF masks stop sign extension, so {0,0,0,(byte)0xFF}
        // gives 255, not -1.
        return (src[3] & 0xFF)
                | ((src[2] & 0xFF) << 8)
                | ((src[1] & 0xFF) << 16)
                | ((src[0] & 0xFF) << 24);
    }


    public static short readShortBE(byte[] data, int offset) {
        // The high byte is left signed so its sign carries into the short: {(byte)0xFF,(byte)0xFE}
        // gives -2.
        return (short)((data[offset] << 8) | (data[offset + 1] & 0xFF));
    }


    /**
     * 读取低位在前的数据
     */
    public static int readUnsignedShortLE(byte[] data, int offset) {
        // Little-endian and unsigned, so the result lies in 0..65535: {0x34,0x12} at offset 0
        // gives 0x1234.
        return (data[offset + 1] & 0xFF) << 8 | (data[offset] & 0xFF);
    }

    /**
     * 读取一个int数，越界部分按 0 处理
     */
    public static int readIntAt(byte[] data, int startIx) {
        int result = 0;

        byte[] dst = new byte[4];
        // Starts at the last of the four bytes and walks backwards, so any index past the end of
        // data reads as zero; a negative start still throws.
        startIx += 3;
        for (int i = 3; i >= 0; i--) {
            if (startIx < data.length) {
                dst[i] = data[startIx];
            } else {
                dst[i] = 0;
            }
            startIx--;
        }

        // Big-endian assembly; for example, reading at index 2 of {1,2,3,4} gives dst {3,4,0,0},
        // which is 0x03040000.
        result = (dst[0] & 0xFF) << 24;
        result += (dst[1] & 0xFF) << 16;
        result += (dst[2] & 0xFF) << 8;
        result += (dst[3] & 0xFF);
        return result;
    }

    /**
     * DataInputStream.readInt reads the first four bytes big-endian; with fewer than four bytes it
     * throws EOFException, which is caught here, so the result stays 0.
     */
    public static int readIntFromBytes(byte[] array) {
        int res = 0;

        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(array);
            DataInputStream dis = new DataInputStream(bis);
            res = dis.readInt();
            bis.close();
            System.out.println("整数为： " + res);

        } catch (IOException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * position is the only cursor and nothing checks it against data.length, so a read past the
     * end throws ArrayIndexOutOfBoundsException, except readInt, which pads with zeros.
     */
    public static class BinaryReader {

        public byte[] data;
        private int position;

        public BinaryReader(byte[] data) {
            this.data = data;
            position = 0;
        }

        public short readShort() {
            short value = ByteUtil.readShortBE(data, position);
            position += 2;
            return value;
        }

        public int readUnsignedShort() {
            int value = ByteUtil.readUnsignedShortLE(data, position);
            position += 2;
            return value;
        }

        public String readString(int length) {
            // Copies length bytes from the cursor; if detectCharset returns an empty name, the
            // result stays empty, but the cursor still advances by length.
            byte[] cache = new byte[length];
            System.arraycopy(data, position, cache, 0, length);
            String encode = StringUtils.detectCharset(cache);
            String str = "";
            if(!TextUtils.isEmpty(encode)){
                try {
                    str = new String(cache, 0, length, encode).trim();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            TgLogger.infoWithProcess("CustomInputStream", "str ====== " + str + " encode: " +encode);
            // Cuts at the first NUL left after trimming, so an embedded terminator ends the text.
            int slashToIndex = str.indexOf("\0");
            if(slashToIndex != -1){
                str = str.substring(0, slashToIndex);
            }
            position += length;
            return str;
        }

        public int readUnsignedByte(){
            byte b = data[position++];
            // Maps the signed byte to 0..255, so -1 becomes 255.
            if(b < 0) {
                return 256 + b;
            }
            return b;
        }

        public void skip(int n){
            position += n;
        }

        public int readInt() {
            int value = readIntAt(data, position);
            position += 4;
            return value;
        }

        public byte readByte(){
            return data[position++];
        }
    }

    /**

     * 将int转为长度为4的byte数组

     * @param   length  需要转换的int
     * @return  对应的byte数组
     */


    public static byte[] intToBytes(int length) {
        byte[] bytes = new byte[4];
        // Unsigned shifts followed by the byte cast keep one byte each, high byte first.
        bytes[0] = (byte) (length >>> 24);
        bytes[1] = (byte) (length >>> 16);
        bytes[2] = (byte) (length >>> 8);
        bytes[3] = (byte) (length);
        return bytes;
    }


    /**
     * 将short类型变量转成字节（高位在前）
     */
    public static void writeShort(byte[] bytes, int offset, short sourceClient) {
        // Writes two bytes big-endian at offset, the layout that readShortBE reads back.
        bytes[offset + 0] = (byte) (sourceClient >> 8);
        bytes[offset + 1] = (byte) (sourceClient >> 0);
    }
}
