/*
 * Lets the user view and edit a camera's cruise tracks and the cruise interval over the camera's
 * command channel. On create it finds the camera for the passed UUID, registers for its callbacks,
 * and asks for the track list, either at once or after the connection comes up. The 1143 reply is
 * parsed on the UI thread into trackBeans, which feeds the list adapter and is saved to ObjectBox.
 * Edits go out as 1140 payloads: a 12-byte header alone for the interval, or the header plus one
 * track record for a delete. The 1140 result then commits the chosen interval and saves the list.
 * Adding and editing happen in AddCruiseActivity, whose result is merged back by track number.
 */
package com.tg.app.activity.device.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zaldefen.view.SettingItemTextViewEx;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.ThreadUtils;
import com.brirolin.module.camera.hub.CameraHub;
import com.tg.app.R;
import com.tg.app.activity.base.DeviceSettingsBaseActivity;
import com.tg.app.adapter.CruiseTrackAdapter;
import com.tg.app.adapter.PrePositionAdapter;
import com.tg.app.camera.Camera;
import com.tg.app.camera.CameraCommandHelper;
import com.tg.app.util.ObjectBoxUtil;
import com.tg.app.view.wheelview.WheelView;
import com.tg.app.widget.BottomDialog;
import com.tg.appcommon.android.TgLogger;
import com.tg.appcommon.android.ToastUtils;
import com.tg.appcommon.android.ResourceUtil;
import com.tg.appcommon.android.CustomDialog;
import com.tg.appcommon.android.ByteUtils;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.bean.DeviceSettingsInfo_;
import com.tg.data.bean.TrackBean;
import com.tg.data.helper.ObjectBoxHelper;
import com.tg.data.media.OnICameraListener;

