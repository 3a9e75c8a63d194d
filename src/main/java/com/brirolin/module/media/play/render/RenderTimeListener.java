package com.brirolin.module.media.play.render;

/**
 * 视频播放进度回调
 */
public interface RenderTimeListener {
    /**
     * 视频播放进度变化时调用
     *
     * @param currentTime 当前播放时间
     */
    void onTimeUpdate(long currentTime);
}
