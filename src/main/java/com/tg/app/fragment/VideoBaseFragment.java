/*
 * Plays recorded lamp-event clips in a fragment with a seek bar, a replay overlay, a self-hiding
 * toolbar, a mute toggle, recording and screenshots, and a landscape full-screen mode. onCreate
 * reads the device from the arguments and, if no feature object was passed, builds one from the
 * device's abilities JSON. initViews must run before initData, playLampEvent or any handler
 * message, because all of them use the views it looks up. playLampEvent registers the player-view
 * listeners and starts a LampVideoPlayer whose callback pushes decoded frames into the player
 * view. The shared flags playerFinished, playerStarted, isRecording and currentIndex decide which
 * overlay the later callbacks show, and a single Handler runs the delayed hide tasks.
 */
package com.tg.app.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.appbase.custom.base.DeviceFeatureSettings;
import com.base.BaseFragment;
import com.zaldefen.view.PullLoadMoreRecyclerView;
import com.brirolin.base.toolkit.PreferenceUtils;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.TimeUtils;
import com.brirolin.base.toolkit.DensityUtil;
import com.brirolin.base.toolkit.ThreadUtils;
import com.brirolin.module.device.feature.DeviceFeature;
import com.tg.app.R;
import com.tg.app.helper.DeviceFlags;
import com.tg.app.helper.DeviceServiceHelper;
import com.tg.app.helper.DeviceHelper;
import com.tg.app.helper.DeviceIntentHelper;
import com.tg.app.view.ACCameraPlayerView;
import com.tg.app.view.ACCameraShowErrorView;
import com.tg.app.view.CameraPlayerStatusView;
import com.tg.appcommon.android.TgLogger;
import com.tg.appcommon.android.ToastUtils;
import com.tg.appcommon.android.ResourceUtil;
import com.tg.data.bean.DeviceItem;
import com.tg.data.http.entity.AVFrames;
import com.tg.data.http.entity.DeviceServiceStatusBean;
import com.tg.data.http.entity.LampEventMessageBean;
import com.tg.data.http.entity.MessageDataBean;
import com.tg.data.http.entity.WheelData;
import com.tg.data.media.OnICameraAVListener;
import com.tg.data.media.OnMediaPlayListener;
import com.tg.data.media.OnScreencapListener;
import com.tg.lamp.view.LampPlayerProgressView;
import com.tg.message.adapter.MessageDateAdapter;
import com.tg.message.msg.MessageDataHolder;
import com.widget.RangeSeekBar;
import com.widget.OnRangeChangedListener;

import com.tg.app.LampVideoPlayer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

/**
 * Acts as the click listener for the service page, as the player view's event listener and as the
 * sink for decoded audio and video frames. Many listener methods here are empty, and seekTo,
 * queryVideoList, hasDevice and updateServiceUI are overridable hooks that do little in this
 * class.
 */
public class VideoBaseFragment extends BaseFragment implements View.OnClickListener, ACCameraPlayerView.PlayerViewListener, OnICameraAVListener {
    /**
     * What values handleMessage dispatches on; each hide task is queued with
     * sendEmptyMessageDelayed and cancelled with removeMessages so that only one of each kind is
     * pending.
     */
    private static final int MSG_TOOLBAR_HIDE = 1;
    private static final int MSG_ZOOM_CHANGED = 3;
    private static final int MSG_SCREENCAP_HIDE = 5;
    private static final int MSG_HIDE_PTZ = 8;
    private static final int MSG_PLAY_LOADING = 12;
    /**
     * Delays in milliseconds: the toolbar hides 5 s after the last interaction, a zoom change
     * settles after 5 s, and the screenshot or recording thumbnail hides after 3 s.
     */
    private static final long MSG_TOOLBAR_HIDE_DELAY = 5000L;
    private static final long MSG_ZOOM_CHANGED_DELAY = 5000L;
    private static final long MSG_SCREENCAP_THUMB_HIDE_DELAY = 3000L;

