/*
 * Reads a camera's motion-detection zone settings, lets the user edit them, and writes them back
 * over IO-control commands. On create it either requests the current settings from the device
 * (806, answered by 807) or decodes a cached payload from the intent. parseMotionDetect decodes
 * the header, picks the grid or polygon editor from the low two bits of flags, and passes the
 * zones to showZones or parsePoints. Edits in the 25-cell grid adapter or the polygon view set
 * changed, which makes canExit show a save-or-quit dialog. Submitting validates the polygons,
 * builds a little-endian packet, keeps it in pendingData and sends 804; a successful 805 reply
 * stores that packet and closes the screen.
 */
package com.tg.app.activity.device.settings;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldefen.view.SettingItemSwitchViewEx;
import com.zaldefen.view.SettingItemView;
import com.brirolin.module.camera.hub.CameraHub;
import com.brirolin.module.device.feature.DeviceFeature;
import com.brirolin.module.device.feature.DeviceFeatureObjectBox;
import com.brirolin.module.device.feature.DeviceFeature_;
import com.tg.app.R;
import com.tg.app.activity.base.DeviceSettingsBaseActivity;
import com.tg.app.adapter.DetectionAreaAdapter;
import com.tg.app.camera.AVIOCTRLDEFs;
import com.tg.app.camera.Camera;
import com.tg.app.camera.IOCtrlSender;
import com.tg.app.camera.CameraCommandHelper;
import com.tg.app.view.CameraPlayerSingleView;
import com.tg.app.view.DetectionAreaView;
import com.tg.app.widget.CommItemDecoration;
import com.tg.appcommon.android.TgLogger;
import com.tg.appcommon.android.ToastUtils;
import com.tg.appcommon.android.CustomDialog;
import com.tg.appcommon.android.ByteUtils;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.http.entity.AVFrames;
import com.tg.data.http.entity.DetectionPoint;
import com.tg.data.media.OnICameraAVListener;
import com.tg.data.media.OnICameraListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 移动侦测区域设置
 */
public class DetectionAreaActivity extends DeviceSettingsBaseActivity implements OnICameraListener {

    /**
     * Editor modes taken from the low two bits of the device flags; areaMode is compared against
     * these values.
     */
    public final static int MODE_GRID = 0;
    public final static int MODE_POLYGON = 1;

    private static final String TAG = "DetectionAreaView";
    CameraPlayerSingleView playerView;
    private RecyclerView recyclerView;
    private DetectionAreaAdapter adapter;
    /**
     * Upper bound on drawn areas. updateAddButton grays the add button at this count and addArea
     * refuses to add past it, both judging by the polygon view's count.
     */
    private final int MAX_AREA_COUNT = 5;
    // 区域设置
    private List<byte[]> areaDataList = new ArrayList<>();
    /**
     * Current editor mode, set from flags & 0x03 by parseMotionDetect and showZones;
     * sendDetectionArea and isAreaMode branch on it.
     */
    private int areaMode;
    //key为选中的项
    private final HashMap<Integer, Boolean> areaSelection = new HashMap<>();
    /**
     * Side of one grid cell in device coordinates. Five cells per row and column give a 10000 by
     * 10000 space, and cell n maps to left (n % 5) * 2000 and top (n / 5) * 2000.
     */
    private final int AREA_SIZE = 2000;
    short parsed;
    /**
     * Read from bytes 8..11 of the device payload and written back unchanged at the same offset in
     * every outgoing header.
     */
    int sensitivity;
    /**
     * Header bytes 12 and 13. showZones and parsePoints read zone counts only when hasZone is 1,
     * and sendDetectionArea sets both before building a packet.
     */
    byte hasZone = 0;
    byte excludeZone = 0;
    DetectionAreaView detectionAreaView;
    /**
     * Polygon vertices decoded by parsePoints, with a (-1,-1) point between consecutive areas;
     * they are handed to the view on the next layout.
     */
    List<DetectionPoint> points = new ArrayList<>();
    private Camera camera;
    private Button clearButton;
    /**
     * True after any edit, so canExit shows the quit dialog instead of closing; cleared when a
     * send starts.
     */
    private boolean changed = false;
    private CustomDialog dialog;
    private SettingItemSwitchViewEx displayAreaSwitch;
    /**
     * Zone choice: 0 is the high item with no zone, 1 the middle item including zones, 2 the low
     * item excluding zones.
     */
    private int selectedIndex = 0;
    /**
     * Raw flags from the device, written back at bytes 6..7 of each header.
     */
    private short flags = 0;
    private TextView markText;
    private Button addButton;
    private DeviceSettingsInfo settingsInfo;
    private SettingItemView highItem;
    private SettingItemView middleItem;
    private SettingItemView lowItem;
    /**
     * Packet most recently sent with 804, kept so a successful 805 reply can cache exactly that
     * payload as the new settings.
     */
    private byte[] pendingData;
    /**
     * Feature record looked up by camera uid; it is null when there is no camera or no record,
     * which hides the display switch.
     */
    private DeviceFeature deviceFeature;

