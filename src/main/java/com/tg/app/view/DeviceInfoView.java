/*
 * Shows a device's name and type plus status tiles for cloud or VIP, AI, 4G and in-car service,
 * each opening a related page when tapped. Callers first pass the device and its settings through
 * setDeviceData, then call setDeviceState with an activity; setDeviceState does nothing while no
 * device is set. setDeviceState picks the visible tiles from the device's kind and binds each
 * tile's icon, title color, status text and click target from its service data. Most taps go
 * through DeviceSettingHelper.jumpToSetting with the stored settings and device and record a click
 * under the device_settings category.
 */
package com.tg.app.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.appbase.custom.base.ServiceBought;
import com.brirolin.base.toolkit.StringUtils;
import com.tg.app.R;
import com.tg.app.activity.device.DeviceSettingHelper;
import com.tg.app.activity.device.DeviceSettingsActivity;
import com.tg.app.helper.DeviceHelper;
import com.tg.app.helper.DeviceIntentHelper;
import com.tg.app.helper.GlobalConfigHelper;
import com.tg.app.util.AnalyticsUtil;
import com.tg.app.util.CloudServiceLauncher;
import com.tg.appcommon.android.AppContextHolder;
import com.tg.appcommon.android.ResourceUtil;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.helper.DeviceItemHelper;

public class DeviceInfoView extends LinearLayout {
    /**
     * Tags sent with deviceSettingsTag as the category when the matching page is opened.
     */
    private static final String simServiceTag = "sim_service";
    private static final String cloudServiceTag = "cloud_service";
    private static final String aiServiceTag = "ai_service";
    private static final String deviceSettingsTag = "device_settings";
    private static final String carServiceTag = "car_service";
    private View rootView;
    private View serviceAllLayout;
    private View cloudServiceLayout;
    private ImageView cloudServiceIcon;
    private TextView cloudServiceTv, cloudServiceTvSub;
    /**
     * Title from the layout, captured before any relabeling so setAIDeviceState can restore it
     * when the view is rebound to another kind of device.
     */
    private CharSequence cloudServiceDefaultText;
    private View aiServiceLayout;
    private ImageView aiServiceIcon;
    private TextView aiServiceTv, aiServiceTvSub;
    private View s4GServiceLayout;
    private ImageView s4GServiceIcon;
    private TextView s4GServiceTv, s4GServiceTvSub;
    private View carServiceLayout;
    private ImageView carServiceIcon;
    private TextView carServiceTv, carServiceTvSub;
    private TextView deviceInfoSettingText;
    private TextView deviceNameType;//设备名称和类型
    private DeviceItem deviceItem;
    /**
     * Handed to the settings pages opened through DeviceSettingHelper.
     */
    public DeviceSettingsInfo settingsInfo;

    public DeviceInfoView(Context context) {
        super(context);
        initViews(context);
    }

