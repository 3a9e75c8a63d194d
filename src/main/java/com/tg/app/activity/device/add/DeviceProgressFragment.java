/*
 * Runs the waiting screen shown after a device's QR code is scanned. It first resolves the device
 * type, then either polls the server to bind the device or searches for the device's own Wi-Fi
 * access point and connects a camera session to it. Countdown timers of 150 s tick once a second:
 * they move the circular progress bar and, on every tenth tick, start a bind attempt or a Wi-Fi
 * scan. State is passed through fields such as connectedWifi, camera, deviceId and loginExpired,
 * which are shared by the timers, the server callbacks, the camera connection callbacks and a
 * local "add_device" broadcast. The helpers that change screen, such as openWifiListPage and
 * gotoApGuide, call cancelTimers first, so no later tick acts on a flow that has already moved on.
 */
package com.tg.app.activity.device.add;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import com.base.BaseFragment;
import com.brirolin.base.toolkit.ActivityUtils;
import com.brirolin.base.toolkit.PreferenceUtils;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.ThreadUtils;
import com.brirolin.feature.data.structure.DeviceTypeBean;
import com.brirolin.module.add.bind.DeviceBinding;
import com.brirolin.module.camera.hub.CameraHub;
import com.brirolin.module.core.wifi.scan.BizWiFiUtil;
import com.brirolin.module.core.wifi.scan.WifiScanHolder;
import com.brirolin.module.core.wifi.scan.WifiScanPrefix;
import com.brirolin.module.core.wifi.scan.WifiToolkit;
import com.tg.app.R;
import com.tg.app.activity.device.binding.DeviceTypeQueryHelper;
import com.tg.app.camera.Camera;
import com.tg.app.camera.Cs2Camera;
import com.tg.app.helper.DeviceIntentHelper;
import com.tg.app.helper.GlobalConfigHelper;
import com.tg.app.helper.WifiScanHelper;
import com.tg.app.view.CustomCircleProgressBar;
import com.tg.appcommon.android.AppContextHolder;
import com.tg.appcommon.android.TgLogger;
import com.tg.appcommon.android.ToastUtils;
import com.tg.appcommon.android.WifiStateMonitor;
import com.tg.appcommon.android.WifiStateReceiver;
import com.tg.appcommon.android.WifiUtil;
import com.tg.data.helper.DeviceTypeHelper;
import com.tg.data.http.entity.BindDeviceBean;
import com.tg.data.media.OnICameraListener;

import java.util.ArrayList;
import java.util.List;

import network.NetworkStateHelper;

/**
 * Implements OnICameraListener so that receiveUpdateConnectStates learns when the camera on the
 * device's access point connects or drops.
 */
public class DeviceProgressFragment extends BaseFragment implements OnICameraListener {

    public static final String TAG = DeviceProgressFragment.class.getSimpleName();

    private static final int DEFAULT_ERROR_CODE = 51027;

    /**
     * Polls the bind API on every tenth tick. It is null when not running, so cancelMobileTimer
     * can be called at any time.
     */
    private CountDownTimer mobileTimer;

    /**
     * Scans for the device's access point and, once it is found, watches the camera connection.
     */
    private CountDownTimer wifiTimer;

    /**
     * Only advances the progress bar while a single checked bind request is pending. Its onFinish
     * is empty, so this timer never times out the flow.
     */
    private CountDownTimer progressTimer;

    private CustomCircleProgressBar progressBar;

    private AddDeviceReceiver receiver;
    /**
     * Ticks of the mobile timer since start4GTimer. bindDevice runs when the count is a multiple
     * of 10, and the polling error handler compares it with 150.
     */
    private int mobileMatchCount = 0;
    private Camera camera;
    private TextView progressText;

    /**
     * Ticks of the Wi-Fi timer since startWifiTimer; it gates how often scans and reconnect checks
     * run.
     */
    private int wifiMatchCount = 0;

    private String uuid;

    private long deviceId;

    private int authStatus = 0;

    /**
     * Networks from the latest scan that are not device access points. findMatchingSsid refills
     * it, and openWifiListPage passes it on as "wifi_list".
     */
    private final ArrayList<ScanResult> scanResults = new ArrayList<>();

    private String deviceType;

    /**
     * Set when the server says the login is needed; after that every bindDevice call returns at
     * once.
     */
    private boolean loginExpired = false;

    private zoom.GuideCallback resultListener;