    @SuppressLint("NotifyDataSetChanged")
    private void clear() {
        changed = true;

        if (isAreaMode()) {
            detectionAreaView.reset();
        } else {
            for (int i = 0; i < 25; i++) {
                areaSelection.put(i, true);
            }
            adapter.notifyDataSetChanged();
        }

        updateAddButton(1);
    }

    /**
     * Builds the packet for the current mode and selection and sends it as 804. The timeout starts
     * first and is cancelled by the 805 reply or by the empty-grid return below.
     */
    private void sendDetectionArea() {
        if (camera != null) {
            startTimeout();

            // Cleared here so that leaving after this send does not prompt.
            changed = false;
            // Grid mode always sends the rectangles of the selected cells, each as a 16-byte entry
            // after the 16-byte header.
            if (areaMode == MODE_GRID) {
                collectAreas();
                // With no cell selected nothing is sent: the timeout is cancelled and a toast
                // shown.
                if (areaDataList.size() <= 0) {
                    hasZone = 0;
                    cancelTimeout();
                    showToast(R.string.detection_area_empty);
                    return;
                } else {
                    hasZone = 1;
                }
                excludeZone = 0;
                pendingData = buildHeaderPacket(sensitivity, hasZone, excludeZone, areaDataList);
            } else {
                // 设置 hasZone 和 excludeZone 标志位
                switch (selectedIndex) {
                    // Index 0 still collects the grid cells into the packet but flags it with
                    // hasZone 0.
                    case 0:
                        collectAreas();
                        hasZone = 0;
                        excludeZone = 0;
                        pendingData = buildHeaderPacket(sensitivity, hasZone, excludeZone, areaDataList);
                        break;
                    // In polygon mode, index 1 sends the view's polygon bytes through
                    // buildAreaPacket with no rectangle list. In grid form, hasZone follows
                    // whether any cell is selected.
                    case 1:
                        hasZone = 1;
                        excludeZone = 0;
                        if (isAreaMode()) {
                            byte[] polygonsData  = detectionAreaView.getPolygonsData();
                            pendingData = buildAreaPacket(sensitivity, hasZone, excludeZone, null, polygonsData);
                        } else {
                            collectAreas();
                            if (areaDataList.size() > 0) {
                                hasZone = 1;
                            } else {
                                hasZone = 0;
                            }
                            excludeZone = 0;
                            pendingData = buildHeaderPacket(sensitivity, hasZone, excludeZone, areaDataList);
                        }
                        break;
                    // In polygon mode, index 2 marks the drawn zones as excluded.
                    case 2:
                        hasZone = 1;
                        excludeZone = 1;
                        if (isAreaMode()) {
                            byte[] polygonsData  = detectionAreaView.getPolygonsData();
                            pendingData = buildAreaPacket(sensitivity, hasZone, excludeZone, null, polygonsData);
                        } else {
                            collectAreas();
                            if (areaDataList.size() > 0) {
                                hasZone = 1;
                            } else {
                                hasZone = 0;
                            }
                            excludeZone = 0;
                            pendingData = buildHeaderPacket(sensitivity, hasZone, excludeZone, areaDataList);
                        }
                        break;
                }
            }
            // 804 carries the new settings; the camera answers with 805, which onIOCtrlReceived
            // handles.
            camera.sendIOCtrl(804, pendingData);
        }
    }

