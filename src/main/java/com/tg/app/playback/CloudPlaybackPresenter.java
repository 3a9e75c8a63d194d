/*
 * Plays cloud-stored recordings for a camera. It fetches one day's record list, turns it into
 * timeline parts, and streams the file for each requested time through a downloader into a decode
 * thread that passes frames to the listener. Seek times go into a blocking queue that a loader
 * thread drains. For each time it looks up the id at that second of day, then either builds a new
 * downloader when the id changed or asks the current one for the file. reset tears down the queue,
 * decode thread, downloader and loader thread, and startPlayback stops queuing after it.
 */
package com.tg.app.playback;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zaldefen.view.TimeRuleView;
import com.brirolin.base.toolkit.TimeUtils;
import com.brirolin.core.backend.service.http.ClientObserver;
import com.tg.app.camera.Camera;
import com.tg.appcommon.android.TgLogger;
import com.tg.data.http.entity.AVFrames;
import com.tg.data.http.entity.EventData;
import com.tg.data.http.entity.EventMessageBean;
import com.tg.data.media.CloudDecodeThread;
import com.tg.data.media.OnCloudDecodeListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import tg.http.biz.BizApiProvider;
import io.reactivex.schedulers.Schedulers;
import app.oss.OssDownloader;
import stats.PlaybackTracker;
import app.transfer.DataListener;

public class CloudPlaybackPresenter extends BasePlaybackPresenter implements OnCloudDecodeListener, DataListener {

    private static final String TAG = "CloudPlayback";

    /**
     * Runs on decodeWorker; receives downloaded bytes in onData and calls back with frames and
     * file-start events.
     */
    private final CloudDecodeThread decodeThread;
    private final Thread decodeWorker;

    /**
     * Set to null by reset; every user checks for null, and the loader loop polls while it is
     * null.
     */
    private LinkedBlockingQueue<Long> seekQueue = new LinkedBlockingQueue<>();
    private OssDownloader downloader;
    private Thread loaderThread;
    /**
     * Id the current downloader was built for; a different id at the sought second forces a new
     * downloader.
     */
    private String ossId;
    private boolean running;
    /**
     * First-data reporting and the decoder's device flag are set once per presenter, on the first
     * chunk.
     */
    private boolean wifiDeviceSet = false;
    /**
     * Written by the loader thread from each dequeued seek, read by the download callbacks and by
     * the next-file lookahead.
     */
    private long playbackTime;
    private boolean videoStarted = false;

    public CloudPlaybackPresenter(Context context, Camera camera) {
        super(context, camera);
        startLoaderThread();
        decodeThread = new CloudDecodeThread();
        // The key is passed to the decoder only when the camera has a non-empty one.
        if (!TextUtils.isEmpty(camera.desKey)) {
            decodeThread.setDesKey(camera.desKey);
        }
        decodeThread.setListener(this);

        // 解码子线程启动
        decodeWorker = new Thread(decodeThread);
        decodeWorker.start();
    }


    @Override
    public void requestRecordList(String date) {
        super.requestRecordList(date);
        HashMap<String, String> map = new HashMap<>();
        // One page of at most 50 entries is requested; further entries for the day are not
        // fetched.
        map.put("page", "1");
        map.put("limit", "50");
        map.put("device_id", String.valueOf(camera.deviceId));
        // Bounds cover the whole recordDate day, 00:00:00 to 23:59:59, converted in timeZone.
        map.put("start_timestamp", TimeUtils.toTimestamp(recordDate.concat(" 00:00:00"), timeZone));
        map.put("end_timestamp", TimeUtils.toTimestamp(recordDate.concat(" 23:59:59"), timeZone));
        BizApiProvider.getApi().getRecordInfo(map).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .subscribe(new ClientObserver<EventData>() {
                    @Override
                    protected void onData(EventData eventData) {
                        // Parts from the previous request are dropped before the new day's entries
                        // are added.
                        clearParts();

                        final List<EventMessageBean> events = new ArrayList<>();
                        // Normal and event entries are merged for the timeline, but only event
                        // entries go into getEvents().
                        events.addAll(eventData.getNormal());
                        events.addAll(eventData.getEvent());

                        getEvents().addAll(eventData.getEvent());
                        sortEvents(events);
                        addTimelineItems(events);
                        mergeParts();
                        if (listener != null) {
                            // Success reports loading as false; both error paths below report
                            // true.
                            listener.onLoadingChanged(false);
                        }
                    }

                    @Override
                    protected void showError(String s) {
                        if (listener != null) {
                            listener.onLoadingChanged(true);
                        }
                    }

                    @Override
                    protected void showErrorCode(int code, String error) {
                        if (listener != null) {
                            listener.onLoadingChanged(true);
                        }
                    }

                });
    }

