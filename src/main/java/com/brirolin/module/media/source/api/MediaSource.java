/*
 * Base type for frame-producing sources. It tracks a lifecycle state set by create, resume, pause
 * and destroy, and holds the frame, complete and error listeners that subclasses fire. Subclasses
 * gate their callbacks on isActive and isDestroyed, and call notifyComplete on their first video
 * frame. Here the lifecycle methods only log and change state, so overriding subclasses call super
 * first to update the state before doing their own work.
 */
package com.brirolin.module.media.source.api;

import com.tg.appcommon.android.TgLogger;

/**
 * 提供获取音视频数据的底层对象
 */
@Deprecated
public class MediaSource {
    protected static final String TAG = "MediaSource";
    // 数据源状态
    protected int STATE_CREATED = 0;
    protected int STATE_RESUMED = 1;
    protected int STATE_PAUSED = 2;
    protected int STATE_DESTROYED = 3;

    /**
     * 由外部所有者负责设置/清理
     */
    protected SourceFrameListener frameListener;
    private SourceCompleteListener completeListener;
    protected SourceErrorListener errorListener;
    private boolean completeNotified = false;
    /**
     * Starts at 0, the same value as STATE_CREATED, so a new source already reports isActive true
     * before create() is called.
     */
    protected int state = 0;


    /**
     * The complete listener fires at most once per instance. The flag is never reset, so a later
     * create or resume won't fire it again. A call made while no listener is set still uses up
     * that one firing.
     */
    protected void notifyComplete() {
        if (completeNotified) {
            return;
        }
        completeNotified = true;
        if (completeListener != null) {
            completeListener.onComplete();
        }
    }

    /**
     * 恢复数据源
     */
    @Deprecated
    public void resume() {
        TgLogger.verbose(TAG, "[resume] ==================");
        this.state = STATE_RESUMED;
    }

    /**
     * 暂停数据源
     */
    @Deprecated
    public void pause() {
        TgLogger.verbose(TAG, "[pause] ==================");
        this.state = STATE_PAUSED;
    }

    /**
     * 销毁数据源，这里不清理监听器
     */
    @Deprecated
    public void destroy() {
        TgLogger.verbose(TAG, "[destroy] ==================");
        this.state = STATE_DESTROYED;
    }

    /**
     * 创建数据源
     */
    @Deprecated
    public void create() {
        TgLogger.verbose(TAG, "[create] ==================");
        this.state = STATE_CREATED;
    }

    @Deprecated
    public void setCompleteListener(SourceCompleteListener completeListener) {
        this.completeListener = completeListener;
    }

    @Deprecated
    public void setErrorListener(SourceErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    @Deprecated
    public boolean isActive() {
        // Paused and destroyed both count as inactive.
        return state == STATE_CREATED || state == STATE_RESUMED;
    }

    @Deprecated
    public boolean isDestroyed() {
        return state == STATE_DESTROYED;
    }

    /**
     * @param frameListener 音视频数据回调
     */
    @Deprecated
    public void setFrameListener(SourceFrameListener frameListener) {
        this.frameListener = frameListener;
    }

    /**
     * @return 数据源类型
     */
    @Deprecated
    public int getType() {
        // Subclasses override this. The base value equals the one CameraMediaSource reports in
        // live mode.
        return 2;
    }
}
