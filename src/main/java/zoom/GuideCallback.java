package zoom;

import android.os.Bundle;

/**
 * What the add-device step fragments report to the screen that hosts them (ScanQrcodeActivity,
 * AddFragmentTabActivity): the next step to show, the device found or bound, and failures.
 */
public interface GuideCallback {
    void onGuideNext();

    void onDeviceAdded(long id, String uuid, int authStatus, String iccid, int simNotice);

    void onApDeviceAdded(long id, String uuid, int authStatus, String iccid, int simNotice);

    void onAddFinished(boolean local);

    void onWiredSearchFailed();

    void onConnectFailed(int errorCode);

    void showReset4gCarGuide();

    void showQRCodeImage(String ssid, String password, String uuid);

    void startDeviceAdd(String uuid, int step);

    void disableBackButton();

    void showSearchConnect(Bundle bundle);

    void onRetryAdd();

    void showFindingDevice();
}
