/*
 * Waits for a device that was just given network settings to report that it is bound, then moves
 * on to naming it or to a failure page. onCreate reads the bind token and other extras, and a
 * main-thread handler then ticks once a second. Every fifth tick it asks DeviceMatchQuery for a
 * match and it updates a countdown ring, until a match response, a broadcast with a positive
 * device id, or 150 ticks. Either success source sets isAddSuccess and posts MSG_BIND_SUCCESS,
 * which saves the Wi-Fi credentials to ObjectBox and opens ApSetNameActivity. Navigation happens
 * only while isForeground is true, and onResume replays a pending success or timeout; a voice
 * prompt plays while visible unless the intent turns it off.
 */
package com.tg.app.activity.device.add;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import com.base.BaseActivity;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.module.add.match.DeviceMatchQuery;
import com.brirolin.module.core.wifi.scan.BizWiFiUtil;
import com.brirolin.module.core.wifi.scan.WifiScanHolder;
import com.brirolin.module.core.wifi.scan.WifiToolkit;
import com.tg.app.R;
import com.tg.app.bean.WifiItem;
import com.tg.app.bean.WifiItem_;
import com.tg.app.helper.DeviceIntentHelper;
import com.tg.app.util.AnalyticsUtil;
import com.tg.app.util.ObjectBoxUtil;
import com.tg.app.view.CustomCircleProgressBar;
import com.tg.appcommon.android.PermissionDialogs;
import com.tg.appcommon.android.SoundPlayerManager;
import com.tg.appcommon.android.SoundPrompts;
import com.tg.appcommon.android.TgLogger;
import com.tg.appcommon.android.ToastUtils;
import com.tg.data.http.entity.DeviceMatchBean;

import io.objectbox.Box;

import adddevice.AddDeviceInfo;
import adddevice.AddDeviceStore;

public class ApConnectActivityEx extends BaseActivity {
    public static final String TAG = "ApConnectActivityEx";
    public static final String EXT_FROM_CONNECT = "ext_from_connect";
    public static final String BIND_TOKEN = "bind_token";
    public static final String EXT_BIND_START_TIMES = "ext_bind_statr_times";
    public static final String EXT_PLAY_SOUND = "EXT_PLAY_SOUND";

    // 超过该秒数显示连接提示，总倒计时为其5倍
    public static final int TIP_SECONDS = 30;

    /**
     * Replaced in onCreate by the EXT_FROM_CONNECT extra, which may be null; only the value "wifi"
     * runs the match-start and scan setup, and "device_bluetooth" changes the flag passed to the
     * failure page.
     */
    private String connectFrom = "wifi";
    private final boolean reservedFlag = false;
    private static final int MSG_QUERY_MATCH = 0;
    public static final int MSG_BIND_SUCCESS = 1;
    private String bindToken;
    private AddDeviceReceiver addDeviceReceiver;

    private long deviceId;
    private boolean isAddSuccess = false;
    private String deviceUuid;
    private String deviceType = "wifi";
    /**
     * Seconds elapsed in the wait; it drives the query cadence (every fifth value), the countdown
     * label (150 minus it), the progress value and the tip, which shows from 30 on.
     */
    private int tickCount = 0;
    /**
     * Set once 150 ticks pass; makes onResume go to the failure page and makes the broadcast
     * receiver ignore a late success.
     */
    private boolean isTimeout = false;
    /**
     * True between onResume and onPause; the two navigation methods return early when it is false,
     * so nothing is started from the background and onResume retries instead.
     */
    private boolean isForeground = false;

    private SoundPlayerManager soundPlayer;
    private boolean  playSound = true;

    private CustomCircleProgressBar progressBar;
    private TextView progressText;

