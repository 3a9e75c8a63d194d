/*
 * Backs a device's recording settings screen with three single-choice lists: recording mode,
 * maximum awake time and recording stream. Tapping an entry first checks that the camera is
 * online. It then keeps the previous value as a fallback, marks the new entry and sends an IO
 * control command. Replies reach receiveIOCtrlData. A success writes the values into
 * deviceSettingsInfo and broadcasts them. A failure or a disconnect puts the lists back to the
 * fallback values. A standard/custom mode sheet and start/end time pickers only change what the
 * screen shows.
 */
package com.tg.app.activity.device.settings;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.appbase.custom.base.SettingData;
import com.zaldefen.view.SettingItemTextView;
import com.brirolin.base.toolkit.TimeUtils;
import com.brirolin.base.toolkit.ThreadUtils;
import com.brirolin.module.camera.hub.CameraHub;
import com.brirolin.module.device.feature.DeviceFeature;
import com.brirolin.module.device.feature.DeviceFeatureObjectBox;
import com.brirolin.module.device.feature.DeviceFeature_;
import com.tg.app.R;
import com.tg.app.activity.base.DeviceSettingsBaseActivity;
import com.tg.app.adapter.SettingsListAdapter;
import com.tg.app.camera.AVIOCTRLDEFs;
import com.tg.app.camera.Camera;
import com.tg.app.helper.CameraBottomSheetDialogHelper;
import com.tg.app.helper.DeviceFeatureUtils;
import com.tg.app.TgSdk;
import com.tg.app.view.wheelview.WheelView;
import com.tg.app.widget.BottomSheetListDialog;
import com.tg.app.widget.BottomSheetListDialog.BottomSheetItem;
import com.tg.app.widget.BottomDialog;
import com.tg.appcommon.android.TgLogger;
import com.tg.appcommon.android.ToastUtils;
import com.tg.appcommon.android.ResourceUtil;
import com.tg.appcommon.android.CustomDialog;
import com.tg.appcommon.android.ByteUtils;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.helper.DeviceTypeHelper;
import com.tg.data.media.OnICameraListener;

import io.objectbox.Box;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens to the camera through OnICameraListener, so command replies and connection changes
 * arrive on the camera's callback thread and are posted to the UI thread before any list is
 * touched.
 */
public class LowWifiSettingsActivity extends DeviceSettingsBaseActivity implements OnICameraListener {

    private Camera camera;
    private DeviceFeature deviceFeature;
    private DeviceSettingsInfo deviceSettingsInfo = null;
    /**
     * Each list feeds one SettingsListAdapter; the entry whose flag is 1 is drawn as selected, and
     * every setter keeps at most one flag set per list.
     */
    private final ArrayList<SettingData> wakeTimeItems = new ArrayList<>();
    private final ArrayList<SettingData> recordStreamItems = new ArrayList<>();
    private final ArrayList<SettingData> recordTypeItems = new ArrayList<>();
    private TextView startTimeView;
    private TextView endTimeView;
    /**
     * Shared between the wheel listeners and onTimeSubmit: seeded from the tapped text when the
     * picker opens, then overwritten on every wheel scroll.
     */
    private String selectedHour;
    private String selectedMinute;
    private BottomDialog timePickerDialog;
    private SettingsListAdapter recordTypeAdapter;
    private SettingsListAdapter wakeTimeAdapter;
    private SettingsListAdapter recordStreamAdapter;
    private SettingItemTextView videoModeOtherItem;
    private SettingItemTextView laboratoryItem;

    /**
     * Each current/saved pair holds the selection on screen and the value to fall back to if the
     * device rejects the change or the connection drops.
     */
    private int recordType = 0;
    private int savedRecordType = 0;
    private byte recordStream = 0;
    private byte savedRecordStream = 0;
    private int maxAwakeTime = 20;
    private int savedMaxAwakeTime = 20;
    /**
     * 0 for the standard mode sheet entry (id 8), 1 for the custom one (id 9); it decides which
     * entry showModeDialog marks as checked.
     */
    private int videoTimesMode = 0;

    protected BottomSheetListDialog bottomSheetDialog;
    /**
     * Awake time chosen in the custom-mode sheet (20, 40 or 60); it only marks the sheet entry and
     * is not used in any command here.
     */
    private int selectedAwakeTime = 20;

