/*
 * Paces queued video frames for playback on a dedicated handler thread and drives recording of
 * them to a file. Callers enqueue frames with addVideo, which calls startVideo; once isStart and
 * isInit are true and more than frameBufferMin frames are queued, videoSyncThread is posted and
 * then reposts itself. Each pass polls one frame, hands it to the subclass's videoSync, and waits
 * for the gap to the next frame's timestamp divided by speed. Sort numbers and timestamps decide
 * whether frames form an unbroken run from a key frame; outside such a run frames are dropped. A
 * 3000 ms EVENT_COUNT_TIMER message clears isVideoStart if passes stop arriving, and pause, stop
 * and clear end the loop.
 */
package com.tg.data.media;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.TextureView;

import com.tg.appcommon.android.TgLogger;
import com.tg.appcommon.android.ByteUtils;
import com.tg.data.http.entity.AVFrames;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;

public abstract class VideoDecoder {
    /**
     * What code of the watchdog message that MediaSyncHandler answers by clearing isVideoStart;
     * every pass that shows a frame removes the pending one and schedules a new one 3000 ms ahead.
     */
    protected static final int EVENT_COUNT_TIMER = 0;

    private static final String TAG = "VideoDecoder";
    /**
     * Values for playType: cloud playback fixes the fallback frame gap at TIMESTAMP_MAX and skips
     * the shortening in diffTime, while live and SD card count as device sources for
     * first-timestamp callbacks.
     */
    public static final int MEDIA_PLAY_TYPE_CLOUD = 1;
    public static final int MEDIA_PLAY_TYPE_LIVE = 2;
    public static final int MEDIA_PLAY_TYPE_SDCARD = 3;

    protected Handler videoHandler;
    protected HandlerThread videoThread;
    protected int alignHight;
    protected int alignWidth;
    /**
     * Set to true by videoSyncThread when a codec-0 frame with no data and flags 1 is polled.
     */
    protected boolean isOverScaleFrame;
    /**
     * Filled by addVideo on the caller's thread and drained one frame per pass by videoSyncThread
     * on the handler thread; the deque is thread-safe, so the two sides share no lock over it.
     */
    protected LinkedBlockingDeque<AVFrames> videoQueue = new LinkedBlockingDeque<>();

    protected int frameBufferMin = 0;

    /**
     * Delay in milliseconds before the next pass, before division by speed; set from defaultTs,
     * adjusted by diffTime, then reduced by the time the pass itself took.
     */
    protected long videoTimedifference = 0;

    /**
     * Milliseconds that diffTime takes off each delay above it when at least two frames are queued
     * outside cloud playback, so a backlog drains faster.
     */
    protected int frameControltime = 10;
    /**
     * 最近几帧帧间隔排序后的中间值
     */
    protected long frameControlMiddTime = 0;

    /**
     * isStart means start was called with no stop or clear since, and isVideoStart means the sync
     * loop is posted; these flags are volatile because callers and the handler thread both read
     * and write them.
     */
    protected volatile boolean isInit = false;
    protected volatile boolean isStart = false;
    protected volatile boolean isVideoStart = false;
    protected boolean isVideoPause = false;
    protected boolean isFastForward = false;

    /**
     * True while frames form an unbroken run from a key frame; while false, videoSyncThread drops
     * frames without passing them to videoSync.
     */
    protected volatile boolean hasKeyFrame = false;
    protected volatile boolean mRecordStarted = false;
    /**
     * Divisor for each pass delay: speed 2 turns a 40 ms gap into 20 ms. It must not be 0, since
     * the delay is divided by it.
     */
    protected int speed = 1;

    protected int playType = 0;
    /**
     * Milliseconds recorded so far, summed from timestamp gaps in recordFile; reset by recordStart
     * and recordEnd.
     */
    protected long recordDuration = 0;
    /**
     * Writing waits until this is set by the first I-frame seen after recordStart.
     */
    protected boolean recordIFrame = false;

    public int getVideoHeight() {
        return 0;
    }

    public int getVideoWidth() {
        return 0;
    }

    public void setDispHeight(int height) {
    }

    public void setDispWidth(int width) {
    }

