/*
 * Writes decoded cloud video and audio frames into a temporary MP4 file through Mp4Core, then
 * copies that file to a chosen path on request. Callers call prepareVideo with a first video
 * frame, then startRecording, then writeVideoFrame and writeAudioFrame, and finally
 * finishRecording. saveToSdCard works only after a finish that produced a non-empty file. A
 * nonzero mp4Handle marks an open writer and is what isRecording reports. A nonzero mjpegHandle
 * switches every write and the finish to the scaled path, where frames are first decompressed to
 * YUV. The lock keeps frame writes and finishRecording from running at the same time on the shared
 * handles.
 */
package com.brirolin.module.media.play.decoration;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.core.content.ContextCompat;

import app.storage.file.StorageUtils;

import com.brirolin.core.video.Mp4Core;
import com.brirolin.core.video.YuvPic;
import com.brirolin.core.video.mjpeg.MjpegJid;
import com.tg.appcommon.android.TgLogger;
import com.tg.data.http.entity.AVFrames;
import com.tg.data.media.G711Code;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 负责影视录制逻辑
 */
public class MediaRecorder {

    /** mp4内容写入锁 */
    private final Lock lock = new ReentrantLock();

    /** 录像 handle */
    private long mp4Handle = 0;
    /**
     * Nonzero only after prepareVideo has created an MJPEG decoder for codec 79 or 10;
     * finishRecording resets it to zero.
     */
    private long mjpegHandle = 0;

    private final Context context;

    /** 录像编码类型 */
    private int codecType;
    /** 录像视频临时文件 */
    private File cacheFile;

    /** 录像结束标记 */
    private boolean recordFinished = false;
    /** 是否保存中标记 */
    private boolean saving = false;
    /** 当前窗口是否处于mjpeg解码模式 */
    private boolean mjpegMode = false;
    /** 设备视频分辨率 */
    private int videoWidth = 1080;
    /** 设备视频分辨率 */
    private int videoHeight = 720;

    public MediaRecorder(Context context) {
        this.context = context;
        // Every recording goes to this one fixed cache file, so a new startRecording replaces the
        // previous take unless that take was copied out first.
        cacheFile = new File(StorageUtils.getStorageFile(context, "video_record_temp.mp4").getAbsolutePath());
    }

    /**
     * 复制文件
     *
     * @param srcFile 源文件
     * @param destFile 目标文件
     * @return 复制是否成功
     */
    public static boolean copyFile(File srcFile, File destFile) {

        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        try {
            try {
                in = new BufferedInputStream(new FileInputStream(srcFile));
                out = new BufferedOutputStream(new FileOutputStream(destFile));
                // Copies in 5 KB chunks until read returns -1. An empty source yields an empty
                // target and still returns true.
                byte[] buffer = new byte[5 * 1024];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                out.flush();
            } catch (Throwable e) {
                /* 出错时关闭已打开的流后再抛出 */
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
                // Rethrowing sends the error to the outer catch, which logs it and returns false,
                // so callers never see the exception.
                throw e;
            }
            in.close();
            out.close();
            return true;
        } catch (Throwable e) {
            TgLogger.infoWithProcess("MediaScreenRecord", "copyFile: err " + e);
            return false;
        }
    }

    public void prepareVideo(AVFrames frames) {
        // Mp4Core.init is called on every prepare. The codec type is recorded before the early
        // return, so a later frame can still change it.
        Mp4Core.init();
        int codeType = frames.getMediaCodec();

        setCodecType(codeType);

        // An existing decoder is reused, and this frame is not decoded again.
        if (mjpegHandle != 0) {
            return;
        }
        if (codeType == 79 ||
                codeType == 10) {
            mjpegHandle = MjpegJid.create();
            if (mjpegHandle != 0) {
                YuvPic yuvPic = MjpegJid.decompressToYuv(mjpegHandle, frames.getFlags(), frames.getData(), frames.getData().length);
                // The decoded picture size is taken only when both dimensions are zero. The
                // 1080x720 defaults, or sizes set through the setters, are otherwise kept.
                if (yuvPic != null && videoWidth == 0 && videoHeight == 0) {
                    videoWidth = yuvPic.width;
                    videoHeight = yuvPic.height;
                }
            }
        }
    }

