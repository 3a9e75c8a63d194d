/*
 * Shows and edits a camera's parking-monitor settings: an on/off switch, a sensitivity level, a
 * work time in hours and a time-lapse interval. Values stored in preferences fill the screen at
 * creation, and camera responses then overwrite them. Each edit updates the field and the view at
 * once and sends an IO command. The matching acknowledgement either copies the new value into its
 * saved* twin or restores the saved value. All camera traffic arrives through receiveIOCtrlData,
 * and UI changes from it are posted to the main thread.
 */
package com.tg.app.activity.device.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CompoundButton;

import androidx.annotation.StringRes;

import com.appbase.custom.base.SettingData;
import com.zaldefen.view.BottomDialog;
import com.zaldefen.view.BottomListDialog;
import com.zaldefen.view.SettingItemSwitchView;
import com.zaldefen.view.SettingItemTextView;
import com.zaldefen.view.SettingItemTextViewEx;
import com.brirolin.base.toolkit.PreferenceUtils;
import com.brirolin.base.toolkit.ThreadUtils;
import com.brirolin.module.camera.hub.CameraHub;
import com.brirolin.module.device.feature.DeviceFeature;
import com.brirolin.module.device.feature.DeviceFeatureObjectBox;
import com.tg.app.R;
import com.tg.app.TgSdk;
import com.tg.app.activity.base.DeviceSettingsBaseActivity;
import com.tg.app.activity.device.DeviceSettingHelper;
import com.tg.app.adapter.SettingsListAdapter;
import com.tg.app.camera.ByteBuilder;
import com.tg.app.camera.Camera;
import com.tg.app.camera.CameraCommandHelper;
import com.tg.appcommon.android.AppContextHolder;
import com.tg.appcommon.android.ByteUtils;
import com.tg.appcommon.android.ResourceUtil;
import com.tg.appcommon.android.TgLogger;
import com.tg.appcommon.android.ToastUtils;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.media.OnICameraListener;
import com.widget.TGListView;

import java.util.ArrayList;

public class CarParkingSettingsActivity extends DeviceSettingsBaseActivity implements OnICameraListener {

    private static final String TAG = "CarParkingSettingsActivity";
    /**
     * The keys are fixed strings, so the same stored values are read back for whichever camera
     * opens this screen next.
     */
    private static final String KEY_INTERVAL = "interval_val";
    private static final String KEY_WORK_TIME = "work_time_val";
    private static final String KEY_LAPSE_STATUS = "lapseStatus_val";
    private static final String KEY_SWITCH = "switch_val";
    private static final String KEY_FLAG = "flag_val";
    private static final String KEY_SENSITIVITY = "sensitivity_val";
    private Camera camera;
    private DeviceSettingsInfo deviceSettingsInfo;
    private DeviceFeature deviceFeature;
    private DeviceSettingHelper.SettingReceiver receiver;
    /**
     * Chooses which rows show while the switch is on: 1 shows sensitivity, 2 shows work time, 3
     * shows both.
     */
    private int scene;
    /**
     * Defaults to 1 so that the first non-closed interval entry is the fallback when nothing has
     * been loaded.
     */
    private int interval = 1;
    private int lapseStatus;
    private int switchValue;
    private int workTime;
    private int sensitivity;
    /**
     * switchState holds the value last sent or reported, and previousSwitchState holds the one to
     * restore if the camera rejects command 1156.
     */
    private int switchState;
    private int previousSwitchState;
    /**
     * The saved* fields hold the last values the camera accepted or reported; failed
     * acknowledgements copy them back into the working fields.
     */
    private int savedLapseStatus;
    private int savedInterval = 1;
    private int savedWorkTime;
    private int savedSensitivity;
    /**
     * dialog, adapter and intervalListView always refer to the most recently opened bottom dialog;
     * the confirm handlers read the selection from adapter.
     */
    private BottomDialog dialog;
    private SettingsListAdapter adapter;
    private TGListView intervalListView;
    private SettingItemSwitchView parkingSwitch;
    private SettingItemTextView motionParkingTimesView;
    private SettingItemTextView compactVideoView;
    private SettingItemTextView sensitivityView;