    /**
     * Sort number and timestamp of the last frame polled with a non-zero codec, used for
     * continuity checks and gap measurement.
     */
    protected long lastTimestamp = 0;
    protected long lastSortNo = 0;
    /**
     * Fallback delay in milliseconds for the next pass; starts at 120 and is replaced by measured
     * gaps between consecutive frames.
     */
    protected long defaultTs = 120;

    /**
     * Largest gap in milliseconds treated as normal; larger or negative gaps count as a break in
     * the stream.
     */
    protected int TIMESTAMP_MAX = 300;

    /**
     * Flags 1 marks a key frame and starts a run. Otherwise a positive sort number exactly one
     * past lastSortNo keeps the run and stores the timestamp gap as defaultTs (sortNo 41 after 40,
     * timestamps 1040 after 1000, gives 40), while any other jump ends the run. A sort number of 0
     * or below changes nothing.
     */
    private void findKeyFrame(AVFrames avFrames) {
        if (avFrames.getFlags() == 1) {
            hasKeyFrame = true;
        } else if (avFrames.getSortNo() > 0) {
            if ((avFrames.getSortNo() - lastSortNo) == 1) {
                defaultTs = avFrames.getTimestamp() - lastTimestamp;
            } else {
                hasKeyFrame = false;
            }
        }

    }

    public void setFrameBufferMin(int size) {
    }

    /**
     * Peeks at the following queued frame to choose the delay after the current one, leaving
     * defaultTs alone when the queue is empty. Without sort numbers, a gap outside 0 to
     * TIMESTAMP_MAX ends the run; with them, a jump of more than one does, unless the current
     * number is 16777215 or the next is 1. Each break reports the next frame's time to device
     * sources. The peeked gap replaces defaultTs when numbers are consecutive or the gap is in
     * range; otherwise cloud playback falls back to TIMESTAMP_MAX.
     */
    @SuppressWarnings("all")
    private void nextFrames(AVFrames frames) {
        if (videoQueue.isEmpty()) {
            return;
        }

        // 默认下一帧的时间戳差值
        long diffTime = 0;
        // 默认下一帧的时间戳
        long nextTs = 0;
        // 下一帧与当前帧序号连续
        boolean isFrameSortNo = false;
        AVFrames avFrames = videoQueue.peek();
        if (avFrames != null) {
            // 下一帧的时间戳
            nextTs = avFrames.getTimestamp();
            if (frames.getSortNo() == 0) {
                if (isPassTimestampThreshold(nextTs - frames.getTimestamp())) {
                    hasKeyFrame = false;
                    if (playListener != null && isDevice()) {
                        playListener.onMediaPlayFirstTimestamp(avFrames.getTimes());
                    }
                }
            } else if (frames.getSortNo() != 16777215 && avFrames.getSortNo() != 1) {
                if (avFrames.getSortNo() - frames.getSortNo() > 1) {
                    hasKeyFrame = false;
                    if (playListener != null && isDevice()) {
                        playListener.onMediaPlayFirstTimestamp(avFrames.getTimes());
                    }
                } else {
                    isFrameSortNo = true;
                }
            }
        }

        if (playType == MEDIA_PLAY_TYPE_CLOUD) {
            defaultTs = TIMESTAMP_MAX;
        }
        long videoTs = frames.getTimestamp();
        diffTime = nextTs - videoTs;
        TgLogger.debugLegacy(getTag() + " ts: " + nextTs + " avTs :" + videoTs + " diffMs:" + diffTime);
        if (isFrameSortNo || !isPassTimestampThreshold(diffTime)) {
            defaultTs = diffTime;
        }
    }


    /**
     * With TIMESTAMP_MAX at 300, gaps of -5 and 301 pass the threshold, while 0 and 300 do not.
     */
    protected boolean isPassTimestampThreshold(long ts) {
        return ts < 0 || ts > TIMESTAMP_MAX;
    }

    private boolean isDevice() {
        return (playType == MEDIA_PLAY_TYPE_LIVE || playType == MEDIA_PLAY_TYPE_SDCARD);
    }

    /**
     * Reports the stop only if the loop was running, so repeated calls notify once, then clears
     * run state so playback resumes only from a key frame.
     */
    private void onMediaPlayStop() {
        TgLogger.infoWithProcess(getTag(), "onMediaPlayStop isVideoPause = " + isVideoPause);
        if (playListener != null & isVideoStart) {
            playListener.onMediaPlayChanged(false);
        }
        isVideoStart = false;
        isFastForward = false;
        hasKeyFrame = false;
    }

