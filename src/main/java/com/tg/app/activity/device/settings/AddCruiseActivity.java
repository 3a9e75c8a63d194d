/*
 * Lets the user build one cruise track for a camera: an ordered list of preset points, added from
 * a wheel dialog that offers only the device's stored presets not yet in the track, and removed
 * through a confirm dialog. Each add or delete updates both the list adapter and the TrackBean's
 * comma-separated prePosition and point count, then refreshViews updates the toolbar icon and the
 * empty state. Confirming with at least two points packs the track into binary command 1140 and
 * sends it to the camera. Only a 1140 reply with result 0 returns the TrackBean to the caller and
 * closes the screen.
 */
package com.tg.app.activity.device.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.ThreadUtils;
import com.brirolin.module.camera.hub.CameraHub;
import com.tg.app.R;
import com.tg.app.activity.base.DeviceSettingsBaseActivity;
import com.tg.app.adapter.CruisePointAdapter;
import com.tg.app.adapter.PrePositionAdapter;
import com.tg.app.bean.DevicePresetPoints;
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
import com.tg.data.media.OnICameraListener;
import com.tg.login.view.TGEditText;

import io.objectbox.Box;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class AddCruiseActivity extends DeviceSettingsBaseActivity implements OnICameraListener, PrePositionAdapter.PositionListener {

    public static final String DEVICE_TRACK_BEAN_LIST_KEY = "device_track_bean_list";
    public static final String ADD_TRACK_BEAN_KEY = "add_track_bean";

    /**
     * Read from the intent and written at offset 4 of the command. Value 1 adds a 32-byte name
     * field, and value 2 shortens the buffer by 32 bytes.
     */
    protected short prePositionType;
    protected short prePositionTime = 0;
    private String deviceUuid;
    private Camera camera;
    private CruisePointAdapter positionAdapter;
    private ListView listView;
    private TextView emptyView;
    private ImageButton rightToolbarButton;
    private BottomDialog dialog;
    private TGEditText nameEditText;
    /**
     * Default for a new track, replaced in readIntentExtras when the caller passes an existing
     * one.
     */
    private TrackBean trackBean = new TrackBean();
    private List<DevicePresetPoints> presetPoints = new ArrayList<>();
    private DeviceSettingsInfo deviceSettingsInfo;
    /**
     * Index into the filtered presetPoints list of the wheel item currently chosen. onDialogSubmit
     * reads it.
     */
    private int selectedIndex = 0;

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_add_cruise);
        hideActionBar();
        // Must run before bindCamera and initView, which both use deviceUuid and trackBean.
        readIntentExtras();
        bindCamera();
        initView();
    }

    @Override
    protected void resetState() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Undoes the registration made in bindCamera, so the camera stops calling back into a
        // destroyed activity.
        if (camera != null) {
            camera.unregisterICameraListener(this);
        }
    }

    @Override
    protected void initView() {
        findViewById(R.id.ib_settings_back_toolbar).setOnClickListener(this::onBackClick);
        rightToolbarButton = findViewById(R.id.ib_settings_right_toolbar);
        nameEditText = findViewById(R.id.editText);
        String name = trackBean.name;
        // A new track is named after the caller's list count plus one, e.g. a count of 2 gives the
        // cruise string followed by 3.
        if (StringUtils.isEmpty(name)) {
            int listCount = getIntent().getIntExtra("device_list_count", 0) + 1;
            name = getString(R.string.cruise) + listCount;
        }
        nameEditText.setText(name);
        emptyView = findViewById(R.id.tv_empty);
        positionAdapter = new CruisePointAdapter(this, this);
        positionAdapter.loadSelected(trackBean.prePosition, deviceUuid);
        listView = findViewById(R.id.settings_list);
        listView.setAdapter(positionAdapter);
        findViewById(R.id.button_add).setOnClickListener(this::onAddClick);
        rightToolbarButton.setOnClickListener(this::onConfirmClick);
        refreshViews();
    }

    private void onConfirmClick(View view) { //点击确定按钮
        // Same threshold as the toolbar icon in refreshViews: a track needs at least two points,
        // so with zero or one point the tap does nothing.
        if (positionAdapter.getCount() > 1) {
            sendCruise(nameEditText.getText());
        }

    }

    private void finishWithResult() {
        // Success path only: runs after the camera acknowledges command 1140 with result 0.
        cancelTimeout();
        broadcastSettings(deviceSettingsInfo);
        // The caller receives the edited TrackBean under ADD_TRACK_BEAN_KEY together with
        // RESULT_TRACKS_CHANGED.
        setResult(CruiseActivity.RESULT_TRACKS_CHANGED, new Intent().putExtra(ADD_TRACK_BEAN_KEY, trackBean));
        finish();
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onAddClick(View view) {
        showPositionDialog();
    }

    private void requestDeleteDialog(int position) {
        // Both this and showDeleteDialogOnUi post to the UI thread, so the dialog is always built
        // there, whichever thread the adapter callback came from.
        ThreadUtils.runOnUiThread(() -> showDeleteDialogOnUi(position));
    }

    private void showDeleteDialogOnUi(int position) {
        ThreadUtils.runOnUiThread(() -> showDeleteDialog(position));
    }

    private void showDeleteDialog(int position) {
        new CustomDialog(this)
                .createDialog(R.layout.dialog_custom_style3)
                .setTitle(getString(R.string.txt_delete_criuse))
                .setMessage(R.string.message_delete_selected, v -> deleteItem(position, v))
                .setNegativeButton(R.string.cancel, AddCruiseActivity::onCancelClick)
                .show();
    }

    private static void onCancelClick(View view) {
    }

    private void onWheelSelected(int index, String item) {
        selectedIndex = index;
    }

    private void deleteItem(int position, View view) {
        // Guards against a stale position. The adapter and trackBean change together, so
        // prePosition and n_psp stay in step with the list.
        if (position < positionAdapter.getCount()) { //删除选中的
            positionAdapter.removeAt(position);
            trackBean.prePosition = positionAdapter.getSelectedText();
            trackBean.n_psp--;
        }
        refreshViews();
    }

    private void showPositionDialog() {
        // Reloaded on each open, so presets created elsewhere appear. The list is then filtered in
        // place.
        presetPoints = ObjectBoxUtil.getPresetPoints(deviceUuid);
        // A cruise needs at least two stored presets on the device before any can be offered.
        if (presetPoints == null || presetPoints.size() < 2) {
            ToastUtils.showToastResOnUi(R.string.please_create_preposition);
            return;
        }
        for (int id : trackBean.getPrePosition()) { //已选中的预置位不在对话框中显示
            removePresetByNum(id);
        }
        // Reached when every stored preset is already in the track, leaving nothing to pick.
        if (presetPoints == null || presetPoints.size() == 0) {
            ToastUtils.showToastResOnUi(R.string.please_create_preposition);
            return;
        }

        View layout = LayoutInflater.from(this).inflate(R.layout.dialog_whee_time, null);
        ((TextView) layout.findViewById(R.id.tv_temperaturehumidity_title)).setText(R.string.select_cruise_position);
        WheelView wheelView = layout.findViewById(R.id.dialog_week_time_hour);
        List<String> presetNames = new ArrayList<>();
        for (DevicePresetPoints pointsList : presetPoints) {
            presetNames.add(ResourceUtil.getString(R.string.pre_position) + pointsList.num);
        }
        // The wheel opens on the middle item, e.g. index 2 of 5 remaining presets. selectedIndex
        // is set to match, so submitting without scrolling picks the item shown.
        selectedIndex = presetPoints.size()/2;
        wheelView.setItems(presetNames, presetPoints.size()/2);
        wheelView.setOnItemSelectedListener(this::onWheelSelected);
        layout.findViewById(R.id.dialog_week_time_cancle).setOnClickListener(this::dismissDialog);
        layout.findViewById(R.id.dialog_week_time_submit).setOnClickListener(this::onDialogSubmit);
        // Prevents stacking a second sheet while one is open. The inflated layout is then
        // discarded.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = new BottomDialog(this, R.style.ActionSheetDialogStyle);
        dialog.setContentView(layout);
        dialog.show();
    }

    private void onDialogSubmit(View v) {
        if (dialog != null) {
            dialog.dismiss();
        }
        DevicePresetPoints pointsList = presetPoints.get(selectedIndex);
        if (pointsList != null) {
            // The string and count grow only when the adapter accepts the point. With prePosition
            // "3,5" and preset 7 the string becomes "3,5,7". An empty string gets no leading
            // comma.
            if (positionAdapter.addPoint(pointsList.num)) {
                if (!StringUtils.isEmpty(trackBean.prePosition)) {
                    trackBean.prePosition += ",";
                }
                trackBean.prePosition += pointsList.num;
                trackBean.n_psp++;
            }
        }
        refreshViews();
    }

    private void dismissDialog(View v) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void removePresetByNum(int num) {
        for (DevicePresetPoints point : presetPoints) {
            // Removes only the first match. The break ends the loop right after the removal, so
            // the for-each never advances over the modified list.
            if (point != null && point.num == num) {
                presetPoints.remove(point);
                break;
            }
        }
    }

    private void refreshViews() {
        // The confirm icon is shown as active only when two or more points exist, matching the
        // check in onConfirmClick.
        rightToolbarButton.setImageResource(positionAdapter.getCount() > 1 ? R.drawable.ic_brirolin_selected : R.drawable.ic_brirolin_no_selected);
        listView.setVisibility(positionAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(positionAdapter.getCount() > 0 ? View.GONE : View.VISIBLE);
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        deviceUuid = getIntent().getStringExtra("device_uuid");
        TrackBean intentTrackBean = intent.getParcelableExtra(ADD_TRACK_BEAN_KEY);
        prePositionType = getIntent().getShortExtra("device_criuse_psptype", (short) 0);
        prePositionTime = getIntent().getShortExtra("device_criuse_time", (short) 0);

        // Takes effect only on the default bean. A bean passed in the intent replaces it on the
        // next lines and keeps its own uuid.
        trackBean.uuid = deviceUuid;
        if (intentTrackBean == null) {
            // A new track takes the number after the caller's highest one, e.g. device_track_no 3
            // gives 4.
            trackBean.track_no = getIntent().getIntExtra("device_track_no", 0) + 1;
        } else {
            trackBean = intentTrackBean;
        }
        Box<DeviceSettingsInfo> box = ObjectBoxUtil.getDeviceSettingsInfoBox();
        if (box != null) {
            // Stays null when the ObjectBox box is unavailable or no row matches the uuid.
            // finishWithResult later broadcasts this value.
            deviceSettingsInfo = box.query().equal(DeviceSettingsInfo_.uuid, deviceUuid).build().findFirst();
        }
    }

    private void bindCamera() {
        camera = CameraHub.getInstance().findCamera(deviceUuid);

        if (camera != null) {
            // Registered before connecting so the connection-state callback that triggers
            // onDeviceConnected is not missed.
            camera.registerICameraListener(this);
            if (camera.isNotConnected()) {
                camera.connect();
            }
        }
    }

    @Override
    public void receiveIOCtrlData(int sessionId, byte[] data) {
        // Reply layout: a little-endian int command type at offset 0 and an int result at offset
        // 4. Only type 1140, the command sendCruise sends, is handled here.
        if (sessionId == 1) {
            int typeId = ByteUtils.bytesToIntLEAt(data, 0);
            int result = ByteUtils.bytesToIntLEAt(data, 4);
            if (typeId == 1140) {
                TgLogger.debug("TG#", "mDeviceSettingsInfo.deviceStatus=========result =" + result);
                ToastUtils.showToastResOnUi((result == 0 ? R.string.setting_success : R.string.setting_fail));
                if (result == 0) {
                    // The success toast is shown either way, but closing touches the UI, so it is
                    // posted to the main thread.
                    runOnUiThread(this::finishWithResult);
                }
            }
        }
    }

    private void sendCruise(String name) {
        if (camera != null && camera.isConnected()) {
            // Base length of 50 bytes covers the 12-byte header, 32-byte name and 6-byte
            // track_no/count block, plus 2 bytes per point. For example, type 1 with 3 points
            // gives 56 bytes, and type 2 with 3 points gives 24.
            int sec_length = 50;
            int n_psp = positionAdapter.getCount();
            sec_length += n_psp * 2;
            int secValue = 0;
            byte[] buf_part1 = ByteUtils.intToBytesLE(secValue);
            byte[] buf_part2 = ByteUtils.shortToBytesLE(prePositionType);

            byte[] buf_part3 = ByteUtils.shortToBytesLE((short) 1);
            byte[] buf_part32 = ByteUtils.shortToBytesLE(prePositionTime);
            final byte[] commandData = new byte[prePositionType == 2 ? sec_length - 32 : sec_length];

            System.arraycopy(buf_part1, 0, commandData, 0, 4);
            System.arraycopy(buf_part2, 0, commandData, 4, 2);
            System.arraycopy(buf_part3, 0, commandData, 6, 2);
            System.arraycopy(buf_part32, 0, commandData, 8, 2);
            // Bytes 10–11 stay zero. Everything after the header starts at offset 12, or at 44
            // once a name field is present.
            int writeIndex = 12;
            if (prePositionType == 1) {
                byte[] nameBuffer = null;
                if (!StringUtils.isEmpty(name)) {
                    try {
                        nameBuffer = name.getBytes("utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    int nameLength = Math.min(nameBuffer.length, 32);
                    // Backs off while the cut would land on a UTF-8 continuation byte (10xxxxxx),
                    // so no character is split. For example, eleven 3-byte characters give 33
                    // bytes, and the cut moves from 32 back to 30, keeping ten characters.
                    while (nameLength > 0 && nameLength < nameBuffer.length && (nameBuffer[nameLength] & 0xC0) == 0x80) {
                        nameLength--;
                    }
                    System.arraycopy(nameBuffer, 0, commandData, writeIndex, nameLength);
                }
                writeIndex = 12 + 32;
                trackBean.name = name;
            }
            byte[] track_no = ByteUtils.shortToBytesLE((short) trackBean.track_no);
            System.arraycopy(track_no, 0, commandData, writeIndex, 2);

            int val_ptz_points_num = positionAdapter.getCount();
            byte[] ptz_points_num = ByteUtils.shortToBytesLE((short) val_ptz_points_num);
            // Bytes writeIndex+2 to +3 stay zero. The point count follows, then one little-endian
            // short preset id per point, in list order.
            System.arraycopy(ptz_points_num, 0, commandData, writeIndex + 4, 2);

            for (int i = 0; i < val_ptz_points_num; i++) {
                int val = (int) positionAdapter.getItem(i);
                byte[] preset_id = ByteUtils.shortToBytesLE((short) val);
                System.arraycopy(preset_id, 0, commandData, writeIndex + 6 + i * 2, 2);
            }
            trackBean.name = name;
            // The adapter is not changed here. The screen stays open until the matching 1140 reply
            // reports success.
            camera.sendIOCtrl(1140, commandData);
        } else {
            ToastUtils.showToastResOnUi(R.string.txt_network_anomaly);
        }
    }

    @Override
    public void receiveUpdateConnectStates(int state) {
        TgLogger.debug("TG#","===mDeviceSettingsInfo.deviceStatus = "+state);
        // Once connected, the clear command 1142 is sent from the UI thread.
        if (state == Camera.CONNECTION_STATE_CONNECTED) {
            ThreadUtils.runOnUiThread(this::onDeviceConnected);
        }
    }

    private void onDeviceConnected() {
        // Runs whenever the listener reports the connected state, including after the connect
        // started in bindCamera.
        CameraCommandHelper.requestCruiseTracks(camera);
    }

    @Override
    public void onPositionSelected(int position) {
        // Tapping a point in the list asks whether to delete it.
        requestDeleteDialog(position);
    }

    @Override
    public void onSelectionChanged() {

    }
}
