/*
 * Drives SD-card playback on the camera screen. loadDataFor asks a CameraPlaybackPresenter for one
 * day's record list. onLoadingChanged copies the presenter's events and parts into the shared
 * lists, and updateRecordParts places the time ruler from them. The playhead lives in position and
 * previousPosition. It is moved by playTimer ticks (onTick, onTimeout) and by player callbacks
 * (onPositionChanged, onMediaCloudPlayUpdated). A ruler drag first goes through onMessage, which
 * freezes ticking via userScrolling, and then onStateChanged, which restarts playback when a
 * record lies at the chosen second. onResume also loads a cloud-storage ad banner.
 */
package com.tg.app.activity.device.ui.cameraview;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.ThreadUtils;
import com.brirolin.base.toolkit.TimeUtils;
import com.brirolin.core.backend.service.http.ClientObserver;
import com.tg.app.R;
import com.tg.app.activity.CloudServiceActivity;
import com.tg.app.activity.base.CameraBaseActivity;
import com.tg.app.activity.device.CameraViewActivity;
import com.tg.app.camera.Camera;
import com.tg.app.helper.DeviceFlags;
import com.tg.app.helper.DeviceHelper;
import com.tg.app.helper.DeviceIntentHelper;
import com.tg.app.playback.CameraPlaybackPresenter;
import com.tg.app.util.AnalyticsUtil;
import com.tg.app.util.CloudServiceLauncher;
import com.tg.app.view.ACPlayBackView;
import com.tg.app.view.CloudAdView;
import com.tg.app.view.CameraPlayerStatusView;
import com.tg.appcommon.android.TgLogger;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.http.entity.AdBean;
import com.tg.data.media.OnMediaPlayListener;
import com.tg.message.adapter.MessageDateAdapter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.HashMap;

import tg.http.biz.BizApiProvider;

/**
 * SD卡回放
 */
public class SdCardPlayBackFragment extends PlayBackBaseFragment implements CameraCallback, OnMediaPlayListener {
    /**
     * Set by both player callbacks, onMediaCloudPlayUpdated and onPositionChanged.
     * onMediaPlayUpdated reads it to allow the end-of-records check, and onTick reads it to decide
     * whether to jump across a gap.
     */
    private boolean cloudPlayActive = true;
    /**
     * Seconds of day, taken in updateRecordParts from the start of the last cloud time part.
     * onTick and onMediaPlayUpdated treat any position past it as the end of playback.
     */
    private int endTime;
    /**
     * onMessage and date selection set this to true, and onStateChanged clears it. While it is
     * true, onTick does not advance the playhead.
     */
    private boolean userScrolling = false;

