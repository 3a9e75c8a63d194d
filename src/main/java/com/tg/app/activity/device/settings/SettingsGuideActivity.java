/*
 * Shows a short list of setting entries for either motion detection or notifications, picked by an
 * int intent extra, and opens the matching detail screen when an entry is tapped. onCreate reads
 * the extras and calls initView to build the adapter over the shared settingDataList, then fills
 * that list and notifies the adapter, so the adapter must exist before the list is filled. In
 * motion mode a stored device feature record, found through the camera's uid, decides whether a
 * detection-zone entry comes first. The click handler maps list positions back to screens using
 * the same feature check, so the tap positions match the entries that were added.
 */
package com.tg.app.activity.device.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.appbase.custom.base.SettingData;
import com.brirolin.module.camera.hub.CameraHub;
import com.brirolin.module.device.feature.DeviceFeature;
import com.brirolin.module.device.feature.DeviceFeatureObjectBox;
import com.brirolin.module.device.feature.DeviceFeature_;
import com.tg.app.R;
import com.tg.app.activity.base.DeviceSettingsBaseActivity;
import com.tg.app.adapter.SettingsListAdapter;
import com.tg.app.camera.Camera;
import com.tg.data.bean.DeviceSettingsInfo;

import java.util.ArrayList;

/**
 * Settings guide activity.
 */
public class SettingsGuideActivity extends DeviceSettingsBaseActivity{
    /**
     * Motion detection
     */
    public static final int GUIDE_TYPE_MOTION_DETECTION = 1;

    /**
     * Notification
     */
    public static final int GUIDE_TYPE_NOTIFICATION = 2;

    /**
     * Extra guide type
     */
    public static final String EXTRA_GUIDE_TYPE = "ext_guide_type";

    /**
     * Set in onCreate from EXTRA_GUIDE_TYPE; any value other than GUIDE_TYPE_MOTION_DETECTION is
     * handled as the notification guide.
     */
    private int guideType;
    private ArrayList<SettingData> settingDataList = new ArrayList<>();
    private SettingsListAdapter adapter;
    private DeviceSettingsInfo deviceInfo;
    /**
     * Stays null in notification mode, when no device info or camera is found, or when no stored
     * record matches the camera uid.
     */
    private DeviceFeature deviceFeature;

    @Override
    protected void initView() {
        modifyToolBar(guideType == GUIDE_TYPE_MOTION_DETECTION
                ? R.string.settings_motion_detection
                : R.string.new_notification);
        adapter = new SettingsListAdapter(settingDataList, this);
        adapter.setShowCheckIcon(false);
        ListView guideList = findViewById(R.id.guide_list);
        guideList.setAdapter(adapter);
        guideList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intentToStart = new Intent();
                // Motion mode with zone support lists zone at 0 and sensitivity at 1; motion mode
                // without it lists only sensitivity at 0; notification mode lists only the
                // interval at 0.
                switch (i) {
                    case 1:
                        if (guideType == GUIDE_TYPE_MOTION_DETECTION)
                            intentToStart.setClass(SettingsGuideActivity.this,
                                    MotionDetectionActivity.class);
                        break;
                    case 0:
                        if (guideType == GUIDE_TYPE_MOTION_DETECTION) {
                            // Repeats the check used in onCreate when adding the zone entry, so
                            // position 0 opens the zone screen exactly when that entry was listed.
                            if (deviceFeature != null && deviceFeature.supportDetectZone) {
                                intentToStart.setClass(SettingsGuideActivity.this,
                                        DetectionAreaActivity.class);
                            } else {
                                intentToStart.setClass(SettingsGuideActivity.this,
                                        MotionDetectionActivity.class);
                            }
                        } else {
                            // Only the notification screen gets the full device info; every target
                            // gets the uuid below.
                            if (deviceInfo != null)
                                intentToStart.putExtra("settings_ext_device_info",
                                        deviceInfo);
                            intentToStart.setClass(SettingsGuideActivity.this,
                                    NotificationSettingsActivity.class);
                        }
                        break;
                    default:
                        break;
                }
                // Added after the switch so the uuid is passed to whichever screen was chosen.
                if (deviceInfo != null)
                    intentToStart.putExtra("camera_ext_uuid", deviceInfo.uuid);
                startActivity(intentToStart);
            }
        });
    }

    @Override
    protected void resetState() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        hideActionBar();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_guide);
        // A missing extra falls back to the motion detection guide.
        guideType = getIntent().getIntExtra(EXTRA_GUIDE_TYPE, GUIDE_TYPE_MOTION_DETECTION);
        deviceInfo = getIntent().getParcelableExtra("settings_ext_device_info");
        initView();

        initBackButton();
        if (guideType == GUIDE_TYPE_MOTION_DETECTION) {
            // Without device info there is no camera, so deviceFeature stays null and only the
            // sensitivity entry is shown.
            Camera camera = deviceInfo == null ? null :
                    CameraHub.getInstance().findCamera(deviceInfo.uuid);
            if (camera != null) {
                // Takes the first stored feature record whose uuid equals the camera uid.
                deviceFeature = DeviceFeatureObjectBox.getDeviceFeature().query()
                        .equal(DeviceFeature_.uuid, camera.uid)
                        .build().findFirst();
            }
            // Added before the sensitivity entry so the zone item lands at position 0, matching
            // the click mapping.
            if (deviceFeature != null && deviceFeature.supportDetectZone) {
                SettingData detectionZoneData = new SettingData(
                        getString(R.string.detection_zone),
                        0);
                settingDataList.add(detectionZoneData);
            }
            SettingData motionDetectionSensitivityData = new SettingData(
                    getString(R.string.detection_sensitivity),
                    0);
            settingDataList.add(motionDetectionSensitivityData);
        } else {
            SettingData notificationIntervalData = new SettingData(
                    getString(R.string.settings_notification_interval), 0);
            settingDataList.add(notificationIntervalData);
        }
        // Needed because the adapter was attached in initView while the list was still empty.
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }
}
