/*
 * Edits three recording settings of a camera (record mode, recording resolution stream and maximum
 * wake time) and keeps them in step with the device. Each choice is shown on screen at once and
 * stored in a select* field, with the old value first moved to its previous* field, then sent with
 * sendIOCtrl. receiveIOCtrlData matches the reply and either commits the choice into
 * deviceSettingsInfo and broadcasts it, or rolls the screen back. A disconnect rolls all three
 * back. initView must run before initSettings, because the setters write to views and adapters
 * that initView creates.
 */
package com.tg.app.activity.device.settings;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.appbase.custom.base.SettingData;
import com.zaldefen.view.SettingItemTextView;
import com.brirolin.base.toolkit.ThreadUtils;
import com.brirolin.module.camera.hub.CameraHub;
import com.brirolin.module.device.feature.DeviceFeature;
import com.brirolin.module.device.feature.DeviceFeatureObjectBox;
import com.brirolin.module.device.feature.DeviceFeature_;
import com.tg.app.R;
import com.tg.app.TgSdk;
import com.tg.app.activity.base.DeviceSettingsBaseActivity;
import com.tg.app.adapter.SettingsListAdapter;
import com.tg.app.camera.AVIOCTRLDEFs;
import com.tg.app.camera.Camera;
import com.tg.app.helper.CameraBottomSheetDialogHelper;
import com.tg.app.helper.DeviceFeatureUtils;
import com.tg.app.widget.BottomSheetListDialog;
import com.tg.appcommon.android.CustomDialog;
import com.tg.appcommon.android.TgLogger;
import com.tg.appcommon.android.ToastUtils;
import com.tg.appcommon.android.ByteUtils;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.media.OnICameraListener;

import io.objectbox.Box;

import java.util.ArrayList;
import java.util.List;

public class SolarVideoSettingsActivity extends DeviceSettingsBaseActivity implements OnICameraListener{

    private static final String TAG = "TG#";

    /**
     * Command id sent for both record mode and resolution changes; the device's answer is handled
     * on the ACTION_RECORDING channel in receiveIOCtrlData.
     */
    private static final int   ACTION_RECORD = 784;
    private static final int   ACTION_RECORDING = 785;

    /**
     * Record mode values as stored in deviceSettingsInfo.recordType and sent to the device. Only
     * AUTO and TYPE_2 are offered in the mode sheet, but TYPE_1 can still arrive from the device,
     * and it hides the wake time row.
     */
    private static final int RECORD_TYPE_AUTO = 3;
    private static final int RECORD_TYPE_2 = 1;
    private static final int RECORD_TYPE_1 = 2;

    /**
     * Default stream before the device value is read. A stream value is also used as the row index
     * in the resolution list.
     */
    private static final int RECORD_STREAM_720P = 0;

    /**
     * Wake time values map in order to rows 0, 1 and 2 of the times list.
     */
    private static final int WAKE_TIME_20 = 20;
    private static final int WAKE_TIME_40 = 40;
    private static final int WAKE_TIME_60 = 60;

    private static final String FROM_SOLAR_VIDEO_MODE = "from_solar_video_mode";

    /**
     * The adapter is bound to timesList in setupTimesView, but rows are added and flagged later,
     * so every change to the list needs notifyDataSetChanged.
     */
    private SettingsListAdapter timesAdapter;
    private final ArrayList<SettingData> timesList = new ArrayList<>();

    private SettingsListAdapter limpidAdapter;
    private final ArrayList<SettingData> limpidList = new ArrayList<>();

    private SettingItemTextView videoModeView;

    private DeviceFeature deviceFeature;
    /**
     * Each previous* field holds the last value the camera confirmed, so a failed reply or a
     * reconnect can restore it.
     */
    private int selectRecordType = RECORD_TYPE_AUTO;
    /**
     * Starts at 0 and takes the device's mode in initSettings; with no device settings it stays 0.
     */
    private int previousRecordType = 0;

    private byte selectRecordStream = RECORD_STREAM_720P;
    private byte previousRecordStream = 0;

    private int selectWakeMaxTime = WAKE_TIME_20;
    private int previousWakeMaxTime = WAKE_TIME_20;

