/*
 * Records MP4 through Mp4Core's scale calls by decoding incoming compressed video into YUV
 * pictures and writing each picture from the decoder's callback. Width and height must be set
 * before begin, because they size both the output file and the decoder. Audio that arrives before
 * the first decoder callback is kept in order in a list. Once a picture has come out, that list is
 * flushed ahead of the next audio frame.
 */
package com.tg.data.media;

import com.brirolin.core.video.Mp4Core;
import com.brirolin.core.video.YuvPic;
import com.tg.appcommon.android.TgLogger;
import com.tg.data.http.entity.AVFrames;

import java.util.ArrayList;
import java.util.List;

/**
 * 缩放宽高后录制mp4视频
 */
public class VideoFileScaleRecorder extends VideoFileBaseRecorder {


    private String TAG = "VideoFileScaleRecorder";
    private YuvDecoder yuvDecoder;
    /**
     * Becomes true on the first decoder callback, even one with a null picture; from then on audio
     * is written directly.
     */
    private boolean isYuvVideoCallback = false;
    private List<AVFrames> framesList = new ArrayList<>();
    protected int witdh;
    protected int height;

    public VideoFileScaleRecorder() {
    }

    private boolean initYuvDecoder() {
        isYuvVideoCallback = false;
        yuvDecoder = new YuvDecoder();
        // Runs inside yuvDecoder.decode, so pictures are written on the thread that calls
        // writeVideo.
        yuvDecoder.setListener((pic, uiTimeS) -> {
            isYuvVideoCallback = true;
            if (pic != null) {
                pic.fmt = fmt;
                TgLogger.debug(TAG, " VideoFileRecorder  getTimestamp:" + uiTimeS);
                Mp4Core.scaleWriteVideo(recordIndex, pic, uiTimeS);
            }
        });
        yuvDecoder.setMediatype(fmt);
        yuvDecoder.setWidth(witdh);
        yuvDecoder.setHeight(height);
        return yuvDecoder.initCodec();
    }

    @Override
    public long begin(String filePath, int fmt) {
        // Stored first because initYuvDecoder passes it to the decoder and stamps it on each
        // picture.
        this.fmt = fmt;
        recordIndex = create(filePath);
        // Without a decoder nothing is recorded: the file is closed and 0 returned.
        if (!initYuvDecoder()) {
            end();
        }
        return recordIndex;
    }

    @Override
    public void end() {
        // The decoder is released before scaleEnd, so no further callback writes into the closing
        // file.
        if (yuvDecoder != null) {
            yuvDecoder.release();
            yuvDecoder = null;
        }
        Mp4Core.scaleEnd(recordIndex);
        isYuvVideoCallback = false;
        // Audio still waiting for a first picture is discarded.
        framesList.clear();
        recordIndex = 0;
    }


    protected int scaleWriteAudio(byte[] bytes, long pts) {
        int ret = Mp4Core.scaleWriteAudioBytes(recordIndex, bytes, pts);
        TgLogger.debug(TAG, " scaleWriteAudio  getTimestamp:" + pts + " size " + bytes.length + " ret:" + ret);
        return ret;
    }

    protected void scaleWriteVideo(YuvPic pic, long pts) {
        TgLogger.debug(TAG, " scaleWriteVideo  getTimestamp:" + pts);
        Mp4Core.scaleWriteVideo(recordIndex, pic, pts);
    }

    @Override
    public int writeAudio(AVFrames avFrames) {
        // Returns -1 both when there is no decoder and while audio is being held back.
        if (yuvDecoder == null) {
            return -1;
        }
        // 视频解码回调之前的音频先缓存
        if (!isYuvVideoCallback) {
            framesList.add(avFrames);
            return -1;
        } else {
            if (framesList.size() > 0) {
                // Held frames are written first in arrival order, so audio timestamps stay
                // increasing; their return codes are only logged.
                for (AVFrames item : framesList) {
                    int ret = scaleWriteAudio(item.getData(), item.getTimestamp());
                    TgLogger.debug(TAG, "VideoFileRecorder  scaleWriteAudio  getTimestamp:" + item.getTimestamp() + " ret:" + ret);
                }
                framesList.clear();
            }
        }
        return scaleWriteAudio(avFrames.getData(), avFrames.getTimestamp());
    }

    /**
     * 录像写视频－－scale
     *
     * @param avFrames 视频帧
     */
    @Override
    public void writeVideo(AVFrames avFrames) {
        if (yuvDecoder != null) {
            yuvDecoder.decode(avFrames);
        }
    }

    protected long create(String filePath) {
        return Mp4Core.scaleBegin(filePath, witdh, height);
    }

    @Override
    public String getName() {
        return TAG;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWitdh(int witdh) {
        this.witdh = witdh;
    }


}
