/*
 * Delivers frames from one camera device to the MediaSource listeners. It switches between a live
 * transport and a playback transport, and both use the camera held by the CameraInteraction hub.
 * The constructor builds the camera and AV listeners, registers them, and hands both transports
 * the camera. Video and sub-video frames go to onVideoFrame and audio goes to onAudioFrame; the
 * first main video frame triggers notifyComplete. Lifecycle calls go to the hub and to whichever
 * transport the mode selects. A connection event, or a resume while already connected, restarts
 * that transport only while the source is active.
 */
package com.brirolin.module.media.source.impl;

import android.text.TextUtils;

import camera.control.CameraLiveControl;
import camera.control.CameraPlaybackControl;
import com.brirolin.core.data.structure.Device;
import com.brirolin.module.camera.hub.CameraInteraction;
import com.brirolin.module.media.source.api.MediaSource;
import com.tg.app.camera.Camera;
import com.tg.appcommon.android.TgLogger;
import com.tg.data.http.entity.AVFrames;
import com.tg.data.media.OnICameraAVListener;
import com.tg.data.media.OnICameraListener;

/**
 * 摄像机数据源
 */
@Deprecated
public class CameraMediaSource extends MediaSource {
    protected static final String LOG_TAG = "MediaSource#Camera";

    /**
     * 数据源模式: 实时流
     */
    public static final int MODE_PRIMARY = 1;

    /**
     * 数据源模式: 录像回看
     */
    public static final int MODE_SECONDARY = 2;

    /**
     * 实时流直播控制器
     */
    private final CameraLiveControl primaryTransport;

    /**
     * 录像回看控制器
     */
    private final CameraPlaybackControl secondaryTransport;

    /**
     * 摄像机中枢交互对象
     */
    private final CameraInteraction cameraHub;

    /**
     * 摄像机视频帧监听器
     */
    private OnICameraAVListener cameraAVListener;
    private OnICameraListener cameraListener;

    /**
     * 当前数据源模式
     */
    private int sourceMode = MODE_PRIMARY;

    /**
     * 构造方法
     *
     * @param device 设备信息
     */
    @Deprecated
    public CameraMediaSource(Device device) {
        // A device needs a non-empty uuid and a positive id. Otherwise construction fails before
        // any controller or hub is created.
        if (device == null || TextUtils.isEmpty(device.getUuid()) || device.getId() <= 0) {
            throw new IllegalArgumentException("device is null or uuid is empty");
        }
        TgLogger.verbose(LOG_TAG, "[newInstance] device = " + device);
        primaryTransport = new CameraLiveControl();
        secondaryTransport = new CameraPlaybackControl();
        cameraHub = new CameraInteraction(device);
        // The listeners must exist before registration, because registerListeners passes these
        // fields to the camera.
        createListeners();
        registerListeners();
    }

    private void registerListeners() {
        cameraHub.getCamera().registerCameraAVListener(cameraAVListener);
        cameraHub.getCamera().registerICameraListener(cameraListener);
        primaryTransport.setCamera(cameraHub.getCamera());
        secondaryTransport.setCamera(cameraHub.getCamera());
    }

    /**
     * Resumes only the transport for the current mode. A connection event while paused or
     * destroyed leaves both transports untouched.
     */
    private void onCameraConnected() {
        if (!isActive()) {
            TgLogger.verbose(LOG_TAG, "[onCameraConnected] component not activated.");
            return;
        }
        TgLogger.verbose(LOG_TAG, "[onCameraConnected] life-cycle active, resume media transport");
        if (MODE_PRIMARY == sourceMode) {
            if (null != primaryTransport) {
                primaryTransport.resume();
            }
        } else {
            if (null != secondaryTransport) {
                secondaryTransport.resume();
            }
        }
    }

    private void createListeners() {
        cameraListener = new OnICameraListener() {

            @Override
            public void receiveIOCtrlData(int type, byte[] bytes) {
            }

            @Override
            public void receiveUpdateConnectStates(int state) {
                // 2 表示已连接
                if (Camera.CONNECTION_STATE_CONNECTED == state) {
                    // Other connection states are ignored; a disconnect does not pause either
                    // transport.
                    onCameraConnected();
                }
            }
        };

        // Frames are dropped only after destroy. While paused they would still be forwarded, but
        // pause() unregisters this listener.
        cameraAVListener = new OnICameraAVListener() {

            /**
             * 主码流通道视频帧
             */
            @Override
            public void receiveVideoData(AVFrames avFrames) {
                if (isDestroyed()) {
                    return;
                }
                // Only main-stream video fires the one-time completion. Sub-stream video and audio
                // never do.
                notifyComplete();
                if (null != frameListener) {
                    frameListener.onVideoFrame(avFrames);
                }
            }

            @Override
            public void receiveAudioData(AVFrames avFrames) {
                if (isDestroyed()) {
                    return;
                }
                if (null != frameListener) {
                    frameListener.onAudioFrame(avFrames);
                }
            }

            @Override
            public void receiveSubVideoData(AVFrames avFrames) {
                if (isDestroyed()) {
                    return;
                }
                if (null != frameListener) {
                    frameListener.onVideoFrame(avFrames);
                }
            }
        };
    }

