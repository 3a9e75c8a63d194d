/*
 * Shows and changes a camera's recording mode, recording resolution and, for battery devices, the
 * maximum wake time, as three selectable lists. onCreate reads the settings from the intent, looks
 * up the camera and its feature record, then runs initView (adapters and visibility) and then
 * initData (rows and initial ticks). A row click calls one of the send methods, which ticks the
 * new row at once, remembers the previous value and sends a command. receiveIOCtrlData then either
 * writes the value into deviceSettingsInfo and broadcasts it, or puts the last confirmed tick
 * back. Each list keeps a pair of fields: the ticked value and the last confirmed value.
 */
package com.tg.app.activity.device.settings;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.appbase.custom.base.SettingData;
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
import com.tg.app.helper.DeviceFeatureUtils;
import com.tg.app.helper.DeviceHelper;
import com.tg.appcommon.android.ByteUtils;
import com.tg.appcommon.android.CustomDialog;
import com.tg.appcommon.android.TgLogger;
import com.tg.appcommon.android.ToastUtils;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.helper.DeviceTypeHelper;
import com.tg.data.media.OnICameraListener;

import io.objectbox.Box;

import java.util.ArrayList;
import java.util.List;

public class VideoSettingsActivity extends DeviceSettingsBaseActivity implements OnICameraListener {

    private DeviceSettingsInfo deviceSettingsInfo;
    private DeviceItem deviceItem;
    private final ArrayList<SettingData> modeList = new ArrayList<>();
    private SettingsListAdapter modeAdapter;
    private final ArrayList<SettingData> timesList = new ArrayList<>();
    private SettingsListAdapter timesAdapter;
    private final ArrayList<SettingData> streamList = new ArrayList<>();
    private SettingsListAdapter streamAdapter;

    /**
     * Mode rows are ordered the opposite way (alarm, full-time, close), so setRecordType turns
     * this value into a row index.
     */
    private int selectRecordType = 0; //2 报警录像,1 全天录像,0 录像关闭
    /**
     * Last value the camera accepted; failure and disconnect handlers tick this again.
     */
    private int lastSelectRecordType = 0;

    /**
     * Index into the resolution list, used as both the stream row and the stream byte sent to the
     * camera.
     */
    private byte selectRecordStream = 0;
    private byte lastSelectRecordStream = 0;

    /**
     * Seconds-style values 20, 40 and 60 match wake-time rows 0, 1 and 2.
     */
    private int selectWakeMaxTime = 20;
    private int lastSelectWakeMaxTime = 20;
    private Camera camera;
    private DeviceFeature deviceFeature;

    /**
     * Puts all three lists back to the values the camera last confirmed.
     */
    private void restoreSelections() {
        //UI恢复到上一次的状态
        setRecordType(lastSelectRecordType);
        // Resets the ticks only; deviceSettingsInfo is not touched here.
        setRecordStream(lastSelectRecordStream);
        setWakeMaxTime(lastSelectWakeMaxTime);
    }

    private void showDialog(String title, String message) {
        new CustomDialog(this).useCustomLayout().setTitle(title).setMessage(message)
                .setPositiveButton(R.string.sure, null).show();
    }

    /**
     * Runs after a successful reply to command 784, which carries type and stream together, so
     * both values are committed here.
     */
    private void saveRecordSettings() {
        //发送成功,保存数据
        deviceSettingsInfo.recordType = selectRecordType;
        TgLogger.debug("VideoType", "recordType4 = " + deviceSettingsInfo.recordType);

        deviceSettingsInfo.recordStream = selectRecordStream;
        lastSelectRecordType = selectRecordType;
        lastSelectRecordStream = selectRecordStream;
        broadcastSettings(deviceSettingsInfo);
    }

