package com.tg.app.activity.device.ui.cameraview;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.TimeUtils;
import com.brirolin.base.toolkit.ThreadUtils;
import com.tg.app.R;
import com.tg.app.activity.device.CameraViewActivity;
import com.tg.app.helper.DeviceFlags;
import com.tg.app.helper.WatchTimeHelper;
import com.tg.app.helper.DeviceHelper;
import com.tg.app.helper.DeviceIntentHelper;
import com.tg.app.playback.CloudPlaybackPresenter;
import com.tg.app.view.ACPlayBackView;
import com.tg.app.view.CameraPlayerStatusView;
import com.tg.appcommon.android.TgLogger;
import com.tg.data.helper.DeviceItemHelper;
import com.tg.data.http.entity.EventMessageBean;
import com.tg.data.http.entity.WatchTime;
import com.tg.data.media.OnMediaPlayListener;
import com.tg.message.adapter.MessageDateAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CloudPlayBackFragment extends PlayBackBaseFragment implements CameraCallback, OnMediaPlayListener {

    private static final String TAG = "CloudPlayBackFragmentTAG";
    private int endTime;

    private boolean mSeekPending = true;
    private boolean mUserScrolling = false;

    private String mLastRequestDay = "";

    /** Opens the device's cloud service page when the service can't be used here. */
    private final CloudServiceListener cloudServiceListener = () -> DeviceHelper.openCloudService(deviceItem, getActivity());

    interface CloudServiceListener {
        void onOpenCloudService();
    }

    /** The ruler is being dragged: the play timer stops until a time is chosen. */
    private void prepareTimeScroll() {
        playTimer.cancelTick();
    }

    /** The record list is gone: its last part no longer bounds playback. */
    private void resetRecordState() {
        endTime = 0;
    }

    /**
     * Lamps need level-two AI and bird feeders need premium AI. Any other device needs the cloud
     * purchase flag and a date inside the retention window.
     */
    private boolean isCloudServiceUsable() {
        if (DeviceHelper.isLampDevice(deviceItem)) {
            return DeviceHelper.hasLevelTwoAi(deviceItem);
        }
        if (DeviceHelper.isBirdFeeder(deviceItem)) {
            return DeviceHelper.hasPremiumAi(deviceItem);
        }
        return DeviceHelper.shouldShowCloudBuy(deviceItem) && !isPastCloudRetention();
    }

    /**
     * Pads the event list with "empty" filler events so the timeline has no gaps. The walk assumes
     * newest-first order: endTimeSec starts at 86400 and drops to each event's start in turn. Only
     * devices with directional or car service are padded.
     */
    private void fillEventGaps() {
        if (DeviceHelper.isDirectionalOrCarWithService(deviceItem) && eventList != null) {
            // 把抓拍前后的时间填充下，避免时间不连续
            List<EventMessageBean> fillList = new ArrayList<>();
            int eventCount = eventList.size();
            // No events means a single filler covering 0–86400.
            if (eventCount == 0) {
                EventMessageBean noImgEvent = createEmptyEvent(86400);
                if (noImgEvent != null) {
                    eventList.clear();
                    fillList.add(noImgEvent);
                    eventList.addAll(fillList);
                }
                return;
            }


            // Example: events 40000–50000 and 20000–30000 give filler 50000–86400, the first
            // event, filler 30000–40000, the second event, then filler from 0 to the second
            // event's start.
            int endTimeSec = 86400;
            for (int i = 0; i < eventCount; i++) {
                EventMessageBean realEvent = eventList.get(i);
                if (realEvent.getEndTimeSec() < endTimeSec) {
                    EventMessageBean fillEvent = new EventMessageBean();
                    fillEvent.setTag("empty");
                    fillEvent.setStart_time(String.format("%s %s", getDate(), TimeUtils.formatSecondsOfDay(realEvent.getEndTimeSec())));
                    fillEvent.setEnd_time(String.format("%s %s", getDate(), TimeUtils.formatSecondsOfDay(endTimeSec)));
                    // The filler is flagged with id 1000 only for today's date, and only once the
                    // current second of day has passed this event's end.
                    if (TextUtils.equals(TimeUtils.getTodayDate(), getDate()) && TimeUtils.secondsOfDay(System.currentTimeMillis(), timeZone) > realEvent.getEndTimeSec()) {
                        fillEvent.setId(1000);
                    }
                    fillList.add(fillEvent);
                }

                endTimeSec = realEvent.getStartTimeSec();
                fillList.add(realEvent);

                if (i == eventCount - 1) {
                    EventMessageBean noImgEvent = createEmptyEvent(realEvent.getStartTimeSec());
                    if (noImgEvent != null) {
                        fillList.add(noImgEvent);
                    }
                }
            }

            eventList.clear();
            eventList.addAll(fillList);
        }
    }

    private void updatePlayerStatusByWatchTime() {
        CameraViewActivity activity = (CameraViewActivity) getActivity();
        if (activity != null && activity.getWatchTime() != null) {
            WatchTime watchTime = activity.getWatchTime();
            // Expiry is checked before used-up time. If neither applies, the status is left as is.
            if (WatchTimeHelper.isExpired(watchTime)) {
                cameraPlayerView.setPlayerStatus(CameraPlayerStatusView.STATUS_CAR_SERVICE_PRIMARY);
            } else if (WatchTimeHelper.isWatchTimeUsedUp(watchTime)) {
                cameraPlayerView.setPlayerStatus(CameraPlayerStatusView.STATUS_CAR_SERVICE_WATCH_END);
            }
        }
    }

    /**
     * Stops playback, then sets a status only when there are no record parts.
     */
    private void updatePlayerStatus() {
        stopPlayback();

        if (timePartList.size() == 0) {
            int status;
            if (isCloudServiceUsable()) {
                if (DeviceHelper.isCarPrimary(deviceItem)) {
                    TgLogger.debug(TAG, "isCarPrimary--test");
                    status = CameraPlayerStatusView.STATUS_CAR_SERVICE_PRIMARY;
                } else if (DeviceHelper.isDirectionalOrCarWithService(deviceItem)) {
                    status = CameraPlayerStatusView.STATUS_AI_CLOUD_EMPTY;
                } else {
                    status = CameraPlayerStatusView.STATUS_PLAYBACK_EMPTY;
                }
            } else {
                // The empty state is only shown in portrait.
                if (!isLandscape) {
                    updateEmptyState();
                }

                status = CameraPlayerStatusView.STATUS_CLOUD_PLAYBACK_EMPTY;

                if (DeviceHelper.isCarExpired(deviceItem)) {
                    status = CameraPlayerStatusView.STATUS_CAR_SERVICE_DISABLED;
                }
            }
            if (cameraPlayerView != null) {
                cameraPlayerView.setPlayerStatus(status);
            }
        }
    }

    /**
     * True when the selected date is older than save_days - 1 days ago. Example: save_days 7 puts
     * the cutoff at 6 days ago. Only devices matched by isNoScardServer have a retention limit.
     */
    private boolean isPastCloudRetention() {
        if (DeviceItemHelper.isNoScardServer(deviceItem)) {
            return TimeUtils.isDateAfter(TimeUtils.getDateDaysAgo(DeviceHelper.getServiceInfo(deviceItem).save_days - 1, timeZone), date);
        }
        return false;
    }

    /**
     * Builds a filler running from second 0 to endTimeSec on the current date. It builds a new
     * event on every call, so it never returns null.
     */
    private EventMessageBean createEmptyEvent(int endTimeSec) {
        EventMessageBean noImgEvent = new EventMessageBean();
        // 添加【新的】标记
        if (TextUtils.equals(TimeUtils.getTodayDate(), getDate()) && endTimeSec == 86400) {
            noImgEvent.setId(1000);
        }
        noImgEvent.setTag("empty");
        noImgEvent.setEnd_time(String.format("%s %s", getDate(), TimeUtils.formatSecondsOfDay(endTimeSec)));
        noImgEvent.setStart_time(String.format("%s %s", getDate(), TimeUtils.formatSecondsOfDay(0)));
        return noImgEvent;
    }

    private void applyRecordList() {
        playbackView.setEventList(eventList);
        playbackView.setTimePartList(timePartList);

        if (timePartList.size() > 0 && cloudTimeParts.size() > 0) {
            // endTime is the start second of the last cloud part. onTimerTick and
            // onMediaPlayUpdated treat any position beyond it as the end of playback.
            endTime = cloudTimeParts.get(cloudTimeParts.size() - 1).startSecond;
            TgLogger.debugLegacy("endTime " + endTime);

            TgLogger.debugLegacy("getRecordList mJumpEventTime = " + pendingDate + ",mTimeZone = " + timeZone + ", mIsPlayblackRunning = " + isStopped);
            // A pending jump target is consumed once. Playback starts 5 seconds before it, and it
            // is then cleared so later list refreshes do not jump again.
            if (!TextUtils.isEmpty(pendingDate)) {
                int startTime = TimeUtils.dateTimeToSeconds(pendingDate) - 5;
                TgLogger.debugLegacy("startTime = " + startTime);
                isStopped = true;
                playbackView.setTimeAndPosition(startTime, true);
                pendingDate = "";
            } else {
                // 当天且未在播放时，只定位到最后的录像，不自动播放
                if (TextUtils.equals(date, TimeUtils.getDateDaysAgo(0, timeZone)) && !isStopped) {
                    playbackView.setTimeAndPosition(endTime, false);
                } else {
                    TgLogger.logStackTraceDefault();
                    int startTime = cloudTimeParts.get(0).endSecond;
                    isStopped = true;

                    playbackView.setTimeAndPosition(startTime, true);
                }
            }
        } else {
            if (cameraPlayerView != null) {
                if (isStopped) {
                    updatePlayerStatus();
                }
            }
            // With no record parts, the ruler is parked at 86400, the end of the day.
            playbackView.setTimeAndPosition(86400, false);
        }
    }

    private void updateNowTime(int secondOfDay) {
        // Keeps the old position in previousPosition before moving to the new second of day.
        previousPosition = position;
        position = secondOfDay;
        TgLogger.debug(TAG, "nowTimeValue = " + position);
        playTimer.cancelTick();
        // Tick period is 1000 / speed ms using integer division, e.g. speed 4 gives 250 ms.
        playTimer.startTick(1000 / player.getSpeed());
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        resetFrameBuffer();

        if (DeviceHelper.hasForeignIccidNotice(deviceItem)) {
            showForeignIccidNotice();
        } else if (DeviceHelper.isCarPrimary(deviceItem)) {
            updatePlayerStatusByWatchTime();
            playbackView.updateErrorState();
        } else {
            if (startAnimations && isCloudServiceUsable()) {
                loadDataFor(date);
            }

            if (!isCloudServiceUsable()) {
                updateEmptyState();
            }
        }
    }

    /**
     * 云回放进度更新
     */
    @Override
    public void onMediaCloudPlayUpdated(long timestampUTCMsec) {
        mSeekPending = true;
        // Values under 1,000,000,000 are dropped. The rest are treated as seconds and multiplied
        // by 1000 to get milliseconds.
        if (timestampUTCMsec < 1000000000) {
            return;
        }

        int suspendTime = 0;

        long timestampMs = timestampUTCMsec * 1000;
        // previousPosition keeps the old position before it is overwritten; the same pattern
        // recurs wherever position changes.
        previousPosition = position;
        int secondOfDay = TimeUtils.secondsOfDay(timestampMs, timeZone);
        // When the timestamp falls after the selected date, position wraps to 0. The timer delay
        // then grows by the time left in that day, e.g. secondOfDay 100 adds 86300 s.
        if (TimeUtils.isAfterDay(timeZone, timestampMs, date)) {
            suspendTime = (86400 - secondOfDay) * 1000;
            position = 0;
        } else {
            position = secondOfDay;
        }
        ThreadUtils.runOnUiThread(this::seekToNowTime);
        playTimer.cancelTick();
        playTimer.startTick(1000 / player.getSpeed() + suspendTime);
        TgLogger.debug(TAG, "onScrollStateChanged onMediaCloudPlayUpdated: " + timestampUTCMsec + "  " + TimeUtils.formatSecondsOfDay(position));
    }

    @Override
    public void onMediaPlayChanged(boolean playing) {
        if (!playing) {
            playTimer.cancelTick();
            playTimer.startTimeout(1000 / player.getSpeed());
            return;
        }
        super.onMediaPlayChanged(true);
    }

    @Override
    public void onMediaPlayFirstTimestamp(long timestamp) {
    }

    @Override
    public void onMediaPlayUpdated(long timestampUTCMsec) {
        // With no camera, live video running or a seek pending, this only checks whether playback
        // has passed the last part. Otherwise it skips ahead when nothing is recorded at position
        // or 5 seconds later.
        if (camera == null || camera.isRunningLiveVideo() || mSeekPending) {
            if (position > endTime) {
                TgLogger.debug(TAG, "onMediaPlayUpdated ");
                ThreadUtils.runOnUiThread(this::setPlayerStatusEnded);
            }
        } else if (player != null) {
            if (!player.hasRecordAt(position) && !player.hasRecordAt(position + 5)) {

                if (playbackView.getTimeRuleView() != null) {
                    playbackView.getTimeRuleView().setCurTimeFrom("time_set_from_auto");
                }
                int nextTime = player.getNextPartStartTime(position);
                if (nextTime > 0) {
                    cameraPlayerView.getMediaSync().clear();
                    // Starts one second into the next part, and clears the media sync before
                    // restarting it so stale frames are not shown.
                    playbackView.setTimeAndPosition(nextTime + 1, true);
                    cameraPlayerView.getMediaSync().start();
                }
            }
        }

    }


    @Override
    public void onPause() {
        super.onPause();
        TgLogger.debug(TAG, "onPause");
        if (toastPopup != null) {
            toastPopup.dismiss();
        }
    }

    @Override
    public void onResume() {
        TgLogger.debug(TAG, "resume" + isStopped);
        super.onResume();

        // Car-primary devices only show the purchase view and never prepare the camera here.
        if (DeviceHelper.isCarPrimary(deviceItem)) {
            showBuyCloud();
            return;
        }

        prepareCamera();
    }

    @Override
    public void onPlayFailed(long seconds, int errorCount) {
        hasPlayError = true;
        // The toast is shown only from the third error on.
        if (errorCount >= 3) {
            toastPopup.show(getContext(), DeviceHelper.isCarDevice(deviceItem) ? R.string.car_cloud_file_lost : R.string.cloud_file_lost);
        }
        // With no buffered video, the timer is restarted at once so the ruler keeps moving.
        if (cameraPlayerView.getMediaSync() == null || cameraPlayerView.getMediaSync().getVideoBufferSize() <= 0) {
            playTimer.startTimeout(0);
        }
    }

    @Override
    public void onStateChanged(int secondOfDay, boolean auto) {
        if (camera != null &&
                camera.isRunningLiveVideo()) {

            TgLogger.infoWithProcess(TAG, "[filtered-play] onPlayTime");
            return;
        }
        stopPlayback();
        previousPosition = position;
        position = secondOfDay;
        mUserScrolling = false;
        playbackView.setTimeVisible(View.GONE);
        cameraPlayerView.setPlaybackTimeVisiable(View.GONE);
        CameraViewActivity activity = (CameraViewActivity) getActivity();
        TgLogger.debugLegacy(" onScrollStateChanged onPlayTime :" + TimeUtils.formatSecondsOfDay(secondOfDay));
        TgLogger.debugLegacy(" recordTimes.size() :" + timePartList.size() + ", auto = " + auto);
        if (timePartList.size() > 0) {
            // A seek lands if there is a record at the second or 5 seconds later, which tolerates
            // small gaps at part edges.
            if (player != null && (player.hasRecordAt(secondOfDay) || player.hasRecordAt(secondOfDay + 5))) {
                TgLogger.debugLegacy(" mTGPlayback.isContainsTime(time) :" + player.hasRecordAt(secondOfDay));
                TgLogger.debugLegacy(" mTGPlayback.isContainsTime(time + 5) :" + player.hasRecordAt(secondOfDay + 5));


                previousPosition = position;
                position = secondOfDay;
                if (!TextUtils.isEmpty(date)) {
                    // previousPosition gets the unrounded second; only position is passed through
                    // floorToFive before being formatted into the start time.
                    position = TimeUtils.floorToFive(previousPosition = position);
                }

                String times = TimeUtils.formatSecondsOfDay(position);
                String newTimeStr = String.format("%s %s", date, times);
                TgLogger.debugLegacy(" onScrollStateChanged newTimeStr :" + newTimeStr);
                long time = TimeUtils.parseDateTimeMillis(newTimeStr);


                if (player != null) {
                    TgLogger.debugLegacy("tgPlayback playbackRecord: " + newTimeStr);
                    // The display and player are stopped before startPlayback so the old stream
                    // does not overlap the new one.
                    cameraPlayerView.resetPlayer();
                    player.stopShow();
                    player.startPlayback(time);
                }

                if (cameraPlayerView != null) {
                    if (auto) {
                        cameraPlayerView.setLoadingVisibility(View.GONE);
                    } else {
                        DeviceIntentHelper.playDefaultSource(getActivity(), cameraPlayerView);
                    }
                    cameraPlayerView.refreshPlaybackControlAsync();
                    if (activity != null) {
                        activity.cancelPendingSleep();
                    }
                }
            } else {
                // This drops every pending callback on the main handler, not only this fragment's.
                // The same applies wherever this call appears.
                ThreadUtils.getMainHandler().removeCallbacksAndMessages(null);
                if (cameraPlayerView != null) {
                    if (DeviceHelper.isDirectionalOrCarWithService(deviceItem)) {
                        cameraPlayerView.setPlayerStatus(CameraPlayerStatusView.STATUS_AI_NO_VIDEO);
                    } else {
                        cameraPlayerView.setPlayerStatus(CameraPlayerStatusView.STATUS_NO_VIDEO);
                    }
                    cameraPlayerView.getMediaSync().clear();
                }
                if (player != null) {
                    player.stopShow();
                }
                if (activity != null) {

                    activity.cancelPendingSleep();

                    activity.reportPlayerInfo();
                }
            }
        } else {
            updatePlayerStatus();

            if (activity != null) {
                activity.cancelPendingSleep();
            }
        }
    }

    @Override
    public void setPlaybackPaused(boolean paused) {
        ThreadUtils.getMainHandler().removeCallbacksAndMessages(null);
        isPaused = paused;
        if (paused) {
            playTimer.cancelTick();
            getPlayer().clear();
        } else {
            getPlayer().restartLoad();
            playTimer.startTick(1000 / player.getSpeed());
        }
    }

    @Override
    public void initPlayer() {
        if (camera != null) {
            player = new CloudPlaybackPresenter(getContext(), camera);
            player.setPaused(DeviceHelper.isWifiDevice(deviceItem));
        }
    }

    @Override
    public void startPlayback() {
        if (DeviceHelper.hasForeignIccidNotice(deviceItem)) {
            showForeignIccidNotice();
            return;
        }
        // With parts loaded and playback active, this resumes at position unless paused. Otherwise
        // it reloads the current date.
        if (timePartList.size() > 0 && isStopped) {
            if (isPaused) {
                return;
            }
            playbackView.setTimeFrom(position, true, "time_set_from_manual");
        } else {
            loadDataFor(date);
        }
    }

    @Override
    public void showBuyCloud() {
        if (DeviceHelper.isCarPrimary(deviceItem)) {
            cloudTimeParts.clear();
            timePartList.clear();
            resetRecordState();
            eventList.clear();
            playbackView.setTimePartList(cloudTimeParts);
            playbackView.setEventList(eventList);
            updatePlayerStatusByWatchTime();
            playbackView.setEventList(eventList);
            playbackView.updateErrorState();
        }
    }

    @Override
    public void loadDataFor(String day) {
        // A repeat request for the day already being requested is ignored. onLoadingChanged resets
        // the marker, and setLastRequestDay can also change it.
        if (mLastRequestDay != null && mLastRequestDay.equals(day)) {
            TgLogger.infoWithProcess(TAG, "[getRecordList] ignore this request \"" + day + "\", because already requesting ...");
            return;
        }
        // An empty day keeps the current date.
        if (!StringUtils.isEmpty(day)) {
            date = day;
        }
        eventList.clear();
        playbackView.setEventList(eventList);
        if (player != null) {
            if (!isCloudServiceUsable()) {
                if (isStopped) {
                    if (!isLandscape) {
                        updateEmptyState();
                    }
                    if (DeviceHelper.isLampDevice(deviceItem)) {
                        cameraPlayerView.setPlayerStatus(CameraPlayerStatusView.STATUS_LEARNING_NOT_PURCHASED);
                    } else {
                        cameraPlayerView.setPlayerStatus(CameraPlayerStatusView.STATUS_CLOUD_SERVICE_DISABLED);
                    }
                }
            } else {
                if (DeviceHelper.isCarPrimary(deviceItem)) {
                    // Returns before mLastRequestDay is updated, so car-primary devices never
                    // block a later request for the same day.
                    showBuyCloud();
                    return;
                }
                player.requestRecordList(date);
                if (isStopped) {
                    DeviceIntentHelper.playDefaultSource(getActivity(), cameraPlayerView);
                }
            }
        }
        if (cameraPlayerView != null) {
            cameraPlayerView.setDateLine(date);
        }
        // Recorded even when the service is unusable and no request went out, so calling again
        // with the same day does nothing.
        mLastRequestDay = date;
    }

    @Override
    public void onTick() {
        if (isStopped && !mUserScrolling && player != null) {
            // Advances one second of day per tick.
            position = (previousPosition = position) + 1;
            TgLogger.debug(TAG, "nowTimeValue " + position + " endTime " + endTime);
            int nowTime = position;
            // Past the last part, playback is released and the ended status is shown.
            if (nowTime > endTime) {
                onClose();
                if (camera != null) {
                    camera.playback_Stop();
                }
                if (playbackView.getTimeRuleView() != null) {
                    playbackView.getTimeRuleView().setCurTimeFrom("time_set_from_auto");
                }
                playbackView.scrollToTime(position, false, false);
                ThreadUtils.getMainHandler().removeCallbacksAndMessages(null);
                cameraPlayerView.setPlayerStatus(CameraPlayerStatusView.STATUS_VIDEO_FINISHED);
                return;
            }
            playbackView.scrollToTime(nowTime, false, false);
            playbackView.setTimeAndPosition(position, false);
            // The tick is rescheduled at 1000 / speed ms while a record covers position, or after
            // a fixed 1000 ms when one starts within 5 seconds. Otherwise no tick is scheduled, so
            // the timer stops.
            if (player.hasRecordAt(position)) {
                playTimer.startTick(1000 / player.getSpeed());
            } else if (player.hasRecordAt(position + 5)) {
                playTimer.startTick(1000L);
            }
        } else {
            playTimer.cancelTick();
        }
    }

    @Override
    public void onMessage(String time) {
        prepareTimeScroll();
        stopPlayback();
        mUserScrolling = true;
        if (timePartList.size() > 0) {
            if (isLandscape) {
                cameraPlayerView.setPlaybackTimeVisiable(View.VISIBLE);
                cameraPlayerView.setPlaybackTimeText(time);
                playbackView.setTimeVisible(View.GONE);
            } else {
                playbackView.setTimeVisible(View.VISIBLE);
                cameraPlayerView.setPlaybackTimeVisiable(View.GONE);
                playbackView.setRuleTime(time);
            }
        } else {
            updatePlayerStatus();
        }
    }

    @Override
    public void initViews() {
        playbackView.setPlaybackViewListener(this);
        dateAdapter.setOnDateSelectListener(new MessageDateAdapter.OnDateSelectListener() {
            @Override
            public void onDateSelected(int index) {
                ThreadUtils.getMainHandler().removeCallbacksAndMessages(null);
                playbackView.stopScroll();
                mUserScrolling = true;
                cameraPlayerView.setLoadingVisibility(View.VISIBLE);
                onClose();
                // Index 29 maps to today and index 0 to 29 days ago.
                date = TimeUtils.getDateDaysAgo(30 - index - 1, timeZone);
                if (isCloudServiceUsable()) {
                    if (DeviceHelper.isCarPrimary(deviceItem)) {
                        return;
                    }
                    DeviceIntentHelper.playDefaultSource(getActivity(), cameraPlayerView);
                } else {
                    // Without usable service, a registered listener takes over and no list is
                    // requested. Without a listener, the list is still loaded.
                    if (cloudServiceListener != null) {
                        cloudServiceListener.onOpenCloudService();
                        if (DeviceItemHelper.isNoScardServer(deviceItem)) {
                            updateEmptyState();
                        }
                        return;
                    }
                }
                playbackView.setBuyCloudServiceHidden(true);
                loadDataFor(date);
            }

            @Override
            public boolean isSelectable() {
                return DeviceFlags.isDeviceHidden(deviceItem);
            }
        });
        playbackView.setOnPlaybackListener(new ACPlayBackView.PlaybackListener() {
            @Override
            public void onNeedPlayback() {
                if (!DeviceHelper.isBirdFeeder(deviceItem)) {
                    DeviceHelper.openServiceBuyPage(deviceItem, getActivity());
                } else {
                    DeviceHelper.openServicePage(deviceItem, getActivity());
                }
            }

            @Override
            public void openCloudService() {
                if (cloudServiceListener != null) {
                    cloudServiceListener.onOpenCloudService();
                }
            }

            @Override
            public void onPlaybackStart() {
                cameraPlayerView.setPlayerStatus(CameraPlayerStatusView.STATUS_CAMERA_CLOSED);
            }

            @Override
            public void onRuleTimeClick(String event) {
            }

            @Override
            public boolean isPlaybackReady() {
                return DeviceFlags.isDeviceHidden(deviceItem);
            }
        });
    }

    @Override
    public void onPositionChanged(long pts) {
        TgLogger.debug(TAG, "pts == " + pts + ", mRecordDay " + date);
        mSeekPending = true;
        long timestampMs = 1000L * pts;
        // Timestamps beyond the record day are ignored. One that falls on the following day wraps
        // to second 0, and the update is posted after a delay equal to the rest of the day.
        if (TimeUtils.isBeforeDay(timeZone, timestampMs, date)) {
            TgLogger.debug(TAG, "isAfterDays ");
            return;
        }
        int secondOfDay = TimeUtils.secondsOfDay(timestampMs, timeZone);
        long suspendTime = 0L;
        if (TimeUtils.isAfterDay(timeZone, timestampMs, date)) {
            suspendTime = (86400 - secondOfDay) * 1000L;
            secondOfDay = 0;
        }
        TgLogger.debug(TAG, "onPlaybackSDNextTimePart time :" + TimeUtils.formatSecondsOfDay(secondOfDay) + " " + pts);
        TgLogger.debug(TAG, "time :" + TimeUtils.formatSecondsOfDay(secondOfDay) + " " + pts);
        if (cameraPlayerView != null) {
            if (playbackControl != null) {
                playbackControl.setPaused(true);
            }
        }
        int nowTime = secondOfDay;
        ThreadUtils.runOnUiThreadDelayed(() -> updateNowTime(nowTime), suspendTime);
    }

    @Override
    protected void stopPlayerView() {
        // The display is stopped unless paused, except that a finishing activity always stops it.
        if (!isPaused || getActivity().isFinishing()) {
            cameraPlayerView.resetPlayer();
        }
    }

    @Override
    public void onClose() {
        ThreadUtils.getMainHandler().removeCallbacksAndMessages(null);
        if (player != null) {
            player.stopShow();
            player.reset();
        }
        cameraPlayerView.resetPlayer();
        stopPlayback();
    }

    @Override
    public void onTimeout() {
        if (camera != null &&
                camera.isRunningLiveVideo()) {

            TgLogger.infoWithProcess(TAG, "[filtered-play] timeRuleJumpNextFunc");
            return;
        }
        if (!isStopped) {
            return;
        }
        int curTime = playbackView.getTimeRuleView().getCurrentTime();

        if (player != null) {
            if (cameraPlayerView != null) {
                // Nothing happens while video is still buffered; the jump is only made after the
                // buffer drains.
                if (cameraPlayerView.getMediaSync().getVideoBufferSize() > 0)
                    return;

                cameraPlayerView.resetPlayer();
            }
            if (playbackControl != null) {
                playbackControl.setPaused(true);
            }
            // Steps 5 seconds ahead. If no record is there, it moves to the next part's start + 1,
            // and -1 from getNextPartStartTime means no later part, so playback ends.
            int nextTime = curTime + 5;
            TgLogger.debugLegacy("nextTime = " + nextTime + ", times = " + TimeUtils.formatSecondsOfDay(nextTime));
            if (player.hasRecordAt(nextTime)) {
                TgLogger.debugLegacy("nextTime1 = " + nextTime + ", times = " + TimeUtils.formatSecondsOfDay(nextTime));
                if (!player.hasRecordAt(nextTime)) {
                    playbackView.setTimeFrom(nextTime, false, "time_set_from_auto");
                    playTimer.startTimeout(0);
                } else {
                    playbackView.setTimeFrom(nextTime, true, "time_set_from_auto");
                }
            } else {
                if (playbackView.getTimeRuleView() != null) {
                    playbackView.getTimeRuleView().setCurTimeFrom("time_set_from_auto");
                }
                int time = player.getNextPartStartTime(curTime);
                TgLogger.debugLegacy("time = " + time + ", times = " + TimeUtils.formatSecondsOfDay(time) + ", curTime = " + curTime);
                if (time == -1) {
                    ThreadUtils.getMainHandler().removeCallbacksAndMessages(null);
                    if (cameraPlayerView != null) {
                        cameraPlayerView.setPlayerStatus(CameraPlayerStatusView.STATUS_VIDEO_FINISHED);
                        onClose();
                    }
                } else {
                    playbackView.setTimeFrom(time + 1, true, "time_set_from_auto");
                }
            }
        }
    }


    /**
     * 设置播放控制view显示/隐藏
     */
    @Override
    public void setControlsVisible(boolean controlsVisible) {
        // The playback view sits below the center line only while controls are visible.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) playbackView.getLayoutParams();
        if (controlsVisible) {
            dateRecyclerView.setVisibility(View.VISIBLE);
            centerLine.setVisibility(View.VISIBLE);
            params.addRule(RelativeLayout.BELOW, R.id.playback_center_line);

            if (!isCloudServiceUsable()) {
                updateEmptyState();
            } else {
                playbackView.showEventList();
            }

            playbackView.showIndicatorLayout();
        } else {
            playbackView.hideEventList();
            dateRecyclerView.setVisibility(View.GONE);
            params.removeRule(RelativeLayout.BELOW);
            playbackView.setTimePartList(timePartList);
            centerLine.setVisibility(View.GONE);
            playbackView.setBuyCloudServiceHidden(true);
            playbackView.setTimeVisible(View.GONE);
        }
    }

    @Override
    public void onLoadingChanged(boolean isLoadingComplete) {
        if (DeviceHelper.isCarPrimary(deviceItem)) {
            ThreadUtils.runOnUiThread(this::showBuyCloud);
            return;
        }

        // Cleared first so the next loadDataFor for any day goes through.
        mLastRequestDay = "";

        if (player != null) {
            TgLogger.debugLegacy("hasError =" + isLoadingComplete);
            TgLogger.logStackTraceDefault();
            eventList.clear();
            timePartList.clear();
            cloudTimeParts.clear();

            // Lists are only filled for devices showing cloud purchase or with level-two AI; all
            // others end up empty.
            if (DeviceHelper.shouldShowCloudBuy(deviceItem) || DeviceHelper.hasLevelTwoAi(deviceItem)) {
                eventList.addAll(player.getEvents());
                // Player lists are reversed before use, so the event and raw-part lists run in the
                // opposite order to the player's.
                Collections.reverse(eventList);
                timePartList.addAll(player.getRawParts());
                Collections.reverse(timePartList);
                cloudTimeParts.addAll(player.getParts());
                TgLogger.debug("onPlaybackRecordListResp", "DeviceHelper.isCar(deviceItem = " + DeviceHelper.isCarDevice(deviceItem) + ", playType = " + getPlayType());
            }

            // The lists are applied on the UI thread because this callback may arrive on another
            // thread.
            ThreadUtils.runOnUiThread(this::applyRecordList);
        }
    }

    private void setPlayerStatusEnded() {
        cameraPlayerView.setPlayerStatus(CameraPlayerStatusView.STATUS_VIDEO_FINISHED);
    }

    private void seekToNowTime() {
        playbackView.setTimeAndPosition(position, false);
    }

    @Override
    public int getPlayType() {
        return 2;
    }

    @Override
    public int getDayStatus(boolean hasRecord, int cur, int requested) {
        // Returns 1 only when there is a record and cur is less than requested.
        return hasRecord && cur < requested ? 1 : 0;
    }

    public void setLastRequestDay(String day) {
        mLastRequestDay = day;
    }

}
