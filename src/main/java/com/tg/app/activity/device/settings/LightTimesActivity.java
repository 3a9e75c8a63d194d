/*
 * Shows the camera's timer tasks in a list, lets the user switch each one on or off, and offers a
 * delete mode for removing several at once. getIntentData finds the camera by the settings uuid
 * and registers this activity as its listener. onResume or a connected-state callback then
 * requests the data, and receiveIOCtrlData parses type 1163 replies into timeActionBeans, which
 * backs the adapter. Toggling a task or confirming a delete sends the whole list through
 * CameraCommandHelper.sendTimeActions, and deleted entries leave the local list only after the
 * camera reports success. In delete mode each bean's oldState works as its selection mark (1
 * selected, 0 not), which drives the select-all icon and the submit button.
 */
package com.tg.app.activity.device.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.brirolin.base.toolkit.ThreadUtils;
import com.brirolin.module.camera.hub.CameraHub;
import com.tg.app.R;
import com.tg.app.activity.base.DeviceSettingsBaseActivity;
import com.tg.app.adapter.TimeActionAdapter;
import com.tg.app.camera.Camera;
import com.tg.app.camera.CameraCommandHelper;
import com.tg.appcommon.android.ByteUtils;
import com.tg.appcommon.android.ResourceUtil;
import com.tg.appcommon.android.TgLogger;
import com.tg.appcommon.android.ToastUtils;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.http.entity.TimeActionBean;
import com.tg.data.media.OnICameraListener;

import java.util.ArrayList;

public class LightTimesActivity extends DeviceSettingsBaseActivity implements OnICameraListener {

    public static final  String TAG                            = "LightTimesActivity";

    /**
     * Extra keys read by AddTimeActionActivity: the full current list, and the index being edited,
     * where -1 means a new entry.
     */
    public static final String ADD_TIME_ACTION_BEAN_LIST_KEY = "add_time_action_bean_list";
    public static final String ADD_TIME_ACTION_POSITION_KEY = "add_time_action_bean_position";

    /**
     * Shared with the adapter by reference, so it is cleared and refilled in place, never
     * replaced, and notifyDataSetChanged must follow each change.
     */
    private final ArrayList<TimeActionBean> timeActionBeans = new ArrayList<>();
    private TimeActionAdapter adapter;
    private ListView timeListView;
    private Button submitButton;
    private ImageButton backButton, selectButton;
    private LinearLayout emptyLayout;

    private Camera camera;
    private DeviceSettingsInfo deviceSettingsInfo;
    private DeviceItem deviceItem;

    /**
     * Both device extras are kept so openAddTimeAction can pass them on unchanged; if the settings
     * info is missing or no camera matches its uuid, camera stays null and every camera call below
     * is skipped.
     */
    private void getIntentData() {
        Intent intent = getIntent();
        deviceSettingsInfo = intent.getParcelableExtra("settings_ext_device_info");
        deviceItem = intent.getParcelableExtra("ext_device_info");

        camera = null == deviceSettingsInfo ? null : CameraHub.getInstance().findCamera(deviceSettingsInfo.uuid);
        if (null != camera) {
            camera.registerICameraListenerAndConnect(this);
        }
    }

