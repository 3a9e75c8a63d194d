/*
 * Shows and edits the call settings of one door-lock device: whether incoming calls are accepted,
 * plus phone-side permissions that affect how calls reach the user. onCreate reads the device from
 * the intent, finds or creates a camera for it and asks for its state, builds the views, then
 * loads the server's notification data, whose doorbell tag sets the call switch. Clicking the call
 * switch posts the full list of enabled tags back to the server and flips the switch back on
 * failure. The battery, overlay, banner and lock-screen rows show their current state, refreshed
 * on every resume, and open system settings or guide pages when clicked.
 */
package com.tg.app.activity.device.settings;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zaldefen.view.SettingItemSwitchView;
import com.zaldefen.view.SettingItemTextView;
import com.zaldefen.view.SettingItemTextViewEx;
import com.brirolin.base.toolkit.NetworkUtils;
import com.brirolin.base.toolkit.PreferenceUtils;
import com.brirolin.base.toolkit.DeviceUtils;
import com.brirolin.core.backend.service.response.RxResponse;
import com.brirolin.module.camera.hub.CameraHub;
import com.tg.app.R;
import com.tg.app.activity.base.DeviceSettingsBaseActivity;
import com.tg.app.activity.device.doorlock.DoorLockLaunchHelper;
import com.tg.app.camera.Camera;
import com.tg.app.camera.CameraCommandHelper;
import com.tg.app.helper.DeviceHelper;
import com.tg.app.helper.PermissionHelper;
import com.tg.app.util.CloudServiceLauncher;
import com.tg.appcommon.android.AppContextHolder;
import com.tg.appcommon.android.LocaleUtil;
import com.tg.appcommon.android.PermissionSettingsHelper;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.http.entity.ChangeNotifyBean;
import com.tg.data.http.entity.NotifyDataBean;
import com.tg.data.http.entity.NotifyItemBean;
import com.tg.data.media.OnICameraListener;

import app.message.query.MessageQueryRepository;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Settings page: call and notification settings
public class DeviceCallSettingsActivity extends DeviceSettingsBaseActivity implements OnICameraListener {

    /**
     * Public intent-extra key that tells DeviceCallNotificationSettingsWebActivity which
     * preference flag the page is about; the value sent is the same preference key that the
     * matching refresh method reads.
     */
    public static final String NOTIFICATION_TYPE_KEY = "notificaion_type";
    /**
     * Tag of the notification item that drives the call switch; pushNotifySettings adds or leaves
     * out this tag while keeping every other enabled tag.
     */
    private static final String TAG_DOORBELL = "doorbell";

    /**
     * Camera found by the uuid extra or created from deviceItem; this activity is its listener
     * between resume and pause.
     */
    private Camera camera;

    private SettingItemSwitchView callSwitch;
    private View notificationSettings;
    private View notificationSettingsTitle;
    private SettingItemTextView wechatItem;
    private SettingItemSwitchView ignoreBatteryItem;
    private SettingItemTextViewEx floatingWindowItem;
    private SettingItemTextViewEx bannerNotificationItem;
    private SettingItemTextViewEx lockScreenNotificationItem;

    /**
     * Id sent to the server as device_id; it is 0 when neither intent extra carries a device.
     */
    private long deviceId;
    private DeviceItem deviceItem;

    /**
     * Last notification data loaded from the server, kept so a push can resend the other tags, the
     * interval and the undisturbed block; it stays null until a successful load.
     */
    private NotifyDataBean notifyData;

    private DeviceSettingsInfo deviceSettingsInfo;

    /**
     * Holds both network subscriptions so onDestroy can cancel them before callbacks touch views
     * of a destroyed activity.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Must run before initCamera, because a missing camera is built from deviceItem.
     */
    private void getIntentData() {
        deviceItem = getIntent().getParcelableExtra("ext_device_info");
        deviceSettingsInfo = getIntent().getParcelableExtra("settings_ext_device_info");

        // deviceItem wins when both extras are present: with a settings info of id 5 and a
        // deviceItem of id 9, deviceId ends as 9.
        deviceId = deviceSettingsInfo == null ? 0L : deviceSettingsInfo.deviceID;
        if (deviceItem != null) {
            deviceId = deviceItem.id;
        }

        DoorLockLaunchHelper.markLaunchCallSetting(this, deviceItem);
    }