    @Override
    protected void onCreate(@NonNull Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        hideActionBar();
        setContentView(R.layout.activity_detection_area);
        // The camera is looked up by the uuid extra. When it is absent, all device traffic below
        // is skipped and the screen works only from the cached settings.
        camera = CameraHub.getInstance().findCamera(getIntent().getStringExtra("camera_ext_uuid"));
        if (camera != null) {
            deviceFeature = DeviceFeatureObjectBox.getDeviceFeature().query()
                    .equal(DeviceFeature_.uuid, camera.uid).build().findFirst();
        }

        // Cached settings. Its motionDetect bytes are the fallback source and are replaced after
        // each 807 reply or successful 805 reply.
        this.settingsInfo = getIntent().getParcelableExtra("settings_ext_device_info");
        if (camera != null) {
            camera.registerICameraListener(this); // before initView asks 828
        }
        initView();
        initBackButton();

        // When connected, the device is asked for fresh settings; otherwise the cached payload is
        // decoded, if there is one.
        if (camera != null && camera.isConnected()) {
            camera.registerICameraListener(this);
            requestDetectState();
        } else if(settingsInfo != null && settingsInfo.motionDetect != null ) {
            parseMotionDetect(settingsInfo.motionDetect);
        }
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    /**
     * 提交区域改变信息到设备
     */
    private void submitArea() {
        // An offline device gets a toast and no packet.
        if (camera == null || !camera.isConnected()) {
            ToastUtils.showToastResOnUi(R.string.tips_device_offline);
            return;
        }
        // The polygon checks run only for index 1 or 2, in this order. Each failure shows its
        // toast and stops before anything is sent; grid mode and index 0 skip them.
        if (isAreaMode() && selectedIndex > 0) {
            if (detectionAreaView.hasLongStroke()) {
                ToastUtils.showToastResOnUi(R.string.detection_area_over);
                return;
            }
            if (detectionAreaView.isValidArea()) {
                ToastUtils.showToastResOnUi(R.string.detection_area_less);
                return;
            }

            if (detectionAreaView.hasEnoughAreas()) {
                ToastUtils.showToastResOnUi(R.string.max_area_over);
                return;
            }

            if (detectionAreaView.hasIntersectingArea()) {
                ToastUtils.showToastResOnUi(R.string.detection_area_intersect);
                return;
            }
        }
        sendDetectionArea();

    }

    /**
     * 向设备请求当前的侦测区域设置
     */
    private void requestDetectState() {
        if (camera != null) {
            // Asks for the current settings with a single zero byte; the 807 reply is decoded by
            // parseMotionDetect.
            camera.sendIOCtrl(806, new byte[1]);
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void initView() {
        highItem = findViewById(R.id.motion_detection_high);
        middleItem = findViewById(R.id.motion_detection_middle);
        lowItem = findViewById(R.id.motion_detection_low);

        bindClickListeners();


        playerView = findViewById(R.id.detection_area_player_view);
        detectionAreaView = findViewById(R.id.detection_area_view);

        recyclerView = findViewById(R.id.recycleview_detection_area);
        // Five columns over 25 cells give the 5 by 5 grid that collectAreas and showZones index as
        // row * 5 + column.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 5));
        int color = Color.parseColor("#3675DB");
        recyclerView.addItemDecoration(CommItemDecoration.createHorizontal(color, 1));
        recyclerView.addItemDecoration(CommItemDecoration.createVertical(color, 1));

        // The adapter shares the areaSelection map. showZones, clear and addArea change what it
        // draws by editing that map and calling notifyDataSetChanged.
        adapter = new DetectionAreaAdapter(areaSelection);
        recyclerView.setAdapter(adapter);
        // Any cell tap counts as an edit for the quit prompt.
        adapter.setItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changed = true;
            }
        });

        TextView tvTitle = findViewById(R.id.device_name);
        tvTitle.setText(R.string.detection_area_header);
        findViewById(R.id.detection_area_submit).setOnClickListener(button->onSubmitClicked(button));
        displayAreaSwitch = findViewById(R.id.rl_settings_display_area);
        // The display-area switch is shown only when the feature record allows it. Its state is
        // fetched with 828, and each toggle sends 826.
        if (deviceFeature != null && deviceFeature.supportDetectZoneVisible) {
            queryDisplayAreaSwitch();
            displayAreaSwitch.setVisibility(View.VISIBLE);
            displayAreaSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onDisplaySwitchChanged(buttonView, isChecked));
        } else {
            displayAreaSwitch.setVisibility(View.GONE);
        }

        clearButton = findViewById(R.id.btn_detection_area_clear);
        clearButton.setOnClickListener(button->onClearClicked(button));


        addButton = findViewById(R.id.btn_detection_area_add);
        addButton.setOnClickListener(button->onAddClicked(button));

        DeviceItem devInfo = getIntent().getParcelableExtra("ext_device_info");
        if (devInfo != null) {
            playerView.setDevice(devInfo);
        }

