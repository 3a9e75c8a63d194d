/*
 * Static helpers that convert between byte arrays and Java numbers in both byte orders. The
 * whole-array readers bytesToInt, bytesToIntLE and bytesToFloat return 0 for a length they do not
 * handle. The readers that take an index throw ArrayIndexOutOfBoundsException unless enough bytes
 * follow it, except bytesToIntPadded, which fills missing bytes with 0. Writers allocate a new
 * array, while reverseBytes, and bytesToLong through it, reorder the caller's array in place. The
 * array helpers shortsToBytes and bytesToShorts loop over the single-value converters.
 */
package com.tg.appcommon.android;

public class ByteUtils {

    /**
     * Swaps the first length elements end to end in place and returns the same array, so the
     * caller's data changes. With length 5 the middle element stays put, and elements past length
     * are untouched.
     */
    public static byte[] reverseBytes(byte[] arr, int length) {
        for (int i = 0; i < length / 2; i++) {
            byte temp = arr[i];
            arr[i] = arr[length - 1 - i];
            arr[length - 1 - i] = temp;
        }
        return arr;
    }

    /**
     * Copies newLength bytes starting at index from into a new array; note the argument order,
     * length before start. Throws if from + newLength runs past the end of original.
     */
    public static byte[] copyOfRange(byte[] original, int newLength, int from) {
        byte[] newBytes = new byte[newLength];
        System.arraycopy(original, from, newBytes, 0, newLength);
        return newBytes;
    }

    /**
     * 通过位移操作，将多个字节转化为int（高字节在前）
     *
     * @param byteArray 字节数组
     * @return 转化后的int
     */
    public static final int bytesToInt(byte[] byteArray) {
        // Only lengths 1, 2 and 4 are decoded; a 3-byte or empty array gives 0, the same as an
        // all-zero input.
        if (byteArray.length == 1) {
            return byteArray[0] & 0xFF;
        } else if (byteArray.length == 2) {
            // Masking with 0xFF stops sign extension, so byte 0x80 counts as 128; {0x01, 0x02}
            // gives 0x0102 = 258.
            return (byteArray[0] & 0xFF) << 8 |
                    (byteArray[1] & 0xFF);
        } else if (byteArray.length == 4) {
            return (byteArray[0] & 0xFF) << 24
                    | (byteArray[1] & 0xFF) << 16
                    | (byteArray[2] & 0xFF) << 8
                    | (byteArray[3] & 0xFF);
        } else {
            return 0;
        }
    }

    /**
     * 将多个字节转化为int（低字节在前）
     *
     * @param byteArray 字节数组
     * @return 对应的int值
     */
    public static final int bytesToIntLE(byte[] byteArray) {
        if (byteArray.length == 1) {
            return byteArray[0] & 0xFF;
        } else if (byteArray.length == 2) {
            // Same lengths as bytesToInt, but the first byte is least significant: {0x01, 0x02}
            // gives 0x0201 = 513.
            return (byteArray[0] & 0xFF) |
                    (byteArray[1] & 0xFF) << 8;
        } else if (byteArray.length == 4) {
            return (byteArray[0] & 0xFF) |
                    (byteArray[1] & 0xFF) << 8 |
                    (byteArray[2] & 0xFF) << 16 |
                    (byteArray[3] & 0xFF) << 24;
        } else {
            return 0;
        }
    }

    /**
     * 将4个字节（低字节在前）转化为float
     *
     * @param byteArray 字节数组
     */
    public static final float bytesToFloat(byte[] byteArray) {
        // Any length other than 4 returns 0.0f. The little-endian bits are reinterpreted as an
        // IEEE 754 float, so {0x00, 0x00, 0x80, 0x3F} gives 1.0f.
        if (byteArray.length == 4) {
            int resultInt = (byteArray[0] & 0xFF) |
                    (byteArray[1] & 0xFF) << 8 |
                    (byteArray[2] & 0xFF) << 16 |
                    (byteArray[3] & 0xFF) << 24;
            return Float.intBitsToFloat(resultInt);
        } else {
            return 0;
        }
    }