    /**
     * Looks the camera up by the uuid extra first and only creates one from a basic copy of
     * deviceItem when none is found, then registers for callbacks and sends a state request.
     */
    private void initCamera() {
        String cameraUuid = getIntent().getStringExtra("camera_ext_uuid");
        camera = CameraHub.getInstance().findCamera(cameraUuid);
        if (camera == null) {
            camera = CameraHub.getInstance().createCamera(DeviceItem.createBasicDevice(deviceItem));
        }
        camera.registerICameraListener(this);
        CameraCommandHelper.requestDeviceState(camera);
    }

    /**
     * Binds the rows and their click handlers; the notification section starts hidden and is shown
     * only by onDoorbellCheckedChanged once the call switch is checked.
     */
    @Override
    protected void initView() {
        // Both a checked-change listener and a click listener go on callSwitch: the first stores
        // the accepted-call flag and toggles the section, and the second sends the change to the
        // server.
        CompoundButton.OnCheckedChangeListener ckListener = (buttonView, isChecked) ->
                onDoorbellCheckedChanged(buttonView, isChecked);

        notificationSettings = findViewById(R.id.ll_nofification_settings);
        notificationSettingsTitle = findViewById(R.id.ll_nofification_settings_title);
        callSwitch = findViewById(R.id.rl_switch_call);
        wechatItem = findViewById(R.id.rl_wechat);
        ignoreBatteryItem = findViewById(R.id.rl_message_ignore_battery_optimized);
        floatingWindowItem = findViewById(R.id.rl_message_floating_window);

        notificationSettingsTitle.setVisibility(View.GONE);
        callSwitch.setOnCheckedChangeListener(ckListener);
        // Below API 23 the battery and overlay settings opened from this section are not used, so
        // it stays hidden whatever the switch says.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            notificationSettings.setVisibility(View.GONE);
            notificationSettingsTitle.setVisibility(View.GONE);
        }
        callSwitch.setOnClickListener(this::onCallSwitchClicked);
        floatingWindowItem.setOnClickListener(this::onFloatingWindowClicked);
        ignoreBatteryItem.setOnClickListener(this::onBatteryClicked);
        findViewById(R.id.web_setting_guide).setOnClickListener(this::onSetupGuideClicked);
        findViewById(R.id.rl_text_bkg_right_arrow).setOnClickListener(this::onGuideArrowClicked);

        bannerNotificationItem = findViewById(R.id.rl_message_banner_notification);
        lockScreenNotificationItem = findViewById(R.id.rl_message_lock_screen_notification);
        // The banner and lock-screen rows appear only where getBannerUrl and getLockUrl return a
        // page, since both use the same brand checks.
        boolean supportNotificationSetting = isNotificationSupported();
        bannerNotificationItem.setVisibility(supportNotificationSetting ? View.VISIBLE : View.GONE);
        lockScreenNotificationItem.setVisibility(supportNotificationSetting ? View.VISIBLE : View.GONE);
        bannerNotificationItem.setOnClickListener(this::onBannerClicked);
        lockScreenNotificationItem.setOnClickListener(this::onLockScreenNotificationClicked);

        wechatItem.setOnClickListener(this::onWechatClicked);
        wechatItem.setVisibility(DeviceHelper.supportsWechat(deviceItem) ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must come before any content is set, so it runs ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        hideActionBar();

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_door_lock_call_setting);

        // Order matters: the camera needs deviceItem, and loadSettings needs callSwitch to exist
        // before data can set it.
        getIntentData();
        initCamera();
        initView();
        initBackButton();
        loadSettings();
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    /**
     * The listener is removed while paused and added back in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            camera.unregisterICameraListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (camera != null) {
            camera.registerICameraListener(this);
        }
        // The user may have changed battery, overlay or notification settings in another screen,
        // so each row is re-read every time the page comes back.
        refreshIgnoreBatteryStatus();
        refreshFloatingWindowStatus();
        refreshBannerNotificationStatus();
        refreshLockScreenNotificationStatus();
    }

    @Override
    protected void onDestroy() {
        // Disposing first stops pending load or push callbacks from showing toasts or flipping the
        // switch after destroy.
        disposables.dispose();
        super.onDestroy();
    }

    /**
     * Camera data and connection changes are not used by this page; both callbacks do nothing.
     */
    @Override
    public void receiveIOCtrlData(int type, byte[] data) {
    }

    @Override
    public void receiveUpdateConnectStates(int connectState) {
    }

