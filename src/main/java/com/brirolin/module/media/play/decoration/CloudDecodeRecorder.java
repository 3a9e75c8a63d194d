package com.brirolin.module.media.play.decoration;

import android.content.Context;

import com.tg.appcommon.android.TgLogger;
import com.tg.data.http.entity.AVFrames;
import com.tg.data.media.CloudDecodeThread;
import com.tg.data.media.OnCloudDecodeListener;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Decodes submitted cloud data on its own thread and records it through MediaRecorder. The thread
 * starts in the constructor and ends with release.
 */
public class CloudDecodeRecorder {

    private final MediaRecorder recorder;
    private final CloudDecodeThread decodeThread;
    private final Thread thread;
    private FinishListener finishListener;
    private volatile boolean hasData = false;
    /**
     * Submitted items the decode thread has not parsed yet, so an empty queue between two items of
     * one submission does not finish the recording.
     */
    private final AtomicInteger pending = new AtomicInteger();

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
                if (frames != null && frames.isMainChannel() && !recorder.isRecording()) {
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
                // Called each time the decode thread has parsed one submitted item.
                TgLogger.infoWithProcess("MediaLocalFileParser", "[onCloudDecodeFileStart] ");
                pending.decrementAndGet();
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
        if (!hasData || pending.get() > 0) {
            return;
        }
        hasData = false;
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
        pending.addAndGet(dataList.size());
        hasData = true;
        for (byte[] data : dataList) {
            TgLogger.infoWithProcess("MediaLocalFileParser", "[submit] size = " + data.length);
            decodeThread.addData(data);
        }
    }

    public void setFinishListener(FinishListener finishListener) {
        this.finishListener = finishListener;
    }

    public MediaRecorder getRecorder() {
        return recorder;
    }

    /**
     * Stops the decode thread once the item it is parsing is done. The recorded file is kept.
     */
    public void release() {
        decodeThread.stop();
    }

    public interface FinishListener {
        void onFinish();
    }
}
