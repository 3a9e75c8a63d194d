/*
 * Hosts the app's home screen, reachable through its router URL. onCreate logs the login state,
 * sets the WebRTC id, and picks a home layout style from resources or customization preferences.
 * It then shows either DeviceListFragment or HomeFragment in child_container, so only one of the
 * two fragment fields is set. Later activity results, new intents, restarts and back-key presses
 * are forwarded to whichever fragment exists. It also reports the log directory size, shows the
 * network recording notification, requests push binding and logs notification channels.
 */
package com.tg.app.activity.device;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.base.BaseActivity;
import com.brirolin.ai.core.router.annotations.Destination;
import com.brirolin.base.toolkit.PreferenceUtils;
import com.brirolin.base.toolkit.StatusBarUtils;
import com.brirolin.feature.development.toolkit.NetworkRecordNotifier;
import com.brirolin.module.camera.hub.CameraHub;
import com.brirolin.module.log.XLogProxy;
import com.tg.app.R;
import com.tg.app.activity.device.list.DeviceListFragment;
import com.tg.app.activity.device.list.HomeFragment;
import com.tg.app.activity.device.list.ListConstants;
import com.tg.appcommon.android.LayoutCustomPrefs;
import com.tg.appcommon.android.PermissionHelper;
import com.tg.appcommon.android.TgLogger;
import com.tg.loginex.helper.LoginHelper;
import com.tg.push.initialization.MessagePush;

import java.util.List;

import app.analytics.AnalyticsEventNames;
import app.analytics.BizEventReporter;

