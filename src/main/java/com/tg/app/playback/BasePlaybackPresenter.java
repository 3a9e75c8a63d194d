/*
 * Holds the recording segments for one camera's playback day and answers timeline questions about
 * them, along with the flags for started, playing, paused, muted and speed. Segments are TimePart
 * objects where endSecond holds the segment's begin and startSecond its end, both in seconds of
 * the day. Subclasses fill rawParts and parts after requestRecordList clears all three lists.
 * getTypeAt, hasRecordAt and getNextPartStartTime then scan parts in order, and the first two stop
 * early, so they rely on parts being ordered by begin.
 */
package com.tg.app.playback;

import android.content.Context;

import com.zaldefen.view.TimeRuleView;
import com.brirolin.base.toolkit.TimeUtils;
import com.tg.app.camera.Camera;
import com.tg.appcommon.android.TgLogger;
import com.tg.data.http.entity.EventMessageBean;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class BasePlaybackPresenter {
    private static final String TAG = "TGPlayback";
    /**
     * The context is held weakly, so getContext may return null once the context has been
     * collected.
     */
    private WeakReference<Context> contextRef;
    public boolean enabled;
    private boolean playing;
    private boolean muted;
    public String recordDate;
    protected boolean paused;
    protected int speed = 1;
    /**
     * A copy-on-write list, so the linear scans below can iterate while parts is replaced or
     * appended to.
     */
    protected List<TimeRuleView.TimePart> parts = new CopyOnWriteArrayList<>();
    private ArrayList<TimeRuleView.TimePart> rawParts = new ArrayList<>();
    private List<EventMessageBean> events = new ArrayList<>();
    public PlaybackListener listener;
    public TimeZone timeZone;
    protected boolean started = false;
    protected Camera camera;

    public BasePlaybackPresenter(Context context, Camera camera) {
        contextRef = new WeakReference<>(context);
        this.camera = camera;
    }

    /**
     * Walks rawParts in order and folds each segment into the running one when it begins at or
     * before the running one's end, extending that end. For example, [100,200] and [150,300]
     * become [100,300]. Merged results are appended to parts without clearing it first, and the
     * running object is the rawParts element itself, which is changed in place. Only neighbours
     * are compared, so overlaps are found only when rawParts is ordered by begin.
     */
    public void mergeParts() {
        int count = rawParts.size();
        if (count == 0) {
            return;
        }
        TimeRuleView.TimePart a = rawParts.get(0);
        for (int i = 1; i < count; ++i) {
            TimeRuleView.TimePart b = rawParts.get(i);
            if (b != null) {
                if (b.endSecond <= a.startSecond) {
                    //合并
                    a.startSecond = Math.max(a.startSecond, b.startSecond);
                } else {
                    parts.add(a);
                    a = b;
                }
            }
        }
        parts.add(a);
    }

    /**
     * Stores the date and clears the lists; subclasses send the actual request after calling this.
     */
    public void requestRecordList(String startDate) {
        recordDate = startDate;
        TgLogger.logStackTrace("getRecordList " + startDate);
        clearParts();
    }

    public String getTypeAt(int pos) {
        if (parts.size() == 0) {
            return null;
        }
        for (TimeRuleView.TimePart part : parts) {
            // The lower bound comes from floorToFive of the segment's begin minus 5, not from the
            // begin itself, so the match window reaches back before the segment.
            int fc = TimeUtils.floorToFive(part.endSecond) - 5;
            if (fc <= pos && pos <= part.startSecond) {
                return part.label;
            } else if (pos < part.endSecond) {
                return null;
            } else {
                continue;
            }
        }
        return null;
    }

    public void startPlayback(long startTime) {
        playsession.PlaybackSession.begin();
        started = true;
        muted = false;
        playing = false;
    }

    public boolean hasRecordAt(int pos) {
        if (parts.size() == 0) {
            return false;
        }
        for (TimeRuleView.TimePart part : parts) {
            // Both ends are inclusive, so a position equal to a segment's begin or end counts as
            // recorded.
            if (part.endSecond <= pos && pos <= part.startSecond) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the begin of the first segment that starts after p, or -1 when there is none. If
     * that begin and p have the same floorToFive value, the result becomes that value plus 5. This
     * keeps the jump from landing in p's own five-second step.
     */
    public int getNextPartStartTime(int p) {
        int current = -1;
        for (TimeRuleView.TimePart part : parts) {
            if (p < part.endSecond) {
                current = part.endSecond;
                break;
            }
        }
        if (current > 0) {
            int a = TimeUtils.floorToFive(current);
            int b = TimeUtils.floorToFive(p);
            if (b == a) {
                a += 5;
                current = a;
            }
            TgLogger.debugFormat(TAG, "getNextPartStartTime  p:%s time:%s", TimeUtils.formatSecondsOfDay(p), TimeUtils.formatSecondsOfDay(current));
        }
        return current;
    }

    protected void clearParts() {
        parts.clear();
        rawParts.clear();
        events.clear();
    }

    public Context getContext() {
        return contextRef.get();
    }

    public int getSpeed() {
        return speed;
    }

    protected boolean isPlaying() {
        return playing;
    }

    public List<TimeRuleView.TimePart> getParts() {
        return parts;
    }

    public boolean isStarted() {
        return started;
    }

    public void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    public List<EventMessageBean> getEvents() {
        return events;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public void mute() {
        muted = true;
    }

    public abstract void startAudio();

    public boolean isMuted() {
        return muted;
    }

    public abstract void stopVideo();

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void reset() {
        clearParts();
    }

    public abstract void stopAudio();

    /**
     * Returns the live list, not a copy; the lock only covers this call.
     */
    public synchronized ArrayList<TimeRuleView.TimePart> getRawParts() {
        return rawParts;
    }

    public abstract void stopShow();

    /** Playback paused: pending loads and buffered data are dropped. */
    public void clear() {
    }

    /** Playback resumed: the data for the current time is loaded again. */
    public void restartLoad() {
    }

    public void startPlaying() {
        playing = true;
    }

    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    public void stopPlaying() {
        playing = false;
    }
}