    /**
     * Needs the adapters from initView, because each list ends with notifyDataSetChanged on them.
     */
    private void initData() {
        if (!hasSettingsInfo()) {
            return;
        }
        SettingData modeAlarm = new SettingData(getString(R.string.text_mode_1), getString(R.string.text_submode_1), 0);
        SettingData modeFullTime = new SettingData(getString(R.string.text_mode_2), getString(R.string.text_submode_2), 0);
        SettingData modeClose = new SettingData(getString(R.string.text_mode_close), getString(R.string.text_submode_close), 0);
        modeList.add(modeAlarm);
        selectRecordType = deviceSettingsInfo.recordType;
        lastSelectRecordType = selectRecordType;
        // A car device gets only the alarm row, so modeList has a single entry and clicks are not
        // wired up in initView.
        if (deviceSettingsInfo.isCar) { //车机,只支持报警录像,把全天录像和录像关闭去掉
            modeAlarm.setFlag(1); //车机只能选择报警录像
        } else {
            // For a special device the full-time row is left out, which leaves alarm at row 0 and
            // close at row 1.
            if (!DeviceHelper.isSpecialDevice(deviceItem, deviceSettingsInfo)) {
                modeList.add(modeFullTime);
            }
            modeList.add(modeClose);
            if (deviceSettingsInfo.recordType == 0) {
                modeClose.setFlag(1);
            } else if (deviceSettingsInfo.recordType == 1) {
                modeFullTime.setFlag(1);
            } else if (deviceSettingsInfo.recordType == 2) {
                modeAlarm.setFlag(1);
            }
        }
        modeAdapter.notifyDataSetChanged();

        // Each row's subtitle is the wake-time label inserted into the same format string.
        SettingData times1 = new SettingData(getString(R.string.text_times_1), String.format(getString(R.string.settings_times_awake), getString(R.string.text_times_1)), 0);
        SettingData times2 = new SettingData(getString(R.string.text_times_2), String.format(getString(R.string.settings_times_awake), getString(R.string.text_times_2)), 0);
        SettingData times3 = new SettingData(getString(R.string.text_times_3), String.format(getString(R.string.settings_times_awake), getString(R.string.text_times_3)), 0);
        timesList.add(times1);
        timesList.add(times2);
        timesList.add(times3);
        selectWakeMaxTime = deviceSettingsInfo.max_awake_time;
        lastSelectWakeMaxTime = selectWakeMaxTime;
        // A stored wake time other than 20, 40 or 60 leaves no wake-time row ticked.
        if (selectWakeMaxTime == 20) {
            times1.setFlag(1);
        } else if (selectWakeMaxTime == 40) {
            times2.setFlag(1);
        } else if (selectWakeMaxTime == 60) {
            times3.setFlag(1);
        }
        timesAdapter.notifyDataSetChanged();

        List<String> resolutionList = DeviceFeatureUtils.getResolutionList(deviceFeature);
        selectRecordStream = deviceSettingsInfo.recordStream;
        lastSelectRecordStream = selectRecordStream;
        // One row per resolution; the row whose index equals recordStream is ticked, so with three
        // resolutions and recordStream 1 only the second row is ticked.
        for (int i = 0; i < resolutionList.size(); i++) {
            String title = resolutionList.get(i);
            SettingData data = new SettingData(title, i == deviceSettingsInfo.recordStream ? 1 : 0);
            streamList.add(data);
        }
        streamAdapter.notifyDataSetChanged();
    }

    /**
     * Turns the clicked row into a record type: row 0 sends 2 (alarm); row 1 sends 1, or 0 on a
     * special device where row 1 is the close row; row 2 sends 0.
     */
    private void onModeItemClick(AdapterView<?> parent, View view, int position, long id) {
        //0 报警录像,1 全天录像,2 录像关闭
        switch (position) {
            case 0:
                sendRecordType(2);
                break;
            case 1:
                sendRecordType(DeviceHelper.isSpecialDevice(deviceItem,deviceSettingsInfo)? 0 : 1);
                break;
            case 2:
                sendRecordType(0);
                break;
        }
    }

    /**
     * The row index is sent directly as the stream byte.
     */
    private void onStreamItemClick(AdapterView<?> parent, View view, int position, long id) {
        startTimeout();
        sendRecordStream((byte) position);
    }

    /**
     * Runs on the UI thread after the camera accepts command 1066.
     */
    private void applyWakeTime() {
        cancelTimeout();
        deviceSettingsInfo.max_awake_time = selectWakeMaxTime;
        lastSelectWakeMaxTime = selectWakeMaxTime;
        broadcastSettings(deviceSettingsInfo);
    }