    // ==================== Settings Persistence ====================

    private void loadSettings() {
        // Runs before initView so the views start with the last stored values; with nothing
        // stored, everything is 0 except interval, which is 1.
        scene = PreferenceUtils.getInt(AppContextHolder.getAppContext(), KEY_FLAG, 0);
        switchValue = PreferenceUtils.getInt(AppContextHolder.getAppContext(), KEY_SWITCH, 0);
        workTime = PreferenceUtils.getInt(AppContextHolder.getAppContext(), KEY_WORK_TIME, 0);
        sensitivity = PreferenceUtils.getInt(AppContextHolder.getAppContext(), KEY_SENSITIVITY, 0);
        lapseStatus = PreferenceUtils.getInt(AppContextHolder.getAppContext(), KEY_LAPSE_STATUS, 0);
        interval = PreferenceUtils.getInt(AppContextHolder.getAppContext(), KEY_INTERVAL, 1);
    }

    private void saveSettings() {
        // Called from onDestroy, so whatever the camera last reported or the user last chose is
        // shown immediately the next time the screen opens.
        PreferenceUtils.putIntAsync(AppContextHolder.getAppContext(), KEY_FLAG, scene);
        PreferenceUtils.putIntAsync(AppContextHolder.getAppContext(), KEY_SWITCH, switchValue);
        PreferenceUtils.putIntAsync(AppContextHolder.getAppContext(), KEY_WORK_TIME, workTime);
        PreferenceUtils.putIntAsync(AppContextHolder.getAppContext(), KEY_SENSITIVITY, sensitivity);
        PreferenceUtils.putIntAsync(AppContextHolder.getAppContext(), KEY_LAPSE_STATUS, lapseStatus);
        PreferenceUtils.putIntAsync(AppContextHolder.getAppContext(), KEY_INTERVAL, interval);
    }

    // ==================== Initialization ====================

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        hideActionBar();
        setContentView(R.layout.activity_car_parking_detection);

        // camera may be null when no camera matches the extra; every command sender and lifecycle
        // hook checks for that.
        camera = CameraHub.getInstance().findCamera(getIntent().getStringExtra("camera_ext_uuid"));
        deviceSettingsInfo = getIntent().getParcelableExtra("settings_ext_device_info");
        if (deviceSettingsInfo != null) {
            deviceFeature = DeviceFeatureObjectBox.queryDeviceFeature(deviceSettingsInfo.uuid);
        }
        // loadSettings must come before initView, and initView must come before registerReceiver
        // and before any camera callback, because those callbacks touch the views.
        loadSettings();
        initView();
        initBackButton();
        registerReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Persisting here rather than after every change means values only reach preferences once
        // the activity is destroyed.
        saveSettings();
        unregisterReceiver(receiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            // Stops camera callbacks while the screen is hidden; onResume registers again.
            camera.unregisterICameraListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (camera != null) {
            camera.registerICameraListener(this);
            // When the camera is not yet connected, the status queries are sent from
            // receiveUpdateConnectStates once it reports CONNECTION_STATE_CONNECTED, so they are
            // never sent to an offline camera.
            if (camera.isNotConnected()) {
                camera.connect();
            } else {
                requestStatus();
                requestTimeLapseStatus();
                CameraCommandHelper.requestTimeLapse(camera);
            }
        }
    }

    private void registerReceiver() {
        receiver = DeviceSettingHelper.registerSettingReceiver(this, (context, intent) -> {
            if ("Intent_action_device_settings".equals(intent.getAction())) {
                DeviceSettingsInfo settingsInfo = intent.getParcelableExtra("settings_ext_device_info");
                if (settingsInfo != null) {
                    // Keeps the local id when replacing the info, because the broadcast copy is
                    // stored with that id.
                    if (deviceSettingsInfo != null) {
                        settingsInfo.id = deviceSettingsInfo.id;
                    }
                    deviceSettingsInfo = settingsInfo;
                    DeviceSettingHelper.saveDeviceSettings(null, settingsInfo);
                }
            }
        });
    }

