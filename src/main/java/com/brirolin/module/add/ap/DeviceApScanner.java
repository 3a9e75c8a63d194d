/*
 * Repeatedly scans for Wi-Fi networks and splits the results into two sorted lists: those whose
 * SSID the SsidFilter accepts, treated as device access points, and the rest, reporting both
 * through a ScanListener. Each startScan call checks location permission and that Wi-Fi is on,
 * requests a system scan and reads the current results. It then either posts a delayed message
 * that makes the main-looper ScanHandler call startScan again, or reports onFinish once scanCount
 * reaches maxScanCount. A WifiStateMonitor registered during each round also re-reads results when
 * its callback fires. scanCount persists across calls, so restartScan resets it while startScan
 * continues the count.
 */
package com.brirolin.module.add.ap;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.tg.appcommon.android.TgLogger;
import com.tg.appcommon.android.WifiStateMonitor;
import com.tg.appcommon.android.WifiStateReceiver;
import com.tg.appcommon.android.WifiUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Deprecated
public class DeviceApScanner {
    /**
     * The only message posted to ScanHandler, and always with a delay of SCAN_INTERVAL_MS.
     */
    private static final int SCAN_MESSAGE = 1;
    /**
     * Gap between rounds; with the default 15 rounds the last round starts about 14 × 3000 = 42000
     * ms after the first, plus processing time.
     */
    private static final int SCAN_INTERVAL_MS = 3000;
    /**
     * Sent when WifiManager reports Wi-Fi off; no further round is scheduled and onFinish is not
     * called.
     */
    public static final int ERROR_WIFI_DISABLED = 2;
    /**
     * Sent only after the final round, and followed by onFinish.
     */
    public static final int ERROR_NO_AP_FOUND = 1;
    /**
     * Sent when ACCESS_FINE_LOCATION is not granted; like the Wi-Fi check, it ends scanning
     * without onFinish.
     */
    public static final int ERROR_NO_PERMISSION = 3;
    private static final int DEFAULT_MAX_SCAN_COUNT = 15;

    private static String TAG = "DeviceApScanner";
    private final SsidFilter filter;
    private final Context context;
    private final ScanListener listener;
    private final List<ScanResult> apScanResults;
    private final List<ScanResult> wifiScanResults;
    private final ScanHandler handler;
    /**
     * Rounds allowed before finishing; a value of 0 or below still lets one round run, because the
     * limit is checked only after scanCount is incremented.
     */
    private int maxScanCount = DEFAULT_MAX_SCAN_COUNT;
    /**
     * Rounds run since construction or the last restartScan; startScan alone never resets it, so
     * calling it after a finished run does one refresh and finishes again at once (count 16 ≥ 15).
     */
    private int scanCount = 0;
    private WifiStateMonitor wifiScanner = new WifiStateMonitor();

    /**
     * Runs on the main looper and holds the scanner only weakly, so a pending delayed message does
     * not keep the scanner alive; if it has been collected, the message is dropped.
     */
    private static class ScanHandler extends Handler {
        private WeakReference<DeviceApScanner> owner;