    /**
     * SSID of the device's access point once found. While it is empty the Wi-Fi timer keeps
     * scanning; once it is set, the timer watches the camera connection instead.
     */
    private String connectedWifi = null;

    private final WifiStateMonitor wifiStateMonitor = new WifiStateMonitor();

    private long wifiStartTime = 0;
    private long mobileStartTime = 0;

    /**
     * Counts error 10003 from checked binds, which allows at most two delayed retries.
     */
    private int retryCount = 0;
    private DeviceTypeBean deviceTypeBean;
    public static final String ARG_PARAM1 = "param1";

    private static final String ARG_PARAM_TYPE = "param_type";

    private String iccid;
    private static final String ARG_DEVICE_TYPE_BEAN = "param3";
    private static final String ARG_PARAM2 = "param2";

    /**
     * 150 000 ms with 1 000 ms ticks gives about 150 ticks per timer, and the progress value
     * equals the whole seconds elapsed.
     */
    private static final int TIMEOUT_MS = 150 * 1000;
    private static final int INTERVAL_MS = 1000;

    /**
     * Resets the tick count and the start time, so openWifiListPage and gotoApSetWifi measure the
     * Wi-Fi phase from this call.
     */
    private void startWifiTimer() {
        wifiMatchCount = 0;
        wifiStartTime = System.currentTimeMillis();
        wifiTimer = new CountDownTimer(TIMEOUT_MS, INTERVAL_MS) {

            @Override
            public void onFinish() {
                AddDeviceTracker.trackTimes(TAG, "wifi", TIMEOUT_MS);
                onConnectTimeout();
            }

            @Override
            @SuppressLint("DefaultLocale")
            public void onTick(long millisUntilFinished) {
                // Example: with 120 000 ms left, (150 000 − 120 000) / 1 000 = 30, so the bar
                // moves to 30 and the text shows 120. The comparison stops the bar from moving
                // back when the mobile timer, running alongside, has already pushed it further.
                int process = (int) (TIMEOUT_MS - millisUntilFinished) / INTERVAL_MS;
                if (process > progressBar.getProgress()) {
                    progressBar.setProgress(process);
                    progressText.setText(String.format("%d", millisUntilFinished / 1000));
                }
                TgLogger.debug("ApDeviceListActivity", "startWifiTimer result.doMatch2 = " + wifiMatchCount);
                // Work runs on ticks 0, 10, 20 and so on, about every 10 s. The count rises after
                // the check, so the first tick already acts.
                if (wifiMatchCount % 10 == 0) {
                    if (StringUtils.isEmpty(connectedWifi)) {
                        String wifi = findMatchingSsid();
                        TgLogger.debug("ApDeviceListActivity", "result.wifi = " + wifi);
                        // Device access point found: bind polling stops, then the app either joins
                        // that network directly (scan-AP config on) or hands the scan list to the
                        // Wi-Fi list page. When nothing matches, a new scan is requested so the
                        // next check sees fresh results.
                        if (!StringUtils.isEmpty(wifi)) {
                            cancelMobileTimer();
                            connectedWifi = wifi;
                            if (GlobalConfigHelper.getInstance().isAddDeviceByScanAp()) {
                                connectToWifi(connectedWifi);
                            } else openWifiListPage();
                        } else WifiScanHolder.getInstance().startWifiScan(getActivity());
                    } else if (wifiMatchCount % 30 == 0 && camera != null && camera.isConnectFailedOrDisconnected()) {
                        TgLogger.debug("ApDeviceListActivity", "mCamera.isNotConnected");
                        if (NetworkStateHelper.isWifiConnected()) {
                            Object obj = AppContextHolder.getInstance().getGlobalObject(connectedWifi);
                            TgLogger.debugLegacy("mCurWifimCurWifimCurWifimCurWifi object" + obj);
                            if (obj == null) {
                                TgLogger.debugLegacy("mCurWifimCurWifimCurWifimCurWifi");
                                connectToWifi(connectedWifi);
                            }
                        }
                    }
                }
                wifiMatchCount++;
            }
        };
        wifiTimer.start();
    }

