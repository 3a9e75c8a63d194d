/*
 * Decodes H.264 or HEVC frames with Android MediaCodec and renders them straight onto a display
 * Surface. An initMediaSync overload supplies the surface and its size. initMediaCodec then has
 * createByCodec choose a platform or Google software decoder, configures and starts it, and calls
 * the base class's initThread and startVideo. videoSync hands each frame to mediaCodecBuffer,
 * which queues the frame and drains ready output onto the surface. Output format changes update
 * alignWidth/alignHight and notify formatChangedListener. stop() stops and releases the codec and
 * any Surface this class created.
 */
package com.tg.data.media;

import com.brirolin.base.toolkit.DeviceUtils;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;

import com.brirolin.base.toolkit.ActivityUtils;
import com.tg.appcommon.android.TgLogger;
import com.tg.data.http.entity.AVFrames;

import java.io.IOException;
import java.nio.ByteBuffer;

public class DefaultVideoDecoder extends VideoDecoder {

    private static final String TAG = "MediaSync2";
    /**
     * Identity string of this instance, logged so that messages from several decoders can be told
     * apart.
     */
    private String name = this.toString();
    private static final String MEDIA_FORMAT_KEY_STRIDE = "stride";
    private static final String MEDIA_FORMAT_KEY_CROP_LEFT = "crop-left";
    private static final String MEDIA_FORMAT_KEY_CROP_RIGHT = "crop-right";
    private static final String MEDIA_FORMAT_KEY_CROP_BOTTOM = "crop-bottom";
    private static final String MEDIA_FORMAT_KEY_CROP_TOP = "crop-top";
    private static final String MEDIA_FORMAT_KEY_SLICE_HEIGHT = "slice-height";

    /**
     * Creates mMediaCodec for the MIME type. isFallbackDecoder is false on the first attempt and
     * true on the retry after a configure failure, and for most paths the retry flips the choice.
     * The user's soft-decoder setting overrides everything and always selects the Google software
     * decoder.
     */
    private void createByCodec(String codec, int nCodecId, boolean isFallbackDecoder) throws IOException {
        boolean isNeedFallbackDecoder = false;
        MediaCodecInfo codecInfo = selectCodec(codec);
        if (codecInfo == null) {
            // No platform decoder lists this MIME type, so the first attempt goes to the Google
            // decoder and the retry to createDecoderByType.
            isNeedFallbackDecoder = !isFallbackDecoder;
        } else {
            String codecName =  codecInfo.getName().toLowerCase();
            TgLogger.debugLegacy("mMediaCodec codecInfo ======"+codecName);
            if (isH264(nCodecId)){
                isNeedFallbackDecoder = useGoogleH264(codecName);
            }else {
                if (codecName.contains("mtk")){
                    // Because && binds tighter than ||, this holds for an old MTK device at or
                    // below O_MR1, or for any device at or below N_MR1.
                    if (ActivityUtils.isOldMtkDevice() && Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1 || Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1){
                        isNeedFallbackDecoder = !isFallbackDecoder;
                    }else {
                        isNeedFallbackDecoder = isFallbackDecoder;
                    }
                }else {
                    if (useGoogleHevc(codecName) || DeviceUtils.isHuawei() || ActivityUtils.isMeizuDevice()){
                        isNeedFallbackDecoder = !isFallbackDecoder;
                    }else {
                        isNeedFallbackDecoder = isFallbackDecoder;
                    }
                }
                // A HEVC fallback is only kept when a Google HEVC decoder is actually listed on
                // the device; otherwise the platform decoder is used.
                isNeedFallbackDecoder = isSupportGoogleH265() && isNeedFallbackDecoder;
            }
        }
        boolean useSoftDecoder = MediaDecoderConfig.getInstance().isUseSoftDecoder();
        if (isNeedFallbackDecoder || useSoftDecoder) {
            String name;
            if (isH264(nCodecId)) {
                name = "OMX.google.h264.decoder";
            } else {
                name = "OMX.google.hevc.decoder";
            }
            TgLogger.debugLegacy("mMediaCodec 1111 ======"+name);
            mMediaCodec = MediaCodec.createByCodecName(name);

        } else {
            // createDecoderByType may pick a different component than selectCodec found; the
            // actual name is logged below.
            mMediaCodec = MediaCodec.createDecoderByType(codec);
            TgLogger.debugLegacy("mMediaCodec 2222 ====== "+mMediaCodec.getCodecInfo().getName());
        }
    }
    