    /**
     * Ticks the row of the value saved by sendWakeMaxTime before it sent the command.
     */
    private void onWakeTimeFailed() {
        ToastUtils.showToastResOnUi(R.string.setting_fail);
        setWakeMaxTime(lastSelectWakeMaxTime);
    }

    /**
     * Ticks exactly one row and clears the rest; an index outside the list clears every row, for
     * example index 3 on the three wake-time rows.
     */
    private void updateSelectionFlags(ArrayList<SettingData> list, int selectedIndex) {
        for (int i = 0; i < list.size(); i++) {
            if (i == selectedIndex) {
                list.get(i).setFlag(1);
            } else {
                list.get(i).setFlag(0);
            }
        }
    }

    /**
     * Ticks the mode row for a record type without sending anything; sendRecordType, the failure
     * path and restoreSelections all rely on this.
     */
    private void setRecordType(int recordType) {
        selectRecordType = recordType;

        TgLogger.debug("TG#", "lastSelectRecordType" + recordType + ", mSelectRecordType = " + selectRecordType);
        //2 报警录像,1 全天录像,0 录像关闭
        if (DeviceHelper.isSpecialDevice(deviceItem,deviceSettingsInfo)) {
            if (selectRecordType == 2) {
                updateSelectionFlags(modeList, 0);
            } else if (selectRecordType == 0) {
                updateSelectionFlags(modeList, 1);
            }
        } else {
            // Row is 2 minus the type: type 2 gives row 0 (alarm), 1 gives row 1, 0 gives row 2
            // (close).
            updateSelectionFlags(modeList, 2 - selectRecordType);
        }
        modeAdapter.notifyDataSetChanged();
    }

    /**
     * Starts the reply timeout before sending; applyWakeTime cancels it when command 1066
     * succeeds.
     */
    private void onTimesItemClick(AdapterView<?> parent, View view, int position, long id) {
        startTimeout();
        switch (position) {
            case 0:
                sendWakeMaxTime(20);
                break;
            case 1:
                sendWakeMaxTime(40);
                break;
            case 2:
                sendWakeMaxTime(60);
                break;
        }
    }

    /**
     * Maps 20, 40 and 60 to rows 0 to 2; 0 maps to index 3, which updateSelectionFlags treats as
     * clearing every row.
     */
    private void setWakeMaxTime(int time) {
        selectWakeMaxTime = time;

        TgLogger.debug("TG#", "lastSelectWakeMaxTime" + time + ", mSelectWakeMaxTime = " + selectWakeMaxTime);

        if (selectWakeMaxTime == 20) {
            updateSelectionFlags(timesList, 0);
        } else if (selectWakeMaxTime == 40) {
            updateSelectionFlags(timesList, 1);
        } else if (selectWakeMaxTime == 60) {
            updateSelectionFlags(timesList, 2);
        } else if (selectWakeMaxTime == 0) {
            updateSelectionFlags(timesList, 3);
        }
        timesAdapter.notifyDataSetChanged();
    }

    /**
     * Both lists are restored, because one 784 command changes type and stream at once.
     */
    private void onRecordTypeFailed() {
        //发送失败,UI应当保持上一次不修改的状态
        ToastUtils.showToastResOnUi(R.string.setting_fail);
        setRecordType(lastSelectRecordType);
        setRecordStream(lastSelectRecordStream);
    }

    /**
     * Ticks the resolution row without sending anything.
     */
    private void setRecordStream(byte stream) {
        selectRecordStream = stream;
        TgLogger.debug("TG#", "lastSelectRecordStream" + stream + ", mSelectRecordStream = " + selectRecordStream);
        updateSelectionFlags(streamList, selectRecordStream);
        streamAdapter.notifyDataSetChanged();
    }

