/*
 * Sends Wi-Fi setup information to a device whose access point the phone has joined, over two
 * paths at once: an HTTP request through DeviceProtocolHttp and a P2P path through
 * AddWifiDeviceHelper. start() checks that the current SSID is apSsid, reads the AP's capabilities
 * from a scan, resets the counters and launches both paths. Whichever path succeeds first goes
 * through handleSendSuccess, which cancels pending retries, takes the bind token and calls
 * switchToNormalWifi; that ends with stop() and onSuccess. Failed attempts are retried every
 * RETRY_INTERVAL_MS while no bind token is set and stop() has not run. HTTP gives up after
 * MAX_HTTP_RETRY errors, while P2P retries have no count limit.
 */
package com.brirolin.module.add.configure;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.brirolin.module.core.wifi.scan.WifiScanHolder;
import com.brirolin.module.core.wifi.scan.WifiToolkit;
import com.tg.appcommon.android.TgLogger;
import com.tg.appcommon.android.WifiUtil;

import java.util.List;

/**
 * 设备 AP 配网
 */
@Deprecated
public class DeviceApNetworkConfigure {
    private static final String TAG = "DeviceApNetworkConfigure";

    /**
     * ERROR_AP_NOT_CONNECTED is reported by start(); ERROR_MAX_RETRY is reported when HTTP retries
     * run out.
     */
    public static final int ERROR_AP_NOT_CONNECTED = 1;
    public static final int ERROR_MAX_RETRY = 2;
    public static final int ERROR_INVALID_RESPONSE = 3;
    /**
     * 最大重试次数
     */
    private static final int MAX_P2P_RETRY_COUNT = 10;
    /**
     * 重试时间间隔(ms)
     */
    private static final int RETRY_INTERVAL_MS = 5 * 1000;

    private static final int DEFAULT_DELAY_MS = 2000;

    private final Context context;

    private final ConfigureCallback callback;

    private final String apSsid;

    private final String apPassword;

    /**
     * 此字段是用户的账号
     */
    private final String account;

    private final String devicePassword;

    private String appToken;

    private final int userId;

    /**
     * Each path has its own handler, so clearing P2P retries leaves pending HTTP retries alone;
     * all three run on the main looper.
     */
    private final Handler retryHandler = new Handler(Looper.getMainLooper());

    private final Handler httpHandler = new Handler(Looper.getMainLooper());

    private final Handler timeoutHandler = new Handler(Looper.getMainLooper());

    /**
     * Stays null until a send succeeds; once it is set, shouldRetry() returns false and both paths
     * stop retrying.
     */
    private String bindToken;

    private boolean destroyed = false;

    private int sendAttemptCount = 0;

    /**
     * Counts HTTP errors since start(); compared against MAX_HTTP_RETRY in onHttpError.
     */
    private int httpTryCount = 0;

    private int p2pRetryCount = 0;

    private boolean isWifiSecurity = false;

    /**
     * Passed as the security argument of configureDevice. If the AP is not in the scan it stays
     * null, and AddWifiDeviceHelper then adds the network as open.
     */
    private String deviceWifiCapabilities;

    private String presetBindToken = "";

    private DeviceApNetworkConfigure(Context context,
                                     int userId,
                                     String apSsid,
                                     String apPassword,
                                     String account,
                                     String devicePassword,
                                     ConfigureCallback callback) {
        this.context = context;
        this.userId = userId;
        this.apSsid = apSsid;
        this.apPassword = apPassword;
        this.account = account;
        this.devicePassword = devicePassword;
        this.callback = callback;
    }


    @Deprecated
    public static DeviceApNetworkConfigure create(Context context,
                                                  int userId,
                                                  String apSsid,
                                                  String apPassword,
                                                  String account,
                                                  String devicePassword,
                                                  ConfigureCallback callback) {
        return new DeviceApNetworkConfigure(context,
                userId,
                apSsid,
                apPassword,
                account,
                devicePassword,
                callback);
    }

    @Deprecated
    public void setAppToken(String appToken) {
        this.appToken = appToken;
    }

    /**
     * 允许设置预置的 bindToken, 此参数为空时会自动生成
     *
     * @param presetBindToken 预置的 bindToken
     */
    @Deprecated
    public void setPresetBindToken(String presetBindToken) {
        this.presetBindToken = presetBindToken;
    }

    private boolean shouldRetry() {
        return TextUtils.isEmpty(bindToken) && !destroyed;
    }

