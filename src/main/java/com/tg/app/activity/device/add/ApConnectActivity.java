/*
 * Runs pairing through the device's own hotspot, then waits for the server to report that the
 * device is bound. onCreate registers an "add_device" receiver, starts DeviceApNetworkConfigure
 * with the hotspot and home Wi-Fi credentials from the intent, and schedules one-second ticks on
 * eventHandler. The configure callback stores a bind token, which requestMatching sends every
 * fifth tick. Success through the match result or the broadcast sets isAddSuccess and opens
 * ApSetNameActivity. Configure failure, login expiry or reaching MAX_POLLING_COUNT opens the
 * failure page. A prompt sound loops while the screen is resumed.
 */
package com.tg.app.activity.device.add;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import adddevice.AddDeviceInfo;
import adddevice.AddDeviceStore;

import com.base.BaseActivity;
import com.brirolin.base.toolkit.PreferenceUtils;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.module.add.configure.DeviceApNetworkConfigure;
import com.brirolin.module.add.match.DeviceMatchQuery;
import com.brirolin.module.core.wifi.scan.WifiScanPrefix;
import com.tg.app.R;
import com.tg.app.helper.DeviceIntentHelper;
import com.tg.app.util.AnalyticsUtil;
import com.tg.app.view.CustomCircleProgressBar;
import com.tg.appcommon.android.AppContextHolder;
import com.tg.appcommon.android.CustomDialog;
import com.tg.appcommon.android.SoundPlayerManager;
import com.tg.appcommon.android.SoundPrompts;
import com.tg.appcommon.android.TgLogger;
import com.tg.data.helper.DeviceTypeHelper;
import com.tg.data.http.entity.DeviceMatchBean;

/**
 * ap热点配网
 */
public class ApConnectActivity extends BaseActivity {
    private static final String TAG = "ApConnectActivityTAG";

    /**
     * Message codes for eventHandler: a polling tick, the switch to naming the device, and the
     * failure path.
     */
    private static final int EVENT_MATCH_POLLING = 0;
    private static final int EVENT_SET_NAME = 1;
    private static final int EVENT_CONNECT_ERR = 2;

    /**
     * With one tick every 1000 ms and a limit of 200 ticks, the wait lasts about 200 seconds after
     * the first one-second delay; the countdown text shows the ticks left.
     */
    private static final int POLLING_INTERVAL_MS = 1000;
    private static final int MAX_POLLING_COUNT = 200;

    // 用户成功添加设备之后会发现设备
    private AddDeviceReceiver addDeviceReceiver;
    /**
     * Set by the first success from either the broadcast or the match query; later ticks,
     * broadcasts and match results check it and go no further.
     */
    private boolean isAddSuccess = false;

    // 当前轮询次数
    private int pollingCount = 0;

    private DeviceApNetworkConfigure networkConfigure;
    private CustomDialog cancelDialog;
    private TextView tvProgress;
    private CustomCircleProgressBar progressBar;
    private SoundPlayerManager soundPlayer;
    /**
     * Filled from the match result; the failure and naming pages use it when set and fall back to
     * uuidFromIntent, parsed from the hotspot name.
     */
    private String deviceUuid;
    /**
     * Null until the configure callback succeeds; requestMatching sends nothing while it is empty.
     */
    private String bindToken;
    private String uuidFromIntent;
    private long deviceId;
    /**
     * Set once the failure path has run, so onResume reopens the failure page and the receiver
     * ignores later success broadcasts.
     */
    private boolean isError = false;
    private String deviceType = "";
    // 指示登录状态过期
    private boolean loginStatusOutOfDate = false;
    /**
     * Cleared for lock-bell devices in onCreate, which makes startSound and stopSound return at
     * once.
     */
    private boolean playSound = true;