@Destination(url = "router://brirolin-ai/device/home", description = "首页")
public class DeviceListActivity extends BaseActivity implements ListConstants {
    /**
     * This style value selects DeviceListFragment; any other value selects HomeFragment.
     */
    private static final int LAYOUT_STYLE_STANDARD = 1;
    private static final String TAG = "DeviceListActivityTAG";
    private DeviceListFragment deviceListFragment;
    private HomeFragment homeFragment;
    public static final String ACTION_UPDATE_LIST = "action_update_list";
    public static final String EXT_NOTIFICATION_UUID = "ext_notification_uuid";
    /**
     * Used by DeviceBusinessActivity when it starts DeviceUpdateActivity from this activity, so
     * the update result arrives in onActivityResult here.
     */
    public static final int DEVICE_LIST_ACTIVITY_REQUEST_CODE = 100;
    public static final String LIST_ATTR_PAGE = "page";
    public static final String LIST_ATTR_LIMIT = "limit";
    /**
     * Notification channels exist only on API 26 and above, so on older versions nothing is
     * logged.
     */
    private void logNotificationChannels(){
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        //需要api26及以上才能
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            List<NotificationChannel> channels = nm.getNotificationChannels();
            for(NotificationChannel channel :channels){
                TgLogger.infoWithProcess(TAG,"NotificationChannel channel: "+channel.getId()+
                        " name:"+channel.getName()+
                        " "+channel.getDescription());
            }
        }

    }
    /**
     * replace discards any fragment already in child_container, and commitNow attaches the new one
     * synchronously, before onCreate continues.
     */
    private void showFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.child_container, fragment);
        transaction.commitNow();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        TgLogger.infoWithProcess(TAG, "onActivityResult requestCode = " + requestCode);
        if (deviceListFragment != null) {
            deviceListFragment.onActivityResult(requestCode, resultCode, data);
        }
        if (homeFragment != null) {
            homeFragment.onActivityResult(requestCode, resultCode, data);
        }
        // DeviceBusinessActivity sets this result when car video is tapped without fine location
        // permission; here both fine and coarse location are requested.
        if (resultCode == DeviceBusinessActivity.RESULT_LOCATION_DENIED) {
            PermissionHelper permissionHelper = new PermissionHelper(this);
            permissionHelper.checkPermissionsFirst(null, null,
                    true, null, null,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION);
        }
    }

    @Override
    public void onBackPressed() {
        // Sends the task to the background instead of finishing this activity, and disconnects
        // every camera through CameraHub.
        moveTaskToBack(true);
        TgLogger.debug(TAG, "onBackPressed");
        CameraHub.getInstance().disconnectAll();
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this runs ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        TgLogger.infoWithProcess(TAG, "onCreate: list activity show ------------------------------");
        String loginChannel = LoginHelper.getLoginChannel();
        String account = PreferenceUtils.getString(this, "pre_username");
        int userId = PreferenceUtils.getInt(this, "pre_user_id");
        // The stored user id becomes the WebRTC id before either fragment is created.
        CameraHub.getInstance().setWebrtcId(userId);
        TgLogger.infoWithProcess(TAG, "onCreate: login channel " + loginChannel);
        TgLogger.infoWithProcess(TAG, "onCreate: login account " + account);
        TgLogger.infoWithProcess(TAG, "onCreate: login userId " + userId);
        StatusBarUtils.setTransparentStatusBar(this);
        hideActionBar();
        initView();
        /**
         * 判断 品牌定制的首页布局
         */
        int layoutStyle = getResources().getInteger(com.module.commonui.R.integer.layout_brirolin_global_home_page_style);
        if (LayoutCustomPrefs.isRedirectEnabled()) {
            if (LayoutCustomPrefs.isCustomizeSwitchOn(this)) {
                layoutStyle = LayoutCustomPrefs.getHomePageElement(this);
            }
        }
        setContentView(R.layout.activity_brirolin_home_container);
        // Makes the navigation bar opaque and white after the content view is set.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        getWindow().setNavigationBarColor(Color.WHITE);
        if (layoutStyle == LAYOUT_STYLE_STANDARD) {
            deviceListFragment = DeviceListFragment.newInstance(true, getIntent().getExtras());
            showFragment(deviceListFragment);
        } else {
            homeFragment = HomeFragment.newInstance(getIntent().getExtras());
            showFragment(homeFragment);
        }
        // Log-size reporting catches every Throwable, so a failure there never stops the rest of
        // onCreate.
        try {
            long sizeKb = XLogProxy.getLogSizeKb(this);
            BizEventReporter.reportEventValue(this, AnalyticsEventNames.appLogDirSizeKb, (int) sizeKb);
            TgLogger.infoWithProcess(TAG, "onCreate: log-dir-size = " + sizeKb);
        } catch (Throwable ignored) {
        }

        NetworkRecordNotifier.showRecordingNotification(this);
      
        // The binding result is only logged and does not change anything here.
        MessagePush.INSTANCE.requireBinding(getApplicationContext(), messagePushingConfiguration -> {
            TgLogger.infoWithProcess(TAG, "[onCreate][message-push-binding] ret = " + messagePushingConfiguration);
        });
       logNotificationChannels();
    }

    @Override
    protected void onDestroy() {
        TgLogger.debug("TG#", "onDestroy");
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key is first offered to the fragment; a true return consumes it. Otherwise
            // it falls through to the default key handling.
            if (deviceListFragment != null && deviceListFragment.handleBackPressed()) {
                return true;
            }
            if (null != homeFragment && homeFragment.handleBackPressed()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // New intents are passed to whichever fragment exists after being logged.
        super.onNewIntent(intent);
        TgLogger.debugLegacy("DevceListActivity onNewIntent " + intent.getExtras());
        TgLogger.infoWithProcess(TAG, "[onNewIntent] intent = " + intent);
        TgLogger.infoWithProcess(TAG, "[onNewIntent] intent.extras = " + intent.getExtras());
        if (null != homeFragment) {
            homeFragment.onNewIntent(intent);
        }
        if (null != deviceListFragment) {
            deviceListFragment.onNewIntent(intent);
        }
    }

    @Override
    protected void onRestart() {
        // On restart, HomeFragment reloads its devices, while DeviceListFragment receives its own
        // restart callback.
        super.onRestart();
        if (null != homeFragment) {
            homeFragment.refreshDevices();
        }
        if(null != deviceListFragment){
            deviceListFragment.onActivityRestart();
        }
    }
}
