/*
 * Shows the notification-related settings for one device: whether the app is exempt from battery
 * optimization, whether it may draw over other apps, and whether the banner and lock-screen steps
 * have been marked as done. onCreate reads the intent extras, finds or creates the Camera, then
 * binds the rows to click handlers. Each row's state is re-read in onResume, so changes made in
 * system settings or in the guide page show up when the user comes back. Taps either open a system
 * settings screen or open DeviceCallNotificationSettingsWebActivity with a page address, a title
 * and the preference key that records the result.
 */
package com.tg.app.activity.device.settings;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.Switch;

import com.zaldefen.view.SettingItemSwitchView;
import com.zaldefen.view.SettingItemTextViewEx;
import com.brirolin.base.toolkit.DeviceUtils;
import com.brirolin.base.toolkit.PreferenceUtils;
import com.brirolin.module.camera.hub.CameraHub;
import com.tg.app.R;
import com.tg.app.activity.base.DeviceSettingsBaseActivity;
import com.tg.app.camera.Camera;
import com.tg.app.camera.CameraCommandHelper;
import com.tg.app.helper.PermissionHelper;
import com.tg.appcommon.android.LocaleUtil;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.http.entity.NotifyDataBean;
import com.tg.data.media.OnICameraListener;

/**
 * 翻滚提醒设置页
 */
public class DeviceTumbleSettingsActivity extends DeviceSettingsBaseActivity implements OnICameraListener {
    /**
     * Intent extra name whose value is the preference key string, such as
     * "SETTINGS_notification_banner"; that same string is what updateBannerNotificationState and
     * updateLockScreenState read back.
     */
    public static final String NOTIFICATION_TYPE_KEY = "notificaion_type";
    private static final String DOORBELL_TYPE = "doorbell";

    private DeviceSettingsInfo deviceSettings;
    private DeviceItem deviceItem;
    /**
     * Taken from the DeviceItem extra when one is present, otherwise from the settings extra,
     * otherwise 0.
     */
    private long deviceId;
    private Camera camera;
    private SettingItemSwitchView ignoreBatteryItem;
    private SettingItemTextViewEx floatingWindowItem;
    private View notificationSettingsLayout;
    private SettingItemTextViewEx bannerItem;
    private SettingItemTextViewEx lockScreenItem;
    private NotifyDataBean notifyData;