    private void cancelProgressTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    /**
     * Records how long the Wi-Fi phase took and keeps a camera reference from the hub. Unless
     * scan-AP config is on, it removes that camera from the hub. It then opens ApSetWifiActivity
     * and finishes the host.
     */
    private void gotoApSetWifi() {
        Activity activity = getActivity();
        cancelTimers();
        long mills = System.currentTimeMillis() - wifiStartTime;
        AddDeviceTracker.trackTimes(TAG, "wifi", mills);
        if (camera == null) {
            camera = CameraHub.getInstance().findCamera(uuid);
        }
        if (!GlobalConfigHelper.getInstance().isAddDeviceByScanAp()) {
            CameraHub.getInstance().removeCameraByUuid(uuid);
        }
        // Clearing the listener stops a later Wi-Fi connect event from starting connectCamera
        // after this screen is left.
        wifiStateMonitor.setListener(null);
        if (ActivityUtils.isActivityAlive(activity)) {
            Intent i = new Intent(activity, ApSetWifiActivity.class);
            String wifiuuid;
            WifiScanPrefix prefix = WifiScanPrefix.INSTANCE;
            // A uuid that already begins with the prefix and underscore is passed on as it is; a
            // uuid "abc" becomes the prefix with underscore followed by "abc".
            if (uuid.startsWith(prefix.getPrefixWithUnderscore())) {
                wifiuuid = uuid;
            } else {
                wifiuuid = prefix.getPrefixWithUnderscore() + uuid;
            }
            i.putExtra("ApSetWifiActivity_uuid", wifiuuid);
            activity.startActivity(i);
            activity.finish();
        }
    }

    /**
     * If the phone is already on that SSID, the camera connects now. Otherwise WifiScanHolder is
     * asked to join the open network, and the onConnected listener set in onResume later reaches
     * connectCamera through onWifiConnected. An empty current SSID always takes the join path.
     */
    private void connectToWifi(String wifi) {
        String curWifi = WifiToolkit.getCurrentSsid();
        TgLogger.debug("ApDeviceListActivity", "getWifiListFormCS2 curWifi = " + curWifi + ", wifi " + wifi);
        if (!TextUtils.isEmpty(curWifi) && TextUtils.equals(curWifi, wifi)) {
            connectCamera(wifi);
        } else {
            TgLogger.debug("ApDeviceListActivity", "addCameraWifi curWifi = " + curWifi + ", wifi " + wifi);
            WifiScanHolder.getInstance().addOpenWifi(wifi, getContext());
        }
    }

    /**
     * Stops all timers, shows the server message and opens the failure screen for the current type
     * and uuid.
     */
    private void showBindError(String result) {
        cancelTimers();
        ToastUtils.showToastTextOnUi(result);
        DeviceIntentHelper.openAddFailedWithoutBluetooth(getActivity(), deviceType, uuid, false);
    }

    /**
     * Returns the first SSID that contains the uuid, or "" when none does; duplicate SSIDs are
     * removed first. As a side effect it rebuilds scanResults without device access points, so the
     * later list only offers ordinary networks.
     */
    private String findMatchingSsid() {
        List<ScanResult> results = WifiUtil.getScanResults(getContext());
        results = WifiUtil.removeDuplicateSsids(results);
        scanResults.clear();
        String uuidWifi = "";
        for (ScanResult result : results) {
            TgLogger.debug("ApDeviceListActivity", "result.SSID = " + result.SSID + ", mUUID = " + uuid);
            if (StringUtils.isEmpty(uuidWifi) && !TextUtils.isEmpty(result.SSID) && result.SSID.contains(uuid)) {
                uuidWifi = result.SSID;
            }
            if (!result.SSID.startsWith(WifiScanPrefix.INSTANCE.getPrefixWithUnderscore()) && !scanResults.contains(result)) {
                scanResults.add(result);
            }
        }
        return uuidWifi;
    }

    /**
     * Prepares the same way as gotoApSetWifi, then opens ApSetWifiActivityEx with the uuid and the
     * scan list, and finishes the host right after starting it.
     */
    private void openWifiListPage() {
        Activity activity = getActivity();
        cancelTimers();
        long mills = System.currentTimeMillis() - wifiStartTime;
        AddDeviceTracker.trackTimes(TAG, "wifi", mills);
        if (camera == null) {
            camera = CameraHub.getInstance().findCamera(uuid);
        }
        if (!GlobalConfigHelper.getInstance().isAddDeviceByScanAp()) {
            CameraHub.getInstance().removeCameraByUuid(uuid);
        }
        wifiStateMonitor.setListener(null);
        if (ActivityUtils.isActivityAlive(activity)) {
            Intent intent = new Intent(activity, ApSetWifiActivityEx.class);
            TgLogger.debugLegacy("list size  ===== " + scanResults.size());
            intent.putExtra("uuid", uuid);
            intent.putExtra("wifi_list", scanResults);
            intent.putExtra("wifi_uuid", uuid);
            startActivityForResult(intent, 0);
            activity.finish();
        }
    }

