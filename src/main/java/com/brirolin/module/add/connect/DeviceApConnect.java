/*
 * Finds the device's Wi-Fi access point by exact SSID in scan results and, when asked, joins it
 * and polls until the phone is on it. connectAfterScan() resets both counters and starts the scan
 * check. A miss requests a new system scan and rechecks every 5 s, up to 10 rescans; a hit either
 * reports through onStatusChanged whether the AP is encrypted or goes on to connectAp().
 * connectAp() adds the network again and polls the connection every 3 s, up to 5 rechecks, ending
 * in onConnected() or onError(), while a Wi-Fi connected broadcast runs one extra check without
 * retry. All timers post on the main looper, and destroy() cancels them and unregisters the
 * monitor.
 */
package com.brirolin.module.add.connect;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.brirolin.module.core.wifi.scan.WifiScanHolder;
import com.tg.appcommon.android.TgLogger;
import com.tg.appcommon.android.WifiStateMonitor;
import com.tg.appcommon.android.WifiStateReceiver;
import com.tg.appcommon.android.WifiUtil;

import java.util.List;

/**
 * <p>
 * Features :
 * - Connect device's hotspot and verify connection
 * <p>
 * <p>
 * Process :
 * connectAfterScan() or connect()
 * -> scan (maybe here)
 * -> connect
 * -> re-connect (optional)
 * -> verify
 * <p>
 */
@Deprecated
public class DeviceApConnect {

    private static final String TAG = "DeviceApConnect";

    // max scan count , prevent dead loop.
    private static final int MAX_SCAN_COUNT = 10;
    /**
     * Delay before re-reading scan results after a miss; with MAX_SCAN_COUNT at 10 the search
     * makes 11 checks over about 50 s before ERROR_AP_NOT_EXIST.
     */
    private static final int SCAN_DELAY_MS = 5000;

    /**
     * Connection polling makes the first check plus 5 delayed rechecks, 3000 ms apart, so about 15
     * s pass after the network is added before ERROR_AP_CONNECT_FAILED.
     */
    private static final int MAX_CHECK_COUNT = 5;
    private static final int CHECK_DELAY_MS = 3000;

    // error code
    public static final int ERROR_AP_NOT_EXIST = 0x01;
    /**
     * Codes passed to ConnectCallback.onError: ERROR_AP_NOT_EXIST when scanning gives up,
     * ERROR_AP_CONNECT_FAILED when connection polling gives up.
     */
    public static final int ERROR_AP_CONNECT_FAILED = 0x02;

    private final Context context;
    private final String targetApName;            // the name of device's AP
    private final ConnectCallback callback;

    /**
     * Not final so setTargetApPassword() can change it; it is read only when connectAp() adds an
     * encrypted network.
     */
    private String targetApPassword;
    /**
     * All three handlers run on the main looper, so checks and callbacks happen on the main
     * thread; scanHandler and retryHandler are kept apart so clearing one timer leaves the other
     * in place.
     */
    private final Handler mainHandler;
    private final Handler scanHandler;
    private final Handler retryHandler;

    private final WifiStateMonitor wifiHelper;


    /**
     * Filled by updateApExistStatus() from the matching ScanResult; isWifiSecurity and
     * deviceWifiCapabilities decide how connectAp() adds the network.
     */
    private boolean apFound = false;
    /**
     * Reset by connectAfterScan(); apScanCount limits rescans and connectRetryCount limits delayed
     * connection checks.
     */
    private int apScanCount = 0;
    private int connectRetryCount = 0;
    private boolean isWifiSecurity = false;
    private String deviceWifiCapabilities;

    private DeviceApConnect(@NonNull Context context,
                            @NonNull String targetApName,
                            String targetApPassword,
                            @NonNull ConnectCallback callback) {

        this.wifiHelper = new WifiStateMonitor();
        this.context = context;
        this.targetApName = targetApName;
        this.targetApPassword = targetApPassword;
        this.callback = callback;
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.scanHandler = new Handler(Looper.getMainLooper());
        this.retryHandler = new Handler(Looper.getMainLooper());

        // The monitor stays registered for the instance's whole life, so destroy() is needed to
        // unregister it and drop pending timers.
        this.wifiHelper.register(context);
        this.wifiHelper.setListener(new WifiStateReceiver.WifiStateListener() {
            @Override
            public void onWifiEnabled() {

            }

            @Override
            public void onConnected() {
                TgLogger.infoWithProcess(TAG, "[WifiBroadcastReceiver][onWifiConnected]");
                // This broadcast-driven check runs with withRetry false: it can report
                // onConnected() but never schedules rechecks or reports an error.
                checkApConnected(false);
            }

            @Override
            public void onUnavailable() {

            }
        });

        TgLogger.infoWithProcess(TAG, "new instance : targetApName = " + targetApName);
        // The password is masked in the log; only whether it is empty shows.
        TgLogger.infoWithProcess(TAG, "new instance : targetApPassword = " + (TextUtils.isEmpty(targetApPassword) ? "<empty>" : "******"));
    }