        detectionAreaView.setDetectionAreaChangeListener(new DetectionAreaView.DetectionAreaChangeListener() {
            @Override
            public void onAreaFull() {
                ToastUtils.showToastResOnUi(R.string.detection_area_over);
            }

            @Override
            public void onAreaChanged() {//区域改变的时候
                // Polygon edits mark the screen changed and refresh the add button from the view's
                // area count.
                changed = true;
                updateAddButton(detectionAreaView.getAreaCount());
            }
        });

        detectionAreaView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 告诉父布局不要拦截触摸事件
                detectionAreaView.getParent().requestDisallowInterceptTouchEvent(true);
                // Returning false leaves the event to the drawing view itself; only the parent's
                // interception is blocked, so the parent cannot take over a drawing gesture.
                return false;
            }
        });
        markText = findViewById(R.id.detection_area_mark);

    }

    private void bindClickListeners() {

        //选项切换监听事件
        View.OnClickListener listener = (view)  -> onSensitivityClicked(view);
        // All three items share one listener, and onSensitivityClicked tells them apart by
        // identity.
        highItem.setOnClickListener(listener);
        middleItem.setOnClickListener(listener);
        lowItem.setOnClickListener(listener);
    }

    @Override
    protected void onPause() {
        // While paused, the command listener, AV listener and live video are stopped, and onResume
        // starts them again. An open quit dialog is cancelled.
        super.onPause();
        if (null != camera) {
            camera.unregisterICameraListener(this);
        }
        if (camera != null) {
            camera.unregisterCameraAVListener(null);
            camera.stopShow();
        }
        if (dialog != null) {
            dialog.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void resetState() {

    }

    @Override
    public void receiveIOCtrlData(int sessionId, @NonNull byte[] data) {
        TgLogger.infoWithProcess(TAG, "[receiveIOCtrlData] type =  " + Integer.toHexString(sessionId));
        // Handling is posted to the UI thread because its branches update views, show toasts or
        // finish the activity.
        runOnUiThread(() -> onIOCtrlReceived(sessionId, data));
    }


    @Override
    public void receiveUpdateConnectStates(int connectState) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (camera != null) {
            camera.registerICameraListener(this);
        }
        if (camera != null) {
            camera.startShow();
            IOCtrlSender cmdSender = new IOCtrlSender(camera);
            cmdSender.sendControl(0, 5);

            // Video frames from the camera are passed to playerView; audio and sub-stream frames
            // are ignored.
            camera.registerCameraAVListener(new OnICameraAVListener() {

                @Override
                public void receiveVideoData(AVFrames args) {
                    playerView.onVideoFrame(args);
                }

                @Override
                public void receiveAudioData(AVFrames args) {
                }

                @Override
                public void receiveSubVideoData(AVFrames args) {
                }
            });
        }
    }

    /**
     * Builds the polygon packet: the 14-byte header from buildHeaderPacket, then polygonsData at
     * offset 14. Bytes 6..7, which held flags, are overwritten with areaCount: 1 without a
     * rectangle list, 2 with one. Both callers pass areas as null, so with 40 polygon bytes the
     * buffer is 40 + 16 = 56 bytes and its last two stay zero.
     */
    public byte[] buildAreaPacket(int sensitivity, byte hasZone, byte excludeZone, List<byte[]> areas, byte[] polygonsData)  {
        int dataLength = 0;

        short areaCount = 1;
        if (areas != null) {
            areaCount = 2;
            dataLength +=  16 * areas.size();
        }

        if (polygonsData != null) {
            dataLength +=  polygonsData.length;
        }

        dataLength +=  16;

        byte[] data = new byte[dataLength];

        byte[] dataHeader = buildHeaderPacket(sensitivity, hasZone, excludeZone, areas);
        if (dataHeader != null && dataHeader.length > 0) {
            System.arraycopy(dataHeader, 0, data, 0, dataHeader.length);
            byte[] areaCountBytes = ByteUtils.shortToBytesLE(areaCount);
            System.arraycopy(areaCountBytes, 0, data, 6, 2);

            System.arraycopy(polygonsData, 0, data, dataHeader.length, polygonsData.length);

        }

        return data;
    }

    /**
     * Lays out the little-endian header: bytes 0..3 channel 0, 4..5 the value 1, 6..7 flags, 8..11
     * sensitivity, 12 hasZone, 13 excludeZone. With a list it adds a 2-byte count at 14 and each
     * entry from 16 on, so three rectangles give 16 + 48 = 64 bytes. With null it stops at 14
     * bytes.
     */
    public byte[] buildHeaderPacket(int sensitivity, byte hasZone, byte excludeZone, List<byte []> areas)  {
        if (areas != null) {
            int dataLength = 2 + 12 + 2;
            dataLength +=  16 * areas.size();

            byte[] data = new byte[dataLength];

            byte[] channel = ByteUtils.intToBytesLE(0);
            byte[] zoneBytes = ByteUtils.shortToBytesLE((short) 1);
            byte[] flagsInfo = ByteUtils.shortToBytesLE(flags);
            byte[] sensitivityBytes = ByteUtils.intToBytesLE(sensitivity);

            System.arraycopy(channel, 0, data, 0, 4);
            System.arraycopy(zoneBytes, 0, data, 4, 2);
            System.arraycopy(flagsInfo, 0, data, 6, 2);
            System.arraycopy(sensitivityBytes, 0, data, 8, 4);

            data[12] = hasZone;
            data[13] = excludeZone;

            byte[] zoneCount = ByteUtils.shortToBytesLE((short) areas.size());
            System.arraycopy(zoneCount, 0, data, 14, 2);

            int i = 0;
            for (byte[] area : areas) {
                // Each entry array must hold at least 16 bytes, or arraycopy throws.
                System.arraycopy(area, 0, data, 16 + i * 16, 16);
                i++;
            }
            return data;
        } else {
            int dataLength = 2 + 12;
            byte[] data = new byte[dataLength];

            byte[] channel = ByteUtils.intToBytesLE(0);
            byte[] zoneBytes = ByteUtils.shortToBytesLE((short) 1);
            byte[] flagsInfo = ByteUtils.shortToBytesLE(flags);
            byte[] sensitivityBytes = ByteUtils.intToBytesLE(sensitivity);

            System.arraycopy(channel, 0, data, 0, 4);
            System.arraycopy(zoneBytes, 0, data, 4, 2);
            System.arraycopy(flagsInfo, 0, data, 6, 2);
            System.arraycopy(sensitivityBytes, 0, data, 8, 4);

            data[12] = hasZone;
            data[13] = excludeZone;

            return data;
        }
    }

    private boolean isAreaMode() {
        // True only for polygon mode; grid mode and the mode values 2 and 3 give false.
        return checkAreaMode();
    }

    @Override
    protected boolean canExit() {
        // With unsaved edits the exit is blocked, and the dialog offers quitting (finish without
        // sending) or saving (submitArea).
        if (changed) {
            showQuitDialog();
            return false;
        }
        return true;
    }

    //*************************以下是点击事件**************//

    /**
     * 保存
     *
     * @param button View
     */
    private void onSaveClicked(View button) {
        submitArea();
    }

    /**
     * 选项切换监听
     */
    private void onSensitivityClicked(View button) {
        // Maps the high, middle and low items to 0, 1 and 2; any other view falls back to 0.
        int selectedIndex = 0;
        if (button == middleItem) {
            selectedIndex = 1;
        } else if (button == lowItem) {
            selectedIndex = 2;
        }

        updateSelection(selectedIndex);

        // With nothing drawn, the parsed points are applied again on the next layout, and the view
        // is cleared if it is still empty.
        if (detectionAreaView.getAreaCount() == 0) {
            setupLayoutListener(true);
        }
    }

    private void setupLayoutListener(boolean clearIfEmpty) {
        // Waits for the next layout so the view has its size before points are applied, and the
        // listener removes itself after one run. When clearIfEmpty holds and no area results,
        // clear() is posted to run after this pass, which also marks the screen changed.
        detectionAreaView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                detectionAreaView.setPoints(points);
                detectionAreaView.updateSize();
                int count = detectionAreaView.getAreaCount();
                updateAddButton(count);
                detectionAreaView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (clearIfEmpty && count == 0) {

                    detectionAreaView.post(new Runnable() {
                        @Override
                        public void run() {
                            clear();
                        }
                    });
                }
            }
        });
    }

    private void updateAddButton(int count) {
        // Only the background changes. The button stays clickable, and addArea enforces the limit
        // itself.
        if (count >= MAX_AREA_COUNT) {
            // 置灰 btn_detection_area_add
            addButton.setBackgroundResource(R.drawable.global_rounded_btn_background_gray);
        } else {
            // 恢复 btn_detection_area_add 的正常背景
            addButton.setBackgroundResource(R.drawable.global_rounded_btn_background);
        }
    }

    /**
     * 更新选中项
     * @param index 选择的位置
     */
    private void updateSelection(int index) {
        selectedIndex = index;
        highItem.setCheck(false);
        middleItem.setCheck(false);
        lowItem.setCheck(false);
        if (index == 0) {
            highItem.setCheck(true);
        } else if (index == 1) {
            middleItem.setCheck(true);
        } else if (index == 2) {
            lowItem.setCheck(true);
        }
        // Index 0 means no zone, so the zone labels and the editor container are hidden.
        findViewById(R.id.label_select_player).setVisibility(index == 0 ? View.GONE : View.VISIBLE);
        findViewById(R.id.label_area).setVisibility(index == 0 ? View.GONE : View.VISIBLE);
        findViewById(R.id.settings_base).setVisibility(index == 0 ? View.GONE : View.VISIBLE);
    }

    private void onClearClicked(View button) {
        clear();
    }

    private void onQuitClicked(View view) {
        finish();
    }

    private boolean checkAreaMode() {
        return areaMode == MODE_POLYGON;
    }

    private void onAddClicked(View button) {
        addArea();
    }

    private void onDisplaySwitchChanged(CompoundButton buttonView, boolean switchOpen){
        switchDisplayArea(switchOpen);
    }

    private void showQuitDialog() {
        // Kept in the dialog field so onPause can cancel it.
        dialog = new CustomDialog(this)
                .useCustomLayout()
                .setTitle(R.string.detection_area_dialog)
                .setNegativeButton(R.string.detection_area_quit, this::onQuitClicked)
                .setPositiveButton(R.string.saved, this::onSaveClicked);
        dialog.show();
    }

    private void onSubmitClicked(View view) {
        submitArea();
    }

    /**
     * 解析侦测区域的点
     */
    private void parsePoints(byte[] data, int offset) {
        // From offset comes a 2-byte area count (read only when hasZone is 1, else 0). Each area
        // then has a 4-byte point count and that many 8-byte x,y pairs. Two areas of 3 and 4
        // points give 3 points, a (-1,-1) separator, then 4 points. The early returns leave points
        // empty and skip the layout step.
        points.clear();
        if (data.length <= offset) {
            return;
        }
        short areaSize = 0;
        if (hasZone == 1) {
            areaSize = ByteUtils.bytesToShort(data, offset);
        }
        offset += 2;
        // Rejects data shorter than a lower bound of one 4-byte count plus 8 bytes per area. With
        // two areas, at least 20 bytes must remain after the count.
        int calcLength = data.length - offset - 4 - areaSize * 4 * 2;
        if (calcLength < 0) {
            return;
        }
        for (int j = 0; j < areaSize; j++) { //遍历每个区域
            if (j != 0) {
                DetectionPoint detectionPoint = new DetectionPoint();   //每个区域之间隔一个点
                detectionPoint.x = -1;
                detectionPoint.y = -1;
                points.add(detectionPoint);
            }
            int areaPointSize = 0;
            if (data.length >= offset + 4) {
                areaPointSize = ByteUtils.bytesToIntLEAt(data, offset);   //当前区域点的个数
            }
            offset += 4;

            // Stops at the first area whose points run past the end; points already added are
            // kept.
            if(data.length < offset + areaPointSize * 8) {
                break;
            }

            for (int i = 0; i < areaPointSize; i++) {
                int x = ByteUtils.bytesToIntLEAt(data, offset + i * 8);
                int y = ByteUtils.bytesToIntLEAt(data, offset + 4 + i * 8);
                // 将读取到的点添加到列表中
                DetectionPoint detectionPoint = new DetectionPoint();
                detectionPoint.x = x;
                detectionPoint.y = y;
                // dx and dy start equal to x and y.
                detectionPoint.dx = x;
                detectionPoint.dy = y;
                points.add(detectionPoint);
                TgLogger.debug(TAG, "j = " + i + ", x = " + x + ", y = " + y);
            }

            // 更新偏移量以处理下一组点数据
            offset += areaPointSize * 8;
        }
        // The points reach the view only on the next layout; clearing is allowed only if the view
        // had no areas at this moment.
        setupLayoutListener(detectionAreaView.getAreaCount() == 0 );
    }

    @SuppressLint("NotifyDataSetChanged")
    private void showZones(byte[] data, short flag) {
        // Starts from an empty selection, so only the cells listed by the device are marked.
        areaSelection.clear();
        clearButton.setVisibility(View.VISIBLE);
        // The low two bits of flags choose the editor. 0 (MODE_GRID) is the 25-cell grid and 1
        // (MODE_POLYGON) is the polygon view.
        areaMode = flag & 0x03;
        if (areaMode == MODE_GRID) {

            recyclerView.setVisibility(View.VISIBLE);
            findViewById(R.id.label_select_area).setVisibility(View.GONE);
            addButton.setVisibility(View.GONE);
            markText.setText(R.string.detection_area_mark_defalut);

            findViewById(R.id.label_select_player).setVisibility(View.VISIBLE);
            findViewById(R.id.label_area).setVisibility(View.VISIBLE);
            findViewById(R.id.settings_base).setVisibility(View.VISIBLE);

            short zoneRectCount = 0;
            // The rectangle count at bytes 14..15 is read only when hasZone is 1; otherwise no
            // cell is marked.
            if (hasZone == 1) {
                zoneRectCount = ByteUtils.bytesToShort(data, 14);
            }
            for (short i = 0; i < zoneRectCount; i++) {
                int x = ByteUtils.bytesToIntLEAt(data, 16 + 4 * 0 + 16 * i);
                int y = ByteUtils.bytesToIntLEAt(data, 16 + 4 * 1 + 16 * i);

                int w = ByteUtils.bytesToIntLEAt(data, 16 + 4 * 2 + 16 * i);
                int h = ByteUtils.bytesToIntLEAt(data, 16 + 4 * 3 + 16 * i);

                // Only the top-left corner picks the cell: x 4000 and y 2000 give 2 + 1 * 5 = 7.
                // Width and height are only logged.
                int number = x / AREA_SIZE + (y / AREA_SIZE * 5);
                areaSelection.put(number, true);
                adapter.notifyDataSetChanged();
                TgLogger.infoFormat(TAG, "getZones left :%d top :%d , width:%d height:%d  number:%d", x, y, w, h, number);
            }
        } else if (isAreaMode()) {
            markText.setText(R.string.detection_area_mark);
            detectionAreaView.setVisibility(View.VISIBLE);
            // Polygon data starts at offset 14, where its area count sits.
            parsePoints(data, 14);
        }
    }

    private void onDisplayAreaSwitchStatus(byte[] data) {
        // Only an 8-byte reply is accepted. The byte at index 4 is the state; 1 turns the switch
        // on, and any other value turns it off.
        if (data == null || data.length != Integer.BYTES * 2) {
            return;
        }

        byte[] status = new byte[1];
        System.arraycopy(data, 4, status, 0, status.length);
        int state = ByteUtils.bytesToInt(status);
        TgLogger.infoWithProcess(TAG, "[onReceiveDisplayAreaSwitchStatus] state " + state);
        displayAreaSwitch.setChecked(state == 1);
    }

    private void queryDisplayAreaSwitch() {
        if (camera != null) {
            // 828 with a zero byte; the 829 reply goes to onDisplayAreaSwitchStatus.
            camera.sendIOCtrl(828, new byte[1]);
            TgLogger.infoWithProcess(TAG, "[getDisplayAreaSwitchStatus] send TCI_CMD_GET_MDAREA_STATE");
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private void addArea() {
        // The limit is checked against the polygon view's count, even in grid mode.
        if (detectionAreaView.getAreaCount() >= MAX_AREA_COUNT) {
            return;
        }
        changed = true;
        if(isAreaMode()) {
            detectionAreaView.addDefaultArea();
        } else {
            // In grid mode, adding selects every cell.
            for (int i = 0; i < 25; i++) {
                areaSelection.put(i, true);
            }
            adapter.notifyDataSetChanged();
        }
        updateAddButton(detectionAreaView.getAreaCount());
    }

    private void collectAreas() {
        areaDataList.clear();
        // Only cells whose state is true become entries, each a 2000 by 2000 square; cell 7 gives
        // left 4000 and top 2000.
        for (Map.Entry<Integer, Boolean> entry : adapter.getAreaStates().entrySet()) {
            int number = entry.getKey();
            Boolean state = entry.getValue();

            // 计算 leftX 和 leftY
            int leftX = (number % 5) * AREA_SIZE;
            int leftY = (number / 5) * AREA_SIZE;
            if (state) {
                TgLogger.infoFormat(TAG, "setDetectAreas number:%d  left :%d top :%d , width:%d height:%d ", number, leftX, leftY, AREA_SIZE, AREA_SIZE);
                areaDataList.add(AVIOCTRLDEFs.ListEntryPacket.encodeEntry(leftX, leftY, AREA_SIZE, AREA_SIZE));
            }
        }
    }

    private void switchDisplayArea(boolean open) {
        if (camera != null) {
            // 826 carries the new on/off state. 827 is only logged, and a failed generic reply for
            // 826 flips the switch back.
            camera.sendIOCtrl(826, AVIOCTRLDEFs.BoolPacket.encodeBool(open));
            TgLogger.infoWithProcess(TAG, "[switchDisplayArea] send TCI_CMD_SET_MDAREA_STATE");
        }
    }


    private void parseMotionDetect(byte[] payload) {
        // Needs more than 12 bytes. Bytes 6..7 are flags, 8..11 sensitivity, 12 hasZone and 13
        // excludeZone, matching buildHeaderPacket.
        if (payload.length > 12) {
            parsed = 1;
            flags = ByteUtils.bytesToShort(payload, 6);
            sensitivity = ByteUtils.bytesToIntLEAt(payload, 8);
            hasZone = ByteUtils.byteAt(payload, 12);
            excludeZone = ByteUtils.byteAt(payload, 13);
            TgLogger.debug(TAG, "flags = " + flags + ", sensitivity = " + sensitivity + ", hasZone = " + hasZone + ", excludeZone = " + excludeZone);
            areaMode = flags & 0x03;

            if (parsed == 1) {
                // Grid mode leaves the selection untouched and only hides the area label.
                if (areaMode == MODE_GRID) {
                    findViewById(R.id.label_select_area).setVisibility(View.GONE);
                } else {
                    // Bit 0x8000 allows excluding; without it, the low item is hidden and any zone
                    // shows as index 1. Flags 0x8001 with hasZone 1 and excludeZone 1 give polygon
                    // mode and index 2.
                    lowItem.setVisibility((flags & 0x8000) == 0x8000 ? View.VISIBLE : View.GONE);
                    if (hasZone == 0) {
                        updateSelection(0);
                    } else {
                        if ((flags & 0x8000) != 0x8000) {
                            updateSelection(1);
                        } else if (excludeZone == 0) {
                            updateSelection(1);
                        } else if (excludeZone == 1) {
                            updateSelection(2);
                        }
                    }
                }
                showZones(payload, flags);
            }
        }
    }

    private void onIOCtrlReceived(int sessionId, @NonNull byte[] data) {
        if (sessionId == 807) {
            parseMotionDetect(data);
            // The fresh payload replaces the cached copy and is sent out through
            // broadcastSettings.
            settingsInfo.motionDetect = data;
            broadcastSettings(settingsInfo);
        } else if (sessionId == 805) {
            // The first four bytes are the result. 0 means saved, so the sent packet becomes the
            // cached settings and the screen closes.
            int result = ByteUtils.bytesToIntLEAt(data, 0);
            if (result == 0) {
                settingsInfo.motionDetect = pendingData;
                broadcastSettings(settingsInfo);
                cancelTimeout();
                finish();
                showToast(R.string.setting_success);
            } else {
                // On failure the scheduled timeout is dropped and its task runs at once, so a
                // rejection is handled the same way as a timeout.
                handler.removeCallbacks(timeoutTask);
                handler.post(timeoutTask);
            }
        } else if (sessionId == 829) {
            TgLogger.infoWithProcess(TAG, "[receiveIOCtrlData] TCI_CMD_GET_MDAREA_STATE_RESP");
            onDisplayAreaSwitchStatus(data);
        } else if (sessionId == 827) {
            TgLogger.infoWithProcess(TAG, "[receiveIOCtrlData] TCI_CMD_SET_MDAREA_STATE_RESP");
        } else if (sessionId == 1) {
            // Generic reply carrying both the id of the command it answers and that command's
            // result.
            int result = CameraCommandHelper.parseCommandResult(data);
            int commandId = CameraCommandHelper.parseCommandId(data);
            if (result == 0) {
                broadcastSettings(settingsInfo);
            } else {
                showToast(R.string.setting_fail);
                if (commandId == 826) {
                    // A failed 826 restores the switch to its previous position.
                    displayAreaSwitch.setChecked(!displayAreaSwitch.isChecked());
                }
            }
        }
    }

}
