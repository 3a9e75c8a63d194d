/*
 * Decodes H.264 or H.265 frames with a named Android software MediaCodec decoder and hands each
 * decoded picture to a listener as copied Y, U and V planes. Media type, width, height and
 * listener must be set before initCodec, then decode is called once per compressed frame, and
 * release comes last. Each decode call queues at most one input frame and then drains every output
 * buffer ready within the timeout, so a picture may come out one or more calls after its input.
 * The listener runs on the thread that called decode.
 */
package com.tg.data.media;

import android.graphics.ImageFormat;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaFormat;

import com.brirolin.core.video.YuvPic;
import com.tg.appcommon.android.TgLogger;
import com.tg.data.http.entity.AVFrames;

import java.io.IOException;
import java.nio.ByteBuffer;

public class YuvDecoder {

    /**
     * A wait of 1000 microseconds, i.e. 1 ms, for both input and output buffers.
     */
    private final static long DEFAULT_TIMEOUT_US = 1000;
    private String TAG = "YuvDecoder";
    /**
     * Reused for every output dequeue; only the index returned with it is used.
     */
    MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    private MediaCodec mCodec;
    private int mediatype;
    private int width;
    private int height;
    private String mimeType;

    private YuvDecoderListener listener;

    /**
     * Each plane is copied into new arrays because the Image is valid only until its output buffer
     * is released right after this call.
     */
    private void getYuvImge(Image image) {
        if (image.getFormat() != ImageFormat.YUV_420_888) {
            TgLogger.error(TAG, "Format not support! only support YUV_420_888");
            return;
        }
        int imageWidth = image.getWidth();
        int imageHeight = image.getHeight();
        TgLogger.debug(TAG, "yuvData>>>> imageWidth:" + imageWidth + " imageHeight:" + imageHeight + " getFormat:" + image.getFormat() + " Timestamp:" + image.getTimestamp());

        Image.Plane[] planes = image.getPlanes();
        ByteBuffer bufferY = planes[0].getBuffer();
        ByteBuffer bufferU = planes[1].getBuffer();
        ByteBuffer bufferV = planes[2].getBuffer();
        // Array sizes come from the buffers' remaining bytes, so any row padding is copied too.
        int lengthY = bufferY.remaining();
        int lengthU = bufferU.remaining();
        int lengthV = bufferV.remaining();

        int yRowStride = planes[0].getRowStride();
        int yPixStride = planes[0].getPixelStride();
        int uvRowStride = planes[1].getRowStride();   // U V 一般是一样的
        int uvPixStride = planes[1].getPixelStride();
        YuvPic yuvPic = new YuvPic();
        yuvPic.pY = new byte[lengthY];
        yuvPic.pU = new byte[lengthU];
        yuvPic.pV = new byte[lengthV];
        bufferY.get(yuvPic.pY);
        bufferU.get(yuvPic.pU);
        bufferV.get(yuvPic.pV);
        yuvPic.height = imageHeight;
        yuvPic.width = imageWidth;
        // Counts luma samples only, e.g. 1280x720 gives 921600.
        yuvPic.bufferSize = imageWidth * imageHeight;
        // Chroma stride in samples: a row stride of 1280 with pixel stride 2 gives 640, while a
        // pixel stride of 1 keeps 1280; the short cast wraps values above 32767.
        yuvPic.uUVStride = (short) (uvRowStride / uvPixStride);
        yuvPic.uYStride = (short) yRowStride;
        if (listener != null) {
            // Image timestamps are in nanoseconds, so dividing by 1000 gives microseconds, e.g.
            // 40000000 becomes 40000.
            listener.decode(yuvPic, image.getTimestamp() / 1000);
        }
    }


    public void decode(AVFrames avFrames) {
        try {
            //Step 1: get an input buffer index, a negative index means no input buffer is available
            int index = mCodec.dequeueInputBuffer(DEFAULT_TIMEOUT_US);
            // If no input buffer frees up within 1 ms the frame is dropped without notice, but
            // output is still drained below.
            if (index >= 0) {
                ByteBuffer inputBuffer = mCodec.getInputBuffer(index);
                if (inputBuffer != null) {
                    inputBuffer.clear();

                    byte[] frameData = avFrames.getData();
                    //把数据从app层传递到framework层
                    inputBuffer.put(frameData, 0, frameData.length);

                    // 把buffer交给codec去解码
                    mCodec.queueInputBuffer(
                            // 提供给codec的索引
                            index,
                            // 偏移offset，告诉codec开始读取数据的位置
                            0,
                            // 这帧数据的长度
                            frameData.length,
                            // 这帧数据的时间戳
                            avFrames.getTimestamp(),
                            // 这帧数据的标志
                            0
                    );
                }
            }
            //Step 2: dequeueOutputBuffer returns the index of a decoded buffer
            int outputIndex = mCodec.dequeueOutputBuffer(bufferInfo, DEFAULT_TIMEOUT_US);
            // Loops until dequeueOutputBuffer returns a negative code; format-change and try-again
            // notices are negative too, so they also end the drain for this call.
            while (outputIndex >= 0) {
                Image image = mCodec.getOutputImage(outputIndex);
                if (image != null) {
                    getYuvImge(image);
                }
                // Released without rendering, so the buffer returns to the codec for reuse.
                mCodec.releaseOutputBuffer(outputIndex, false);
                outputIndex = mCodec.dequeueOutputBuffer(bufferInfo, DEFAULT_TIMEOUT_US);
            }
        } catch (Exception e) {
            // Any failure, including a call after release when mCodec is null, is printed and
            // ignored, so callers never see decode errors.
            e.printStackTrace();
        }
    }

    /**
     * @return false when the named software decoder can't be created
     */
    public boolean initCodec() {
        try {
            mimeType = MediaFormat.MIMETYPE_VIDEO_AVC;
            String codecName = "OMX.google.h264.decoder";

            // Only media type 13 selects HEVC; any other value keeps H.264.
            if (mediatype == 13) {
                mimeType = MediaFormat.MIMETYPE_VIDEO_HEVC;
                codecName = "OMX.google.hevc.decoder";
            }

            mCodec = MediaCodec.createByCodecName(codecName);
            TgLogger.infoWithProcess(TAG, "mediatype " + mimeType + " codesName " + codecName);
            MediaFormat mFormat = MediaFormat.createVideoFormat(mimeType, width, height);
            // No surface is given, so output stays in buffers that getOutputImage can read.
            mCodec.configure(mFormat, null, null, 0);
            mCodec.start();
        } catch (IOException e) {
            // Only an IOException turns into false; other exceptions from configure or start reach
            // the caller.
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public void release() {

        // A second call does nothing because the codec field is cleared after release.
        if (mCodec != null) {
            mCodec.stop();
            mCodec.release();
            mCodec = null;
        }
    }


    public void setHeight(int height) {
        this.height = height;
    }

    public void setListener(YuvDecoderListener listener) {
        this.listener = listener;
    }

    public void setMediatype(int mediatype) {
        this.mediatype = mediatype;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public interface YuvDecoderListener {
        void decode(YuvPic yv12Pic, long timestamp);
    }
}