    /**
     * Runs on every change of the checked state, including ones made in code by
     * applyDoorbellStatus and by the rollback after a failed push, so the locally stored flag
     * follows the switch.
     */
    private void onDoorbellCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        DoorLockLaunchHelper.setAcceptCall(buttonView.getContext(), deviceItem, isChecked);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            notificationSettings.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            notificationSettingsTitle.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        } else {
            notificationSettings.setVisibility(View.GONE);
            notificationSettingsTitle.setVisibility(View.GONE);
        }
    }

    /**
     * Without deviceItem there is no uuid to query, so notifyData stays null and any switch click
     * takes the fail-and-reload path in pushNotifySettings.
     */
    private void loadSettings() {
        if (deviceItem != null) {
            loadNotifyData(deviceItem.uuid);
        }
    }

    /**
     * Failed responses show a toast while errors are ignored; in both cases notifyData keeps its
     * previous value.
     */
    private void loadNotifyData(String deviceUuid) {
        MessageQueryRepository.getNotifyData(deviceUuid)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RxResponse<NotifyDataBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(RxResponse<NotifyDataBean> response) {
                        // A successful response with empty content changes nothing.
                        if (response.isSuccess) {
                            NotifyDataBean item = response.content;
                            if (item != null) {
                                notifyData = item;
                                applyNotifyData(item);
                            }
                        } else {
                            showToast(R.string.setting_fail);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Stores the data again and updates the switch from it; null input is ignored.
     */
    private void applyNotifyData(NotifyDataBean notifyDataBean) {
        if (notifyDataBean != null) {
            this.notifyData = notifyDataBean;
            applyDoorbellStatus();
        }
    }

    /**
     * Only items tagged doorbell touch the switch; if none exists the switch keeps its state, and
     * if several exist the last one wins.
     */
    private void applyDoorbellStatus() {
        if (notifyData == null) return;

        for (NotifyItemBean item : notifyData.getItem()) {
            String tag = item.getTag();
            boolean status = item.isStatus();
            if (TAG_DOORBELL.equals(tag)) {
                // The flag is stored before setChecked, which may also reach
                // onDoorbellCheckedChanged and store the same value again.
                DoorLockLaunchHelper.setAcceptCall(this, deviceItem, status);
                callSwitch.setChecked(status);
            }
        }
    }

    /**
     * Below API 23 the row always shows unchecked, since the exemption check is not called there.
     */
    private void refreshIgnoreBatteryStatus() {
        if (ignoreBatteryItem == null) return;
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        boolean ignoreBatteryOptimization = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ignoreBatteryOptimization = pm.isIgnoringBatteryOptimizations(getPackageName());
        }
        ignoreBatteryItem.setChecked(ignoreBatteryOptimization);
    }

    /**
     * Shows an enabled or not-enabled label, with the error colour when the overlay permission is
     * missing.
     */
    private void refreshFloatingWindowStatus() {
        if (floatingWindowItem == null) return;
        if (com.tg.app.helper.PermissionHelper.hasFloatingPermission(this)) {
            floatingWindowItem.setContent(getString(R.string.is_enabled));
            floatingWindowItem.setContentTextColor(getResources().getColor(R.color.global_customize_fixed_color_dark_gray));
        } else {
            floatingWindowItem.setContent(getString(R.string.is_not_enabled));
            floatingWindowItem.setContentTextColor(getResources().getColor(R.color.global_customize_fixed_color_error));
        }
    }

    /**
     * The state comes from a stored boolean, not from the system; an absent key reads as false and
     * shows the go-to-settings label.
     */
    private void refreshBannerNotificationStatus() {
        if (bannerNotificationItem == null) return;
        boolean checkDone = PreferenceUtils.getBoolean(this, "SETTINGS_notification_banner");
        if (checkDone) {
            bannerNotificationItem.setContent(getString(R.string.permission_request_is_set));
            bannerNotificationItem.setContentTextColor(getResources().getColor(R.color.global_customize_fixed_color_dark_gray));
        } else {
            bannerNotificationItem.setContent(getString(R.string.permission_request_go_settings));
            bannerNotificationItem.setContentTextColor(getResources().getColor(R.color.global_customize_fixed_color_error));
        }
    }

    /**
     * Same logic as the banner row, read from the lock-screen flag.
     */
    private void refreshLockScreenNotificationStatus() {
        if (lockScreenNotificationItem == null) return;
        boolean checkDone = PreferenceUtils.getBoolean(this, "SETTINGS_notification_lock_screen");
        if (checkDone) {
            lockScreenNotificationItem.setContent(getString(R.string.permission_request_is_set));
            lockScreenNotificationItem.setContentTextColor(getResources().getColor(R.color.global_customize_fixed_color_dark_gray));
        } else {
            lockScreenNotificationItem.setContent(getString(R.string.permission_request_go_settings));
            lockScreenNotificationItem.setContentTextColor(getResources().getColor(R.color.global_customize_fixed_color_error));
        }
    }


    /**
     * Opens the brand-specific permission settings screen chosen by PermissionSettingsHelper.
     */
    private void openPermissionGuide() {
        PermissionSettingsHelper helper = new PermissionSettingsHelper(this);
        helper.openPermissionSettingsForBrand();
    }

    /**
     * Reads the switch after the click has changed it. If the click turned it off, it is set back
     * on and the general optimization list opens; if on, the app's own exemption request opens.
     * onResume then shows the real state.
     */
    private void handleBatteryOptimization(View v) {
        if (v instanceof Switch) {
            Switch sw = (Switch) v;
            boolean isChecked = sw.isChecked();
            if (!isChecked) {
                sw.setChecked(true);
                Intent intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                if (getPackageManager().resolveActivity(intent, 0) != null) {
                    startActivity(intent);
                }
            } else {
                Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                if (getPackageManager().resolveActivity(intent, 0) != null) {
                    startActivity(intent);
                } else {
                    // With no screen to handle the request, the switch is reset to the actual
                    // exemption state at once.
                    refreshIgnoreBatteryStatus();
                }
            }
        }
    }

    /**
     * Nothing happens below API 23.
     */
    private void openFloatingWindowSettings(View v) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionHelper.openOverlaySettings(v.getContext());
        }
    }

    /**
     * Only a Switch view leads to a push; for any other view the click does nothing beyond the
     * network check.
     */
    private void handleCallSwitch(View v) {
        if (!NetworkUtils.isNetworkAvailable(AppContextHolder.getApplication())) {
            if (v instanceof Switch) {
                Switch sw = (Switch) v;
                // Offline, the toggle from this click is reversed so the switch keeps showing the
                // server state.
                sw.setChecked(!sw.isChecked());
            }
            showToast(R.string.txt_network_anomaly);
            return;
        }

        if (v instanceof Switch) {
            Switch sw = (Switch) v;
            boolean isChecked = sw.isChecked();
            pushNotifySettings(isChecked);
        }
    }

    /**
     * The target page gets the brand's guide address, the preference key it concerns and a title;
     * an empty address is possible only when the row is hidden.
     */
    private void openBannerNotificationSettings(View v) {
        Intent intent = new Intent(getBaseContext(), DeviceCallNotificationSettingsWebActivity.class);
        intent.putExtra("key_weburl", getBannerUrl());
        intent.putExtra(NOTIFICATION_TYPE_KEY, "SETTINGS_notification_banner");
        intent.putExtra("key_title", getResources().getString(R.string.door_lock_permission_request_setting_banner_notification));
        startActivity(intent);
    }

    private void openLockScreenNotificationSettings(View v) {
        Intent intent = new Intent(getBaseContext(), DeviceCallNotificationSettingsWebActivity.class);
        intent.putExtra("key_weburl", getLockUrl());
        intent.putExtra(NOTIFICATION_TYPE_KEY, "SETTINGS_notification_lock_screen");
        intent.putExtra("key_title", getResources().getString(R.string.door_lock_permission_request_setting_lock_screen_notification));
        startActivity(intent);
    }

    /**
     * 打开呼叫后设置步骤的引导H5
     */
    private void openCallSetupGuide() {
        CloudServiceLauncher.launchWebPage(this, new Intent(), "/webview/docs/door-lock-with-camera/android-call-setup-guide", "", 0);
    }

    /**
     * 发送呼叫通知设置到后台
     *
     * @param isPush true-开启呼叫通知 false-关闭呼叫通知
     */
    private void pushNotifySettings(boolean isPush) {
        // With no loaded data the click is reversed, a failure toast is shown and the data is
        // requested again, so the user can retry once it arrives.
        if (notifyData == null) {
            callSwitch.setChecked(!isPush);
            showToast(R.string.setting_fail);
            loadSettings();
            return;
        }
        // Rebuilds the full list of enabled tags: every enabled item other than doorbell is kept,
        // and doorbell is added only when turning calls on. With items doorbell on, A on, B off
        // and isPush false, the list is [A].
        List<String> pushParams = new ArrayList<>();
        if (notifyData != null) {
            for (NotifyItemBean item : notifyData.getItem()) {
                String tag = item.getTag();
                boolean status = item.isStatus();
                if (!TAG_DOORBELL.equals(tag) && status) {
                    pushParams.add(tag);
                }
            }
        }
        if (isPush) {
            pushParams.add(TAG_DOORBELL);
        }

        Map<String, String> params = new HashMap<>();
        params.put("device_id", String.valueOf(deviceId));
        // is_push is "0" only when no tag at all remains, e.g. doorbell was the only enabled item
        // and calls are being turned off.
        params.put("is_push", pushParams.size() == 0 ? "0" : "1");
        if (notifyData != null) {
            // push_interval and undisturbed are sent only when notify data was loaded, and no
            // request is sent without it.
            params.put("push_interval", String.valueOf(notifyData.getInterval()));
        }
        // The string map becomes a JSONObject so that push_params can go in as a JSON array and
        // undisturbed as a nested object, not as strings.
        JSONObject jsonObject = JSON.parseObject(JSON.toJSONString(params));
        jsonObject.put("push_params", pushParams);
        if (notifyData != null) {
            jsonObject.put("undisturbed", JSON.parseObject(JSON.toJSONString(notifyData.getUndisturbed())));
        }
        MessageQueryRepository.getChangeNotify(jsonObject)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RxResponse<ChangeNotifyBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(RxResponse<ChangeNotifyBean> response) {
                        // On success only the stored push_params are updated from the reply; the
                        // item statuses used to build the next list are left as they were.
                        if (response.isSuccess) {
                            ChangeNotifyBean item = response.content;
                            if (item != null && notifyData != null) {
                                notifyData.setPush_params(item.getPush_params());
                            }
                        } else {
                            showToast(R.string.setting_fail);
                            if (callSwitch != null) {
                                // Reverting the switch also runs onDoorbellCheckedChanged, so the
                                // stored accept-call flag and the section visibility go back too.
                                callSwitch.setChecked(!callSwitch.isChecked());
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        showToast(R.string.setting_fail);
                        if (callSwitch != null) {
                            callSwitch.setChecked(!callSwitch.isChecked());
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Picks a guide page by phone brand and returns an empty string for other brands, where the
     * banner row is hidden.
     */
    private String getBannerUrl() {
        if (DeviceUtils.isXiaomi()) {
            return "https://app-docs.example/xiaomi-banner/";
        } else if (DeviceUtils.isHuawei()) {
            return "https://app-docs.example/hauwei-banner/";
        } else if (DeviceUtils.isVivo()) {
            return "https://app-docs.example/vivo-banner/";
        } else if (DeviceUtils.isOppoFamily()) {
            return "https://app-docs.example/oppo-banner/";
        }
        return "";
    }

    private String getLockUrl() {
        if (DeviceUtils.isXiaomi()) {
            return "https://app-docs.example/xiaomi-lock/";
        } else if (DeviceUtils.isHuawei()) {
            return "https://app-docs.example/huawei-lock/";
        } else if (DeviceUtils.isVivo()) {
            return "https://app-docs.example/vivo-lock/";
        } else if (DeviceUtils.isOppoFamily()) {
            return "https://app-docs.example/oppo-lock/";
        }
        return "";
    }

    /**
     * Requires a Chinese locale and one of the four brands that getBannerUrl and getLockUrl cover.
     */
    private boolean isNotificationSupported() {
        return LocaleUtil.isChineseLocale(this) && (DeviceUtils.isXiaomi() || DeviceUtils.isHuawei() || DeviceUtils.isVivo() || DeviceUtils.isOppoFamily());
    }

    /**
     * Click handlers below only forward to the matching action so initView can bind them as method
     * references.
     */
    private void onBannerClicked(View v) {
        openBannerNotificationSettings(v);
    }

    private void onLockScreenNotificationClicked(View v) {
        openLockScreenNotificationSettings(v);
    }

    private void onCallSwitchClicked(View v) {
        handleCallSwitch(v);
    }

    private void onSetupGuideClicked(View v) {
        openCallSetupGuide();
    }

    private void onFloatingWindowClicked(View v) {
        openFloatingWindowSettings(v);
    }

    private void onBatteryClicked(View v) {
        handleBatteryOptimization(v);
    }

    private void onGuideArrowClicked(View v) {
        openPermissionGuide();
    }

    /**
     * DeviceHelper opens the notify page for this device; the row is shown only when
     * DeviceHelper.supportsWechat accepts deviceItem.
     */
    private void onWechatClicked(View v) {
        DeviceHelper.openWechatNotify(deviceItem, this);
    }
}
