/*
 * Drives a full-screen live view for a door-lock camera: it connects the camera, feeds its video
 * and audio frames into playerView, hosts LockBellLiveFragment for lock, door, battery and
 * push-to-talk controls, and shows connection, offline, closed and expired states in the player.
 * onCreate builds the views and, on a fresh start, the live fragment; onResume registers the
 * camera listeners, and onResumeLive either connects or restarts video. Each connected state then
 * goes through onResumePlay, which starts the streams, sets the resolution and starts the speed,
 * keep-alive and sleep timers. One main-thread Handler carries toolbar auto-hide, reconnect
 * backoff, speed display, keep-alive polling and the sleep runnable. Camera callbacks hand their
 * work to the UI thread, and onPause stops playback each time and, when finishing, releases
 * everything and may disconnect.
 */
package com.tg.app.activity.device;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.dotview.DotTextView;
import com.zaldefen.view.RecordAudioView;
import com.brirolin.base.toolkit.NetworkUtils;
import com.brirolin.base.toolkit.PreferenceUtils;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.TimeUtils;
import com.brirolin.base.toolkit.WifiAp;
import com.brirolin.core.backend.service.http.ClientObserver;
import com.brirolin.module.camera.hub.CameraHub;
import com.brirolin.module.core.wifi.scan.WifiScanHolder;
import com.brirolin.module.core.wifi.scan.WifiScanPrefix;
import com.brirolin.module.device.feature.DeviceInteraction;
import com.tg.app.R;
import com.tg.app.activity.base.CameraBaseActivity;
import com.tg.app.activity.device.ui.cameraview.LockBellLiveFragment;
import com.tg.app.activity.tools.DevToolsActivity;
import com.tg.app.camera.Camera;
import com.tg.app.camera.CameraCommandHelper;
import com.tg.app.camera.CameraStatsReporter;
import com.tg.app.helper.DeviceFeatureUtils;
import com.tg.app.helper.DeviceHelper;
import com.tg.app.helper.DeviceIntentHelper;
import com.tg.app.helper.PlayerViewHelper;
import com.tg.app.helper.WifiScanHelper;
import com.tg.app.helper.WorkOrderHelper;
import com.tg.app.util.AnalyticsUtil;
import com.tg.app.util.CloudServiceLauncher;
import com.tg.app.util.LocalVideoDataUtil;
import com.tg.app.view.ACCameraPlayerView;
import com.tg.app.view.ACCameraShowErrorView;
import com.tg.app.view.CameraPlayerStatusView;
import com.tg.appcommon.android.AppContextHolder;
import com.tg.appcommon.android.ByteUtils;
import com.tg.appcommon.android.ResourceUtil;
import com.tg.appcommon.android.TgLogger;
import com.tg.appcommon.app.ForegroundMonitor;
import com.tg.data.bean.DeviceItem;
import com.tg.data.helper.DeviceTypeHelper;
import com.tg.data.http.entity.AVFrames;
import com.tg.data.http.entity.ServiceInfoBean;
import com.tg.data.http.entity.WorkOrderBean;
import com.tg.data.media.AudioRecorder;
import com.tg.data.media.OnICameraAVListener;
import com.tg.data.media.OnICameraRecordListener;
import com.tg.data.media.OnMediaPlayListener;
import com.tg.data.media.OnScreencapListener;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import tg.http.biz.BizApiProvider;

import com.tg.appcommon.app.ActivityStatus.ActivityStatusListener;

import zoom.ZoomListener;

import audio.AudioSessionHolder;

/**
 * Frames, IO-control data and connection states arrive through OnICameraAVListener, and toolbar,
 * mute, zoom and playback events from playerView arrive through PlayerViewListener. camera,
 * deviceItem, deviceFeature, deviceSettingsInfo, playerView, dataHelper, cameraController and
 * pushOrigin are not declared here and belong to CameraBaseActivity.
 */
public class LockBellViewActivity extends CameraBaseActivity implements OnICameraAVListener, ACCameraPlayerView.PlayerViewListener {
    private static final String TAG = LockBellViewActivity.class.getSimpleName();

    /**
     * What-codes for the handler below. Each one is handled in its switch, and MSG_HIDE_TOOLBAR is
     * declared further down. The values only need to be distinct within this handler.
     */
    private static final int MSG_HIDE_THUMBNAIL = 5;
    private static final int MSG_HIDE_TOOLBAR_TEXT = 3;
    private static final int MSG_RECONNECT = 7;
    private static final int MSG_HIDE_PTZ_VIEW = 8;

    private static final int MSG_SPEED_UPDATE = 9;
    private static final int MSG_KEEP_ALIVE = 10;
    private static final int MSG_DISCONNECTED = 11;
    public static final int CAMERA_TYPE_LIVE = 0;
    /**
     * Set true once the first playback update has revealed the toolbar. onPlaybackEnded and the
     * sleep-lock result clear it, so the next playback reveals the toolbar again.
     */
    private boolean toolbarShown = false;

    private static final int MSG_HIDE_TOOLBAR = 1;
    /**
     * Delay in milliseconds for hiding the toolbar and the toolbar text.
     */
    private static final long DELAY_5S = 5000;

    private RelativeLayout toolbarLayout;
    private ImageButton settingsButton;
    private TextView deviceNameView;

    private ACCameraShowErrorView errorView;
    private  LockBellLiveFragment liveFragment;

    /**
     * Read from the launching intent in initStartMode, and only when there is no saved state.
     */
    private String jumpEventTime;

    /**
     * Per-device mute state. onResume loads it from preferences and onMuteClicked toggles it.
     * While it is true, onResume, onResumePlay and onRecordStop do not start camera audio.
     */
    private boolean muteOn;
    /**
     * Guards onMicrophoneClicked so that AudioSessionHolder is configured and initialised once per
     * activity instance. onDestroy closes the session.
     */
    private boolean audioSessionInited = false;

    /**
     * When true, connectCamera skips prepareLiveStart and only logs a start event before
     * connecting. It is set false on a successful connect and in onPlaybackEnded.
     */
    private boolean reconnecting = false;

    /**
     * Counts the MSG_RECONNECT ticks handled so far. It also scales the reconnect delay in
     * onConnectStateChanged: a tick posted while the count is n waits (n + 1) seconds.
     */
    private int reconnectCount = 0;

    /**
     * Shared AudioRecorder instance obtained in initAudioRecorder. releaseResources releases it
     * and sets the field to null, after which the talk methods skip the recorder.
     */
    private AudioRecorder audioRecorder;
    /**
     * Created lazily in scheduleSleep and then reused, so the removeCallbacks calls in
     * scheduleSleep and cancelSleep match the runnable that is pending.
     */
    private Runnable sleepRunnable;
    /**
     * True while a video recording runs. It is set from the screencap listener and cleared by
     * stopRecordingIf and recordEnd.
     */
    private boolean isRecording;
    /**
     * Set to sendAudioFrame in createLiveFragment. startAudioRecording only starts the recorder
     * when this is non-null, so talking captures nothing before the live fragment exists.
     */
    private OnICameraRecordListener recordListener;
    /**
     * Set by the user-offline broadcast and never cleared in this class. Once it is true,
     * isConnectable returns false, so connectCamera returns early for remote connections.
     */
    private boolean userOffline;
    /**
     * Makes onCameraPrepared request the feature list only once per activity: on the first video
     * frame that arrives while the camera is connected.
     */
    private boolean featureListLoaded = false;
    /**
     * Video payload bytes received since the last speed tick. receiveVideoData adds to it and the
     * speed tick reads and zeroes it, both while holding bytesLock.
     */
    private volatile int receivedBytes = 0;
    private final Object bytesLock = new Object();
    /**
     * Created on the first frame saved by saveDebugStream.
     */
    private LocalVideoDataUtil videoDataWriter;

