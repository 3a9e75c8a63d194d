/*
 * Shows a full-window grid menu of actions for one device passed in the launching intent, turns a
 * tapped item into a screen, web page or service launch, and then closes itself. onCreate reads
 * the device and its event-device list, builds the adapter through initView, and then fills the
 * shared businessTypes list with integer item codes. The codes depend on device kind, sharing
 * state and whether LAN search is enabled, and the adapter is refreshed once at the end. The click
 * listener maps each code to an open helper, reports a click when a tracking key was set, and
 * always finishes. A missing location permission for car video is signalled back to the caller
 * through a result code.
 */
package com.tg.app.activity.device;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brirolin.base.toolkit.ActivityUtils;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.feature.video.call.configure.DeviceCallSwitch;
import com.brirolin.module.camera.hub.CameraHub;
import com.tg.app.R;
import com.tg.app.activity.CloudServiceActivity;
import com.tg.app.activity.DeviceUpdateActivity;
import com.tg.app.activity.PassiveDeviceActivity;
import com.tg.app.adapter.DeviceAdapter;
import com.tg.app.adapter.DeviceBusinessAdapter;
import com.tg.app.helper.DeviceHelper;
import com.tg.app.helper.DeviceIntentHelper;
import com.tg.app.helper.GlobalConfigHelper;
import com.tg.app.util.AnalyticsUtil;
import com.tg.app.util.CloudServiceLauncher;
import com.tg.appcommon.android.AppContextHolder;
import com.tg.appcommon.android.ForeignServiceLauncher;
import com.tg.appcommon.android.ToastUtils;
import com.tg.appcommon.router.ModuleProvider;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.helper.DeviceItemHelper;
import com.tg.data.helper.DeviceTypeHelper;
import com.tg.message.msg.MessageActivity;

import com.tg.app.LampTabActivity;
import java.util.ArrayList;
import java.util.List;

public class DeviceBusinessActivity extends FragmentActivity {
    /**
     * Result code set when the car video item is tapped without fine location permission;
     * DeviceListActivity checks for this value in onActivityResult and then asks for location
     * permissions.
     */
    public final static int RESULT_LOCATION_DENIED = 10;
    private RecyclerView recyclerView;
    private DeviceBusinessAdapter businessAdapter;
    /**
     * Item codes in display order; this list is handed to the adapter's constructor in initView
     * while still empty, and is filled afterwards in onCreate, followed by notifyDataSetChanged.
     */
    private List<Integer> businessTypes = new ArrayList<>();
    /**
     * Taken from the "ext_event_devices" extra and forwarded as-is to MessageActivity; it is null
     * when the extra is absent.
     */
    private ArrayList<DeviceItem> eventDevices;
    /**
     * Read from "ext_device_info"; when it is null, onCreate adds no item codes and the grid stays
     * empty.
     */
    private DeviceItem deviceItem;