    @Deprecated
    public void destroy(){
        this.mainHandler.removeCallbacksAndMessages(null);
        this.scanHandler.removeCallbacksAndMessages(null);
        this.retryHandler.removeCallbacksAndMessages(null);
        try {
            // Any failure while unregistering is swallowed, so destroy() still completes once the
            // handlers have been cleared.
            this.wifiHelper.unregister(this.context);
        } catch (Throwable throwable) {
            // Ignore
        }
    }

    /**
    * 1. If ap exist , connect it (or only report its security when connectAfterScan is false).
    * 2. If not exist , scan later.
    * 3. Max scan count is 10 , prevent dead loop.
    * */
    private void updateApExistStatus(boolean connectAfterScan) {
        TgLogger.infoWithProcess(TAG, "updateApExistStatus: ... connectAfterScan = " + connectAfterScan);

        // Results are deduplicated by SSID before the search; the first entry whose SSID exactly
        // equals targetApName wins, and an empty SSID never matches.
        List<ScanResult> results = WifiUtil.getScanResults(context);
        List<ScanResult> uniqueResults = WifiUtil.removeDuplicateSsids(results);
        for (ScanResult scanResult : uniqueResults) {
            if (!TextUtils.isEmpty(scanResult.SSID) && scanResult.SSID.equals(targetApName)) {
                isWifiSecurity = WifiUtil.isEncrypted(scanResult);
                deviceWifiCapabilities = scanResult.capabilities;
                apFound = true;
                break;
            }
        }

        if (apFound) {
            TgLogger.infoWithProcess(TAG, "updateApExistStatus: found !    isWifiSecurity = " + isWifiSecurity);
            TgLogger.infoWithProcess(TAG, "updateApExistStatus: found !    deviceWifiCapabilities = " + deviceWifiCapabilities);

            // With connectAfterScan true the network is joined at once; otherwise the caller only
            // learns whether a password is needed.
            if (connectAfterScan) {
                connectAp();
            } else {
                this.callback.onStatusChanged(isWifiSecurity);
            }

        } else {
            TgLogger.infoWithProcess(TAG, "updateApExistStatus: ap not exist ! ");
            // Trace: the checks made with counts 0 through 9 each schedule a rescan and then
            // increment, so the check made with apScanCount 10 reports ERROR_AP_NOT_EXIST.
            if (apScanCount < MAX_SCAN_COUNT) {
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                // A fresh system scan is requested only while Wi-Fi is enabled; the delayed
                // recheck is scheduled either way and re-reads the latest results.
                if (wifiManager.isWifiEnabled()) {
                    wifiManager.startScan();
                }

                TgLogger.infoWithProcess(TAG, "updateApExistStatus: scan later , apScanCount = " + apScanCount);

                // Clearing first keeps at most one pending rescan, even if this path runs again
                // before the delay ends.
                scanHandler.removeCallbacksAndMessages(null);
                scanHandler.postDelayed(() -> rescanApExist(connectAfterScan), SCAN_DELAY_MS);
                apScanCount++;

            } else {
                TgLogger.infoWithProcess(TAG, "updateApExistStatus: ERROR_AP_NOT_EXIST");
                this.callback.onError(ERROR_AP_NOT_EXIST);
            }
        }
    }

    /**
    * connect
    * */
    private void connectAp() {
        TgLogger.infoWithProcess(TAG, "connectAp ...");
        // Any saved configuration for the target SSID is removed first, then the network is added
        // either as encrypted, with the password and the cipher type parsed from the scan's
        // capabilities, or as open.
        WifiUtil.removeWifiConfig(targetApName, this.context);

        if (isWifiSecurity) {
            WifiScanHolder.getInstance().addWifiNetwork(targetApName, targetApPassword, context, true, WifiUtil.getCipherType(deviceWifiCapabilities));
        } else {
            WifiScanHolder.getInstance().addOpenWifi(targetApName, this.context);
        }

        // Polling starts with retries enabled, so a join that never completes ends in
        // ERROR_AP_CONNECT_FAILED.
        checkApConnected(true);
    }