    /**
     * loadAd and closeAd share these parameters so both requests name the same device and ad slot.
     * deviceItem must be non-null here.
     */
    private HashMap<String, String> buildAdParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("device_id", String.valueOf(deviceItem.id));
        params.put("type", "CLOUD_SERVICE_STORAGE");
        params.put("scene", "playing_video_in_sd_card");
        return params;
    }

    /**
     * The clear command is sent only over a live connection. Otherwise the call does nothing.
     */
    private void clearCameraBuffer() {
        if (camera != null && camera.isConnected()) {
            camera.playback_clearBuffer();
        }
    }

    /**
     * The request runs on the io scheduler and its result is handled on the main thread. The click
     * listener below is attached at once, so it may be on the banner before the response arrives.
     */
    private void loadAd() {
        BizApiProvider.getApi().getAd(buildAdParams())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<AdBean>() {
                    @Override
                    protected void onData(AdBean data) {
                        if (data != null) {
                            if (data.isClosed()) {
                                if (cloudAdView != null) {
                                    cloudAdView.setVisibility(View.GONE);
                                }
                                // Dropping the reference makes this and later null checks skip the
                                // banner for the rest of the fragment's life.
                                cloudAdView = null;
                            } else {
                                if (cloudAdView != null) {
                                    cloudAdView.setContentText(data.getText());
                                    cloudAdView.setUrl(data.getUrl());
                                    cloudAdView.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                });
        if (cloudAdView != null) {
            cloudAdView.setAdClickListener(new CloudAdView.AdClickListener() {
                @Override
                public void onCloseClick() {
                    AnalyticsUtil.trackClick("ad_sdcard_cloud", "close");
                    closeAd();
                }

                @Override
                public void onUrlClick(String url) {
                    if (deviceItem != null) {
                        // The ad's URL opens the cloud service screen only when deviceItem is set.
                        // The click is tracked either way.
                        CloudServiceLauncher.openCloudServiceForResult(getActivity(),
                                url, deviceItem.id, 0, 0);
                    }
                    AnalyticsUtil.trackClick("ad_sdcard_cloud", "open");
                }
            });
        }
    }

    /**
     * Tells the server the ad was closed. The banner reference is dropped only when data comes
     * back, and this method does not change the view's visibility.
     */
    private void closeAd() {
        BizApiProvider.getApi().closeAd(buildAdParams())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<String>() {
                    @Override
                    protected void onData(String data) {
                        cloudAdView = null;
                    }
                });
    }

    /**
     * The old position goes to previousPosition before it is overwritten. The timer restarts at 1000
     * / speed ms, for example 500 ms at speed 2. getSpeed() must not return 0, or the division
     * throws.
     */
    private void setNowTime(int time) {
        previousPosition = position;
        position = time;
        TgLogger.debug("PlayBackFragment-log", "1 nowTimeValue = " + position);
        playTimer.cancelTick();
        playTimer.startTick(1000 / player.getSpeed());
    }

    /**
     * Acts only when no time parts are loaded. The first matching case wins: camera closed (only
     * while isStopped is false), then offline, then no SD card, else the default empty state. For
     * example, a closed camera with sdCardSize 0 shows STATUS_CAMERA_CLOSED, not
     * STATUS_NO_SD_CARD.
     */
    private void updatePlayerStatus() {
        if (timePartList.size() == 0) {
            int state = CameraPlayerStatusView.STATUS_SD_PLAYBACK_EMPTY;

            if ((deviceItem != null) && (deviceItem.is_open != 1) && !isStopped) {
                state = CameraPlayerStatusView.STATUS_CAMERA_CLOSED;
            } else if ((camera != null) && !camera.isConnected() && !DeviceHelper.isOnline(deviceItem)) {
                state = CameraPlayerStatusView.STATUS_OFFLINE;
            } else if (sdCardSize == 0) {
                state = CameraPlayerStatusView.STATUS_NO_SD_CARD;
            }

            if (cameraPlayerView != null) {
                cameraPlayerView.setPlayerStatus(state);
            }
        }
    }

    /**
     * Runs on the UI thread after onLoadingChanged. With parts loaded it chooses one of three
     * starts: a pending date, the end of today's records, or the end of the first cloud part.
     * Without parts it parks the ruler at the end of the day.
     */
    private void updateRecordParts() {
        playbackView.setEventList(eventList);
        playbackView.setTimePartList(timePartList);

        if (timePartList.size() > 0) {
            // This uses the startSecond of the last part, not its endSecond. An empty
            // cloudTimeParts gives 0.
            endTime = cloudTimeParts.size() > 0 ? cloudTimeParts.get(cloudTimeParts.size() - 1).startSecond : 0;
            TgLogger.debug("PlayBackFragment-log", "endTime " + endTime);

            if (!TextUtils.isEmpty(pendingDate)) {
                // Seeks 5 seconds before the value returned for the pending date, and sets
                // isStopped to true so onTick advances from there.
                int time = TimeUtils.dateTimeToSeconds(pendingDate) - 5;
                isStopped = true;
                playbackView.setTimeAndPosition(time, true);
                // Clearing pendingDate makes the jump happen once. The next record list falls
                // through to the other branches.
                pendingDate = "";
            } else if (TextUtils.equals(date, TimeUtils.getDateDaysAgo(0, timeZone)) && !isStopped) {
                playbackView.setTimeAndPosition(endTime, false);
            } else {
                // An empty cloudTimeParts gives 0 here too, so playback is asked to start at the
                // beginning of the day.
                int time = cloudTimeParts.size() > 0 ? cloudTimeParts.get(0).endSecond : 0;
                isStopped = true;
                playbackView.setTimeFrom(time, true, "time_set_from_manual");
            }
        } else {
            if (cameraPlayerView != null && isStopped) {
                updatePlayerStatus();
            }
            // 86400 is 24 * 60 * 60, the last second of the day's ruler.
            playbackView.setTimeAndPosition(86400, false);
        }
    }

    /**
     * Uses String.contains, so the match is case-sensitive and can fall anywhere in device_type. A
     * null item or an empty type gives false.
     */
    public static boolean isWifiDevice(DeviceItem deviceItem) {
        return (deviceItem != null)
                && !TextUtils.isEmpty(deviceItem.device_type)
                && deviceItem.device_type.contains("wifi");
    }

    @Override
    protected void stopPlayerView() {
        cameraPlayerView.resetPlayer();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // resetFrameBuffer runs before the status checks, so the car-device buffer minimum is in
        // place before any playback starts.
        super.onActivityCreated(savedInstanceState);
        resetFrameBuffer();

        DeviceFlags deviceFlags = this.deviceUiHelper;
        // This flag follows deviceUiHelper, which onDateSelected turns off whenever no SD card is
        // reported.
        boolean hasCloudService = deviceFlags != null && deviceFlags.isEnabled();
        DeviceItem deviceItem = this.deviceItem;
        boolean isWifiDevice = isWifiDevice(deviceItem);
        // The first matching case wins: the foreign ICCID notice, then the closed camera, then
        // cloud service with no SD card. Only the last branch can load records.
        if (DeviceHelper.hasForeignIccidNotice(deviceItem)) {
            showForeignIccidNotice();
        } else if (deviceItem != null && deviceItem.is_open != 1) {
            cameraPlayerView.setPlayerStatus(CameraPlayerStatusView.STATUS_CAMERA_CLOSED);
        } else if (hasCloudService && sdCardSize == 0) {
            cameraPlayerView.setPlayerStatus(CameraPlayerStatusView.STATUS_NO_SD_CARD);
            playbackView.updateErrorState();
            playbackView.showCloudServiceTip();
        } else {
            TgLogger.debugLegacy("mSdCardSize ==" + sdCardSize + ", mIsAnimationsStart = " + startAnimations + ", mRecordDay = " + date);

            if (sdCardSize == 0) {
                playbackView.updateErrorState();
                playbackView.showCloudServiceTip();
            } else {
                // Records for the current date load here only when startAnimations is set.
                // Otherwise the later setSdCardSize path or startPlayback loads them.
                if (startAnimations) loadDataFor(date);
                if (hasCloudService && isWifiDevice) {
                    DeviceIntentHelper.playDefaultSource(getActivity(), cameraPlayerView);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TgLogger.debugLegacy("onDestroy====");
        // isStopped is cleared after the base teardown has run.
        isStopped = false;
    }


    @Override
    public void onMediaCloudPlayUpdated(long cloudNTPTimestamp) {
        cloudPlayActive = true;
        // values below this are not valid epoch seconds
        if (cloudNTPTimestamp < 1000 * 1000 * 1000) {
            return;
        }
        // The timestamp arrives in seconds and is scaled to milliseconds for secondsOfDay and
        // isAfterDay.
        long secondMS = cloudNTPTimestamp;
        secondMS = 1000 * secondMS;
        int time = TimeUtils.secondsOfDay(secondMS, timeZone);
        previousPosition = position;
        long delay = 0;
        // Past the selected day the ruler restarts at 0, and delay holds the time left until
        // midnight; for time 86390 that is 10 s. Within the day delay stays 0.
        if (TimeUtils.isAfterDay(timeZone, secondMS, date)) {
            delay = (24 * 60 * 60 - time) * 1000L;
            time = 0;
            position = time;
        } else {
            position = time;
        }
        // The ruler refresh is posted to the UI thread. The timer restart below runs on the
        // calling thread without waiting for it.
        ThreadUtils.runOnUiThread(() -> {
            refreshTimePosition();
        });
        playTimer.cancelTick();
        // After midnight the wait is the time left in the day plus one tick. For time 86390 at
        // speed 1 that is 10000 + 1000 = 11000 ms.
        playTimer.startTick(delay + 1000 / player.getSpeed());
        TgLogger.debug("PlayBackFragment-log", "onScrollStateChanged onMediaCloudPlayUpdated: " + cloudNTPTimestamp + "  " + TimeUtils.formatSecondsOfDay(time));
    }

    @Override
    public void onMediaPlayUpdated(long sec) {
        // Because && binds tighter than ||, this reads as (camera non-null and running live video)
        // or cloudPlayActive, and either must hold together with position > endTime. The sec
        // argument is not used.
        if ((camera != null && camera.isRunningLiveVideo() || cloudPlayActive) && position > endTime) {
            TgLogger.debug("PlayBackFragment-log", "onMediaPlayUpdated ");
            ThreadUtils.runOnUiThread(this::showFinishedStatus);
        }
    }

    @Override
    public void onMediaPlayFirstTimestamp(long sec) {

    }

    @Override
    public void onResume() {
        TgLogger.debugLegacy("resume" + isStopped);
        super.onResume();
        // A device that is not open skips camera preparation and the ad.
        if (DeviceHelper.isNotOpen(deviceItem)) {
            clearPlayData();
            return;
        }
        if (isStopped) {
            // Stale frames are cleared before prepareCamera only when isStopped is set.
            clearCameraBuffer();
        }
        prepareCamera();

        // The host activity must be a CameraViewActivity, or this cast throws ClassCastException.
        CameraBaseActivity activity = (CameraViewActivity) getActivity();
        // The ad loads only when an SD card is present, the connection is not local, and the
        // cloud-buy prompt is not due.
        if (getSdCardSize() > 0 && !activity.isLocalConnect() && !DeviceHelper.shouldShowCloudBuy(deviceItem)) {
            loadAd();
        }
    }

    @Override
    public void onPlayFailed(long seconds, int errorCount) {
        hasPlayError = true;
        // Only error counts of 3 and above raise a toast; the error flag and timer reset apply to
        // every failure.
        if (errorCount >= 3) {
            toastPopup.show(getContext(), DeviceHelper.isCarDevice(deviceItem) ? R.string.car_cloud_file_lost : R.string.cloud_file_lost);
        }
        playTimer.startTimeout(0);
    }

    @Override
    public void stopPlayback() {
        // The camera buffer is cleared only while live video runs. The base stop runs in every
        // case.
        if (camera != null && camera.isRunningLiveVideo()) {
            clearCameraBuffer();
        }
        super.stopPlayback();
    }

    @Override
    public void onStateChanged(int position, boolean auto) {
        if (getSdCardSize() > 0 && (!DeviceHelper.isNotOpen(deviceItem))) {
            stopPlayback();
            previousPosition = this.position;
            this.position = position;
            userScrolling = false;
            playbackView.setTimeVisible(View.GONE);
            cameraPlayerView.setPlaybackTimeVisiable(View.GONE);

            CameraViewActivity activity = (CameraViewActivity) getActivity();
            TgLogger.debugLegacy(" onScrollStateChanged onPlayTime :" + TimeUtils.formatSecondsOfDay(position));
            if (timePartList.size() > 0) {

                // The 5 second look-ahead accepts a drop just before a part starts. For example,
                // 35998 passes when a part begins at 36000.
                if ((player != null) && (player.hasRecordAt(position) || player.hasRecordAt(position + 5))) {

                    previousPosition = this.position;
                    this.position = position;

                    String time = TimeUtils.formatSecondsOfDay(position);
                    // Joins the selected day and the formatted time of day with a space. The
                    // parsed epoch milliseconds are what startPlayback takes.
                    String newTimeStr = String.format("%s %s", date, time);
                    TgLogger.debug("PlayBackFragment-log", " onScrollStateChanged newTimeStr :" + newTimeStr);
                    long newTime = TimeUtils.parseDateTimeMillis(newTimeStr);

                    if (this.player != null) {
                        TgLogger.debug("PlayBackFragment-log", "tgPlayback tgPlayback");
                        // The view is reset and the current show stopped before startPlayback, so
                        // frames from the old position are not shown after the seek.
                        cameraPlayerView.resetPlayer();
                        this.player.stopShow();
                        this.player.startPlayback(newTime);
                    }

                    if (cameraPlayerView != null) {
                        // An automatic move only hides the loader. A manual one restarts the
                        // default source, and only while the camera is connected.
                        if (auto) {
                            cameraPlayerView.setLoadingVisibility(View.GONE);
                        } else {
                            if (null != camera && camera.isConnected()) {
                                TgLogger.debug("PlayBackFragment-log", "tgPlayback setLoadingVisibility");
                                DeviceIntentHelper.playDefaultSource(getActivity(), cameraPlayerView);

                            }
                        }
                        cameraPlayerView.refreshPlaybackControlAsync();

                        if (activity != null) {
                            activity.scheduleSleepLock();
                        }
                    }
                } else {
                    // Drops every pending post on the shared main handler, including delayed
                    // setNowTime calls queued by onPositionChanged, so the playhead cannot jump
                    // back into the gap.
                    ThreadUtils.getMainHandler().removeCallbacksAndMessages(null);
                    if (cameraPlayerView != null) {
                        cameraPlayerView.setPlayerStatus(CameraPlayerStatusView.STATUS_NO_VIDEO);
                        cameraPlayerView.getMediaSync().clear();
                    }

                    if (player != null) {
                        player.stopShow();
                    }

                    camera.playback_Stop();

                    if (activity != null) {
                        activity.cancelPendingSleep();
                    }
                }
            } else {
                updatePlayerStatus();

                if (activity != null) {
                    activity.cancelPendingSleep();
                }
            }
        }
    }

    @Override
    protected void resetFrameBuffer() {
        if (isStopped) {
            if (DeviceHelper.isCarDevice(deviceItem)) {
                if (cameraPlayerView.getMediaSync() != null) {
                    cameraPlayerView.getMediaSync().setFrameBufferMin(60);
                }
            }
        } else {
            super.resetFrameBuffer();
        }
    }

    @Override
    public void setSdCardSize(int size, boolean newData) {
        // Read before the super call, which overwrites sdCardSize. This lets the -999 check below
        // see the value that was there before.
        int oldSdCardSize = sdCardSize;
        super.setSdCardSize(size, newData);
        TgLogger.debugLegacy("sdCardSize = " + size + ", this.mSdCardSize = " + sdCardSize + ",mRecordDay" + date + ",newData = " + newData);
        if (sdCardSize == 0 && playbackView != null) {
            TgLogger.debugLegacy("this.mSdCardSize == 0 && playBackView != null");
            playbackView.updateErrorState();
            playbackView.showCloudServiceTip();
        }

        // The no-SD-card status replaces only a status that is already set, never STATUS_NONE.
        if (cameraPlayerView != null && cameraPlayerView.getPlayerStatus() != CameraPlayerStatusView.STATUS_NONE) {
            if (this.sdCardSize == 0) {
                cameraPlayerView.setPlayerStatus(CameraPlayerStatusView.STATUS_NO_SD_CARD);
            }
        }

        // first real size after the initial placeholder value
        if (newData) {
            // Records load here only once, on the first positive size with new data.
            if (oldSdCardSize == -999 && this.sdCardSize > 0) {
                loadDataFor(date);
            }
        }
    }

    @Override
    public void setPlaybackPaused(boolean paused) {
        isPaused = paused;
        // Pending posts are dropped in both directions, so a delayed setNowTime cannot restart the
        // timer while paused.
        ThreadUtils.getMainHandler().removeCallbacksAndMessages(null);
        if (paused) {
            playTimer.cancelTick();
            onClose();
        } else {
            // Resuming seeks the ruler back to the saved position with playback requested.
            playbackView.setTimeAndPosition(position, true);
        }
    }

    @Override
    public void initPlayer() {
        if (camera != null) {
            player = new CameraPlaybackPresenter(getContext(), camera);
            player.setPaused(isWifiDevice(deviceItem));
        }
    }

    @Override
    public void startPlayback() {
        // With parts already loaded and isStopped set, playback resumes from position instead of
        // reloading the list.
        if (timePartList.size() > 0 && isStopped) {
            playbackView.setTimeFrom(position, true, "time_set_from_manual");
        } else if (DeviceHelper.isNotOpen(deviceItem)) {
            clearPlayData();
        } else {
            loadDataFor(date);
        }
    }

    @Override
    public void loadDataFor(String date) {
        if (!StringUtils.isEmpty(date)) {
            this.date = date;
        }
        TgLogger.logStackTraceDefault();
        eventList.clear();
        playbackView.setEventList(eventList);
        CameraViewActivity activity = (CameraViewActivity) getActivity();
        if (!DeviceIntentHelper.checkCameraConnected(activity, camera)) {
            return;
        }
        if (player != null) {
            if (DeviceHelper.hasCloudService(deviceItem) || isWifiDevice(deviceItem)
                    || DeviceIntentHelper.isPlayerActive(activity)) {
                // Besides a positive size, -100 also allows the request. Every other value skips
                // it.
                if (sdCardSize > 0 || sdCardSize == -100) {
                    player.requestRecordList(this.date);

                    if (isStopped) {
                        DeviceIntentHelper.playDefaultSource(getActivity(), cameraPlayerView);
                    }
                }
            }

            if (sdCardSize == -1) {
                // After 2000 ms the loader is hidden through the activity captured now, which must
                // still have a player view then.
                ThreadUtils.runOnUiThreadDelayed(() -> hideLoadingView(activity), 2000);
            }
        }

        if (cameraPlayerView != null) {
            // The date line is updated only when the connection check above passed.
            cameraPlayerView.setDateLine(this.date);
        }
    }

    private void showFinishedStatus() {
        cameraPlayerView.setPlayerStatus(CameraPlayerStatusView.STATUS_VIDEO_FINISHED);
    }

    private static void hideLoadingView(CameraViewActivity activity) {
        activity.getPlayerView().setLoadingVisibility(View.GONE);
    }

    @Override
    public void onTick() {
        TgLogger.debugLegacy("autoScrollFunc mIsPlayblackRunning == " + isStopped);
        if (isStopped && !userScrolling && player != null) {
            previousPosition = position;
            position = position + 1;

            TgLogger.debug("PlayBackFragment-log", "nowTimeValue " + position + " endTime " + endTime);
            // For example, with endTime 50000, the tick that moves position from 50000 to 50001
            // ends playback.
            if (position > endTime) {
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

            playbackView.scrollToTime(position, false, false);
            playbackView.setTimeAndPosition(position, false);
            if (player.hasRecordAt(position)) {
                playTimer.startTick(1000 / player.getSpeed());
            } else if (!cloudPlayActive) {
                if (playbackView.getTimeRuleView() != null) {
                    playbackView.getTimeRuleView().setCurTimeFrom("time_set_from_auto");
                }
                // Skips the gap to the next part's start, then resumes ticking at one-second
                // intervals.
                int time = player.getNextPartStartTime(position);
                playbackView.setTimeAndPosition(time, false);
                playTimer.startTick(1000);
            }
        } else {
            // When not running, while the user scrolls, or with no player, the timer stops and
            // playbackControl is told playback finished.
            playTimer.cancelTick();
            if (playbackControl != null) {
                TgLogger.debugLegacy("autoScrollFunc");
                playbackControl.onFinish();
            }
        }
    }

    @Override
    public void onMessage(String time) {
        playTimer.cancelTick();
        updateEmptyState();

        if (getSdCardSize() > 0 && (!DeviceHelper.isNotOpen(deviceItem))) {
            if (deviceItem != null && deviceItem.is_open != 1) {
                cameraPlayerView.setPlayerStatus(CameraPlayerStatusView.STATUS_CAMERA_CLOSED);
                return;
            }
            stopPlayback();
            userScrolling = true;

            if (timePartList.size() > 0) {
                // In landscape the drag time shows over the player. In portrait it shows on the
                // ruler, and the other label is hidden.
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
    }

    @Override
    public void onLoadingChanged(boolean hasRecord) {
        if (player != null) {
            eventList.clear();
            timePartList.clear();
            cloudTimeParts.clear();
            eventList.addAll(player.getEvents());
            Collections.reverse(eventList);
            timePartList.addAll(player.getRawParts());
            Collections.reverse(timePartList);
            cloudTimeParts.addAll(player.getParts());
            TgLogger.debug("onPlaybackRecordListResp", "DeviceHelper.isCar(deviceItem = " + DeviceHelper.isCarDevice(deviceItem) + ", playType = " + getPlayType());
            // Only car devices keep their events, which is also the only case where
            // setControlsVisible shows the event list.
            if (!DeviceHelper.isCarDevice(deviceItem)) {
                eventList.clear();
            }
            ThreadUtils.runOnUiThread(this::updateRecordParts);
        }
    }

    @Override
    public void initViews() {
        playbackView.setPlaybackViewListener(this);
        // isSelectable and onDateSelected both require a positive SD card size before a day can be
        // picked.
        dateAdapter.setOnDateSelectListener(new MessageDateAdapter.OnDateSelectListener() {
            @Override
            public boolean isSelectable() {
                return getSdCardSize() > 0;
            }

            // Worked index: index 29 gives getDateDaysAgo(0), today; index 0 gives 29 days ago.
            @Override
            public void onDateSelected(int index) {
                if (getSdCardSize() <= 0) {
                    deviceUiHelper.setEnabled(false);
                    return;
                }
                if (deviceItem != null && deviceItem.is_open != 1) {
                    cameraPlayerView.setPlayerStatus(CameraPlayerStatusView.STATUS_CAMERA_CLOSED);
                    return;
                }

                // The order matters. Pending posts are dropped and the ruler is stopped before
                // onClose, so nothing from the old day lands after the new day starts loading.
                ThreadUtils.getMainHandler().removeCallbacksAndMessages(null);
                playbackView.stopScroll();
                userScrolling = true;
                deviceUiHelper.setEnabled(true);
                if (sdCardSize > 0) {
                    DeviceIntentHelper.playDefaultSource(getActivity(), cameraPlayerView);
                } else {
                    cameraPlayerView.setPlayerStatus(CameraPlayerStatusView.STATUS_NO_SD_CARD);
                }
                onClose();
                // the date list shows the last 30 days, newest last
                String recordDay = TimeUtils.getDateDaysAgo(30 - index - 1, timeZone);
                loadDataFor(recordDay);
            }
        });

        playbackView.setOnPlaybackListener(new ACPlayBackView.PlaybackListener() {
            @Override
            public boolean isPlaybackReady() {
                return getSdCardSize() > 0;
            }

            @Override
            public void openCloudService() {
                // deviceItem must be set here. The screen opens for a result with request code 1.
                Intent intent = new Intent(getContext(), CloudServiceActivity.class);
                DeviceSettingsInfo settingInfo = new DeviceSettingsInfo();
                settingInfo.deviceID = deviceItem.id;
                intent.putExtra("settings_ext_device_info", settingInfo);
                intent.putExtra("ext_cloud_service_type", 1);
                startActivityForResult(intent, 1);
            }

            @Override
            public void onRuleTimeClick(String time) {
            }

            @Override
            public void onNeedPlayback() {
                if (completeListener != null)
                    completeListener.onComplete();
            }

            @Override
            public void onPlaybackStart() {
                cameraPlayerView.setPlayerStatus(CameraPlayerStatusView.STATUS_CAMERA_CLOSED);
            }
        });
    }

    @Override
    public void onPositionChanged(long pts) {
        TgLogger.debug("PlayBackFragment-log", "pts == " + pts + ", mRecordDay " + date);
        cloudPlayActive = true;
        long ptsMs = 1000 * pts;
        if (TimeUtils.isBeforeDay(timeZone, ptsMs, date)) {
            TgLogger.debug("PlayBackFragment-log", "isAfterDays ");
            return;
        }
        int time = TimeUtils.secondsOfDay(ptsMs, timeZone);
        TgLogger.debugLegacy("time = " + time + ", currentTime = " + position);
        TgLogger.debugLegacy("onPlaybackSDNextTimePart time :" + TimeUtils.formatSecondsOfDay(time) + " onPlaybackSDNextTimePart currentTime " + TimeUtils.formatSecondsOfDay(position));
        long delay = 0;
        // playback ran past midnight: wait for the rest of the day, then start at 0
        if (TimeUtils.isAfterDay(timeZone, ptsMs, date)) {

            delay = (24 * 60 * 60 - time) * 1000L;
            time = 0;
        }

        TgLogger.debug("PlayBackFragment-log", "onPlaybackSDNextTimePart time :" + TimeUtils.formatSecondsOfDay(time) + " " + pts);
        TgLogger.debug("PlayBackFragment-log", "time :" + TimeUtils.formatSecondsOfDay(time) + " " + pts);
        if ((cameraPlayerView != null) && (playbackControl != null)) {

            // The play control is paused or resumed by comparing the new second with the current
            // position through hasRecordGap.
            playbackControl.setPaused(hasRecordGap(time, position));
        }

        // A lambda may capture only effectively final locals, and time was reassigned above, so it
        // is copied first.
        int timeInt = time;
        // This post can be cancelled by the many removeCallbacksAndMessages(null) calls elsewhere
        // in this class before it runs.
        ThreadUtils.getMainHandler().postDelayed(() -> setNowTime(timeInt), delay);
    }

    @Override
    public void onClose() {
        // Pending posts are dropped first, so a queued setNowTime cannot restart the timer after
        // the close.
        ThreadUtils.getMainHandler().removeCallbacksAndMessages(null);
        if (player != null) {
            player.stopShow();
            player.mute();
        }
        cameraPlayerView.resetPlayer();
        stopPlayback();
        if (camera != null) {
            camera.playback_Pause();
        }
    }

    @Override
    public void onIOCtrlData(int cmd, byte[] data) {
        // Base handling runs first. The presenter then gets the same command and payload to parse.
        super.onIOCtrlData(cmd, data);
        if (player != null && player instanceof CameraPlaybackPresenter) {
            ((CameraPlaybackPresenter) player).receiveIOCtrlData(cmd, data);
        }
    }

    @Override
    public void onTimeout() {
        if (isStopped) {
            int time = playbackView.getTimeRuleView().getCurrentTime();
            if (player != null) {

                if (cameraPlayerView != null) {
                    if (cameraPlayerView.getMediaSync().getVideoBufferSize() > 0) {
                        return;
                    }
                    cameraPlayerView.resetPlayer();
                }

                if (playbackControl != null) {
                    playbackControl.setPaused(true);
                }

                int seekTime = time + 5;
                if (player.hasRecordAt(seekTime)) {
                    if (!player.hasRecordAt(seekTime)) {
                        playbackView.setTimeFrom(seekTime, false, "time_set_from_auto");
                        playTimer.startTimeout(0);
                    } else {
                        playbackView.setTimeFrom(seekTime, true, "time_set_from_auto");
                    }
                } else {
                    if (playbackView.getTimeRuleView() != null) {
                        playbackView.getTimeRuleView().setCurTimeFrom("time_set_from_auto");
                    }
                    int nextStartTime = player.getNextPartStartTime(time);
                    // A result of -1 means no later part exists, so playback ends with the
                    // finished status. onClose is called only when cameraPlayerView exists.
                    if (nextStartTime == -1) {
                        ThreadUtils.getMainHandler().removeCallbacksAndMessages(null);
                        if (cameraPlayerView != null) {
                            cameraPlayerView.setPlayerStatus(CameraPlayerStatusView.STATUS_VIDEO_FINISHED);
                            onClose();
                        }
                    } else {
                        int newTime = nextStartTime + 1;
                        playbackView.setTimeFrom(newTime, true, "time_set_from_auto");
                    }
                }
            }
        } else if (playbackControl != null) {
            TgLogger.debugLegacy("timeRuleJumpNextFunc");
            playbackControl.onFinish();
        }
    }

    @Override
    public void setControlsVisible(boolean visible) {
        // The ruler's layout params are changed in place. When visible, the ruler sits below the
        // center line. When hidden, the rule is removed so the ruler moves up.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) playbackView.getLayoutParams();

        if (visible) {
            if (eventList.size() > 0 && DeviceHelper.isCarDevice(deviceItem)) {
                playbackView.showEventList();
            }
            dateRecyclerView.setVisibility(View.VISIBLE);
            centerLine.setVisibility(View.VISIBLE);
            params.addRule(RelativeLayout.BELOW, R.id.playback_center_line);
            playbackView.showIndicatorLayout();
        } else {
            playbackView.hideEventList();
            dateRecyclerView.setVisibility(View.GONE);
            params.removeRule(RelativeLayout.BELOW);
            // Hiding controls pushes the current time parts to the ruler again and hides the buy
            // tip and time label.
            playbackView.setTimePartList(timePartList);
            centerLine.setVisibility(View.GONE);
            playbackView.setBuyCloudServiceHidden(true);
            playbackView.setTimeVisible(View.GONE);
        }
    }

    private void refreshTimePosition() {
        // Moves the ruler to the stored position without starting playback.
        playbackView.setTimeAndPosition(position, false);
    }

    @Override
    public int getPlayType() {
        return 1;
    }
}