    /**
     * 开始录像
     *
     * @return 开始录像是否成功
     */
    public boolean startRecording() {

        // Creates the cache directory if it is missing and removes the previous take, so the
        // writer always starts from an empty file.
        if (cacheFile.getParentFile() != null) {
            if (!cacheFile.getParentFile().exists()) {
                cacheFile.getParentFile().mkdirs();
            }
        }

        if (cacheFile.exists()) {
            TgLogger.infoWithProcess("MediaScreenRecord", "[start] remove exist cache.");
            cacheFile.delete();
        }

        // The scaled writer needs an MJPEG decoder and a known size. Otherwise frames are written
        // as they are, with the mapped codec type.
        if (mjpegHandle == 0 || videoWidth == 0 || videoHeight == 0) {
            mp4Handle = Mp4Core.begin(cacheFile.getAbsolutePath(), codecType);
        } else {
            mp4Handle = Mp4Core.scaleBegin(cacheFile.getAbsolutePath(), videoWidth, videoHeight);
        }

        /* 重置状态 */
        recordFinished = false;
        TgLogger.infoWithProcess("MediaScreenRecord", "[start] started, recordIndex = " + mp4Handle);
        // A zero handle means Mp4Core did not open the file, and isRecording then stays false.
        return mp4Handle != 0;
    }

    /**
     * 将帧的媒体编码类型映射为 mp4 写入所用的编码类型
     */
    public void setCodecType(int codeType) {

        // Example: frame codec 80 is written as 13, 78 as 1 and 79 as 12. Codec 10 stays 10 and
        // also sets MJPEG mode, and any other value passes through unchanged.
        if (codeType == 80) {
            this.codecType = 13;
        } else if (codeType == 78) {
            this.codecType = 1;
        } else if (codeType == 79) {
            this.codecType = 12;
        } else if (codeType == 10) {
            this.codecType = 10;
            mjpegMode = true;
        } else {
            this.codecType = codeType;
        }
    }

    /**
     * 停止录像
     *
     * @return 停止录像是否成功
     */
    public boolean finishRecording() {

        TgLogger.infoWithProcess("MediaScreenRecord", "[finish] ");

        lock.lock();
        // The decoder is freed first, but the field keeps its value until the end of this method,
        // so the check below still selects scaleEnd for an MJPEG recording.
        if (mjpegHandle != 0) {
            MjpegJid.destroy(mjpegHandle);
        }

        if (mp4Handle != 0 && cacheFile != null) {

            if (mjpegHandle != 0) {
                Mp4Core.scaleEnd(mp4Handle);
            } else {
                Mp4Core.end(mp4Handle);
            }

            TgLogger.infoWithProcess("MediaScreenRecord", "finishMp4Writer: mp4 writer end on file = " + cacheFile);

            // A missing or zero-length file after closing counts as a failed recording, and
            // recordFinished stays false as startRecording set it.
            if (cacheFile.exists() && cacheFile.length() > 0) {

                TgLogger.infoWithProcess("MediaScreenRecord", "finishMp4Writer: cache file ok, notify write success");

                /* 通知录像完成 */
                recordFinished = true;

                /* 录像文件通知系统更新媒体库 */
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri uri = Uri.fromFile(cacheFile);
                intent.setData(uri);
                context.sendBroadcast(intent);

                /* 保存成功 */
                mp4Handle = 0;
                mjpegHandle = 0;
                lock.unlock();
                return true;
            } else {
                mp4Handle = 0;
                TgLogger.infoWithProcess("MediaScreenRecord", "finishMp4Writer: file not exist");
            }
        }
        // Both return paths clear the handles and release the lock, so the recorder can be
        // prepared and started again afterwards.
        mp4Handle = 0;
        mjpegHandle = 0;
        lock.unlock();

        return false;
    }