    /**
     * Runs the delayed start of playback so stopSound can cancel it with
     * removeCallbacksAndMessages.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    // 整个过程使用轮询方式， 直到接受到广播成功离开当前页面。
    // 而进度条也与此次查询结果相关。
    @SuppressLint("HandlerLeak")
    private final Handler eventHandler = new Handler() {
        @SuppressLint({"HandlerLeak", "DefaultLocale"})
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case EVENT_MATCH_POLLING:
                    if (!isAddSuccess) {
                        TgLogger.infoWithProcess(ApConnectActivity.TAG, "handleMessage [EVENT_MATCH_POLLING] not success, pollingCount = " + pollingCount);
                        // Trace: the tick with pollingCount 0 queries the server, increments to 1
                        // and shows "199"; ticks at 5, 10 and so on query again. At 200 the query
                        // still fires, then the timeout opens the failure page without
                        // rescheduling, which ends polling.
                        if (pollingCount % 5 == 0) {
                            requestMatching();
                        }

                        // 如果超时，停止发送查询请求
                        if (pollingCount >= MAX_POLLING_COUNT) {
                            onConnectError();
                            isError = true;
                            return;
                        }

                        pollingCount++;
                        String countDown = String.format("%d", MAX_POLLING_COUNT - pollingCount);
                        TgLogger.infoWithProcess(ApConnectActivity.TAG, "handleMessage [EVENT_MATCH_POLLING] count down = " + countDown);
                        tvProgress.setText(countDown);
                        progressBar.setProgress(pollingCount);
                        // Each tick schedules the next only while no success is recorded; the
                        // success paths end the chain by clearing the handler or through the
                        // isAddSuccess check.
                        eventHandler.sendEmptyMessageDelayed(EVENT_MATCH_POLLING, POLLING_INTERVAL_MS);
                        TgLogger.infoWithProcess(ApConnectActivity.TAG, "handleMessage [EVENT_MATCH_POLLING] resent after " + POLLING_INTERVAL_MS);
                    } else {
                        TgLogger.infoWithProcess(ApConnectActivity.TAG, "handleMessage [EVENT_MATCH_POLLING] already add.");
                    }
                    break;
                case EVENT_SET_NAME:
                    TgLogger.infoWithProcess(ApConnectActivity.TAG, "handleMessage [EVENT_SET_NAME]");
                    //跳转设置名称
                    goToSetName();
                    break;
                case EVENT_CONNECT_ERR:
                    TgLogger.infoWithProcess(ApConnectActivity.TAG, "handleMessage [EVENT_CONNECT_ERR]");
                    //配网失败
                    onConnectError();
                    isError = true;
                    break;
            }
        }
    };

    /**
     * 停止播放铃音
     */
    private void stopSound() {
        // Nothing was started when sound is disabled, so there is nothing to stop.
        if (!playSound) {
            return;
        }
        // Cancels a playSoundRepeat still waiting out its one-second delay before the player is
        // destroyed.
        mainHandler.removeCallbacksAndMessages(null);
        if (soundPlayer != null) {
            soundPlayer.destroy();
        }
    }

    /**
     * 停止配网
     */
    private void showCancelDialog() {
        TgLogger.infoWithProcess(ApConnectActivity.TAG, "[btnBackClick]");
        // The dialog is built once and reused; on later calls it is cancelled first and then shown
        // again.
        if (cancelDialog == null) {
            cancelDialog = new CustomDialog(this).useCustomLayout()
                    .setTitle(R.string.cancel_deivce_add_network)
                    .setMessage(R.string.cancle_deivce_add_network_message)
                    .setNegativeButton(getResources().getString(R.string.confirm), this::onCancelConfirm)
                    .setPositiveButton(R.string.cancle_deivce_add_network_wait, ApConnectActivity::onCancelWait);
        } else {
            cancelDialog.cancel();
        }
        cancelDialog.show();
    }

    private static void onCancelWait(View view) {
    }

    /**
     * Finishing here lets onDestroy stop the network configuration and the polling ticks.
     */
    private void onCancelConfirm(View view) {
        DeviceIntentHelper.openAddChoose(this);
        AnalyticsUtil.setPropertyNameThird(getBaseContext(), "bind_ap_new", "matching_cancel");
        finish();
    }

    /**
     * 播放铃音
     */
    private void playSoundRepeat() {
        if (soundPlayer != null) {
            soundPlayer.playUrl(SoundPrompts.getWifiConnectUrl(this), true);
        }
    }

    private void onBackClick(View view) {
        showCancelDialog();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it asks for confirmation through the same dialog as the
        // toolbar button.
        showCancelDialog();
    }