    /**
     * Builds a vertical three-column grid and must run after deviceItem is read in onCreate,
     * because the device is handed to the adapter here.
     */
    private void initView() {
        recyclerView = findViewById(R.id.recyclerview_device_business);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        businessAdapter = new DeviceBusinessAdapter(businessTypes);
        recyclerView.setAdapter(businessAdapter);
        businessAdapter.setDeviceItem(deviceItem);
        businessAdapter.setOnItemClickListener(new DeviceAdapter.MessageActionListener() {
            @Override
            public void onMessageClick(int deviceType, int type) {
                String trackEvent = "";
                // item types are the ones added to the list in onCreate()
                switch (type) {
                    case 0:
                        // Passive lock bells and passive doorbells open the dedicated doorbell
                        // message screen. All other devices open MessageActivity with the device,
                        // the event devices and the enable flag set to false.
                        if (DeviceHelper.isPassiveLockBell(deviceItem) || DeviceHelper.isPassiveDoorBell(deviceItem)) {
                            trackEvent = "doorbell_message";
                            openDoorbellMessage();
                        } else {
                            trackEvent = "alert_message";
                            Intent intent = new Intent(getBaseContext(), MessageActivity.class);
                            intent.putExtra("ext_message_device", deviceItem);
                            intent.putExtra("ext_message_device_enable", false);
                            intent.putExtra("ext_event_devices", eventDevices);
                            startActivity(intent);
                        }
                        break;
                    case 1:
                        trackEvent = "cloud_service";
                        // The checks run in order, so a device matching several of them takes the
                        // first match. Bird feeders use type 7, then doorbells 5, then lock bells
                        // 6, and every other device uses 1.
                        if (DeviceHelper.isBirdFeeder(deviceItem)) {
                            openService(7);
                        } else if (DeviceHelper.isDoorBell(deviceItem)) {
                            openService(5);
                        } else if (DeviceHelper.isLockBell(deviceItem)) {
                            openService(6);
                        } else {
                            openService(1);
                        }
                        break;
                    case 2:
                        trackEvent = "ai_service";
                        // Devices with the super AI service use service type 4; all others use 2.
                        if (DeviceItemHelper.isSuperAiService(deviceItem)) {
                            openService(4);
                        } else {
                            openService(2);
                        }
                        break;
                    case 3:
                        trackEvent = "4g_service";
                        openService(3);
                        break;
                    case 4:
                        trackEvent = "settings";
                        openSettings();
                        break;
                    case 5:
                        trackEvent = "share";
                        openShare();
                        break;
                    case 6:
                        trackEvent = "car_service";
                        openCarService();
                        break;
                    case 7:
                        trackEvent = "car_track";
                        openCarTrack();
                        break;
                    case 8:
                        trackEvent = "upgrade";
                        openUpgrade();
                        break;
                    case 9:
                        trackEvent = "car_video";
                        openCarVideo();
                        break;
                    case 10:
                        trackEvent = "electric_fence";
                        openElectricFence();
                        break;
                    case 11:
                         DeviceIntentHelper.openDoorLockLogs(DeviceBusinessActivity.this, deviceItem);
                        break;
                    case 12:
                        // Carries only the id and uuid into the settings info, then opens the
                        // door-lock call setting page with an empty title.
                        DeviceSettingsInfo deviceSettingsInfo = new DeviceSettingsInfo();
                        deviceSettingsInfo.deviceID = deviceItem.id;
                        deviceSettingsInfo.uuid = deviceItem.uuid;
                        DeviceSettingHelper.jumpToSettingWithTitle(DeviceBusinessActivity.this, DeviceSettingsActivity.DOOR_LOCK_CALL_SETTING, deviceSettingsInfo, deviceItem, "");
                        break;
                    case 13:
                        trackEvent = "study";
                        openStudy();
                        break;
                    case 14:
                        trackEvent = "study_service";
                        openStudyService();
                        break;
                    case 15:
                        trackEvent = "CustomerService";
                        openCustomerService();
                        break;
                    case 16:
                        openBirdPictures();
                        break;
                    case 17:
                        openBirdStatistics();
                        break;
                    case 18:
                        // Performs the same launch as the non-passive branch of code 0; onCreate
                        // adds code 18 only for passive lock bells, placing it ahead of code 0.
                        trackEvent = "alert_message";
                        Intent intent = new Intent(getBaseContext(), MessageActivity.class);
                        intent.putExtra("ext_message_device", deviceItem);
                        intent.putExtra("ext_message_device_enable", false);
                        intent.putExtra("ext_event_devices", eventDevices);
                        startActivity(intent);

                        break;
                    case 19:
                        openWechatNotify();
                        break;
                }
                if (!TextUtils.isEmpty(trackEvent)) {
                    reportEvent(trackEvent);
                }
                // Runs even when nothing was launched, such as after the offline toast in
                // openUpgrade or a denied location check in openCarVideo; in that second case the
                // RESULT_LOCATION_DENIED result set earlier goes back with the finish.
                DeviceBusinessActivity.this.finish();
            }

            @Override
            public void onMessageEmpty() {

            }
        });
    }

