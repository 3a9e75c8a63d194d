/*
 * Records live audio and video frames into a timestamped MP4 under DCIM through one shared
 * instance, passing each frame to a recorder chosen at init. Callers set size and scaling first,
 * then call init to name the file and open the recorder, and start to enable writing. Frames then
 * go through writeVideo and writeAudio until end closes the recording. The first accepted video
 * frame fixes the start timestamp, and audio that arrives before it is dropped. A ReentrantLock
 * guards the recording flags and the recorder calls, so end cannot clear them in the middle of a
 * write.
 */
package com.tg.data.media;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.brirolin.base.toolkit.FileUtils;
import com.brirolin.base.toolkit.ThreadUtils;
import com.brirolin.core.video.Mp4Core;
import com.tg.appcommon.android.TgLogger;
import com.tg.data.http.entity.AVFrames;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class VideoFileRecorder {
    private static final String TAG = "VideoFileRecorder";
    /**
     * volatile makes the double-checked creation in getInstance publish a fully built object to
     * other threads.
     */
    private static volatile VideoFileRecorder recorder;

    public static VideoFileRecorder getInstance() {
        if (recorder == null) {
            synchronized (VideoFileRecorder.class) {
                if (recorder == null) {
                    recorder = new VideoFileRecorder();
                }
            }
        }
        return recorder;
    }

    /**
     * Held around every recorder write and around the flag reset in end, so a write and the
     * shutdown never interleave.
     */
    private Lock lock = new ReentrantLock();
    private boolean mRecordStarted;
    /**
     * Handle returned by the recorder's begin; 0 means no recording is open, and both write
     * methods check it.
     */
    private long recordIndex;

    /**
     * Timestamp of the first video frame written; 0 means none yet, and writeAudio returns early
     * while it is 0.
     */
    private long recordStartTimestamp = 0;
    private long recordDuration = 0;
    private int audioType = 0;
    private boolean isScaleVideo = false;
    private boolean isWriteEmptyAudio = false;
    private int witdh;
    private int height;

    private int fmt;

    private int scaleWitdh;
    private int scaleHeight;

    private String saveFile;// 存储文件

    private VideoFileRecorderListener listener;

    /**
     * Set by init and kept after end, so it still names the last file after the recording closes.
     */
    public String getSaveFile() {
        return saveFile;
    }

    private VideoFileRecorder() {
    }


    /**
     * G711 16k 转 8k
     *
     * @param data 16k 音频数据
     * @return 8k 音频数据
     */
    private byte[] G711Resample16kTo8k(byte[] data) {
        // Output is half the input length: every second sample, input b0..b7 gives b0,b2,b4,b6.
        // An odd trailing input byte is dropped.
        byte[] audio = new byte[data.length / 2];

        for (int i = 0; i < audio.length; i++) {
            audio[i] = data[i * 2];
        }
        return audio;
    }

    public static File getDiskFileDir(Context context, String type) {
        String cachePath;
        // Uses app-specific external storage when media is mounted or not removable and the
        // directory is available, otherwise internal files.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            File externalDir = context.getExternalFilesDir(null);
            cachePath = externalDir != null ? externalDir.getPath() : context.getFilesDir().getPath();
        } else {
            cachePath = context.getFilesDir().getPath();
        }
        return new File(cachePath + File.separator + type);
    }

    /**
     * Returns true only when durationMs is positive, and then announces the file to the media
     * scanner; a zero or negative duration deletes the file and returns false. With no open
     * recording it does nothing and returns false.
     */
    public boolean end(final Context context, final long durationMs) {
        boolean isHasCacheVideo = false;
        // Acts only on a successfully begun recording. Flags are cleared before the
        // listener ends, so the write methods return early from here on.
        if (!TextUtils.isEmpty(saveFile) && recordIndex != 0) {
            lock.lock();
            mRecordStarted = false;
            recordIndex = 0;
            lock.unlock();
            // Copied to a local so the background task ends this recorder even if a later init
            // replaces the field.
            final VideoFileRecorderListener endingListener = listener;
            // The recorder is closed on a ThreadUtils worker, so end may return before the file is
            // finished.
            ThreadUtils.execute(() -> endingListener.end());
            if (durationMs > 0) {
                isHasCacheVideo = true;
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri uri = Uri.fromFile(new File(saveFile));
                mediaScanIntent.setData(uri);
                context.sendBroadcast(mediaScanIntent);

            } else {
                FileUtils.deleteFileIfExists(saveFile);
            }
        }
        return isHasCacheVideo;
    }

    /**
     * Uses a scaling recorder when isScale holds, otherwise the base recorder. Media types 80 and
     * 78 get VideoFileScaleRecorder and all others the JPG variant; e.g. init(80) after 1280x720
     * was set gives a VideoFileScaleRecorder sized 1280x720, or sized from scaleWitdh and
     * scaleHeight when setScaleVideo(true) was called.
     */
    private void useFFmpegRecorder(final int mediaType) {
        if (isScale()) {
            VideoFileScaleRecorder videoRecorder = null;
            if (mediaType != 80 && mediaType != 78) {
                videoRecorder = new VideoFileScaleJpgRecorder();
            } else {
                videoRecorder = new VideoFileScaleRecorder();
            }

            // 设置录像的宽高信息
            if (isScaleVideo) {
                videoRecorder.setHeight(scaleHeight);
                videoRecorder.setWitdh(scaleWitdh);
            } else {
                videoRecorder.setHeight(height);
                videoRecorder.setWitdh(witdh);
            }

            listener = videoRecorder;
        } else {
            listener = new VideoFileBaseRecorder();
        }
    }

    /**
     * 创建录像文件
     *
     * @param mediaType 媒体类型
     */
    public boolean init(final int mediaType) {
        boolean isSucess = false;
        String time = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
        String path = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM;
        // The name is DCIM/videoRecord, then the 17-digit millisecond time stamp, then .mp4.
        saveFile = String.format("%s/videoRecord%s.mp4", path, time);
        Mp4Core.init();//初始化库
        // Maps the caller's media type to the recorder format; e.g. 80 becomes 13, which later
        // makes YuvDecoder pick the HEVC decoder.
        fmt = videoType(mediaType);

        if (MediaDecoderConfig.getInstance().isUseFFmpegRecorder()) {
            useFFmpegRecorder(mediaType);
        } else {
            listener = new VideoFileMp4WriterRecorder();
        }
        // A return of 0 means the recorder failed to open; init then returns false and both write
        // methods stay disabled.
        recordIndex = listener.begin(saveFile, fmt);
        TgLogger.infoWithProcess(TAG, "name:" + listener.getName() + " recordIndex:" + recordIndex);
        mRecordStarted = false; // 开启录像的时候，初始化标志之
        isWriteEmptyAudio = false;
        // Cleared so the next recording takes its start time from its own first video frame.
        recordStartTimestamp = 0;
        if (recordIndex != 0) {
            isSucess = true;
            lock.lock();
            recordDuration = 0;
            lock.unlock();
        }
        return isSucess;
    }

    /**
     * @param height 视频的高，只设置一次
     */
    public void setHeight(int height) {
        // Only the first nonzero value sticks: setHeight(720) followed by setHeight(1080) keeps
        // 720, while setHeight(0) leaves it open.
        if (this.height != 0) return;
        this.height = height;
    }

    /**
     * @param witdh 视频的宽，只设置一次
     */
    public void setWitdh(int witdh) {
        // Follows the same first-nonzero rule as setHeight; both must be nonzero for isScale to
        // pick the scaling recorder.
        if (this.witdh != 0) return;
        this.witdh = witdh;
    }


    /**
     * 写音频
     *
     * @param avFrames 音频帧
     */
    public void writeAudio(AVFrames avFrames) {
        // Checked without the lock for a quick exit, and again under the lock because end may
        // clear the flags in between.
        if (null == avFrames
                || recordIndex == 0
                || !mRecordStarted || recordStartTimestamp == 0) {
            return;
        }
        audioType = avFrames.getFlags();
        byte[] audio = avFrames.getData();
        if (audioType == 10) { // 16k 音频重采样为 8k
            audio = G711Resample16kTo8k(audio);
            // The frame keeps the 8k data, so the recorder receives the halved buffer.
            avFrames.setData(audio);
        }
        lock.lock();
        if (recordIndex == 0 || !mRecordStarted) {
            lock.unlock();
            return;
        }
        // Used only in the log line; the recorder gets the frame's own timestamp.
        int diffTime = (int) (avFrames.getTimestamp() - recordStartTimestamp);
        TgLogger.debug(TAG, " writeAudio  getTimestamp:" + avFrames.getTimestamp() + " recordStartTimestamp：" + recordStartTimestamp + " diffMs：" + diffTime);
        int ret = listener.writeAudio(avFrames);
        isWriteEmptyAudio = true;
        lock.unlock();
        TgLogger.debug(TAG, " writeAudio  getTimestamp:" + avFrames.getTimestamp() + " size " + audio.length + " ret:" + ret);
    }

    /**
     * 写视频
     *
     * @param avFrames 视频帧
     */
    public void writeVideo(AVFrames avFrames) {
        // Frames whose codec field is 0 are ignored.
        int sCodectype = avFrames.getMediaCodec();
        if (recordIndex == 0 || sCodectype == 0 || !mRecordStarted) {
            return;
        }
        lock.lock();
        if (recordIndex == 0 || !mRecordStarted) {
            lock.unlock();
            return;
        }
        // The first video frame written after start sets the start time that writeAudio waits for.
        if (recordStartTimestamp == 0) {
            recordStartTimestamp = avFrames.getTimestamp();
        }
        listener.writeVideo(avFrames);
        if (!(listener instanceof VideoFileScaleRecorder)) {
            TgLogger.debug(TAG, listener.getName() + " writeVideo  getTimestamp:" + avFrames.getTimestamp() + " Flags " + avFrames.getFlags());
        }
        lock.unlock();
    }

    /**
     * 是否需要scale
     */
    private boolean isScale() {
        // True when both stored dimensions are nonzero or scaled recording was requested.
        if ((witdh != 0 && height != 0) || isScaleVideo) {
            return true;
        }
        return false;
    }

    /**
     * 根据type 选择对应的编码格式
     */
    private int videoType(int type) {
        // Known types map to recorder formats: 80 to 13, 78 to 1, 79 to 12, and 10 stays 10; any
        // other value passes through unchanged, e.g. 5 stays 5.
        if (type == 80) {
            return 13;
        } else if (type == 78) {
            return 1;
        } else if (type == 79) {
            return 12;
        } else if (type == 10) {
            return 10;
        }

        return type;
    }

    public void setScaleHeight(int scaleHeight) {
        this.scaleHeight = scaleHeight;
    }

    /**
     * 设置是否按 scale 宽高录制视频
     */
    public void setScaleVideo(boolean scaleVideo) {
        isScaleVideo = scaleVideo;
    }

    public void setScaleWitdh(int scaleWitdh) {
        this.scaleWitdh = scaleWitdh;
    }

    /**
     * Must come after init, which resets this flag; until then both write methods return at once.
     */
    public void start() {
        mRecordStarted = true;
    }

}
