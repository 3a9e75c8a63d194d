/*
 * Stand-in for the native MJPEG decompressor (libMjpegJid), which can't be had here. It decodes
 * each JPEG with the platform's BitmapFactory and converts the pixels to planar YUV 4:2:0, in the
 * JPEG's own full-range YCbCr, as a JPEG decompressor hands it out.
 */
package com.brirolin.core.video.mjpeg;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.brirolin.core.video.YuvPic;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class MjpegJid {
    private static final AtomicLong NEXT_HANDLE = new AtomicLong(1);
    private static final Set<Long> HANDLES = ConcurrentHashMap.newKeySet();

    public static long create() {
        long handle = NEXT_HANDLE.getAndIncrement();
        HANDLES.add(handle);
        return handle;
    }

    /**
     * Returns null for an unknown handle or bytes that are not a JPEG picture.
     */
    public static YuvPic decompressToYuv(long handle, int flags, byte[] data, int len) {
        if (!HANDLES.contains(handle) || data == null) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, len);
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth() & ~1;
        int height = bitmap.getHeight() & ~1;
        int[] argb = new int[width * height];
        bitmap.getPixels(argb, 0, width, 0, 0, width, height);
        bitmap.recycle();

        YuvPic pic = new YuvPic();
        pic.width = width;
        pic.height = height;
        pic.bufferSize = width * height;
        pic.uYStride = (short) width;
        pic.uUVStride = (short) (width / 2);
        pic.pY = new byte[width * height];
        pic.pU = new byte[width * height / 4];
        pic.pV = new byte[width * height / 4];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = argb[y * width + x];
                int r = (c >> 16) & 0xff;
                int g = (c >> 8) & 0xff;
                int b = c & 0xff;
                pic.pY[y * width + x] = (byte) ((77 * r + 150 * g + 29 * b + 128) >> 8);
                if ((y & 1) == 0 && (x & 1) == 0) {
                    int i = (y / 2) * (width / 2) + x / 2;
                    pic.pU[i] = (byte) (((-43 * r - 85 * g + 128 * b + 128) >> 8) + 128);
                    pic.pV[i] = (byte) (((128 * r - 107 * g - 21 * b + 128) >> 8) + 128);
                }
            }
        }
        return pic;
    }

    public static void destroy(long handle) {
        HANDLES.remove(handle);
    }
}