    @Override
    public void startPlayback(long time) {
        super.startPlayback(time);
        // After reset the queue is null and the time is dropped.
        if (seekQueue != null) {
            seekQueue.offer(time);
        }
    }

    @Override
    public void clear() {
        // Cancels the download, drops pending seeks, and pauses the decoder and empties its
        // buffer; both worker threads stay alive, unlike reset.
        TgLogger.debug(TAG, "clear");
        if (downloader != null) {
            downloader.cancel();
        }
        if (seekQueue != null) {
            seekQueue.clear();
        }
        if (decodeThread != null) {
            decodeThread.pause();
            decodeThread.clearData();
        }
    }

    @Override
    public void reset() {
        // With the queue null the loader loop only sleeps and re-polls until stopLoaderThread ends
        // it.
        seekQueue = null;
        stopDecodeThread();
        if (downloader != null) {
            downloader.onDestroy();
        }
        // If the loader is blocked in take() on the old queue, the interrupt wakes it and the
        // cleared running flag ends its loop.
        stopLoaderThread();
    }

    @Override
    public void stopShow() {
        // Same as clear except that the running download is not cancelled.
        if (seekQueue != null) {
            seekQueue.clear();
        }

        if (decodeThread != null) {
            decodeThread.pause();
            decodeThread.clearData();
        }
    }

    @Override
    public void onError(String s) {

    }

    @SuppressLint("DefaultLocale")
    @Override
    public void onStateChanged(String message, int code) {
        TgLogger.debugLegacy("onOssFailed error " + code);
        downloader.cancel();
        // A 403 is not reported to the listener; other errors count and report, and the count
        // restarts once it reaches its maximum.
        if (code != 403) {
            downloader.incrementErrorCount();
            if (listener != null) {
                listener.onPlayFailed(downloader.getRequestedTime(), downloader.getErrorCount());
                // The reset sits inside the listener check, so with no listener the count keeps
                // growing and is never reset here.
                if (downloader.isMaxErrorCount()) {
                    downloader.resetErrorCount();
                }
            }
        }

        TgLogger.error(TAG, String.format("云文件下载失败uid: %s 时间：%s eror:%s code: %d",
                camera.uid, TimeUtils.formatMillisTime(playbackTime), message, code));
    }

    @Override
    public void onData(byte[] data, long offset) {
        // Each chunk resumes a decoder paused by clear or stopShow, and any successful data clears
        // the error count.
        decodeThread.resume();
        downloader.resetErrorCount();
        TgLogger.debugLegacy("GetCloudFileThread onGetSuccess ");
        if (!wifiDeviceSet) {
            PlaybackTracker.onFirstData(paused, true);
            PlaybackTracker.reportFirstData();
            decodeThread.setWifiDevice(paused);
            wifiDeviceSet = true;
        }
        if (decodeThread != null) {
            // Bytes are handed to the decoder in arrival order; offset is not used.
            decodeThread.addData(data);
        }
    }

    @Override
    public void onCloudDecodeVideoData(AVFrames avFrames) {
        TgLogger.debug(TAG, "GetCloudFileThread  avFrames isPause() = " + isMuted());
        // While isMuted() is true, video frames are dropped and the first-video report waits for
        // the first frame that gets through.
        if (isMuted()) {
            return;
        }
        if (!videoStarted) {
            PlaybackTracker.onFirstVideo(paused, true);
            PlaybackTracker.reportFirstVideo();
            videoStarted = true;
        }
        if (listener != null) {
            listener.onVideoFrame(avFrames);
        }
    }

    @Override
    public void onCloudDecodeAudioData(AVFrames avFrames) {
        if (isMuted()) {
            return;
        }
        // enabled is false after startAudio and true after stopAudio, so audio reaches the
        // listener only between those calls.
        if (listener != null && !enabled) {
            listener.onAudioFrame(avFrames);
        }
    }