    private Camera camera;
    private DeviceSettingsInfo deviceSettingsInfo;
    protected BottomSheetListDialog bottomSheetDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_solar_video_settings);
        hideActionBar();

        // Everything below tolerates a missing extra: camera and deviceFeature stay null, and
        // initView shows the no-settings layout.
        deviceSettingsInfo = getIntent().getParcelableExtra("settings_ext_device_info");
        camera = (deviceSettingsInfo == null) ? null : CameraHub.getInstance().findCamera(deviceSettingsInfo.uuid);
        deviceFeature = (deviceSettingsInfo == null) ? null : DeviceFeatureObjectBox.queryDeviceFeature(deviceSettingsInfo.uuid);

        if (camera != null) {
            camera.registerICameraListener(this);

            // A connection is opened only when device settings exist, as the reply handlers write
            // into deviceSettingsInfo.
            if (camera.isNotConnected()) {
                if (hasDeviceSettings()) {
                    camera.connect();
                }
            }
        }
        // initView must come first, because initSettings calls setRecordType and the fill methods,
        // which use videoModeView and both adapters created there.
        initView();
        initSettings();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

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
    }

    @Override
    public void receiveIOCtrlData(final int sessionChannel, byte[] data) {
        // Record replies come on their own channel with the result code in byte 3. A result of 0
        // commits mode and stream; any other value restores both.
        if (sessionChannel == ACTION_RECORDING) {
            byte result = data[3];
            TgLogger.debug(TAG,"type"+sessionChannel+", result = "+result);

            cancelTimeout();

            if (result == 0) {
                // The handlers touch views and adapters, so they are posted to the UI thread.
                runOnUiThread(this::saveRecordSettings);
            } else {
                ThreadUtils.runOnUiThread(this::onRecordSetFailed);
            }
        } else if (sessionChannel == 1) {
            int cmd = ByteUtils.bytesToIntLEAt(data, 0);
            final int result = ByteUtils.bytesToIntLEAt(data, 4);
            if (cmd == 1066) {
                TgLogger.debug(TAG, "mDeviceSettingsInfo.deviceStatus=========" + "result =" + result);
                if (result == 0) {
                    runOnUiThread(this::saveWakeMaxTime);
                } else {
                    ThreadUtils.runOnUiThread(this::onWakeMaxTimeSetFailed);
                }
            }
        }
    }

    @Override
    public void receiveUpdateConnectStates(int status) {
        TgLogger.debug(TAG,"===mDeviceSettingsInfo.deviceStatus = " + status);
        // Any choice not yet confirmed is rolled back. Confirmed choices are already in the
        // previous* fields, so restoring them changes nothing.
        if (status == Camera.CONNECTION_STATE_DISCONNECTED) {
            ThreadUtils.runOnUiThread(this::restoreSelections);
        }
    }

    private void initSettings() {
        // Without device settings the lists stay empty and the mode label keeps its layout text.
        if (hasDeviceSettings()) {
            setRecordType(deviceSettingsInfo.recordType);
            previousRecordType = selectRecordType;
            fillTimesList();
            fillLimpidList();
        }
    }

    private boolean hasDeviceSettings() {
        return deviceSettingsInfo != null;
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    @Override
    protected void resetState() {
    }


    @Override
    protected void initView() {

        initBackButton();

        videoModeView = findViewById(R.id.settings_video_mode);
        findViewById(R.id.rl_settings_video_mode).setOnClickListener(this::onVideoModeClick);

        findViewById(R.id.tv_video_times).setOnClickListener(this::showRecordTimeTip);
        findViewById(R.id.tv_video_limpid).setOnClickListener(this::showLimpidTip);

        setupTimesView();
        setupLimpidView();

        // The resolution row is hidden for car devices. Otherwise it is hidden when this camera's
        // stored feature record has recordConf false, and it stays visible if no record is found.
        // This lookup uses a local record found by camera.uid, not the field loaded in onCreate.
        boolean isCar = hasDeviceSettings() && deviceSettingsInfo.isCar;
        if (isCar) {
            findViewById(R.id.rl_video_limpid).setVisibility(View.GONE);
        } else {
            Box<DeviceFeature> deviceFeatureBox = DeviceFeatureObjectBox.getDeviceFeature();
            if (camera != null) {
                DeviceFeature deviceFeature = deviceFeatureBox.query().equal(DeviceFeature_.uuid, camera.uid).build().findFirst();
                if (deviceFeature != null) {
                    if (!deviceFeature.recordConf) {
                        findViewById(R.id.rl_video_limpid).setVisibility(View.GONE);
                    }
                }
            }
        }

        // With no device settings, a notice layout is shown and the resolution row is hidden,
        // whatever the checks above decided.
        if (!hasDeviceSettings()) {
            findViewById(R.id.nosdcardlayout).setVisibility(View.VISIBLE);
            findViewById(R.id.rl_video_limpid).setVisibility(View.GONE);
        }

    }

    private void setupTimesView() {
        timesAdapter = new SettingsListAdapter(timesList, this);
        timesAdapter.setCustomTextSize(true);
        timesAdapter.setNameTextSize(14);
        timesAdapter.setMarkTextSize(10);

        ListView timesListView = (findViewById(R.id.settings_list_times));
        timesListView.setAdapter(timesAdapter);
        timesListView.setOnItemClickListener(this::onTimesItemClick);
    }

    private void setupLimpidView() {
        limpidAdapter = new SettingsListAdapter(limpidList, this);
        limpidAdapter.setCustomTextSize(true);
        limpidAdapter.setNameTextSize(14);
        limpidAdapter.setMarkTextSize(10);

        ListView videoLimpidListView =  (findViewById(R.id.settings_list_limpid));
        videoLimpidListView.setAdapter(limpidAdapter);
        videoLimpidListView.setOnItemClickListener(this::onLimpidItemClick);
    }

    private void fillTimesList() {
        final SettingData time20 = new SettingData(getString(R.string.text_times_1), null, 0);
        final SettingData time40 = new SettingData(getString(R.string.text_times_2), null, 0);
        final SettingData time60 = new SettingData(getString(R.string.text_times_3), null, 0);
        timesList.add(time20);
        timesList.add(time40);
        timesList.add(time60);
        // Example: max_awake_time 40 flags the second row. A value other than 20, 40 or 60 leaves
        // all rows unflagged.
        selectWakeMaxTime = deviceSettingsInfo.max_awake_time;
        previousWakeMaxTime = selectWakeMaxTime;
        if (selectWakeMaxTime == WAKE_TIME_20) {
            time20.setFlag(1);
        } else if (selectWakeMaxTime == WAKE_TIME_40) {
            time40.setFlag(1);
        } else if (selectWakeMaxTime == WAKE_TIME_60) {
            time60.setFlag(1);
        }
        timesAdapter.notifyDataSetChanged();
    }

    private void onTimesItemClick(AdapterView<?> parent, View rootView, int position, long id) {
        // The timeout starts before the send; on the success path it is cancelled in
        // saveWakeMaxTime.
        startTimeout();
        // Row position picks the value: 0 sends 20, 1 sends 40 and 2 sends 60. Any other position
        // sends nothing.
        switch(position) {
            case 0:
                sendWakeMaxTime(WAKE_TIME_20);
                break;

            case 1:
                sendWakeMaxTime(WAKE_TIME_40);
                break;

            case 2:
                sendWakeMaxTime(WAKE_TIME_60);
                break;
        }
    }

    private void fillLimpidList() {
        // Row i is flagged when i equals recordStream, so the stream value works as an index into
        // the resolution list; for example, recordStream 1 flags the second resolution.
        List<String> resolutionList = DeviceFeatureUtils.getResolutionList(deviceFeature);
        selectRecordStream = deviceSettingsInfo.recordStream;
        previousRecordStream = selectRecordStream;
        for (int i = 0; i < resolutionList.size(); i++) {
            String resolution = resolutionList.get(i);
            limpidList.add(new SettingData(resolution, (i == deviceSettingsInfo.recordStream ? 1 : 0)));
        }
        limpidAdapter.notifyDataSetChanged();
    }

    // Reapplies the last confirmed selections once the camera disconnects.
    private void restoreSelections() {
        setRecordType(previousRecordType);
        setRecordStream(previousRecordStream);
        setWakeMaxTime(previousWakeMaxTime);
    }

    private BottomSheetListDialog getBottomSheetDialog() {
        // Created once and reused for every later showing of the mode sheet.
        if (bottomSheetDialog == null) {
            bottomSheetDialog = new BottomSheetListDialog(this, FROM_SOLAR_VIDEO_MODE);
            bottomSheetDialog.setCanceledOnTouchOutside(true);
            bottomSheetDialog.setCancelable(true);
        }
        return bottomSheetDialog;
    }

    protected void showRecordModeDialog() {

        List<BottomSheetListDialog.BottomSheetItem> autoRecordItems = new ArrayList<>();

        // Item ids 10 and 12 are what onRecordModeSelected switches on. The check mark follows the
        // confirmed recordType in deviceSettingsInfo, not a pending selection.
        BottomSheetListDialog.BottomSheetItem recordTypeAuto = new BottomSheetListDialog.BottomSheetItem(10, 0,getResources().getString(R.string.settings_night_vision_auto), getResources().getString(R.string.txt_video_mode_auto_tip), deviceSettingsInfo.recordType == RECORD_TYPE_AUTO);
        autoRecordItems.add(recordTypeAuto);


        BottomSheetListDialog.BottomSheetItem autoRecord = new BottomSheetListDialog.BottomSheetItem(12, 0,getResources().getString(R.string.text_mode_2),getResources().getString(R.string.event_record_tip), deviceSettingsInfo.recordType == RECORD_TYPE_2);
        autoRecordItems.add(autoRecord);

        CameraBottomSheetDialogHelper.showListSheet(getBottomSheetDialog(),autoRecordItems,this::onRecordModeSelected);

    }

    public void changeRecordType(int recordType) {
        // When the camera is offline, only a toast is shown and no state changes, so nothing needs
        // rolling back.
        if (!TgSdk.getInstance().isCameraOnline(camera)) {
            ToastUtils.showToastResOnUi(R.string.txt_network_anomaly);
        } else {
            if (recordType == RECORD_TYPE_1) {
                findViewById(R.id.rl_video_times).setVisibility(View.GONE);
            } else {
                findViewById(R.id.rl_video_times).setVisibility(View.VISIBLE);
            }
            // The current value becomes the rollback point before the new one is applied, so a
            // failed reply or a disconnect returns to it.
            previousRecordType = selectRecordType;
            setRecordType(recordType);

            // The packet always carries both the mode and the current stream, so changing one
            // resends the other unchanged.
            camera.sendIOCtrl(ACTION_RECORD, AVIOCTRLDEFs.IntPairBytePacket.encodeIntPairWithByte(0,selectRecordType,selectRecordStream));
        }
    }

    private void setRecordType(int recordType) {
        selectRecordType = recordType;
        updateVideoModeView(recordType);
        TgLogger.debug(TAG, "lastSelectRecordType" + recordType + ", mSelectRecordType = " + selectRecordType);

    }
    private void updateVideoModeView(int recordType) {

        if (recordType == RECORD_TYPE_AUTO) {
            videoModeView.setContent(R.string.settings_night_vision_auto);
        } else if (recordType == RECORD_TYPE_2) {
            videoModeView.setContent(R.string.text_mode_2);
        } else if (recordType == RECORD_TYPE_1) {
            videoModeView.setContent(R.string.text_mode_1);
        }
        // The wake time row is hidden only for RECORD_TYPE_1; for example, AUTO (3) or TYPE_2 (1)
        // shows it.
        findViewById(R.id.rl_video_times).setVisibility(recordType == RECORD_TYPE_1 ? View.GONE : View.VISIBLE);
    }

    public void changeRecordStream(byte recordStream) {
        if (!TgSdk.getInstance().isCameraOnline(camera)) {
            ToastUtils.showToastResOnUi(R.string.txt_network_anomaly);
        } else {
            previousRecordStream = selectRecordStream;
            setRecordStream(recordStream);
            // This is the same ACTION_RECORD packet as a mode change, carrying the new stream with
            // the current mode.
            camera.sendIOCtrl(ACTION_RECORD, AVIOCTRLDEFs.IntPairBytePacket.encodeIntPairWithByte(0,selectRecordType,selectRecordStream));
        }
    }

    private void setRecordStream(byte recordStream) {
        selectRecordStream = recordStream;
            TgLogger.debug(TAG,"lastSelectRecordStream" + recordStream + ", mSelectRecordStream = " + selectRecordStream);
            // The stream value is used directly as the row index to flag.
            setSingleSelection(limpidList, selectRecordStream);
            limpidAdapter.notifyDataSetChanged();
    }

    public void sendWakeMaxTime(int wakeMaxTime) {
        if (!TgSdk.getInstance().isCameraOnline(camera)) {
            ToastUtils.showToastResOnUi(R.string.txt_network_anomaly);
        } else {
            previousWakeMaxTime = selectWakeMaxTime;
            setWakeMaxTime(wakeMaxTime);
            // Wake time uses command 1066. Its reply arrives on channel 1 and is matched by that
            // id.
            camera.sendIOCtrl(1066, AVIOCTRLDEFs.IntPayloadPacket.encodeValue(selectWakeMaxTime));
        }
    }

    private void setWakeMaxTime(int wakeMaxTime) {
        selectWakeMaxTime = wakeMaxTime;
        TgLogger.debug(TAG,"lastSelectWakeMaxTime" + wakeMaxTime + ", mSelectWakeMaxTime = " + selectWakeMaxTime);
        if(selectWakeMaxTime == WAKE_TIME_20) {
            setSingleSelection(timesList, 0);
        } else if(selectWakeMaxTime == WAKE_TIME_40) {
            setSingleSelection(timesList, 1);
        } else if(selectWakeMaxTime == WAKE_TIME_60) {
            setSingleSelection(timesList, 2);
        }else if(selectWakeMaxTime == 0) {
            setSingleSelection(timesList, 3);
        }
        timesAdapter.notifyDataSetChanged();

    }

    /**
     * Flags exactly the row at selectIndex and clears the rest. An index at or past the list size
     * clears every row.
     */
    private void setSingleSelection(ArrayList<SettingData> data_list, final int selectIndex) {
        for (int i = 0; i < data_list.size(); i++) {
            if (i == selectIndex) {
                data_list.get(i).setFlag(1);
            } else {
                data_list.get(i).setFlag(0);
            }
        }
    }

    private void onVideoModeClick(View view) {

        showRecordModeDialog();

    }

    private void onLimpidItemClick(AdapterView<?> parent, View rootView, int position, long id) {
        startTimeout();

        // The row position, cast to byte, is sent as the stream value, matching the index rule in
        // fillLimpidList.
        changeRecordStream ((byte) position);

    }


    private void onRecordModeSelected(int id, String typeName, int value) {
        // Ids come from the items built in showRecordModeDialog; id 1 and unknown ids do nothing.
        switch(id) {
            case 1:
                break;
            case 10:
                changeRecordType(RECORD_TYPE_AUTO);
                break;
            case 12:
                changeRecordType(RECORD_TYPE_2);
                break;
            default:
                break;
        }
    }

    private void onRecordSetFailed() {
        ToastUtils.showToastResOnUi(R.string.setting_fail);
        // Both fields are restored because mode and stream go out in one packet and share one
        // reply.
        setRecordType(previousRecordType);
        setRecordStream(previousRecordStream);
    }

    private void onWakeMaxTimeSetFailed() {
        ToastUtils.showToastResOnUi(R.string.setting_fail);
        setWakeMaxTime(previousWakeMaxTime);
    }

    private void saveWakeMaxTime() {
        cancelTimeout();
        // Commits the choice into deviceSettingsInfo and makes it the new rollback point before
        // broadcasting it.
        deviceSettingsInfo.max_awake_time = selectWakeMaxTime;
        previousWakeMaxTime = selectWakeMaxTime;
        broadcastSettings(deviceSettingsInfo);

    }

    private void saveRecordSettings() {

        // Mode and stream are committed together, matching the single packet that carried them.
        deviceSettingsInfo.recordType = selectRecordType;
        deviceSettingsInfo.recordStream = selectRecordStream;
        previousRecordType = selectRecordType;
        previousRecordStream = selectRecordStream;
        broadcastSettings(deviceSettingsInfo);

    }

    private void showRecordTimeTip(View ignored) {
        String title = getString(R.string.event_record_time);
        String content = getString(R.string.text_dlaglog_content2);

        showTipDialog(title,content);
    }

    private void showLimpidTip(View ignored) {
        String title = getString(R.string.text_video_limpid);
        String content = getString(R.string.text_dlaglog_content1);

        showTipDialog(title,content);
    }

    private void showTipDialog(String title,String content) {
        // The dialog only informs; its one button has no listener attached.
        new CustomDialog(this)
                .useCustomLayout()
                .setTitle(title)
                .setMessage(content)
                .setPositiveButton(R.string.sure, null)
                .show();
    }
}