    /**
     * List order runs opposite to the device value: position 0 sends type 2 and position 2 sends
     * type 0, matching the 2 - recordType index used by setRecordType.
     */
    private void onRecordTypeItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
            case 0:
                sendRecordType(2);
                break;
            case 1:
                sendRecordType(1);
                break;
            case 2:
                sendRecordType(0);
            default:
                break;
        }
    }

    /**
     * Positions 0 to 3 send 20, 40, 60 and 0, in the same order in which loadSettings adds the
     * four wake time entries. The timeout starts before the online check inside sendMaxAwakeTime
     * runs.
     */
    private void onTimesItemClick(AdapterView<?> parent, View view,
                                  int position, long id) {
        startTimeout();
        switch (position) {
            case 0:
                sendMaxAwakeTime(20);
                break;
            case 1:
                sendMaxAwakeTime(40);
                break;
            case 2:
                sendMaxAwakeTime(60);
                break;
            case 3:
                sendMaxAwakeTime(0);
            default:
                break;
        }
    }

    /**
     * The tapped position is sent as the stream value, because loadSettings builds the stream list
     * so that index i stands for recordStream i.
     */
    private void onStreamItemClick(AdapterView<?> parent, View view, int position,
                                   long id) {
        startTimeout();
        sendRecordStream((byte) position);
    }

    /**
     * Must run before loadSettings, since the three adapters are created here and loadSettings
     * calls notifyDataSetChanged on them; it also relies on camera and deviceSettingsInfo already
     * being set by onCreate.
     */
    @Override
    protected void initView() {
        initBackButton();
        modifyToolBar(R.string.settings_video);
        findViewById(R.id.tv_video_times).setOnClickListener(
                view -> onVideoTimesClick(view));
        findViewById(R.id.tv_video_limpid).setOnClickListener(
                view -> onLimpidClick(view));
        recordTypeAdapter = new SettingsListAdapter(recordTypeItems, this);
        wakeTimeAdapter = new SettingsListAdapter(wakeTimeItems, this);
        recordStreamAdapter = new SettingsListAdapter(recordStreamItems, this);
        recordTypeAdapter.setCustomTextSize(true);
        recordTypeAdapter.setNameTextSize(14f);
        recordTypeAdapter.setMarkTextSize(10f);
        wakeTimeAdapter.setCustomTextSize(true);
        wakeTimeAdapter.setNameTextSize(14f);
        wakeTimeAdapter.setMarkTextSize(10f);
        recordStreamAdapter.setCustomTextSize(true);
        recordStreamAdapter.setNameTextSize(14f);
        recordStreamAdapter.setMarkTextSize(10f);

        ListView recordTypeList = findViewById(R.id.settings_list_mode);
        recordTypeList.setAdapter(recordTypeAdapter);
        // For car devices no click listener is attached, so the single mode entry that
        // loadSettings adds stays fixed.
        if (hasDeviceInfo() && !deviceSettingsInfo.isCar) {
            recordTypeList.setOnItemClickListener((parent, view, position, id) -> onRecordTypeItemClick(parent, view, position, id));
        }


        // Battery devices keep the awake time section and hide the mode section; all other
        // devices, and the case with no device info, hide the awake time section instead.
        if (hasDeviceInfo() && DeviceTypeHelper.isBatteryDevice(deviceSettingsInfo.device_type)) {
            findViewById(R.id.rl_video_mode).setVisibility(View.GONE);
        } else {
            findViewById(R.id.rl_video_times).setVisibility(View.GONE);
        }
        ListView timesList = findViewById(R.id.settings_list_times);
        timesList.setAdapter(wakeTimeAdapter);
        timesList.setOnItemClickListener((parent, view, position, id) -> onTimesItemClick(parent, view, position, id));

        ListView limpidList = findViewById(R.id.settings_list_limpid);
        limpidList.setAdapter(recordStreamAdapter);
        limpidList.setOnItemClickListener((parent, view, position, id) -> onStreamItemClick(parent, view, position, id));


        // 车载：画质
        if (hasDeviceInfo() && deviceSettingsInfo.isCar) {
            findViewById(R.id.rl_video_limpid).setVisibility(View.GONE);
        } else {
            // The stream section stays visible unless a stored DeviceFeature for this camera's uid
            // exists and has recordConf false; with no camera or no stored feature it is left
            // shown.
            Box<DeviceFeature> boxStore = DeviceFeatureObjectBox.getDeviceFeature();
            if (camera != null) {
                DeviceFeature deviceFeature = boxStore.query().equal(DeviceFeature_.uuid, camera.uid).build().findFirst();
                if (deviceFeature != null) {
                    if (!deviceFeature.recordConf) {
                        findViewById(R.id.rl_video_limpid).setVisibility(View.GONE);
                    }
                }
            }
        }
        // 无设备信息时,显示无SD卡提示
        if (!hasDeviceInfo()) {

            findViewById(R.id.nosdcardlayout).setVisibility(View.VISIBLE);
            findViewById(R.id.rl_video_mode).setVisibility(View.GONE);
            findViewById(R.id.rl_video_times).setVisibility(View.GONE);
            findViewById(R.id.rl_video_limpid).setVisibility(View.GONE);
        }
        laboratoryItem = findViewById(R.id.rl_settings_laboratory);
        laboratoryItem.setOnClickListener(this::onLaboratoryClick);
        videoModeOtherItem = findViewById(R.id.rl_settings_video_mode_other);
        videoModeOtherItem.setOnClickListener(this::onVideoModeOtherClick);
        videoModeOtherItem.setContent(getResources().getString(R.string.text_times_1));
        startTimeView = findViewById(R.id.txt_start_time);
        endTimeView = findViewById(R.id.txt_end_time);
        startTimeView.setOnClickListener(this::onStartTimeClick);
        endTimeView.setOnClickListener(this::onEndTimeClick);
    }

    private void onLaboratoryClick(View view) {
        showModeDialog();
    }

    private void onStartTimeClick(View view) {
        showTimePicker(startTimeView, ResourceUtil.getString(R.string.settings_area_alarm_plan_time_start));
    }

    private void onEndTimeClick(View view) {
        showTimePicker(endTimeView, ResourceUtil.getString(R.string.settings_area_alarm_plan_time_end));
    }

    /**
     * Opens only when the tapped text holds a colon. For example "07:30" splits into "07" and
     * "30", and the wheels start at index 7 of 00..23 and index 30 of 00..59.
     */
    private void showTimePicker(TextView timeView, String title) {
        String timeString = timeView.getText().toString();
        if (!TextUtils.isEmpty(timeString) && timeString.contains(":")) {
            String[] split = timeString.split(":");
            //弹出dialog供用户选择时间
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_whee_time, null);

            WheelView hour = view.findViewById(R.id.dialog_week_time_hour);
            TextView timeText = view.findViewById(R.id.tv_temperaturehumidity_title);
            WheelView minute = view.findViewById(R.id.dialog_week_time_minute);

            List<String> hourList = new ArrayList<>();
            List<String> minuteList = new ArrayList<>();
            for (int i = 0; i < 24; i++) {
                hourList.add(String.format("%02d", i));
            }
            for (int i = 0; i < 60; i++) {
                minuteList.add(String.format("%02d", i));
            }
            // Seeding the shared fields here means that pressing submit without scrolling writes
            // back the same time.
            selectedHour = split[0];
            selectedMinute = split[1];
            hour.setItems(hourList, Integer.valueOf(selectedHour));
            minute.setItems(minuteList, Integer.valueOf(selectedMinute));

            hour.setOnItemSelectedListener(this::onHourSelected);
            minute.setOnItemSelectedListener(this::onMinuteSelected);

            view.findViewById(R.id.dialog_week_time_cancle)
                    .setOnClickListener(this::onTimeCancel);
            view.findViewById(R.id.dialog_week_time_submit)
                    .setOnClickListener((v -> onTimeSubmit(timeView, v)));
            timeText.setText(title);

            // If a picker is already showing, the freshly inflated view is dropped and the open
            // dialog stays as it is.
            if (timePickerDialog != null && timePickerDialog.isShowing()) {
                return;
            }

            timePickerDialog = new BottomDialog(this, R.style.ActionSheetDialogStyle);

            timePickerDialog.setContentView(view);
            timePickerDialog.show();
        }
    }

    private void onHourSelected(int position, String hour) {
        selectedHour = hour;
    }

    private void onMinuteSelected(int position, String minute) {
        selectedMinute = minute;
    }

    /**
     * Writes the wheel selection, zero-padded as "HH:MM", into whichever of the two time views
     * opened the picker, found by comparing references; nothing is sent to the device.
     */
    private void onTimeSubmit(TextView timeView, View view) {
        if (timePickerDialog != null) {
            timePickerDialog.dismiss();
        }
        String timeStr = String.format("%s:%s", selectedHour, selectedMinute);
        TimeUtils.hourMinuteToSeconds(timeStr);

        if (timeView == startTimeView) {
            TimeUtils.hourMinuteToSeconds(endTimeView.getText().toString());
            startTimeView.setText(timeStr);
        } else {
            TimeUtils.hourMinuteToSeconds(startTimeView.getText().toString());
            endTimeView.setText(timeStr);
        }

    }

    private void onTimeCancel(View view) {
        if (timePickerDialog != null) {
            timePickerDialog.dismiss();
        }
    }

    private void onVideoTimesClick(View view) {
        showHintDialog(getString(R.string.text_sdcard_video_times), getString(R.string.text_dlaglog_content2));

    }

    private void onLimpidClick(View view) {
        showHintDialog(getString(R.string.text_video_limpid), getString(R.string.text_dlaglog_content1));
    }

    private void onVideoModeOtherClick(View view) {
        showTimesDialog();
    }

    /**
     * Runs on the UI thread after a failed 785 reply and puts both the mode and the stream list
     * back, because one 784 command carries both values.
     */
    private void restoreOnFailure() {
        ToastUtils.showToastResOnUi(R.string.setting_fail);
        setRecordType(savedRecordType);
        setRecordStream(savedRecordStream);
    }

    /**
     * The confirmed awake time is copied into deviceSettingsInfo before the broadcast, so
     * listeners receive the value the device accepted.
     */
    private void onWakeTimeSaved() {
        cancelTimeout();
        deviceSettingsInfo.max_awake_time = maxAwakeTime;
        broadcastSettings(deviceSettingsInfo);
    }

    /**
     * Maps the device value onto the reversed list, e.g. type 1 marks index 1 and type 0 marks
     * index 2; a type above 2 gives a negative index, which clears every flag.
     */
    private void setRecordType(int type) {
        recordType = type;
        TgLogger.debug("TG#", "lastSelectRecordType" + type + ", mSelectRecordType = " + recordType);
        setSingleSelection(recordTypeItems, 2 - recordType);
        recordTypeAdapter.notifyDataSetChanged();
    }

    /**
     * Only 20, 40, 60 and 0 have entries; any other value leaves the current flags as they are,
     * while maxAwakeTime still changes.
     */
    private void setMaxAwakeTime(int time) {
        maxAwakeTime = time;
        TgLogger.debug("TG#", "lastSelectWakeMaxTime" + time + ", mSelectWakeMaxTime = " + maxAwakeTime);

        if (maxAwakeTime == 20) {
            setSingleSelection(wakeTimeItems, 0);
        } else if (maxAwakeTime == 40) {
            setSingleSelection(wakeTimeItems, 1);
        } else if (maxAwakeTime == 60) {
            setSingleSelection(wakeTimeItems, 2);
        } else if (maxAwakeTime == 0) {
            setSingleSelection(wakeTimeItems, 3);
        }

        wakeTimeAdapter.notifyDataSetChanged();
    }

    private void setRecordStream(byte stream) {
        recordStream = stream;
        TgLogger.debug("TG#", "lastSelectRecordStream" + stream + ", mSelectRecordStream = " + recordStream);
        setSingleSelection(recordStreamItems, recordStream);
        recordStreamAdapter.notifyDataSetChanged();
    }

    /**
     * Clears all but one flag in a single pass; an index outside the list, e.g. 5 in a four-entry
     * list, leaves nothing selected.
     */
    private void setSingleSelection(ArrayList<SettingData> items, int index) {
        for (int i = 0; i < items.size(); i++) {
            if (i == index) {
                items.get(i).setFlag(1);
            } else {
                items.get(i).setFlag(0);
            }
        }
    }

    /**
     * Runs on the UI thread after command 1066 is rejected and marks the awake time entry that was
     * selected before the tap.
     */
    private void showSettingFailure() {
        ToastUtils.showToastResOnUi(R.string.setting_fail);
        setMaxAwakeTime(savedMaxAwakeTime);
    }

    private void showHintDialog(String title, String msg) {
        new CustomDialog(this)
                .useCustomLayout()
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(R.string.sure, null)
                .show();
    }

    /**
     * Both entries share the lazily created bottom sheet; the ids 8 and 9 are the keys
     * onVideoModeSelected switches on.
     */
    private void showModeDialog() {
        List<BottomSheetItem> items = new ArrayList<>();
        BottomSheetItem item = new BottomSheetItem(8, 0,
                getResources().getString(com.tg.app.R.string.txt_standard_mode), true, videoTimesMode == 0);
        items.add(item);

        item = new BottomSheetItem(9, 0, getResources().getString(com.tg.app.R.string.txt_custom_mode), true, videoTimesMode == 1);
        items.add(item);

        CameraBottomSheetDialogHelper.showListSheet(getBottomSheetDialog(), items, (id, name, position) -> onVideoModeSelected(id, name, position));

    }

    /**
     * Sets the chosen mode's name as the item text and swaps the two awake time sections: standard
     * shows rl_video_times, while custom shows rl_video_times2 and the extra time picker item.
     * Other ids change only the text.
     */
    private void onVideoModeSelected(int id, String mode, int position) {
        laboratoryItem.setContent(mode);
        switch (id) {
            case 8:
                videoTimesMode = 0;
                findViewById(R.id.rl_video_times).setVisibility(View.VISIBLE);
                findViewById(R.id.rl_video_times2).setVisibility(View.GONE);
                videoModeOtherItem.setVisibility(View.GONE);
                break;
            case 9:
                videoTimesMode = 1;
                findViewById(R.id.rl_video_times2).setVisibility(View.VISIBLE);
                findViewById(R.id.rl_video_times).setVisibility(View.GONE);
                videoModeOtherItem.setVisibility(View.VISIBLE);
                break;
            default:
        }
    }

    //展示选择其他时间
    private void showTimesDialog() {
        List<BottomSheetItem> items = new ArrayList<>();
        BottomSheetItem item = new BottomSheetItem(10, 0,
                getResources().getString(R.string.text_times_1), true, selectedAwakeTime == 20);
        items.add(item);

        item = new BottomSheetItem(11, 0, getResources().getString(R.string.text_times_2), true, selectedAwakeTime == 40);
        items.add(item);

        item = new BottomSheetItem(12, 0, getResources().getString(R.string.text_times_3), true, selectedAwakeTime == 60);
        items.add(item);

        CameraBottomSheetDialogHelper.showListSheet(getBottomSheetDialog(), items, (id, name, position) -> onTimesSelected(id, name, position));


    }

    /**
     * An unknown id keeps the previous selectedAwakeTime, but the item text still changes to the
     * tapped name.
     */
    private void onTimesSelected(int id, String times, int position) {
        switch (id) {
            case 10:
                selectedAwakeTime = 20;
                break;
            case 11:
                selectedAwakeTime = 40;
                break;
            case 12:
                selectedAwakeTime = 60;
                break;
            default:
        }
        videoModeOtherItem.setContent(times);
    }

    /**
     * Built once and reused, so the mode sheet and the times sheet share one dialog with its
     * outside-touch and back-key cancel settings.
     */
    private BottomSheetListDialog getBottomSheetDialog() {
        if (null == bottomSheetDialog) {
            bottomSheetDialog = new BottomSheetListDialog(this);
            bottomSheetDialog.setCanceledOnTouchOutside(true);
            bottomSheetDialog.setCancelable(true);
        }
        return bottomSheetDialog;
    }

    /**
     * Fills the three lists from deviceSettingsInfo and records each value as the saved fallback.
     * Without device info every list stays empty, matching the sections that initView hides.
     */
    private void loadSettings() {
        if (hasDeviceInfo()) {
            String item1 = getString(R.string.text_mode_1);
            String item2 = getString(R.string.text_mode_2);
            String item3 = getString(R.string.text_mode_close);
            SettingData mode1 =
                    new SettingData(item1, getString(R.string.text_submode_1), 0);
            SettingData mode2 =
                    new SettingData(item2, getString(R.string.text_submode_2), 0);
            SettingData mode3 =
                    new SettingData(item3, getString(R.string.text_submode_close), 0);
            recordTypeItems.add(mode1);
            recordType = deviceSettingsInfo.recordType;
            savedRecordType = recordType;
            // Car devices get only the first mode entry, always selected. Others get three entries
            // where recordType 2, 1 and 0 select index 0, 1 and 2; any other value leaves none
            // selected.
            if (deviceSettingsInfo.isCar) {
                mode1.setFlag(1);
            } else {
                recordTypeItems.add(mode2);
                recordTypeItems.add(mode3);

                if (deviceSettingsInfo.recordType == 0) {
                    mode3.setFlag(1);
                } else if (deviceSettingsInfo.recordType == 1) {
                    mode2.setFlag(1);
                } else if (deviceSettingsInfo.recordType == 2) {
                    mode1.setFlag(1);
                }
            }
            recordTypeAdapter.notifyDataSetChanged();

            item1 = getString(R.string.text_times_1);
            item2 = getString(R.string.text_times_2);
            item3 = getString(R.string.text_times_3);

            String item4 = getString(R.string.text_times_off);
            SettingData time1 = new SettingData(item1, null, 0);
            SettingData time2 = new SettingData(item2, null, 0);
            SettingData time3 = new SettingData(item3, null, 0);
            SettingData time4 = new SettingData(item4, "", 0);
            wakeTimeItems.add(time1);
            wakeTimeItems.add(time2);
            wakeTimeItems.add(time3);
            wakeTimeItems.add(time4);

            // The same 20/40/60/0 to index mapping as setMaxAwakeTime, applied directly to the
            // freshly built entries.
            maxAwakeTime = deviceSettingsInfo.max_awake_time;
            savedMaxAwakeTime = maxAwakeTime;
            if (maxAwakeTime == 20) {
                time1.setFlag(1);
            } else if (maxAwakeTime == 40) {
                time2.setFlag(1);
            } else if (maxAwakeTime == 60) {
                time3.setFlag(1);
            } else if (maxAwakeTime == 0) {
                time4.setFlag(1);
            }
            wakeTimeAdapter.notifyDataSetChanged();

            savedRecordStream = recordStream = deviceSettingsInfo.recordStream;
            List<String> gearList = DeviceFeatureUtils.getResolutionList(deviceFeature);

            savedRecordStream = recordStream = deviceSettingsInfo.recordStream;
            // Entry i is marked when i equals recordStream, e.g. recordStream 1 marks the second
            // resolution; a value at or beyond the list size marks nothing.
            for (int i = 0; i < gearList.size(); i++) {
                String recordStr = gearList.get(i);
                SettingData record =
                        new SettingData(recordStr, (i == deviceSettingsInfo.recordStream) ? 1 : 0);

                recordStreamItems.add(record);
            }

            recordStreamAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads the device info from the intent, looks up the camera and the stored feature by its
     * uuid, and connects when the camera is not connected. The view is built only after this,
     * because initView and loadSettings depend on those fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_low_wifi_settings);
        hideActionBar();
        deviceSettingsInfo = getIntent().getParcelableExtra("settings_ext_device_info");
        camera = deviceSettingsInfo == null ? null : CameraHub.getInstance()
                .findCamera(deviceSettingsInfo.uuid);

        deviceFeature = deviceSettingsInfo == null ? null
                : DeviceFeatureObjectBox.queryDeviceFeature(deviceSettingsInfo.uuid);
        if (camera != null) {
            camera.registerICameraListener(this);
            if (camera.isNotConnected() && hasDeviceInfo()) {
                camera.connect();
            }
        }
        initView();
        loadSettings();
    }

    /**
     * The listener is removed while paused, so replies arriving in the background never reach this
     * screen.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            camera.unregisterICameraListener(this);
        }

    }

    /**
     * Registering again on resume restores the replies and connection updates that onPause cut
     * off.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (camera != null) {
            camera.registerICameraListener(this);
        }
    }

    /**
     * Type 785 answers command 784: byte 3 is the result, and 0 means success. After a failure the
     * lists are restored but the device info is left unchanged. Both branches cancel the timeout.
     */
    @Override
    public void receiveIOCtrlData(int type, byte[] data) {

        if (type == 785) {
            byte recordState = data[3];
            TgLogger.debug("TG#", "type" + type + ", result = " + recordState);
            cancelTimeout();
            if (recordState == 0) {

                runOnUiThread(this::saveRecordSettings);
            } else {
                ThreadUtils.runOnUiThread(this::restoreOnFailure);
            }

        } else if (type == 1) {
            // For type 1 the payload starts with two little-endian ints, the command id at offset
            // 0 and the result at offset 4; only replies to 1066 are handled.
            int commandId = ByteUtils.bytesToIntLEAt(data, 0);
            int result = ByteUtils.bytesToIntLEAt(data, 4);
            if (commandId == 1066) {
                TgLogger.debug("TG#", "deviceSettingsInfo.deviceStatus========= result = " + result);
                if (result == 0) {
                    runOnUiThread(this::onWakeTimeSaved);
                } else {
                    ThreadUtils.runOnUiThread(this::showSettingFailure);
                }
            }
        }

    }

    private boolean hasDeviceInfo() {
        return deviceSettingsInfo != null;
    }

    /**
     * Resets all three lists to their saved values. The saved values change only after a confirmed
     * record reply or just before a new send.
     */
    private void restoreState() {

        setRecordType(savedRecordType);
        setRecordStream(savedRecordStream);
        setMaxAwakeTime(savedMaxAwakeTime);
    }

    /**
     * Left empty, so the base class's reset hook changes nothing on this screen.
     */
    @Override
    protected void resetState() {
    }

    /**
     * Only a disconnect acts here; it is posted to the UI thread because the lists and adapters
     * are changed.
     */
    @Override
    public void receiveUpdateConnectStates(int state) {
        TgLogger.debug("TG#", "===mDeviceSettingsInfo.deviceStatus = " + state);
        if (state == Camera.CONNECTION_STATE_DISCONNECTED) {
            ThreadUtils.runOnUiThread(this::restoreState);
        }
    }

    /**
     * When the camera is offline only a toast is shown and no field changes. Otherwise the old
     * type becomes the fallback before the new one is shown, so the selection changes before any
     * reply.
     */
    public void sendRecordType(int forType) {
        if (!TgSdk.getInstance().isCameraOnline(camera)) {
            ToastUtils.showToastResOnUi(R.string.txt_network_anomaly);
            return;
        }
        savedRecordType = recordType;
        setRecordType(forType);
        // The packet carries the current recordType and recordStream together, so changing either
        // setting resends both.
        camera.sendIOCtrl(784,
                AVIOCTRLDEFs.IntPairBytePacket.encodeIntPairWithByte(0, recordType, recordStream));
    }


    public void sendRecordStream(byte forStream) {
        if (!TgSdk.getInstance().isCameraOnline(camera)) {
            ToastUtils.showToastResOnUi(R.string.txt_network_anomaly);
            return;
        }
        savedRecordStream = recordStream;
        setRecordStream(forStream);
        camera.sendIOCtrl(784,
                AVIOCTRLDEFs.IntPairBytePacket.encodeIntPairWithByte(0, recordType, recordStream));
    }

    /**
     * The fourth list entry sends 0. The reply arrives as a type 1 message with command id 1066
     * and is handled in receiveIOCtrlData.
     */
    public void sendMaxAwakeTime(int forTime) {
        if (!TgSdk.getInstance().isCameraOnline(camera)) {
            ToastUtils.showToastResOnUi(R.string.txt_network_anomaly);
            return;
        }
        savedMaxAwakeTime = maxAwakeTime;
        setMaxAwakeTime(forTime);
        camera.sendIOCtrl(1066,
                AVIOCTRLDEFs.IntPayloadPacket.encodeValue(maxAwakeTime));
    }

    /**
     * Runs after a successful 785 reply. It commits both values to deviceSettingsInfo and to the
     * saved fallbacks, so a later failure or disconnect restores these values.
     */
    private void saveRecordSettings() {
        deviceSettingsInfo.recordType = recordType;
        deviceSettingsInfo.recordStream = recordStream;
        savedRecordType = recordType;
        savedRecordStream = recordStream;
        broadcastSettings(deviceSettingsInfo);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returns true, so the base class applies its status bar color on this screen.
     */
    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }
}
