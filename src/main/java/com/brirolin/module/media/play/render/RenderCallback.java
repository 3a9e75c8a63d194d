package com.brirolin.module.media.play.render;

/**
 * 渲染 View 事件回调
 */
public interface RenderCallback {

    /**
     * 当渲染 View 的 Surface 已就绪时回调
     */
    void onSurfaceReady();

    /**
     * 当渲染 View 的 Surface 大小有变化时回调
     *
     * @param width           新的宽度
     * @param height          新的高度
     * @param isMediaPlayMode 是否设置了媒体播放模式
     */
    void onSurfaceSizeChanged(int width, int height, boolean isMediaPlayMode);

    /**
     * 当视频播放状态变化时回调
     *
     * @param isPlaying 是否正在播放
     */
    void onPlaybackChanged(boolean isPlaying);
}