    /**
     * Consecutive passes that found the queue empty; reset whenever a frame in a key-frame run is
     * shown.
     */
    private int videoEmptyCount = 0;

    /**
     * Delay samples gathered by diffTime, emptied after every TIME_COUNT_MAX of them.
     */
    private List<Long> timeList = new ArrayList<Long>();
    private int TIME_COUNT_MAX = 9;
    private final int VIDEO_EMPTY_MAX = 3;

    protected String getTag() {
        return TAG;
    }

    /**
     * Retries every 200 ms while the queue is empty, up to VIDEO_EMPTY_MAX times; with the count
     * at 3, the fourth empty pass reports a stop. If the handler is missing or isStart is false,
     * it neither retries nor counts, so the loop simply ends.
     */
    private void videoSyncEmpty() {
        if (videoEmptyCount < VIDEO_EMPTY_MAX) {
            if (videoHandler != null && isStart) {
                videoEmptyCount++;
                videoHandler.postDelayed(videoSyncThread, 200);
            }
        } else {
            videoEmptyCount = 0;
            onMediaPlayStop();
        }
    }

    /**
     * Rounds up to an even number: 7 gives 8, and 8 stays 8.
     */
    protected int toEvenNumber(int number) {
        return (number + 1) / 2 * 2;
    }


    public void setSpeed(int speed) {
        this.speed = speed;
    }

    /**
     * 计算差时
     */
    protected void diffTime() {
        // Runs only with two or more frames queued, outside cloud playback, and a delay above
        // frameControltime: a 50 ms delay becomes 40 ms, fast-forward turns on at 5 or more queued
        // live frames, and it turns off at 3 or fewer.
        if (videoQueue.size() != 0 && playType != MEDIA_PLAY_TYPE_CLOUD && videoQueue.size() >= 2) {
            if (videoTimedifference > frameControltime) {
                videoTimedifference = videoTimedifference - frameControltime;

                if (videoQueue.size() >= FRAME_FAST_SIZE_MAX && playType == MEDIA_PLAY_TYPE_LIVE) {
                    isFastForward = true;
                } else if (videoQueue.size() <= FRAME_FAST_SIZE_MIN) {
                    isFastForward = false;
                }
            }
        }
        // Every nine samples are sorted and the median (index 4) becomes the reference.
        // Any later delay above 1.5 times that value is clamped to it. Example: reference 40,
        // delay 70 exceeds 60, so the delay becomes 40.
        timeList.add(videoTimedifference);
        if (timeList.size() == TIME_COUNT_MAX) {
            Collections.sort(timeList);
            frameControlMiddTime = timeList.get(TIME_COUNT_MAX / 2);
            timeList.clear();
        }
        if (frameControlMiddTime != 0 && videoTimedifference > (frameControlMiddTime * 1.5)) {
            videoTimedifference = frameControlMiddTime;
        }
    }

    private static final int FRAME_FAST_SIZE_MAX = 5;
    private static final int FRAME_FAST_SIZE_MIN = 3;