    /**
     * Creates the adapters that initData fills, so onCreate calls this first.
     */
    @Override
    protected void initView() {
        initBackButton();
        modifyToolBar(R.string.settings_video);

        findViewById(R.id.tv_video_times).setOnClickListener(this::onVideoTimesClick);

        modeAdapter = new SettingsListAdapter(modeList, this);
        timesAdapter = new SettingsListAdapter(timesList, this);
        streamAdapter = new SettingsListAdapter(streamList, this);

        modeAdapter.setCustomTextSize(true);
        modeAdapter.setNameTextSize(14f);
        modeAdapter.setMarkTextSize(10f);
        timesAdapter.setCustomTextSize(true);
        timesAdapter.setNameTextSize(14f);
        timesAdapter.setMarkTextSize(10f);
        streamAdapter.setCustomTextSize(true);
        streamAdapter.setNameTextSize(14f);
        streamAdapter.setMarkTextSize(10f);

        ListView lvMode = findViewById(R.id.settings_list_mode);
        lvMode.setAdapter(modeAdapter);
        // With no settings info, or on a car device, mode rows stay unclickable.
        if (hasSettingsInfo() && !deviceSettingsInfo.isCar) { //车机不可操作
            lvMode.setOnItemClickListener(this::onModeItemClick);
        }

        // Battery devices show the wake-time section and hide the mode section; every other device
        // hides the wake-time section.
        if(hasSettingsInfo() && DeviceTypeHelper.isBatteryDevice(deviceSettingsInfo.device_type)) {
            //电池设备不显示录像模式
            findViewById(R.id.rl_video_mode).setVisibility(View.GONE);
        }else {
            findViewById(R.id.rl_video_times).setVisibility(View.GONE);
        }

        ListView lvTimes = findViewById(R.id.settings_list_times);
        lvTimes.setAdapter(timesAdapter);
        lvTimes.setOnItemClickListener(this::onTimesItemClick);

        ListView lvStream = findViewById(R.id.settings_list_limpid);
        lvStream.setAdapter(streamAdapter);
        lvStream.setOnItemClickListener(this::onStreamItemClick);

        if (hasSettingsInfo() && deviceSettingsInfo.isCar) {
            findViewById(R.id.rl_video_limpid).setVisibility(View.GONE);
        } else {
            // Hides the resolution section when the stored feature record for this camera has
            // recordConf false; if there is no camera or no record, it stays visible.
            Box<DeviceFeature> deviceFeatureObjectBox = DeviceFeatureObjectBox.getDeviceFeature();
            if (camera != null) {
                DeviceFeature deviceFeature = deviceFeatureObjectBox.query().equal(DeviceFeature_.uuid, camera.uid).build().findFirst();
                if (deviceFeature != null) {
                    if (!deviceFeature.recordConf) {
                        findViewById(R.id.rl_video_limpid).setVisibility(View.GONE);
                    }
                }
            }
        }

        // Without settings info the three sections are hidden and the no-card layout is shown in
        // their place.
        if (!hasSettingsInfo()) {
            findViewById(R.id.nosdcardlayout).setVisibility(View.VISIBLE);
            findViewById(R.id.rl_video_mode).setVisibility(View.GONE);
            findViewById(R.id.rl_video_times).setVisibility(View.GONE);
            findViewById(R.id.rl_video_limpid).setVisibility(View.GONE);
        }
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_video_settings);
        hideActionBar();
        // Either extra may be absent; later steps check hasSettingsInfo before using the settings.
        deviceSettingsInfo = getIntent().getParcelableExtra("settings_ext_device_info");
        deviceItem = getIntent().getParcelableExtra("ext_device_info");