    /**
     * 保存到 SD 卡
     *
     * @return 是否保存成功
     */
    public boolean saveToSdCard(String targetFileDir) {

        // Refuses to copy before a successful finish or while a copy is already running. The
        // saving flag is cleared on every exit after it has been set.
        if (!recordFinished) {
            return false;
        }

        if (saving) {
            return false;
        }

        boolean hasWriteExtraStoragePermission = ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        if (!hasWriteExtraStoragePermission) {
            TgLogger.infoWithProcess("MediaScreenRecord", "[saveMainScreenshot] permission WRITE_EXTERNAL_STORAGE not granted !");
            return false;
        }
        saving = true;

        // targetFileDir is used as the full path of the destination file; only its parent
        // directories are created.
        File sdCardDir = new File(targetFileDir);
        if (sdCardDir.getParentFile() != null) {
            if (!sdCardDir.getParentFile().exists()) {
                sdCardDir.getParentFile().mkdirs();
            }
        }

        TgLogger.infoWithProcess("MediaScreenRecord", "saveVideoToSdCard: getInstance code:" + codecType);
        File sdCardVideoFile = new File(targetFileDir);
        boolean ret = copyFile(cacheFile, sdCardVideoFile);

        TgLogger.infoWithProcess("MediaScreenRecord", "saveVideoToSdCard: ret = " + ret);
        TgLogger.infoWithProcess("MediaScreenRecord", "saveVideoToSdCard: sdCardVideoFile = " + sdCardVideoFile);
        if (!ret) {
            saving = false;
            return false;
        }

        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(sdCardVideoFile);
        intent.setData(uri);
        context.sendBroadcast(intent);

        saving = false;
        return true;
    }

    /**
     * 开始录像写入视频帧内容
     *
     * @param frames 视频帧
     */
    public void writeVideoFrame(AVFrames frames) {

        /* 加锁 */
        lock.lock();
        {
            int mediaCodec = frames.getMediaCodec();
            // Frames that arrive before startRecording or after finishRecording are dropped, as
            // are frames with codec 0.
            if (mp4Handle != 0 && mediaCodec != 0) {
                if (mediaCodec == 10 ||
                        mediaCodec == 79) {
                    // MJPEG frames are decompressed to YUV and written through the scaled writer;
                    // without a decoder they are skipped.
                    if (mjpegHandle != 0) {
                        YuvPic pic = MjpegJid.decompressToYuv(mjpegHandle, frames.getFlags(), frames.getData(), frames.getData().length);
                        if (pic != null) {
                            Mp4Core.scaleWriteVideo(mp4Handle, pic, frames.getTimestamp());
                        }
                    }
                } else {
                    // The timestamp is narrowed to int for this call, unlike on the scaled path.
                    Mp4Core.writeVideo(mp4Handle, frames.getData(), frames.getData().length, (int) frames.getTimestamp(), frames.getFlags());
                }
            }
        }
        /* 解锁 */
        lock.unlock();
    }

    /**
     * 开始录像写入音频内容
     *
     * @param frames 音频帧
     */
    public void writeAudioFrame(AVFrames frames) {

        /* 加锁 */
        lock.lock();
        {
            // Unlike writeVideoFrame, this method accepts a null frame and does nothing with it.
            boolean canWrite = frames != null && mp4Handle != 0;
            if (canWrite) {
                if (!frames.isAudioAac()) {
                    /* 非AAC音频按 G711a 解码为 pcm */
                    int dataSize = frames.getData().length;
                    // G.711a stores one sample per byte, so a 160-byte frame becomes 160 16-bit
                    // samples and then 320 little-endian bytes.
                    short[] pcm = new short[dataSize];
                    G711Code.G711aDecoder(pcm, frames.getData(), dataSize);
                    byte[] converted = new byte[dataSize * 2];
                    ByteBuffer.wrap(converted).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(pcm);
                    // The converted PCM replaces the frame's own data, so the caller's AVFrames
                    // object is changed.
                    frames.setData(converted);
                }
                // Audio follows the same scaled-or-plain split as the video writes, keyed on the
                // MJPEG decoder.
                if (mjpegHandle != 0) {
                    Mp4Core.scaleWriteAudioBytes(mp4Handle, frames.getData(), frames.getTimestamp());
                } else {
                    Mp4Core.writeAudioBytes(mp4Handle, frames.getData(), frames.getTimestamp());
                }
            }
        }
        /* 解锁 */
        lock.unlock();
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public boolean isRecordFinished() {
        return recordFinished;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    /**
     * True from a successful startRecording until finishRecording clears the handle.
     */
    public boolean isRecording() {
        return mp4Handle != 0;
    }
}
