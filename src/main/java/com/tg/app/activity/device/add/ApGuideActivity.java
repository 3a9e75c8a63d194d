/*
 * Shows the reset guide for adding a device in access-point mode, then hands off to the next setup
 * screen once the user confirms the reset. onCreate reads the guide type and device type from the
 * intent, and initView builds one guide view from them: the doorbell view for doorbell device
 * types, the lock-bell view for TYPE_LOCK_BELL, and the normal view otherwise. Each view's
 * listener start() opens the following screen and finishes this one. onResume checks the network
 * and Wi-Fi state, starts a scan and queues a voice prompt through startPrompt, while onPause
 * cancels and releases the prompt through stopPrompt.
 */
package com.tg.app.activity.device.add;

import callbacks.Listener;
import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.base.BaseActivity;
import com.brirolin.module.core.wifi.scan.WifiScanHolder;
import com.brirolin.module.device.type.doorbell.DoorbellGuideView;
import com.tg.app.R;
import com.tg.app.helper.DeviceIntentHelper;
import com.tg.app.util.AnalyticsUtil;
import com.tg.appcommon.android.PermissionDialogs;
import com.tg.appcommon.android.SoundPlayerManager;
import com.tg.appcommon.android.SoundPrompts;
import com.tg.data.helper.DeviceTypeHelper;

import java.util.HashMap;

public class ApGuideActivity extends BaseActivity {


    public static final String TAG = "ApGuideActivityTAG";

    /**
     * Values of EXTRA_AP_GUIDE_TYPE; a missing extra reads as 0, which matches none of them.
     */
    public static final int TYPE_NORMAL_AP = 1;
    public static final int TYPE_LOCK_BELL = 2;
    public static final int TYPE_DOORBELL = 3;
    public static final String EXTRA_AP_GUIDE_TYPE = "ap_guide_type";
    /**
     * At most one of these three views is built. normalGuideView stays null for the doorbell and
     * lock-bell screens, and onResume relies on that to decide whether a prompt plays.
     */
    private NormalApGuideView normalGuideView;
    private AddLockBellGuideView lockBellGuideView;
    private DoorbellGuideView doorbellGuideView;

    private int guideType;
    private SoundPlayerManager soundPlayer;
    /**
     * Bound to the main looper, so delayed prompts run on the UI thread and stopPrompt can cancel
     * all of them with one call.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Read from the "device_type" extra; it selects the doorbell branch and is forwarded to
     * ApSetWifiActivityEx.
     */
    private String deviceType;

    /**
     * Releases any earlier player before taking a new one. The prompt starts after 1000 ms on
     * the main handler, so stopPrompt can still cancel it if the screen pauses first.
     */
    private void startPrompt(String url) {
        if (soundPlayer != null) {
            soundPlayer.destroy();
        }
        soundPlayer = SoundPlayerManager.getInstance(this);
        handler.postDelayed(() -> {
            playPrompt(url);
        }, 1000);
    }

    /**
     * Forwards only the "ApSetWifiActivity_EXT_DEVICE_TYPE" extra, which is a different key from
     * the "device_type" value held in the field, and the local variable shadows that field.
     * Finishing means Back from the device list does not return to this guide.
     */
    private void openApDeviceList() {
        Intent intent = new Intent(this.getBaseContext(), ApDeviceListActivity.class);
        String deviceType = getIntent().getStringExtra("ApSetWifiActivity_EXT_DEVICE_TYPE");
        intent.putExtra("ApSetWifiActivity_EXT_DEVICE_TYPE", deviceType);
        startActivity(intent);
        finish();
    }

    private void stopPrompt() {
        // A null token clears every pending callback, so a delayed playPrompt cannot fire after
        // release.
        handler.removeCallbacksAndMessages(null);
        if (soundPlayer != null) {
            soundPlayer.destroy();
        }
    }

    private void playPrompt(String url) {
        if (soundPlayer != null) {
            soundPlayer.playUrl(url, true);
        }
    }