    /**
     * Same progress arithmetic as the other timers, without any polling or scanning.
     */
    private void startProgressTimer() {
        progressTimer = new CountDownTimer(TIMEOUT_MS, INTERVAL_MS) {

            @Override
            public void onFinish() {
            }

            @Override
            public void onTick(long millisUntilFinished) {
                int process = (int) (TIMEOUT_MS - millisUntilFinished) / INTERVAL_MS;
                if (process > progressBar.getProgress()) {
                    progressBar.setProgress(process);
                    progressText.setText(String.format("%d", millisUntilFinished / 1000));
                }
            }
        }.start();
    }

    private void bindViews(View rootView) {
        progressBar = rootView.findViewById(R.id.loading_progress);
        progressText = rootView.findViewById(R.id.tv_progress);
    }

    /**
     * Shared onFinish of the mobile and Wi-Fi timers. It fills the bar, shows 0, disconnects and
     * drops the camera, then reports code 0. notifyResult cancels whichever timer is still
     * running, so the timeout is only handled once.
     */
    private void onConnectTimeout() {
        TgLogger.debug(TAG, "onFinish === ");
        progressBar.setProgress(TIMEOUT_MS);
        progressText.setText("0");
        if (camera != null) {
            camera.disconnect();
            camera.unregisterICameraListener(this);
            CameraHub.getInstance().removeCamera(camera);
        }
        notifyResult(0);
    }

    /**
     * A bean passed through newInstanceWithBean skips the server query.
     */
    private void loadDeviceType() {
        if (deviceTypeBean != null) {
            handleDeviceType(deviceTypeBean);
        } else {
            DeviceTypeQueryHelper.newInstance().queryDeviceType(uuid, new DeviceTypeQueryHelper.DeviceTypeCallback() {
                @Override
                public void onError(int errorCode, String errorInfo) {
                    // When the type cannot be fetched, bind polling and the access point search
                    // both start, so either path can still succeed.
                    start4GTimer();
                    startWifiTimer();
                }

                @Override
                public void onSuccess(@NonNull DeviceTypeBean typeBean) {
                    // Devices the server flags for reset go to the reset screen and no timer is
                    // started.
                    if (typeBean.isShouldReset()) {
                        Intent intent = new Intent(getContext(), ResetErrorDeviceActivity.class);
                        intent.putExtra("device_type_bean", typeBean);
                        DeviceIntentHelper.openResetDevice(getActivity(), uuid, intent);
                    } else {
                        handleDeviceType(typeBean);
                    }
                }

                @Override
                public void onBadRequest() {
                    // Stops everything and returns to the scan-device screen.
                    cancelTimers();
                    DeviceIntentHelper.openDisScanDevice(getActivity());
                }
            });
        }
    }

    /**
     * Active doorbells go to gotoApSetWifi when the AP-after-scan preference is on, and to
     * ApSetWifiActivityEx otherwise. All other types go to ApGuideActivity. Each branch finishes
     * the host.
     */
    private void gotoApGuide() {
        cancelTimers();
        if (DeviceTypeHelper.isActiveDoorBellDevice(deviceType)) {
            if (isApAfterScanEnabled()) gotoApSetWifi();
            else {
                Intent i = new Intent(getContext(), ApSetWifiActivityEx.class);
                i.putExtra("device_type", deviceType);
                i.putExtra("wifi_uuid", uuid);
                startActivity(i);
                getActivity().finish();
            }
        } else {
            Intent i = new Intent(getContext(), ApGuideActivity.class);
            i.putExtra("wifi_uuid", uuid);
            i.putExtra("device_type", deviceType);
            startActivity(i);
            getActivity().finish();
        }
    }

    /**
     * Can be called repeatedly: each helper nulls its field after cancelling, so a second call
     * does nothing.
     */
    private void cancelTimers() {
        TgLogger.debug("ApDeviceListActivity", "cancelTimer");
        cancelMobileTimer();
        cancelWifiTimer();
        cancelProgressTimer();
    }

    /**
     * Unlike the other exits, this one does not finish the host activity.
     */
    private void gotoAddLockBell() {
        cancelTimers();
        Intent intent = new Intent(getContext(), AddLockBellActivity.class);
        intent.putExtra("wifi_uuid", uuid);
        intent.putExtra("device_type", deviceType);
        startActivity(intent);
    }