    // ==================== View Setup ====================

    @Override
    protected void initView() {
        parkingSwitch = findViewById(R.id.time_lapse);
        motionParkingTimesView = findViewById(R.id.motion_parking_times);
        compactVideoView = findViewById(R.id.motion_dparking_compactvideo);
        sensitivityView = findViewById(R.id.motion_parking_sensitivity);

        // Sets the checked state before attaching checkedChangeListener so restoring the stored
        // value does not send a command.
        parkingSwitch.setChecked(switchValue == 1);
        updateVisibility(switchValue == 1, false);
        showSensitivityText(sensitivity);
        showWorkTimeText(workTime);
        compactVideoView.setContent(lapseText(lapseStatus, interval));

        motionParkingTimesView.setOnClickListener(this::onTimesClick);
        compactVideoView.setOnClickListener(this::onIntervalClick);
        sensitivityView.setOnClickListener(this::onSensitivityClick);
        parkingSwitch.setOnCheckedChangeListener(checkedChangeListener);
    }

    // ==================== Visibility Logic ====================

    private void updateVisibility(boolean enabled, boolean sendCommand) {
        // Example: with the switch on and scene 2, sensitivity is GONE and work time is VISIBLE;
        // with the switch off, both are GONE whatever the scene.
        sensitivityView.setVisibility(enabled && (scene == 1 || scene == 3) ? View.VISIBLE : View.GONE);
        motionParkingTimesView.setVisibility(enabled && (scene == 2 || scene == 3) ? View.VISIBLE : View.GONE);

        // The time-lapse row stays hidden unless the device feature record exists and reports
        // time-lapse support, even when the switch is on.
        if (deviceFeature == null || !deviceFeature.supportTimeLapse) {
            compactVideoView.setVisibility(View.GONE);
        } else {
            compactVideoView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }

        // Only user toggles pass true; refreshes driven by camera data pass false so they never
        // echo a command back.
        if (sendCommand) {
            setSwitchState(enabled ? 1 : 0);
        }
    }

    // ==================== Camera Callback (OnICameraListener) ====================

    @Override
    public void receiveUpdateConnectStates(int state) {
        // Repeats the same three queries onResume sends when the camera is already connected.
        if (state == Camera.CONNECTION_STATE_CONNECTED) {
            requestStatus();
            requestTimeLapseStatus();
            CameraCommandHelper.requestTimeLapse(camera);
        }
    }