    /**
     * Set by recordStart and cleared by recordEnd and onRecordStopped; recordingUpdate and
     * stopRecordingIfNeeded act only while it is true.
     */
    protected boolean isRecording;
    /**
     * Installs the media, screencap and zoom listeners on playerView; playLampEvent calls it right
     * before it creates each new session, because releaseStream and onDestroy remove them through
     * clearPlayerListeners.
     */
    protected void initPlayerListeners() {
        playerView.setCameraType(2);
        playerView.setPlayerViewClickListener(this);
        // The player may report from a decoder thread, so every callback that touches views posts
        // its work with ThreadUtils.runOnUiThread.
        playerView.setOnMediaPlayListener(new OnMediaPlayListener() {
            @Override
            public void onMediaPlayChanged(boolean isStart) {
                TgLogger.debug(TAG, "mPlayerView onMediaPlayChanged isStart = " + isStart);
                TgLogger.debug(TAG, "mPlayerView onMediaPlayChanged mPlayerFinished = " + playerFinished);
                // A stop that comes before the download has finished is not a normal end of clip,
                // so the stack trace and the buffered video size are logged for diagnosis.
                if (!isStart && !playerFinished) {
                    TgLogger.logStackTrace(TAG);
                    TgLogger.debug(TAG, "getVideoBufferSize = " + playerView.getPlayerView().getVideoBufferSize());
                }
                ThreadUtils.runOnUiThread(() -> {
                    // playerStarted is recorded here so that the delayed check in
                    // onDownloadFinished can tell whether any frame ever played.
                    playerStarted = isStart;
                    // Once the download is finished, a stop means the clip ran out; the replay
                    // overlay appears only if the user is not dragging the seek bar and did not
                    // pause, so a pause never looks like an end.
                    if (playerFinished) {
                        TgLogger.debug(TAG, "relativeLayout visible isStart " + isStart);
                        if (isStart) {
                            replayLayout.setVisibility(View.GONE);
                            TgLogger.debugLegacy("autoCameraLoading3");
                        } else {
                            if (!progressView.getTrackingTouch() && !playerView.getPlayerView().isVideoPaused()) {
                                TgLogger.debug(TAG, "==========2");
                                replayLayout.setVisibility(View.VISIBLE);
                                progressView.reset();
                                progressView.setVisibility(View.GONE);
                                toolbarLayout.setVisibility(View.GONE);
                                // With duration 0, translating by minus the toolbar height snaps
                                // it above its slot at once, the same resting place that
                                // animateToolbar uses for a hidden toolbar.
                                toolbarLayout.animate().translationY(-toolbarLayout.getHeight()).
                                        setDuration(0).setListener(null).start();
                            }
                        }
                    } else {
                        // While the download is still running, a stop returns the view to the idle
                        // poster; a user-paused bar is left as it is so the paused frame stays
                        // visible.
                        if (!isStart) {
                            TgLogger.debug(TAG, "mPlayerView onMediaPlayChanged isStart ===== false" + playerView.getPlayerView().getVideoBufferSize());
                            replayLayout.setVisibility(View.GONE);
                            TgLogger.debugLegacy("autoCameraLoading4");
                            errorView.setVisibility(View.GONE);
                            if (!progressView.isPause()) {
                                showIdleState();
                            }
                        }
                    }
                });
            }

            @Override
            public void onMediaCloudPlayUpdated(long times) {
                TgLogger.debug(TAG, "mPlayerView onMediaCloudPlayUpdated pts = " + times);
                ThreadUtils.runOnUiThread(() -> {
                    // The first progress report ends the loading state, so the spinner and toolbar
                    // are removed only when the spinner is still showing, and later reports just
                    // move the bar.
                    if (playerView.getLoadingVisibility() == View.VISIBLE) {
                        playerView.setLoadingVisibility(View.GONE);
                        toolbarLayout.setVisibility(View.GONE);
                        toolbarLayout.animate().translationY(-toolbarLayout.getHeight())
                                .setDuration(0).setListener(null).start();
                    }
                    progressView.setProgress(times);
                });
            }

            @Override
            public void onMediaPlayFirstTimestamp(long times) {
                TgLogger.debug(TAG, "mPlayerView onMediaPlayFirstTimestamp pts = " + times);
                ThreadUtils.runOnUiThread(() -> {
                    // Same as the cloud update: the first timestamp clears the loading spinner and
                    // the bar starts from this value.
                    if (playerView.getLoadingVisibility() == View.VISIBLE) {
                        playerView.setLoadingVisibility(View.GONE);
                        toolbarLayout.setVisibility(View.GONE);
                        toolbarLayout.animate().translationY(-toolbarLayout.getHeight())
                                .setDuration(0).setListener(null).start();
                    }
                    progressView.setProgress(times);
                });
            }

            @Override
            public void onMediaPlayUpdated(long times) {
                TgLogger.debug(TAG, "mPlayerView onMediaPlayUpdated pts = " + times);
                ThreadUtils.runOnUiThread(() -> {
                    if (playerView.getLoadingVisibility() == View.VISIBLE) {
                        playerView.setLoadingVisibility(View.GONE);
                        toolbarLayout.setVisibility(View.GONE);
                        toolbarLayout.animate().translationY(-toolbarLayout.getHeight())
                                .setDuration(0).setListener(null).start();
                        // toggleToolbar(false) here runs with the toolbar just set to GONE, so it
                        // slides the toolbar in and shows the bar, then queues the hide after the
                        // full 5000 ms instead of 0.
                        if (!isPendingPlay) {
                            toggleToolbar(false);
                            isPendingPlay = false;
                        }
                    }

                    // While the user is dragging the thumb, incoming positions are ignored so the
                    // bar is not pulled back from under the finger.
                    if (!progressView.getTrackingTouch()) {
                        replayLayout.setVisibility(View.GONE);
                        TgLogger.debugLegacy("autoCameraLoading5");
                        progressView.setProgress(times);
                    }
                    // A zero timestamp is passed to the bar but not used for syncing the video.
                    if (times != 0) {
                        playerView.setVideoSync(times);
                    }
                });

            }
        });

        playerView.setOnScreencapListener(new OnScreencapListener() {
            @Override
            public void recordStart(boolean isRecord) {
                // recordStart also restarts the 5 s toolbar timer so that the controls stay up
                // during the first moments of recording.
                isRecording = isRecord;
                delayHideToolbar();
                if (isRecord) {
                    // The on-screen recording time starts from 0 and then rises through
                    // recordingUpdate.
                    playerView.onRecordingUpdate(0L);
                } else {
                    playerView.hideRecordTime();
                }
            }

            @Override
            public void recordingUpdate(long time) {
                // Updates that arrive after recording stopped are dropped, so the hidden time
                // label does not reappear.
                if (isRecording) {
                    ThreadUtils.runOnUiThread(() -> playerView.onRecordingUpdate(time));
                }
            }

            @Override
            public void recordEnd(boolean isRecord) {
                if (isRecord) {
                    ToastUtils.showToastTextOnUi(getString(R.string.record_save));
                }

                // The flag is cleared before the thumbnail timer is queued, so any late
                // recordingUpdate is ignored; the thumbnail is hidden 3000 ms later by
                // MSG_SCREENCAP_HIDE.
                isRecording = false;
                handler.sendEmptyMessageDelayed(MSG_SCREENCAP_HIDE, MSG_SCREENCAP_THUMB_HIDE_DELAY);
                ThreadUtils.runOnUiThread(() -> hideRecord());
                onToolbarRefresh();
            }

            private void hideRecord() {
                playerView.hideRecordTime();
            }
        });

        playerView.setOnZoomViewListener(new zoom.ZoomListener() {
            @Override
            public void onZoomStateChanged(boolean isZoomed) {
                // shouldHideToolbar returns true in this class, so zooming in shows the toolbar
                // and zooming out starts its hide; an override returning false leaves the toolbar
                // alone.
                if (shouldHideToolbar()) {
                    toggleToolbar(isZoomed);
                }
            }

            @Override
            public void onZoomChanged(float scale) {
                // Each scale change removes the pending MSG_ZOOM_CHANGED and queues a new one, so
                // a pinch gesture produces one message 5 s after the last change.
                playerView.setUpdateViewSize(false);
                handler.removeMessages(MSG_ZOOM_CHANGED);
                handler.sendEmptyMessageDelayed(MSG_ZOOM_CHANGED, MSG_ZOOM_CHANGED_DELAY);
            }

        });

        playerView.setSpeedVisibility(false);
    }