    /**
     * Opens the share web page with the device id and uuid. It uses the URL from the global
     * config, or the relative path "/webview/share-device" when that URL is empty.
     */
    private void openShare() {
        Intent intent = new Intent();
        DeviceSettingsInfo deviceSettingsInfo = new DeviceSettingsInfo();
        deviceSettingsInfo.deviceID = deviceItem.id;
        deviceSettingsInfo.uuid = deviceItem.uuid;
        intent.putExtra("settings_ext_device_info", deviceSettingsInfo);
        String url = GlobalConfigHelper.getInstance().getShare();
        CloudServiceLauncher.launchWebPage(this, intent, StringUtils.isEmpty(url) ? "/webview/share-device" : url, "", 0);
    }

    private void openCarService() {
        Intent intent = new Intent();
        DeviceSettingsInfo deviceSettingsInfo = new DeviceSettingsInfo();
        deviceSettingsInfo.deviceID = deviceItem.id;
        deviceSettingsInfo.uuid = deviceItem.uuid;
        intent.putExtra("settings_ext_device_info", deviceSettingsInfo);
        // Opens the car detail route inside CloudServiceActivity, titled with the car settings
        // string and using cloud service type 0.
        intent.putExtra("key_weburl", "#/pages/car/detail");
        intent.putExtra("key_title", getString(R.string.settings_device_car));
        intent.putExtra("ext_cloud_service_type", 0);
        intent.setClass(this, CloudServiceActivity.class);
        startActivity(intent);
    }

    private void openStudyService() {
        // With an empty foreign service hook, this opens the learning-assistant web page, using
        // the configured URL or a default path. With a hook present, the hook is launched instead.
        if (deviceItem == null || StringUtils.isEmpty(deviceItem.foreignServiceHook)) {
            Intent intent = new Intent();
            DeviceSettingsInfo deviceSettingsInfo = new DeviceSettingsInfo();
            deviceSettingsInfo.deviceID = deviceItem.id;
            deviceSettingsInfo.uuid = deviceItem.uuid;
            intent.putExtra("settings_ext_device_info", deviceSettingsInfo);
            String url = GlobalConfigHelper.getInstance().getLearningAssistanceService();
            CloudServiceLauncher.launchWebPage(
                    this,
                    intent,
                    StringUtils.isEmpty(url) ? "/webview/services/ai/learning-assistant" : url,
                    "",
                    0);
        } else {
            ForeignServiceLauncher.launch(this, deviceItem.foreignServiceHook);
        }

    }

    private void openService(int serviceType) {
        // A non-empty foreignServiceHook overrides every service type, so the serviceType argument
        // only matters when the hook is empty or the device is null.
        if (deviceItem == null || StringUtils.isEmpty(deviceItem.foreignServiceHook)) {
            DeviceIntentHelper.openCloudServiceType(DeviceBusinessActivity.this, deviceItem, serviceType);
        } else {
            ForeignServiceLauncher.launch(this, deviceItem.foreignServiceHook);
        }

    }

    private void openCarVideo() {
        // Only fine location is checked. Without it nothing is launched; this activity's result
        // becomes RESULT_LOCATION_DENIED, which reaches the caller when the click handler
        // finishes.
        boolean permission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (permission) {
            // Uses the same launch-context choice as openUpgrade: it prefers the live device list
            // activity and otherwise falls back to this activity.
            Activity activity = AppContextHolder.getInstance().getActivityByName(DeviceListActivity.class.getSimpleName());
            if (!ActivityUtils.isFinishingOrDestroyed(activity)) {
                DeviceIntentHelper.openCarDevice(activity, deviceItem);
            } else {
                DeviceIntentHelper.openCarDevice(DeviceBusinessActivity.this, deviceItem);
            }
        } else {
            DeviceBusinessActivity.this.setResult(RESULT_LOCATION_DENIED);
        }
    }