    @Override
    public void receiveIOCtrlData(int type, byte[] data) {
        // Callbacks run off the main thread: fields are written here and only view work is posted
        // with runOnUiThread.
        if (type == 1159) {
            // The switch value is a little-endian int at offset 0.
            switchValue = ByteUtils.bytesToIntLEAt(data, 0);
            TgLogger.debug(TAG, "enabled = " + switchValue);
            ThreadUtils.runOnUiThread(this::refreshSwitch);

        } else if (type == 791) {
            // Status sits at offset 8 and the interval at offset 12. Both are stored as accepted
            // values so a later failed 788 acknowledgement restores them.
            int status = ByteUtils.bytesToIntLEAt(data, 8);
            int intervalVal = ByteUtils.bytesToIntLEAt(data, 12);
            lapseStatus = status;
            savedLapseStatus = lapseStatus;
            interval = intervalVal;
            savedInterval = intervalVal;
            // A reply of status 0 and interval 0 leaves interval at 1, so the dialog's fallback
            // stays a valid number; savedInterval still keeps 0.
            if (status == 0 && intervalVal == 0) {
                interval = 1;
            }
            ThreadUtils.runOnUiThread(() -> compactVideoView.setContent(lapseText(status, intervalVal)));

        } else if (type == 871) {
            // Scene, sensitivity and work time are read from offsets 4, 8 and 12 and become the
            // saved values for later rollback.
            scene = ByteUtils.bytesToIntLEAt(data, 4);
            sensitivity = ByteUtils.bytesToIntLEAt(data, 8);
            workTime = ByteUtils.bytesToIntLEAt(data, 12);
            savedWorkTime = workTime;
            savedSensitivity = sensitivity;
            TgLogger.debug("CarEmergencySensitivity", "get resp scene = " + scene);
            ThreadUtils.runOnUiThread(this::applyScene);

        } else if (type == 1077) {
            int respSceneType = ByteUtils.bytesToIntLEAt(data, 4);
            TgLogger.debug("CarEmergencySensitivity", "get resp scene = " + respSceneType);
            // Only a reply whose offset-4 value is 1 updates the switch state, and it sets both
            // current and previous, so no rollback is pending; the views are left untouched.
            if (respSceneType == 1) {
                switchState = ByteUtils.bytesToIntLEAt(data, 0);
                previousSwitchState = switchState;
            }

        } else if (type == 1) {
            // Type 1 is a command acknowledgement: commandId names the command being answered and
            // a result of 0 means accepted.
            int commandId = CameraCommandHelper.parseCommandId(data);
            int result = CameraCommandHelper.parseCommandResult(data);
            cancelTimeout();
            // On rejection of the switch command, the previous state is restored and the switch is
            // redrawn without firing its listener.
            if (commandId == 1156) {
                if (result == 0) {
                    previousSwitchState = switchState;
                } else {
                    switchState = previousSwitchState;
                    switchValue = switchState;
                    ThreadUtils.runOnUiThread(this::refreshSwitch);
                }
            } else if (commandId == 788) {
                TgLogger.debug("CarEmergencySensitivity", "get resp scene = ");
                // On failure the interval and status fall back to the last accepted pair; the row
                // is redrawn in both cases, so it always ends up matching the accepted state.
                if (result != 0) {
                    interval = savedInterval;
                    lapseStatus = savedLapseStatus;
                } else {
                    savedInterval = interval;
                    savedLapseStatus = lapseStatus;
                }
                ThreadUtils.runOnUiThread(() -> compactVideoView.setContent(lapseText(lapseStatus, interval)));
            } else if (commandId == 868) {
                // Command 868 carries work time and sensitivity together, so one acknowledgement
                // commits or restores both.
                if (result == 0) {
                    savedSensitivity = sensitivity;
                    savedWorkTime = workTime;
                } else {
                    ToastUtils.showToastResOnUi(R.string.device_name_changed_failure);
                    workTime = savedWorkTime;
                    sensitivity = savedSensitivity;
                    ThreadUtils.runOnUiThread(() -> {
                        showWorkTimeText(workTime);
                        showSensitivityText(sensitivity);
                    });
                }
            }
        }
    }

    // ==================== Data Refresh ====================

    private void refreshSwitch() {
        // Detaching the listener stops setChecked from calling updateVisibility with sendCommand
        // true, which would otherwise send the value just received back to the camera.
        parkingSwitch.setOnCheckedChangeListener(null);
        parkingSwitch.setChecked(switchValue == 1);
        updateVisibility(switchValue == 1, false);
        parkingSwitch.setOnCheckedChangeListener(checkedChangeListener);
    }

    // ==================== Scene/Action ====================

    private void applyScene() {
        // Visibility only changes while the switch is checked; a scene outside 1 to 3 leaves both
        // rows as they were.
        if (parkingSwitch.isChecked()) {
            switch (scene) {
                case 1:
                    sensitivityView.setVisibility(View.VISIBLE);
                    motionParkingTimesView.setVisibility(View.GONE);
                    break;
                case 2:
                    sensitivityView.setVisibility(View.GONE);
                    motionParkingTimesView.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    sensitivityView.setVisibility(View.VISIBLE);
                    motionParkingTimesView.setVisibility(View.VISIBLE);
                    break;
            }
        }
        showSensitivityText(sensitivity);
        showWorkTimeText(workTime);
    }