    @Override
    protected void initView() {
        RelativeLayout rootLayout = findViewById(R.id.root);
        // The device type takes precedence over guideType: a doorbell gets this view whatever type
        // was passed, and the early return leaves the other two views null.
        if (DeviceTypeHelper.isDoorBell(this.deviceType)) {
            doorbellGuideView = new DoorbellGuideView(this);
            doorbellGuideView.setOnApResetFinishListener(new Listener() {
                @Override
                public void start() {
                    // With the after-scan flag on, doorbells go to the device list like the other
                    // types; otherwise they skip it and open the Wi-Fi setup screen directly.
                    if (DeviceProgressFragment.isApAfterScanEnabled()) {
                        openApDeviceList();
                    } else {
                        Intent intent = new Intent(ApGuideActivity.this, ApSetWifiActivityEx.class);
                        intent.putExtra("device_type", deviceType);
                        // An absent intent gives an empty wifi_uuid rather than null.
                        intent.putExtra("wifi_uuid", ApGuideActivity.this.getIntent() != null ? ApGuideActivity.this.getIntent().getStringExtra("wifi_uuid") : "");
                        startActivity(intent);
                        finish();
                    }
                }

                @Override
                public void stop() {
                }
            });
            rootLayout.addView(doorbellGuideView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT));
            return;
        }
        if (guideType == TYPE_LOCK_BELL) {
            lockBellGuideView = new AddLockBellGuideView(this);
            lockBellGuideView.setOnApResetFinishListener(new Listener() {
                @Override
                public void start() {
                    openApDeviceList();
                }

                @Override
                public void stop() {
                }
            });

            rootLayout.addView(lockBellGuideView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT));

        } else {
            normalGuideView = new NormalApGuideView(this);
            normalGuideView.setOnApResetFinishListener(new Listener() {
                @Override
                public void start() {
                    openApDeviceList();
                }

                @Override
                public void stop() {
                    // Stopping the normal guide queues the reset prompt again, with the same 1000
                    // ms delay.
                    startPrompt(SoundPrompts.getWifiResetUrl(ApGuideActivity.this));
                }
            });
            rootLayout.addView(normalGuideView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT));

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // LocationGrantGuideActivity is started from onCreate when fine location is not granted,
        // and its result arrives here.
        if (requestCode == LocationGrantGuideActivity.REQUEST_CODE) {
            // Backing out of the launched screen also closes this one.
            if (resultCode == RESULT_CANCELED) {
                finish();
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fragment_ap_guide);
        hideActionBar();

        // Both extras must be read before initView, which branches on them. For example, with no
        // guide-type extra the value is 0, so a non-doorbell device gets the normal view, but
        // onResume treats 0 as not TYPE_NORMAL_AP and queues the power prompt instead of the reset
        // prompt.
        guideType = getIntent().getIntExtra(EXTRA_AP_GUIDE_TYPE, 0);
        deviceType = getIntent().getStringExtra("device_type");

        initView();
        HashMap<String, String> logEvent = new HashMap<>();
        logEvent.put("mode", "bind_app");
        logEvent.put("event", "bind_start");
        AnalyticsUtil.uploadLog(logEvent);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            LocationGrantGuideActivity.start(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels a prompt still waiting on its delay as well as one already playing, so audio
        // does not go on after the screen leaves the foreground.
        stopPrompt();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without a network connection the GPS dialog is shown and Wi-Fi is not checked; with
        // Wi-Fi switched off the Wi-Fi dialog is shown and no scan starts.
        if (WifiScanHolder.getInstance().isNetworkConnected(this)) {
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
            if (!wifiManager.isWifiEnabled()) {
                PermissionDialogs.showWifiDialog(DeviceIntentHelper.getSafeContext(this));
            } else {
                wifiManager.startScan();
            }
        } else {
            PermissionDialogs.showGpsDialog(this);
        }

        // The prompt needs fine location. Without it the guide still shows but stays silent, and
        // the onResume that follows a grant starts the prompt.
        boolean hasLocationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (guideType == TYPE_NORMAL_AP) {
            if (this.normalGuideView != null) {
                this.normalGuideView.showResetGuide();
            }
            // instanceof is also false for null, so this plays only when initView built the normal
            // view.
            if (hasLocationPermission && normalGuideView instanceof NormalApGuideView) {
                startPrompt(SoundPrompts.getWifiResetUrl(this));
            }
        } else {
            // This branch covers every other guide type. normalGuideView is null for doorbells and
            // for TYPE_LOCK_BELL, so the power prompt plays only for a non-doorbell device whose
            // type is neither TYPE_NORMAL_AP nor TYPE_LOCK_BELL, such as 0.
            if (hasLocationPermission && normalGuideView instanceof NormalApGuideView) {
                startPrompt(SoundPrompts.getWifiPowerUrl(this));
            }
        }
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

}