    /**
     * 4G devices only poll the server, and car devices start no timer. With scan-AP config on, and
     * for types that are neither lock bells nor doorbells, polling and the access point search run
     * together. Every other type gets one checked bind, with the progress-only timer.
     */
    private void handleDeviceType(DeviceTypeBean typeBean) {
        deviceType = typeBean.getDevice_type();
        BizWiFiUtil.reconnectCurrentWifi();
        TgLogger.debugLegacy("getDevice_type = " + deviceType);
        if (DeviceTypeHelper.is4GDevice(deviceType)) start4GTimer();
        else if (!DeviceTypeHelper.isCar(deviceType)) {
            if (GlobalConfigHelper.getInstance().isAddDeviceByScanAp() && !DeviceTypeHelper.isLockBell(deviceType) && !DeviceTypeHelper.isDoorBell(deviceType)) {
                start4GTimer();
                startWifiTimer();
            } else {
                startProgressTimer();
                bindDevice(true);
            }
        }
    }

    /**
     * On ticks 0, 10, 20 and so on it calls bindDevice(false), so failures follow the polling
     * rules in onError rather than the checked-bind routing.
     */
    private void start4GTimer() {
        mobileMatchCount = 0;
        mobileStartTime = System.currentTimeMillis();
        mobileTimer = new CountDownTimer(TIMEOUT_MS, INTERVAL_MS) {

            @Override
            public void onFinish() {
                AddDeviceTracker.trackTimes(TAG, "4g", TIMEOUT_MS);
                onConnectTimeout();
            }

            @Override
            @SuppressLint("DefaultLocale")
            public void onTick(long millisUntilFinished) {
                int process = (int) (TIMEOUT_MS - millisUntilFinished) / INTERVAL_MS;
                if (process > progressBar.getProgress()) {
                    progressBar.setProgress(process);
                    progressText.setText(String.format("%d", millisUntilFinished / 1000));
                }
                TgLogger.debugLegacy("start4GTimer result.doMatch = " + mobileMatchCount);
                TgLogger.debug(TAG, "process = " + process + "millisUntilFinished = " + millisUntilFinished);
                if (mobileMatchCount % 10 == 0) {
                    bindDevice(false);
                }
                mobileMatchCount++;
            }

        };
        mobileTimer.start();
    }

    /**
     * Reached when the camera reports a connection; it stops the access point search and moves on
     * to the network list.
     */
    private void onWifiStateChanged() {
        cancelWifiTimer();
        TgLogger.debugLegacy("receiveUpdateConnectStates ====");
        openWifiListPage();
    }

