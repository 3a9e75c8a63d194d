/*
 * Plays one camera and swaps a live page and a playback page in one container; playbackFragment
 * being null is what marks the live page as shown. onResume registers this activity for connection
 * and audio/video callbacks and either starts live play or connects; connection states are handled
 * on the UI thread, where a connected state starts live play or the playback page's own playback.
 * Live frames reach the player view only while the live page is shown, while a playback page feeds
 * its frames through its own listener. onPause stops live play, and on finishing also releases the
 * recorder and may disconnect. SIM devices get a sleep timer that interactions restart.
 */
package com.tg.app.activity.device;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zaldefen.view.PtzView;
import com.zaldefen.view.RecordAudioView;
import com.brirolin.base.toolkit.PreferenceUtils;
import com.brirolin.module.camera.hub.CameraHub;
import com.brirolin.module.device.feature.DeviceFeature;
import com.brirolin.module.device.feature.DeviceInteraction;
import com.tg.app.R;
import com.tg.app.activity.base.CameraBaseActivity;
import com.tg.app.activity.device.ui.cameraview.CameraLampFragment;
import com.tg.app.activity.device.ui.cameraview.CameraLiveFragment;
import com.tg.app.activity.device.ui.cameraview.CameraLiveViewFragment;
import com.tg.app.activity.device.ui.cameraview.CarLiveFragment;
import com.tg.app.activity.device.ui.cameraview.PlayBackBaseFragment;
import com.tg.app.camera.AVIOCTRLDEFs;
import com.tg.app.camera.Camera;
import com.tg.app.camera.CameraCommandHelper;
import com.tg.app.camera.CameraStatsReporter;
import com.tg.app.helper.DeviceFeatureUtils;
import com.tg.app.helper.DeviceHelper;
import com.tg.app.helper.DeviceIntentHelper;
import com.tg.app.helper.PlayerViewHelper;
import com.tg.app.helper.WatchTimeHelper;
import com.tg.app.view.ACCameraPlayerView;
import com.tg.app.view.CameraPlayerStatusView;
import com.tg.app.widget.ZoomView;
import com.tg.appcommon.android.ByteUtils;
import com.tg.appcommon.android.TgLogger;
import com.tg.data.helper.DeviceTypeHelper;
import com.tg.data.http.entity.AVFrames;
import com.tg.data.http.entity.WatchTime;
import com.tg.data.media.AudioRecorder;
import com.tg.data.media.OnICameraAVListener;
import com.tg.data.media.OnMediaPlayListener;
import com.tg.data.media.OnScreencapListener;

import java.util.List;
import java.util.Locale;

import zoom.ZoomCallback;

/**
 * The live view of a camera, opened from the device list (DeviceHelper.openDeviceView). The player
 * view shows the picture; below it a live page (pan/tilt, presets, talk-back; the lamp or car page
 * for those devices) or, from the timeline button or a playback origin, the SD-card or cloud
 * playback page.
 */
public class CameraViewActivity extends CameraBaseActivity implements OnICameraAVListener, ACCameraPlayerView.PlayerViewListener, PtzView.PtzControlListener, ZoomCallback {
    private static final String TAG = "CameraViewActivity";
    /**
     * 5 × 60 × 1000 = 300,000 ms, the sleep delay used when the stored settings give a sleepTime
     * of 0 or there are no settings.
     */
    private static final long SLEEP_DELAY = 5 * 60 * 1000;

    /**
     * Runs the sleep runnable on the UI thread; on finishing, onPause removes everything still
     * queued on it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private View containerView;
    private TextView deviceNameView;
    private CameraLiveViewFragment liveFragment;
    /**
     * Null while the live page is shown; showPlayback sets it and showLive clears it, while
     * liveFragment keeps its last page, hence the isAdded checks before using it.
     */
    private PlayBackBaseFragment playbackFragment;
    private AudioRecorder audioRecorder;
    private WatchTime watchTime;
    /**
     * Mirrors the per-device "<deviceId>_mute_on" preference, read in onResume and flipped by
     * onMuteClicked; startLive and stopTalk only start device audio while it is false.
     */
    private boolean muteOn;
    /**
     * Set by startLive and cleared by the next live video frame, so the first-frame work runs once
     * per start.
     */
    private boolean firstFrame;
    /**
     * Kept in one field so removeCallbacks is handed the same object that was posted; a new method
     * reference each time would never match.
     */
    private final Runnable sleepRunnable = this::onSleep;