    /**
     * Lowercased platform codec names for which H.264 decoding goes to the Google software
     * decoder; the answer does not depend on the attempt.
     */
    private boolean useGoogleH264(String codecName) {
        switch (codecName) {
            case "omx.exynos.avc.encoder":
                return true;
        }
        return false;
    }

    /**
     * Lowercased codec names that, like Huawei and Meizu devices, send HEVC to the Google decoder
     * on the first attempt.
     */
    private boolean useGoogleHevc(String codecName) {
        switch (codecName) {
            case "omx.sprd.h265.encoder":
            case "omx.exynos.hevc.encoder":
            case "omx.exynos.hevc.dec":
            case "omx.sprd.hevc.decoder":
            case "c2.qti.hevc.encoder":
                return true;
        }
        return false;
    }
    /**
     * The configure size comes from the surface, not the stream; the decoder reports the real size
     * later through INFO_OUTPUT_FORMAT_CHANGED. Any failure is caught as Throwable and only
     * logged, so isInit and isStart stay unchanged and playback is not started.
     */
    private void initMediaCodec(Surface surface, int width, int height, int nCodecId) {
        width = toEvenNumber(width);
        height = toEvenNumber(height);

        initThread();

        try {
            // Any codec id that isH264 rejects is treated as HEVC.
            String mime = isH264(nCodecId) ? "video/avc" : "video/hevc";
            createByCodec(mime,nCodecId,false);

            TgLogger.debugLegacy("try configure======"+"w:"+width+" h:"+height);
            MediaFormat mediaFormat = MediaFormat.createVideoFormat(mime, width, height);

            // If configure or start fails, the decoder is recreated once with the opposite
            // preference and configured again. A second failure is logged and aborts the init.
            try {
                mMediaCodec.configure(mediaFormat, surface, null, 0);
                mMediaCodec.start();
            } catch (Exception e) {
                try {
                    TgLogger.debugLegacy("IllegalArgumentException ======[1] "+e.getMessage());
                    mMediaCodec.release();
                    createByCodec(mime,nCodecId,true);
                    mMediaCodec.configure(mediaFormat, surface, null, 0);
                    mMediaCodec.start();
                } catch (Exception e1) {
                    TgLogger.debugLegacy("IllegalArgumentException ======[2] "+e1.getMessage());
                    throw e1;
                }
            }
            TgLogger.debugLegacy(TAG + " initMediaSync " + mime+" "+mMediaCodec.getCodecInfo().getName()+ " name: "+name);
            // These flags are set only after start() succeeded; mediaCodecBuffer ignores frames
            // until isStart is true.
            isInit = true;
            isStart = true;
            startVideo();
        } catch (Throwable e) {
            TgLogger.error(TAG, " initMediaCodec e " + e.getMessage());
            e.printStackTrace();
        }
    }

    private boolean isH264(int nCodecId) {
        // 78 on device channels; 1 is H.264 in the relay's numbering
        return nCodecId == 78 || nCodecId == 1;
    }

    private MediaCodec mMediaCodec;
    private Surface mSurface;
    private ByteBuffer[] outputBuffers;
    private MediaFormat outputFormat;
    public static final int VIDEO_BUFFER_SIZE_CAR = 60;

    /**
     * Only selectColorFormat consults this.
     */
    private static boolean isRecognizedFormat(int colorFormat) {
        switch (colorFormat) {
            case 0x00000014: // COLOR_FormatYUV420PackedPlanar
            case 0x00000015: // COLOR_FormatYUV420SemiPlanar
            case 0x7f000100: // COLOR_TI_FormatYUV420PackedSemiPlanar
            case 0x7f420888: // COLOR_FormatYUV420Flexible
            case 0x7fa30c00: // COLOR_QCOM_FormatYUV420SemiPlanar
                return true;
            default:
                return false;
        }
    }