    /**
     * 视频同步线程
     */
    protected Runnable videoSyncThread = new Runnable() {

        @Override
        public void run() {
            // Locks the Runnable itself rather than the decoder, so it does not exclude addVideo
            // or startVideo, which lock the decoder.
            synchronized (this) {
                if (isStart && !isVideoPause) {
                    if (videoHandler != null) {
                        videoHandler.removeMessages(EVENT_COUNT_TIMER);
                    }
                    if (isVideoStart && !videoQueue.isEmpty()) {
                        AVFrames lampEventMessageBean = videoQueue.poll();
                        long videoToalTime = System.currentTimeMillis();
                        if (lampEventMessageBean != null) {
                            TgLogger.debug("LampVideoTabFragment", "lampEventMessageBean.times === " + lampEventMessageBean.getTimes()
                                    + ", " + lampEventMessageBean.isUpdatedIfNoKeyFrame() + "," + lampEventMessageBean.getMediaCodec());
                            // Codec-0 frames carry no picture. With no data and flags 1 they mark
                            // an over-scale frame. With data they report a cloud play position,
                            // read as a little-endian int from the data when flagged, else taken
                            // from getTimes, and they set a zero delay so the next pass runs at
                            // once.
                            if (lampEventMessageBean.getMediaCodec() == 0) {
                                if (lampEventMessageBean.getData() == null && lampEventMessageBean.getFlags() == 1) {
                                    TgLogger.debug("LampVideoTabFragment", "analogZoom Index isOverScaleFrame");
                                    isOverScaleFrame = true;
                                } else {
                                    if (lampEventMessageBean.getData() != null) {
                                        videoTimedifference = 0;
                                        if (playListener != null) {
                                            if (lampEventMessageBean.isCloudPlayUpdateFromCloudData()) {
                                                int nTs = ByteUtils.bytesToIntLE(lampEventMessageBean.getData());
                                                playListener.onMediaCloudPlayUpdated(nTs);
                                            } else {
                                                playListener.onMediaCloudPlayUpdated(lampEventMessageBean.getTimes());
                                            }
                                        }
                                    }

                                }
                            } else {
                                findKeyFrame(lampEventMessageBean);

                                // Outside a key-frame run the frame is dropped and the next pass
                                // runs at once; its time is still reported when the frame asks for
                                // that.
                                if (!hasKeyFrame) {
                                    videoTimedifference = 0;
                                    TgLogger.debug(getTag(), "Resolution videoSyncThread " + lampEventMessageBean.getTimestamp() + ", "
                                            + lampEventMessageBean.isUpdatedIfNoKeyFrame() + "," + "hasKeyFrame " + hasKeyFrame);
                                    if (lampEventMessageBean.isUpdatedIfNoKeyFrame() && playListener != null) {
                                        playListener.onMediaPlayUpdated(lampEventMessageBean.getTimes());
                                    }
                                } else {
                                    // nextFrames sets defaultTs from the following frame, diffTime
                                    // adjusts that delay, and only then does videoSync hand the
                                    // frame to the subclass.
                                    videoEmptyCount = 0;
                                    nextFrames(lampEventMessageBean);
                                    videoTimedifference = defaultTs;
                                    diffTime();
                                    videoSync(lampEventMessageBean);
                                    if (playListener != null) {
                                        playListener.onMediaPlayUpdated(lampEventMessageBean.getTimes());
                                    }

                                    if (isStart) {
                                        // Time spent in this pass is taken off the wait, so a 40
                                        // ms gap after 15 ms of work waits 25 ms; fast-forward or
                                        // an overrun gives 0.
                                        videoTimedifference -= (System.currentTimeMillis() - videoToalTime);
                                        if (isFastForward || videoTimedifference < 0) {
                                            videoTimedifference = 0;
                                        }
                                        TgLogger.debugLegacy("Resolution videoSyncThread  isVideoStart "
                                                + isVideoStart);
                                        TgLogger.debugLegacy(getTag() + " Resolution videoSyncThread  "
                                                + videoTimedifference / speed
                                                + " size :" + videoQueue.size() + " ts: " + lampEventMessageBean.getTimestamp()
                                                + " " + playType + " sortNo: " + lampEventMessageBean.getSortNo() + " speed:" + speed
                                                + " Flag:" + lampEventMessageBean.getFlags()
                                                + " nCodecId:" + lampEventMessageBean.getMediaCodec()
                                                + " recvSize:" + (lampEventMessageBean.getData() != null ? lampEventMessageBean.getData().length : 0)
                                                + " subType:" + lampEventMessageBean.getSubType()
                                                + " " + Thread.currentThread().getName());
                                    }
                                }

                                // Stored for every frame with a non-zero codec, whether shown or
                                // dropped, so findKeyFrame on the next pass compares against this
                                // frame.
                                lastSortNo = lampEventMessageBean.getSortNo();
                                lastTimestamp = lampEventMessageBean.getTimestamp();
                            }
                        } else {
                            // A null poll waits 80 ms before the next pass.
                            videoTimedifference = 80;
                        }

                        // A stop or clear during the pass ends the loop here without reposting.
                        if (videoHandler == null || !isStart) {
                            return;
                        }
                        TgLogger.debugLegacy("Resolution videoSyncThread  videoTimedifference " + videoTimedifference / speed);
                        videoHandler.postDelayed(this, videoTimedifference / speed);
                        videoHandler.sendEmptyMessageDelayed(EVENT_COUNT_TIMER, 3000);
                    } else {
                        TgLogger.debugLegacy("VideoDecoder videoSyncThread videoQueue size:" + (videoQueue.isEmpty() ? " empty" : videoQueue.size()));
                        videoSyncEmpty();
                    }
                } else {
                    onMediaPlayStop();

                }
            }
        }
    };


