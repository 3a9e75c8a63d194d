/*
 * Reads and writes a little-endian binary format over streams. Ints take 4 bytes and longs take 8.
 * A string is an 8-byte byte length followed by its UTF-8 bytes. A string map is a 4-byte entry
 * count followed by key and value strings in turn. Each reader consumes exactly what its writer
 * produced, so values must be read back in the order they were written.
 */
package com.tg.appcommon.android;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class StreamCodec {

    /**
     * Copies the stream into a byte array until read returns zero or -1. If reading throws, the
     * exception is printed and null is returned.
     */
    public static byte[] readStreamToBytes(InputStream is) throws IOException {
        final int nChunkSize = 0x400;
        byte[] streamBytes = null;
        byte[] buffer = new byte[nChunkSize];
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            int nLen;
            while (true) {
                if ((nLen = is.read(buffer, 0, 100)) <= 0) {
                    break;
                }
                byteArrayOutputStream.write(buffer, 0, nLen);
            }
            streamBytes = byteArrayOutputStream.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return streamBytes;
    }

    /**
     * A null map is written as count 0 and read back as an empty map, so null and empty can't be
     * told apart after a round trip.
     */
    public static void writeStringMap(Map<String, String> map, OutputStream os) throws IOException {
        if (map != null) {
            writeInt(os, map.size());
            Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                writeString(os, entry.getKey());
                writeString(os, entry.getValue());
            }
        } else {
            writeInt(os, 0);
        }
    }

    /**
     * Lowest byte first: 0x01020304 is written as 04 03 02 01.
     */
    public static void writeInt(OutputStream os, int v) throws IOException {
        os.write((v >> 0) & 0xFF);
        os.write((v >> 8) & 0xFF);
        os.write((v >> 16) & 0xFF);
        os.write((v >> 24) & 0xFF);
    }

    /**
     * The length is the UTF-8 byte count, not the character count: "é" is one character but writes
     * length 2 followed by two bytes.
     */
    public static void writeString(OutputStream os, String v) throws IOException {
        byte[] buffer = v.getBytes("UTF-8");
        writeLong(os, buffer.length);
        os.write(buffer, 0, buffer.length);
    }

    public static int readInt(InputStream is) throws IOException {
        // Rebuilds writeInt's byte order. A stream that ends early throws EOFException rather than
        // yielding a partial value.
        return (readUnsignedByte(is) << 0) | (readUnsignedByte(is) << 8) | (readUnsignedByte(is) << 16) | (readUnsignedByte(is) << 24);
    }

    public static String readString(InputStream is) throws IOException {
        long v = readLong(is);
        byte[] buffer = readFully(is, (int) v);
        return new String(buffer, "UTF-8");
    }

    /**
     * Zero entries gives the shared immutable empty map; any other count gives a HashMap. Keys and
     * values are interned, and a repeated key keeps its last value.
     */
    public static Map<String, String> readStringMap(InputStream is) throws IOException {
        int v = readInt(is);
        Map<String, String> map;
        if (v == 0) {
            map = Collections.emptyMap();
        } else {
            map = new HashMap<>(v);
        }

        for (int i = 0; i < v; ++i) {
            String key = readString(is).intern();
            String value = readString(is).intern();
            map.put(key, value);
        }

        return map;
    }

    public static long readLong(InputStream is) throws IOException {
        return
                ((readUnsignedByte(is) & 0xFFL) << 0) |
                        ((readUnsignedByte(is) & 0xFFL) << 8) |
                        ((readUnsignedByte(is) & 0xFFL) << 16) |
                        ((readUnsignedByte(is) & 0xFFL) << 24) |
                        ((readUnsignedByte(is) & 0xFFL) << 32) |
                        ((readUnsignedByte(is) & 0xFFL) << 40) |
                        ((readUnsignedByte(is) & 0xFFL) << 48) |
                        ((readUnsignedByte(is) & 0xFFL) << 56);
    }

    public static void writeLong(OutputStream os, long v) throws IOException {
        os.write((byte) (v >>> 0));
        os.write((byte) (v >>> 8));
        os.write((byte) (v >>> 16));
        os.write((byte) (v >>> 24));
        os.write((byte) (v >>> 32));
        os.write((byte) (v >>> 40));
        os.write((byte) (v >>> 48));
        os.write((byte) (v >>> 56));
    }

    /**
     * Turns the -1 end marker into EOFException, so multi-byte reads never mix -1 into a value.
     */
    public static int readUnsignedByte(InputStream is) throws IOException {
        int b = is.read();
        if (b == -1) {
            throw new EOFException();
        }
        return b;
    }

    /**
     * Loops because a single read may return fewer bytes than requested. Ending before length
     * bytes throws IOException reporting both counts.
     */
    public static byte[] readFully(InputStream is, int length) throws IOException {
        byte[] buffer = new byte[length];
        int offset = 0;
        while (offset < length) {
            int n = is.read(buffer, offset, length - offset);
            if (n == -1) {
                break;
            }
            offset += n;
        }
        if (offset != length) {
            throw new IOException("Expected " + length + " bytes, read " + offset + " bytes");
        }
        return buffer;
    }

    public static InputStream toInputStream(byte[] bytes) {
        return new ByteArrayInputStream(bytes);
    }

}