    @Deprecated
    public void start() {
        final String connectedWifi = WifiToolkit.getCurrentSsid();
        // A null current SSID does not equal apSsid, so it also ends here with
        // ERROR_AP_NOT_CONNECTED.
        if (!apSsid.equals(connectedWifi)) {
            TgLogger.infoWithProcess(TAG, "[send] not connected to ap, current wifi = " + connectedWifi);
            callback.onFailed(ERROR_AP_NOT_CONNECTED);
            return;
        }
        final List<ScanResult> list = WifiUtil.removeDuplicateSsids(WifiUtil.getScanResults(context));
        // Duplicates are removed first, so the first entry matching apSsid supplies both the
        // encryption flag and the capabilities.
        for (ScanResult scanResult : list) {
            if (!TextUtils.isEmpty(scanResult.SSID)) {
                if (scanResult.SSID.equals(apSsid)) {
                    isWifiSecurity = WifiUtil.isEncrypted(scanResult);
                    deviceWifiCapabilities = scanResult.capabilities;
                    break;
                }
            }
        }

        TgLogger.infoWithProcess(TAG, "[send] isWifiSecurity = " + isWifiSecurity);
        TgLogger.infoWithProcess(TAG, "[send] deviceWifiCapabilities = " + deviceWifiCapabilities);
        // Resetting these fields lets the same object be started again after stop(). HTTP is
        // launched before P2P.
        destroyed = false;
        bindToken = null;
        httpTryCount = 0;
        p2pRetryCount = 0;
        sendAttemptCount = 0;
        sendWifiInfoByHttp();
        sendWifiInfoByP2P();
    }


    /**
     * AP配网: 通过 P2P 发送配网信息，如果发送失败，会一直重试
     */
    private void sendWifiInfoByP2P() {
        TgLogger.infoWithProcess(TAG, "[sendByP2P] start ...");
        // Every attempt, retries included, restores the preset token and reconfigures the shared
        // helper, so the new callback replaces the one from the previous attempt.
        AddWifiDeviceHelper.getInstance().setBindToken(presetBindToken);
        AddWifiDeviceHelper.configureDevice(userId, apSsid, apPassword, deviceWifiCapabilities, this.account, this.devicePassword, appToken, new AddWifiDeviceHelper.AddWifiCallback() {
            @Override
            public void onSuccess(String receiveMsg) {
                TgLogger.infoWithProcess(TAG, "[sendByP2P][onSuccess] receiveMsg = " + receiveMsg);
                handleSendSuccess(receiveMsg);
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                TgLogger.infoWithProcess(TAG, "[sendByP2P][onFailed] errorCode = " + errorCode + " ， errorMsg = " + errorMsg);
                if (shouldRetry()) {
                    // Clearing pending messages first leaves at most one P2P retry queued.
                    retryHandler.removeCallbacksAndMessages(null);
                    retryHandler.postDelayed(() -> retry(), RETRY_INTERVAL_MS);
                    TgLogger.infoWithProcess(TAG, "[sendWifiInfoToDeviceWithP2P][onFailed] retry in 5s ...");
                } else {
                    TgLogger.infoWithProcess(TAG, "[sendWifiInfoToDeviceWithP2P][onFailed] should not retry.");
                }
            }

            private void retry() {
                sendWifiInfoByP2P();
            }
        });
    }