    public VideoDecoder() {
    }


    /**
     * Stores the codec id that recordStart later passes to VideoFileRecorder.init, and turns off
     * scaled recording.
     */
    public synchronized void initMediaSync(TextureView textureView, int nCodecId) {
        this.nCodeId = nCodecId;
        VideoFileRecorder.getInstance().setScaleVideo(false);
    }


    /**
     * Each call starts a new HandlerThread but posts no pass. When startVideo creates the thread,
     * the loop begins on a later startVideo call, such as the one made by the next addVideo.
     */
    protected void initThread() {
        videoThread = new HandlerThread("media_sync_video_thread" + SystemClock.currentThreadTimeMillis());
        videoThread.start();
        videoHandler = new MediaSyncHandler(videoThread.getLooper());
    }

    protected OnMediaPlayListener playListener;

    protected OnScreencapListener screencapListener;


    protected OnMediaFormatChangedListener formatChangedListener;
    protected OnMediaPlayerResetListener resetListener;

    protected OnMediaScaleChangedListener onMediaScaleChangedListener;


    public void setOnMediaScaleChangedListener(final OnMediaScaleChangedListener onMediaScaleChangedListener) {
        this.onMediaScaleChangedListener = onMediaScaleChangedListener;
    }

    public void setPlayListener(OnMediaPlayListener playListener) {
        this.playListener = playListener;
    }

    public void setOnScreencapListener(OnScreencapListener screencapListener) {
        this.screencapListener = screencapListener;
    }

    public void setFormatChangedListener(OnMediaFormatChangedListener formatChangedListener) {
        this.formatChangedListener = formatChangedListener;
    }

    public void setResetListener(OnMediaPlayerResetListener resetListener) {
        this.resetListener = resetListener;
    }

    public void setPlayType(int playType) {
        this.playType = playType;
    }

    /**
     * Frames added before start stay queued and play once start has been called and the buffer
     * threshold is passed.
     */
    public synchronized void addVideo(AVFrames avFrames) {
        TgLogger.debug("LampVideoTabFragment", "lampEventMessageBean.times ==== " + avFrames.getTimes());

        videoQueue.offer(avFrames);

        startVideo();

    }

    public int getVideoBufferSize() {
        return videoQueue.size();
    }

    public void start() {
        isStart = true;
        isVideoStart = false;
        isFastForward = false;
        TgLogger.infoWithProcess("VideoDecoder", " videoSyncThread  start");
    }


    /**
     * Runs only when started, initialised, not paused and not already running, and only with more
     * than frameBufferMin frames queued. It checks the head frame's continuity against lastSortNo,
     * reports that frame's time as the first timestamp, and clears pending callbacks and the
     * watchdog before posting so that only one loop runs. The play-changed callback fires even
     * when this call only created the thread.
     */
    public synchronized void startVideo() {
        if (isStart && isInit && !isVideoPause && !isVideoStart) {

            TgLogger.debugLegacy("VideoDecoder videoSyncThread start " + videoQueue.size());
            if (videoQueue.size() > this.frameBufferMin) {

                if (playListener != null && videoQueue != null) {
                    if (!videoQueue.isEmpty()) {
                        AVFrames avFrames = null;
                        try {
                            // getFirst throws if the queue was emptied meanwhile; the catch leaves
                            // avFrames null and skips the callback.
                            avFrames = videoQueue.getFirst();
                            if (avFrames.getSortNo() > 0) {
                                hasKeyFrame = ((avFrames.getSortNo() - lastSortNo) == 1);
                            }
                        } catch (Throwable ignored) {
                        }
                        if (avFrames != null) {
                            playListener.onMediaPlayFirstTimestamp(avFrames.getTimes());
                        }
                    }
                }
                if (videoHandler == null || videoThread == null || !videoThread.isAlive()) {
                    initThread();
                } else {
                    isVideoStart = true;
                    videoHandler.removeCallbacksAndMessages(null);
                    videoHandler.post(videoSyncThread);
                }
                if (playListener != null) {
                    playListener.onMediaPlayChanged(true);
                }
            }
        }
    }