    /**
     * 恢复数据源
     */
    @Override
    public void resume() {
        super.resume();
        cameraHub.resume();
        // pause() unregisters the AV listener, so it is registered again here. The camera listener
        // stays registered from construction until destroy.
        cameraHub.getCamera().registerCameraAVListener(cameraAVListener);
        // Without this branch, a camera that is already connected would restart its transport only
        // on a later connection event.
        if (cameraHub.getCamera().isConnected()) {
            TgLogger.verbose(LOG_TAG, "[resume] camera connected, resume media.");
            onCameraConnected();
        } else {
            TgLogger.verbose(LOG_TAG, "[resume] camera not connected.");
        }
    }

    /**
     * 设置数据源类型
     *
     * @param mode 数据源模式
     */
    @Deprecated
    public void setSourceMode(int mode) {
        TgLogger.verbose(LOG_TAG, "[setSourceMode] ");
        // The mode is stored before the early return. Leaving live only pauses live. Leaving
        // playback pauses playback and, while active, resumes live, whatever the new mode is.
        int preMode = sourceMode;
        sourceMode = mode;
        if (preMode == mode) {
            return;
        }

        // Any value other than MODE_PRIMARY counts as playback here, and likewise in pause,
        // destroy, onCameraConnected and getType.
        if (preMode == MODE_PRIMARY) {
            primaryTransport.pause();
        } else {
            secondaryTransport.pause();
            if (isActive()) {
                primaryTransport.resume();
            }
        }
    }

    /**
     * 暂停数据源
     */
    @Override
    public void pause() {
        super.pause();
        cameraHub.pause();
        // Only the AV listener is removed. Connection changes still reach onCameraConnected, which
        // ignores them while the source is inactive.
        cameraHub.getCamera().unregisterCameraAVListener(cameraAVListener);
        if (sourceMode == MODE_PRIMARY) {
            if (null != primaryTransport) {
                primaryTransport.pause();
            }
        } else {
            if (null != secondaryTransport) {
                secondaryTransport.pause();
            }
        }
    }

    /**
     * 销毁数据源对象
     */
    @Override
    public void destroy() {
        super.destroy();
        cameraHub.getCamera().unregisterICameraListener(cameraListener);
        cameraHub.getCamera().unregisterCameraAVListener(cameraAVListener);
        // Only the transport for the current mode is destroyed; the other one is not touched.
        if (sourceMode == MODE_PRIMARY) {
            if (null != primaryTransport) {
                primaryTransport.destroy();
            }
        } else {
            if (null != secondaryTransport) {
                secondaryTransport.destroy();
            }
        }
        // The hub is torn down last, after both listeners have been removed from its camera.
        cameraHub.destroy();
    }

    @Override
    public void create() {
        // Only sets the state and creates the hub. Streaming starts through resume or a connection
        // event.
        super.create();
        cameraHub.create();
    }

    /**
     * 获取封装好的{@link CameraPlaybackControl}对象，便于进行录像播放控制
     *
     * @return {@link CameraPlaybackControl}对象
     */
    @Deprecated
    public CameraPlaybackControl getSecondaryTransport() {
        return secondaryTransport;
    }

    /**
     * 获取封装好的{@link CameraLiveControl}对象，便于进行直播流控制
     *
     * @return {@link CameraLiveControl}对象
     */
    @Deprecated
    public CameraLiveControl getPrimaryTransport() {
        return primaryTransport;
    }

    @Override
    public int getType() {
        // Live mode reports 2 and any other mode reports 3.
        return sourceMode == MODE_PRIMARY ? 2 : 3;
    }

    /**
     * 获取通用操作类
     *
     * @return {@link CameraInteraction}对象
     */
    @Deprecated
    public CameraInteraction getCameraHub() {
        return cameraHub;
    }
}