    private void openUpgrade() {
        // The device counts as online only when is_online is exactly 1; any other value shows the
        // offline toast and opens nothing.
        if (deviceItem.is_online != 1) {
            ToastUtils.showToastResOnUi(R.string.tips_device_offline);
        } else {
            DeviceSettingsInfo deviceSettingsInfo = new DeviceSettingsInfo();
            deviceSettingsInfo.deviceID = deviceItem.id;
            deviceSettingsInfo.uuid = deviceItem.uuid;
            // An is_upgrade value of 1 becomes hasDeviceUpdate, which is passed along with the
            // current firmware version.
            deviceSettingsInfo.hasDeviceUpdate = deviceItem.is_upgrade == 1;
            deviceSettingsInfo.version = deviceItem.current_version;
            Intent intent = new Intent(getBaseContext(), DeviceUpdateActivity.class);
            intent.putExtra("settings_ext_device_info", deviceSettingsInfo);
            // Launches from the device list activity while it is still valid, so the result
            // reaches it after this menu finishes. Otherwise it launches from this activity.
            Activity activity = AppContextHolder.getInstance().getActivityByName(DeviceListActivity.class.getSimpleName());
            if (!ActivityUtils.isFinishingOrDestroyed(activity)) {
                activity.startActivityForResult(intent, DeviceListActivity.DEVICE_LIST_ACTIVITY_REQUEST_CODE);
            } else {
                startActivityForResult(intent, DeviceListActivity.DEVICE_LIST_ACTIVITY_REQUEST_CODE);
            }
        }
    }

    private void openSettings() {
        Intent intent = new Intent();
        intent.setClass(DeviceBusinessActivity.this, DeviceSettingsActivity.class);
        // Passes the whole DeviceItem under "ext_device_info", unlike the other launches here,
        // which send only id and uuid inside a DeviceSettingsInfo.
        intent.putExtra("ext_device_info", deviceItem);
        intent.putExtra("ext_push_origin", 3);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_business);
        // Stretches the window to fill the screen both ways, so the outer device_business_layout
        // covers it and taps outside the grid reach onBackClick.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        deviceItem = getIntent().getParcelableExtra("ext_device_info");
        eventDevices = getIntent().getParcelableArrayListExtra("ext_event_devices");

        // Runs while businessTypes is still empty; the codes added below appear only after the
        // notifyDataSetChanged call at the end of onCreate.
        initView();

