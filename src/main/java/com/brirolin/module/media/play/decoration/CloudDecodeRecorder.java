package com.brirolin.module.media.play.decoration;

import android.content.Context;

import com.tg.appcommon.android.TgLogger;
import com.tg.data.http.entity.AVFrames;
import com.tg.data.media.CloudDecodeThread;
import com.tg.data.media.OnCloudDecodeListener;

import java.util.List;

/**
 * Decodes submitted cloud data on its own thread and records it through MediaRecorder. The thread
 * starts in the constructor.
 */
public class CloudDecodeRecorder {

    private final MediaRecorder recorder;
    private final CloudDecodeThread decodeThread;
    private final Thread thread;
    private FinishListener finishListener;
    private boolean hasData = false;

    public CloudDecodeRecorder(Context context, String desKey) {
        recorder = new MediaRecorder(context);
        decodeThread = new CloudDecodeThread();
        decodeThread.setListener(new OnCloudDecodeListener() {
            @Override
            public void onCloudDecodeVideoData(AVFrames frames) {
                // Only main-channel frames are written. The first frame arrives before a recording
                // is open, so it is dropped by writeVideoFrame and used only to prepare and start.
                if (frames != null && frames.isMainChannel()) {
                    recorder.writeVideoFrame(frames);
                }
                // If startRecording fails, every following video frame retries prepare and start.
                if (!recorder.isRecording()) {
                    recorder.prepareVideo(frames);
                    recorder.startRecording();
                }
            }

            @Override
            public void onCloudDecodeAudioData(AVFrames frames) {
                if (frames != null) {
                    recorder.writeAudioFrame(frames);
                }
            }

            @Override
            public void onCloudDecodeFileError() {
                TgLogger.infoWithProcess("MediaLocalFileParser", "[onCloudDecodeFileError] ");
            }

            @Override
            public void onCloudDecodeFileStart() {
                TgLogger.infoWithProcess("MediaLocalFileParser", "[onCloudDecodeFileStart] ");
            }
        });
        decodeThread.setEmptyListener(this::onDecodeEmpty);
        decodeThread.setDesKey(desKey);
        thread = new Thread(decodeThread);
        thread.start();
    }

    private void onDecodeEmpty() {
        // Empty callbacks before the first submitData are ignored, so an idle decoder does not
        // finish an unopened recording.
        if (!hasData) {
            return;
        }
        TgLogger.infoWithProcess("MediaLocalFileParser", "[onCloudDecodeEmpty] ");
        recorder.finishRecording();
        if (finishListener != null) {
            finishListener.onFinish();
        }
    }

    public void submitData(List<byte[]> dataList) {
        if (dataList == null) {
            return;
        }
        for (byte[] data : dataList) {
            TgLogger.infoWithProcess("MediaLocalFileParser", "[submit] size = " + data.length);
            decodeThread.addData(data);
        }
        hasData = true;
    }

    public void setFinishListener(FinishListener finishListener) {
        this.finishListener = finishListener;
    }

    public MediaRecorder getRecorder() {
        return recorder;
    }

    public interface FinishListener {
        void onFinish();
    }
}