    @Override
    public void stopVideo() {
    }

    /** Fired once the storage client is ready: the file for the pending seek is fetched. */
    @Override
    public void onOssInitSuccess() {
        // Fetches the file for the latest seek time once the downloader built in the loader loop
        // is ready.
        if (downloader != null) {
            downloader.getFile(playbackTime);
        }
    }

    @Override
    public void onCloudDecodeFileError() {

    }


    @Override
    public void setSpeed(int speed) {
        super.setSpeed(speed);
    }

    @Override
    public void onCloudDecodeFileStart() {
        // Looks 5 s ahead: at playbackTime 10:00:00 the check is for 10:00:05, second 36005 of the
        // day, and that time is queued only when it is on the timeline and not isPlaying().
        long nextTime = playbackTime + 5 * 1000L;
        TgLogger.debug(TAG, "GetCloudFileThread onCloudDecodeFileStart ");
        int nextSecond = TimeUtils.secondsOfDayDefault(nextTime);
        if (hasRecordAt(nextSecond)) {
            if (seekQueue != null && !isPlaying()) {
                seekQueue.offer(nextTime);
                // Blocks the calling thread for 2000 / speed ms, for example 1000 ms at speed 2;
                // speed must be non-zero, and any speed above 2000 gives no wait.
                SystemClock.sleep(2 * 1000 / speed);
            }
        }
    }


    @Override
    public void startAudio() {
        enabled = false;
    }

    @Override
    public void stopAudio() {
        enabled = true;
    }

    @Override
    public void setListener(PlaybackListener l) {
        super.setListener(l);
        // A null listener also detaches the decoder so it makes no further callbacks into this
        // presenter.
        if (l == null) {
            decodeThread.setListener(null);
        }
    }

    @Override
    public void restartLoad() {
        // Re-requests the file for the current playbackTime and starts the failure count over.
        downloader.getFile(playbackTime);
        downloader.resetErrorCount();
    }


    @Override
    public void stopPlaying() {
        super.stopPlaying();
        // The lookahead runs on its own thread because it may sleep.
        new Thread(new Runnable() {
            @Override
            public void run() {
                onCloudDecodeFileStart();
            }
        }).start();
    }

    private void stopDecodeThread() {
        if (decodeThread != null) {
            // The decoder is stopped before its thread is interrupted, so a blocked worker wakes
            // into a stopped state.
            decodeThread.stop();
            if (!decodeWorker.isInterrupted()) {
                decodeWorker.interrupt();
            }
        }
    }

    private void stopLoaderThread() {
        // The flag is cleared before the interrupt so the loop exits once take() is interrupted.
        running = false;
        if (loaderThread != null) {
            if (!loaderThread.isInterrupted()) {
                loaderThread.interrupt();
            }
            loaderThread = null;
        }
    }

    /**
     * Entries with an empty start time sort after timed ones.
     */
    private static int compareStartTime(EventMessageBean model1, EventMessageBean model2) {
        // Boolean.compare(true, false) is 1, so an empty start sorts after a timed one, and two
        // empty starts compare equal.
        boolean empty1 = TextUtils.isEmpty(model1.getStart_time());
        boolean empty2 = TextUtils.isEmpty(model2.getStart_time());
        if (empty1 || empty2) {
            return Boolean.compare(empty1, empty2);
        }
        if (!empty1 && !empty2) {
            // Earlier start times come first; both strings are parsed again on each comparison.
            if (TimeUtils.parseDateTimeMillis(model2.getStart_time()) > TimeUtils.parseDateTimeMillis(model1.getStart_time())) {
                return -1;
            }
            if (TimeUtils.parseDateTimeMillis(model2.getStart_time()) < TimeUtils.parseDateTimeMillis(model1.getStart_time())) {
                return 1;
            }
        }
        return 0;
    }