        public ScanHandler(DeviceApScanner owner) {
            super(Looper.getMainLooper());
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SCAN_MESSAGE) {
                if (null != owner && null != owner.get()) {
                    // Skips the round if the limit was reached meanwhile, e.g. after
                    // setMaxScanCount lowered it while a message was pending.
                    if (owner.get().scanCount < owner.get().maxScanCount) {
                        owner.get().startScan();
                    }
                }
            }
        }
    }

    @Deprecated
    public interface ScanListener {
        /**
         * callback to report the scanned APs (hotspots),
         * i.e. results whose SSID is accepted by the {@link SsidFilter}
         *
         * @param apScanResultList scanned wifi result list
         */
        void onApScanResults(List<ScanResult> apScanResultList);

        /**
         * callback to report the scanned normal wifi,
         * i.e. results whose SSID is not accepted by the {@link SsidFilter}
         *
         * @param wifiScanResultList scanned wifi result list
         */
        void onWifiScanResults(List<ScanResult> wifiScanResultList);

        /**
         * callback to report there are occur any errors
         *
         * @param errorCode see public static field ERROR_*
         */
        void onError(int errorCode);

        /**
         * callback to report that scan is completed
         */
        void onFinish();
    }

    private DeviceApScanner(final Context context, final SsidFilter filter, final ScanListener listener) {
        this.context = context;
        this.filter = filter;
        this.listener = listener;
        // The handler is bound to the main looper whatever thread constructs the scanner, so
        // delayed rounds always run there.
        this.handler = new ScanHandler(this);
        apScanResults = new ArrayList<>();
        wifiScanResults = new ArrayList<>();
    }

    /**
     * @param filter   decides which SSIDs are device APs, if DeviceApScanner cannot find any AP accepted by it, {@link ScanListener#onError(int)} will be called.
     * @param listener see {@link ScanListener}
     */
    @Deprecated
    public static DeviceApScanner create(Context context, SsidFilter filter, ScanListener listener) {
        return new DeviceApScanner(context, filter, listener);
    }

    /**
     * Reads the results the system already has without starting a scan, rebuilds both lists from
     * scratch and hands them to the listener; it runs once per round and again whenever the
     * monitor callback fires.
     */
    private void refreshResult() {
        List<ScanResult> scanResults = WifiUtil.removeDuplicateSsids(WifiUtil.getScanResults(context));
        TgLogger.infoWithProcess(TAG, "refreshResult: scanResults.size = " + scanResults.size());

        // The same two list objects are cleared, refilled and passed to the listener directly, so
        // a listener that keeps them sees them change on the next refresh.
        apScanResults.clear();
        wifiScanResults.clear();
        for (ScanResult scanResult : scanResults) {
            TgLogger.infoWithProcess(TAG, "refreshResult: filtering SSID = " + scanResult.SSID);
            // Only non-empty SSIDs can become APs; an entry already in the list is skipped.
            if (!TextUtils.isEmpty(scanResult.SSID) && filter.accepts(scanResult.SSID) && !apScanResults.contains(scanResult)) {
                apScanResults.add(scanResult);
            }
            // Anything the filter rejects lands here, including empty SSIDs; an empty SSID that
            // the filter accepts ends up in neither list.
            if (!filter.accepts(scanResult.SSID) && !wifiScanResults.contains(scanResult)) {
                wifiScanResults.add(scanResult);
            }
        }
        // Both sorts use case-sensitive String.compareTo on the SSID, so "Zeta" sorts before
        // "alpha".
        Collections.sort(wifiScanResults, (o1, o2) -> compareWifiBySsid(o1, o2));
        Collections.sort(apScanResults, (o1, o2) -> compareApBySsid(o1, o2));

        listener.onApScanResults(apScanResults);
        listener.onWifiScanResults(wifiScanResults);
        TgLogger.infoWithProcess(TAG, "refreshResult: apScanResults.size = " + apScanResults.size());
        TgLogger.infoWithProcess(TAG, "refreshResult: wifiScanResults.size = " + wifiScanResults.size());
    }

    /**
     * if you want to stop scanning, just call this method
     */
    @Deprecated
    public void stopScan() {
        TgLogger.infoWithProcess(TAG, "stopScan: ");
        // Passing null removes every pending round, so no delayed startScan fires after this.
        handler.removeCallbacksAndMessages(null);
        wifiScanner.unregister(context);
    }

    /**
     * if you want to restart scanning from the first round, just call this method
     */
    @Deprecated
    public void restartScan() {
        // Resetting the count before startScan gives a full maxScanCount rounds again.
        scanCount = 0;
        startScan();
    }

    /**
     * if you want to start scanning, just call this method
     */
    @Deprecated
    public void startScan() {
        // Clearing pending rounds first means repeated calls never stack extra delayed rounds.
        stopScan();

        boolean isLocationPermissionGranted = ContextCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        TgLogger.infoWithProcess(TAG, "startScan: isLocationPermissionGranted = " + isLocationPermissionGranted);
        if (!isLocationPermissionGranted) {
            // 没有权限
            this.listener.onError(ERROR_NO_PERMISSION);
            // Returns without scheduling another round.
            return;
        }

        WifiManager wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
        TgLogger.infoWithProcess(TAG, "startScan: isWifiEnabled() = " + wifiManager.isWifiEnabled());
        if (!wifiManager.isWifiEnabled()) {
            this.listener.onError(ERROR_WIFI_DISABLED);
            return;
        }

        wifiManager.startScan();
        // Registered again each round because the stopScan call above unregistered it.
        wifiScanner.register(context);
        wifiScanner.setListener(new WifiStateReceiver.WifiStateListener() {
            @Override
            public void onUnavailable() {
            }
            @Override
            public void onWifiEnabled() {
                TgLogger.infoWithProcess(TAG, "startScan: onWifiListChanged");
                refreshResult();
            }

            @Override
            public void onConnected() {
            }
        });

        // Reports the results available now; because WifiManager.startScan is asynchronous, these
        // may come from an earlier scan.
        refreshResult();
        // With the default limit, rounds 1 to 14 schedule another round and round 15 finishes.
        scanCount++;
        TgLogger.infoWithProcess(TAG, "startScan: currentScanCount = " + scanCount);
        TgLogger.infoWithProcess(TAG, "startScan: apScanResults.size = " + apScanResults.size());
        // 超过最大扫描次数
        if (scanCount >= maxScanCount) {
            wifiScanner.unregister(context);
            // When no AP was found, the listener receives onError(ERROR_NO_AP_FOUND) first and
            // then onFinish.
            if (apScanResults.size() < 1) {
                this.listener.onError(ERROR_NO_AP_FOUND);
            }
            this.listener.onFinish();
        } else {
            // scan again if count < maxScanCount
            wifiManager.startScan();
            // The next round starts through ScanHandler, which checks the limit again before
            // calling startScan.
            this.handler.sendEmptyMessageDelayed(SCAN_MESSAGE, SCAN_INTERVAL_MS);
        }
    }

    /**
     * Read at each check; lowering it to or below scanCount makes ScanHandler skip the pending
     * round, so scanning stops without onFinish.
     */
    @Deprecated
    public void setMaxScanCount(int maxScanCount) {
        this.maxScanCount = maxScanCount;
    }

    /**
     * Orders by SSID with String.compareTo; compareWifiBySsid below does the same.
     */
    private static int compareApBySsid(ScanResult o1, ScanResult o2) {
        return o1.SSID.compareTo(o2.SSID);
    }

    private static int compareWifiBySsid(ScanResult o1, ScanResult o2) {
        return o1.SSID.compareTo(o2.SSID);
    }
}