    public DeviceInfoView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DeviceInfoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        // With attachToRoot true the inflater returns this view itself, so rootView and
        // findViewById search the same tree.
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_device_info, this, true);

        serviceAllLayout = findViewById(R.id.service_all_layout);
        cloudServiceLayout = findViewById(R.id.cloud_service_layout);
        cloudServiceIcon = findViewById(R.id.cloud_service_icon);
        cloudServiceTv = findViewById(R.id.cloud_service_tv);
        cloudServiceTvSub = findViewById(R.id.cloud_service_tv_sub);
        cloudServiceDefaultText = cloudServiceTv.getText();

        aiServiceLayout = findViewById(R.id.ai_service_layout);
        aiServiceIcon = findViewById(R.id.ai_service_icon);
        aiServiceTv = findViewById(R.id.ai_service_tv);
        aiServiceTvSub = findViewById(R.id.ai_service_tv_sub);

        s4GServiceLayout = findViewById(R.id.s4G_service_layout);
        s4GServiceIcon = findViewById(R.id.s4G_service_icon);
        s4GServiceTv = findViewById(R.id.s4G_ervice_tv);
        s4GServiceTvSub = findViewById(R.id.s4G_service_tv_sub);

        carServiceLayout = findViewById(R.id.car_service_layout);
        carServiceIcon = findViewById(R.id.car_service_icon);
        carServiceTv = findViewById(R.id.car_service_tv);
        carServiceTvSub = findViewById(R.id.car_service_tv_sub);

        deviceInfoSettingText = rootView.findViewById(R.id.text_setting_device_info);
        deviceNameType = findViewById(R.id.device_name_type);
        // Both the settings row and its text view open the device info page.
        findViewById(R.id.rl_settings_device_info).setOnClickListener(this::onSettingsClick);

        deviceInfoSettingText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openDeviceSettings();
            }
        });
    }

    /**
     * Prefers an existing DeviceSettingsActivity to launch from, falling back to the current
     * activity. Opens the device info page.
     */
    private void openDeviceSettings() {
        Activity act = AppContextHolder.getInstance().getActivityByName(DeviceSettingsActivity.class.getSimpleName());
        if (act == null) {
            act = AppContextHolder.getInstance().getCurrentActivity();
        }
        DeviceSettingHelper.jumpToSetting(act, DeviceSettingsActivity.DEVICE_INFO_ACTIVITY, settingsInfo, deviceItem);
        // The click is recorded with device_info as its tag.
        AnalyticsUtil.trackClick(deviceSettingsTag, "device_info");
    }

    /**
     * Hides the name line when no device is set, so passing a null device clears it.
     */
    private void updateDeviceNameType() {
        if (deviceItem != null) {
            deviceNameType.setText(DeviceHelper.getDeviceTypeName(deviceItem));
            deviceNameType.setVisibility(VISIBLE);
        } else {
            deviceNameType.setVisibility(GONE);
        }


    }

    /**
     * Shared by the tile handlers: fragmentType picks the settings page and tag names it in the
     * click event.
     */
    private void startSettingsPage(Activity act, int fragmentType, String tag) {
        DeviceSettingHelper.jumpToSetting(act, fragmentType, settingsInfo, deviceItem);
        AnalyticsUtil.trackClick(deviceSettingsTag, tag);
    }

    private void onSimServiceClick(Activity act, View v) {
        startSettingsPage(act, DeviceSettingsActivity.SIM_SERVICE_ACTIVITY, simServiceTag);
    }

    /**
     * Opens the cloud service page directly with the view's context instead of a settings page,
     * and records no click event.
     */
    private void onVipClick(View v) {
        DeviceIntentHelper.openCloudService(getContext(), deviceItem);
    }

    private void onCloudServiceClick(Activity act, View v) {
        startSettingsPage(act, DeviceSettingsActivity.CLOUD_SERVICE_ACTIVITY, cloudServiceTag);
    }

    private void onAiServiceClick(Activity act, View v) {
        startSettingsPage(act, DeviceSettingsActivity.AI_SERVICE_ACTIVITY, aiServiceTag);
    }

    private void onCarServiceClick(Activity act, View v) {
        startSettingsPage(act, DeviceSettingsActivity.CAR_SERVICE_ACTIVITY, carServiceTag);
    }

    private void onSettingsClick(View v) {
        openDeviceSettings();
    }

    /**
     * Bound only for lamp devices in setAIDeviceState, after setDeviceState has confirmed
     * deviceItem is set.
     */
    private void onStudyAssistantClick(View v) {
        openLearningAssistant(deviceItem);
    }

    public void setDeviceState(Activity act) {
        if (deviceItem == null) {
            return;
        }
        // All four tiles are hidden first so a view rebound to another device keeps none of the
        // earlier device's tiles.
        cloudServiceLayout.setVisibility(View.GONE);
        aiServiceLayout.setVisibility(View.GONE);
        s4GServiceLayout.setVisibility(View.GONE);
        carServiceLayout.setVisibility(GONE);
        // Checks run in order and the first match wins: a car device shows only the car tile even
        // if it is also 4G, and a device matched by isLockBellAudioPic shows no tile at all.
        if (DeviceHelper.isCarDevice(deviceItem)) {
            setCarDeviceState(act);
            return;
        } else if (DeviceHelper.is4GDevice(deviceItem)) {
            set4GDeviceState(act);
            return;
        } else if (DeviceHelper.isLockBellAudioPic(deviceItem)) {
            return;
        }
        // Every other device gets the cloud tile and, for most kinds, the AI tile.
        setAIDeviceState(act);
    }

    private void setCarDeviceState(Activity act) {
        //设置车机设备
        String serviceText;
        int tvColor;
        Drawable serviceIco;
        carServiceLayout.setVisibility(View.VISIBLE);
        // Presence of car service data alone decides the enabled look; its contents are not read.
        if (deviceItem.car_server_data != null) {
            tvColor = getResources().getColor(R.color.global_customize_main_color);
            serviceText = ResourceUtil.getString(R.string.service_enabled);
            serviceIco = ResourceUtil.getDrawable(R.drawable.ic_brirolin_global_icon_car_vip_main_color);
        } else {
            tvColor = getResources().getColor(R.color.global_customize_fixed_color_dark_gray);
            serviceText = ResourceUtil.getString(R.string.service_not_enabled);
            serviceIco = ResourceUtil.getDrawable(R.drawable.ic_brirolin_global_icon_car_vip_dark_gray);

        }
        carServiceIcon.setImageDrawable(serviceIco);
        carServiceTv.setTextColor(tvColor);
        carServiceTvSub.setText(serviceText);
        // The lambda keeps act, so later taps open the page from the activity passed to
        // setDeviceState.
        carServiceLayout.setOnClickListener(v -> onCarServiceClick(act, v));
    }

    private void set4GDeviceState(Activity act) {
        String serviceText;
        Drawable serviceIco;
        int tvColor;
        s4GServiceLayout.setVisibility(VISIBLE);
        // Same rule as the car tile, using the SIM service data.
        if (deviceItem.sim_server_data != null) {
            serviceText = ResourceUtil.getString(R.string.service_enabled);
            tvColor = getResources().getColor(R.color.global_customize_main_color);
            serviceIco = ResourceUtil.getDrawable(R.drawable.ic_brirolin_global_icon_4g_vip_main_color);
        } else {
            serviceText = ResourceUtil.getString(R.string.service_not_enabled);
            tvColor = getResources().getColor(R.color.global_customize_fixed_color_dark_gray);
            serviceIco = ResourceUtil.getDrawable(R.drawable.ic_brirolin_global_icon_4g_vip_dark_gray);
        }
        s4GServiceIcon.setImageDrawable(serviceIco);
        s4GServiceTv.setTextColor(tvColor);
        s4GServiceTvSub.setText(serviceText);

        s4GServiceLayout.setOnClickListener(v -> onSimServiceClick(act, v));
    }

    private void setAIDeviceState(Activity act) {
        String serviceText;
        int tvColor;
        Drawable serviceIco;
        cloudServiceLayout.setVisibility(View.VISIBLE);
        // The AI tile is hidden for these kinds but still bound below, so its status and listener
        // are set either way.
        if (DeviceHelper.isBatteryNonLock(deviceItem)|| DeviceHelper.isLockBell(deviceItem) || DeviceHelper.isLampDevice(deviceItem) || DeviceHelper.isBirdFeeder(deviceItem)) {
            aiServiceLayout.setVisibility(View.GONE);
        } else {
            aiServiceLayout.setVisibility(View.VISIBLE);
        }
        // Lamps and bird feeders are judged on AI capability rather than cloud data: enabled when
        // the lamp has AI or premium AI is present, with the study assistant icons replacing the
        // VIP icons for lamps.
        if (DeviceHelper.isLampDevice(deviceItem) ||DeviceHelper.isBirdFeeder(deviceItem)) {
            if (DeviceHelper.isLampWithAi(deviceItem) || DeviceHelper.hasPremiumAi(deviceItem)) {
                tvColor = getResources().getColor(R.color.global_customize_main_color);
                serviceText = ResourceUtil.getString(R.string.service_enabled);
                serviceIco = ResourceUtil.getDrawable(R.drawable.ic_brirolin_global_vip_server);
                if (DeviceHelper.isLampDevice(deviceItem)) {
                    serviceIco = ResourceUtil.getDrawable(R.drawable.ic_global_study_assistant_service_flag);
                }
            } else {
                tvColor = getResources().getColor(R.color.global_customize_fixed_color_dark_gray);
                serviceText = ResourceUtil.getString(R.string.service_not_enabled);
                serviceIco = ResourceUtil.getDrawable(R.drawable.ic_brirolin_global_vip_no_server);
                if (DeviceHelper.isLampDevice(deviceItem)) {
                    serviceIco = ResourceUtil.getDrawable(R.drawable.ic_global_study_assistant_service_dark_gray);
                }
            }
        } else {
            // Cloud service counts as off when a purchase record says server 0, when there is no
            // service data, or when isNoScardServer holds; otherwise it is on.
            if ((deviceItem.server_bought != null && deviceItem.server_bought.server == 0) || deviceItem.server_data == null || DeviceItemHelper.isNoScardServer(deviceItem) ) {
                tvColor = getResources().getColor(R.color.global_customize_fixed_color_dark_gray);
                serviceText = ResourceUtil.getString(R.string.service_not_enabled);
                serviceIco = ResourceUtil.getDrawable(R.drawable.ic_brirolin_global_icon_cloud_video_dark_gray);
                // A record with server 1 that still lands here shows extended use instead; for
                // example server 1 with null server_data gives the gray icon with that text.
                if (deviceItem.server_bought != null && deviceItem.server_bought.server == 1) {
                    serviceText = ResourceUtil.getString(R.string.extended_use);
                }
                if (DeviceHelper.isLampDevice(deviceItem)) {
                    serviceIco = ResourceUtil.getDrawable(R.drawable.ic_global_study_assistant_service_dark_gray);
                } else if (DeviceHelper.isLockBell(deviceItem) || DeviceHelper.isDoorBell(deviceItem)) {
                    serviceIco = ResourceUtil.getDrawable(R.drawable.ic_brirolin_global_vip_no_server);
                }
            } else {
                tvColor = getResources().getColor(R.color.global_customize_main_color);
                serviceText = ResourceUtil.getString(R.string.service_enabled);
                serviceIco = ResourceUtil.getDrawable(R.drawable.ic_brirolin_global_icon_cloud_video_main_color);
                if (DeviceHelper.isLampDevice(deviceItem)) {
                    serviceIco = ResourceUtil.getDrawable(R.drawable.ic_global_study_assistant_service_flag);
                } else if (DeviceHelper.isLockBell(deviceItem) || DeviceHelper.isDoorBell(deviceItem)) {
                    serviceIco = ResourceUtil.getDrawable(R.drawable.ic_brirolin_global_vip_server);
                }
            }
        }

        cloudServiceIcon.setImageDrawable(serviceIco);
        cloudServiceTv.setTextColor(tvColor);
        cloudServiceTvSub.setText(serviceText);
        // The title is reset before the relabeling below, and the default cloud listener is
        // replaced for lamps and for bells and bird feeders.
        cloudServiceTv.setText(cloudServiceDefaultText);
        cloudServiceLayout.setOnClickListener(v -> onCloudServiceClick(act, v));

        if (DeviceHelper.isLampDevice(deviceItem)) {
            cloudServiceTv.setText(R.string.txt_study_assistant_service);
            // Lamp taps open the learning assistant web page instead of a settings page.
            cloudServiceLayout.setOnClickListener(v -> onStudyAssistantClick(v));
        } else if (DeviceHelper.isLockBell(deviceItem) || DeviceHelper.isDoorBell(deviceItem) || DeviceHelper.isBirdFeeder(deviceItem)) {
            // Lock bells, door bells and bird feeders are titled as VIP and open the cloud service
            // page through DeviceIntentHelper.
            cloudServiceTv.setText(R.string.txt_vip);
            cloudServiceLayout.setOnClickListener(v -> onVipClick(v));
        }

        // AI status is off when a purchase record says ai_server 0 or there is no AI service data;
        // with no purchase record and AI data present it shows as enabled.
        if ((deviceItem.server_bought != null && deviceItem.server_bought.ai_server == 0) || deviceItem.ai_server_data == null) {
            tvColor = getResources().getColor(R.color.global_customize_fixed_color_dark_gray);
            serviceText = ResourceUtil.getString(R.string.service_not_enabled);
            serviceIco = ResourceUtil.getDrawable(R.drawable.ic_brirolin_global_icon_ai_service_dark_gray);
        } else {
            tvColor = getResources().getColor(R.color.global_customize_main_color);
            serviceText = ResourceUtil.getString(R.string.service_enabled);
            serviceIco = ResourceUtil.getDrawable(R.drawable.ic_brirolin_global_icon_ai_service_main_color);
        }
        aiServiceIcon.setImageDrawable(serviceIco);
        aiServiceTv.setTextColor(tvColor);
        aiServiceTvSub.setText(serviceText);

        aiServiceLayout.setOnClickListener(v -> onAiServiceClick(act, v));
    }

    /**
     * Stores the data and refreshes only the name line; tiles change only on the next
     * setDeviceState call.
     */
    public void setDeviceData(DeviceItem dev, DeviceSettingsInfo settings) {
        deviceItem = dev;
        settingsInfo = settings;
        updateDeviceNameType();
    }

    /**
     * Builds a settings object carrying just the device id and uuid, passed under
     * settings_ext_device_info, and opens the learning assistant path from global config, or the
     * built-in path when that is empty.
     */
    public void openLearningAssistant(DeviceItem lamp) {
        Intent intent = new Intent();
        DeviceSettingsInfo info = new DeviceSettingsInfo();
        info.deviceID = lamp.id;
        info.uuid = lamp.uuid;
        intent.putExtra("settings_ext_device_info", info);

        String service = GlobalConfigHelper.getInstance().getLearningAssistanceService();
        if (StringUtils.isEmpty(service)) {
            service = "/webview/services/ai/learning-assistant";
        }

        // The view's context must be an Activity or this cast throws ClassCastException; lamp must
        // be non-null since its fields are read above.
        CloudServiceLauncher.launchWebPage((Activity) getContext(), intent, service, "", 0);

    }

    /**
     * Writes the name into the clickable settings text, not into deviceNameType.
     */
    public void setDeviceName(String data){
        deviceInfoSettingText.setText(data);
    }

    /**
     * setDeviceState never shows the container again, so the tiles stay hidden for this view.
     */
    public void hideServiceAll(){
        serviceAllLayout.setVisibility(GONE);
    }
}