    @Override
    public int getLayoutId() {
        return R.layout.camera_view_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base onCreate fills deviceItem, camera and deviceFeature, which initView and the
        // page choice below need.
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(getLayoutId());
        hideActionBar();
        initView();
        // A page is only chosen on a fresh start; a re-created activity adds none here.
        if (savedInstanceState == null) {
            // Origins 2, 8 and 9 open on playback: 2 gives type 2, the type the timeline button
            // picks for a device with cloud service, and 8 and 9 give type 1.
            if (pushOrigin == 2 || pushOrigin == 8 || pushOrigin == 9) {
                showPlayback(pushOrigin == 2 ? 2 : 1);
            } else {
                showLive();
            }
        }
        // The fetched watch time is stored and handed to the player view by onWatchTime.
        if (DeviceHelper.isCarDevice(deviceItem)) {
            WatchTimeHelper.fetchWatchTime(deviceItem.uuid, this::onWatchTime);
        }
    }

    @Override
    protected void initView() {
        containerView = findViewById(R.id.camera_view_container);
        deviceNameView = findViewById(R.id.tv_camera_view_device_name);
        findViewById(R.id.btn_camera_view_back_toolbar).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.btn_camera_view_settings).setOnClickListener(v -> openSettings());
        playerView = findViewById(R.id.camera_view_player);
        playerView.setDeviceUIHelper(dataHelper);
        playerView.setDeviceItem(deviceItem);
        playerView.setDeviceFeature(deviceFeature);
        playerView.setPlayerViewClickListener(this);
        playerView.setOnCameraZoomListener(this);
        // the toolbar holds the picture-in-picture switch (rb_video_mini) of a two-lens camera
        playerView.setFloatView(findViewById(R.id.rl_camera_view_toolbar));
        // The played frames' times pace the audio decoder, which plays (and records) no sound
        // before it has one; a playback page (an OnMediaPlayListener) moves its ruler with them.
        playerView.setOnMediaPlayListener(new OnMediaPlayListener() {
            @Override
            public void onMediaPlayChanged(boolean isPlaying) {
                if (playbackFragment instanceof OnMediaPlayListener) {
                    ((OnMediaPlayListener) playbackFragment).onMediaPlayChanged(isPlaying);
                }
            }

            @Override
            public void onMediaPlayUpdated(long timestamp) {
                // A zero timestamp is not used to sync the audio.
                if (timestamp != 0) {
                    playerView.setVideoSync(timestamp);
                }
                // A played live frame tells the live page the player plays: a release of its
                // pan/tilt pad then stops the move (the pad clears this on each release).
                if (liveFragment != null && liveFragment.isAdded()) {
                    liveFragment.updatePlaybackState(true);
                }
                if (playbackFragment instanceof OnMediaPlayListener) {
                    ((OnMediaPlayListener) playbackFragment).onMediaPlayUpdated(timestamp);
                }
            }

            @Override
            public void onMediaCloudPlayUpdated(long timestamp) {
                if (playbackFragment instanceof OnMediaPlayListener) {
                    ((OnMediaPlayListener) playbackFragment).onMediaCloudPlayUpdated(timestamp);
                }
            }

            @Override
            public void onMediaPlayFirstTimestamp(long timestamp) {
                if (playbackFragment instanceof OnMediaPlayListener) {
                    ((OnMediaPlayListener) playbackFragment).onMediaPlayFirstTimestamp(timestamp);
                }
            }
        });
        // Each callback reaches the views through runOnUiThread; recordStart(false) only hides the
        // recording time.
        playerView.setOnScreencapListener(new OnScreencapListener() {
            @Override
            public void recordStart(boolean start) {
                if (!start) {
                    runOnUiThread(() -> playerView.hideRecordTime());
                }
            }

            @Override
            public void recordEnd(boolean success) {
                runOnUiThread(() -> {
                    playerView.hideRecordTime();
                    showToast(success ? R.string.picture_saved_successfully : R.string.picture_saved_failed);
                });
            }

            @Override
            public void recordingUpdate(long time) {
                runOnUiThread(() -> playerView.onRecordingUpdate(time));
            }
        });
        if (deviceItem != null && deviceNameView != null) {
            deviceNameView.setText(deviceItem.name);
        }
    }

    /**
     * Lamps get the lamp page and car devices the car page; every other device gets
     * CameraLiveFragment with this activity as its pan/tilt listener, and only that class gets the
     * pad, the forwarded device messages and setPtzClickable.
     */
    private void showLive() {
        if (DeviceTypeHelper.isLamp(deviceItem.device_type)) {
            liveFragment = CameraLampFragment.newInstance(deviceFeature, deviceItem);
        } else if (DeviceHelper.isCarDevice(deviceItem)) {
            liveFragment = CarLiveFragment.newInstance(deviceFeature, deviceItem);
        } else {
            CameraLiveFragment fragment = CameraLiveFragment.newInstance(deviceFeature, deviceItem);
            fragment.setPtzListener(this);
            liveFragment = fragment;
        }
        liveFragment.setOnICameraAVListener(this);
        // The talk-back button of the page maps to startTalk and stopTalk.
        liveFragment.setRecordAudioListener(new RecordAudioView.RecordAudioListener() {
            @Override
            public void onRecordStart() {
                startTalk();
            }

            @Override
            public void onRecordStop() {
                stopTalk();
            }
        });
        // Clearing playbackFragment is what makes isLiveShown true; index 0 and camera type 0 put
        // the helper and player into live mode.
        playbackFragment = null;
        dataHelper.setIndex(0);
        playerView.setCameraType(0);
        playerView.setLiveViewShow(true);
        replaceFragment(liveFragment);
    }

    private void showPlayback(int type) {
        playbackFragment = DeviceIntentHelper.createPlayBackFragmentWithArgs(type, deviceItem, false);
        // When no page can be created, nothing changes and the live page stays.
        if (playbackFragment == null) {
            return;
        }
        playbackFragment.setDeviceUiHelper(dataHelper);
        // the playback page hands its frames (cloud files, SD-card stream) to the player view
        playbackFragment.setOnICameraAVListener(new OnICameraAVListener() {
            @Override
            public void receiveVideoData(AVFrames frames) {
                playerView.onVideoFrame(frames);
            }

            @Override
            public void receiveSubVideoData(AVFrames frames) {
                playerView.onSubVideoFrame(frames);
            }

            @Override
            public void receiveAudioData(AVFrames frames) {
                playerView.onAudioFrame(frames);
            }
        });
        // The live stream stops before the playback page takes the player; receiveVideoData would
        // drop live frames from then on anyway.
        if (camera != null) {
            stopLive();
        }
        // Index 1 and the playback type as camera type switch the helper and the player to
        // playback.
        dataHelper.setIndex(1);
        playerView.setCameraType(type);
        playerView.setLiveViewShow(false);
        replaceFragment(playbackFragment);
        if (camera != null && camera.isConnected()) {
            // the SD-card page loads the day's records once it has the card's size (816 -> 817)
            camera.sendIOCtrl(816, AVIOCTRLDEFs.StaticBuffer4.getBuffer());
        }
    }

    /**
     * commitNow attaches the page before this returns, so calls that follow, such as startLive
     * after showLive, find it in place.
     */
    private void replaceFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.camera_view_container, fragment)
                .commitNow();
    }

    private boolean isLiveShown() {
        return playbackFragment == null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (camera == null) {
            return;
        }
        // For a deviceId of "abc" the key is "abc_mute_on"; a device never toggled starts unmuted.
        muteOn = PreferenceUtils.getBoolean(this, camera.deviceId + "_mute_on", false);
        playerView.setMuteOn(muteOn);
        // Registered on each resume and removed in onPause, so callbacks only arrive while the
        // screen is in front.
        camera.registerICameraListener(this);
        camera.registerCameraAVListener(this);
        // A connected camera restarts live play only on the live page; an unconnected one is
        // connected, and onConnectState then starts live play or the playback page.
        if (camera.isConnected()) {
            if (isLiveShown()) {
                startLive();
            }
        } else {
            connectCamera();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Talk-back and a pending sleep are both ended when the screen leaves the front.
        stopTalk();
        cancelPendingSleep();
        if (camera != null) {
            camera.unregisterICameraListener(this);
            camera.unregisterCameraAVListener(this);
            // Only the stream stops here; the connection stays, so onResume can start live play
            // again on it.
            if (camera.isConnected()) {
                stopLive();
            }
        }
        // On finishing the player stops, the recorder is released and queued work is dropped; the
        // camera is disconnected only over the LAN or for a device that is not preconnected,
        // otherwise the connection is left open.
        if (isFinishing()) {
            playerView.stopPlayback();
            if (audioRecorder != null) {
                audioRecorder.release();
                audioRecorder = null;
            }
            handler.removeCallbacksAndMessages(null);
            if (camera != null && (isLocalConnect() || DeviceHelper.isNotPreconnect(deviceItem))) {
                camera.disconnect();
            }
        }
    }

    @Override
    public void connectCamera() {
        if (camera == null) {
            return;
        }
        // An offline device that is not reached over the LAN only shows the offline status and is
        // not connected.
        if (!DeviceHelper.isOnline(deviceItem) && !isLocalConnect()) {
            playerView.setPlayerStatus(CameraPlayerStatusView.STATUS_OFFLINE);
            return;
        }
        // The connecting text stays until onCameraPrepared hides it on the first frame.
        playerView.setLoadingState(View.VISIBLE, getString(R.string.reboot_connecting));
        // The audio/video listener is registered before connecting so the first frames reach
        // receiveVideoData.
        camera.registerCameraAVListener(this);
        super.connectCamera();
    }

    /**
     * The connection is ready again: live play resumes only while the live page is shown; the
     * playback pages drive the camera themselves.
     */
    @Override
    public void onResumePlay() {
        if (isLiveShown()) {
            startLive();
        }
    }

    private void startLive() {
        if (camera == null || !camera.isConnected()) {
            return;
        }
        // Set before startShow so the very first frame is caught.
        firstFrame = true;
        camera.startShow();
        startSecondLens();
        if (!muteOn) {
            camera.startAudio();
        }
        // The stored quality is used unless it is 0 or there are no settings, in which case 5 is
        // used: stored 3 gives 3, stored 0 gives 5; the same value goes to the player and to
        // channel 0 of the camera.
        int quality = deviceSettingsInfo != null && deviceSettingsInfo.quality != 0 ? deviceSettingsInfo.quality : 5;
        playerView.setResolution(quality);
        cameraController.sendControl(0, quality);
        onLiveStateChanged(true);
        if (liveFragment != null) {
            liveFragment.setRecordControlsEnabled(true);
        }
        // Each start of live play restarts the sleep timer.
        scheduleSleepLock();
    }

    /**
     * A camera of two lenses (MultiChannels) sends the second on the mini channel; the player
     * shows it picture-in-picture.
     */
    private void startSecondLens() {
        if (DeviceFeatureUtils.isMultiChannel(deviceFeature)) {
            camera.startShowMini();
        }
    }

    /**
     * Does no null check; every caller checks camera first.
     */
    private void stopLive() {
        camera.stopShow();
        camera.stopAudio();
        if (DeviceFeatureUtils.isMultiChannel(deviceFeature)) {
            camera.stopShowMini();
        }
    }

    @Override
    public void receiveUpdateConnectStates(int state) {
        // The base clears the living flag first; the view work is then posted to the UI thread.
        super.receiveUpdateConnectStates(state);
        TgLogger.debug(TAG, "state = " + state);
        runOnUiThread(() -> onConnectState(state));
    }

    private void onConnectState(int state) {
        // States arriving while the activity is finishing are ignored.
        if (isFinishing()) {
            return;
        }
        // A connection resets the player and starts whichever page is shown: live play, or the
        // playback page's own playback.
        if (state == Camera.CONNECTION_STATE_CONNECTED) {
            playerView.resetPlayer();
            if (isLiveShown()) {
                startLive();
            } else {
                playbackFragment.startPlayback();
            }
        } else if (state != Camera.CONNECTION_STATE_CONNECTING) {
            onWifiStateChanged(false);
            if (liveFragment != null && liveFragment.isAdded()) {
                liveFragment.onDeviceOff();
            }
            playerView.setPlayerStatus(DeviceHelper.isOnline(deviceItem) ? CameraPlayerStatusView.STATUS_CONNECTION_ERROR : CameraPlayerStatusView.STATUS_OFFLINE);
        }
    }

    @Override
    public void receiveIOCtrlData(int type, byte[] data) {
        // The base handles 32805 first, so the block posted below reads the new deviceFeature.
        super.receiveIOCtrlData(type, data);
        if (type == 32805) {
            runOnUiThread(() -> {
                playerView.setDeviceFeature(deviceFeature);
                playerView.restorePlayerState();
                if (liveFragment != null) {
                    liveFragment.setDeviceFeature(deviceFeature);
                }
                // The second lens is started once the new features say the camera has one, but
                // only during live play.
                if (isLiveShown() && camera.isConnected()) {
                    startSecondLens();
                }
            });
        }
        if (type == 1035 && data != null && data.length >= 12) {
            // the lens's position (x, y, zoom level) after a zoom
            float zoom = CameraCommandHelper.parsePtzPosition(data).z;
            runOnUiThread(() -> playerView.setZoomPosition(zoom, 0));
        }
        // A reply whose first little-endian int is 1044 counts as opened when its second int is 0
        // and dataHelper is enabled; dataHelper is disabled either way, so a repeated reply does
        // nothing.
        if (type == 1 && data != null && data.length >= 8 && ByteUtils.bytesToIntLEAt(data, 0) == 1044) {
            // The answer to the "open device" command sent from the closed-device screen.
            boolean opened = ByteUtils.bytesToIntLEAt(data, 4) == 0 && dataHelper.isEnabled();
            dataHelper.setEnabled(false);
            if (opened) {
                runOnUiThread(() -> {
                    // The device is marked open in the item and the settings before live play
                    // restarts.
                    deviceItem.is_open = 1;
                    if (deviceSettingsInfo != null) {
                        deviceSettingsInfo.deviceStatus = 1;
                    }
                    playerView.resetPlayer();
                    startLive();
                });
            }
        }
        if (type == 817 && data != null && data.length >= 48) {
            // The little-endian int at byte offset 40 (8 + 32) goes to the playback page as the
            // card size, hence the 48-byte minimum.
            int total = ByteUtils.bytesToIntLEAt(data, 8 + 32);
            runOnUiThread(() -> {
                if (playbackFragment != null) {
                    playbackFragment.setSdCardSize(total, true);
                }
            });
        }
        // Every message also goes to the standard live page, whatever was handled above.
        if (liveFragment instanceof CameraLiveFragment) {
            ((CameraLiveFragment) liveFragment).receiveIOCtrlData(type, data);
        }
    }

    @Override
    public void receiveVideoData(AVFrames frames) {
        // Live frames are dropped while the playback page is shown.
        if (!isLiveShown()) {
            return;
        }
        if (firstFrame && frames != null && camera != null) {
            firstFrame = false;
            // First-frame stats are only reported when a click time was set, and zeroing it keeps
            // them to one report per click.
            if (camera.getClickTime() > 0) {
                CameraStatsReporter.reportFirstAvFrame(camera, deviceSettingsInfo, deviceItem, "0", getStartActivityFrom());
                camera.setClickTime(0);
            }
            runOnUiThread(this::onCameraPrepared);
        }
        playerView.onVideoFrame(frames);
    }

    @Override
    public void receiveSubVideoData(AVFrames frames) {
        if (isLiveShown()) {
            playerView.onSubVideoFrame(frames);
        }
    }

    @Override
    public void receiveAudioData(AVFrames frames) {
        if (isLiveShown()) {
            playerView.onAudioFrame(frames);
        }
    }

    @Override
    public void onCameraPrepared() {
        playerView.setLoadingState(View.GONE, null);
        // the player's toolbar (mute, quality, snapshot, record) shows once it plays, as on the
        // lock bell's live view
        playerView.setToolbarVisibility(View.VISIBLE);
        onWifiStateChanged(true);
        // what the camera can do (32805): zoom, a second lens
        DeviceInteraction.create(camera).getFeatureList();
    }

    @Override
    public void onWifiStateChanged(boolean enabled) {
        // The record controls exist only on an attached live page.
        if (liveFragment != null && liveFragment.isAdded()) {
            liveFragment.setRecordControlsEnabled(enabled);
        }
    }

    // Talk-back: the microphone is recorded while the button is held and sent to the device.
    private void startTalk() {
        if (camera == null || !camera.isConnected()) {
            return;
        }
        // Without two-way talk the speaker is muted and device audio stopped while talking;
        // stopTalk restores them.
        boolean twoWay = PlayerViewHelper.isTalkBackTwoWay(this);
        if (!twoWay) {
            playerView.setMuteOn(true);
            camera.stopAudio();
        }
        camera.startSpeaking();
        // The shared recorder is taken once, created only while it is not ready, and started only
        // if not already recording, so a repeated press starts nothing twice; each recorded buffer
        // goes to sendTalkData.
        if (audioRecorder == null) {
            audioRecorder = AudioRecorder.getInstance();
        }
        if (audioRecorder.getStatus() == AudioRecorder.Status.STATUS_NO_READY) {
            audioRecorder.createDefaultAudio();
        }
        if (audioRecorder.getStatus() != AudioRecorder.Status.STATUS_START) {
            audioRecorder.startRecord(this::sendTalkData);
        }
        // No sleep while the user is talking.
        cancelPendingSleep();
    }

    private void sendTalkData(byte[] data) {
        // Buffers recorded after the connection drops are discarded.
        if (camera != null && camera.isConnected()) {
            camera.sendAudioData(data);
        }
    }

    private void stopTalk() {
        // Only a running recording is ended, by pausing so the recorder can be reused; it is
        // released in onPause on finishing.
        if (audioRecorder != null && audioRecorder.getStatus() == AudioRecorder.Status.STATUS_START) {
            audioRecorder.pauseRecord();
            if (camera != null && camera.isConnected()) {
                camera.stopSpeaking();
                // Audio comes back only if the user had not muted and startTalk stopped it for
                // one-way talk.
                if (!muteOn && !PlayerViewHelper.isTalkBackTwoWay(this)) {
                    playerView.setMuteOn(false);
                    camera.startAudio();
                }
            }
            // The sleep timer restarts once talking ends.
            scheduleSleepLock();
        }
    }

    // Pan/tilt pad of the live page.
    @Override
    public void onPtzStart(int command) {
        if (camera != null) {
            // A press sends the full command, a move the short form, and a release command 0.
            camera.sendPTZCMD(command, 0);
        }
    }

    @Override
    public void onPtzMove(int command) {
        if (camera != null) {
            camera.sendPTZCMDShort(command, 0);
        }
    }

    @Override
    public void onPtzStop() {
        if (camera != null) {
            camera.sendPTZCMD(0, 0);
        }
    }

    // Zoom strip of the player view (ZoomView). Its buttons, on a lens without a range, step the
    // zoom (a tap) or drive it while held (23/24, then 0); its slider gives a level from 0 to 1 of
    // the lens's range, which the player draws where the lens zooms digitally and the camera
    // takes (1032) where it zooms optically.
    @Override
    public void notifyZoom(int direction, float zoomLevel, boolean isSeekbar, int index) {
        if (camera == null || !camera.isConnected()) {
            return;
        }
        // In the stop case zoomLevel carries a command: 1 or -1 goes as a short step, so 1.0
        // becomes sendPTZCMDShort(0, 0, 1, index), and any other value, such as 23, 24 or 0, goes
        // through sendPTZCMD.
        if (direction == ZoomView.DIRECTION_STOP) {
            int command = (int) zoomLevel;
            if (command == 1 || command == -1) {
                camera.sendPTZCMDShort(0, 0, command, index);
            } else {
                camera.sendPTZCMD(command, index);
            }
        } else if (deviceFeature.getZoomFeature(index).isAnalogZoom(zoomLevel)) {
            playerView.analogZoom(zoomLevel, 0, isSeekbar, index, TAG);
        } else {
            camera.set2LensesCmd(zoomLevel);
            CameraCommandHelper.requestZoomOrTwoLenses(camera);
        }
    }

    @Override
    public void notifyBorder(float borderFactor, float progress, int index) {
        // Progress 2.5 shows as "2.5X"; Locale.US keeps the decimal point a dot.
        playerView.setZoomTextAt(String.format(Locale.US, "%.1fX", progress), index);
    }

    @Override
    public void applyZoom(float progress, int index) {
        DeviceFeature.ZoomFeature lens = deviceFeature.getZoomFeature(index);
        // The factor is mapped onto the 0 to 1 slider range: progress 2.5 on a lens with maxFactor
        // 4 gives (2.5 − 1) / (4 − 1) = 0.5.
        notifyZoom(ZoomView.DIRECTION_IN, (progress - 1) / (lens.maxFactor - 1), true, index);
        notifyBorder(lens.startFactor, progress, index);
    }

    // Members the live and playback pages call on their host.
    public void showCustomText(String text) {
        // Passed with index -1 as the text to show.
        playerView.selectResolution(text, -1);
    }

    public boolean isPresetPosSupported() {
        return deviceFeature != null && deviceFeature.presetPos;
    }

    public boolean isPtzZoomSupported() {
        return deviceFeature != null && DeviceFeatureUtils.isPtzResetSupported(deviceFeature);
    }

    public boolean isCruiseSupported() {
        return DeviceFeatureUtils.isCruise(deviceFeature);
    }

    public boolean isSupportLenses() {
        return DeviceFeatureUtils.isDualLens(deviceFeature);
    }

    public WatchTime getWatchTime() {
        return watchTime;
    }

    private void onWatchTime(WatchTime time) {
        watchTime = time;
        playerView.setWatchTime(time);
    }

    public int getCameraContainerHeight() {
        // 0 before initView has found the container.
        return containerView == null ? 0 : containerView.getHeight();
    }

    public void showWatermark(String text) {
        playerView.setPlaybackTimeText(text);
    }

    public void sendWakeUpCmd() {
        // Only battery devices on a connection get the enter-setup command.
        if (camera != null && camera.isConnected() && DeviceTypeHelper.isBatteryDevice(deviceItem.device_type)) {
            camera.setEnterSetupCMD();
        }
    }

    public void reportPlayerInfo() {
        if (camera != null) {
            // Reports the P2P status of channel 0 with the camera's uid.
            CameraStatsReporter.reportPlayStats(camera.uid, camera.getP2pStatus(0));
        }
    }

    /**
     * SIM devices are put to sleep after a while without interaction, to save their data plan.
     */
    public void scheduleSleepLock() {
        // The pending sleep is always removed first, so at most one is queued; the timer only runs
        // off the LAN for a SIM device that is not a car device, and a nonzero stored sleepTime is
        // used as milliseconds instead of the 5 minutes.
        handler.removeCallbacks(sleepRunnable);
        if (!isLocalConnect() && DeviceHelper.hasNonCarSimCard(deviceItem)) {
            long delay = deviceSettingsInfo != null && deviceSettingsInfo.sleepTime != 0 ? deviceSettingsInfo.sleepTime : SLEEP_DELAY;
            handler.postDelayed(sleepRunnable, delay);
        }
    }

    public void cancelPendingSleep() {
        handler.removeCallbacks(sleepRunnable);
    }

    /**
     * Stops the stream but keeps the connection, and shows the sleep status.
     */
    private void onSleep() {
        if (camera != null && camera.isConnected()) {
            stopLive();
        }
        onLiveStateChanged(false);
        playerView.setPlayerStatus(CameraPlayerStatusView.STATUS_SLEEP);
    }

    private void openSettings() {
        if (camera != null) {
            // No frames arrive while the settings are open; onResume registers the listener again.
            camera.unregisterCameraAVListener(this);
        }
        DeviceIntentHelper.openDeviceSettings(this, deviceItem, pushOrigin);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The player gets the new orientation, whether the camera is connected, and whether
        // playback is shown.
        playerView.onOrientationChanged(newConfig.orientation, camera != null && camera.isConnected(), !isLiveShown());
    }

    @Override
    public void onBackPressed() {
        // Back from a playback page reached from live play returns to live play; a screen opened
        // on playback (origin 2, 8 or 9) or on the live page closes as usual.
        if (!isLiveShown() && pushOrigin != 2 && pushOrigin != 8 && pushOrigin != 9) {
            playbackFragment.stopPlayback();
            showLive();
            startLive();
            return;
        }
        super.onBackPressed();
    }

    // ACCameraPlayerView.PlayerViewListener
    @Override
    public void onControlClicked() {
        if (liveFragment instanceof CameraLiveFragment) {
            ((CameraLiveFragment) liveFragment).setPtzClickable(true);
        }
    }

    @Override
    public void onTimelineClicked() {
        if (isLiveShown()) {
            // The timeline only works from the live page: cloud playback (type 2) with cloud
            // service, otherwise type 1.
            showPlayback(DeviceHelper.hasCloudService(deviceItem) ? 2 : 1);
        }
    }

    @Override
    public void onMicrophoneClicked() {
        if (liveFragment != null) {
            liveFragment.onRecordStart();
        }
    }

    @Override
    public void onScreenClicked() {
        scheduleSleepLock();
    }

    @Override
    public void onMuteClicked() {
        // The new setting is stored asynchronously per device and applied to device audio at once.
        muteOn = !muteOn;
        playerView.setMuteOn(muteOn);
        if (camera != null) {
            PreferenceUtils.putBooleanAsync(getBaseContext(), camera.deviceId + "_mute_on", muteOn);
            if (muteOn) {
                camera.stopAudio();
            } else {
                camera.startAudio();
            }
        }
    }

    @Override
    public void onSpeedIndexChanged(int index) {
        if (playbackFragment != null) {
            playbackFragment.setPlaybackSpeed(index);
        }
    }

    @Override
    public void onSpeedListReady(List<String> speedList) {
        if (playbackFragment != null) {
            playbackFragment.updateSpeedButtons(speedList);
        }
    }

    @Override
    public void onResolutionsReady(List<String> resolutionList) {
        if (liveFragment != null) {
            liveFragment.updateResolutionOptions(resolutionList);
        }
    }

    @Override
    public void onScreencapResult(boolean success) {
        showToast(success ? R.string.picture_saved_successfully : R.string.picture_saved_failed);
    }

    @Override
    public void onPermissionNeeded() {
        showToast(R.string.audio_permission_deny);
    }

    @Override
    public void onSpeedSelected(int player, boolean isMute) {
        if (camera != null) {
            camera.setCameraIndex(player);
        }
    }

    @Override
    public void onResolutionChanged(int player, int resolution) {
        // Channel 0 updates quality and any other channel quality2; the camera is told in any
        // case.
        if (deviceSettingsInfo != null) {
            if (player == 0) {
                deviceSettingsInfo.quality = resolution;
            } else {
                deviceSettingsInfo.quality2 = resolution;
            }
        }
        cameraController.sendControl(player, resolution);
    }

    @Override
    public void onZoomReset() {
        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    @Override
    public void onPtzEnabled(boolean enabled) {
        if (liveFragment instanceof CameraLiveFragment) {
            ((CameraLiveFragment) liveFragment).setPtzClickable(enabled);
        }
    }

    @Override
    public void onZoomVisibilityChanged(int index, boolean isVisible) {
    }

    @Override
    public void onToolbarRefresh() {
        scheduleSleepLock();
    }

    @Override
    public void onActionStart() {
        scheduleSleepLock();
    }

    @Override
    public void onPlaybackEnded() {
        // When playback ends, the player resets and the camera connects again.
        playerView.resetPlayer();
        connectCamera();
    }

    @Override
    public void onPlaybackFlagChanged(boolean isPlaying) {
        // Play (true) connects the camera; false opens the service purchase page.
        if (isPlaying) {
            connectCamera();
        } else {
            DeviceHelper.openServiceBuyPage(deviceItem, this);
        }
    }

    @Override
    public void onPlaybackControlChanged(boolean isVisible) {
        if (playbackFragment != null) {
            // The playback page is paused while its controls are hidden.
            playbackFragment.setPaused(!isVisible);
        }
    }

    @Override
    public void onSwitchStarted() {
        if (camera != null && camera.isConnected()) {
            camera.setCloseCMD(1);
        }
    }

    @Override
    public void onVideoEnded() {
        DeviceHelper.openServiceBuyPage(deviceItem, this);
    }
}
