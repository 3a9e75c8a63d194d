/*
 * Shared base for the playback fragments that show recorded video on a time ruler below the
 * activity's player view. onCreate reads the device and camera from the arguments, has the
 * subclass build its presenter, and routes the presenter's frame, position and loading callbacks
 * back into this fragment, which passes video and audio frames on to avListener. onActivityCreated
 * picks the selected day and fills a 30-day date strip, while subclasses supply the views, data
 * loading and playback start. The isStopped flag is shared state: stopPlayback sets it, and
 * prepareCamera, onPause and onResume branch on it. After returning from another activity, a
 * service-status query can reload the day or show the cloud purchase state.
 */
package com.tg.app.activity.device.ui.cameraview;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldefen.view.TimeRuleView;
import com.brirolin.base.toolkit.ActivityUtils;
import com.brirolin.base.toolkit.ThreadUtils;
import com.brirolin.base.toolkit.TimeUtils;
import com.brirolin.module.camera.hub.CameraHub;
import com.tg.app.R;
import com.tg.app.activity.base.CameraBaseActivity;
import com.tg.app.activity.device.CameraViewActivity;
import com.tg.app.camera.Camera;
import com.tg.app.helper.DeviceFlags;
import com.tg.app.helper.DeviceServiceHelper;
import com.tg.app.helper.DeviceHelper;
import com.tg.app.helper.DeviceIntentHelper;
import com.tg.app.playback.PlaybackListener;
import com.tg.app.playback.BasePlaybackPresenter;
import com.tg.app.view.ACCameraPlayerView;
import com.tg.app.view.ACPlayBackView;
import com.tg.app.view.CloudAdView;
import com.tg.app.view.CameraPlayerStatusView;
import com.tg.appcommon.android.TgLogger;
import com.tg.data.bean.DeviceItem;
import com.tg.data.helper.DeviceTypeHelper;
import com.tg.data.http.entity.AVFrames;
import com.tg.data.http.entity.DeviceServiceStatusBean;
import com.tg.data.http.entity.EventMessageBean;
import com.tg.data.http.entity.WheelData;
import com.tg.message.adapter.MessageDateAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

/**
 * Base class with the functionality shared by the playback fragments.
 */
public abstract class PlayBackBaseFragment extends CameraBaseFragment implements PlaybackListener, TimeoutScheduler.TimeoutListener {
    public static final String LOG_TAG = "PlayBackFragment-log";

    public static final String EXTRA_PLAYBACK_START_ANIMATIONS = "ext_playback_start_animations";
    public static final String EXTRA_PLAYBACK_TYPE = "ext_playback_type";
    /**
     * Number of days in the date strip; refreshDateList builds one entry per day, from DAY_COUNT -
     * 1 days ago up to today.
     */
    protected static final int DAY_COUNT = 30;

    protected ACPlayBackView playbackView;
    protected View centerLine;
    protected RelativeLayout playbackLayout;
    protected View speedLayout;

    protected RecyclerView dateRecyclerView;
    protected MessageDateAdapter dateAdapter;

    protected TimeZone timeZone;

    /**
     * Set by stopPlayback and setStopped; when true, onPause tears down the player view and
     * prepareCamera reconnects the camera instead of readying it without live video.
     */
    protected boolean isStopped = false;
    protected boolean isPaused, hasPlayError;
    /**
     * date is the selected day that is loaded and marked in the date strip; pendingDate, when set
     * before onActivityCreated, replaces today's date.
     */
    protected String date, pendingDate;
    protected int previousPosition;
    /**
     * When true, prepareCamera skips startPlayback; onPlayStarted clears it.
     */
    protected boolean startAnimations;

    protected ACCameraPlayerView cameraPlayerView;
    protected CloudAdView cloudAdView;
    protected BasePlaybackPresenter player;

    protected PlayBackControl playbackControl;
    protected boolean isLandscape;

    protected OnCompleteListener completeListener;
    protected int position, sdCardSize = -999;
    protected DeviceFlags deviceUiHelper;