    /**
     * The id from DeviceItem wins. For example, settings deviceID 5 and item id 9 give deviceId 9;
     * with neither extra the id stays 0.
     */
    private void getIntentData(){
        deviceItem =
                getIntent().getParcelableExtra("ext_device_info");
        deviceSettings = getIntent().getParcelableExtra("settings_ext_device_info");
        deviceId = deviceSettings == null ? 0 : deviceSettings.deviceID;
        if (deviceItem != null){
            deviceId = deviceItem.id;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before setContentView adds any content, which
        // is why it comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        hideActionBar();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_door_lock_tumble_setting);
        // getIntentData must run before initCamera, because initCamera builds a device from
        // deviceItem when no camera with the given uuid is registered.
        getIntentData();
        initCamera();
        initView();
        initBackButton();
    }

    @Override
    protected void initView() {

        notificationSettingsLayout = findViewById(R.id.ll_nofification_settings);
        ignoreBatteryItem = findViewById(R.id.rl_message_ignore_battery_optimized);
        floatingWindowItem = findViewById(R.id.rl_message_floating_window);
        // The whole notification block is set visible again further down on API 23 and above, so
        // the end of this method decides its final visibility.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            notificationSettingsLayout.setVisibility(View.GONE);
        }
        floatingWindowItem.setOnClickListener(this::onFloatingWindowClick);
        ignoreBatteryItem.setOnClickListener(this::onBatteryOptimizationClick);

        bannerItem = findViewById(R.id.rl_message_banner_notification);
        lockScreenItem = findViewById(R.id.rl_message_lock_screen_notification);
        // The banner and lock-screen rows are shown only when both the locale check and one of the
        // four manufacturer checks pass. These are the same checks that choose a page address
        // below.
        boolean notificationSupported = isNotificationSupported();
        bannerItem.setVisibility(notificationSupported ? View.VISIBLE : View.GONE);
        lockScreenItem.setVisibility(notificationSupported ? View.VISIBLE : View.GONE);
        bannerItem.setOnClickListener(this::onBannerClick);
        lockScreenItem.setOnClickListener(this::onLockScreenClick);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            notificationSettingsLayout.setVisibility(View.VISIBLE);
        } else {
            notificationSettingsLayout.setVisibility(View.GONE);
        }
    }

    private void requestFloatingWindowPermission(View v){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionHelper.openOverlaySettings(v.getContext());
        }
    }


    /**
     * Shows whether the system currently exempts this package from battery optimization. Below API
     * 23 there is no such query, so the switch is shown off.
     */
    private void updateBatteryOptimizationSwitch(){
        if(ignoreBatteryItem == null){
            return;
        }
        PowerManager powerManager =
                (PowerManager) getSystemService(Context.POWER_SERVICE);
        boolean battery = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            battery = powerManager.isIgnoringBatteryOptimizations(getPackageName());
        }
        ignoreBatteryItem.setChecked(battery);
    }

    private void updateFloatingWindowState(){
        if(floatingWindowItem == null){
            return;
        }
        // Green-versus-gray content text only reflects the current overlay permission; tapping the
        // row just opens the system overlay screen.
        if(PermissionHelper.hasFloatingPermission(DeviceTumbleSettingsActivity.this)){
            floatingWindowItem.setContent(getString(R.string.is_enabled));
            floatingWindowItem.setContentTextColor(getResources().getColor(R.color.global_customize_fixed_color_dark_gray));
        } else {
            floatingWindowItem.setContent(getString(R.string.is_not_enabled));
            floatingWindowItem.setContentTextColor(getResources().getColor(R.color.global_customize_fixed_color_no_setting));
        }
    }

    private void updateBannerNotificationState() {
        if (bannerItem == null) {
            return;
        }
        // This flag is read under the same key string that openBannerSettingsWeb passes to the
        // guide page. An unset preference reads as not set.
        boolean isSet = PreferenceUtils.getBoolean(DeviceTumbleSettingsActivity.this,
                "SETTINGS_notification_banner");
        if (isSet) {
            bannerItem.setContent(getString(R.string.permission_request_is_set));
            bannerItem.setContentTextColor(getResources().getColor(R.color.global_customize_fixed_color_dark_gray));
        } else {
            bannerItem.setContent(getString(R.string.permission_request_go_settings));
            bannerItem.setContentTextColor(getResources().getColor(R.color.global_customize_fixed_color_no_setting));
        }
    }

    private void updateLockScreenState() {
        if (lockScreenItem == null) {
            return;
        }
        boolean isSet = PreferenceUtils.getBoolean(DeviceTumbleSettingsActivity.this,
                "SETTINGS_notification_lock_screen");

        if (isSet) {
            lockScreenItem.setContent(getString(R.string.permission_request_is_set));
            lockScreenItem.setContentTextColor(getResources().getColor(R.color.global_customize_fixed_color_dark_gray));
        } else {
            lockScreenItem.setContent(getString(R.string.permission_request_go_settings));
            lockScreenItem.setContentTextColor(getResources().getColor(R.color.global_customize_fixed_color_no_setting));
        }
    }

    @Override
    protected void onResume() {
        // All four rows are refreshed here rather than once in onCreate, because the user may
        // change them in other screens and then return.
        super.onResume();
        if (camera != null) {
            camera.registerICameraListener(this);
        }
        updateBatteryOptimizationSwitch();
        updateFloatingWindowState();
        updateBannerNotificationState();
        updateLockScreenState();
    }


    @Override
    protected void onPause() {
        // The listener is removed while the page is in the background; onResume adds it again.
        super.onPause();
        if (camera != null) {
            camera.unregisterICameraListener(this);
        }
    }

    /**
     * Reuses a camera already known by the uuid extra. Otherwise it creates one from deviceItem,
     * registers this page and asks the device for its state.
     */
    private void initCamera() {
        String uuid = getIntent().getStringExtra("camera_ext_uuid");
        camera = CameraHub.getInstance().findCamera(uuid);
        if (camera == null) {
            camera = CameraHub.getInstance().createCamera(DeviceItem.createBasicDevice(deviceItem));
        }
        camera.registerICameraListener(this);
        CameraCommandHelper.requestDeviceState(camera);
    }


    /**
     * Neither callback uses the camera data on this page; registering only keeps the page attached
     * while the device state request runs.
     */
    @Override
    public void receiveIOCtrlData(int msgType, byte[] bytes) {

    }

    @Override
    public void receiveUpdateConnectStates(int status) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }


    private void onBatteryOptimizationClick(View v){
        toggleBatteryOptimization(v);
    }

    /**
     * Acts only when the clicked view is a Switch. If the switch reads off, it is set on right
     * away and the system list of battery optimization settings opens, but only if some activity
     * can handle that intent. If it reads on, the app asks the system directly to ignore
     * optimizations for this package. Either way the real state is shown again by
     * updateBatteryOptimizationSwitch in onResume.
     */
    private void toggleBatteryOptimization(View v) {
        if (v instanceof Switch) {
            Switch batterySwitch = (Switch) v;
            if (!batterySwitch.isChecked()) {
                batterySwitch.setChecked(true);
                Intent intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                PackageManager pm = getPackageManager();
                // resolveActivity returns null when no installed activity handles the intent; the
                // check avoids starting an intent nothing can receive.
                ResolveInfo resolveInfo = pm.resolveActivity(intent, 0);
                if(resolveInfo!=null){
                    startActivity(intent);
                }
            } else {
                Intent whiteListIntent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                // The request intent needs the package as a "package:" URI so the system knows
                // which app to exempt.
                whiteListIntent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(whiteListIntent);
            }
        }
    }


    private void onFloatingWindowClick(View v){
        requestFloatingWindowPermission(v);
    }

    private void onBannerClick(View v) {
        openBannerSettingsWeb(v);
    }

    /**
     * Picks a guide page by manufacturer check, in a fixed order where the first match wins. It
     * returns an empty string when none match, and in that case the banner row is hidden by
     * isNotificationSupported.
     */
    private String getBannerUrl() {
        if (DeviceUtils.isXiaomi()) {
            return "https://docs.example/xiaomi-banner/";
        } else if (DeviceUtils.isHuawei()) {
            return "https://docs.example/hauwei-banner/";
        } else if (DeviceUtils.isVivo()) {
            return "https://docs.example/vivo-banner/";
        } else if (DeviceUtils.isOppoFamily()) {
            return "https://docs.example/oppo-banner/";
        }
        return "";
    }

    /**
     * Both conditions must hold; a supported manufacturer with a non-Chinese locale still hides
     * the two rows.
     */
    private boolean isNotificationSupported() {
        return (LocaleUtil.isChineseLocale(this)) &&
                (DeviceUtils.isXiaomi() || DeviceUtils.isHuawei() || DeviceUtils.isVivo() || DeviceUtils.isOppoFamily());
    }

    private void onLockScreenClick(View v) {
        openLockScreenSettingsWeb(v);
    }

    private void openBannerSettingsWeb(View v) {
        Intent intent = new Intent(getBaseContext(), DeviceCallNotificationSettingsWebActivity.class);
        intent.putExtra("key_weburl", getBannerUrl());
        // The preference key is passed along with the address and title so the web page can record
        // which setting the user marked as done.
        intent.putExtra(NOTIFICATION_TYPE_KEY, "SETTINGS_notification_banner");
        intent.putExtra("key_title", getResources().getString(R.string.door_lock_permission_request_setting_banner_notification));
        startActivity(intent);
    }

    private void openLockScreenSettingsWeb(View v) {
        Intent intent = new Intent(getBaseContext(), DeviceCallNotificationSettingsWebActivity.class);
        intent.putExtra("key_weburl", getLockUrl());
        intent.putExtra(NOTIFICATION_TYPE_KEY, "SETTINGS_notification_lock_screen");
        intent.putExtra("key_title", getResources().getString(R.string.door_lock_permission_request_setting_lock_screen_notification));
        startActivity(intent);
    }

    /**
     * Same manufacturer order as getBannerUrl, but it returns the lock-screen guide pages.
     */
    private String getLockUrl() {
        if (DeviceUtils.isXiaomi()) {
            return "https://docs.example/xiaomi-lock/";
        } else if (DeviceUtils.isHuawei()) {
            return "https://docs.example/huawei-lock/";
        } else if (DeviceUtils.isVivo()) {
            return "https://docs.example/vivo-lock/";
        } else if (DeviceUtils.isOppoFamily()) {
            return "https://docs.example/oppo-lock/";
        }
        return "";
    }
}
