package com.brirolin.module.media.source.api;

import com.tg.data.http.entity.AVFrames;

/**
 * 数据源帧回调监听器
 * <p>
 * 各个数据源对象获取到帧时，会回调此接口
 */
public interface SourceFrameListener {

    /**
     * 视频帧数据回调
     *
     * @param frames 帧数据
     */
    void onVideoFrame(AVFrames frames);


    /**
     * 音频帧数据回调
     *
     * @param frames 帧数据
     */
    void onAudioFrame(AVFrames frames);
}
