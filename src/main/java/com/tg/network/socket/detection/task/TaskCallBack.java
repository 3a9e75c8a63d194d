package com.tg.network.socket.detection.task;

/**
 * Progress of a network diagnosis; every call arrives on the main thread.
 */
public interface TaskCallBack {
    void onUpdated(String log);

    void onFailed(Exception e);

    void onFinish(String traceId);
}