    /**
     * Uses the activity field set in onCreateView, not getActivity.
     */
    private void gotoReAddFailed(String msg) {
        cancelTimers();
        ToastUtils.showToastTextOnUi(msg);
        Intent intent = new Intent(activity, ReAddFaildActivity.class);
        intent.putExtra("wifi_uuid", uuid);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * local is true only for the "add_device" broadcast, which shows a toast; isCombo is passed
     * through to the callback unchanged.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void onDeviceAdded(boolean local, int isCombo) {
        if (local) {
            Toast.makeText(getContext(), R.string.device_app_succeed_wait_online, Toast.LENGTH_LONG).show();
        }
        // If the phone is still joined to the device's own access point (the SSID has the prefix
        // and contains the uuid), it reconnects to another network and releases the camera.
        if (!StringUtils.isEmpty(connectedWifi) && connectedWifi.contains(uuid) && connectedWifi.startsWith(WifiScanPrefix.INSTANCE.getPrefixWithUnderscore())) {
            BizWiFiUtil.reconnectWifi(getActivity(), connectedWifi);
            if (camera != null) {
                camera.unregisterICameraListener(this);
                CameraHub.getInstance().removeCamera(camera);
            }
        }
        if (resultListener != null) {
            resultListener.onDeviceAdded(deviceId, uuid, authStatus, iccid, isCombo);
        }
    }

    /**
     * checkBindDevice true means a single request from handleDeviceType or a retry, whose failure
     * routes to a manual setup screen. false means one poll from start4GTimer, where most failures
     * just wait for the next poll.
     */
    private void bindDevice(boolean checkBindDevice) {

        if (loginExpired) {
            TgLogger.infoWithProcess(TAG, "bindDevice: loginStatusOutOfDate , skip");
            return;
        }

        TgLogger.infoWithProcess(TAG, "bindDevice: checkBindDevice = " + checkBindDevice);

        DeviceBinding.getInstance().bindDeviceWithType(uuid, "scan", new DeviceBinding.BindCallback() {

            @Override
            public void onSuccess(BindDeviceBean bindDeviceBean) {

                TgLogger.infoWithProcess(TAG, "bindDevice: onSuccess content =" + bindDeviceBean);

                // Stored before onDeviceAdded, which passes these fields to the result listener.
                deviceId = bindDeviceBean.getId();
                iccid = bindDeviceBean.getIccid();
                authStatus = bindDeviceBean.getAuth_status();
                cancelTimers();
                long mills = System.currentTimeMillis() - mobileStartTime;
                AddDeviceTracker.trackTimes(TAG, "4g", mills);
                onDeviceAdded(false,bindDeviceBean.getIs_notice_free_combo());
            }

            @Override
            public void onError(int errorCode, String errorInfo) {

                TgLogger.infoWithProcess(TAG, "bindDevice: onError errorCode =" + errorCode + " , errorMsg = " + errorInfo);

                // For -200, only a message equal to the localized login-needed text marks the
                // login as expired and stops all timers. Any other -200 just hides the loading
                // state.
                if (errorCode == -200) {
                    String loginNeedTips = AppContextHolder.getAppContext().getResources().getString(R.string.login_error_tips_need_login);
                    if (errorInfo != null && errorInfo.equals(loginNeedTips)) {
                        loginExpired = true;
                        cancelTimers();
                    } else {
                        hideLoading();
                    }
                } else if (checkBindDevice) {
                    TgLogger.infoWithProcess(TAG, "onResponseError " + errorCode);
                    if (errorCode == 51934) {
                        gotoReAddFailed(errorInfo);
                        return;
                    }
                    // Example: the first 10003 sets retryCount to 1 and the second to 2, and each
                    // retries after 11 s. The third reaches 3 and falls through to the routing
                    // below.
                    if (errorCode == 10003) {
                        retryCount++;
                        if (retryCount < 3) {
                            ThreadUtils.runOnUiThreadDelayed(() -> {
                                retryBindDevice();
                            }, 11000);
                            return;
                        }
                    }
                    // With the AP-after-scan preference on, doorbells go to the AP guide and other
                    // devices to ApSetWifiActivity. Otherwise doorbells, lock bells and the
                    // remaining types each get their own screen.
                    if (isApAfterScanEnabled()) {
                        if (DeviceTypeHelper.isDoorBell(deviceType)) {
                            gotoApGuide();
                        } else {
                            gotoApSetWifi();
                        }
                    } else if (DeviceTypeHelper.isDoorBell(deviceType)) {
                        gotoApGuide();
                    } else if (DeviceTypeHelper.isLockBell(deviceType)) {
                        gotoAddLockBell();
                    } else {
                        openWifiListPage();
                    }
                } else {
                    TgLogger.debug("ApDeviceListActivity", "errorCode" + errorCode + ", errorInfo = " + errorInfo);
                    switch (errorCode) {
                        case 52000:
                        case 50932:
                            showBindError(errorInfo);
                            break;
                        // While mobileMatchCount is below 150, 51934 opens the re-add-failed
                        // screen and 51933 is ignored, so polling continues. At 150 or more both
                        // fall into default and report code 2, with the toast left out for 51933.
                        // Example: count 40 with 51933 gives a break, and the next poll runs at
                        // tick 50.
                        case 51933:
                        case 51934:
                            if (mobileMatchCount < 150) {
                                if (errorCode == 51934) {
                                    gotoReAddFailed(errorInfo);
                                }
                                break;
                            }
                        default:
                            if (errorCode != 51933)
                                ToastUtils.showToastTextOnUi(errorInfo);
                            notifyResult(2);
                            break;
                    }
                }
            }

            private void retryBindDevice() {
                bindDevice(true);
            }
        });
    }

    /**
     * Reads only the uuid and the optional type bean from the arguments built by the factory
     * methods.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            uuid = getArguments().getString(ARG_PARAM1);
            deviceTypeBean = getArguments().getParcelable(ARG_DEVICE_TYPE_BEAN);
        }
    }

    /**
     * Sets the shared activity field that the receiver, the monitor and gotoReAddFailed use later.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        View rootView = inflater.inflate(R.layout.fragment_device_connect, container, false);
        bindViews(rootView);
        return rootView;
    }

    /**
     * Undoes the registrations made in onActivityCreated and onResume, and stops the timers so no
     * tick touches views after detaching.
     */
    @Override
    public void onDetach() {
        TgLogger.debugLegacy("onDetach");
        super.onDetach();
        cancelTimers();
        if (camera != null) {
            camera.unregisterICameraListener(this);
        }
        if (receiver != null) {
            activity.unregisterReceiver(receiver);
        }
        wifiStateMonitor.setListener(null);
        wifiStateMonitor.unregister(activity);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        TgLogger.debugLegacy("onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("add_device");
        receiver = new AddDeviceReceiver();
        // Not exported, so only broadcasts sent from inside the app reach this receiver; the flag
        // exists from Android 13 on, older versions register without it. It is unregistered in
        // onDetach.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(receiver, intentFilter);
        }
        progressBar.setProgress(0);
        setupToolbar();
        loadDeviceType();
    }

    /**
     * Casts the host to ScanQrcodeActivity, so any other host throws ClassCastException; a null
     * host is skipped.
     */
    private void setupToolbar() {
        ScanQrcodeActivity scanActivity = (ScanQrcodeActivity) getActivity();
        if (scanActivity != null) {
            scanActivity.setRightButtonsVisible(false);
            scanActivity.setBackButtonTopMargin(0);
            scanActivity.getBackButton().setImageResource(R.drawable.ic_back_btn);
            scanActivity.getBackButton().setOnClickListener(this::onBackClick);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        TgLogger.debugLegacy("onPauseonPauseonPauseonPause===");
    }

    /**
     * When the camera is already connected on a found access point, it goes straight to the list
     * page. Otherwise the Wi-Fi monitor is registered only while it has no listener, which avoids
     * registering it twice across resumes.
     */
    @Override
    public void onResume() {

        TgLogger.debugLegacy("onResume");
        if (GlobalConfigHelper.getInstance().isAddDeviceByScanAp()) {
            WifiScanHelper.isWifiScanReady(DeviceIntentHelper.getSafeContext(activity));
        }
        super.onResume();
        if (camera != null && camera.isConnected() && !StringUtils.isEmpty(connectedWifi)) {
            TgLogger.debugLegacy("isConnected===");
            openWifiListPage();
        } else if (wifiStateMonitor.getListener() == null) {
            TgLogger.debugLegacy("isNotConnected===");
            wifiStateMonitor.register(activity);
            wifiStateMonitor.setListener(new WifiStateReceiver.WifiStateListener() {
                @Override
                public void onUnavailable() {

                }

                @Override
                public void onWifiEnabled() {

                }

                @Override
                public void onConnected() {
                    TgLogger.debugLegacy("onWifiConnected");
                    onWifiConnected();
                }
            });
        }
    }

    @Override
    public void receiveUpdateConnectStates(int state) {

        TgLogger.debugLegacy("DeviceProgressFragment receiveUpdateConnectStates ====" + "state ： " + state);

        if (null != camera && state == Camera.CONNECTION_STATE_CONNECTED) {
            ThreadUtils.runOnUiThread(() -> {
                onWifiStateChanged();
            });
        } else if (state == Camera.CONNECTION_STATE_CONNECT_FAILED || state == Camera.CONNECTION_STATE_DISCONNECTED) {
            TgLogger.debugLegacy("receiveUpdateConnectStates   === " + state);
            // A failed or dropped connection retries 5 s later, and each further failure schedules
            // another retry.
            ThreadUtils.runOnUiThreadDelayed(() -> {
                reconnectCamera();
            }, 5000);
        }
    }

    /**
     * Android reports the SSID in double quotes, so they are stripped first. Only a name that
     * contains the device prefix leads to connectCamera.
     */
    public void onWifiConnected() {
        String wifi = ((WifiManager) AppContextHolder.getAppContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getSSID().replace("\"", "");
        TgLogger.debug("ApDeviceListActivity", "wifiConnected wifi ====  " + wifi);
        if (!StringUtils.isEmpty(wifi) && wifi.contains(WifiScanPrefix.INSTANCE.getPrefix())) {
            connectCamera(wifi);
        }
    }

    @Override
    public void receiveIOCtrlData(int type, byte[] data) {

    }

    private void cancelMobileTimer() {
        if (mobileTimer != null) {
            mobileTimer.cancel();
            mobileTimer = null;
        }
    }

    private void cancelWifiTimer() {
        if (wifiTimer != null) {
            wifiTimer.cancel();
            wifiTimer = null;
        }
    }

    private void reconnectCamera() {
        camera.connect();
    }

    /**
     * Whether Wi-Fi devices are added through the AP flow after scanning the QR code.
     */
    public static boolean isApAfterScanEnabled() {
        Context appContext = AppContextHolder.getApplication();
        return PreferenceUtils.getBoolean(appContext, "ADD_WIFI_DEVICE_BY_AP_AFTER_SCAN_QR_CODE");
    }

    /**
     * Handles the local "add_device" broadcast, which signals that the device was added by another
     * path.
     */
    private class AddDeviceReceiver extends BroadcastReceiver {

        @Override
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!StringUtils.isEmpty(action) && action.equals("add_device")) {
                deviceId = intent.getLongExtra("ext_device_id", 0L);
                // A missing extra gives 0, which is ignored; only a positive id counts as added.
                if (deviceId > 0) {
                    onDeviceAdded(true,1);
                }
            }
        }
    }

    /**
     * Stores uuid, searchMode and addType. Without a bean, loadDeviceType queries the server.
     */
    public static DeviceProgressFragment newInstance(String uuid, int searchMode, int addType) {
        DeviceProgressFragment fragment = new DeviceProgressFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, uuid);
        args.putInt(ARG_PARAM2, searchMode);
        args.putInt(ARG_PARAM_TYPE, addType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Supplying the bean lets loadDeviceType skip the type query.
     */
    public static DeviceProgressFragment newInstanceWithBean(String uuid, int searchMode, DeviceTypeBean deviceTypeBean) {
        DeviceProgressFragment fragment = new DeviceProgressFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, uuid);
        args.putInt(ARG_PARAM2, searchMode);
        args.putParcelable(ARG_DEVICE_TYPE_BEAN, deviceTypeBean);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Unbinds the process from its network first, then reuses a camera already set. Otherwise it
     * takes the hub's camera for the prefixed id, or creates a Cs2Camera under that id and adds it
     * to the hub.
     */
    private void connectCamera(String wifi) {
        WifiScanHolder.getInstance().unbindProcessNetwork(getContext());
        if (camera == null) {
            String cameraUUID = wifi;
            // Example: SSID "abc" without the prefix gives the id prefix with underscore followed
            // by "abc"; an SSID already prefixed is used as is.
            if (!StringUtils.isEmpty(wifi) && !wifi.startsWith(WifiScanPrefix.INSTANCE.getPrefixWithUnderscore())) {
                cameraUUID = WifiScanPrefix.INSTANCE.getPrefixWithUnderscore() + wifi;
            }
            TgLogger.debug("ApDeviceListActivity", "getWifiListFormCS uuid = " + cameraUUID + ", wifi = " + wifi);
            if (CameraHub.getInstance().findCamera(cameraUUID) != null) {
                camera = CameraHub.getInstance().findCamera(cameraUUID);
                TgLogger.debug("ApDeviceListActivity", "gmCamera = " + camera);
            } else {
                TgLogger.debug("ApDeviceListActivity", "p2pId = YOUR_P2P_ID");
                camera = new Cs2Camera(cameraUUID, "YOUR_P2P_ID",
                        "YOUR_USERNAME",
                        "YOUR_PASSWORD");
                CameraHub.getInstance().addCamera(camera);
            }
        }
        camera.registerICameraListener(this);
        // LAN search is enabled before connect, so the connect can find the device on the local
        // network.
        camera.enableLanSearch();
        TgLogger.debug("ApDeviceListActivity", "getWifiListFormCS connect");
        camera.connect();
    }


    /**
     * Must be set before the flow ends; with no listener, both success and failure results are
     * dropped.
     */
    public void setResultListener(zoom.GuideCallback resultListener) {
        this.resultListener = resultListener;
    }

    /**
     * Code 0 is reported on timeout and 2 on a polling error that gives up.
     */
    private void notifyResult(int code) {
        cancelTimers();
        if (resultListener != null) {
            resultListener.onConnectFailed(code);
        }
    }

    /**
     * Restores the usual Wi-Fi, releases the camera and opens the device list. It does not call
     * cancelTimers; onDetach stops them later.
     */
    private void onBackClick(View v) {

        TgLogger.debugLegacy("onActivityCreated addFragmentTabActivity.getBackButton().setOnClickListene");

        AddDeviceTracker.trackClick(TAG, "back_left_btn");

        BizWiFiUtil.reconnectCurrentWifi();
        if (null != camera) {
            camera.unregisterICameraListener(this);
            CameraHub.getInstance().removeCamera(camera);
        }
        DeviceIntentHelper.openDeviceList(getActivity());
    }

}