        businessTypes.clear();
        if (deviceItem != null) {
            // With LAN search enabled, this whole block is skipped. Only settings (4), upgrade
            // (8), code 15 and WeChat (19) can then be added.
            if (!CameraHub.getInstance().isLanSearchEnabled()) {
                if (DeviceHelper.isPassiveLockBell(deviceItem)) {
                    businessTypes.add(18);
                }
                businessTypes.add(0);
                // Example: a non-shared car GPS model with LAN search off yields 0, 10, 6, 7, 9,
                // then 5 from the share check below, then 4, plus 8, 15 or 19 when their own
                // checks pass.
                if (DeviceTypeHelper.isCar(deviceItem.device_type)) {
                    if (DeviceHelper.isCarGpsModel(deviceItem)) {
                        businessTypes.add(10);
                    }

                    businessTypes.add(6);
                    if (DeviceHelper.isCarGpsModel(deviceItem)) {
                        businessTypes.add(7);
                    }

                    businessTypes.add(9);
                } else if (DeviceTypeHelper.is4GDevice(deviceItem.device_type)) {

                    businessTypes.add(3);
                } else {
                    // For devices that are neither cars nor 4G devices: cloud service (1) is
                    // skipped for lock bells and lamps, and AI service (2) is also skipped for
                    // battery non-lock devices.
                    if (!DeviceHelper.isLockBell(deviceItem) && !DeviceHelper.isLampDevice(deviceItem)) {
                        businessTypes.add(1);
                    }

                    if (!DeviceHelper.isLampDevice(deviceItem) && !DeviceHelper.isLockBell(deviceItem) && !DeviceHelper.isBatteryNonLock(deviceItem)) {
                        businessTypes.add(2);
                    }

                    // Lock bells get share (5) here only when not shared, since the general share
                    // check further down excludes lock bells. They also get logs (11), and call
                    // settings (12) when the call switch allows it. Live AV models get back the
                    // cloud item (1) that was skipped above.
                    if (DeviceHelper.isLockBell(deviceItem)) {
                        if (!deviceItem.isShare()) {
                            businessTypes.add(5);
                        }
                        businessTypes.add(11);
                        if (DeviceCallSwitch.create(deviceItem.uuid).shouldShowCallSettingTips(this)) {
                            businessTypes.add(12);
                        }
                        if (DeviceHelper.isLockBellLiveAv(deviceItem)) {
                            businessTypes.add(1);
                        }
                    }
                    // Lamps and doorbells get the call-setting item under the same
                    // DeviceCallSwitch tip condition used for lock bells.
                    if (DeviceHelper.isLampDevice(deviceItem) && DeviceCallSwitch.create(deviceItem.uuid).shouldShowCallSettingTips(this)) {
                        businessTypes.add(12);
                    }
                    if (DeviceHelper.isDoorBell(deviceItem) && DeviceCallSwitch.create(deviceItem.uuid).shouldShowCallSettingTips(this)) {
                        businessTypes.add(12);
                    }
                }

                if (DeviceHelper.isLampDevice(deviceItem)) {
                    businessTypes.add(13);
                }
                // The bird pictures item (16) and the statistics item (17) appear only for bird
                // feeders the user owns, not for shared ones.
                if (!deviceItem.isShare() && DeviceHelper.isBirdFeeder(deviceItem)) {
                    businessTypes.add(16);
                }
                if (!deviceItem.isShare() && DeviceHelper.isBirdFeeder(deviceItem)) {
                    businessTypes.add(17);
                }

                if (!deviceItem.isShare() && !DeviceHelper.isLockBell(deviceItem)) {
                    businessTypes.add(5);
                }
            }

            // Settings is added for every device that was passed in, whether or not LAN search is
            // enabled.
            businessTypes.add(4);
            if (!deviceItem.isShare() && deviceItem.is_upgrade == 1) {
                businessTypes.add(8);
            }
            if (DeviceHelper.isShowUnread(deviceItem)) {
                businessTypes.add(15);

            }
            if (DeviceHelper.supportsWechat(deviceItem)) {
                businessTypes.add(19);
            }
        }

        // A tap on the outer layout closes the menu without launching anything.
        findViewById(R.id.device_business_layout).setOnClickListener(this::onBackClick);

        businessAdapter.notifyDataSetChanged();
    }

    private void openCarTrack() {
        ModuleProvider.getMapModule().openDriveMap(this, deviceItem);
    }

    /**
     * Every click is reported under the "device_list" page with the given key.
     */
    private void reportEvent(String eventKey) {
        AnalyticsUtil.trackClick("device_list", eventKey);
    }

    private void openElectricFence() {
        ModuleProvider.getMapModule().openElectricFence(this, deviceItem);
    }

    private void openDoorbellMessage() {
        PassiveDeviceActivity.start(this, deviceItem);
    }

    private void openStudy() {
        LampTabActivity.start(this, deviceItem);
    }

    private void onBackClick(View view) {
        finish();
    }

    /**
     * Bird statistics, WeChat notify, bird pictures and customer service each delegate to a
     * DeviceHelper method, passing the device and this activity.
     */
    public void openBirdStatistics() {
        DeviceHelper.openStatisticsPage(deviceItem, this);
    }

    public void openWechatNotify() {
        DeviceHelper.openWechatNotify(deviceItem, this);
    }
    public void openBirdPictures() {
        DeviceHelper.openPicBirdSettings(deviceItem, this);
    }

    public void openCustomerService() {
        DeviceHelper.openOtherCustomerService(deviceItem,this);
    }
}