import io.objectbox.Box;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class CruiseActivity extends DeviceSettingsBaseActivity implements OnICameraListener, PrePositionAdapter.PositionListener {

    private String deviceUuid;
    private DeviceSettingsInfo deviceSettingsInfo;
    private SettingItemTextViewEx timeSettingItem;
    private Camera camera;
    /**
     * Picker choice in seconds as a string; parseTrackData, dismissDialog and updateTimeText reset
     * it to trackTime, and a successful 1140 result commits it to trackTime.
     */
    private String selectedTime;
    private BottomDialog dialog;
    /**
     * Header fields from the last 1143 reply; trackTime is the cruise interval in seconds, and
     * psptType picks the record layout (1 carries a 32-byte name, 2 does not).
     */
    protected short trackCount = 0;
    protected short trackTime = 0;
    protected short extraValue = 0;
    protected short psptType;
    /**
     * Limit for the add button; 2 unless the stored DeviceSettingsInfo gives maxTracks.
     */
    private int maxTracks = 2;

    public static final int MAX_TRACK_COUNT = 1000;
    /**
     * Returned to the caller by the back button and expected from AddCruiseActivity when it hands
     * back a track.
     */
    public static final int RESULT_TRACKS_CHANGED = 999;
    public static final String EXTRA_CRUISE_TIME = "device_criuse_time";
    public static final String EXTRA_DEVICE_UUID = "device_uuid";
    public static final String EXTRA_CRUISE_PSP_TYPE = "device_criuse_psptype";
    public static final String EXTRA_TRACK_NO = "device_track_no";
    public static final String EXTRA_LIST_COUNT = "device_list_count";

    /**
     * Shared by the adapter, the ObjectBox save and the intent extras, so it is changed in place
     * and followed by notifyDataSetChanged.
     */
    private final ArrayList<TrackBean> trackBeans = new ArrayList<>();
    private CruiseTrackAdapter trackAdapter;

    /**
     * Out-of-range positions are ignored. The local entry is removed even when sendTrackBean
     * returns early because the camera is offline.
     */
    private void removeTrack(int position) {
        if (position > -1 && position < trackBeans.size()) {
            TrackBean trackBean = trackBeans.get(position);
            if (trackBean != null) {
                sendTrackBean(trackBean);
            }
            trackBeans.remove(position);
            trackAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Used for both cancel and back-out, so the picker choice falls back to the device's current
     * interval.
     */
    private void dismissDialog(View view) {
        selectedTime = String.valueOf(trackTime);
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * 发送巡航时间
     *
     * @param track_time 秒
     */
    private void sendTrackTime(int track_time) {
        // When offline, the text is rolled back to trackTime so it does not keep showing the value
        // picked in the dialog.
        if (camera == null || !camera.isConnected()) {
            ToastUtils.showToastResOnUi(R.string.txt_network_anomaly);
            updateTimeText();
            return;
        }
        int cmd = 0;
        // Layout: int cmd at 0, psptType at 4, trackCount at 6, interval at 8, all little-endian;
        // bytes 10–11 stay zero.
        byte[] data = new byte[12];
        byte[] cmdBytes = ByteUtils.intToBytesLE(cmd);
        byte[] psptTypeBytes = ByteUtils.shortToBytesLE(psptType);
        byte[] trackCountBytes = ByteUtils.shortToBytesLE(trackCount);
        byte[] track_timeBytes = ByteUtils.shortToBytesLE((short) track_time);

        System.arraycopy(cmdBytes, 0, data, 0, 4);
        System.arraycopy(psptTypeBytes, 0, data, 4, 2);
        System.arraycopy(trackCountBytes, 0, data, 6, 2);
        System.arraycopy(track_timeBytes, 0, data, 8, 2);

        // cruise track request
        camera.sendIOCtrl(1140, data);
    }


    /**
     * The label updates at once. If sending fails the text is restored, either here when offline
     * or when the 1140 result reports an error.
     */
    private void onSubmitTime(View view) {
        if (dialog != null)
            dialog.dismiss();
        timeSettingItem.setContent(selectedTime + ResourceUtil.getString(R.string.second));
        // If the interval did not change, nothing is sent, so no 1140 result arrives to trigger a
        // save.
        if (trackTime == Integer.parseInt(selectedTime))
            return;

        sendTrackTime(Integer.parseInt(selectedTime));
    }

    /**
     * Offers 10, 20, 30 and 40 seconds; if time matches none of them the wheel opens on 10, but
     * selectedTime still holds time until a row is picked.
     */
    private void showTimePicker(int time) {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_whee_time, null);
        ((TextView) (view.findViewById(R.id.tv_temperaturehumidity_title))).setText(R.string.cruise_position_setting_time);
        WheelView weekView = view.findViewById(R.id.dialog_week_time_hour);
        List<String> list = new ArrayList<>();
        int defaultPos = 0;
        for (int i = 0; i < 4; i++) {
            int val = 10 + i * 10;
            if (val == time) {
                defaultPos = i;
            }
            list.add(String.valueOf(val));
        }
        selectedTime = String.valueOf(time);

        weekView.setItems(list, defaultPos);
        weekView.setOnItemSelectedListener((pos, val) -> onTimeSelected(pos, val));
        view.findViewById(R.id.dialog_week_time_cancle).setOnClickListener(v -> dismissDialog(v));
        view.findViewById(R.id.dialog_week_time_submit).setOnClickListener(v -> onSubmitTime(v));
        // New listeners are already set on the inflated view, but an open dialog is left as is and
        // this view is not shown.
        if (dialog != null && dialog.isShowing()) return;
        dialog = new BottomDialog(CruiseActivity.this, R.style.ActionSheetDialogStyle);
        dialog.setOnCancelListener(d -> dismissDialog(null));
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * getMaxTrackNo and the current list size go along with the add request, so the next screen
     * can work out a track number and the list limit.
     */
    private void openAddTrack() {
        Intent intent = new Intent(this, AddCruiseActivity.class);
        intent.putExtra(EXTRA_DEVICE_UUID, deviceUuid);
        intent.putExtra(EXTRA_TRACK_NO, getMaxTrackNo());
        intent.putExtra(EXTRA_LIST_COUNT, trackBeans.size());
        intent.putExtra(EXTRA_CRUISE_PSP_TYPE, psptType);
        intent.putExtra(EXTRA_CRUISE_TIME, trackTime);
        startActivityForResult(intent, 0);
    }

    /**
     * The edit, delete and cancel rows each capture the position of the tapped list entry.
     */
    private void showItemMenu(final int position) {
        new CustomDialog(this).createDialog(R.layout.dialog_custom_style3, true)
                .setTitle(getString(R.string.edit), view -> onEditClick(position, view))
                .setMessage(R.string.message_delete_selected, view -> onDeleteClick(position, view))
                .setNegativeButton(R.string.cancel, view -> ignoreClick(view))
                .show();
    }

    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (trackBeans.size() > 0) {
            if (position >= 0 && position < trackBeans.size()) {
                TrackBean trackBean = trackBeans.get(position);
            }
        }
    }

    /**
     * Same extras as openAddTrack, plus the track to edit; onActivityResult tells an edit from an
     * add by matching track_no.
     */
    private void editTrack(@NonNull TrackBean trackBean) {
        Intent intent = new Intent(this, AddCruiseActivity.class);
        intent.putExtra(EXTRA_DEVICE_UUID, deviceUuid);
        intent.putExtra(EXTRA_TRACK_NO, getMaxTrackNo());
        intent.putExtra(EXTRA_LIST_COUNT, trackBeans.size());
        intent.putExtra(EXTRA_CRUISE_PSP_TYPE, psptType);
        intent.putExtra(EXTRA_CRUISE_TIME, trackTime);
        intent.putExtra("add_track_bean", trackBean);
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_cruise);
        hideActionBar();
        // maxTracks comes from the stored settings row for this UUID when one exists.
        deviceUuid = getIntent().getStringExtra(EXTRA_DEVICE_UUID);
        Box<DeviceSettingsInfo> box = ObjectBoxUtil.getDeviceSettingsInfoBox();
        if (box != null) {
            deviceSettingsInfo = box.query().equal(DeviceSettingsInfo_.uuid, deviceUuid).build().findFirst(); //查询数据库中是否已经存在该设备
        }
        if (deviceSettingsInfo != null) {
            maxTracks = deviceSettingsInfo.maxTracks;
        }
        camera = CameraHub.getInstance().findCamera(deviceUuid);
        if (camera != null) {
            camera.registerICameraListener(this);
            // A camera that is not connected gets the track request from
            // receiveUpdateConnectStates once it reports connected.
            if (camera.isNotConnected()) {
                camera.connect();
            } else {
                CameraCommandHelper.requestCruiseTracks(camera);
            }
        }
        initView();
    }

    @Override
    protected void initView() {
        // Hands the current list back to the caller and unregisters the listener before finishing.
        findViewById(com.tg.app.R.id.ib_settings_back_toolbar).setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.putExtra("device_track_bean_list", trackBeans);
            setResult(RESULT_TRACKS_CHANGED, intent);
            if (camera != null) {
                camera.unregisterICameraListener(this);
            }
            finish();
        });

        findViewById(R.id.button_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: with the default maxTracks of 2 and two tracks listed, the add tap only
                // shows a toast.
                if (trackBeans.size() >= maxTracks) {
                    ToastUtils.showToastResOnUi(R.string.cruise_max);
                } else {
                    openAddTrack();
                }
            }
        });

        timeSettingItem = findViewById(R.id.setting_cruise_time);
        timeSettingItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker(trackTime);
            }
        });

        // The activity is the arrow listener, so arrow taps arrive in onPositionSelected with the
        // row position.
        trackAdapter = new CruiseTrackAdapter(trackBeans, this);
        trackAdapter.setOnArrowClickListener(this);

        ListView listView = findViewById(R.id.settings_list);
        listView.setAdapter(trackAdapter);
        listView.setOnItemClickListener((parent, view, position, id) -> onItemClick(parent, view, position, id));
    }

    @Override
    protected void resetState() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A returned track whose track_no is already listed updates that entry's prePosition and
        // name in place; any other track_no is appended.
        if (resultCode == RESULT_TRACKS_CHANGED && data != null) {
            TrackBean addTrackBean = data.getParcelableExtra("add_track_bean");
            if (addTrackBean != null) {
                boolean is_edit = false;
                for (TrackBean trackBean : trackBeans) {
                    if (trackBean.track_no == addTrackBean.track_no) {
                        is_edit = true;
                        trackBean.prePosition = addTrackBean.prePosition;
                        trackBean.name = addTrackBean.name;
                        break;
                    }
                }
                if (!is_edit) {
                    trackBeans.add(addTrackBean);
                }
                trackAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Returns 0 for an empty list; e.g. tracks numbered 1 and 3 give 3.
     */
    private int getMaxTrackNo() {
        int max = 0;
        for (TrackBean trackBean : trackBeans) {
            max = Math.max(max, trackBean.track_no);
        }
        return max;
    }

    private static void ignoreClick(View view) {
    }

    private void onDeleteClick(int position, View view) {
        removeTrack(position);
    }

    private void onEditClick(int position, View view) {
        editTrack(trackBeans.get(position));
    }

    /**
     * Called on every reconnect; the reply replaces the whole list in parseTrackData.
     */
    private void reconnectCamera() {
        CameraCommandHelper.requestCruiseTracks(camera);
    }

    /**
     * Runs after a successful 1140 result, once the tracks are saved.
     */
    private void saveAndRefresh() {
        cancelTimeout();
        broadcastSettings(deviceSettingsInfo);
    }

    /**
     * Sends one track record with a track count of 1, plus the current psptType and interval.
     */
    private void sendTrackBean(@NonNull TrackBean trackBean) {
        if (camera == null || !camera.isConnected()) {
            ToastUtils.showToastResOnUi(R.string.txt_network_anomaly);
            return;
        }
        int cmd = 0;
        byte[] cmdBytes = ByteUtils.intToBytesLE(cmd);

        byte[] psptTypeBytes = ByteUtils.shortToBytesLE(psptType);
        byte[] trackCountBytes = ByteUtils.shortToBytesLE((short) 1);
        byte[] trackTimeBytes = ByteUtils.shortToBytesLE(trackTime);

        List<Integer> list = trackBean.getPrePosition();
        // The mismatch is only logged; the loop below still reads n_psp entries from the list.
        if (list.size() != trackBean.n_psp) {
            TgLogger.debugLegacy("list.size() != trackBean.n_psp !!!!");
        }
        // With psptType 1: 12-byte header, 32-byte name, then track_no, a value of 1 and n_psp at
        // 44, 46 and 48, then the points from 50. With type 2 the name is dropped, so the record
        // starts at 12. Example: type 1 with 3 points gives 56 bytes; type 2 gives 24.
        int length = 50 + (trackBean.n_psp * 2);
        if (psptType == 2) {
            length -= 32;
        }

        byte[] data = new byte[length];
        System.arraycopy(cmdBytes, 0, data, 0, 4);
        System.arraycopy(psptTypeBytes, 0, data, 4, 2);
        System.arraycopy(trackCountBytes, 0, data, 6, 2);
        System.arraycopy(trackTimeBytes, 0, data, 8, 2);
        // The name is copied as UTF-8 into the 32-byte slot at 12; pos then jumps to 44 whether or
        // not a name was written.
        int pos = 12;
        if (psptType == 1) {
            if (!StringUtils.isEmpty(trackBean.name)) {
                byte[] nameBytes = null;
                try {
                    nameBytes = trackBean.name.getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                System.arraycopy(nameBytes, 0, data, pos, nameBytes.length);
            }
            pos = 44;
        }
        System.arraycopy(ByteUtils.shortToBytesLE((short) trackBean.track_no), 0, data, pos, 2);
        pos += 2;
        System.arraycopy(ByteUtils.shortToBytesLE((short) 1), 0, data, pos, 2);
        pos += 2;
        System.arraycopy(ByteUtils.shortToBytesLE((short) trackBean.n_psp), 0, data, pos, 2);
        pos += 2;
        // Each preset point is a little-endian short, two bytes apart after the n_psp field.
        for (int i = 0; i < trackBean.n_psp; i++) {
            System.arraycopy(ByteUtils.shortToBytesLE(list.get(i).shortValue()), 0, data, pos + i * 2, 2);
        }
        // cruise track request
        camera.sendIOCtrl(1140, data);
    }

    @Override
    public void receiveIOCtrlData(int sType, byte[] resultData) {
        // 1143: cruise track response, 1: command result
        if (sType == 1143) {
            // Only replies with no error flag are parsed. Parsing is posted to the UI thread
            // because it updates views and the adapter.
            boolean isError = CameraCommandHelper.isFlagSet(resultData);
            if (!isError) {
                ThreadUtils.runOnUiThread(() -> parseTrackDataAsync(resultData));
            }
        } else if (sType == 1) {
            // A command result holds the command id as an int at 0 and an error code as an int at
            // 4; only results for 1140 are handled here.
            int cmd = ByteUtils.bytesToIntLEAt(resultData, 0);
            int errorCode = ByteUtils.bytesToIntLEAt(resultData, 4);
            if (cmd == 1140) {
                //发送巡航时间，路数和巡航点数
                TgLogger.debug("TG#", "mDeviceSettingsInfo.deviceStatus=========result =" + errorCode);
                ToastUtils.showToastResOnUi(errorCode == 0 ? R.string.camera_send_completed : R.string.setting_fail);
                if (errorCode == 0) {
                    // Success commits the picked interval. The save and broadcast run on the UI
                    // thread with the current list.
                    trackTime = (short) Integer.parseInt(selectedTime);
                    runOnUiThread(() -> {
                        ObjectBoxHelper.saveTrackBeans(trackBeans, camera.uid);
                        saveAndRefresh();
                    });
                } else {
                    // On failure the label goes back to the last confirmed interval.
                    ThreadUtils.runOnUiThread(() -> updateTimeText());
                }
            }
        }
    }

    private void parseTrackDataAsync(byte[] resultData) {
        parseTrackData(resultData);
    }

    private void parseTrackData(byte[] resultData) {
        // Replies shorter than the 12-byte header are dropped and the list is left as is.
        if (resultData.length < 12) {
            return;
        }
        // Each 1142 query (again on every reconnect) answers with the whole list.
        trackBeans.clear();
        // Bytes 0–3 are skipped; psptType, trackCount, trackTime and extraValue follow as shorts
        // at 4, 6, 8 and 10.
        int pos = 4;
        psptType = ByteUtils.bytesToShort(resultData, pos);
        pos += 2;
        trackCount = ByteUtils.bytesToShort(resultData, pos);
        pos += 2;
        trackTime = ByteUtils.bytesToShort(resultData, pos);
        selectedTime = String.valueOf(trackTime);
        pos += 2;
        extraValue = ByteUtils.bytesToShort(resultData, pos);
        pos += 2;
        TgLogger.debugLegacy("len = " + resultData.length);
        TgLogger.debugLegacy("tracktime = " + trackTime);
        timeSettingItem.setContent(trackTime + "秒");
        // Records are read only for types 1 and 2; any other type, or a count of 0, leaves the
        // list empty and saves it that way.
        if (trackCount > 0 && (psptType == 1 || psptType == 2)) {
            for (int i = 0; i < trackCount; i++) {
                TrackBean trackBean = new TrackBean();
                if (psptType == 1) {
                    // A truncated record stops parsing, and tracks read before it are kept.
                    // Example: type 2, one track with 2 points needs 12 + 6 + 4 = 22 bytes.
                    if (pos + 32 > resultData.length) {
                        break;
                    }
                    byte[] bytes = ByteUtils.copyOfRange(resultData, 32, pos);
                    String trackname = StringUtils.bytesToString(bytes);
                    if (!TextUtils.isEmpty(trackname)) {
                        //去掉字符串的首尾空格
                        trackname = trackname.trim();
                    }
                    trackBean.name = trackname;
                    pos += 32;
                }
                // Each record holds track_no, act and n_psp as three shorts before its points.
                if (pos + 6 > resultData.length) {
                    break;
                }
                trackBean.track_no = ByteUtils.bytesToShort(resultData, pos);
                pos += 2;
                trackBean.act = ByteUtils.bytesToShort(resultData, pos);
                pos += 2;
                trackBean.n_psp = ByteUtils.bytesToShort(resultData, pos);
                pos += 2;
                // A negative n_psp, or fewer bytes left than n_psp points need, ends parsing.
                if (trackBean.n_psp < 0 || pos + trackBean.n_psp * 2 > resultData.length) {
                    break;
                }
                List<String> positions = new ArrayList<>();
                for (int j = 0; j < trackBean.n_psp; j++) {
                    short position = ByteUtils.bytesToShort(resultData, pos);
                    pos += 2;
                    positions.add(String.valueOf(position));
                }
                // Points are stored as a comma-joined string, e.g. 3 and 5 become "3,5"; with no
                // points, prePosition is left unset.
                if (positions.size() > 0) {
                    trackBean.prePosition = StringUtils.joinStrings(positions, ",");
                }
                trackBeans.add(trackBean);
            }
        }
        // Uses camera.uid, so this depends on the camera having been found in onCreate.
        ObjectBoxHelper.saveTrackBeans(trackBeans, camera.uid);
        trackAdapter.notifyDataSetChanged();
    }

    @Override
    public void receiveUpdateConnectStates(int state) {
        TgLogger.debug("TG#", "===mDeviceSettingsInfo.deviceStatus = " + state);
        // Each transition to connected asks for the tracks again, which also covers the case where
        // onCreate had to start a connection.
        if (state == Camera.CONNECTION_STATE_CONNECTED) {
            ThreadUtils.runOnUiThread(() -> reconnectCamera());
        }
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Listener removal also happens on the back button, so it can run twice.
        if (camera != null) {
            camera.unregisterICameraListener(this);
        }
    }

    /**
     * Resets both the pending choice and the label to the last confirmed interval.
     */
    private void updateTimeText() {
        selectedTime = String.valueOf(trackTime);
        timeSettingItem.setContent(trackTime + ResourceUtil.getString(R.string.second));
    }

    /**
     * Only records the wheel choice; nothing is sent until submit.
     */
    private void onTimeSelected(int pos, String val) {
        selectedTime = val;
    }

    @Override
    public void onSelectionChanged() {

    }

    /**
     * Called by the adapter with the row whose arrow was tapped.
     */
    @Override
    public void onPositionSelected(int pos) {
        showItemMenuOnUi(pos);
    }

    /**
     * Shows the edit/delete menu through ThreadUtils, so the dialog is created on the UI thread.
     */
    private void showItemMenuOnUi(int pos) {
        ThreadUtils.runOnUiThread(() -> postItemMenu(pos));
    }

    private void postItemMenu(int pos) {
        ThreadUtils.runOnUiThread(() -> showItemMenu(pos));
    }
}