    /**
     * Built during field initialisation on the activity's main thread, so its messages and
     * runnables run there. Returning false lets the Handler's own handleMessage run as well, and
     * that method does nothing for a plain Handler.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {

            switch (msg.what) {
                // Every caller that wants the toolbar hidden later posts this with a delay, usually
                // DELAY_5S.
                case MSG_HIDE_TOOLBAR:
                    // The player toolbar is always hidden. The activity toolbar is only animated
                    // away when the player shows no status (STATUS_NONE), so it stays visible over
                    // error or offline screens.
                    TgLogger.infoWithProcess(TAG,"toolbar_hide");
                    playerView.setToolbarVisibility(View.INVISIBLE);
                    if (playerView.getPlayerStatus() == CameraPlayerStatusView.STATUS_NONE){
                        animateToolbar(View.INVISIBLE);
                    }
                    break;
                case MSG_HIDE_THUMBNAIL:
                    playerView.hideThumbnail();
                    break;
                case MSG_HIDE_TOOLBAR_TEXT:
                    playerView.hideToolbarText();
                    break;

                case MSG_DISCONNECTED:
                    // Sent by requestDeviceStatus once it finds the camera disconnected. The
                    // battery image is given -1 for each of its three values.
                    playerView.updateBatteryImageStatus(-1, -1, -1);
                    break;
                // Retry with linear backoff. The first five ticks (count 0 to 4) try to connect
                // again, and later ticks show the disconnected state. The count keeps rising until
                // onPlaybackEnded resets it to 0.
                case MSG_RECONNECT:
                    TgLogger.debug("TGLoading", "reConnectedCount = " + reconnectCount);
                    // Worked example: repeated session timeouts post ticks after 1, 2, 3, 4 and 5
                    // s, and each of those calls connectCamera. The sixth tick comes after 6 s
                    // with the count at 5, so it calls onDisconnected instead.
                    if (reconnectCount < 5) {
                        connectCamera();
                    } else {
                        onDisconnected();
                    }
                    reconnectCount++;
                    TgLogger.infoWithProcess(TAG, " Cs2Camera reConnectedCount: " + reconnectCount);
                    break;
                case MSG_HIDE_PTZ_VIEW:
                    playerView.hidePtzView();
                    break;

                case MSG_SPEED_UPDATE:
                    float receiveRate;
                    synchronized (bytesLock) {
                        // Bytes times 8 divided by 1024 gives kilobits for the last tick, which is
                        // kbit/s because ticks are one second apart. For example, 64,000 bytes
                        // gives 512,000 / 1024 = 500.0.
                        receiveRate = receivedBytes * 8 / 1024f;
                        receivedBytes = 0;
                    }
                    playerView.updateSpeedText(receiveRate);
                    // Reschedules itself every second for as long as the handler lives.
                    // onResumePlay removes the pending message before restarting it, so only one
                    // loop runs.
                    handler.sendEmptyMessageDelayed(MSG_SPEED_UPDATE, 1000);
                    break;
                case MSG_KEEP_ALIVE:
                    // Keep-alive tick. requestDeviceStatus posts this again 30 s later while the
                    // camera stays connected.
                    requestDeviceStatus();
                    break;
            }
            return false;
        }
    });

    /**
     * Held in a field so that the instance onCreate adds to ForegroundMonitor is the same one that
     * releaseResources and onDestroy remove.
     */
    private final ActivityStatusListener statusListener = (currentActivity, activityNumber, status) -> onActivityStatusChanged(currentActivity, activityNumber, status);