    protected ToastPopup toastPopup = new ToastPopup();
    protected TimeoutScheduler playTimer = new TimeoutScheduler();

    /**
     * Recorded time parts that hasRecordGap searches by index; the order of entries decides which
     * index counts as higher.
     */
    protected ArrayList<TimeRuleView.TimePart> timePartList = new ArrayList<>();
    protected List<EventMessageBean> eventList = new ArrayList<>();
    protected ArrayList<TimeRuleView.TimePart> cloudTimeParts = new ArrayList<>();
    protected List<WheelData> dateList = new ArrayList<>();

    /**
     * Guards sendEnterSetupCmd so the setup command goes out at most once until onDestroy clears
     * it.
     */
    private boolean enterSetupSent = false;

    /**
     * Fetches service status by device uuid and copies the storage, sim, car and ai data onto
     * deviceItem, turning each bought flag into 1 for true and 0 for false. A null response or a
     * missing entry for this uuid leaves deviceItem unchanged, and errors are only logged.
     */
    private void queryServiceStatus() {
        if (deviceItem == null) return;
        DeviceServiceHelper.fetchDeviceServiceStatus(deviceItem.uuid, new DeviceServiceHelper.ServiceStatusCallback<HashMap<String, DeviceServiceStatusBean>>() {
            @Override
            public void onSuccess(HashMap<String, DeviceServiceStatusBean> resp) {
                TgLogger.infoWithProcess(LOG_TAG, "[query][onSuccess] resp = " + resp);
                if (resp != null) {
                    DeviceServiceStatusBean statusBean = resp.get(deviceItem.uuid);
                    if (statusBean != null) {
                        deviceItem.server_data = statusBean.storage;
                        deviceItem.sim_server_data = statusBean.sim;
                        deviceItem.car_server_data = statusBean.car;
                        deviceItem.ai_server_data = statusBean.ai;
                        deviceItem.foreignServiceHook = statusBean.foreign_service_hook;
                        if (statusBean.ai != null) {
                            TgLogger.debug(LOG_TAG, "deviceServiceStatusBean.ai.level = " + statusBean.ai.level);
                        }
                        deviceItem.server_bought.ai_server = statusBean.bought.ai ? 1 : 0;
                        deviceItem.server_bought.car_server = statusBean.bought.car ? 1 : 0;
                        deviceItem.server_bought.sim_server = statusBean.bought.sim ? 1 : 0;
                        deviceItem.server_bought.server = statusBean.bought.storage ? 1 : 0;
                        // Only play type 2 acts on the new status. If any of the three AI or cloud
                        // checks passes, a car-primary device gets the buy-cloud state; otherwise
                        // the cloud request day is reset, the selected date is reloaded and the
                        // buy prompt is hidden. If no check passes, the empty state is shown.
                        if (getPlayType() == 2) {
                            if (DeviceHelper.hasLevelTwoAi(deviceItem) || DeviceHelper.shouldShowCloudBuy(deviceItem) || DeviceHelper.hasPremiumAi(deviceItem)) {
                                if (DeviceHelper.isCarPrimary(deviceItem)) {
                                    showBuyCloud();
                                } else {
                                    clearCloudState();
                                    loadDataFor(date);
                                    playbackView.setBuyCloudServiceHidden(true);
                                }
                            } else {
                                updateEmptyState();
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorInfo) {
                String errorMsg = "errorCode = " + errorCode + " , errorInfo = " + errorInfo;
                TgLogger.infoWithProcess(LOG_TAG, "[query][onResponseError] " + errorMsg);
            }
        });
    }

    /**
     * Registers this fragment as the timer's listener, then reads the device from the arguments
     * and looks up its camera by uuid, creating a basic camera in CameraHub when none exists.
     * Without arguments or a device item, camera and startAnimations keep their current values.
     */
    private void initArguments() {
        playTimer.setListener(this);
        if (getArguments() != null) {
            deviceItem = getArguments().getParcelable("ext_device_info");
            if (deviceItem == null) return;
            camera = CameraHub.getInstance().findCamera(deviceItem.uuid);
            if (camera == null) {
                TgLogger.debug(LOG_TAG, "camera == null, uuid = " + deviceItem.uuid);
                camera = CameraHub.getInstance().createCamera(DeviceItem.createBasicDevice(deviceItem));
            }
            startAnimations = getArguments().getBoolean(EXTRA_PLAYBACK_START_ANIMATIONS, false);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        CameraBaseActivity activity = (CameraViewActivity) getActivity();
        if (activity != null) {
            cameraPlayerView = activity.getPlayerView();
            cameraPlayerView.setLiveViewShow(false);
        }

        // A pending date takes precedence: its first ten characters, trimmed, become date, and
        // manualTimeSet marks the view as positioned by hand. pendingDate must then hold at least
        // ten characters, or substring throws.
        if (!TextUtils.isEmpty(pendingDate)) {
            date = pendingDate.substring(0, 10).trim();
            playbackView.manualTimeSet = true;
        } else {
            date = TimeUtils.formatNowDate(timeZone);
        }
        playbackView.setPlayType(getPlayType());
        boolean deviceFlagEnabled = deviceUiHelper != null && deviceUiHelper.isEnabled();
        // With no cloud service, no enabled device flag and no active player, the ruler is placed
        // at 86400 seconds, one full day.
        if (!DeviceHelper.hasCloudService(deviceItem)
                && !deviceFlagEnabled
                && !DeviceIntentHelper.isPlayerActive(getActivity())) {

            playbackView.setTimeAndPosition(24*60*60, false);
        }
        // Runs last so that date is already chosen when the strip looks for the matching entry.
        refreshDateList();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from another activity resets the cloud fragment's last requested day and
        // queries the service status again, which may reload the current date.
        if (this instanceof CloudPlayBackFragment) {
            ((CloudPlayBackFragment) this).setLastRequestDay("");
        }
        TgLogger.debug(LOG_TAG, "onActivityResult");
        queryServiceStatus();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        onOrientationChanged(newConfig.orientation);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initArguments runs first so the subclass's initPlayer can see deviceItem and camera.
        initArguments();
        initPlayer();
        if (player != null) {
            // Keeps a zone set earlier by setDeviceItem and falls back to the system default only
            // when none was set.
            if (timeZone == null) {
                timeZone = TimeZone.getDefault();
            }
            player.setTimeZone(timeZone);
            // Each presenter callback is forwarded to the matching method of this fragment;
            // onDestroy detaches the listener again with setListener(null).
            player.setListener(new PlaybackListener() {
                @Override
                public void onPlayFailed(long pos, int errorCode) {
                    PlayBackBaseFragment.this.onPlayFailed(pos, errorCode);
                }

                @Override
                public void onVideoFrame(AVFrames frame) {
                    PlayBackBaseFragment.this.onVideoFrame(frame);
                }

                @Override
                public void onPositionChanged(long position) {
                    PlayBackBaseFragment.this.onPositionChanged(position);
                }

                @Override
                public void onAudioFrame(AVFrames frame) {
                    PlayBackBaseFragment.this.onAudioFrame(frame);
                }

                @Override
                public void onLoadingChanged(boolean isLoading) {
                    PlayBackBaseFragment.this.onLoadingChanged(isLoading);
                }
            });
            // Every newly created presenter starts at speed 1.
            player.setSpeed(1);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.play_back_fragment, container, false);
        dateRecyclerView = view.findViewById(R.id.rv_playback_date);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        dateRecyclerView.setLayoutManager(linearLayoutManager);
        // The adapter wraps dateList itself, so refreshDateList refills that same list and then
        // notifies the adapter.
        dateAdapter = new MessageDateAdapter(dateList);
        dateRecyclerView.setAdapter(dateAdapter);
        playbackView = view.findViewById(R.id.playback_view);
        if (playbackView != null) {
            playbackView.setDeviceItem(deviceItem);
            playbackView.setDeviceUIHelper(deviceUiHelper);
        }
        centerLine = view.findViewById(R.id.playback_center_line);
        playbackLayout = view.findViewById(R.id.playbackview);
        speedLayout = view.findViewById(R.id.camera_live_player_speed_layout);
        cloudAdView = view.findViewById(R.id.play_back_sdcard_ad);
        // initViews runs after every shared view field has been assigned, so subclasses can use
        // those fields.
        initViews();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TgLogger.infoWithProcess(LOG_TAG, "onDestroy");
        // Resetting the presenter and dropping its listener keeps callbacks from reaching this
        // fragment after it is destroyed.
        if (player != null) {
            if (player != null) {
                player.reset();
                player.setListener(null);
            }
        }
        enterSetupSent = false;
    }

    /**
     * When playback starts, the old tick and timeout are dropped and a tick restarts every 1000 /
     * speed milliseconds using integer division, for example 500 ms at speed 2 and 125 ms at speed
     * 8. A false value changes nothing.
     */
    public void onMediaPlayChanged(boolean playing) {
        if (playing) {
            playTimer.cancelTick();
            playTimer.cancelTimeout();
            if (player != null) {
                playTimer.startTick(1000 / player.getSpeed());
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        TgLogger.infoWithProcess(LOG_TAG, "onPause");
        Camera camera = this.camera;
        if (camera != null && player != null) {
            // Audio is stopped only when the camera is not running live video, so live audio keeps
            // going; the presenter's show is stopped and reset either way.
            if (!camera.isRunningLiveVideo()) {
                player.stopAudio();
            }
            player.stopShow();
            player.reset();
        }
        // The shared player view is torn down here only when playback was already stopped.
        if (isStopped && cameraPlayerView != null) {
            stopPlayerView();
            cameraPlayerView.stopPlayback();
            cameraPlayerView.clearDecoders();
        }

        // Cancels both timers and removes every callback and message pending on the handler that
        // ThreadUtils returns.
        playTimer.cancelTimeout();
        playTimer.cancelTick();
        ThreadUtils.getMainHandler().removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applies the current orientation in case it changed while paused, and marks the player
        // view as running unless playback is stopped.
        onOrientationChanged(getResources().getConfiguration().orientation);
        if (cameraPlayerView != null) {
            cameraPlayerView.setPlaybackRunning(!(isStopped));
        }
    }

    public void setDeviceUiHelper(DeviceFlags deviceUiHelper) {
        this.deviceUiHelper = deviceUiHelper;
        if (playbackView != null) {
            playbackView.setDeviceUIHelper(deviceUiHelper);
        }
    }

    /**
     * Shows the device's foreign_iccid_notice text in the player view and switches the ruler to
     * its error view; cameraPlayerView and deviceItem must both be set.
     */
    protected void showForeignIccidNotice() {
        cameraPlayerView.setPlayerStatus(18);
        cameraPlayerView.setErrorText(deviceItem.foreign_iccid_notice);
        playbackView.showErrorView();
    }

    /**
     * Drops pending main-handler work, and on a connected camera that is running live video stops
     * its video, speaking and mini view, then pauses the control. isStopped is set last, so the
     * !isStopped check sees the state from before this call. A second call skips the decoder
     * teardown but still marks playback as not running and resets the frame buffer.
     */
    public void stopPlayback() {
        ThreadUtils.getMainHandler().removeCallbacksAndMessages(null);

        Camera camera = this.camera;
        if (camera != null && camera.isConnected() && camera.isRunningLiveVideo()) {
            camera.stopShow();
            camera.stopSpeaking();
            camera.stopShowMini();
        }

        if (playbackControl != null) {
            playbackControl.setPaused(true);
        }
        if (cameraPlayerView != null) {
            cameraPlayerView.setCameraType(getPlayType());
            if (!isStopped) {
                cameraPlayerView.stopPlayback();
                cameraPlayerView.clearDecoders();
                cameraPlayerView.setLoadingVisibility(View.GONE);
            }
            cameraPlayerView.setPlaybackRunning(!(true));
            resetFrameBuffer();
        }
        isStopped = true;
    }

    /**
     * If playback is not stopped, the player view switches to camera type 0 and the camera is
     * readied without live video. If it is stopped, play type 2 on a battery non-lock device
     * returns at once and skips every later step; otherwise a disconnected camera is reconnected
     * through the activity. After that, playback starts unless startAnimations is set, the date
     * line is shown and presenter audio starts.
     */
    protected void prepareCamera() {
        CameraViewActivity activity = (CameraViewActivity) getActivity();
        if (!isStopped) {
            if (cameraPlayerView != null) {
                cameraPlayerView.setCameraType(0);
            }
            DeviceIntentHelper.ensureCameraReadyNoLive(activity, camera);
        } else {
            if (getPlayType() == 2 &&
                    DeviceHelper.isBatteryNonLock(deviceItem)) {
                return;
            }
            if (camera != null && !camera.isConnected()) {
                if (activity != null) {
                    activity.connectCamera();
                }
            }
        }
        if (activity != null) {
            playbackView.setLocal(activity.isLocalConnect());
        }
        if (!startAnimations) {
            startPlayback();
        }

        if (cameraPlayerView != null) {
            cameraPlayerView.setDateLine(date);
        }

        if (player != null) {
            player.startAudio();
        }
    }

    /**
     * Sets the media sync's minimum frame buffer to 0; cameraPlayerView must be non-null, which
     * stopPlayback checks before calling this.
     */
    protected void resetFrameBuffer() {
        if (cameraPlayerView.getMediaSync() != null) {
            cameraPlayerView.getMediaSync().setFrameBufferMin(0);
        }
    }

    protected abstract void stopPlayerView();

    /**
     * Also recomputes timeZone from the device, so onCreate uses this zone instead of the system
     * default.
     */
    @Override
    public void setDeviceItem(DeviceItem deviceItem) {
        this.deviceItem = deviceItem;
        if (playbackView != null) {
            playbackView.setDeviceItem(deviceItem);
        }
        updateTimeZone(deviceItem);
    }

    /**
     * Empties the cloud and recorded time parts and the events, rebuilds the date strip and pushes
     * the empty lists to the ruler. The player view is set to camera-closed status, so
     * cameraPlayerView must already be set.
     */
    public void clearPlayData() {
        cloudTimeParts.clear();
        timePartList.clear();
        refreshDateList();
        cameraPlayerView.setPlayerStatus(CameraPlayerStatusView.STATUS_CAMERA_CLOSED);
        eventList.clear();
        playbackView.setEventList(eventList);
        playbackView.setTimePartList(timePartList);
    }

    public void setSdCardSize(int sdCardSize, boolean isMessage) {
        TgLogger.debugLegacy("sdCardSize = " + sdCardSize + ", mSdCardSize = " + this.sdCardSize);
        this.sdCardSize = sdCardSize;
    }

    @Override
    protected void onOrientationChanged(int orientation) {
        if (playbackView != null) {
            playbackView.applyOrientation(orientation);
        }
        isLandscape = (orientation == Configuration.ORIENTATION_LANDSCAPE);

        // Landscape gives the ruler area a transparent background and hides the controls and the
        // ad.
        if (isLandscape) {
            playbackLayout.setBackgroundResource(R.color.camera_content_bg_transparent);
            setControlsVisible(false);
            if (cloudAdView != null) {
                cloudAdView.setVisibility(View.GONE);
            }
        } else {
            // Portrait shows the ruler, hides the speed layout, and restores the gray background,
            // the controls and the ad.
            setPlayerVisibility(true, false);
            playbackLayout.setBackgroundResource(R.color.global_customize_fixed_color_light_gray);
            setControlsVisible(true);
            if (cloudAdView != null) {
                cloudAdView.setVisibility(View.VISIBLE);
            }
        }
    }

    public abstract void setControlsVisible(boolean visible);

    /**
     * Builds DAY_COUNT entries from oldest to newest: i runs from 29 down to 0 days ago, so today
     * lands at index 29, which is the default selection. If date matches an entry, that index is
     * selected instead; for example, a date three days ago is added when i = 3, at index 26. The
     * weekday from TimeUtils is used as a 1-based index into calendar_weeks, and the strip then
     * scrolls to its last entry, today.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void refreshDateList() {
        dateList.clear();
        boolean hasCloudService = DeviceHelper.hasCloudService(deviceItem);
        int service_day = DeviceHelper.getSaveDays(deviceItem);
        String[] weeks = getResources().getStringArray(R.array.calendar_weeks);
        int selectIndex = 29;
        for (int i = DAY_COUNT - 1; i >= 0; i--) {
            WheelData wheelData = new WheelData();
            wheelData.status = getDayStatus(hasCloudService, i, service_day);
            int day_of_week = TimeUtils.getWeekday(i, timeZone);
            wheelData.week = weeks[day_of_week - 1];
            wheelData.date = TimeUtils.getDateDaysAgo(i, timeZone);
            dateList.add(wheelData);
            if (TextUtils.equals(wheelData.date, date)) {
                selectIndex = dateList.size() - 1;
            }
        }
        dateAdapter.setSelectedPosition(selectIndex);
        dateAdapter.notifyDataSetChanged();
        dateRecyclerView.scrollToPosition(dateList.size() - 1);
    }

    /**
     * Base status is 1 for every day; subclasses can override this using the cloud flag, the day
     * offset and the saved days.
     */
    public int getDayStatus(boolean hasCloudService, int position, int service_day) {
        return 1;
    }

    /**
     * Frames with sub type 0 go to the main video receiver and all others to the sub-video
     * receiver, and nothing is passed on when avListener is null. Every frame also dismisses the
     * toast popup.
     */
    @Override
    public void onVideoFrame(AVFrames avFrames) {
        if (avListener != null) {
            if (avFrames.getSubType() == 0) {
                avListener.receiveVideoData(avFrames);
            } else {
                avListener.receiveSubVideoData(avFrames);
            }
        }
        toastPopup.dismiss();
    }

    /**
     * Returns 0 until the playback view exists, and the stored position after that.
     */
    public int getCurrentPosition() {
        if (null == playbackView) {
            return 0;
        }
        return position;
    }

    /**
     * Clears startAnimations so that later prepareCamera calls start playback directly.
     */
    public void onPlayStarted() {
        playbackView.updateHeaderSpacer();
        startAnimations = false;
    }

    // Whether the range between the two seconds crosses a break between recorded time parts.
    public boolean hasRecordGap(int startTime, int endTime) {
        TgLogger.debugLegacy("startTime = " + startTime + ", endTime = " + endTime);
        // Both ends must resolve to a part index through findTimePartIndex, or the result is
        // false; the same index gives false, and indexes more than one apart give true.
        int startIndex = findTimePartIndex(startTime);
        if (startIndex == -1) {
            return false;
        }
        int endIndex = findTimePartIndex(endTime);
        if (endIndex == -1) {
            return false;
        }
        if (startIndex != endIndex) {
            // For neighbouring indexes, the result is whether the higher-index part's startSecond
            // is below the lower-index part's endSecond.
            if (Math.abs(startIndex - endIndex) == 1) {
                TimeRuleView.TimePart startPart = timePartList.get(startIndex);
                TimeRuleView.TimePart endPart = timePartList.get(endIndex);
                if (startIndex > endIndex) {
                    return startPart.startSecond < endPart.endSecond;
                }
                return endPart.startSecond < startPart.endSecond;
            }
            return true;
        }
        return false;
    }

    public void setCompleteListener(OnCompleteListener completeListener) {
        this.completeListener = completeListener;
    }

    public BasePlaybackPresenter getPlayer() {
        return player;
    }

    public String getDate() {
        return date;
    }

    public abstract void initViews();

    public abstract void loadDataFor(String date);

    public abstract void initPlayer();

    public abstract void startPlayback();

    public void setPlaybackControl(PlayBackControl playbackControl) {
        this.playbackControl = playbackControl;
    }

    public void setStartAnimations(boolean startAnimations) {
        this.startAnimations = startAnimations;
    }

    public void setStopped(boolean stopped) {
        isStopped = stopped;
    }

    public abstract int getPlayType();

    public abstract void setPlaybackPaused(boolean paused);

    public int getSdCardSize() {
        return sdCardSize;
    }

    public void setPendingDate(String date) {
        this.pendingDate = date;
    }

    public abstract void onClose();

    /**
     * Passes the speed straight to the presenter and does nothing while player is null.
     */
    public void setPlaybackSpeed(int speed) {
        if (player != null) {
            player.setSpeed(speed);
        }
    }

    /**
     * Runs only while the activity is alive. It labels the four buttons from playback_speeds in
     * order and shows only those whose label appears in speeds. speeds must hold at least one
     * entry, because updateSpeedTextColor reads its first element.
     */
    public void updateSpeedButtons(List<String> speeds) {
        if (ActivityUtils.isActivityAlive(requireContext())) {
            TextView tv1 = speedLayout.findViewById(R.id.camera_live_player_speed);
            TextView tv2 = speedLayout.findViewById(R.id.camera_live_player_speed2);
            TextView tv4 = speedLayout.findViewById(R.id.camera_live_player_speed4);
            TextView tv8 = speedLayout.findViewById(R.id.camera_live_player_speed8);
            String[] speedText = getResources().getStringArray(R.array.playback_speeds);
            tv1.setText(speedText[0]);
            tv2.setText(speedText[1]);
            tv4.setText(speedText[2]);
            tv8.setText(speedText[3]);
            tv1.setVisibility(speeds.contains(tv1.getText().toString()) ? View.VISIBLE : View.GONE);
            tv2.setVisibility(speeds.contains(tv2.getText().toString()) ? View.VISIBLE : View.GONE);
            tv4.setVisibility(speeds.contains(tv4.getText().toString()) ? View.VISIBLE : View.GONE);
            tv8.setVisibility(speeds.contains(tv8.getText().toString()) ? View.VISIBLE : View.GONE);

            updateSpeedTextColor(speeds, tv1);
            updateSpeedTextColor(speeds, tv2);
            updateSpeedTextColor(speeds, tv4);
            updateSpeedTextColor(speeds, tv8);

            // A click passes the button's label to the activity's showWatermark when the host is a
            // CameraViewActivity.
            tv1.setOnClickListener(v -> onSpeed1Clicked(tv1, v));
            tv2.setOnClickListener(v -> onSpeed2Clicked(tv2, v));
            tv4.setOnClickListener(v -> onSpeed4Clicked(tv4, v));
            tv8.setOnClickListener(v -> onSpeed8Clicked(tv8, v));
        }
    }

    /**
     * Clears the cloud parts and events and pushes the empty lists to the ruler, then calls
     * completeListener if playback is stopped and a listener is set.
     */
    protected void updateEmptyState() {
        cloudTimeParts.clear();
        eventList.clear();
        playbackView.setTimePartList(cloudTimeParts);
        playbackView.setEventList(eventList);
        if (isStopped && completeListener != null) {
            completeListener.onComplete();
        }
        // Directional cameras get the cloud error view when cloud service exists and no SIM cloud
        // prompt is needed, and the no-service view otherwise; all other cameras use the ruler's
        // general error state.
        if (DeviceHelper.isDirectionalCamera(deviceItem)) {
            boolean hasCloudService = DeviceHelper.hasCloudService(deviceItem) && !DeviceHelper.needsSimCloudPrompt(deviceItem);
            if (hasCloudService) {
                playbackView.showCloudError();
            } else {
                playbackView.showCloudServiceNone();
            }
        } else {
            playbackView.updateErrorState();
        }
    }

    /**
     * Uses the same ruler error state that updateEmptyState uses for non-directional cameras.
     */
    public void showBuyCloud() {
        playbackView.updateErrorState();
    }

    // Index of the time part that holds the given second, or -1 if none does.
    private int findTimePartIndex(int position) {
        // Scans from the last part to the first and skips null entries.
        for (int index = timePartList.size() - 1; index >= 0; index--) {
            TimeRuleView.TimePart part = timePartList.get(index);
            if (part == null) {
                continue;
            }
            if (position < part.endSecond) {
                return -1;
            }
            if (position <= part.startSecond) {
                return index;
            }
        }
        return -1;
    }

    @Override
    public void onAudioFrame(AVFrames avFrames) {
        if (avListener != null) {
            avListener.receiveAudioData(avFrames);
        }
    }

    /**
     * Only audio follows the flag here: true stops presenter audio and false starts it, and the
     * isPaused field is not changed.
     */
    public void setPaused(boolean isPaused) {
        if (isPaused) {
            if (player != null) {
                player.stopAudio();
            }
        } else {
            if (player != null) {
                player.startAudio();
            }
        }
    }

    /**
     * playbackView and speedLayout must both be set, so this works only after onCreateView.
     */
    public void setPlayerVisibility(boolean visibilityPlayer, boolean visibilitySpeed) {
        playbackView.setVisibility(visibilityPlayer ? View.VISIBLE : View.GONE);
        speedLayout.setVisibility(visibilitySpeed ? View.VISIBLE : View.GONE);
    }

    /**
     * The label equal to the first entry of speeds is drawn in message_body_textcolor and every
     * other label in white.
     */
    private void updateSpeedTextColor(List<String> speeds, TextView textView) {
        if (speeds.get(0).equals(textView.getText().toString())) {
            textView.setTextColor(getResources().getColor(R.color.message_body_textcolor));
        } else {
            textView.setTextColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * Resets the last requested cloud day when this is a cloud playback fragment.
     */
    private void clearCloudState() {
        if (this instanceof CloudPlayBackFragment) {
            ((CloudPlayBackFragment) this).setLastRequestDay("");
        }
    }

    private void onSpeed1Clicked(TextView textView, View v) {
        notifySpeedSelected(textView.getText().toString());
    }

    private void onSpeed2Clicked(TextView textView, View v) {
        notifySpeedSelected(textView.getText().toString());
    }

    private void onSpeed4Clicked(TextView textView, View v) {
        notifySpeedSelected(textView.getText().toString());
    }

    private void onSpeed8Clicked(TextView textView, View v) {
        notifySpeedSelected(textView.getText().toString());
    }

    /**
     * The zone comes from the device, so the date strip and today's date follow device time rather
     * than phone time.
     */
    private void updateTimeZone(DeviceItem deviceItem) {
        timeZone = DeviceHelper.getDeviceTimeZone(deviceItem);
    }

    private void notifySpeedSelected(String speedText) {
        FragmentActivity activity = getActivity();
        if (activity instanceof CameraViewActivity) {
            ((CameraViewActivity) activity).showWatermark(speedText);
        }
    }

    /**
     * updateEmptyState calls this when playback is stopped and a listener has been set.
     */
    public interface OnCompleteListener {
        void onComplete();
    }

    public abstract void onMediaPlayUpdated(long second);

    public abstract void onMediaCloudPlayUpdated(long second);

    @Override
    protected void sendEnterSetupCmd() {
        // Sent only for battery devices on a connected camera, and only once until onDestroy
        // clears the flag; for a non-battery device the flag stays false, so later calls check
        // again.
        if (!enterSetupSent && camera != null && camera.isConnected()) {
            if (DeviceTypeHelper.isBatteryDevice(deviceItem.device_type)) {
                camera.setEnterSetupCMD();
                enterSetupSent = true;
            }
        }
    }

}