    private long bindStartTime; // 开始配网的时间 点击配网的时间


    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }


    /**
     * Kept apart from handler so that stopSound can clear its delayed play callback without also
     * cancelling the pending query tick.
     */
    private final Handler soundHandler = new Handler(Looper.getMainLooper());

    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_BIND_SUCCESS:
                    // Posted by the match callback and by the broadcast receiver; each removes a
                    // pending copy first, and isAddSuccess keeps a second source from posting
                    // again.
                    saveWifiAndNext();
                    break;
                case MSG_QUERY_MATCH:
                    TgLogger.debug("SelectBluetoothDeviceActivity","isAddSuccess = "+isAddSuccess);
                    // After a success no further tick is posted, so the loop ends on the next
                    // tick.
                    if (!isAddSuccess) {
                        // 循环获取绑定结果
                        if (tickCount % 5 == 0) {
                            // Queries go out on ticks 0, 5, 10 and so on up to 145, roughly every
                            // five seconds, and tick 150 sends one last query just before giving
                            // up.
                            queryDeviceMatch();
                        }
                        // 150秒结束仍未绑定成功
                        if (tickCount >= TIP_SECONDS * 5) {
                            // goToAddFailed does nothing while in the background. isTimeout is
                            // set anyway, so onResume repeats it. No further tick is posted, which
                            // ends the loop.
                            goToAddFailed();
                            isTimeout = true;
                        } else {
                            // Incremented before the view update, so on the tick that takes it
                            // from 29 to 30 the tip appears, the label reads 120 and the progress
                            // is 30.
                            tickCount++;
                            ApConnectActivityEx.this.findViewById(R.id.rl_connect_tip).setVisibility(tickCount >= TIP_SECONDS ? View.VISIBLE : View.GONE);
                            progressText.setText(String.format("%d", (TIP_SECONDS * 5) - tickCount));
                            progressBar.setProgress(tickCount);
                            // 每隔一秒调用一次
                            ApConnectActivityEx.this.handler.sendEmptyMessageDelayed(MSG_QUERY_MATCH, 1000);
                        }

                    }
                    break;
            }
        }

    };

    /**
     * Falls back to the base back handling, which skips this class's dialog override, only when
     * the title view is absent from the window.
     */
    private void closeIfTitleGone() {
        View titleView = getWindow().getDecorView().findViewById(R.id.tv_device_ap_add_title);
        if(titleView == null){
            super.onBackPressed();
            ToastUtils.showToastTextOnUi("dialog toast!!!!");
        }
    }


    /**
     * Both the toolbar back button and the system back key land here instead of closing;
     * confirming reconnects the current Wi-Fi, opens the device list and finishes, while
     * cancelling only records the click.
     */
    private void showNoticeDialog() {
        AddDeviceTracker.trackClick(TAG, "back_toolbar");
        PermissionDialogs.showResIdDialog(this, R.string.notice_4g_car, R.string.confirm_to_add_4g_car, R.string.confirm, R.string.cancle_add_4g_car, this::onDialogConfirm, ApConnectActivityEx::onDialogCancel);
    }

    private void playSoundRepeat() {
        if (soundPlayer != null) {
            String url = SoundPrompts.getWifiConnectUrl(this);
            soundPlayer.playUrl(url, true);
        }
    }


    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void checkNetworkError() {
        // Logs the network name from the intent but writes a mask in place of the password.
        TgLogger.debugLegacy(TAG + "checkNetworkError name " + getIntent().getStringExtra("wifi_network") + "pwd = ***");
        BizWiFiUtil.reconnectCurrentWifi();
    }


    private static void onDialogCancel(View view) {
        TgLogger.debugLegacy("v id =" + view.getId());
        AddDeviceTracker.trackClick(TAG, "dialog_cancel_btn");
        
    }

    private void onDialogConfirm(View view) {
        AddDeviceTracker.trackClick(TAG, "dialog_confirm_btn");
        BizWiFiUtil.reconnectCurrentWifi();
        DeviceIntentHelper.openDeviceList(this);
        finish();
    }

    /**
     * Skipped when playSound is false, because startSound then never created a player; otherwise
     * it drops a delayed start that has not run yet and destroys the player.
     */
    private void stopSound() {
        if (!playSound) {
            return;
        }
        soundHandler.removeCallbacksAndMessages(null);

        if (soundPlayer != null) {
            soundPlayer.destroy();
        }
    }



    /**
     * Destroys any earlier player before getting a new one so that repeated resumes do not leave
     * several players; playback begins after one second, which a pause before then cancels.
     */
    private void startSound() {
        if (!playSound) {
            return;
        }

        if (soundPlayer != null) {
            soundPlayer.destroy();
        }

        soundPlayer = SoundPlayerManager.getInstance(this);
        soundHandler.postDelayed(() -> {
            playSoundRepeat();
        }, 1000);
    }

    /**
     * Records the match end, opens the failure page and finishes so that back does not return to
     * the countdown.
     */
    private void goToAddFailed() {
        if (!isForeground) {
            return;
        }
        updateTaskRecord();
        DeviceIntentHelper.openAddFailed(this, null, deviceUuid, false, StringUtils.equalsSafe(connectFrom, "device_bluetooth"));
        finish(); // 此页面已结束
    }

    /**
     * Stamps the shared add-device record with the end time and the current uuid, either the
     * intent's wifi_uuid or one from a match response; does nothing when no record exists.
     */
    private void updateTaskRecord() {
        AddDeviceInfo record = AddDeviceStore.getInstance().getDeviceInfo();
        if (record == null) {
            return;
        }
        record.matchEndTime = System.currentTimeMillis();
        record.uuid = this.deviceUuid;
        AddDeviceStore.getInstance().saveDeviceInfo(record);
    }

    private void queryDeviceMatch() {
        TgLogger.debug("SelectBluetoothDeviceActivity","ApConnectActivityEx matching" + bindToken+", isAddSuccess = "+isAddSuccess);
        if (!isAddSuccess) {
            DeviceMatchQuery.getInstance().queryDeviceMatch(bindToken, new DeviceMatchQuery.MatchCallback() {
                @Override
                public void onSuccess(DeviceMatchBean response) {
                    // Checked again because a new query goes out every five seconds and an earlier
                    // response may already have succeeded; only the first success copies its type,
                    // id and uuid.
                    if(!isAddSuccess) {
                        // An empty type from the response keeps the earlier value, "wifi" by
                        // default.
                        if (!TextUtils.isEmpty(response.getDevice_type())) {
                            ApConnectActivityEx.this.deviceType = response.getDevice_type();
                        }
                        ApConnectActivityEx.this.deviceId = response.getId();
                        ApConnectActivityEx.this.deviceUuid = response.getUuid();
                        TgLogger.infoWithProcess("SelectBluetoothDeviceActivity","DeviceMatchQuery  uuid:" + deviceUuid);

                        ApConnectActivityEx.this.handler.removeMessages(MSG_BIND_SUCCESS);
                        ApConnectActivityEx.this.handler.sendEmptyMessage(MSG_BIND_SUCCESS);
                        ApConnectActivityEx.this.isAddSuccess = true;
                        // A response with is_online equal to 0 adds a long toast; the move to the
                        // next page still happens.
                        if (response.getIs_online() == 0) {
                            Toast.makeText(ApConnectActivityEx.this.getBaseContext(), R.string.device_app_succeed_wait_online, Toast.LENGTH_LONG).show();
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    // Errors are only logged; the tick loop keeps querying on its schedule until
                    // success or timeout.
                    TgLogger.infoWithProcess("SelectBluetoothDeviceActivity","[onError] errorCode = " + errorCode + ", errorMsg = " + errorMsg);
                }
            });
        }
    }

    /**
     * Returns in the background; since isAddSuccess stays true, onResume calls it again later.
     */
    private void saveWifiAndNext() {
        if (!isForeground) {
            return;
        }
        updateTaskRecord();
        String wifiName = getIntent().getStringExtra("wifi_network");
        String wifiPwd = getIntent().getStringExtra("wifi_network_pwd");
        WifiItem wifiItem = new WifiItem(wifiName, wifiPwd);
        TgLogger.debugLegacy("name = " + wifiName + ",pwd = ***");
        // 保存wifi到数据库
        if (!StringUtils.isEmpty(wifiName) && !StringUtils.isEmpty(wifiPwd)) {
            Box<WifiItem> wifiItemBox = ObjectBoxUtil.getWifiItemBox();
            if (wifiItemBox != null) {
                WifiItem savedItem = wifiItemBox.query().equal(WifiItem_.uuid, wifiName).build().findFirst();
                if (savedItem == null) {
                    TgLogger.debugLegacy("item.name = " + wifiItem.uuid + ",pwd = ***");
                    wifiItemBox.put(wifiItem);

                } else {
                    savedItem.password = wifiPwd;
                    TgLogger.debugLegacy("wifiItem.name = " + savedItem.uuid + ",pwd = ***");
                    wifiItemBox.put(savedItem);
                }
            }
        }
        // The duration counts from bindStartTime, the intent's start time, or the time onCreate
        // ran when that extra is absent.
        AddDeviceTracker.trackTimes(TAG, "bind_device", System.currentTimeMillis() - bindStartTime);
        BizWiFiUtil.reconnectCurrentWifi();

        Intent intent = new Intent(getBaseContext(), ApSetNameActivity.class);
        // deviceUuid may still be the intent's wifi_uuid when only the broadcast reported success,
        // since the broadcast carries just a device id.
        intent.putExtra("device_id", deviceId);
        intent.putExtra("device_uuid", deviceUuid);
        intent.putExtra("device_type", deviceType);
        startActivity(intent);
        finish();

    }

    @Override
    protected void initView() {
        progressBar = findViewById(R.id.loading_progress);
        progressText = findViewById(R.id.tv_progress);
        findViewById(R.id.back_toolbar).setOnClickListener(this::onBackClicked);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on through the wait of up to 150 seconds.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Must come before setContentView, since window features cannot be requested once content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fragment_ap_connect_new);
        hideActionBar();
        // Runs after setContentView because it looks up views in that layout.
        initView();
        addDeviceReceiver = new AddDeviceReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("add_device");
        // Not exported, so only broadcasts from this app reach the receiver; the flag exists
        // from Android 13 on, older versions register without it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(addDeviceReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(addDeviceReceiver, filter);
        }
        playSound = getIntent().getBooleanExtra(EXT_PLAY_SOUND, true);
        connectFrom = getIntent().getStringExtra(EXT_FROM_CONNECT);
        bindToken = getIntent().getStringExtra(BIND_TOKEN);
        bindStartTime = getIntent().getLongExtra(EXT_BIND_START_TIMES,System.currentTimeMillis());
        deviceUuid = getIntent().getStringExtra("wifi_uuid");
        // The first tick runs one second later with tickCount 0, which sends the first query.
        handler.sendEmptyMessageDelayed(MSG_QUERY_MATCH, 1000);
        TgLogger.infoWithProcess("SelectBluetoothDeviceActivity","mUUID:" + deviceUuid);

        if (connectFrom != null) {
            if (connectFrom.equals("wifi")) {
                AddDeviceInfo record = AddDeviceStore.getInstance().getDeviceInfo();
                if (record != null) {
                    record.matchStartTime = System.currentTimeMillis();
                    AddDeviceStore.getInstance().saveDeviceInfo(record);
                }
                AnalyticsUtil.setPropertyNameSecond(getBaseContext(), "bind_ap_new", "matching");
                TgLogger.debugLegacy("ApConnectActivityExwifi ====  " + WifiToolkit.getCurrentSsid());

                WifiScanHolder.getInstance().startWifiScan(this);

                WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                // Also asks the system Wi-Fi manager for a scan, but only when Wi-Fi is enabled.
                if(wm.isWifiEnabled()) wm.startScan();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing all messages stops the tick loop and any pending success message from running
        // after destroy.
        unregisterReceiver(addDeviceReceiver);
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isForeground = false;
        TgLogger.infoWithProcess("ApConnectActivityEx","onPause");
        stopSound();
    }

    @Override
    protected void onResume() {
        super.onResume();
        TgLogger.infoWithProcess("ApConnectActivityEx","onResume");
        isForeground = true;
        // A timeout takes priority over a success that arrived while the page was in the
        // background.
        if (isTimeout) {
            goToAddFailed();
        } else if (isAddSuccess) {
            saveWifiAndNext();
        }
        // Sound restarts on every resume, after the navigation check, and is stopped again in
        // onPause.
        startSound();
    }

    private void onBackClicked(View view) {
        showNoticeDialog();
    }

    @Override
    public void onBackPressed() {
        showNoticeDialog();
    }


    private class AddDeviceReceiver extends BroadcastReceiver {
        private AddDeviceReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("add_device")) {
                ApConnectActivityEx.this.deviceId = intent.getLongExtra("ext_device_id", 0);
                // deviceId is written before this check, so even an ignored broadcast changes it;
                // a missing id reads as 0 and is ignored, as is any broadcast after timeout or
                // success.
                if (ApConnectActivityEx.this.deviceId <= 0 || ApConnectActivityEx.this.isTimeout || ApConnectActivityEx.this.isAddSuccess) {
                    return;
                }
                ApConnectActivityEx.this.handler.removeMessages(ApConnectActivityEx.MSG_BIND_SUCCESS);
                ApConnectActivityEx.this.handler.sendEmptyMessage(ApConnectActivityEx.MSG_BIND_SUCCESS);
                ApConnectActivityEx.this.isAddSuccess = true;
            }
        }
    }

}
