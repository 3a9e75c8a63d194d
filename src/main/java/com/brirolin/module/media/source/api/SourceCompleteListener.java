package com.brirolin.module.media.source.api;

/**
 * Fires at most once per source, from notifyComplete on the first video frame.
 */
public interface SourceCompleteListener {

    /**
     * 当 Source 对象接收到第一帧视频数据时回调
     */
    void onComplete();
}
