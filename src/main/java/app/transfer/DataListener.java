package app.transfer;

/**
 * Unlike onError, onOssInitSuccess carries no message.
 */
public interface DataListener {
    void onStateChanged(String message, int code);

    void onData(byte[] bytes, long timestamp);

    void onError(String msg);

    void onOssInitSuccess();
}
