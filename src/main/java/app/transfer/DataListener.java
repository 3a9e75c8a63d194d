package app.transfer;

/**
 * Unlike onError, onDownloadFailed carries no message.
 */
public interface DataListener {
    void onStateChanged(String path, int type);

    void onData(byte[] bytes, long timestamp);

    void onError(String msg);

    void onDownloadFailed();
}