    /**
     * 发送配网信息后，切换回普通 Wi-Fi
     */
    private void switchToNormalWifi() {
        TgLogger.infoWithProcess(TAG, "[switchWifi] ... ");
        TgLogger.infoWithProcess(TAG, "[switchWifi] current wifi = " + WifiToolkit.getCurrentSsid());
        TgLogger.infoWithProcess(TAG, "[switchWifi] already reset to normal wifi");

        // The process's binding to the AP network is released, and a scan is started so that the
        // ordinary networks show up again.
        WifiScanHolder.getInstance().unbindProcessNetwork(context);

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager.isWifiEnabled()) {
            wifiManager.startScan();
        }
        TgLogger.infoWithProcess(TAG, "[switchWifi] wifi configure success !");
        // stop() runs before onSuccess so that the shared helper is reset and no retry fires
        // later; bindToken survives because stop() does not clear it.
        stop();
        callback.onSuccess(bindToken);
    }

    private void handleSendSuccess(String receiveMsg) {
        TgLogger.infoWithProcess(TAG, "onSendWifiInfoSuccess: resultInfo = " + receiveMsg);
        retryHandler.removeCallbacksAndMessages(null);
        httpHandler.removeCallbacksAndMessages(null);
        bindToken = receiveMsg;
        // Example: "tok\na\nb\nc" splits into 4 parts and the token becomes "tok"; any other
        // count, such as a single line "tok", keeps the whole message.
        String infos[] = receiveMsg.split("\n");
        if (infos.length == 4) {
            bindToken = infos[0];
        }
        TgLogger.infoWithProcess(TAG, "onSendWifiInfoSuccess: final bindToken = " + bindToken);
        switchToNormalWifi();
    }

    private void sendWifiInfoByHttp() {
        TgLogger.infoWithProcess(TAG, "[sendByHttp] sendWifiByHttpTryCount = " + httpTryCount);
        DeviceProtocolHttp.send(context,
                apSsid,
                account,
                devicePassword,
                String.valueOf(userId),
                presetBindToken,
                new DeviceProtocolHttp.SendCallback() {
                    // DeviceProtocolHttp answers on its worker thread. The answer is handled on
                    // the main looper, as start(), stop() and the P2P path run, so a success
                    // cannot reset the helper while start() is still configuring it.
                    @Override
                    public void onSuccess(String receiveMsg) {
                        httpHandler.post(() -> onHttpSuccess(receiveMsg));
                    }

                    @Override
                    public void onError(String msg) {
                        httpHandler.post(() -> onHttpError(msg));
                    }

                    private void onHttpSuccess(String receiveMsg) {
                        TgLogger.infoWithProcess(TAG, "[sendByHttp][onSuccess] receiveMsg = " + receiveMsg);
                        if (destroyed) {
                            TgLogger.infoWithProcess(TAG, "[sendByHttp][onSuccess] destroyed call, ignore");
                            return;
                        }
                        handleSendSuccess(receiveMsg);
                    }

                    private void onHttpError(String msg) {
                        TgLogger.infoWithProcess(TAG, "[sendByHttp][onFailed] msg = " + msg);
                        if (destroyed) {
                            TgLogger.infoWithProcess(TAG, "[sendByHttp][onFailed] destroyed call, ignore");
                            return;
                        }

                        // Worked count: errors 1 to 30 each raise httpTryCount and, if
                        // shouldRetry() allows, request the AP network again and retry; the 31st
                        // error, with httpTryCount at 30, stops and reports ERROR_MAX_RETRY.
                        if (httpTryCount < MAX_HTTP_RETRY) {
                            httpTryCount++;
                            if (shouldRetry()) {
                                httpHandler.removeCallbacksAndMessages(null);
                                WifiScanHolder.getInstance().requestWifiNetwork(context);
                                httpHandler.postDelayed(() -> retry(), RETRY_INTERVAL_MS);
                                TgLogger.infoWithProcess(TAG, "[sendByHttp][onFailed] retry in " + RETRY_INTERVAL_MS);
                            } else {
                                TgLogger.infoWithProcess(TAG, "[sendByHttp][onFailed] should not retry.");
                            }
                        } else {
                            TgLogger.infoWithProcess(TAG, "[sendByHttp][onFailed] reach max retry");
                            stop();
                            callback.onFailed(ERROR_MAX_RETRY);
                        }
                    }

                    private void retry() {
                        sendWifiInfoByHttp();
                    }
                });
    }

    @Deprecated
    public void stop() {
        // Setting destroyed makes late HTTP answers return early. Resetting the shared helper
        // clears its callback, so late P2P results are not delivered.
        destroyed = true;
        retryHandler.removeCallbacksAndMessages(null);
        httpHandler.removeCallbacksAndMessages(null);
        timeoutHandler.removeCallbacksAndMessages(null);
        AddWifiDeviceHelper.getInstance().reset();
    }

    /**
     * Upper bound for httpTryCount.
     */
    private static final int MAX_HTTP_RETRY = 30;

    @Deprecated
    public interface ConfigureCallback {
        /**
         * 发送成功
         *
         * @param bindToken 设置的设备 bind_token
         */
        void onSuccess(String bindToken);

        /**
         * 发送失败
         *
         * @param errorCode {@link DeviceApNetworkConfigure#ERROR_MAX_RETRY} 表示发送配置信息错误次数超过最大次数 <br>
         *                  {@link DeviceApNetworkConfigure#ERROR_AP_NOT_CONNECTED} 表示当前网络未连接指定的 AP <br>
         */
        void onFailed(int errorCode);
    }
}