    private void sortEvents(List<EventMessageBean> events) {
        final Comparator<EventMessageBean> comparison = (o1, o2) -> compareStartTime(o1, o2);
        // List.sort exists from API 24; older devices use Collections.sort with the same
        // comparator.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            events.sort(comparison);
        } else {
            Collections.sort(events, comparison);
        }
    }

    private int getStartOffset(EventMessageBean item) {
        int startOffset = 0;
        // Entries starting before midnight of recordDate keep offset 0, so a clip running in from
        // the previous day starts at the left edge.
        long midnight = TimeUtils.parseDateTimeMillis(String.format("%s 00:00:00", recordDate));
        if (TimeUtils.parseDateTimeMillis(item.getStart_time()) >= midnight) {
            // Seconds of day: a start at 08:30:10 gives 30610, or 30605 for a tagged event; a
            // tagged event at 00:00:03 gives -2, which is clamped to 0.
            startOffset = TimeUtils.dateTimeToSeconds(item.getStart_time());
            if (!TextUtils.isEmpty(item.getTag())) {
                // 如果是事件类型，需要提前5秒显示
                startOffset -= 5;
                if (startOffset < 0) {
                    startOffset = 0;
                }
            }
        }
        return startOffset;
    }

    private void addTimelineItems(List<EventMessageBean> events) {
        for (EventMessageBean item : events) {
            if (TextUtils.isEmpty(item.getStart_time())) {
                continue;
            }
            int startOffset = getStartOffset(item);
            // The end offset is taken as is, with no lead-in and no clamping.
            int endOffset = TimeUtils.dateTimeToSeconds(item.getEnd_time());

            TimeRuleView.TimePart part = new TimeRuleView.TimePart();
            // As everywhere on the timeline, endSecond holds the first second and startSecond the last.
            part.endSecond = startOffset;
            part.startSecond = endOffset;
            part.type = item.getTag();
            // The storage id travels with the part on the timeline.
            part.label = item.getOssid();

            // 已有相同片段时，带事件类型的片段替换最后一个片段
            try {
                // Equality of parts is TimePart's own; for a duplicate, a tagged part replaces the
                // last part in the list, and an untagged one is skipped.
                if (!getRawParts().contains(part)) {
                    getRawParts().add(part);
                } else if (!TextUtils.isEmpty(part.type)) {
                    getRawParts().remove(getRawParts().size() - 1);
                    getRawParts().add(part);
                }
            } catch (IndexOutOfBoundsException e) {
                TgLogger.debugLegacy("IndexOutOfBoundsException = " + e.getLocalizedMessage());
            }
        }
    }

    private void startLoaderThread() {
        running = true;
        loaderThread = new Thread(new CloudFileLoop());
        loaderThread.start();
    }

    private class CloudFileLoop implements Runnable {

        @Override
        public void run() {
            while (running) {
                try {
                    // A local copy keeps a concurrent reset from nulling the queue between the
                    // check and take().
                    final LinkedBlockingQueue<Long> queue = seekQueue;
                    if (queue == null) {
                        SystemClock.sleep(500);
                        continue;
                    }
                    // Blocks until a seek time arrives; seeks are handled one at a time in the
                    // order they were queued.
                    playbackTime = queue.take();
                    // 没有录像的位置也get了， 但是检查下OssId 不可为空
                    final int pos = TimeUtils.secondsOfDayDefault(playbackTime);
                    final String ossId = getTypeAt(pos);

                    // 默认值
                    String newOssId = "";
                    // A second with no recording yields the empty id rather than null.
                    if (!TextUtils.isEmpty(ossId)) {
                        newOssId = ossId;
                    }
                    TgLogger.debugFormat(TAG, " GetCloudFileThread curOssId:%s newOssId: %s  %d :%s", CloudPlaybackPresenter.this.ossId, newOssId, pos, TimeUtils.formatSecondsOfDay(pos));
                    // TextUtils.equals handles null, so on the first seek the null ossId differs
                    // even from "" and a downloader is always built.
                    if (!TextUtils.equals(CloudPlaybackPresenter.this.ossId, newOssId)) {
                        CloudPlaybackPresenter.this.ossId = newOssId;
                        if (downloader != null) {
                            downloader.onDestroy();
                        }
                        // A new downloader gets no getFile call here; the file is requested in
                        // onOssInitSuccess.
                        downloader = new OssDownloader(getContext(), String.valueOf(camera.deviceId), CloudPlaybackPresenter.this.ossId, CloudPlaybackPresenter.this);
                    } else if (downloader != null) {
                        downloader.getFile(playbackTime);
                    }
                } catch (InterruptedException e) {
                    // The interrupt is only logged; the loop then checks running again and exits
                    // if reset cleared it.
                    e.printStackTrace();
                }
            }
            TgLogger.debug(TAG, "GetCloudFileThread exit");
        }
    }

}