    @Override
    protected void initView() {
        emptyLayout = findViewById(R.id.ll_data_empty);
        initToolbar();

        // The adapter must exist before getIntentData registers the listener, because camera
        // callbacks read adapter.isDeleteMode().
        adapter = new TimeActionAdapter(timeActionBeans, this);
        adapter.setListener(new TimeActionAdapter.OnTimeActionListener() {
            @Override
            public void onCheckChanged(int position, boolean isChecked) {
                // Positions come from the adapter and are bounds-checked against the list, so a
                // stale callback after the list shrank is ignored.
                if (position > -1 && position < timeActionBeans.size()) {
                    timeActionBeans.get(position).state = (short) (isChecked ? 1 : 0);
                    // A toggle clears any delete selection on that entry before the whole list is
                    // sent to the camera.
                    timeActionBeans.get(position).oldState = 0;
                    CameraCommandHelper.sendTimeActions(camera, timeActionBeans);
                }
            }

            @Override
            public void onItemClick(int position) {
                TgLogger.debug(TAG, "position = " + position);
                // In delete mode a row tap only selects it and must not open the editor.
                if (!adapter.isDeleteMode() && position > -1 && position < timeActionBeans.size()) {
                    openAddTimeAction(position);
                }
            }

            @Override
            public void onCheckImageClick(int position, boolean isChecked) {
                if (position > -1 && position < timeActionBeans.size()) {
                    if (isChecked) {
                        // The select-all icon shows as checked only when this tick completes the
                        // set; unticking any row always returns it to unchecked.
                        timeActionBeans.get(position).oldState = 1;
                        if (isAllSelected()) {
                            selectButton.setImageDrawable(ResourceUtil.getDrawable(R.drawable.ic_brirolin_global_icon_radio_btn_yes));
                        } else {
                            selectButton.setImageDrawable(ResourceUtil.getDrawable(R.drawable.ic_brirolin_global_common_unselected));
                        }
                    } else {
                        timeActionBeans.get(position).oldState = 0;
                        selectButton.setImageDrawable(ResourceUtil.getDrawable(R.drawable.ic_brirolin_global_common_unselected));
                    }
                    updateSubmitButton();
                }
            }
        });

        timeListView = findViewById(R.id.time_list);
        timeListView.setAdapter(adapter);
        submitButton = findViewById(R.id.detection_area_submit);
        submitButton.setOnClickListener(this::onSubmitClicked);
    }

    @Override
    protected void resetState() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before any content is set, so it comes before
        // super.onCreate and setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        hideActionBar();
        setContentView(R.layout.activity_times);

        // initView runs before getIntentData so the adapter and views exist when the camera
        // listener is registered.
        initView();

        getIntentData();