    private void sendWorkTimeCommand() {
        if (camera != null) {
            // Always sends the current scene with both values, so changing only work time still
            // sends the current sensitivity and the reverse.
            camera.sendIOCtrl(868, ByteBuilder.packThreeInts(this.scene, this.sensitivity, this.workTime));
        }
    }

    private void setSwitchState(int enabled) {
        // When the camera is offline, the switch is flipped back to the opposite of the requested
        // value. Its listener is detached meanwhile, so the revert is not sent either.
        if (!TgSdk.getInstance().isCameraOnline(camera)) {
            ToastUtils.showToastResOnUi(R.string.txt_network_anomaly);
            updateVisibility(enabled != 1, false);
            parkingSwitch.setOnCheckedChangeListener(null);
            parkingSwitch.setChecked(enabled != 1);
            parkingSwitch.setOnCheckedChangeListener(checkedChangeListener);
        } else {
            // previousSwitchState is recorded before sending so a failed 1156 acknowledgement can
            // roll back to it.
            previousSwitchState = switchState;
            switchState = enabled;
            parkingSwitch.setOnCheckedChangeListener(checkedChangeListener);
            sendSwitchCommand(enabled);
        }
    }

    private void sendSwitchCommand(int enabled) {
        if (camera != null) {
            // The enabled flag is passed to ByteBuilder.packInt as the payload of command 1156.
            camera.sendIOCtrl(1156, ByteBuilder.packInt(enabled));
        }
    }

    private void requestStatus() {
        if (camera != null) {
            // Sends command 1158 with a one-byte zero payload.
            camera.sendIOCtrl(1158, new byte[1]);
        }
    }

    private void requestTimeLapseStatus() {
        if (camera != null) {
            // Sends command 870 with the payload from ByteBuilder.zeroInt4Bytes.
            camera.sendIOCtrl(870, ByteBuilder.zeroInt4Bytes());
        }
    }

    // ==================== Click Handlers ====================

    private void onTimesClick(View view) {
        // Each dialog opens with the current field value preselected, so the highlighted entry
        // reflects the latest reply or edit.
        showTimesDialog(workTime);
    }

    private void onIntervalClick(View view) {
        showIntervalDialog(lapseStatus, interval);
    }

    private void onSensitivityClick(View view) {
        showSensitivityDialog(sensitivity);
    }

    // ==================== Dialogs ====================

    public void showSensitivityDialog(int current) {
        // createDialogView must run before showOptionDialog because it points intervalListView at
        // the new dialog's list.
        View dialogView = createDialogView(R.string.device_car_parking_sensitivity,
                R.string.motion_detection_mark);
        ArrayList<SettingData> options = buildSensitivityItems(current);
        showOptionDialog(options, dialogView);
        dialogView.findViewById(R.id.dialog_week_time_submit).setOnClickListener(this::onSensitivityConfirm);
    }

    public void showTimesDialog(int current) {
        View dialogView = createDialogView(R.string.device_car_parking_times,
                R.string.device_parking_times_desc);
        ArrayList<SettingData> options = buildTimesItems(current);
        showOptionDialog(options, dialogView);
        dialogView.findViewById(R.id.dialog_week_time_submit).setOnClickListener(this::onTimesConfirm);
    }

    public void showIntervalDialog(int status, int value) {
        // Passing 0 for both resources leaves the header text as the layout defines it.
        View dialogView = createDialogView(0, 0);
        ArrayList<SettingData> options = buildIntervalItems(status, value);
        showOptionDialog(options, dialogView);
        dialogView.findViewById(R.id.dialog_week_time_submit).setOnClickListener(this::onIntervalConfirm);
    }

