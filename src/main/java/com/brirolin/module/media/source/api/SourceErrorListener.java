package com.brirolin.module.media.source.api;

/**
 * Receives status codes as well as failures. The cloud source also reports successful downloads
 * (2002) here.
 */
public interface SourceErrorListener {

    /**
     * 当 Source 对象出现错误或状态变化时回调
     *
     * @param errorCode 对应的错误码
     */
    void onError(int errorCode);
}