        initBackButton();
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != camera) camera.unregisterICameraListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TgLogger.debug(TAG, "CameraHelper.onResume camera = " + camera);
        if (null != camera) {
            TgLogger.debug(TAG, "CameraHelper.onResume camera.isConnected() = " + camera.isConnected());
            // When already connected the list is fetched at once; otherwise connect() is started,
            // and receiveUpdateConnectStates fetches it on CONNECTION_STATE_CONNECTED.
            if (camera.isConnected()) {
                requestTimeData();
            } else {
                camera.connect();
            }
        }
    }

    @Override
    public void receiveIOCtrlData(int sType, byte[] data) {
        // 1163: timer task list, 1: command result
        if (sType == 1163) {
            parseTimeActionData(data);
        } else if (sType == 1) {
            // A command-result payload holds two little-endian ints: the command id at offset 0
            // and its result code at offset 4, where 0 means success.
            int cmd = ByteUtils.bytesToIntLEAt(data, 0);
            int result = ByteUtils.bytesToIntLEAt(data, 4);

            // TCI_CMD_SET_TIMER_TASK
            if (cmd == 1160) {
                TgLogger.debug(TAG, "CameraHelper.TCI_CMD_SET_TIMER_TASK result = " + result);
                // Only in delete mode does a successful set remove the ticked entries locally; on
                // failure the selection stays so the user can retry.
                if (adapter.isDeleteMode()) {
                    if (result != 0)
                        ToastUtils.showToastResOnUi(R.string.camera_send_failed);
                    else removeDeletedItems();
                }
                TgLogger.debug(TAG, ResourceUtil.getString(result == 0 ? R.string.add_success : R.string.ap_add_deivce_error));
            }
        }
    }

    @Override
    public void receiveUpdateConnectStates(int connectState) {
        TgLogger.debug(TAG, "LightTimeActivity.receiveUpdateConnectStates ... state = " + connectState);
        if (connectState == Camera.CONNECTION_STATE_CONNECTED) requestTimeData();
    }

    @Override
    protected boolean canExit() {
        // Back in delete mode leaves delete mode and keeps the screen open; only a normal exit
        // unregisters from the camera.
        if (adapter.isDeleteMode()) {
            cancelSelection();
            return false;
        } else {
            if (null != camera) camera.unregisterICameraListener(this);
            return true;
        }
    }

    /**
     * Reply layout: an 8-byte header with the entry count as a little-endian int at offset 4, then
     * entries of at least 20 bytes, each starting with its own length. Each entry holds start
     * hour/minute/second/reserved at +4..+7, end at +8..+11, state short at +12, repeat short at
     * +14, and action int at +16. Example: count 2 with two 20-byte entries gives a 48-byte reply,
     * read at offsets 8 and 28.
     */
    private void parseTimeActionData(byte[] data) {
        final ArrayList<TimeActionBean> parsed = new ArrayList<>();
        // A missing or header-short reply empties the list rather than keeping stale entries.
        if (data == null || data.length < 8) {
            ThreadUtils.runOnUiThread(() -> {
                timeActionBeans.clear();
                refreshList();
            });
            return;
        }
        int size = ByteUtils.bytesToIntLEAt(data, 4);
        TgLogger.debug(TAG, "LightTimeActivity.getPresetPointsResp.size = " + size);
        // The empty view is driven by the header count, not by how many entries parse
        // successfully.
        ThreadUtils.runOnUiThread(() -> updateEmptyView(size));

        final int headerLen = 8;
        final int entryLen = 20;
        int ptr = headerLen;
        for (int i = 0; i < size; i++) {
            // Stops when fewer than 20 bytes remain; the ptr < 0 test catches an int overflow from
            // a huge entry length added to ptr.
            if (ptr < 0 || data.length - ptr < entryLen) {
                break;
            }
            TimeActionBean bean = new TimeActionBean();
            bean.size = ByteUtils.bytesToIntLEAt(data, ptr);
            // A zero or negative entry length would keep ptr from advancing and repeat the same
            // entry, so parsing stops there.
            if (bean.size <= 0) {
                break;
            }
            bean.from.hour = ByteUtils.byteAt(data, ptr + 4);
            bean.from.minute = ByteUtils.byteAt(data, ptr + 5);
            bean.from.second = ByteUtils.byteAt(data, ptr + 6);
            bean.from.reserved = ByteUtils.byteAt(data, ptr + 7);
            bean.to.hour = ByteUtils.byteAt(data, ptr + 8);
            bean.to.minute = ByteUtils.byteAt(data, ptr + 9);
            bean.to.second = ByteUtils.byteAt(data, ptr + 10);
            bean.to.reserved = ByteUtils.byteAt(data, ptr + 11);
            bean.state = ByteUtils.bytesToShort(data, ptr + 12);
            bean.oldState = 0;
            bean.repeat = ByteUtils.bytesToShort(data, ptr + 14);
            bean.action = ByteUtils.bytesToIntLEAt(data, ptr + 16);
            parsed.add(bean);
            // Advances by the entry's declared length rather than 20, so longer entries skip their
            // extra trailing bytes.
            ptr += bean.size;
        }
        // Parsing builds a separate list, and the shared list is swapped only on the UI thread,
        // where the adapter reads it.
        ThreadUtils.runOnUiThread(() -> {
            timeActionBeans.clear();
            timeActionBeans.addAll(parsed);
            refreshList();
        });
    }

    /**
     * Sends the request through CameraCommandHelper.sendPtzFlags, and the answer is handled in
     * receiveIOCtrlData.
     */
    private void requestTimeData() {
        TgLogger.debug(TAG, "LightTimeActivity.getTimeData ... ");
        CameraCommandHelper.sendPtzFlags(camera);
    }

    /**
     * True when every entry has oldState 1; an empty list also yields true.
     */
    private boolean isAllSelected() {
        for (TimeActionBean timeActionBean : timeActionBeans) {
            if (timeActionBean.oldState != 1) {
                return false;
            }
        }
        return true;
    }

    private void updateEmptyView(int size) {
        emptyLayout.setVisibility(size > 0 ? View.GONE : View.VISIBLE);
        timeListView.setVisibility(size > 0 ? View.VISIBLE : View.GONE);
        selectButton.setVisibility(size > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * The delete button is enabled at full opacity only while at least one entry is ticked, and
     * dimmed to 0.4 otherwise.
     */
    private void updateSubmitButton() {
        boolean anySelected = false;
        for (TimeActionBean timeActionBean : timeActionBeans) {
            if (timeActionBean.oldState == 1) {
                anySelected = true;
                break;
            }
        }
        submitButton.setEnabled(anySelected);
        submitButton.setAlpha(anySelected ? 1.0f : 0.4f);
    }

    private void refreshList() {
        adapter.notifyDataSetChanged();
    }

    private void onSubmitClicked(View view) {
        if (adapter.isDeleteMode()) {
            CameraCommandHelper.sendTimeActions(camera, timeActionBeans);
        } else {
            // At most 10 tasks: with 10 or more, adding is refused with a toast instead of opening
            // the editor.
            if (timeActionBeans.size() >= 10) {
                ToastUtils.showToastResOnUi(R.string.max_time_action_over);
                return;
            }
            openAddTimeAction(-1);
        }
    }

    /**
     * Keeps every entry whose oldState is not 1, then leaves delete mode and restores the toolbar
     * on the UI thread.
     */
    private void removeDeletedItems() {
        ArrayList<TimeActionBean> newTimeActionBeans = new ArrayList<>();
        for (TimeActionBean timeActionBean : timeActionBeans) {
            if (timeActionBean.oldState != 1)
                newTimeActionBeans.add(timeActionBean);
        }
        timeActionBeans.clear();
        timeActionBeans.addAll(newTimeActionBeans);
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.setDeleteMode(false);
                resetToolbar();
            }
        });
    }

    private void initToolbar() {
        selectButton = findViewById(R.id.toolbar_select);
        backButton = findViewById(R.id.back_toolbar);
        selectButton.setImageDrawable(ResourceUtil.getDrawable(R.drawable.ic_brirolin_global_icon_time_delete));
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In delete mode this button is a select-all toggle: if all entries are ticked it
                // clears every tick, otherwise it ticks every one.
                if (adapter.isDeleteMode()) {
                    backButton.setImageDrawable(ResourceUtil.getDrawable(R.drawable.ic_brirolin_global_icon_close_lockbell));
                    if (isAllSelected()) {
                        selectButton.setImageDrawable(ResourceUtil.getDrawable(R.drawable.ic_brirolin_global_common_unselected));
                        for (TimeActionBean timeActionBean : timeActionBeans)
                            timeActionBean.oldState = 0;
                    } else {
                        selectButton.setImageDrawable(ResourceUtil.getDrawable(R.drawable.ic_brirolin_global_icon_radio_btn_yes));
                        for (TimeActionBean timeActionBean : timeActionBeans)
                            timeActionBean.oldState = 1;
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // The first tap only enters delete mode: the back icon becomes a close icon
                    // and submit turns into a red delete-selected button.
                    adapter.setDeleteMode(true);
                    backButton.setImageDrawable(ResourceUtil.getDrawable(R.drawable.ic_brirolin_global_icon_close_lockbell));
                    selectButton.setImageDrawable(ResourceUtil.getDrawable(R.drawable.ic_brirolin_global_common_unselected));
                    submitButton.setBackground(ResourceUtil.getDrawable(R.drawable.global_rounded_btn_red_background));
                    submitButton.setText(R.string.message_delete_selected);
                }
                // Recomputes the submit state after either branch, because ticks may have changed
                // or delete mode just began with nothing ticked.
                if (adapter.isDeleteMode()) updateSubmitButton();
            }
        });
    }

    /**
     * Restores the normal toolbar and an enabled Add button; the select button appears only if
     * there are entries.
     */
    private void resetToolbar() {
        backButton.setImageDrawable(ResourceUtil.getDrawable(R.drawable.ic_back_btn));
        selectButton.setImageDrawable(ResourceUtil.getDrawable(R.drawable.ic_brirolin_global_icon_time_delete));
        submitButton.setBackground(ResourceUtil.getDrawable(R.drawable.global_rounded_btn_background));
        submitButton.setText(R.string.add);
        submitButton.setEnabled(true);
        submitButton.setAlpha(1.0f);
        selectButton.setVisibility(timeActionBeans.size() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Opens the editor with the whole list, the position (-1 for add), and both device extras
     * under the same keys getIntentData reads.
     */
    private void openAddTimeAction(int position) {
        Intent intent = new Intent(this, AddTimeActionActivity.class);
        intent.putExtra(ADD_TIME_ACTION_BEAN_LIST_KEY, timeActionBeans);
        intent.putExtra(ADD_TIME_ACTION_POSITION_KEY, position);
        intent.putExtra("ext_device_info", deviceItem);
        intent.putExtra("settings_ext_device_info", deviceSettingsInfo);
        startActivity(intent);
    }

    /**
     * Leaves delete mode and clears all ticks, so a later delete starts with nothing selected.
     */
    private void cancelSelection() {
        adapter.setDeleteMode(false);
        resetToolbar();
        for (TimeActionBean timeActionBean : timeActionBeans)
            timeActionBean.oldState = 0;
        adapter.notifyDataSetChanged();
    }
}