    /**
    * Check wifi is connected as expected.
    * */
    private void checkApConnected(boolean withRetry) {
        TgLogger.infoWithProcess(TAG, "checkApConnected ... withRetry = " + withRetry);

        // A missing WifiManager or WifiInfo ends the check with no callback and no retry
        // scheduled.
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return;
        }

        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo == null) {
            return;
        }

        // Android reports a UTF-8 SSID wrapped in double quotes, so the quotes are stripped before
        // comparing with targetApName.
        String connectedAp = wifiInfo.getSSID().replace("\"", "");
        if (connectedAp == null) {
            return;
        }

        TgLogger.infoWithProcess(TAG, "checkApConnected: connected wifi = " + connectedAp);
        TgLogger.infoWithProcess(TAG, "checkApConnected: WIFI connection state: " + wifiInfo.getSupplicantState());

        // Success needs both the target SSID and a supplicant state of COMPLETED; being on the
        // SSID while still authenticating does not count.
        if (connectedAp.equals(targetApName) && wifiInfo.getSupplicantState() == SupplicantState.COMPLETED) {
            TgLogger.infoWithProcess(TAG, "checkApConnected: all complete.");
            // Pending rechecks are cancelled so that onConnected() is not followed by an error
            // from the retry timer.
            retryHandler.removeCallbacksAndMessages(null);
            this.callback.onConnected();

            // do not check any more
            return;
        }

        // Trace: checks with connectRetryCount 0 to 4 each schedule a recheck in 3000 ms, so the
        // sixth check, seeing 5, reports the failure.
        if (withRetry) {
            if (connectRetryCount < MAX_CHECK_COUNT) {
                TgLogger.infoWithProcess(TAG, "checkApConnected: not target wifi , check after " + CHECK_DELAY_MS);
                retryHandler.removeCallbacksAndMessages(null);
                retryHandler.postDelayed(() -> recheckConnection(withRetry), CHECK_DELAY_MS);
                connectRetryCount++;

            } else {
                TgLogger.infoWithProcess(TAG, "checkApConnected: ERROR_AP_CONNECT_FAILED");
                retryHandler.removeCallbacksAndMessages(null);
                this.callback.onError(ERROR_AP_CONNECT_FAILED);
            }
        }
    }

    /**
     * @see #connectAfterScan(boolean)
     */
    @Deprecated()
    public void connect() {
        TgLogger.infoWithProcess(TAG, "connect: ...");
        // connectAfterScan(true) resets the same counters again, then scans and joins.
        apScanCount = 0;

        connectAfterScan(true);
    }

    /**
    * 1. First check the existence of the target Ap
    * */
    @Deprecated()
    public void connectAfterScan(boolean scan) {
        TgLogger.infoWithProcess(TAG, "connect: ...");
        // Restarting resets both counters, so each new call gets the full 10 rescans and 5
        // rechecks.
        apScanCount = 0;
        connectRetryCount = 0;
        updateApExistStatus(scan);
    }

    private void recheckConnection(boolean withRetry) {
        checkApConnected(withRetry);
    }

    private void rescanApExist(boolean connectAfterScan) {
        updateApExistStatus(connectAfterScan);
    }

    /**
     * The new password is used only when connectAp() runs later, for example when connect()
     * follows a connectAfterScan(false) that reported a password is needed.
     */
    @Deprecated
    public void setTargetApPassword(String password) {
        this.targetApPassword = password;
    }

    /*===============================================================================================================*/
    // public API
    /*===============================================================================================================*/

    /** Check if wifi is connected to the target ap */
    @Deprecated
    public void verifyApConnected() {
        // A single check with no retries: it calls onConnected() when already on the target AP and
        // does nothing otherwise.
        checkApConnected(false);
    }

    @Deprecated
    public void openWifiSettings() {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        context.startActivity(intent);
    }

    @Deprecated
    public interface ConnectCallback {
        // after ap is found , tells whether it needs a password
        void onStatusChanged(boolean needPwd);

        // after fully connected
        void onConnected();

        /**
         * what is ERROR_AP_NOT_EXIST or ERROR_AP_CONNECT_FAILED.
         */
        void onError(int what);
    }


    /*===============================================================================================================*/
    // factory method
    /*===============================================================================================================*/

    @Deprecated
    public static DeviceApConnect newInstance(@NonNull Context context,
                                              @NonNull String targetApName,
                                              String targetApPassword,
                                              @NonNull ConnectCallback callback) {
        // Each call builds a new instance that registers its own Wi-Fi monitor, so each one needs
        // its own destroy().
        return new DeviceApConnect(context, targetApName, targetApPassword, callback);
    }
}