        // camera and deviceFeature stay null when there is no settings info; the send methods pass
        // this camera to the online check.
        camera = deviceSettingsInfo == null ? null : CameraHub.getInstance().findCamera(deviceSettingsInfo.uuid);
        deviceFeature = deviceSettingsInfo == null ? null : DeviceFeatureObjectBox.queryDeviceFeature(deviceSettingsInfo.uuid);
        if (camera != null) {
            camera.registerICameraListener(this);
            // Connects only when settings info exists, since replies are matched against it.
            if (camera.isNotConnected() && hasSettingsInfo()) {
                camera.connect();
            }
        }
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The listener is removed while paused and added again in onResume, so replies that come in
     * while paused do not reach this screen.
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
    }

    @Override
    public void receiveIOCtrlData(int type, byte[] data) {
        // A reply of type 785 answers command 784; byte 3 is the result, and 0 means success. Work
        // is posted to the UI thread because it touches views.
        if (type == 785) {
            byte result = data[3];
            TgLogger.debug("TG#","type" + type +", result = " +  result);
            cancelTimeout();
            if (result == 0) {
                //发送成功,保存数据
                runOnUiThread(this::saveRecordSettings);
            } else {
                ThreadUtils.runOnUiThread(this::onRecordTypeFailed);
            }
        } else if (type == 1) {
            // Type 1 replies hold a little-endian command id at offset 0 and a result code at
            // offset 4; only command 1066, the wake time, is handled.
            int commandId = ByteUtils.bytesToIntLEAt(data, 0);
            int resultCode = ByteUtils.bytesToIntLEAt(data, 4);
            if (commandId == 1066) {
                TgLogger.debug("TG#","mDeviceSettingsInfo.deviceStatus=========result =" + resultCode);
                if (resultCode == 0) {
                    //发送成功,保存数据
                    runOnUiThread(this::applyWakeTime);
                } else {
                    ThreadUtils.runOnUiThread(this::onWakeTimeFailed);
                }
            }
        }
    }

    @Override
    public void receiveUpdateConnectStates(int state) {
        // On disconnect, any optimistic tick is replaced by the last confirmed values.
        TgLogger.debug("TG#", "===mDeviceSettingsInfo.deviceStatus = " + state);
        // On connection state 3 the lists go back to the values the camera last confirmed.
        if (state == Camera.CONNECTION_STATE_DISCONNECTED) {
            ThreadUtils.runOnUiThread(this::restoreSelections);
        }
    }

    //type 2报警录像,1全天录像,0关闭
    public void sendRecordType(int type) {
        // Returns after a toast if the camera is offline, leaving the ticks as they were.
        // Otherwise it records the previous type, ticks the new one and sends command 784 on
        // channel 0 with the new type and the current stream. The settings change only when the
        // reply arrives.
        int channel = 0;
        if (!TgSdk.getInstance().isCameraOnline(camera)) {
            //发送失败,UI应当保持上一次不修改的状态
            ToastUtils.showToastResOnUi(R.string.txt_network_anomaly);
        } else {
            ///发送前,保存上一次的状态,用于UI恢复
            lastSelectRecordType = selectRecordType;
            setRecordType(type);//先保存,生效在成功回调后
            camera.sendIOCtrl(784,
                    AVIOCTRLDEFs.IntPairBytePacket.encodeIntPairWithByte(channel, selectRecordType, selectRecordStream));
        }
    }

    public void sendRecordStream(byte stream) {
        // Same flow as sendRecordType, but it changes the stream and resends the current record
        // type, since command 784 carries both.
        int channel = 0;
        if (!TgSdk.getInstance().isCameraOnline(camera)) {
            //发送失败,UI应当保持上一次不修改的状态
            ToastUtils.showToastResOnUi(R.string.txt_network_anomaly);
        } else {
            ///发送前,保存上一次的状态,用于UI恢复
            lastSelectRecordStream = selectRecordStream;
            setRecordStream(stream);
            camera.sendIOCtrl(784,
                    AVIOCTRLDEFs.IntPairBytePacket.encodeIntPairWithByte(channel, selectRecordType, selectRecordStream));
        }
    }

    /**
     * Sends command 1066 with the new wake time as its value; applyWakeTime or onWakeTimeFailed
     * deals with the reply.
     */
    public void sendWakeMaxTime(int time) {
        if (!TgSdk.getInstance().isCameraOnline(camera)) {
            //发送失败,UI应当保持上一次不修改的状态
            ToastUtils.showToastResOnUi(R.string.txt_network_anomaly);
        } else {
            ///发送前,保存上一次的状态,用于UI恢复
            lastSelectWakeMaxTime = selectWakeMaxTime;
            setWakeMaxTime(time); //先保存,生效在成功回调后
            camera.sendIOCtrl(1066, AVIOCTRLDEFs.IntPayloadPacket.encodeValue(selectWakeMaxTime));
        }
    }

    /**
     * A null deviceSettingsInfo decides whether initData builds any rows and which sections
     * initView shows.
     */
    private boolean hasSettingsInfo() {
        return deviceSettingsInfo != null;
    }

    @Override
    protected void resetState() {

    }

    /**
     * Opens an information dialog for the wake-time section; it sends nothing to the camera.
     */
    private void onVideoTimesClick(View view) {
        showDialog(getString(R.string.text_sdcard_video_times), getString(R.string.text_dlaglog_content2));
    }

}