    @Override
    protected void initView() {
        progressBar = findViewById(R.id.loading_progress);
        tvProgress = findViewById(R.id.tv_progress);
        // 返回
        View btnBack = findViewById(R.id.back_toolbar);
        btnBack.setOnClickListener(this::onBackClick);
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.fragment_ap_connect);
        hideActionBar();

        initView();

        // 绑定广播
        addDeviceReceiver = new ApConnectActivity.AddDeviceReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("add_device");
        // Registered here and unregistered in onDestroy; the two must stay paired. Not exported, as
        // only this app's SocketIoService sends it; the flag exists from Android 13 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(addDeviceReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(addDeviceReceiver, filter);
        }

        // The start time stored here pairs with the matchEndTime that updateDeviceRecord writes on
        // success or failure.
        AddDeviceInfo addDeviceInfo = AddDeviceStore.getInstance().getDeviceInfo();
        if (addDeviceInfo != null) {
            addDeviceInfo.matchStartTime = System.currentTimeMillis();
            AddDeviceStore.getInstance().saveDeviceInfo(addDeviceInfo);
        }

        //设备类型
        AnalyticsUtil.setPropertyNameSecond(getBaseContext(), "bind_ap_new", "matching");
        Intent intent = getIntent();
        deviceType = intent.getStringExtra("ApSetWifiActivity_EXT_DEVICE_TYPE");
        // Lock-bell devices get no prompt sound.
        if (DeviceTypeHelper.isLockBell(deviceType)) {
            playSound = false;
        }

        String deviceWifi = intent.getStringExtra("ApSetWifiActivity_uuid");
        if (!StringUtils.isEmpty(deviceWifi)) {
            // Every occurrence of the prefix is removed, leaving the uuid used as a fallback when
            // no match result supplies one.
            uuidFromIntent = deviceWifi.replaceAll(WifiScanPrefix.INSTANCE.getPrefixWithUnderscore(), "");
        }

        final String deviceWifiPwd = intent.getStringExtra("ApSetWifiActivity_hotspot_pwd");
        final String deviceWifiCapabilities = intent.getStringExtra("ApSetWifiActivity_hotspot_capabilities");
        final String wifi = intent.getStringExtra("ApSetWifiActivity_wifi");
        final String pwd = intent.getStringExtra("ApSetWifiActivity_pwd");
        final boolean isBatteryDevice = intent.getBooleanExtra("ApSetWifiActivity_battery_device", false);
        // The first tick is scheduled before configuration starts, so the timeout counts from this
        // point.
        eventHandler.sendEmptyMessageDelayed(EVENT_MATCH_POLLING, POLLING_INTERVAL_MS);

        int userId = PreferenceUtils.getInt(this, "pre_user_id");

        TgLogger.infoWithProcess(ApConnectActivity.TAG, "[onCreate] deviceWifi = " + deviceWifi);
        // Passwords are logged only as a mask, or as an empty string when none was given.
        TgLogger.infoWithProcess(ApConnectActivity.TAG, "[onCreate] deviceWifiPwd = " + (TextUtils.isEmpty(deviceWifiPwd) ? "" : "******"));
        TgLogger.infoWithProcess(ApConnectActivity.TAG, "[onCreate] deviceWifiCapabilities = " + deviceWifiCapabilities);
        TgLogger.infoWithProcess(ApConnectActivity.TAG,
                "[onCreate] deviceType = " + deviceType);
        TgLogger.infoWithProcess(ApConnectActivity.TAG, "[onCreate] wifi = " + wifi);
        TgLogger.infoWithProcess(ApConnectActivity.TAG, "[onCreate] pwd = " + (TextUtils.isEmpty(pwd) ? "" : "******"));
        TgLogger.infoWithProcess(ApConnectActivity.TAG, "[onCreate] isBatteryDevice = " + isBatteryDevice);
        TgLogger.infoWithProcess(ApConnectActivity.TAG, "[onCreate] userId = " + userId);
        (networkConfigure = DeviceApNetworkConfigure.create(ApConnectActivity.this,
                        userId,
                        deviceWifi,
                        deviceWifiPwd,
                        wifi,
                        pwd,
                        new DeviceApNetworkConfigure.ConfigureCallback() {

                            @Override
                            public void onSuccess(String token) {
                                TgLogger.infoWithProcess(TAG,
                                        "[DeviceApNetworkConfigure][onSuccess] bindToken = " + token);
                                // Storing the token is all that happens here; the next tick whose
                                // count is a multiple of five sends it to the server.
                                bindToken = token;

                            }

                            @Override
                            public void onFailed(int errorCode) {
                                TgLogger.infoWithProcess(TAG,
                                        "[DeviceApNetworkConfigure][onFailed] errorCode = " + errorCode);
                                // Pending ticks are dropped so no further query or countdown runs
                                // before the failure page opens.
                                eventHandler.removeCallbacksAndMessages(null);
                                eventHandler.sendEmptyMessage(EVENT_CONNECT_ERR);
                            }
                        }))
                .setAppToken(isBatteryDevice ? "YOUR_APP_TOKEN" : "");

        // Called after setAppToken has been applied; from here the configure callbacks and the
        // ticks drive the flow.
        networkConfigure.start();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TgLogger.infoWithProcess(ApConnectActivity.TAG, "[onDestroy]");
        unregisterReceiver(addDeviceReceiver);
        // Clearing the handler keeps ticks or a pending EVENT_SET_NAME from running after the
        // activity is destroyed.
        eventHandler.removeCallbacksAndMessages(null);
        // Stops the hotspot configuration even when pairing is still in progress.
        networkConfigure.stop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        TgLogger.infoWithProcess(ApConnectActivity.TAG, "[onPause]");
        // Sound plays only while the screen is in front.
        stopSound();
    }

    @Override
    protected void onResume() {
        super.onResume();
        TgLogger.infoWithProcess(ApConnectActivity.TAG, "[onResume] isError = " + isError);
        TgLogger.infoWithProcess(ApConnectActivity.TAG, "[onResume] isAddSuccess = " + isAddSuccess);
        // If an outcome was already reached, its page is opened again; otherwise pairing is still
        // running and the sound restarts.
        if (isError) {
            onConnectError();
        } else if (isAddSuccess) {
            goToSetName();
        } else {
            startSound();
        }

    }

    /**
     * 配网失败
     */
    private void onConnectError() {
        TgLogger.infoWithProcess(ApConnectActivity.TAG, "[connectError]");
        updateDeviceRecord();
        // Prefers the uuid from the match result and falls back to the one parsed from the intent.
        DeviceIntentHelper.openAddFailedWithoutBluetooth(this, null, TextUtils.isEmpty(deviceUuid) ? uuidFromIntent : deviceUuid, true);
        finish();
    }

    /**
     * 去设置名称
     */
    private void goToSetName() {
        TgLogger.infoWithProcess(ApConnectActivity.TAG, "[setDeviceName]");
        // Closes the cancel dialog in case success arrived while it was showing.
        if (cancelDialog != null) {
            cancelDialog.cancel();
        }
        updateDeviceRecord();
        Intent intent = new Intent(getBaseContext(), ApSetNameActivity.class);
        //设备类型
        intent.putExtra("device_type", deviceType);
        //uuid
        intent.putExtra("device_uuid", TextUtils.isEmpty(deviceUuid) ? uuidFromIntent : deviceUuid);
        //设备id
        intent.putExtra("device_id", deviceId);
        startActivity(intent);
        finish();
    }

    private void updateDeviceRecord() {
        AddDeviceInfo addDeviceInfo = AddDeviceStore.getInstance().getDeviceInfo();
        if (addDeviceInfo != null) {
            addDeviceInfo.matchEndTime = System.currentTimeMillis();
            // deviceUuid is still null here when no match result arrived, for example on success
            // by broadcast or on timeout.
            addDeviceInfo.uuid = deviceUuid;
            AddDeviceStore.getInstance().saveDeviceInfo(addDeviceInfo);
        }
    }

    /**
     * 开始铃音
     */
    private void startSound() {
        TgLogger.infoWithProcess(ApConnectActivity.TAG, "[playSound] playSound = " + playSound);
        if (!playSound) {
            return;
        }
        // An older player is destroyed before a new instance is taken, and playback begins one
        // second later through mainHandler.
        if (soundPlayer != null) {
            soundPlayer.destroy();
        }
        soundPlayer = SoundPlayerManager.getInstance(this);
        mainHandler.postDelayed(this::playSoundRepeat, 1000);
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    private class AddDeviceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            TgLogger.infoWithProcess(ApConnectActivity.TAG, "[AddDeviceBroadCastReceiver] action = " + action);
            if (action.equals("add_device")) {
                // A missing extra reads as 0 and is ignored by the check below.
                deviceId = intent.getLongExtra("ext_device_id", 0);
                TgLogger.infoWithProcess(ApConnectActivity.TAG, "[AddDeviceBroadCastReceiver] deviceID = " + deviceId);
                if (deviceId > 0) {
                    // Only the first success posts EVENT_SET_NAME, and removing any queued copy
                    // first keeps a single one pending. Polling ticks are not removed here but
                    // stop rescheduling once isAddSuccess is set.
                    if (!isError && !isAddSuccess) {
                        eventHandler.removeMessages(EVENT_SET_NAME);
                        eventHandler.sendEmptyMessage(EVENT_SET_NAME);
                        isAddSuccess = true;
                    }
                }
            }
        }
    }

    /**
     * 请求服务器，记录
     */
    private void requestMatching() {
        TgLogger.infoWithProcess(TAG, "[matching] : " + bindToken + ", loginStatusOutOfDate = " + loginStatusOutOfDate);
        // Once a login error has been seen, no further queries go out.
        if (loginStatusOutOfDate) {
            TgLogger.infoWithProcess(TAG, "matching: but login status out-of-date, ignore !");
            return;
        }

        TgLogger.infoWithProcess(TAG, "[matching]: isAddSuccess " + isAddSuccess);
        TgLogger.infoWithProcess(TAG, "[matching]: bindToken " + bindToken);
        if (!isAddSuccess && !StringUtils.isEmpty(bindToken)) {
            TgLogger.infoWithProcess(TAG, "[matching]: sent.");
            DeviceMatchQuery.getInstance().queryDeviceMatch(bindToken, new DeviceMatchQuery.MatchCallback() {
                @Override
                public void onSuccess(DeviceMatchBean deviceMatchBean) {
                    // A reply that arrives after a login error is dropped.
                    if (loginStatusOutOfDate) {
                        TgLogger.infoWithProcess(TAG, "[matching][onSuccess] but login status out-of-date, ignore !");
                        return;
                    }

                    TgLogger.infoWithProcess(TAG,
                            "[matching][onSuccess] matching : " + bindToken + ", isAddSuccess = " + isAddSuccess);
                    if (!isAddSuccess) {
                        deviceId = deviceMatchBean.getId();
                        deviceUuid = deviceMatchBean.getUuid();
                        TgLogger.infoWithProcess(TAG,
                                "[matching][onSuccess] deviceID = " + deviceId);
                        TgLogger.infoWithProcess(TAG,
                                "[matching][onSuccess] uuid = " + deviceUuid);

                        TgLogger.infoWithProcess(TAG,
                                "[matching][onSuccess] online = " + deviceMatchBean.getIs_online());

                        // All pending ticks are cleared before EVENT_SET_NAME is posted, which
                        // ends polling.
                        eventHandler.removeCallbacksAndMessages(null);
                        eventHandler.sendEmptyMessage(EVENT_SET_NAME);
                        isAddSuccess = true;
                        // A device matched while offline still goes on to naming, with a notice
                        // that it will come online later.
                        if (deviceMatchBean.getIs_online() == 0) {
                            Toast.makeText(getBaseContext(), R.string.device_app_succeed_wait_online, Toast.LENGTH_LONG).show();
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String error) {
                    TgLogger.infoWithProcess(TAG, "[onError] errorCode = " + errorCode);
                    TgLogger.infoWithProcess(TAG, "[onError] errorMsg = " + error);
                    String loginNeedText = AppContextHolder.getAppContext().getResources().getString(R.string.login_error_tips_need_login);
                    // Login expiry is detected by comparing the error text with the localized
                    // string. Other errors leave polling running. Here ticks stop and the error
                    // page opens.
                    if (error != null && error.equals(loginNeedText)) {
                        loginStatusOutOfDate = true;
                        isError = true;
                        eventHandler.removeCallbacksAndMessages(null);
                        eventHandler.sendEmptyMessage(EVENT_CONNECT_ERR);
                        TgLogger.infoWithProcess(TAG, "[onError] login error");
                    }
                }
            });
        }
    }
}
