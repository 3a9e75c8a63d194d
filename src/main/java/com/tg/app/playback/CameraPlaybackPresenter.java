/*
 * Connects BasePlaybackPresenter to a Camera by registering itself as the camera's playback
 * listener and turning the camera's callbacks into PlaybackListener calls. Audio and video frames
 * pass through unless the presenter is muted. Position updates are forwarded as they arrive.
 * Record-list responses are parsed from raw bytes into timeline segments and tagged events. Once a
 * response reports the list complete, the segments are sorted and loading is reported as finished.
 * Speed, start and stop requests are passed on to the camera.
 */
package com.tg.app.playback;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.zaldefen.view.TimeRuleView;
import com.brirolin.base.toolkit.TimeUtils;
import com.tg.app.camera.AVIOCTRLDEFs;
import com.tg.app.camera.Camera;
import com.tg.appcommon.android.ByteUtils;
import com.tg.data.http.entity.AVFrames;
import com.tg.data.http.entity.EventMessageBean;
import com.tg.data.media.OnICameraAVListener;
import com.tg.data.media.OnICameraListener;
import com.tg.data.media.OnICameraPlaybackListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CameraPlaybackPresenter extends BasePlaybackPresenter implements OnICameraListener,
        OnICameraAVListener, OnICameraPlaybackListener {
    public CameraPlaybackPresenter(Context context, Camera camera) {
        super(context, camera);
        camera.setPlaybackListener(this);
    }

    @Override
    public void reset() {
        // Does not call super, so the segment lists and events are kept; only the camera callback
        // is detached.
        camera.setPlaybackListener(null);
    }


    @Override
    public void receiveAudioData(AVFrames frames) {
        if (isMuted()) {
            return;
        }
        if (listener != null) {
            listener.onAudioFrame(frames);
        }
    }

    @Override
    public void receiveVideoData(AVFrames frames) {
        if (isMuted()) {
            return;
        }
        if (listener != null) {
            listener.onVideoFrame(frames);
        }
    }

    /**
     * Unlike the main video stream, sub-stream frames are forwarded even when muted.
     */
    @Override
    public void receiveSubVideoData(AVFrames frames) {
        if (listener != null) {
            listener.onVideoFrame(frames);
        }
    }

    @Override
    public void receivePlaybackNext(long last_time) {
        if (listener != null) {
            listener.onPositionChanged(last_time);
        }
    }

    @Override
    public void receiveIOCtrlData(int type, byte[] bytes) {
        // record list response
        if (type == 32769) {
            // Index 10 is read below, so at least 11 bytes are needed.
            if (bytes == null || bytes.length < 11) {
                return;
            }
            int hadDataToEnd = bytes[9] & 0xFF;
            // The byte is signed; adding 256 to a negative value reads it unsigned, so -56 becomes
            // 200.
            int recordLen = bytes[10];
            if (recordLen < 0) {
                recordLen = 256 + recordLen;
            }
            int currentDay = TimeUtils.getDayOfMonth(recordDate);
            if (recordLen > 0) {
                for (int i = 0; i < recordLen; i++) {
                    // Records are 16 bytes each from offset 12: 8 bytes of date-time, a 4-byte
                    // little-endian duration at +8 and the type at +12. The third record (i=2)
                    // starts at 44 and needs at least 57 bytes.
                    int position = 12 + i * 16;
                    if (bytes.length < position + 13) {
                        break;
                    }

                    byte[] timeInfo = new byte[8];
                    System.arraycopy(bytes, position, timeInfo, 0, 8);
                    AVIOCTRLDEFs.DateTimePacket dateTimePacket = new AVIOCTRLDEFs.DateTimePacket(timeInfo);
                    int duration = ByteUtils.bytesToIntLEAt(bytes, position + 8);
                    byte recordType = bytes[position + 12];

                    TimeRuleView.TimePart timePart = new TimeRuleView.TimePart();
                    // Example: hour 1, minute 30 and second 15 give 3600 + 1800 + 15 = 5415.
                    timePart.endSecond = dateTimePacket.hour * 3600 + dateTimePacket.minute * 60 + dateTimePacket.second;
                    // a record starting in the last hour of the previous day is clipped to midnight
                    if (dateTimePacket.hour == 0x17 && currentDay != dateTimePacket.day) {
                        // For example, a begin of 23:50:00 (85800) with duration 1200 drops the
                        // 600 seconds before midnight, giving begin 0 and end 600.
                        duration -= 86400 - timePart.endSecond;
                        timePart.endSecond = 0;
                    }
                    if (timePart.endSecond < 0) {
                        timePart.endSecond = 0;
                    }
                    // endSecond holds the begin and startSecond the end, so the end is the begin
                    // plus the duration.
                    timePart.startSecond = timePart.endSecond + duration;
                    applyTag(recordType, timePart);
                    // recordType is signed, so values of 0x80 and up create no event and get no
                    // type.
                    if (recordType > 0) {
                        EventMessageBean eventMessageBean = new EventMessageBean();
                        eventMessageBean.setStart_time(String.format("%s %s", recordDate, TimeUtils.formatSecondsOfDay(timePart.endSecond)));
                        eventMessageBean.setEnd_time(String.format("%s %s", recordDate, TimeUtils.formatSecondsOfDay(timePart.startSecond)));
                        eventMessageBean.setTag(timePart.type);
                        getEvents().add(eventMessageBean);
                    }
                    getRawParts().add(timePart);
                    parts.add(timePart);
                }
                // With a zero flag the method returns before sorting and before reporting loading
                // done. A nonzero flag, or a response with no records, reaches the sort.
                if (hadDataToEnd == 0) {
                    return;
                }
            }
            //排序parts
            ArrayList<TimeRuleView.TimePart> rangers = sortParts(parts);
            parts.clear();
            parts.addAll(rangers);

            if (listener != null) {
                listener.onLoadingChanged(false);
            }
        }
    }

    /**
     * Sorts a copy by begin, ascending. List.sort only exists from API 24, so Collections.sort is
     * used below that. On an exception the copy is returned as it stands.
     */
    private ArrayList<TimeRuleView.TimePart> sortParts(List<TimeRuleView.TimePart> sortParts) {
        ArrayList<TimeRuleView.TimePart> rangersSorted = new ArrayList<>(sortParts);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                rangersSorted.sort(CameraPlaybackPresenter::compareByStart);
            } else {
                Collections.sort(rangersSorted, CameraPlaybackPresenter::compareByStart);
            }
        } catch (Exception e) {
            //can not compare
        }
        return rangersSorted;
    }

    @Override
    public void requestRecordList(String startDate) {
        super.requestRecordList(startDate);
        // TextUtils.isEmpty is true for null, so a missing date clears the lists but sends no
        // request.
        if (camera != null && !TextUtils.isEmpty(startDate)) {
            camera.playback_GetRecordList(startDate);
        }
    }

    @Override
    public void setSpeed(int speed) {
        super.setSpeed(speed);
        if (camera != null) {
            // The speed is stored in every case but reaches the camera only when no live video is
            // running.
            if (!camera.isRunningLiveVideo()) {
                camera.playback_speed(speed);
            }
        }
    }

    @Override
    public void startPlayback(long time) {
        super.startPlayback(time);
        if (camera != null && time > 0) {
            camera.playback_PlayRecord(time);
            // Sends the stored speed again after the play command so the new session runs at the
            // current speed.
            setSpeed(speed);
        }
    }

    @Override
    public void receiveUpdateConnectStates(int states) {
        // Once connected, the list for the stored date is fetched again.
        if (states == Camera.CONNECTION_STATE_CONNECTED) {
            requestRecordList(recordDate);
        }
    }

    /**
     * 0x0B is tested before the general case, so it becomes "g-sensor", not "other". Zero and
     * negative types leave type unset.
     */
    private void applyTag(byte recordType, TimeRuleView.TimePart timePart) {
        if (recordType == 0x02) {
            //BODY
            timePart.type = "body";
        } else if (recordType == 0x01) {
            //MOTION
            timePart.type = "motion";
        } else if (recordType == 0x03) {
            //SOUND
            timePart.type = "sound";
        } else if (recordType == 0x0B) {
            //G-SENSOR
            timePart.type = "g-sensor";
        } else if (recordType > 0x03) {
            //OTHER
            timePart.type = "other";
        }
    }

    @Override
    public void stopAudio() {
        camera.stopAudio();
    }

    @Override
    public void startAudio() {
        camera.startAudio();
    }

    @Override
    public void stopVideo() {
    }

    @Override
    public void stopShow() {
        camera.playback_stopShow();
    }

    private static int compareByStart(TimeRuleView.TimePart a, TimeRuleView.TimePart b) {
        // Compares without subtraction, so extreme values cannot overflow.
        return b.endSecond > a.endSecond ? -1 : b.endSecond < a.endSecond ? 1 : 0;
    }
}