    /**
     * Starts playing one event clip: it builds the callback, registers the event as a message,
     * sets the bar's time range, and either shows the replay overlay at once when the start point
     * is the clip's end or releases nothing and starts a new LampVideoPlayer.
     */
    protected void playLampEvent(LampEventMessageBean lampEventMessageBean) {
        // The callback methods run on the player's thread; only the ones that change views post to
        // the UI thread.
        LampVideoPlayer.PlayerCallback callback = new LampVideoPlayer.PlayerCallback() {
            @Override
            public void onStart() {
                errorView.setVisibility(View.GONE);
                showIdleState();
                // A startTime of 0 means play from the start, so the bar is put back to position
                // 0.
                if (lampEventMessageBean.startTime == 0) {
                    progressView.setProgress(0L);
                }
            }

            @Override
            public void onAudioFrame(AVFrames frame) {
                TgLogger.debug(TAG, "onAudioDataDecoded === " + frame.getTimes());
                // Frames stamped before startTime are dropped so that playback starts at the seek
                // point; with startTime 5000 a frame at 4000 is skipped and a frame at 5000 is
                // played.
                if (lampEventMessageBean.startTime <= frame.getTimes()) {
                    receiveAudioData(frame);
                }
            }

            @Override
            public void onVideoFrame(AVFrames frame) {
                TgLogger.debug(TAG, "lampEventMessageBean.times = " + frame.getTimes() + ", type = " + frame.getSubType() + ", " + lampEventMessageBean.startTime);
                if (lampEventMessageBean.startTime <= frame.getTimes()) {
                    // Sub type 0 goes to the main video path and any other value to the secondary
                    // stream, which receiveSubVideoData posts to the UI thread.
                    if (frame.getSubType() == 0) {
                        receiveVideoData(frame);
                    } else {
                        receiveSubVideoData(frame);
                    }
                }
            }

            @Override
            public void onDownloadFinished() {
                TgLogger.debug(TAG, "mPlayerView onMediaPlayChanged isStart onDownloadFinished");
                ThreadUtils.runOnUiThread(() -> {
                    // Setting playerFinished makes the next stop in onMediaPlayChanged count as
                    // the end of the clip rather than an interruption.
                    playerFinished = true;
                    playerView.setLoadingVisibility(View.GONE);
                    toolbarLayout.setVisibility(View.GONE);
                    toolbarLayout.animate().translationY(-toolbarLayout.getHeight()).
                            setDuration(0).setListener(null).start();
                });

                // After 500 ms, if nothing ever started and no video is buffered, the clip
                // produced no frames; the bar and toolbar are then cleared, and the replay overlay
                // is shown only if this event is still the selected one.
                ThreadUtils.runOnUiThreadDelayed(() -> {
                    if (!playerStarted && playerView.getPlayerView().getVideoBufferSize() == 0) {
                        TgLogger.debug(TAG, "relativeLayout visible111 mPlayerStarted" + playerStarted);
                        if (!progressView.getTrackingTouch()) {
                            if (currentIndex != -1) {
                                LampEventMessageBean bean = lampEvents.get(currentIndex);
                                // Comparing start_ts against lampEvents[currentIndex] stops a
                                // callback from an earlier clip from putting an overlay on the
                                // clip the user has since chosen.
                                if (null != bean && null != lampEventMessageBean && bean.start_ts ==
                                        lampEventMessageBean.start_ts) {
                                    if (playerView.getLoadingVisibility() != View.VISIBLE) {
                                        TgLogger.debug(TAG, "==========1");
                                        replayLayout.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }
                        progressView.reset();
                        progressView.setVisibility(View.GONE);
                        toolbarLayout.setVisibility(View.GONE);
                        toolbarLayout.animate().translationY(-toolbarLayout.getHeight()).
                                setDuration(0).setListener(null).start();
                    }
                }, 500L);
            }

            @Override
            public void onEmpty() {
            }
        };


        // Builds a message item from the event and device so MessageDataHolder records it as the
        // current event message.
        MessageDataBean.ItemsBean itemsBean = new MessageDataBean.ItemsBean();
        itemsBean.setUuid(device.uuid);
        itemsBean.setDevice_id(String.valueOf(device.id));
        itemsBean.setOssid(lampEventMessageBean.ossid);
        itemsBean.setImage_path(lampEventMessageBean.getImage_path());
        itemsBean.setStart_time(String.valueOf(lampEventMessageBean.start_ts));
        new MessageDataHolder(getContext()).setEventMessage(itemsBean);

        TgLogger.debug(TAG, "start_ts = " + lampEventMessageBean.start_ts + ", endTs = " + lampEventMessageBean.end_ts);
        // The bar counts from start_ts, so its progress is an offset; with start_ts 1000 and a max
        // progress of 600, a startTime of 1600 gives 1600 - 1000 = 600, which matches the end and
        // takes the replay branch.
        progressView.setTimeRange(lampEventMessageBean.start_ts, lampEventMessageBean.end_ts);
        TgLogger.debug(TAG, "startTime = " + lampEventMessageBean.startTime + ", getMaxProgress = " + progressView.getMaxProgress());
        if (lampEventMessageBean.startTime == 0) {
            progressView.setProgress(0L);
        } else if (lampEventMessageBean.startTime - progressView.getStartTs() == progressView.getMaxProgress()) {
            TgLogger.debug(TAG, "==========3");
            replayLayout.setVisibility(View.VISIBLE);
            TgLogger.debug(TAG, "relativeLayout visible222");
            playerView.setLoadingVisibility(View.GONE);
            progressView.reset();
            progressView.setVisibility(View.GONE);
            toolbarLayout.setVisibility(View.GONE);
            toolbarLayout.animate().translationY(-toolbarLayout.getHeight()).
                    setDuration(0).setListener(null).start();
            // Returns before any session is created, so no download starts for a clip whose start
            // point is already its end.
            return;
        }

        // Listeners are attached again because seekTo and releaseStream remove them before each
        // new play.
        initPlayerListeners();

        streamSession = new LampVideoPlayer(device.des_key, device.id, lampEventMessageBean, getContext(), callback);
        replayLayout.setVisibility(View.GONE);
        TgLogger.debugLegacy("autoCameraLoading2");
        // Both flags are reset before startPlayer so that the first callbacks of the new session
        // are not read against the state of the previous clip.
        playerFinished = false;
        playerStarted = false;
        streamSession.startPlayer();
    }

    /**
     * Looks up every view and wires its click handler; every method that later touches these
     * fields needs this to have run first.
     */
    protected void initViews(View view) {
        playerView = view.findViewById(R.id.camera_view_player);
        playerView.setTopInfoVisible(false);
        playerContainer = view.findViewById(R.id.rel_camera_view_layout);
        // This is the default portrait height; onResume may replace it on short screens and
        // onOrientationChanged restores it when leaving landscape.
        playerHeight = (int) getResources().getDimension(R.dimen.player_height);
        replayLayout = view.findViewById(R.id.replay_bg);
        replayText = view.findViewById(R.id.replay);
        replayText.setOnClickListener(this::onReplayClick);
        TextView deviceNameText = view.findViewById(R.id.tv_camera_view_device_name);
        // The name label keeps its layout text when there is no device or the name is empty.
        if (device != null && !StringUtils.isEmpty(device.name)) {
            deviceNameText.setText(device.name);
        }
        leftPlayerLayout = view.findViewById(R.id.ll_lamp_player_left);
        errorView = view.findViewById(R.id.ll_playback_view_cloud_service_none);
        toolbarLayout = view.findViewById(R.id.rl_camera_view_toolbar);
        progressView = view.findViewById(R.id.lamp_player_progress);
        progressView.setOnRangeChangedListener(rangeSeekListener);
        progressView.getPlayerFull().setOnClickListener(this::onFullClick);
        progressView.getPlayerPause().setOnClickListener(this::onPauseClick);
        view.findViewById(R.id.btn_camera_view_back_toolbar).setOnClickListener(this::onBackClick);
        deviceUIHelper.setIndex(1);
        playerView.setDeviceUIHelper(deviceUIHelper);
        playerView.setSpeed(1);
        playerView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        view.findViewById(R.id.btn_lamp_player_screencap).setOnClickListener(this::onScreencapClick);
        view.findViewById(R.id.btn_lamp_player_screenshot).setOnClickListener(this::onScreenshotClick);
        muteButton = view.findViewById(R.id.btn_lamp_player_mute);
        muteButton.setOnClickListener(this::onMuteButtonClick);
    }

    /**
     * Fetches the service status for one uuid and copies storage, SIM, car, AI and service-hook
     * data into device, turning each bought flag into 1 or 0.
     */
    private void queryServiceStatus(String uuid) {
        DeviceServiceHelper.fetchDeviceServiceStatus(uuid, new DeviceServiceHelper.ServiceStatusCallback<HashMap<String, DeviceServiceStatusBean>>() {
            @Override
            public void onSuccess(HashMap<String, DeviceServiceStatusBean> resp) {
                TgLogger.infoWithProcess(TAG, "[query][onSuccess] resp = " + resp);
                if (resp != null) {
                    DeviceServiceStatusBean serviceStatus = resp.get(uuid);
                    if (serviceStatus != null && device != null) {
                        // hasDevice is read before and after the copy, and updateServiceUI runs
                        // only when the result changes; in this class it only tests for null and
                        // device is non-null here, so both reads agree unless an override changes
                        // that.
                        boolean hasDeviceOld = hasDevice(device);
                        device.server_data = serviceStatus.storage;
                        device.sim_server_data = serviceStatus.sim;
                        device.car_server_data = serviceStatus.car;
                        device.ai_server_data = serviceStatus.ai;
                        device.foreignServiceHook = serviceStatus.foreign_service_hook;
                        device.server_bought.ai_server = serviceStatus.bought.ai ? 1 : 0;
                        device.server_bought.car_server = serviceStatus.bought.car ? 1 : 0;
                        device.server_bought.sim_server = serviceStatus.bought.sim ? 1 : 0;
                        device.server_bought.server = serviceStatus.bought.storage ? 1 : 0;
                        boolean hasDeviceNew = hasDevice(device);
                        if (hasDeviceOld != hasDeviceNew) {
                            updateServiceUI();
                        }
                    }
                }
            }

            // Failures are ignored and device keeps its previous service fields.
            @Override
            public void onError(int errorCode, String errorMsg) {

            }
        });
    }


    /**
     * Removes the four listeners that initPlayerListeners sets, so that a session being torn down
     * can no longer drive the views.
     */
    protected void clearPlayerListeners() {
        playerView.setPlayerViewClickListener(null);
        playerView.setOnMediaPlayListener(null);
        playerView.setOnScreencapListener(null);
        playerView.setOnZoomViewListener(null);
    }

    /**
     * Overridable hook called when the service check changes; this class only logs.
     */
    public void updateServiceUI() {
        TgLogger.debug(TAG, "updateServiceUI");
    }

    /**
     * Seek-bar listener: while dragging it shows the target time in the replay label, and on
     * release it seeks and restores the label.
     */
    protected final OnRangeChangedListener rangeSeekListener = new OnRangeChangedListener() {
        @Override
        public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
            TgLogger.debug(TAG, "isFromUser:" + isFromUser + ",leftValue = " + leftValue + ", right = " + rightValue + ", seekbar-left = " + view.getLeftSeekBar().getProgress());
            // leftValue is an offset from the clip start, so the label shows startTs plus it; with
            // startTs 1000 and leftValue 250 it formats 1250. Nothing is shown while the spinner
            // is visible.
            if (isFromUser && playerView.getLoadingVisibility() != View.VISIBLE) {
                replayLayout.setVisibility(View.VISIBLE);
                TgLogger.debug(TAG, "relativeLayout visible");
                String time = TimeUtils.formatTime((long) leftValue + progressView.getStartTs());
                updateTimeText(time);
            }
        }

        // Returns the value unchanged.
        public float convertValue(float value) {
            return value;
        }

        @Override
        public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
            TgLogger.debug(TAG, "onStopTrackingTouch isLeft = " + isLeft);
            // Dragging is cleared first so that progress updates and the toolbar hide timer act
            // normally again.
            if (progressView != null)
                progressView.setTrackingTouch(false);
            if (isLeft) {
                int val = (int) view.getLeftSeekBar().getProgress();
                TgLogger.debug(TAG, "val = " + val);
                // With a current event set, seeking to the left thumb is passed on with isMoved
                // true; otherwise it is only passed on when currentIndex is a valid index into
                // lampEvents, with isMoved false.
                if (currentEvent != null) {
                    seekTo(currentIndex, val, true);
                } else {
                    if (lampEvents.size() > currentIndex && currentIndex > -1) {
                        seekTo(currentIndex, val, false);
                    }
                }

            }
            // After a seek the overlay stays only if the thumb ended at the end of the clip, and
            // its text goes back to the replay label.
            boolean atEnd = progressView.isAtEnd();
            TgLogger.debugLegacy("onStopTrackingTouch Finish " + atEnd);
            replayLayout.setVisibility(atEnd ? View.VISIBLE : View.GONE);
            TgLogger.debugLegacy("autoCameraLoading1");
            updateTimeText(ResourceUtil.getString(R.string.message_play_replay));
        }

        @Override
        public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {
            TgLogger.debug(TAG, "onStartTrackingTouch");
            // Marks the bar as dragging so that onMediaPlayUpdated stops moving it and
            // MSG_TOOLBAR_HIDE keeps postponing itself.
            if (progressView != null)
                progressView.setTrackingTouch(true);
        }
    };

    /**
     * Compares the text with the replay label string: the label is shown in normal 14 sp type and
     * any timestamp in bold 20 sp.
     */
    private void updateTimeText(String time) {
        replayText.setText(time);
        if (StringUtils.equalsSafe(time, ResourceUtil.getString(R.string.message_play_replay))) {
            replayText.setTypeface(null, Typeface.NORMAL);
            replayText.setTextSize(14.0f);
        } else {
            replayText.setTypeface(null, Typeface.BOLD);
            replayText.setTextSize(20.0f);
        }
    }

    /**
     * Replays the selected clip from offset 0 through the seekTo hook.
     */
    private void onReplayClick(View view) {
        seekTo(currentIndex, 0L, true);
    }

    /**
     * Changes only the progress bar, and only when its visibility differs from the request, so
     * repeated calls do not start a show or hide again.
     */
    public void setToolbarVisibility(int visibility) {
        if (progressView.getVisibility() != visibility) {
            toggleProgressTracking(visibility);
        }
    }

    /**
     * Shows the progress bar and, if the toolbar is hidden, slides it in and sets the hide for
     * 5000 ms; if the toolbar is already visible while show is false, the delay becomes 0 and the
     * hide runs at the next handler turn.
     */
    private void toggleToolbar(boolean show) {
        TgLogger.debug(TAG, "EVENT_PLAY_TOOBAR_HIDE7 show = " + show);
        long delay = MSG_TOOLBAR_HIDE_DELAY;
        if (show) {
            animateToolbar(View.VISIBLE);
            setToolbarVisibility(View.VISIBLE);
        } else {
            setToolbarVisibility(View.VISIBLE);
            if (toolbarLayout.getVisibility() != View.VISIBLE) {
                animateToolbar(View.VISIBLE);
            } else {
                delay = 0;
            }
        }
        playerView.refreshToolbarButtons();

        // Removing first keeps a single pending hide, so the last call decides when it fires.
        handler.removeMessages(MSG_TOOLBAR_HIDE);
        handler.sendEmptyMessageDelayed(MSG_TOOLBAR_HIDE, delay);

        onToolbarRefresh();
    }

    /**
     * Uses the bar's own show and hide rather than setVisibility.
     */
    private void toggleProgressTracking(int visibility) {
        if (visibility == View.VISIBLE) {
            progressView.show();
        } else {
            progressView.hide();
        }
    }


    /**
     * Pausing also ends any recording in progress, because recordings are not kept across a pause.
     */
    private void pausePlayback() {
        if (null != playerView) {
            playerView.getPlayerView().pausePlayback();
        }
        stopRecordingIfNeeded();
    }

    private void resumePlayback() {
        if (null != playerView) {
            playerView.getPlayerView().resumePlayback();
            // The recording time label is hidden on resume, since pausing already stopped the
            // recording.
            playerView.hideRecordTime();
        }

    }

    /**
     * Shows the left control group and tears down the current session; seekTo calls this before
     * any new playback.
     */
    private void onPlayRequested() {
        leftPlayerLayout.setVisibility(View.VISIBLE);
        releaseStream();
    }


    // -----------播放器事件-----------
    @Override
    public void onActionStart() {
    }

    @Override
    public void onPermissionNeeded() {
        TgLogger.debugLegacy("onPermissionNeeded");
    }

    /**
     * Each result restarts the 5 s toolbar timer; only a saved picture shows the thumbnail, which
     * is hidden 3000 ms later.
     */
    @Override
    public void onScreencapResult(boolean success) {
        delayHideToolbar();
        if (success) {
            ToastUtils.showToastResOnUi(R.string.picture_saved_successfully);
            handler.sendEmptyMessageDelayed(MSG_SCREENCAP_HIDE, MSG_SCREENCAP_THUMB_HIDE_DELAY);
        } else {
            ToastUtils.showToastResOnUi(R.string.picture_saved_failed);
        }
    }

    /**
     * In landscape the back action drops the orientation forced by onControlClicked instead of
     * leaving; in portrait it finishes the host activity.
     */
    protected void onBackPress() {
        if (isLandscape) {
            if (getActivity() != null) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        } else {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    @Override
    public void onSpeedIndexChanged(int speed) {
    }

    @Override
    public void onSpeedSelected(int player, boolean isMute) {

    }

    @Override
    public void onSwitchStarted() {
    }


    @Override
    public void onPlaybackFlagChanged(boolean isPlaying) {
    }

    @Override
    public void onPlaybackControlChanged(boolean isVisible) {
    }

    @Override
    public void onVideoEnded() {
    }

    /**
     * Restarts the 5000 ms countdown before MSG_TOOLBAR_HIDE, putting off any earlier pending
     * hide.
     */
    public void delayHideToolbar() {
        TgLogger.debugLegacy("EVENT_PLAY_TOOBAR_HIDE2");
        handler.removeMessages(MSG_TOOLBAR_HIDE);
        handler.sendEmptyMessageDelayed(MSG_TOOLBAR_HIDE, MSG_TOOLBAR_HIDE_DELAY);
    }

    @Override
    public void onResolutionChanged(int player, int resolution) {
    }

    /**
     * Forwards each configuration change to onOrientationChanged with the new orientation.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        onOrientationChanged(newConfig.orientation);
    }

    /**
     * Overridable switch for whether zoom changes should show or hide the toolbar; true in this
     * class.
     */
    public boolean shouldHideToolbar() {
        return true;
    }

    @Override
    public void onToolbarRefresh() {
    }

    /**
     * Order matters: listeners go first so that the closing session cannot update the views, then
     * the download is cancelled before release and the field is set to null; decoders are cleared
     * only when some video is still buffered.
     */
    public void releaseStream() {
        if (null != playerView) {
            clearPlayerListeners();
        }
        if (null != streamSession) {
            streamSession.cancelDownload();
            streamSession.release();
            streamSession = null;
        }

        if (playerView.getPlayerView().getVideoBufferSize() > 0) {
            playerView.getPlayerView().clearDecoders();
        }
    }

    /**
     * Stops the player's recording and resets the flag and label on the UI thread, since this can
     * be called from pausePlayback at any time.
     */
    private void stopRecordingIfNeeded() {
        if (isRecording) {
            playerView.stopRecording();
            ThreadUtils.runOnUiThread(this::onRecordStopped);
        }
    }

    private void onRecordStopped() {
        isRecording = false;
        playerView.hideRecordTime();
    }

    /**
     * Slides the toolbar over 240 ms. The show path sets a null listener so that a pending hide
     * listener cannot set INVISIBLE after the toolbar has come back; the hide path sets INVISIBLE
     * only when the slide ends.
     */
    protected void animateToolbar(int visibility) {
        if (visibility == View.VISIBLE) {
            if (toolbarLayout.getVisibility() != View.VISIBLE) {
                toolbarLayout.animate().translationY(0).alpha(1f).setDuration(240).setListener(null).start();
                toolbarLayout.setVisibility(View.VISIBLE);
                leftPlayerLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (toolbarLayout.getVisibility() == View.VISIBLE) {
                toolbarLayout.animate().translationY(-toolbarLayout.getHeight()).setDuration(240).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        toolbarLayout.setVisibility(View.INVISIBLE);
                    }
                }).start();
            } else {
                // An already hidden toolbar is set INVISIBLE at once with no animation.
                toolbarLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Landscape sets the window full screen, hides the date and event lists and sizes the player
     * to the screen; portrait clears the flags, shows the lists and puts back the container height
     * from playerHeight. Both paths then tell the player view the new orientation.
     */
    protected void onOrientationChanged(int orientation) {
        isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (isLandscape) {
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
            messageRecyclerView.setVisibility(View.GONE);
            // The event list and pull-to-refresh view may be absent, so they are null-checked,
            // while messageRecyclerView is used without a check and must be set before any
            // orientation change.
            if (lampRecyclerView != null) {
                lampRecyclerView.setVisibility(View.GONE);
            }
            if (pullLoadMoreView != null) {
                pullLoadMoreView.setVisibility(View.GONE);
            }
            RelativeLayout.LayoutParams parentParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            parentParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            parentParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            playerContainer.setLayoutParams(parentParams);
            playerContainer.requestLayout();
            // The error view's bottom margin is reset to 0 so it covers the whole screen in
            // landscape.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) errorView.getLayoutParams();
            layoutParams.bottomMargin = 0;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            errorView.setLayoutParams(layoutParams);
            errorView.requestLayout();
            RelativeLayout.LayoutParams playLayoutParams = (RelativeLayout.LayoutParams) playerView.getLayoutParams();
            playLayoutParams.alignWithParent = true;
            playLayoutParams.width = getScreenWidth();
            playLayoutParams.height = getScreenHeight();
            playerView.setLayoutParams(playLayoutParams);
            // setDispSize receives the same screen size as the layout params, so the drawing
            // surface matches the view.
            playerView.setDispSize(playLayoutParams.width, playLayoutParams.height);
            playerView.requestLayout();
        } else {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            messageRecyclerView.setVisibility(View.VISIBLE);
            if (lampRecyclerView != null) {
                lampRecyclerView.setVisibility(View.VISIBLE);
            }
            if (pullLoadMoreView != null) {
                pullLoadMoreView.setVisibility(View.VISIBLE);
            }
            ViewGroup.LayoutParams params = playerContainer.getLayoutParams();
            // Only the height is restored; the width is left as the landscape params set it.
            if (null != params) {
                params.height = playerHeight;
                playerContainer.setLayoutParams(params);
            }
        }
        playerView.onOrientationChanged(orientation, true, true);
    }

    /**
     * Hiding is postponed while the user drags the progress bar. The progress bar always hides,
     * but the top toolbar slides out only when getPlayerStatus() returns STATUS_NONE. Returning
     * false lets the Handler's own handleMessage run as well.
     */
    public boolean handleMessage(@NonNull Message msg) {
        switch (msg.what) {
            case MSG_TOOLBAR_HIDE:
                TgLogger.infoWithProcess(TAG, "toolbar_hide");
                if (progressView.getTrackingTouch()) {
                    delayHideToolbar();
                } else {
                    setToolbarVisibility(View.INVISIBLE);
                    if (playerView.getPlayerStatus() == CameraPlayerStatusView.STATUS_NONE) {
                        animateToolbar(View.INVISIBLE);
                    }
                }
                break;
            // MSG_PLAY_LOADING puts the view back in the idle poster state.
            case MSG_PLAY_LOADING:
                showIdleState();
                break;
            case MSG_HIDE_PTZ:
                playerView.hidePtzView();
                break;
            case MSG_SCREENCAP_HIDE:
                playerView.hideThumbnail();
                break;
        }
        return false;
    }

    @SuppressLint("NotifyDataSetChanged")
    protected void updateDateList(int position) {
        if (null != dateAdapter) {
            dateAdapter.setSelectedPosition(position);
            dateAdapter.notifyDataSetChanged();
            messageRecyclerView.scrollToPosition(dateItems.size() - 1);
            // The listener is installed on every call, replacing the previous one.
            dateAdapter.setOnDateSelectListener(new MessageDateAdapter.OnDateSelectListener() {
                @Override
                public void onDateSelected(int position) {
                    TgLogger.debugLegacy("timeData, position = " + position);
                    // Choosing a date starts again from page 1 and triggers the pull-to-refresh
                    // spinner before the query.
                    pageIndex = 1;
                    if (pullLoadMoreView != null) {
                        pullLoadMoreView.setRefreshing(true);
                        pullLoadMoreView.refresh();
                    }
                    // Out-of-range positions still reset the page and refresh, but send no query.
                    if (position >= 0 && position < dateItems.size()) {
                        String time = dateItems.get(position).date;
                        queryVideoList(device.id, time, true);

                    }
                }

                @Override
                public boolean isSelectable() {
                    return true;
                }
            });
        }
        queryVideoList(device.id, dateItems.get(dateItems.size() - 1).date, false);
    }


    @Override
    public void onClick(View v) {
        DeviceHelper.openServicePage(device, getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // These keys match newArguments; with arguments present but no KEY_DAY_OF_AGO, getInt
            // returns 0, while with no arguments daysAgo keeps its default of 7.
            device = getArguments().getParcelable("ext_device_info");
            deviceFeature = getArguments().getParcelable("device_feature");
            daysAgo = getArguments().getInt(KEY_DAY_OF_AGO);
        }
        // Runs after the arguments are read, since it depends on both device and deviceFeature.
        parseDeviceFeature();
    }

    /**
     * A feature object passed in the arguments wins; otherwise each top-level key of
     * device.abilities becomes a string entry of a map that builds the feature object.
     */
    private void parseDeviceFeature() {
        if (null != deviceFeature) {
            TgLogger.infoWithProcess(TAG, "[parseServerDeviceFeature] skip.");
            return;
        }
        if (device != null && !TextUtils.isEmpty(device.abilities)) {
            TgLogger.infoWithProcess(TAG, "[parseServerDeviceFeature] mDevice.abilities = " + device.abilities);
            HashMap<String, String> featureMap = new HashMap<>();
            try {
                JSONObject jsonObj = JSON.parseObject(device.abilities);
                if (jsonObj != null && jsonObj.keySet() != null) {
                    for (String key : jsonObj.keySet()) {
                        String value = jsonObj.getString(key);
                        featureMap.put(key, value);
                    }
                }
                TgLogger.infoWithProcess(TAG, "[parseServerDeviceFeature] device feature parse ret = " + jsonObj);
            } catch (Throwable e) {
                TgLogger.error(TAG, "[parseServerDeviceFeature] device feature parse error: " + e.toString());
            }
            // With an empty map, deviceFeature stays null.
            if (featureMap.size() > 0) {
                TgLogger.infoWithProcess(TAG, "[parseServerDeviceFeature] featureMap = " + featureMap);
                DeviceFeatureSettings.DeviceFeatureSettingsResp resp = new DeviceFeatureSettings.DeviceFeatureSettingsResp();
                resp.uuid = device.uuid;
                resp.feature = featureMap;
                this.deviceFeature = DeviceFeature.newDeviceFeature(resp);
            }
        }
    }

    /**
     * Needs initViews and a non-null device, since it reads device.uuid and sets the mute button
     * icon.
     */
    protected void initData() {
        playerView.setDeviceItem(device);
        playerView.setDeviceFeature(deviceFeature);
        // Mute state is stored per device: uuid "abc" reads key "abclamp_key_mute_on". onMuteClicked
        // writes the same key.
        isMuteOn = PreferenceUtils.getBoolean(getContext(), device.uuid+KEY_LAMP_MUTE_ON);
        updateMuteIcon(isMuteOn);
        TgLogger.debug(TAG, "isMuteOn initData" +isMuteOn);
        playerView.setLampMuteOn(isMuteOn);
    }

    /**
     * Adds daysAgo entries from oldest to newest: with daysAgo 7, i runs from 6 down to 0, so the
     * last entry is today and position 6 selects it.
     */
    public void loadDateList() {
        int position = daysAgo - 1;
        String[] dates = getSafeResources().getStringArray(com.tg.message.R.array.calendar_weeks);

        for (int i = daysAgo - 1; i >= 0; i--) {
            WheelData data = new WheelData();
            data.status = 1;
            // getWeekday is treated as 1-based, so 1 is subtracted to index the calendar_weeks
            // array.
            data.week = dates[TimeUtils.getWeekday(i, TimeZone.getDefault()) - 1];
            data.date = TimeUtils.getDateDaysAgo(i, TimeZone.getDefault());
            dateItems.add(data);
        }
        updateDateList(position);
     }

    @Override
    public void onControlClicked() {
        Activity activity = getActivity();
        if (activity != null) {
            int orientation = isLandscape ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            activity.setRequestedOrientation(orientation);
        }
        if (null != playerView) {
            playerView.updateViewSizeAsync();
        }
    }

    /**
     * Ignored while the replay overlay or the spinner is visible; otherwise the bar's pause flag
     * is flipped first and the new value decides whether to pause or resume.
     */
    protected void togglePlayPause() {
        if (replayLayout.getVisibility() == View.VISIBLE || playerView.getLoadingVisibility() == View.VISIBLE) {
            return;
        }

        progressView.setPause(!progressView.isPause());
        if (progressView.isPause()) {
            pausePlayback();
        } else {
            resumePlayback();
        }
    }

    private void sendSubVideoFrame(AVFrames frames) {
        playerView.onSubVideoFrame(frames);
    }

    /**
     * Resets to the poster state: clears the overlay and isPendingPlay, shows the default source
     * through DeviceIntentHelper, shows the toolbar at once and hides the left controls and the
     * progress bar.
     */
    public void showIdleState() {
        replayLayout.setVisibility(View.GONE);
        TgLogger.debugLegacy("autoCameraLoading");
        isPendingPlay = false;
        DeviceIntentHelper.playDefaultSource(getActivity(), playerView);
        leftPlayerLayout.setVisibility(View.GONE);
        toolbarLayout.setVisibility(View.VISIBLE);
        toolbarLayout.animate().translationY(0).alpha(1f).setDuration(0).setListener(null).start();
        progressView.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        TgLogger.debug(TAG, "lampVideoTabFr");
        super.onPause();
        // Playback is paused, and any recording stopped, whenever the fragment leaves the
        // foreground.
        pausePlayback(); // 暂停视频播放
    }

    @Override
    public void onResume() {
        super.onResume();
        // In portrait, screens shorter than 640 dp get a player height of the screen height minus
        // 300 dp; for example, with h 1800 and 640 dp at 1920 px, the height becomes 1800 - 900 =
        // 900. Taller screens use the dimen value.
        DisplayMetrics metrics = requireActivity().getResources().getDisplayMetrics();
        int h = metrics.heightPixels;
        int h1 = DensityUtil.dpToPx(requireContext(), 640.0f);
        TgLogger.debug(TAG, "h = " + h + ", h1 = " + h1);
        if (!isLandscape) {
            if (h < h1) {
                ViewGroup.LayoutParams params = playerContainer.getLayoutParams();
                if (null != params) {
                    playerHeight = h - DensityUtil.dpToPx(requireContext(), 300.0f);
                    params.height = playerHeight;
                    playerContainer.setLayoutParams(params);
                }
            } else {
                playerHeight = (int) getResources().getDimension(R.dimen.player_height);
                ViewGroup.LayoutParams params = playerContainer.getLayoutParams();
                if (null != params) {
                    params.height = playerHeight;
                    playerContainer.setLayoutParams(params);
                }
            }

            // The service status is refreshed on each portrait resume when the device has a uuid.
            if (null != device && !StringUtils.isEmpty(device.uuid)) {
                queryServiceStatus(device.uuid); // 查询设备服务状态
            }
        }
    }
    /**
     * Not a fragment lifecycle override; whoever calls it resumes playback only when the user had
     * not paused the bar.
     */
    public void onRestart() {
        TgLogger.debug(TAG, "onRestart");
        if (progressView != null && !progressView.isPause()) {
            resumePlayback();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        TgLogger.debug(TAG, "onStop view");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        TgLogger.debug(TAG, "onDestroyView");
        // Releases the session when the view goes; onDestroy releases it again and clears the
        // field.
        if (null != streamSession) {
            streamSession.release();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TgLogger.debug(TAG, "onDestroy");
        // Final teardown: removes the listeners and frees the player before cancelling and
        // releasing any session still held.
        if (null != playerView) {
            clearPlayerListeners();
            playerView.getPlayerView().onRelease();
        }
        if (null != streamSession) {
            streamSession.cancelDownload();
            streamSession.release();
            streamSession = null;
        }
    }

    @Override
    public void receiveAudioData(AVFrames content) {
        playerView.onAudioFrame(content);
    }

    @Override
    public void receiveVideoData(AVFrames content) {
        playerView.onVideoFrame(content);
    }

    @Override
    public void receiveSubVideoData(AVFrames content) {
        ThreadUtils.runOnUiThread(() -> sendSubVideoFrame(content));
    }

    /**
     * Overridable hook: this class only releases the current stream, ignoring pos, ts and isMoved.
     */
    public void seekTo(int pos, long ts, boolean isMoved) {
        onPlayRequested();
    }

    /**
     * Overridable hook for loading a date's video list; empty in this class.
     */
    public void queryVideoList(long deviceId, String time, boolean isPull) {

    }

    /**
     * Used by queryServiceStatus to decide whether the service UI must be refreshed.
     */
    protected boolean hasDevice(DeviceItem deviceItem) {
        return deviceItem != null;
    }

    private void onFullClick(View view) {
        onControlClicked();
    }

    private void onBackClick(View view) {
        onBackPress();
    }


    private void onPauseClick(View view) {
        togglePlayPause();
    }

    /**
     * Both buttons only ask the player view for the permission it needs before recording or saving
     * a screenshot.
     */
    private void onScreencapClick(View view) {
        playerView.requestScreenVideoPermission();
    }

    private void onScreenshotClick(View view) {
        playerView.requestScreenSavePermission();
    }

    @Override
    public void onMuteClicked() {
        isMuteOn = !isMuteOn;
        updateMuteIcon(isMuteOn);
        TgLogger.debug(TAG, "onMuteOnClick" +isMuteOn);
        if (null != playerView) {
            playerView.setLampMuteOn(isMuteOn);
        }
        PreferenceUtils.putBooleanAsync(getContext(), device.uuid+KEY_LAMP_MUTE_ON, isMuteOn);
        delayHideToolbar();
    }

    private void onMuteButtonClick(View view) {
        onMuteClicked();
    }

    /**
     * Picks the mute-on or mute-off white icon from the flag.
     */
    private void updateMuteIcon(boolean muteOn) {
        muteButton.setImageResource(muteOn ? R.drawable.ic_brirolin_global_icon_mute_on_white : R.drawable.ic_brirolin_global_icon_mute_off_white);
    }

    @Override
    public void onResolutionsReady(List<String> list) {
    }

    @Override
    public void onSpeedListReady(List<String> list) {
    }

    @Override
    public void onZoomReset() {
    }

    @Override
    public void onMicrophoneClicked() {
    }

    @Override
    public void onTimelineClicked() {
    }

    @Override
    public void onPlaybackEnded() {
    }

    @Override
    public void onScreenClicked() {
    }

    @Override
    public void onZoomVisibilityChanged(int index, boolean isVisible) {
    }

    @Override
    public void onPtzEnabled(boolean enabled) {
    }

    public static final String TAG = "LampVideoTabFragment";
    /**
     * Created when the fragment object is built, so it runs on the looper of that thread; its
     * callback is handleMessage.
     */
    protected final Handler handler = new Handler(this::handleMessage);
    /**
     * Date entries built by loadDateList, oldest first with the newest last.
     */
    protected final List<WheelData> dateItems = new ArrayList<>();
    protected ACCameraPlayerView playerView;
    protected RelativeLayout playerContainer;
    protected RelativeLayout replayLayout;
    protected PullLoadMoreRecyclerView pullLoadMoreView;
    protected TextView replayText;
    protected DeviceItem device;
    protected DeviceFeature deviceFeature;
    protected LampEventMessageBean currentEvent;
    protected LinearLayout leftPlayerLayout;
    protected LinearLayout controlLayout;
    protected ACCameraShowErrorView errorView;
    /**
     * Cleared by showIdleState and read in onMediaPlayUpdated before the toolbar is shown.
     */
    protected boolean isPendingPlay = false;
    public RelativeLayout toolbarLayout;
    protected LampPlayerProgressView progressView;
    /**
     * playerFinished turns true when the download ends and is reset on each new play;
     * playerStarted follows the latest play state.
     */
    protected boolean playerFinished = false;
    protected boolean playerStarted = false;
    protected DeviceFlags deviceUIHelper = new DeviceFlags();
    /**
     * Index of the selected clip in lampEvents, or -1 when none is selected; the end-of-clip and
     * seek paths check it before indexing.
     */
    protected int currentIndex = -1;
    protected boolean isLandscape = false;
    protected boolean isMuteOn = false;
    protected RecyclerView messageRecyclerView;
    protected RecyclerView lampRecyclerView;
    /**
     * Portrait height of the player container in pixels, set by initViews and onResume.
     */
    protected int playerHeight = 0;
    protected MessageDateAdapter dateAdapter;
    protected ImageButton muteButton;
    /**
     * Number of days offered in the date list when no arguments are given.
     */
    protected int daysAgo = 7;
    protected int pageIndex = 1;
    protected final List<LampEventMessageBean> lampEvents = new ArrayList<>();
    /**
     * Suffix added to the device uuid to form the per-device mute preference key.
     */
    public static final String KEY_LAMP_MUTE_ON = "lamp_key_mute_on";
    public static final String KEY_DAY_OF_AGO = "key_day_of_ago";
    /**
     * The running playback session, or null when none; set by playLampEvent and cleared by
     * releaseStream and onDestroy.
     */
    protected LampVideoPlayer streamSession;

    public static VideoBaseFragment newInstance(DeviceItem device, int daysAgo) {
        VideoBaseFragment fragment = new VideoBaseFragment();
        fragment.setArguments(newArguments(device, daysAgo));
        return fragment;
    }

    /**
     * Puts only the device and the day count, so onCreate finds no feature object and builds one
     * from the device's abilities.
     */
    public static Bundle newArguments(DeviceItem deviceItem, int daysAgo) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("ext_device_info", deviceItem);
        bundle.putInt(KEY_DAY_OF_AGO, daysAgo);
        return bundle;
    }

}