    private void showOptionDialog(ArrayList<SettingData> options, View dialogView) {
        // Replaces adapter for each dialog, so the confirm handler reads the selection of the
        // dialog on screen.
        adapter = new SettingsListAdapter(options, this);
        intervalListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        dialog = new BottomListDialog(this, dialogView);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        dialogView.findViewById(R.id.dialog_week_time_cancle).setOnClickListener(this::onCancelClick);
        // Without a camera, rows cannot be selected, so the selection stays as the builder marked
        // it.
        if (camera != null) {
            intervalListView.setOnItemClickListener(this::onOptionItemClick);
        }
    }

    private View createDialogView(@StringRes int nameRes, @StringRes int markRes) {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.bottom_dialog_data_list, null);
        intervalListView = dialogView.findViewById(R.id.interval_list);
        SettingItemTextViewEx textView = dialogView.findViewById(R.id.setting_text);
        if (nameRes != 0) {
            textView.setName(nameRes);
        }
        if (markRes != 0) {
            textView.setMark(markRes);
        }
        return dialogView;
    }

    private void onOptionItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Subtracts header rows so the position indexes the options list built for this dialog.
        int actualPos = position - intervalListView.getHeaderViewsCount();
        adapter.setSelectedPosition(actualPos);
        adapter.notifyDataSetChanged();
    }

    private void onCancelClick(View view) {
        dismissDialog(dialog);
    }

    private void onIntervalConfirm(View view) {
        if (!TgSdk.getInstance().isCameraOnline(camera)) {
            ToastUtils.showToastResOnUi(R.string.txt_network_anomaly);
        } else {
            // Position 0 means closed, so status 0 keeps the current interval; position n from 1
            // to 3 means status 1 with n seconds. Example: picking "2" plus the seconds text, at
            // position 2, sends setTimeLapse(camera, 1, 2).
            int newStatus = 0;
            int newInterval = interval;
            String text = ResourceUtil.getString(R.string.text_mode_close);
            int selected = adapter.getSelectedPosition();
            if (selected > 0) {
                newStatus = 1;
                newInterval = selected;
                text = newInterval + ResourceUtil.getString(R.string.second);
            }
            // The view and fields change before the camera answers; a failed 788 acknowledgement
            // restores savedInterval and savedLapseStatus.
            compactVideoView.setContent(text);
            interval = newInterval;
            lapseStatus = newStatus;
            CameraCommandHelper.setTimeLapse(camera, newStatus, newInterval);
            dismissDialog(dialog);
        }
    }

    private void onTimesConfirm(View view) {
        if (!TgSdk.getInstance().isCameraOnline(camera)) {
            ToastUtils.showToastResOnUi(R.string.txt_network_anomaly);
        } else {
            int selected = adapter.getSelectedPosition();
            // With nothing selected, the dialog closes and no command is sent.
            if (selected < 0) {
                dismissDialog(dialog);
                return;
            }
            // Maps positions 0, 1 and 2 to 8, 12 and 24 hours: 8 × (1 + 0) = 8 and 8 × (1 + 2) =
            // 24, while position 1 would give 16 and is overridden to 12.
            int hours = 8 * (1 + selected);
            if (selected == 1) {
                hours = 12;
            }
            String text = hours + ResourceUtil.getString(R.string.txt_hour);
            motionParkingTimesView.setContent(text);
            workTime = hours;
            sendWorkTimeCommand();
            dismissDialog(dialog);
        }
    }

    private void onSensitivityConfirm(View view) {
        if (!TgSdk.getInstance().isCameraOnline(camera)) {
            ToastUtils.showToastResOnUi(R.string.txt_network_anomaly);
        } else {
            int selected = adapter.getSelectedPosition();
            // Position 0 keeps sensitivity 0, which sensitivityText shows as closed; a negative
            // selection sends nothing but still closes the dialog.
            if (selected > -1 && selected < 4) {
                // The list shows high before low, so positions 1 and 3 map to levels 3 and 1
                if (selected == 1) {
                    selected = 3;
                } else if (selected == 3) {
                    selected = 1;
                }
                sensitivity = selected;
                String text = sensitivityText(selected);
                sensitivityView.setContent(text);
                sendWorkTimeCommand();
            }
            dismissDialog(dialog);
        }
    }

    private void dismissDialog(BottomDialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    // ==================== Text Formatting ====================

    private String lapseText(int status, int interval) {
        // Any non-zero status shows the interval in seconds, so the interval value is only
        // meaningful while time lapse is on.
        if (status == 0) {
            return ResourceUtil.getString(R.string.text_mode_close);
        }
        return interval + ResourceUtil.getString(R.string.second);
    }

    /**
     * The second SettingData argument is 1 only for the entry that matches the current status and
     * interval; an interval outside 1 to 3 with status 1 marks no entry.
     */
    private ArrayList<SettingData> buildIntervalItems(int status, int interval) {
        ArrayList<SettingData> list = new ArrayList<>();
        list.add(new SettingData(ResourceUtil.getString(R.string.text_mode_close), status == 0 ? 1 : 0));
        list.add(new SettingData("1" + ResourceUtil.getString(R.string.second), status == 1 && interval == 1 ? 1 : 0));
        list.add(new SettingData("2" + ResourceUtil.getString(R.string.second), status == 1 && interval == 2 ? 1 : 0));
        list.add(new SettingData("3" + ResourceUtil.getString(R.string.second), status == 1 && interval == 3 ? 1 : 0));
        return list;
    }

    private void showSensitivityText(int sensitivity) {
        sensitivityView.setContent(sensitivityText(sensitivity));
    }

    /**
     * Values 1, 2 and 3 map to low, middle and high; anything else, including 0, shows the closed
     * text.
     */
    private String sensitivityText(int value) {
        if (value == 1) {
            return ResourceUtil.getString(R.string.motion_detection_low);
        } else if (value == 2) {
            return ResourceUtil.getString(R.string.motion_detection_middle);
        } else if (value == 3) {
            return ResourceUtil.getString(R.string.motion_detection_high);
        }
        return ResourceUtil.getString(R.string.text_mode_close);
    }

    private void showWorkTimeText(int hours) {
        // Shows the raw hour count followed by the hour text, so 0 hours reads as "0" plus that
        // text.
        motionParkingTimesView.setContent(hours + ResourceUtil.getString(R.string.txt_hour));
    }

    private ArrayList<SettingData> buildSensitivityItems(int sensitivity) {
        ArrayList<SettingData> list = new ArrayList<>();
        // The order is closed, high, middle and low, which is why onSensitivityConfirm swaps
        // positions 1 and 3 back into levels.
        list.add(new SettingData(ResourceUtil.getString(R.string.text_mode_close), sensitivity == 0 ? 1 : 0));
        list.add(new SettingData(ResourceUtil.getString(R.string.motion_detection_high), sensitivity == 3 ? 1 : 0));
        list.add(new SettingData(ResourceUtil.getString(R.string.motion_detection_middle), sensitivity == 2 ? 1 : 0));
        list.add(new SettingData(ResourceUtil.getString(R.string.motion_detection_low), sensitivity == 1 ? 1 : 0));
        return list;
    }

    private ArrayList<SettingData> buildTimesItems(int hours) {
        ArrayList<SettingData> list = new ArrayList<>();
        // Only 8, 12 or 24 is marked; any other stored work time opens the dialog with no entry
        // selected.
        list.add(new SettingData("8" + ResourceUtil.getString(R.string.txt_hour), 8 == hours ? 1 : 0));
        list.add(new SettingData("12" + ResourceUtil.getString(R.string.txt_hour), 12 == hours ? 1 : 0));
        list.add(new SettingData("24" + ResourceUtil.getString(R.string.txt_hour), 24 == hours ? 1 : 0));
        return list;
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    // ==================== Listeners ====================

    private final CompoundButton.OnCheckedChangeListener checkedChangeListener =
            (buttonView, isChecked) -> updateVisibility(parkingSwitch.isChecked(), true);

    @Override
    protected void resetState() {
    }
}