    /**
     * Fetches service information for this device and copies its three service-data fields into
     * deviceItem on the main thread. It does nothing without a device item or on a local
     * connection. onActivityResult calls it for every result except the sleep screen's locked
     * result.
     */
    private void getServiceInfo() {
        if (deviceItem == null || isLocalConnect()) {
            return;
        }
        HashMap<String,String> params = new HashMap<>();
        params.put("device_id", String.valueOf(deviceItem.id));
        BizApiProvider.getApi().getServiceInformation(params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ClientObserver<ServiceInfoBean>() {
            @Override
            protected void onData(ServiceInfoBean data) {
                // A null payload leaves the existing service fields unchanged.
                if (data != null) {
                    deviceItem.server_data = data.server_data;
                    deviceItem.sim_server_data = data.sim_server_data;
                    deviceItem.car_server_data = data.car_server_data;
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }

            @Override
            protected void showError(String message) {
                super.showError(message);
            }

            @Override
            protected void showErrorCode(int code, String message) {
                super.showErrorCode(code, message);
            }
        });
    }

    /**
     * Handles device status pushes, the user-offline notice and Bluetooth changes for the actions
     * added in registerReceiver. It is registered without a handler, so onReceive runs on the main
     * thread.
     */
    private class DeviceStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("device_status")) {
                TgLogger.infoWithProcess(TAG, "LiveView devices status");
                String data = intent.getStringExtra("key_data");
                // Empty payloads are ignored, and so is everything while no camera is bound.
                // Messages for another device id fall through with no effect.
                if (TextUtils.isEmpty(data) || camera == null) {
                    return;
                }
                try {
                    JSONObject result = new JSONObject(data);
                    int deviceId = result.optInt("device_id");
                    if (deviceId == camera.deviceId) {
                        String deviceEvent = result.optString("type");
                        TgLogger.infoWithProcess(TAG, "LiveView devices type " + deviceEvent);
                        // On shutdown the streams are stopped before is_open is cleared, so
                        // onResumePlay sees a closed device and shows the closed state rather
                        // than starting playback.
                        if (TextUtils.equals(deviceEvent, "DEVICE_SHUTDOWN")) {
                            if (camera != null && camera.isConnected()) {
                                camera.stopAudio();
                                camera.stopShow();
                                if (DeviceFeatureUtils.isMultiChannel(deviceFeature)) {
                                    camera.stopShowMini();
                                }
                            }
                            if (deviceItem != null) {
                                deviceItem.is_open = 0;
                                playerView.notifyDeviceStateChanged();
                            }
                        } else if (TextUtils.equals(deviceEvent, "DEVICE_OPEN")) {
                            if (deviceItem != null) {
                                deviceItem.is_open = 1;
                                playerView.notifyDeviceStateChanged();
                            }
                        } else {
                            // Any other event type for this device fetches the password and uuid
                            // again, and the camera reconnects with them.
                            refreshDeviceItem();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (action.equals("ACTION_intent_user_offline")) {
                // Streams are stopped and the connection dropped. The flag also makes
                // isConnectable fail from now on, so later remote connects stop early.
                userOffline = true;
                if (camera != null && camera.isConnected()) {
                    camera.stopAudio();
                    camera.stopShow();
                    if (DeviceFeatureUtils.isMultiChannel(deviceFeature)) {
                        camera.stopShowMini();
                    }
                    camera.disconnect();
                }
            } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // Adapter state changes are only logged and do not change audio routing.
                int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                switch (blueState) {
                    case BluetoothAdapter.STATE_OFF://蓝牙已经关闭
                        TgLogger.debug("Bluetooth", "蓝牙已经关闭");
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON://蓝牙正在打开
                        TgLogger.debug("Bluetooth", "蓝牙正在打开");
                        break;
                    case BluetoothAdapter.STATE_ON://蓝牙已经打开
                        TgLogger.debug("Bluetooth", "蓝牙已经打开");
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF://蓝牙正在关闭
                        TgLogger.debug("Bluetooth", "蓝牙正在关闭");
                        break;
                }
            } else if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
                TgLogger.debug("Bluetooth", "蓝牙设备已连接");
                // When a Bluetooth device connects, audio goes to normal mode with the
                // speakerphone off. The disconnect branch below switches back to communication
                // mode with the speakerphone on.
                AudioManager audioManager = (AudioManager) AppContextHolder.getApplication().getSystemService(Context.AUDIO_SERVICE);
                audioManager.setMode(AudioManager.MODE_NORMAL);
                audioManager.setSpeakerphoneOn(false);
            } else if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                TgLogger.debug("Bluetooth", "蓝牙设备已断开");
                AudioManager audioManager = (AudioManager) AppContextHolder.getApplication().getSystemService(Context.AUDIO_SERVICE);
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                audioManager.setSpeakerphoneOn(true);
            }
        }
    }

    private DeviceStatusReceiver deviceReceiver;

    /**
     * Registers for the five actions that DeviceStatusReceiver handles. It runs last in onCreate.
     */
    private void registerReceiver() {
        IntentFilter mfilter = new IntentFilter();
        mfilter.addAction("device_status");
        mfilter.addAction("ACTION_intent_user_offline");
        mfilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        mfilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        mfilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        deviceReceiver = new DeviceStatusReceiver();
        // The receiver is unregistered in releaseResources, which runs from onPause when the
        // activity is finishing, or otherwise in onDestroy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From Android 13 the flag is required. RECEIVER_NOT_EXPORTED means only broadcasts
            // from this app reach the receiver, including device_status and the offline notice.
            registerReceiver(deviceReceiver, mfilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(deviceReceiver, mfilter);
        }
    }

    /**
     * Tears down what onCreate set up: the recorder, the foreground listener, the receiver and
     * every pending handler message and runnable. Clearing the handler ends the speed loop,
     * keep-alive, reconnect ticks and the sleep timer. Because deviceReceiver becomes null here,
     * onDestroy skips its own unregister.
     */
    private void releaseResources() {
        if (audioRecorder != null) {
            audioRecorder.release();
        }
        ForegroundMonitor.getInstance().removeListener(statusListener);
        audioRecorder = null;
        unregisterReceiver(deviceReceiver);
        deviceReceiver = null;
        handler.removeCallbacksAndMessages(null);
        if (pushOrigin == 7 || pushOrigin == 8) {
            if (DeviceHelper.isCarDevice(deviceItem)) {
                // The Wi-Fi name is the scan prefix with an underscore, followed by the device
                // uuid.
                String wifi = WifiScanPrefix.INSTANCE.getPrefixWithUnderscore() + deviceItem.uuid;
                TgLogger.debugLegacy("wifi = " + wifi);
                WifiScanHolder.getInstance().removeOpenWifi(this, wifi);
                if (camera != null) {
                    camera.disconnect();
                    if (deviceItem != null) {
                        camera.disableLanSearch(deviceItem.password);
                    }
                }
            }
        }
    }

    /**
     * Does nothing without a camera. Otherwise it detaches the AV and playback listeners (onResume
     * registers the AV listener again) and opens device settings. On a local connection it enables
     * LAN search. For a drive-recorder device it also sets the device type to "drsim" and marks
     * the camera not shared before settings receives deviceItem.
     */
    protected void openSettings() {
        if (camera != null) {
            camera.unregisterCameraAVListener(null);
            camera.setPlaybackListener(null);
            if (isLocalConnect()) {
                CameraHub.getInstance().setLanSearchEnabled(true);
                if (deviceFeature != null && deviceFeature.isDriveRec) {
                    deviceItem.device_type = "drsim";
                    camera.isShared = false;
                }
            }
            DeviceIntentHelper.openDeviceSettings(this, deviceItem, pushOrigin);
        }
    }

    /**
     * GONE is ignored. VISIBLE slides the toolbar back to translation 0 at full alpha over 240 ms
     * and makes it visible at once, but only if it was not already visible. Any other value slides
     * the toolbar up by its own height and sets INVISIBLE when the animation ends, or sets
     * INVISIBLE at once if it was not visible.
     */
    private void animateToolbar(int visibility) {
        if (visibility == View.GONE) {
            return;
        }
        if (visibility == View.VISIBLE) {
            if (toolbarLayout.getVisibility() != View.VISIBLE) {
                // The listener lives on the view's shared ViewPropertyAnimator. setListener(null)
                // drops the hide listener, otherwise the end of this show animation would set the
                // toolbar INVISIBLE again.
                toolbarLayout.animate().translationY(0).alpha(1.0f).setDuration(240).setListener(null).start();
                toolbarLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (toolbarLayout.getVisibility() == View.VISIBLE) {
                toolbarLayout.animate().translationY(-toolbarLayout.getHeight()).setDuration(240)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                toolbarLayout.setVisibility(View.INVISIBLE);
                            }
                        })
                        .start();
            } else {
                toolbarLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * pushOrigin 2 selects this mode. initStartMode then sets index 1 and creates no live
     * fragment.
     */
    private boolean isPlaybackMode() {
        return pushOrigin == 2;
    }

    /**
     * Starts push-to-talk. Without two-way talkback, the UI is muted and camera audio is stopped
     * before the camera is told to start speaking. The recorder starts from the not-ready, ready
     * or paused states, and creates its default audio first when not ready. In any other state,
     * such as already started, it is left alone.
     */
    private void startAudioRecording() {
        boolean isTalkBack = PlayerViewHelper.isTalkBackTwoWay(getBaseContext());
        if (!isTalkBack) {
            playerView.setMuteOn(true);
        }

        if (camera != null) {
            if (!isTalkBack) {
                camera.stopAudio();
            }
            camera.startSpeaking();
        }

        if (audioRecorder != null) {
            boolean isNoReady = audioRecorder.getStatus() == AudioRecorder.Status.STATUS_NO_READY;
            boolean isPause = audioRecorder.getStatus() == AudioRecorder.Status.STATUS_PAUSE;
            boolean isReady = audioRecorder.getStatus() == AudioRecorder.Status.STATUS_READY;

            if (isNoReady || isPause || isReady) {
                if (isNoReady) {
                    audioRecorder.createDefaultAudio();
                }

                if (recordListener != null) {
                    audioRecorder.startRecord(recordListener);
                }
            }
        }
    }

    /**
     * Pushes the current device item and feature into the player view. If a camera exists but is
     * not connected, the player is also reset.
     */
    private void refreshDeviceInfo() {
        if (deviceItem != null) {
            TgLogger.infoWithProcess(TAG,"image_path = " + deviceItem.image_path);
            playerView.setDeviceItem(deviceItem);
        }
        playerView.setDeviceFeature(deviceFeature);
        if (camera != null && !camera.isConnected()) {
            playerView.resetPlayer();
        }
    }

    /**
     * Sets status 18 and uses the device's foreign_iccid_notice as the error text. It is only
     * reached through showExpiredStatus, which runs it on the UI thread.
     */
    private void showForeignIccidNotice() {
        playerView.setPlayerStatus(18);
        playerView.setErrorText(deviceItem.foreign_iccid_notice);
    }

    /**
     * Runs first in onCreate. The recorder is a shared instance, and it gets default audio once,
     * while the field is still null.
     */
    private void initAudioRecorder() {
        if (audioRecorder == null) {
            audioRecorder = AudioRecorder.getInstance();
            audioRecorder.createDefaultAudio();
            Log.d("Audio", "buildAudioRecorder init");
        }
    }

    /**
     * Called from every onPause. On a connected camera it stops video (and the mini stream on
     * multi-channel devices), audio and talk. It also ends any video recording and cancels the
     * sleep timer, but the connection itself stays up.
     */
    private void stopPlayback() {
        if (camera != null && camera.isConnected()) {
            camera.stopShow();
            if (DeviceFeatureUtils.isMultiChannel(deviceFeature)) {
                camera.stopShowMini();
            }
            camera.stopAudio();
            camera.stopSpeaking();
        }
        stopRecordingIf(true);
        cancelSleep();
    }

    /**
     * Stops only when stopping was requested and a recording is running. The record-time label is
     * hidden on the UI thread.
     */
    private void stopRecordingIf(boolean requested) {
        if (isRecording && requested) {
            playerView.stopRecording();
            runOnUiThread(this::hideRecordTimeOnUi);
            isRecording = false;
        }
    }

    /**
     * Runs on the UI thread for each IO-control message, after the base class has handled it.
     * isDriveRec holds the drive-recorder flag as it was before the base call, so comparing it
     * with deviceFeature.isDriveRec shows whether that call turned the flag on. Integer fields in
     * the payload are read little-endian at byte offsets 0 and 4.
     */
    private void handleDeviceMessage(int msgType, boolean isDriveRec, byte[] data) {
        TgLogger.debugLegacy("type = " + msgType);
        switch (msgType) {
            // This type pushes the feature into the player and, on channel 0, into the live
            // fragment. If deviceStatus in the settings is not 1, the closed state is shown.
            case 32805:
                playerView.setDeviceFeature(deviceFeature);
                if (!isDriveRec && deviceFeature != null && deviceFeature.isDriveRec) {
                    playerView.updateRecordType();
                }
                if (channelIndex == 0 && liveFragment != null) {
                    liveFragment.setDeviceFeature(deviceFeature);
                }
                if (deviceSettingsInfo.deviceStatus != 1) {
                    markDeviceClosed();
                }
                break;
            case 801:
                // Playback stops here unless the device is a car device opened with pushOrigin 1.
                if (!DeviceHelper.isCarDevice(deviceItem) || pushOrigin != 1) {
                    onStopPlay();
                }
                break;
            case 1115:
                // Example: payload bytes 01 00 00 00 read as 1, and that value goes to the
                // fragment.
                int lockStatus = ByteUtils.bytesToIntLEAt(data, 0);
                TgLogger.debugLegacy("status = " + lockStatus);
                if (liveFragment != null) {
                    liveFragment.updateLockStatus(lockStatus);
                }
                break;
            case 1117:// 门状态返回
                int doorState = ByteUtils.bytesToIntLEAt(data, 0);
                TgLogger.debugLegacy("TCI_CMD_GET_DOOR_STATE_RESP status = " + doorState);
                if (liveFragment != null) {
                    liveFragment.updateDoorStatus(doorState);
                }
                break;
            case 1089:
                // The first four bytes are skipped. The index at offset 4 is stored as the current
                // player and as zoomPos, the view switches player with mute unchanged, and
                // playback stops.
                int playerIndex = ByteUtils.bytesToIntLEAt(data, 4);
                deviceFeature.currentPlayer = playerIndex;
                deviceSettingsInfo.zoomPos = playerIndex;
                playerView.onSwitchPlayer(playerIndex, muteOn);
                onStopPlay();
                break;
            case 1:
                // This type carries two ints: the one at offset 0 selects the inner case and the
                // one at offset 4 is its value.
                int ackType = ByteUtils.bytesToIntLEAt(data, 0);
                int ackValue = ByteUtils.bytesToIntLEAt(data, 4);
                switch (ackType) {
                    case 1044:
                        TgLogger.debug("DeviceSettingsActivity", "mDeviceUIHelper.isClickOpenDeviceBtn():" + dataHelper.isEnabled());
                        // A zero value only counts while dataHelper is enabled. In that case the
                        // device is marked open in both the item and the settings, and live play
                        // is started. The flag is cleared for every message of this kind, so a
                        // repeated one does nothing.
                        if (ackValue == 0 && dataHelper.isEnabled()) {
                            deviceItem.is_open = 1;
                            deviceSettingsInfo.deviceStatus = 1;
                            playerView.notifyDeviceStateChanged();
                            onResumePlay();
                            onStopPlay();
                        }
                        dataHelper.setEnabled(false);
                        break;
                    case 1114:
                        if (liveFragment != null) {
                            liveFragment.updateLockStatus(ackValue);
                        }
                        break;
                }
                break;
            case 1065:
                // Mode is read from offset 0 and power from offset 4, and they are passed to the
                // player toolbar with power first.
                int batteryMode = ByteUtils.bytesToIntLEAt(data, 0);
                int batteryPower = ByteUtils.bytesToIntLEAt(data, 4);
                playerView.setBatteryLevelUi(batteryPower, batteryMode);
                break;
            case 1063:
                // Same layout as the previous case, but the values go to the live fragment's
                // battery icon instead.
                int batteryStatus = ByteUtils.bytesToIntLEAt(data, 0);
                int batteryLevel = ByteUtils.bytesToIntLEAt(data, 4);
                TgLogger.debugLegacy("batteryMode = " + batteryStatus + ", batteryPower = " + batteryLevel);
                if (liveFragment != null) {
                    liveFragment.updateBatteryIcon(batteryStatus, batteryLevel);
                }
                break;
        }
    }

    /**
     * Recorder callback for each captured buffer. It sends the raw bytes to a connected camera,
     * then updates the volume meter and sleep timer on the UI thread. Buffers that arrive while
     * the camera is disconnected are dropped.
     */
    private void sendAudioFrame(byte[] buffer) {
        if (camera != null && camera.isConnected()) {
            short[] audioSamples = new short[buffer.length / 2];
            ByteBuffer.wrap(buffer)
                    .order(ByteOrder.LITTLE_ENDIAN)
                    .asShortBuffer()
                    .get(audioSamples);
            camera.sendAudioData(buffer);
            runOnUiThread(() -> onAudioRecorded(buffer));
        }
    }

    /**
     * Polls while connected: battery for battery cameras, signal level when the picture preference
     * is on, and door status through the fragment. Each such call schedules the next
     * MSG_KEEP_ALIVE 30 s later. Once the camera is disconnected, the pending keep-alive is
     * removed, which ends the loop.
     */
    private void requestDeviceStatus() {
        // 连接断开时不查询状态
        if (camera != null && camera.isConnected()) {
            if (deviceFeature != null && deviceFeature.isBatteryCam) {
                camera.getBatteryStatusCMD();
            }
            if (pictureEnabled) {
                camera.getSignalLevelCMD();
            }
            if (liveFragment != null) {
                liveFragment.queryDoorStatus();
            }
            handler.sendEmptyMessageDelayed(MSG_KEEP_ALIVE, 30 * 1000);
        } else {
            // 断开时清理保活消息并通知界面
            handler.removeMessages(MSG_KEEP_ALIVE);
            handler.sendEmptyMessage(MSG_DISCONNECTED);
        }
    }

    /**
     * Disables the talk controls and sets is_open to 0 before onResumePlay, so the player shows
     * the closed state (status 4) instead of playing.
     */
    private void markDeviceClosed() {
        // Turning the talk controls off comes first, so a closed device cannot be spoken to.
        onWifiStateChanged(false);
        deviceItem.is_open = 0;
        playerView.setPlayerStatus(CameraPlayerStatusView.STATUS_CAMERA_CLOSED);
        playerView.notifyDeviceStateChanged();
    }

    /**
     * Callback for queryWorkOrders. It finds the entry keyed by this device's uuid and copies its
     * url, id, count and enabled flag into deviceItem, stopping at the first match. A null map,
     * null entries or no match leave the item unchanged.
     */
    private void applyWorkOrders(HashMap<String, WorkOrderBean> orders){
        if (orders == null) {
            return;
        }
        for (Map.Entry<String, WorkOrderBean> entry : orders.entrySet()) {
            if (entry == null) {
                continue;
            }
            String uuid = entry.getKey();
            WorkOrderBean bean = entry.getValue();
            if (StringUtils.equalsSafe(uuid, deviceItem.uuid)){
                deviceItem.orderUrl = bean.url;
                deviceItem.orderId = bean.id;
                deviceItem.unReadCount = bean.count;
                deviceItem.showUnRead = bean.enabled;
                TgLogger.debug("CustomerService", "Lock content orderId = " + deviceItem.orderId);
                return;
            }
        }
    }

    /**
     * Fetches the device's password and uuid from the server and applies them to the camera: LAN
     * search is disabled with the new password, the uid is replaced and the password is sent
     * again. Without a camera the request uses device id 0, and the result is ignored if there is
     * still no camera.
     */
    private void refreshDeviceItem(){
        HashMap<String,String> params = new HashMap<>();
        params.put("device_id",String.valueOf(camera == null ? 0L : camera.deviceId));
        BizApiProvider.getApi().getDevicePassword(params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<DeviceItem>() {
                    @Override
                    protected void onData(DeviceItem data) {
                        if (camera != null){
                            camera.disableLanSearch(data.password);
                            camera.uid = data.uuid;
                            camera.reSendPwd();
                        }
                    }
                });
    }

    /**
     * Posted by the sleep timer. It hides the toolbar, opens SleepLockActivity with request code 0
     * and shows the sleep status. onActivityResult handles the result.
     */
    private void openSleepLock() {
        playerView.setToolbarVisibility(View.INVISIBLE);
        Intent intent = new Intent(getBaseContext(), SleepLockActivity.class);
        startActivityForResult(intent, 0);
        playerView.setPlayerStatus(CameraPlayerStatusView.STATUS_SLEEP);
    }

    /**
     * Ends push-to-talk by undoing startAudioRecording. It pauses the recorder if it is recording
     * and tells a connected camera to stop speaking. Unless the user muted audio or talkback is
     * two-way, it also unmutes the UI and restarts camera audio.
     */
    private void onRecordStop() {
        if (audioRecorder != null && audioRecorder.getStatus() == AudioRecorder.Status.STATUS_START) {
            audioRecorder.pauseRecord();
        }
        if (camera != null && camera.isConnected()) {
            camera.stopSpeaking();
        }

        boolean isTalkBack = PlayerViewHelper.isTalkBackTwoWay(getBaseContext());
        if (!muteOn && !isTalkBack) {
            playerView.setMuteOn(false);
            if (camera != null && camera.isConnected()) {
                camera.startAudio();
            }
        }
    }

    private void bindClickListeners() {
        // The error button opens the service purchase page through onVideoEnded. The settings and
        // back buttons go to openSettings and onBackPressed.
        errorView.setButOnClickListener(this::onErrorButtonClick);
        settingsButton.setOnClickListener(this::onSettingsClick);
        findViewById(R.id.btn_camera_view_back_toolbar).setOnClickListener(this::onBackClick);
    }

    /**
     * bindDeviceActions decides whether the customer-service button shows. When it shows and no
     * order id is known yet (0), the work orders for this device are fetched and applyWorkOrders
     * fills them in asynchronously. This runs from initView, before the start mode is set.
     */
    private void initCustomerService() {
        ImageButton customerServiceButton = findViewById(R.id.iv_customer_toolbar);
        DotTextView dotView = findViewById(R.id.dot_view);
        if (customerServiceButton != null) {
            boolean show = DeviceIntentHelper.bindDeviceActions(customerServiceButton, dotView, deviceItem, this);
            TgLogger.debug("CustomerService", "show = " + show + ", orderId = " + deviceItem.orderId);
            if (show && deviceItem.orderId == 0) {
                List<String> uuids = new ArrayList<>();
                uuids.add(deviceItem.uuid);
                queryWorkOrders(uuids);
            }
        }
    }

    /**
     * Works only on a fresh start. pushOrigin 2, 8 or 9 select the non-live mode: dataHelper index
     * 2 for 8 or 9 and 1 for 2, and the live view is hidden. Every other origin uses index 0, sets
     * up LAN search, creates the live fragment and checks the service offer. After recreation
     * liveFragment stays null, and callers that use it check for null first.
     */
    private void initStartMode(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            jumpEventTime = getIntent().getStringExtra("ext_jump_event_time");
            if (isPlaybackMode() || pushOrigin == 8 || pushOrigin == 9) {
                dataHelper.setIndex(isPlaybackMode() ? 1 : 2);
                switch (pushOrigin) {
                    case 8:
                    case 9:
                        dataHelper.setIndex(2);
                        break;
                    default:
                        dataHelper.setIndex(1);
                        break;
                }
                playerView.setCameraType(CAMERA_TYPE_LIVE);
                playerView.setLiveViewShow(false);
            } else {
                dataHelper.setIndex(0);

                // pushOrigin 7 enables LAN search on the camera. Other origins disable it with the
                // device password unless LAN search is already on globally, and car devices also
                // hide the resolution choice.
                if (pushOrigin == 7) {
                    if (camera != null) {
                        camera.enableLanSearch();
                    }
                } else {
                    if (!CameraHub.getInstance().isLanSearchEnabled() && deviceItem != null && camera != null) {
                        camera.disableLanSearch(deviceItem.password);
                    }
                    if (DeviceHelper.isCarDevice(deviceItem)) {
                        TgLogger.infoWithProcess(TAG, "setResolutionHide");
                        playerView.setResolutionHide(true);
                    }
                }
                createLiveFragment();
                // commitNow attaches the fragment synchronously, before the rest of onCreate runs
                // and before onResume starts connecting.
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.camera_view_container, liveFragment)
                        .commitNow();
                refreshServiceOffer();
            }
        }
    }

    /**
     * Chooses what the error view says for remote connections. It checks in this order: the
     * foreign ICCID notice, then the car-service message for car devices, then the SIM-expired
     * text and extended-use button for 4G devices. With LAN search on, nothing changes.
     */
    private void checkServiceStatus() {

        if (CameraHub.getInstance().isLanSearchEnabled()) {
            return;
        }
        if (DeviceHelper.hasForeignIccidNotice(deviceItem)) {
            showExpiredStatus();
        } else if (DeviceHelper.isCarDevice(deviceItem)) {
            if (errorView != null) {
                errorView.showCarServiceDisable();
            }
        } else if (DeviceHelper.is4GDevice(deviceItem)) {
            if (errorView != null) {
                errorView.setText(getString(R.string.sim_service_expired));
                errorView.setButtonText(getString(R.string.extended_use));
            }
        }
    }

    /**
     * Stores the quality: channel 0 into quality, any other channel into quality2. Storing is
     * skipped only for a car device opened with pushOrigin 1 over a remote connection. The control
     * is sent to the camera in every case.
     */
    private void setResolution(int index, int channel) {
        if (!(DeviceHelper.isCarDevice(deviceItem) && pushOrigin == 1) || CameraHub.getInstance().isLanSearchEnabled()) {
            if (deviceSettingsInfo != null) {
                if (channel == 0) {
                    deviceSettingsInfo.quality = index;
                } else {
                    deviceSettingsInfo.quality2 = index;
                }
            }
        }
        cameraController.sendControl(channel, index);
        TgLogger.infoWithProcess(TAG, "Resolution");
    }

    /**
     * Foreground-monitor callback. It cancels the live fragment's token request when the activity
     * count is 0 with status 1, or when status 2 is reported with this activity as the current
     * one.
     */
    private void onActivityStatusChanged(Activity currentActivity, int activityNumber, int status) {
        TgLogger.debugLegacy("status = " + status + ", activityNumber" + activityNumber + "currentActivity = " + currentActivity);
        if (activityNumber == 0 && status == 1) {
            if (liveFragment != null) {
                liveFragment.cancelTokenRequest();
            }
        } else {
            if (status == 2) {
                if (currentActivity instanceof LockBellViewActivity) {
                    if (liveFragment != null) {
                        liveFragment.cancelTokenRequest();
                    }
                }
            }
        }
    }

    /**
     * Connects playerView's media progress, screencap and zoom events to this activity's toolbar,
     * recording and sleep handling.
     */
    private void bindPlayerListeners() {
        playerView.setPlayerViewClickListener(this);
        playerView.setOnMediaPlayListener(new OnMediaPlayListener() {
            @Override
            public void onMediaPlayChanged(boolean isPause) {

            }

            // Hides the loading indicator and refreshes the toolbar buttons once frames play on a
            // connected camera.
            private void onPlayLoaded() {
                playerView.setLoadingVisibility(View.GONE);
                playerView.refreshToolbarButtons();
            }

            // Reveals the toolbar on first play: both toolbars are shown, toolbarShown is set, and
            // the 5 s auto-hide is scheduled.
            private void onPlayStarted() {
                animateToolbar(View.VISIBLE);
                playerView.setToolbarVisibility(View.VISIBLE);
                TgLogger.debugLegacy("isPlayToobarShow ==== " + toolbarShown);
                toolbarShown = true;
                showToolbarBriefly();
            }

            @Override
            public void onMediaPlayUpdated(long progress) {
                // Acts only while the device can connect or is local. isConnectable may also set
                // the offline or expired status on each progress update.
                if (isConnectable() || isLocalConnect()) {
                    if (camera != null && camera.isConnected() && playerView.getLoadingVisibility() == View.VISIBLE) {
                        runOnUiThread(this::onPlayLoaded);
                    }
                    playerView.refreshPlaybackControlAsync();
                    // toolbarShown makes the first-play toolbar reveal happen once. It is reset by
                    // onPlaybackEnded and by result 100 from the sleep screen.
                    if (!toolbarShown) {
                        runOnUiThread(this::onPlayStarted);
                    }
                    // A progress of zero is not synced to the view.
                    if (progress != 0) {
                        playerView.setVideoSync(progress);
                    }
                }
            }

            @Override
            public void onMediaPlayFirstTimestamp(long timestamp) {

            }

            @Override
            public void onMediaCloudPlayUpdated(long timestamp) {
            }
        });

        playerView.setOnScreencapListener(new OnScreencapListener() {
            @Override
            public void recordEnd(boolean success) {
                if (success) {
                    showToast(getString(R.string.record_save));
                }
                isRecording = false;
                // The thumbnail is hidden 3 s after recording ends.
                handler.sendEmptyMessageDelayed(MSG_HIDE_THUMBNAIL, 3000);
                runOnUiThread(this::hideRecordTime);
                // Ending a recording counts as activity and restarts the sleep timer.
                onScreenClicked();
            }

            @Override
            public void recordStart(boolean start) {
                // A started recording shows time zero, and a recording that did not start hides
                // the time label.
                isRecording = start;
                showToolbarBriefly();
                if (isRecording) {
                    playerView.onRecordingUpdate(0);
                } else {
                    playerView.hideRecordTime();
                }
            }

            @Override
            public void recordingUpdate(long time) {
                // Updates that arrive after recording has stopped are dropped.
                if (isRecording) {
                    runOnUiThread(() -> updateRecordTime(time));
                }
            }

            private void hideRecordTime() {
                playerView.hideRecordTime();
            }

            private void updateRecordTime(long time) {
                playerView.onRecordingUpdate(time);
            }
        });

        playerView.setOnZoomViewListener(new ZoomListener() {
            @Override
            public void onZoomChanged(float ratio) {
                // Each zoom change restarts the 5 s countdown for hiding the toolbar text.
                playerView.setUpdateViewSize(false);
                handler.removeMessages(MSG_HIDE_TOOLBAR_TEXT);
                handler.sendEmptyMessageDelayed(MSG_HIDE_TOOLBAR_TEXT, DELAY_5S);
            }

            @Override
            public void onZoomStateChanged(boolean zooming) {
                // Chooses when MSG_HIDE_TOOLBAR fires: after 5 s by default, or at once with 0.
                // Zooming shows both toolbars. After zooming on a connected camera or camera type
                // 2, a hidden toolbar is shown and a visible one is hidden at once. With no camera
                // the hide is immediate, and with a disconnected camera a hidden activity toolbar
                // is animated in, while a visible one is hidden at once.
                long hideDelay = DELAY_5S;
                if (zooming) {
                    animateToolbar(View.VISIBLE);
                    playerView.setToolbarVisibility(View.VISIBLE);
                } else if ((camera != null && camera.isConnected()) || (playerView.getCameraType() == 2)) {
                    if (playerView.getToolbarVisibility() != View.VISIBLE) {
                        playerView.setToolbarVisibility(View.VISIBLE);
                        animateToolbar(View.VISIBLE);
                    } else {
                        hideDelay = 0;
                    }
                } else if (camera == null || camera.isConnected()) {
                    hideDelay = 0;
                } else if (toolbarLayout.getVisibility() != View.VISIBLE) {
                    animateToolbar(View.VISIBLE);
                } else {
                    hideDelay = 0;
                }
                TgLogger.debugLegacy("EVENT_PLAY_TOOBAR_HIDE7");
                handler.removeMessages(MSG_HIDE_TOOLBAR);
                handler.sendEmptyMessageDelayed(MSG_HIDE_TOOLBAR, hideDelay);
                // Zooming counts as activity and restarts the sleep timer.
                onScreenClicked();
            }
        });
    }

    /**
     * Joins the uuids with commas for the request, for example ["a", "b"] becomes "a,b". Results
     * are applied by applyWorkOrders.
     */
    private void queryWorkOrders(List<String> deviceList) {
        String deviceIds = StringUtils.joinStrings(deviceList,",");
        WorkOrderHelper.queryWorkOrders(deviceIds, this::applyWorkOrders);
    }

    /**
     * On remote connections, shows the foreign ICCID notice when the device has one. Local
     * connections skip the check.
     */
    private void refreshServiceOffer() {
        if (isLocalConnect()) {
            return;
        }
        if (DeviceHelper.hasForeignIccidNotice(deviceItem)) {
            showExpiredStatus();
        }
    }

    private void showExpiredStatus() {
        runOnUiThread(this::showForeignIccidNotice);
    }

    /**
     * Builds the live fragment for the current feature and device and makes this activity its AV
     * listener. It sets the live camera type and speed 1, which also queues a toolbar hide when
     * connected. The fragment's talk button is routed to startAudioRecording and onRecordStop, and
     * recorded buffers are routed to sendAudioFrame.
     */
    private void createLiveFragment() {
        liveFragment = LockBellLiveFragment.newInstance(deviceFeature,deviceItem);
        getPlayerView().setOnControlClickListener(null);
        liveFragment.setOnICameraAVListener(this);
        playerView.setCameraType(CAMERA_TYPE_LIVE);
        setPlaySpeed(1);
        liveFragment.setRecordAudioListener(new RecordAudioView.RecordAudioListener() {
            @Override
            public void onRecordStart() {
                startAudioRecording();
                playerView.refreshToolbarButtons();
            }

            @Override
            public void onRecordStop() {
                TgLogger.infoWithProcess(TAG,"AudioRecorder onRecordStop");
                LockBellViewActivity.this.onRecordStop();
            }


        });
        recordListener = this::sendAudioFrame;
    }

    /**
     * Drives the fragment's volume meter from each recorded buffer. Talking counts as activity and
     * restarts the sleep timer.
     */
    private void onAudioRecorded(byte[] buffer) {
        if (liveFragment != null) {
            short volume = AudioRecorder.calculateVolume(buffer);
            liveFragment.setVolumeLevel(volume);
        }
        scheduleSleep();
    }

    /**
     * Checks in this order: a user-offline flag returns false; a foreign ICCID notice is shown and
     * returns false; an online or local device returns true. Anything else sets the offline status
     * on the UI thread and returns false. An expired notice therefore takes priority over offline.
     */
    private boolean isConnectable() {
        if (userOffline) {
            TgLogger.debugLegacy("isUserOffline");
            return false;
        }
        if (DeviceHelper.hasForeignIccidNotice(deviceItem)) {
            TgLogger.debugLegacy("isUserOffline1");
            showExpiredStatus();
            return false;
        }
        if (DeviceHelper.isOnline(deviceItem) || isLocalConnect()) {
            return true;
        } else {
            setPlayerStatusLater(CameraPlayerStatusView.STATUS_OFFLINE);
            return false;
        }
    }

    /**
     * When the developer-tools flag is on, each video payload is appended to a writer that is
     * created from the settings and camera on the first frame.
     */
    private void saveDebugStream(byte[] data) {
        if (DevToolsActivity.saveVideoDataEnabled) {
            if (videoDataWriter == null) {
                videoDataWriter = new LocalVideoDataUtil(deviceSettingsInfo, camera);
            }
            videoDataWriter.appendData(data);
        }
    }

    /**
     * Sets the player speed. When the camera is connected or the camera type is 2, it also queues
     * a toolbar hide 5 s later.
     */
    private void setPlaySpeed(int speed) {
        playerView.setSpeed(speed);
        if ((camera != null && camera.isConnected()) || (playerView.getCameraType() == 2)) {
            TgLogger.debugLegacy("EVENT_PLAY_TOOBAR_HIDE6");
            handler.sendEmptyMessageDelayed(MSG_HIDE_TOOLBAR, DELAY_5S);
        }
    }

    /**
     * Runs on the UI thread. CONNECTED resets the player, clears reconnecting, starts live play,
     * queries the door and enables the talk controls. Every other state queries the door and turns
     * the fragment's highlight off. Then a session timeout schedules the next reconnect tick, a
     * wrong password fetches new credentials, CONNECTING waits, and all remaining states show the
     * disconnected UI.
     */
    private void onConnectStateChanged(int status) {
        if (status == Camera.CONNECTION_STATE_CONNECTED) {
            playerView.resetPlayer();
            reconnecting = false;
            onResumePlay();
            if (liveFragment != null) {
                liveFragment.queryDoorStatus();
                liveFragment.highlightShadows(true);
            }
            onWifiStateChanged(true);
        } else {
            if (liveFragment != null) {
                liveFragment.queryDoorStatus();
                liveFragment.highlightShadows(false);
            }
            if (status == Camera.CONNECTION_STATE_SESSION_CLOSED_TIMEOUT) {
                handler.removeMessages(MSG_RECONNECT);
                // Removing first keeps a single pending tick. With reconnectCount at 2, the next
                // tick comes 3 s later.
                handler.sendEmptyMessageDelayed(MSG_RECONNECT, ((reconnectCount + 1)) * 1000);
            } else {
                if (status == Camera.CONNECTION_STATE_WRONG_PASSWORD) {
                    refreshDeviceItem();
                    return;
                }
                if (status == Camera.CONNECTION_STATE_CONNECTING) {
                    return;
                }
                TgLogger.debug("Camera-log", "state = " + status + ", isLocalConnect() = " + isLocalConnect());
                onDisconnected();
                // On a local connection, the camera is retried after 1 s if the phone is still on
                // a network whose SSID starts with the device Wi-Fi prefix; otherwise the local
                // error status is shown. On remote connections, only DISCONNECTED replaces the
                // status set by onDisconnected with a connection error.
                if (isLocalConnect()) {
                    WifiAp wifiAp = NetworkUtils.getWifiAp(getBaseContext());
                    if (!TextUtils.isEmpty(wifiAp.ssid) && wifiAp.ssid.startsWith(WifiScanPrefix.INSTANCE.getPrefix())) {
                        handler.postDelayed(this::connectCamera, 1000);
                    } else {
                        playerView.setPlayerStatus(CameraPlayerStatusView.STATUS_CAR_LOCAL_ERROR);
                    }
                } else if (status == Camera.CONNECTION_STATE_DISCONNECTED) {
                    playerView.setPlayerStatus(CameraPlayerStatusView.STATUS_CONNECTION_ERROR);
                }
            }
        }
    }

    /**
     * Sends the status change through runOnUiThread, which runs it at once when called on the UI
     * thread and posts it otherwise.
     */
    private void setPlayerStatusLater(int status) {
        runOnUiThread(() -> setPlayerStatusOnUi(status));
    }

    private void setPlayerStatusOnUi(int status) {
        playerView.setPlayerStatus(status);
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    /**
     * Frames from the secondary stream reach the player on the UI thread through
     * receiveSubVideoData.
     */
    private void forwardSubVideo(AVFrames frames) {
        playerView.onSubVideoFrame(frames);
    }

    /**
     * Opens Wi-Fi guidance: the tips dialog, unless the pre_wifi_settings_tips_off preference is
     * set, in which case the system Wi-Fi settings open directly.
     */
    @Override
    public void onZoomReset() {
        boolean skipTips = PreferenceUtils.getBoolean(this, "pre_wifi_settings_tips_off");
        if (!skipTips) {
            showWifiTips();
        } else {
            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        }
    }

    /**
     * The request code is not checked. The sleep screen's locked result only resets toolbarShown,
     * so the next playback reveals the toolbar. Any other result refreshes service info. With
     * RESULT_OK and a device extra, the returned item first replaces deviceItem, so the refresh
     * uses it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        TgLogger.infoWithProcess(TAG,"onActivityResult");
        if (resultCode == SleepLockActivity.RESULT_LOCKED) {
            toolbarShown = false;
        } else {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    DeviceItem updatedDevice = data.getParcelableExtra("ext_device_info");
                    if (updatedDevice != null) {
                        TgLogger.debug(DeviceSettingsActivity.TAG, "ispen1==" + updatedDevice.is_open);
                        deviceItem = updatedDevice;
                    }
                }
            }
            getServiceInfo();
        }
    }

    @Override
    @SuppressLint({"UseCompatLoadingForDrawables", "CutPasteId"})
    protected void initView() {
        // Must run before initStartMode and bindPlayerListeners, which use playerView. The toolbar
        // is given to the player as its floating view.
        toolbarLayout = findViewById(R.id.rl_camera_view_toolbar);
        deviceNameView = findViewById(R.id.tv_camera_view_device_name);
        settingsButton = findViewById(R.id.btn_camera_view_settings);
        playerView = findViewById(R.id.camera_view_player);
        playerView.setDeviceUIHelper(dataHelper);
        playerView.setFloatView(toolbarLayout);
        errorView = findViewById(R.id.ll_playback_view_cloud_service_none);
        initCustomerService();
        bindClickListeners();
    }


    /**
     * Feeds the allow flag that onResumePlay passes to setMultiChannelStream. The stream is
     * allowed when settings are missing or the quality is the default.
     */
    private boolean isQualityNotDefault() {
        // Quality 5 counts as the default. It is also the default index in onResumePlay.
        return deviceSettingsInfo != null && deviceSettingsInfo.quality != 5;
    }

    private void hideRecordTimeOnUi() {
        playerView.hideRecordTime();
    }

    /**
     * The order matters. Views exist before initStartMode replaces the container and before the
     * listeners are bound, and the receiver is registered last. Connecting starts later, in
     * onResume through onResumeLive.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initAudioRecorder();
        // Keeps the screen on while this window is visible.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(getLayoutId());
        hideActionBar();
        initView();
        initStartMode(savedInstanceState);
        bindPlayerListeners();
        ForegroundMonitor.getInstance().addListener(statusListener);
        checkServiceStatus();
        refreshDeviceInfo();
        registerReceiver();
    }


    /**
     * Unregisters only if releaseResources has not done so already, since it sets deviceReceiver
     * to null. Then the shared audio session is closed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (deviceReceiver != null) {
            ForegroundMonitor.getInstance().removeListener(statusListener);
            unregisterReceiver(deviceReceiver);
            deviceReceiver = null;
        }
        AudioSessionHolder.Session.getInstance().close();
    }

    /**
     * Runs every time the activity leaves the foreground: camera listeners are detached, the
     * toolbar is hidden and playback stops, but the connection stays up.
     */
    @Override
    protected void onPause() {
        super.onPause();
        TgLogger.infoWithProcess(TAG,"onPause");
        playerView.setToolbarVisibility(View.INVISIBLE);
        if (camera != null) {
            camera.unregisterICameraListener(this);
            camera.unregisterCameraAVListener(this);
        }
        if (audioRecorder != null) {
            audioRecorder.pauseRecord();
        }
        stopPlayback();
        // releaseResources is only called from this path. A pause for another screen keeps the
        // receiver and the connection. When finishing, local, non-preconnect and battery non-lock
        // devices are disconnected, and a local connection also unbinds the process from the
        // device network.
        if (isFinishing()) {
            playerView.stopPlayback();
            releaseResources();
            if (isLocalConnect() || DeviceHelper.isNotPreconnect(deviceItem) || DeviceHelper.isBatteryNonLock(deviceItem)) {
                if (camera != null) {
                    camera.disconnect();
                }

                if (isLocalConnect()) {
                    WifiScanHolder.getInstance().unbindProcessNetwork(this);
                }
            }
        }
    }

    /**
     * Resets the player and the record time before onStart and onResume run. For pushOrigin 7 it
     * also turns LAN search off globally.
     */
    @Override
    protected void onRestart() {
        TgLogger.debug(TAG, "onRestart");
        super.onRestart();
        playerView.resetPlayer();
        playerView.hideRecordTime();
        if (pushOrigin == 7) {
            CameraHub.getInstance().setLanSearchEnabled(false);
        }
    }

    /**
     * Per-device preference, read in onResume and true by default. When it is true, the keep-alive
     * also requests the signal level.
     */
    private boolean pictureEnabled = true;

    /**
     * Registers the camera listeners again, because onPause removed them. It takes the device name
     * from the hub's copy of the camera when that has one, restores mute and restarts audio if
     * unmuted. onResumeLive then resumes video or starts the connection.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (camera != null) {
            camera.registerICameraListener(this);
            camera.registerCameraAVListener(this);
            // Preferences are keyed per device: "pre_settings_picture_uuid_" plus the uid, and the
            // device id plus "_mute_on". onMuteClicked writes the mute key.
            pictureEnabled = PreferenceUtils.getBoolean(this, "pre_settings_picture_uuid_" + camera.uid, true);
            TgLogger.infoWithProcess(TAG,"  onResume");
            if (deviceItem != null) {
                Camera liveCamera = CameraHub.getInstance().findCamera(deviceItem.uuid);
                if (liveCamera != null && !TextUtils.isEmpty(liveCamera.deviceName)) {
                    camera.deviceName = liveCamera.deviceName;
                }
            }
            if (!TextUtils.isEmpty(camera.deviceName)) {
                deviceNameView.setText(camera.deviceName);
            }
            setPlaySpeed(1);
            muteOn = PreferenceUtils.getBoolean(this, camera.deviceId + "_mute_on", false);
            playerView.setMuteOn(muteOn);
            TgLogger.debug(TAG, "onResume isMuteOn = " + muteOn);
            if (!muteOn) {
                camera.startAudio();
            }
        }
        onResumeLive();
    }

    /**
     * Only logs; the base implementation handles the event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        TgLogger.infoWithProcess(TAG,"onTouchEvent");
        return super.onTouchEvent(event);
    }

    /**
     * The drive-recorder flag is read before super, which may change deviceFeature. The message is
     * then handled on the UI thread with that earlier value.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void receiveIOCtrlData(int type, byte[] data) {
        boolean driveRec = deviceFeature != null && deviceFeature.isDriveRec;
        super.receiveIOCtrlData(type, data);
        runOnUiThread(() -> handleDeviceMessage(type, driveRec, data));
    }

    /**
     * The base class sees the state first, and this activity reacts to it on the UI thread.
     */
    @Override
    public void receiveUpdateConnectStates(int status) {
        TgLogger.debug("TGLoading", "state = " + status);
        super.receiveUpdateConnectStates(status);
        runOnUiThread(() -> onConnectStateChanged(status));
    }

    /**
     * For each frame: the first frame after a click is reported on channel 0, and the click time
     * is cleared so it is reported once. Every frame, even null, is passed to the player. Non-null
     * frames are then saved for debugging, counted for the speed display and used to trigger the
     * one-time feature list request.
     */
    @Override
    public void receiveVideoData(AVFrames frames) {
        TgLogger.debug("TGLoading", "receiveIOCtrlData avFrame " + frames);
        if (frames != null) {
            if (this.camera != null && this.camera.getClickTime() > 0) {
                if (channelIndex == 0) {
                    CameraStatsReporter.reportFirstAvFrame(this.camera, deviceSettingsInfo, deviceItem, String.valueOf(channelIndex), getStartActivityFrom());
                    this.camera.setClickTime(0);
                }
            }
        }
        playerView.onVideoFrame(frames);
        if (frames == null) {
            return;
        }
        byte[] data = frames.getData();
        saveDebugStream(data);
        if (data != null && data.length > 0) {
            synchronized (bytesLock) {
                receivedBytes += data.length;
            }
        }
        onCameraPrepared();
    }

    /**
     * Cancels any pending toolbar hide while the user interacts.
     */
    @Override
    public void onActionStart() {
        TgLogger.debugLegacy("EVENT_PLAY_TOOBAR_HIDE14");
        handler.removeMessages(MSG_HIDE_TOOLBAR);
    }


    /**
     * Any tap restarts the sleep countdown.
     */
    @Override
    public void onScreenClicked() {
        TgLogger.infoWithProcess(TAG,"onScreenClicked");
        scheduleSleep();
    }

    /**
     * Puts the player into live portrait mode. A connected camera that is not streaming gets live
     * play restarted and the player reset. A camera that is not connected is connected. A
     * connected camera that is already streaming is left alone.
     */
    protected void onResumeLive() {
        if (playerView != null) {
            playerView.setCameraType(CAMERA_TYPE_LIVE);
            playerView.hideBatteryStatus();
            playerView.setPlayerViewSizePortrait();
        }
        if (camera.connectionState == Camera.CONNECTION_STATE_CONNECTED) {
            if (!camera.isRunningLiveVideo()) {
                onResumePlay();
                getPlayerView().resetPlayer();
            }
        } else {
            connectCamera();
        }
    }

    @Override
    public void onZoomVisibilityChanged(int index, boolean isVisible) {
    }

    /**
     * Called for every video frame. The feature list is requested on the first call made while the
     * camera is connected, and never again for this activity.
     */
    @Override
    public void onCameraPrepared() {
        if (!featureListLoaded) {
            if (camera != null && camera.isConnected()) {
                DeviceInteraction deviceInteraction = DeviceInteraction.create(camera);
                deviceInteraction.getFeatureList();
                featureListLoaded = true;
            }
        }

    }

    @Override
    public void onControlClicked() {

    }

    @Override
    public void onTimelineClicked() {

    }

    /**
     * True when LAN search is on globally or the activity was opened with pushOrigin 7. Many paths
     * branch on this instead of on the device's online state.
     */
    @Override
    public boolean isLocalConnect() {
        return CameraHub.getInstance().isLanSearchEnabled() || pushOrigin == 7;
    }

    /**
     * The flag is ignored. This always opens the cloud help page at the device-offline path.
     */
    @Override
    public void onPlaybackFlagChanged(boolean isPlaying) {
        CloudServiceLauncher.openCloudService(this, "/webview/docs/door-lock-with-camera/device-offline", deviceSettingsInfo, 0);
    }



    /**
     * Gate for starting live video, checked in this order: a closed device shows the closed state;
     * a foreign ICCID notice shows the expired state; an online or local device shows the
     * connecting message and returns true; anything else shows offline. Only the online-or-local
     * case returns true.
     */
    public boolean prepareLiveStart() {
        if (DeviceHelper.isNotOpen(deviceItem)) {
            TgLogger.debug("DeviceSettingsActivity", "STATUS_ERROR_DEVICE_OFF = ");
            markDeviceClosed();
            return false;
        } else if (DeviceHelper.hasForeignIccidNotice(deviceItem)) {
            showExpiredStatus();
            return false;
        } else if (DeviceHelper.isOnline(deviceItem) || isLocalConnect()) {
            DeviceIntentHelper.playVideoFromSource(this, playerView, ResourceUtil.getString(R.string.reboot_connecting));
            return true;
        } else {
            playerView.setPlayerStatus(CameraPlayerStatusView.STATUS_OFFLINE);
            return false;
        }
    }

    @Override
    public void onResolutionsReady(List<String> resolutionList) {
        
    }

    @Override
    public void onPermissionNeeded() {

    }

    @Override
    public void onPlaybackEnded() {
        // reconnecting is cleared before connectCamera so that prepareLiveStart runs. The retry
        // count and the first-play flag are reset for the new round.
        reconnecting = false;
        connectCamera();
        reconnectCount = 0;
        toolbarShown = false;
    }

    @Override
    public void onSpeedSelected(int player, boolean isMute) {

    }

    @Override
    public void onSpeedListReady(List<String> list) {

    }

    /**
     * The toolbar auto-hide restarts in both cases. After a successful capture the thumbnail is
     * hidden 3 s later, and a failed capture only shows a toast.
     */
    @Override
    public void onScreencapResult(boolean success) {
        showToolbarBriefly();
        if (success) {
            showToast(R.string.picture_saved_successfully);
            handler.sendEmptyMessageDelayed(MSG_HIDE_THUMBNAIL, 3000);
        } else {
            showToast(R.string.picture_saved_failed);
        }
    }

    /**
     * Restarts the idle timer that opens the sleep lock. It is skipped for local connections, and
     * for devices that have no non-car SIM card or cannot connect. The delay is sleepTime in
     * milliseconds, or 300,000 ms (5 minutes) when sleepTime is 0. For example, a sleepTime of
     * 120000 sleeps after 2 minutes with no taps, talk or zoom.
     */
    public void scheduleSleep() {
        if (isLocalConnect()) {
            return;
        }
        if (DeviceHelper.hasNonCarSimCard(deviceItem) && isConnectable()) {
            if (sleepRunnable == null) {
                sleepRunnable = () -> openSleepLock();
            }
            long delay = 5 * 60 * 1000;
            if (deviceSettingsInfo.sleepTime != 0) {
                delay = deviceSettingsInfo.sleepTime;
            }
            TgLogger.infoWithProcess(TAG, "deviceSettingsInfo sleepTime: " + (delay / 1000));
            // Removing first means only the latest activity counts. Without it, every tap would
            // leave its own pending sleep.
            handler.removeCallbacks(sleepRunnable);
            handler.postDelayed(sleepRunnable, delay);
        }
    }

    @Override
    public void onSpeedIndexChanged(int speed) {
        
    }

    @Override
    public void onPtzEnabled(boolean enabled) {
        
    }

    @Override
    public void onResolutionChanged(int player, int resolution) {

    }

    @Override
    public void onToolbarRefresh() {

    }

    /**
     * Restarts the 5 s hide countdown. Removing first keeps only one hide pending.
     */
    public void showToolbarBriefly() {
        TgLogger.debugLegacy("EVENT_PLAY_TOOBAR_HIDE2");
        handler.removeMessages(MSG_HIDE_TOOLBAR);
        handler.sendEmptyMessageDelayed(MSG_HIDE_TOOLBAR, DELAY_5S);
    }

    /**
     * Drops a pending sleep. Before scheduleSleep has created the runnable, there is nothing to
     * remove.
     */
    public void cancelSleep() {
        if (sleepRunnable != null) {
            handler.removeCallbacks(sleepRunnable);
        }
    }

    /**
     * Toggles mute and starts or stops camera audio to match. The new value is saved per device,
     * asynchronously, under the deviceId key that onResume reads, and only when a camera exists.
     */
    @Override
    public void onMuteClicked() {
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
        showToolbarBriefly();
    }


    /**
     * For a camera that is not shared, setCloseCMD(1) is sent before the player is reset.
     */
    @Override
    public void onSwitchStarted() {
        if (camera != null && !camera.isShared) {
            camera.setCloseCMD(1);
        }
        playerView.resetPlayer();
    }


    @Override
    public int getLayoutId() {
        return R.layout.lockdell_view_activity;
    }


    /**
     * Shows the disconnected UI: the talk controls are off, the activity toolbar is shown and the
     * player toolbar is gone. On remote connections the status shows the cause: the device is
     * offline, the device is closed (deviceStatus not 1), or a plain connection error. On local
     * connections the caller sets the status.
     */
    void onDisconnected() {
        onWifiStateChanged(false);
        animateToolbar(View.VISIBLE);
        playerView.setToolbarVisibility(View.GONE);
        if (!isLocalConnect()) {
            TgLogger.debug("Camera-log", "isOnline = " + DeviceHelper.isOnline(deviceItem) + ", deviceStatus" + deviceSettingsInfo.deviceStatus);
            if (!DeviceHelper.isOnline(deviceItem)) {
                playerView.setPlayerStatus(CameraPlayerStatusView.STATUS_OFFLINE);
            } else if (deviceSettingsInfo.deviceStatus != 1) {
                markDeviceClosed();
            } else {
                playerView.setPlayerStatus(CameraPlayerStatusView.STATUS_CONNECTION_ERROR);
            }
        }
    }

    /**
     * onResumePlay passes streamChannel to setMultiChannelStream. channelIndex limits some work to
     * channel 0, such as first-frame reporting and fragment feature updates.
     */
    private int streamChannel = 0;
    private int channelIndex = 0;

    /**
     * Sends two resolution controls to the same channel: index 5 first, then 5 again when allowed
     * or 1 otherwise. streamChannel ends up equal to channel. Example: channel 0 with allow false
     * sends setResolution(5, 0) and then setResolution(1, 0), so on remote non-car cases the
     * stored quality ends at 1.
     */
    public void setMultiChannelStream(int channel, boolean allow) {
        TgLogger.infoWithProcess(TAG, "setMultiChannelsStreamCtrl " + channel);
        if (channel == 1) {
            streamChannel = 0;
        } else {
            streamChannel = 1;
        }
        setResolution(5, channel);
        streamChannel = channel;
        setResolution(allow ? 5 : 1, channel);
    }

    /**
     * onResumePlay also calls this before startShow. It configures AudioSessionHolder once, using
     * whether the device type is Wi-Fi.
     */
    @Override
    public void onMicrophoneClicked() {
        if (!audioSessionInited) {
            AudioSessionHolder.setWifiDevice(DeviceTypeHelper.isWifiDevice(deviceItem.device_type));
            AudioSessionHolder.init();
            audioSessionInited = true;
        }
    }

    /**
     * Returns early when the device cannot connect remotely and is not local, or when a local
     * connection's Wi-Fi scan is not ready. Otherwise, unless reconnecting, prepareLiveStart shows
     * the connecting state; while reconnecting, only a P2P start event is logged.
     */
    @Override
    public void connectCamera() {
        if (!isConnectable() && !isLocalConnect()) {
            return;
        }
        if (isLocalConnect() && !WifiScanHelper.isWifiScanReady(this)) {
            return;
        }
        if (!reconnecting) {
            TgLogger.debug("========TEST====", "2");
            prepareLiveStart();
        } else {
            if (camera != null) {
                String msg = String.format("P2P_LIVE_CONNECT_START  p2p:%s uuid:%s recTime:%s", camera.p2pid, camera.uid, TimeUtils.getCurrentDateTime());
                TgLogger.infoWithProcess(TAG, msg);
                AnalyticsUtil.logNormal("P2p_live", msg);
            }
        }
        TgLogger.debug("PlayBackFragment-log", "reConnected=" + reconnecting);
        // Listeners are registered here as well, because onPause removes them and this method also
        // runs without onResume, for example from a reconnect tick or a local retry.
        if (camera != null) {
            camera.registerICameraListener(this);
            camera.registerCameraAVListener(this);
            camera.connect();
        }
    }

    /**
     * Forces landscape and restarts the toolbar hide countdown.
     */
    @SuppressLint({"SourceLockedOrientationActivity"})
    public void lockLandscape() {
        showToolbarBriefly();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /**
     * Only enables or disables the live fragment's record controls. It is called with false when
     * the device is closed or disconnected, and with true when live play starts.
     */
    @Override
    public void onWifiStateChanged(boolean enabled) {
        if (liveFragment != null) {
            liveFragment.setRecordControlsEnabled(enabled);
        }
    }

    /**
     * Starts live play once prepareLiveStart passes. It sets up the audio session and starts
     * video, requests preset points when the settings say they are not supported, enables talk and
     * starts audio unless muted. Then it sets the resolution, restarts the 1 s speed loop and
     * starts keep-alive polling and the sleep timer.
     */
    @Override
    public void onResumePlay() {
        if (!prepareLiveStart()) {
            return;
        }
        TgLogger.infoWithProcess(TAG, "mIsPlayblackRunning startLive>>>");
        AnalyticsUtil.setPropertyNameThird(this, "live_play", "LPS");
        if (camera != null) {
            onMicrophoneClicked();
            camera.startShow();
        }
        if (deviceSettingsInfo != null && !deviceSettingsInfo.isSupportPresetPoint) {
            CameraCommandHelper.requestPresetPoints(camera);
        }
        onWifiStateChanged(true);
        if (!muteOn) {
            if (camera != null) {
                camera.startAudio();
            }
        }
        // 设置清晰度
        int selectQualityIndex = 5;
        // Remote car devices opened with pushOrigin 1 keep index 5. Otherwise a stored quality of
        // 0 becomes 1 for car devices and 5 for others, and any other stored value is used as is;
        // for example, a quality of 3 sends 3 to channel 0.
        if (!(DeviceHelper.isCarDevice(deviceItem) && pushOrigin == 1) || CameraHub.getInstance().isLanSearchEnabled()) {
            if (deviceSettingsInfo != null) {
                int quality = deviceSettingsInfo.quality;
                if (quality == 0) {
                    selectQualityIndex = DeviceHelper.isCarDevice(deviceItem) ? 1 : selectQualityIndex;
                } else {
                    selectQualityIndex = quality;
                }
            }
        }
        // Multi-channel devices send their controls through setMultiChannelStream, so
        // selectQualityIndex is not used for them.
        if (DeviceFeatureUtils.isMultiChannel(deviceFeature)) {
            setMultiChannelStream(streamChannel, !isQualityNotDefault());
        } else {
            setResolution(selectQualityIndex, 0);
        }

        handler.removeMessages(MSG_SPEED_UPDATE);
        handler.sendEmptyMessageDelayed(MSG_SPEED_UPDATE, 1000);
        requestDeviceStatus();
        scheduleSleep();

    }

    /**
     * Shows the toolbar and cancels any pending hide. A 5 s hide is queued only when the controls
     * are hiding.
     */
    @Override
    public void onPlaybackControlChanged(boolean isHiding) {
        animateToolbar(View.VISIBLE);
        TgLogger.debugLegacy("EVENT_PLAY_TOOBAR_HIDE3");
        handler.removeMessages(MSG_HIDE_TOOLBAR);
        if (isHiding) {
            handler.sendEmptyMessageDelayed(MSG_HIDE_TOOLBAR, DELAY_5S);
        }
    }

    private void onSettingsClick(View view) {
        openSettings();
    }

    private void onErrorButtonClick(View view) {
        onVideoEnded();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

    /**
     * Audio frames go straight to the player on the calling thread, while sub-video frames are
     * posted to the UI thread.
     */
    @Override
    public void receiveAudioData(AVFrames frames) {
        playerView.onAudioFrame(frames);
    }

    @Override
    public void receiveSubVideoData(AVFrames frames) {
        runOnUiThread(() -> forwardSubVideo(frames));
    }

    @Override
    protected void onLiveStateChanged(boolean isLiving) {
        super.onLiveStateChanged(isLiving);
    }


    /**
     * Opens the service purchase page for this device. The error view's button also reaches it.
     */
    @Override
    public void onVideoEnded() {
        DeviceHelper.openServiceBuyPage(this.deviceItem, this);
    }
}