    /**
     * 从position开始读取4个字节（高字节在前）转为int，超出数组的部分补0
     */
    public static final int bytesToIntPadded(byte[] byteArray, int position) {
        byte[] cont = new byte[4];
        // Fills the four slots from last to first; an index at or past the array end yields 0, so
        // {0x01, 0x02} at position 0 gives 0x01020000. A negative position still throws.
        for (int i = 3, index = position + i; i >= 0; i--, index--) {
            if (index < byteArray.length) {
                cont[i] = byteArray[index];
            } else {
                cont[i] = 0;
            }
        }
        // Adding equals OR here because the masked bytes occupy disjoint bit ranges.
        return ((cont[0] & 0xff) << 24) + ((cont[1] & 0xff) << 16) +
                ((cont[2] & 0xff) << 8) + (cont[3] & 0xff);
    }

    /**
     * int转成字节，高字节在前
     */
    public static final byte[] intToBytesBE(int v) {
        byte[] writeBuffer = new byte[4];
        // The unsigned shift and byte cast keep only the addressed 8 bits: 0x12345678 becomes
        // {0x12, 0x34, 0x56, 0x78}.
        writeBuffer[0] = (byte) (v >>> 24);
        writeBuffer[1] = (byte) (v >>> 16);
        writeBuffer[2] = (byte) (v >>> 8);
        writeBuffer[3] = (byte) (v);
        return writeBuffer;
    }

    /**
     * int转成字节，低字节在前
     */
    public static final byte[] intToBytesLE(int v) {
        byte[] writeBuffer = new byte[4];
        writeBuffer[0] = (byte) (v);
        writeBuffer[1] = (byte) (v >>> 8);
        writeBuffer[2] = (byte) (v >>> 16);
        writeBuffer[3] = (byte) (v >>> 24);
        return writeBuffer;
    }

    /**
     * 将字节序列（低字节在前）转换为一个short值(16位整数（Short）)
     */
    public static final short bytesToShort(byte[] buf, int index) {
        // The cast to short wraps values above 0x7FFF, so {0xFF, 0xFF} gives -1.
        int firstByte = (0x000000FF & buf[index]);
        int secondByte = (0x000000FF & buf[index + 1]);
        return (short) (firstByte | (secondByte << 8));
    }

    /**
     * 将一个short值转换为字节序列(高字节在前)
     */
    public static final byte[] shortToBytesBE(short value) {
        byte[] writeBuffer = new byte[2];
        // The short is widened to int before shifting, but the byte cast keeps only bits 8 to 15,
        // so -2 (0xFFFE) gives {0xFF, 0xFE}.
        writeBuffer[0] = (byte) (value >>> 8);
        writeBuffer[1] = (byte) (value);
        return writeBuffer;
    }

    /**
     * 将一个short值转换为字节序列(低字节在前)
     */
    public static final byte[] shortToBytesLE(short value) {
        byte[] writeBuffer = new byte[2];
        writeBuffer[0] = (byte) (value);
        writeBuffer[1] = (byte) (value >>> 8);
        return writeBuffer;
    }

    /**
     * 将shorts数组放入到字节数组中（低字节在前）
     * @param srchorts shorts数组
     * @param length 数组长度
     * @return 字节数组
     */
    public static final byte[] shortsToBytes(short[] srchorts, int length) {
        // Output is 2 * length bytes, short i written low byte first at 2i and 2i + 1; length must
        // not exceed srchorts.length.
        byte[] bytes = new byte[2 * length];
        for (int i = 0; i < length; i++) {
            byte[] bs = shortToBytesLE(srchorts[i]);
            bytes[i * 2 + 0] = bs[0];
            bytes[i * 2 + 1] = bs[1];
        }
        return bytes;
    }

    /**
     * 将 2 个字节转化为无符号short（两个字节均转化为无符号int，第二个字节左移8位，两者 "|"）
     * @param byteArray 字节数组
     * @param index 子序列在原字节序列中的位置
     * @return 无符号short
     */
    public static final int bytesToUnsignedShort(byte[] byteArray, int index) {
        // Shift binds tighter than |, so the high byte is moved before combining, and the int
        // result stays in 0..65535: {0x34, 0x12} gives 4660, {0xFF, 0xFF} gives 65535.
        return (short)(byteArray[index] & 0xFF) | ((short)(byteArray[index+1] & 0xFF)) << 8;
    }

