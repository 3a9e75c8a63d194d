package com.brirolin.core.video;

/**
 * One decoded picture in planar YUV 4:2:0: the Y, U and V planes with their strides, as the
 * recorder's native writer reads them.
 */
public class YuvPic {
    public byte[] pY;
    public byte[] pU;
    public byte[] pV;
    public int width;
    public int height;
    /**
     * Luma sample count (width x height).
     */
    public int bufferSize;
    public short uYStride;
    public short uUVStride;
    /**
     * Track format the picture is written as (1 H.264, 13 HEVC, 12 MJPEG, 10 JPEG).
     */
    public int fmt;
}