    public boolean isVideoPause() {
        return isVideoPause;
    }


    /**
     * Only sets the flag: the next pass sees it and calls onMediaPlayStop without reposting, and
     * resume restarts playback through startVideo.
     */
    public void pause() {
        isVideoPause = true;
        TgLogger.logStackTrace("LampVideoTabFragment");
    }

    public void resume() {
        isVideoPause = false;
        startVideo();
    }

    /**
     * Unlike clear, this also resets recording state and quits the thread, so a later startVideo
     * creates a new thread; no play-changed callback is sent.
     */
    public void stop() {
        TgLogger.debugLegacy("VideoDecoder videoSyncThread  stop");
        isVideoStart = false;
        mRecordStarted = false;
        isStart = false;
        isFastForward = false;
        videoQueue.clear();
        TgLogger.debug("LampVideoTabFragment", " videoSyncThread  stop");
        if (videoHandler != null) {
            videoHandler.removeCallbacksAndMessages(null);
        }
        if (videoThread != null) {
            videoThread.quitSafely();
        }
    }

    /**
     * Cancels the loop and empties the queue but keeps the thread alive, and reports the stop if
     * playback was running; start must be called again before frames play.
     */
    public void clear() {
        isVideoPause = false;
        videoQueue.clear();
        TgLogger.debug(getTag(), " videoSyncThread  stop");
        if (videoHandler != null) {
            videoHandler.removeCallbacksAndMessages(null);
        }
        if (playListener != null & isVideoStart) {
            playListener.onMediaPlayChanged(false);
        }
        isStart = false;
        isVideoStart = false;
        hasKeyFrame = false;
        isFastForward = false;
        TgLogger.debugLegacy("VideoDecoder videoSyncThread clear");
    }


    /**
     * Called on the handler thread for each frame in a key-frame run, after the delay to the next
     * frame is computed.
     */
    protected abstract void videoSync(AVFrames avFrames);


    /**
     * 录制开始
     */
    public void recordStart() {
        if (!mRecordStarted && !isVideoPause) {
            mRecordStarted = VideoFileRecorder.getInstance().init(this.nCodeId);
            recordDuration = 0;
            recordIFrame = false;
            if (screencapListener != null) {
                screencapListener.recordStart(mRecordStarted);
            }
        }

    }

    /**
     * 录像停止
     */
    public void recordEnd(final Context context) {
        // Closes the file with the accumulated duration and reports success, whether or not a
        // recording was started.
        VideoFileRecorder videoFileRecorder = VideoFileRecorder.getInstance();
        final boolean isSuccess = videoFileRecorder.end(context, recordDuration);
        mRecordStarted = false;
        recordDuration = 0;
        if (screencapListener != null) {
            screencapListener.recordEnd(isSuccess);
        }
    }


    /**
     * 录制操作
     */
    @SuppressWarnings("all")
    protected void recordFile(AVFrames frames) {
        // Frames are skipped until the first I-frame, which starts the file; each written frame
        // adds its gap from lastTimestamp to recordDuration, so 1040 after 1000 adds 40.
        if (mRecordStarted) {
            TgLogger.debugLegacy("recordFile>>");
            if (!recordIFrame && isIFrame(frames)) {
                recordIFrame = true;
                VideoFileRecorder.getInstance().start();
            }
            if (recordIFrame) {
                VideoFileRecorder.getInstance().writeVideo(frames);
                long diffTime = frames.getTimestamp() - lastTimestamp;
                recordDuration += diffTime;
                if (screencapListener != null) {
                    screencapListener.recordingUpdate(recordDuration);
                }
            }
        }
    }

    protected abstract boolean isIFrame(AVFrames frames);

    private int nCodeId;


    public int getAlignHight() {

        return alignHight;
    }

    public int getAlignWidth() {
        return alignWidth;
    }

    /**
     * If no pass re-arms EVENT_COUNT_TIMER within 3000 ms, marks the loop stopped so that the next
     * startVideo can post it again.
     */
    private class MediaSyncHandler extends Handler {
        public MediaSyncHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            if (message.what == EVENT_COUNT_TIMER) {
                isVideoStart = false;
            }
        }
    }

}