    /**
     * 将字节数组放入到shorts数组中（低字节在前）
     * @param byteArray 字节数组
     * @param length 数组长度
     * @return shorts数组
     */
    public static final short[] bytesToShorts(byte[] byteArray, int length) {
        // An odd length drops the final byte: length 5 gives 2 shorts from bytes 0 to 3.
        short[] shorts = new short[length / 2];
        for (int i = 0; i < shorts.length; i++) {
            shorts[i] = bytesToShort(byteArray, i * 2);
        }
        return shorts;
    }

    /**
     * 将字节序列（低字节在前）转换为一个int值(32位整数（Integer）)
     */
    public static final int bytesToIntLEAt(byte[] buf, int index) {
        int i = buf[index] & 0xFF;
        int j = buf[index + 1] & 0xFF;
        int k = buf[index + 2] & 0xFF;
        int l = buf[index + 3] & 0xFF;
        return l << 24 | k << 16 | j << 8 | i;
    }

    /**
     * 从index开始读取4个字节（低字节在前），按int位移组合后以long返回
     */
    public static final long bytesToLongAt(byte[] buf, int index) {
        int b0 = buf[index] & 0xFF;
        int b1 = buf[index + 1] & 0xFF;
        // The bytes are combined in int arithmetic and then widened to long, so the value equals
        // what bytesToIntLEAt returns for the same bytes.
        int low = b0 | b1 << 8 | (buf[index + 2] & 0xFF) << 16;
        return (buf[index + 3] & 0xFF) << 24 | low;
    }

    public static final byte[] longToBytes(long l) {
        // Writes l low byte first: 1L gives {0x01, 0, 0, 0, 0, 0, 0, 0}.
        byte[] array = new byte[8];
        array[0] = (byte) l;
        array[1] = (byte) (l >> 8);
        array[2] = (byte) (l >> 16);
        array[3] = (byte) (l >> 24);
        array[4] = (byte) (l >> 32);
        array[5] = (byte) (l >> 40);
        array[6] = (byte) (l >> 48);
        array[7] = (byte) (l >> 56);
        return array;
    }

    /**
     * 将给定的byte数组转换为long类型
     * @param byteArray byte数组
     * @param size 要转换的byte数组的长度（默认从第一个位置开始取数）
     * @return 转换后的long类型
     */
    public static long bytesToLong(byte[] byteArray, int size) {
        // Reverses the caller's array in place, then reads it high byte first, a little-endian
        // read of the first size bytes: {0x01, 0x02} with size 2 gives 513 and leaves the array as
        // {0x02, 0x01}.
        byte[] revertArray = reverseBytes(byteArray, size);
        long number = 0;
        for (int index = 0; index < size; index++) {
            number = (number << 8) | (revertArray[index] & 0xFF);
        }
        return number;
    }

    /**
     * 将字节序列（低字节在前）转换为一个float值
     */
    public static final float bytesToFloatAt(byte[] bytes, int index) {
        int i = bytes[index] & 0xFF;
        int j = bytes[index + 1] & 0xFF;
        int k = bytes[index + 2] & 0xFF;
        int l = bytes[index + 3] & 0xFF;
        return Float.intBitsToFloat(l << 24 | k << 16 | j << 8 | i);
    }

    /**
     * 将字节序列（高字节在前）转换为一个short值(16位整数（Short）)
     */
    public static final short bytesToShortAt(byte[] bytes, int index) {
        // Only the low 8 bits of the unmasked first byte survive the shift and short cast, so
        // {0x12, 0x34} gives 0x1234 and {0xFF, 0xFE} gives -2.
        return (short) (((int) bytes[index + 0] << 8) | (bytes[index + 1] & 0xFF));
    }

    /**
     * 返回指定位置的byte
     */
    public static final byte byteAt(byte[] buf, int index) {
        return buf[index];
    }

}