    /**
     * A frame is queued only if an input buffer frees up within 10 µs; otherwise it is dropped
     * without being recorded, but output is still drained.
     */
    private void mediaCodecBuffer(AVFrames frame) {
        if (mMediaCodec == null) {
            return;
        }
        if (!isStart) {
            return;
        }
        try {
            ByteBuffer[] inputBuffers = mMediaCodec.getInputBuffers();
            int inputIndex = mMediaCodec.dequeueInputBuffer(10);

            TgLogger.debugLegacy("MediaFormat index:" + inputIndex);

            if (inputIndex >= 0) {
                ByteBuffer inputBuffer = inputBuffers[inputIndex];
                inputBuffer.clear();
                byte[] bytes = frame.getData();
                // Assumes the whole frame fits in the codec's input buffer; a larger frame throws
                // and ends in the catch below.
                inputBuffer.put(bytes, 0, bytes.length);

                int flag = 0;
                if (frame.getFlags() == 1) {
                    flag = MediaCodec.BUFFER_FLAG_KEY_FRAME;
                }
                // The presentation time is the arrival time in microseconds, not a timestamp
                // carried by the frame.
                mMediaCodec.queueInputBuffer(inputIndex, 0, bytes.length, System.nanoTime() / 1000, flag);

                recordFile(frame);
            }

            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            // Render every decoded frame that is ready; stop at the first non-frame result
            while (true) {
                // Waits up to 1000 µs per output buffer. Any negative result, such as try-again or
                // buffers-changed, ends this call.
                int outIndex = mMediaCodec.dequeueOutputBuffer(info, 1000);

                if (outIndex < 0) {
                    TgLogger.debugLegacy("MediaFormat outputIndex:" + outIndex);
                    if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        outputFormat = mMediaCodec.getOutputFormat();

                        int width;
                        int height;
                        if (outputFormat.containsKey(MEDIA_FORMAT_KEY_CROP_LEFT)
                                && outputFormat.containsKey(MEDIA_FORMAT_KEY_CROP_RIGHT)
                                && outputFormat.containsKey(MEDIA_FORMAT_KEY_CROP_BOTTOM)
                                && outputFormat.containsKey(MEDIA_FORMAT_KEY_CROP_TOP)) {
                            // Crop bounds are inclusive. For example, crop-left 0 and crop-right
                            // 1919 give width 1920, and crop-top 0 and crop-bottom 1079 give
                            // height 1080.
                            width = outputFormat.getInteger(MEDIA_FORMAT_KEY_CROP_RIGHT) + 1
                                    - outputFormat.getInteger(MEDIA_FORMAT_KEY_CROP_LEFT);
                            height = outputFormat.getInteger(MEDIA_FORMAT_KEY_CROP_BOTTOM) + 1
                                    - outputFormat.getInteger(MEDIA_FORMAT_KEY_CROP_TOP);
                        } else {
                            width = outputFormat.getInteger(MediaFormat.KEY_WIDTH);
                            height = outputFormat.getInteger(MediaFormat.KEY_HEIGHT);
                        }
                        alignWidth = width;
                        alignHight = height;

                        if (formatChangedListener != null) {
                            formatChangedListener.onMediaFormatChanged();
                        }
                        TgLogger.debugLegacy("MediaFormat Width:" + width + " Height:" + height);
                    }
                    return;
                }

                if (isOverScaleFrame & onMediaScaleChangedListener != null) {
                    onMediaScaleChangedListener.onMediaScaleChanged();
                    isOverScaleFrame = false;
                }
                // Passing true renders the buffer to the configured surface instead of just
                // discarding it.
                mMediaCodec.releaseOutputBuffer(outIndex, true);
            }
        } catch (Exception e) {
            // A reset is signalled only when the frame in hand asked for one; other decode errors
            // are just logged.
            if (resetListener != null && frame != null && frame.isPlayerReset()){
                resetListener.onMediaPlayerReset();
            }
            e.printStackTrace();
            TgLogger.error(TAG, name);
        }
    }

    /**
     * Returns the first decoder, in MediaCodecList order, that declares the MIME type
     * (case-insensitive); encoders are skipped. Returns null if none matches.
     */
    private static MediaCodecInfo selectCodec(String mimeType) {
        int numCodecs = MediaCodecList.getCodecCount();

        for (int i = 0; i < numCodecs; ++i) {
            MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
            if (info.isEncoder()) {
                continue;
            }

            String[] types = info.getSupportedTypes();
            for (int j = 0; j < types.length; j++) {
                if (types[j].equalsIgnoreCase(mimeType)) {
                    return info;
                }
            }
        }

        return null;
    }

    /**
     * Returns the first capability color format that isRecognizedFormat accepts, or 0 when none
     * is.
     */
    private static int selectColorFormat(
            MediaCodecInfo codecInfo, String mimeType) {
        MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(mimeType);
        for (int i = 0; i < capabilities.colorFormats.length; i++) {
            int colorFormat = capabilities.colorFormats[i];
            if (isRecognizedFormat(colorFormat)) {
                TgLogger.debugLegacy("OMX colorFormat " + colorFormat);
                return colorFormat;
            }
        }
        return 0;
    }


    /**
     * Rounds the luma stride up to a multiple of 16 and the chroma stride to 16 per 32 pixels of
     * width. For example, width 100 and height 50 give stride 112 and uvStride 64, so 112*50 +
     * 64*50/2*2 = 5600 + 3200 = 8800.
     */
    public int getYuvBuffer(int width, int height) {
        int stride = (int) Math.ceil(width / 16.0) * 16;
        int uvStride = (int) Math.ceil(width / 32.0) * 16;
        return stride * height + uvStride * height / 2 * 2;
    }


    /**
     * No Surface is created here, so stop() leaves the holder's surface alone.
     */
    public synchronized void initMediaSync(SurfaceHolder holder, int nCodecId) {
        initMediaCodec(holder.getSurface(), holder.getSurfaceFrame().width(), holder.getSurfaceFrame().height(), nCodecId);
    }

    @Override
    public void setFrameBufferMin(int frameBufferMin) {
        this.frameBufferMin = frameBufferMin;
        // Only a positive minimum changes frameControltime; zero or a negative value leaves it as
        // it was.
        if (frameBufferMin > 0) {
            frameControltime = 6;
        }
    }

    @Override
    protected void videoSync(AVFrames frame) {
        mediaCodecBuffer(frame);
    }

    @Override
    public void stop() {
        super.stop();
        // release() sits in finally, so the codec is released even if stop() throws.
        if (mMediaCodec != null) {
            try {
                mMediaCodec.stop();
            } catch (Exception e) {
                Log.e(TAG, "stop Exception " + e.getMessage());
                e.printStackTrace();
            } finally {
                mMediaCodec.release();
            }
        }
        if (mSurface != null) {
            mSurface.release();
        }
    }


    /**
     * A frame counts as a key frame exactly when its flags equal 1, matching the flag
     * mediaCodecBuffer passes to the codec.
     */
    @Override
    protected boolean isIFrame(AVFrames frames) {
        return frames.getFlags() == 1;
    }

    @Override
    protected String getTag() {
        return "MediaSync2";
    }

    @Override
    public int getVideoWidth() {
        // Holds the cropped output size recorded at the last format change.
        return alignWidth;
    }

    @Override
    public int getVideoHeight() {
        return alignHight;
    }

    @Override
    public synchronized void initMediaSync(TextureView surface, int nCodecId) {
        super.initMediaSync(surface, nCodecId);
        TgLogger.infoWithProcess("MediaSync2", "[initMediaSync] ");
        // A new Surface wraps the TextureView's SurfaceTexture, and the view's current size is
        // used as the configure size. stop() releases it.
        mSurface = new Surface(surface.getSurfaceTexture());
        initMediaCodec(mSurface, surface.getWidth(), surface.getHeight(), nCodecId);
    }

    /**
     * Unlike selectCodec, this scans encoders too and matches the exact lowercased component name.
     */
    private static boolean isSupportGoogleH265() {
        int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            String codecName = codecInfo.getName().toLowerCase();
            if (codecName.equals("omx.google.hevc.decoder")){
                return true;
            }
        }
        return false;
    }

    /**
     * Unknown formats, including the flexible and QCOM ones that isRecognizedFormat accepts, throw
     * instead of returning.
     */
    private static boolean isSemiPlanarYUV(int colorFormat) {
        switch (colorFormat) {
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar:
                return false;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar:
            case MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar:
                return true;
            default:
                throw new RuntimeException("unknown format " + colorFormat);
        }
    }


    /**
     * Case-insensitive substring match on Build.MANUFACTURER; a null or empty value gives false.
     * isMZ works the same way.
     */
    private static boolean isHW() {
        String manufacturer = Build.MANUFACTURER;
        return !TextUtils.isEmpty(manufacturer) && manufacturer.toUpperCase().contains("HUAWEI");

    }

    private static boolean isMZ() {
        String manufacturer = Build.MANUFACTURER;
        return !TextUtils.isEmpty(manufacturer) && manufacturer.toUpperCase().contains("MEIZU");

    }
}
