/*
 * Shows and edits one device's push notification settings: which message types are pushed, the
 * push interval and a do-not-disturb window. Data flows from MessageQueryRepository.getNotifyData
 * into notifyData, then applyNotifyData rebuilds the toggle rows and the interval selection. Every
 * toggle or interval pick goes through saveNotifySettings and pushNotifySettings, which update the
 * local bean at once and send the full state through getChangeNotify; the interval is rolled back
 * if the server rejects it. The notification permission state decides which sections are visible,
 * and the camera listener receives the device's defence state.
 */
package com.tg.app.activity.device.settings;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.appbase.custom.base.DefenceBean;
import com.appbase.custom.base.SettingData;
import com.hjq.permissions.XXPermissions;
import com.zaldefen.view.BottomDialog;
import com.zaldefen.view.SettingItemSwitchView;
import com.zaldefen.view.SettingItemTextView;
import com.brirolin.base.toolkit.NetworkUtils;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.ThreadUtils;
import com.brirolin.base.toolkit.TimeUtils;
import com.brirolin.core.backend.service.response.RxResponse;
import com.brirolin.module.camera.hub.CameraHub;
import com.brirolin.module.device.feature.DeviceFeature;
import com.brirolin.module.device.feature.DeviceFeatureObjectBox;
import com.tg.app.R;
import com.tg.app.activity.base.DeviceSettingsBaseActivity;
import com.tg.app.activity.device.DeviceSettingHelper;
import com.tg.app.adapter.NotificationSettingsAdapter;
import com.tg.app.adapter.SettingsListAdapter;
import com.tg.app.camera.Camera;
import com.tg.app.camera.CameraCommandHelper;
import com.tg.app.helper.DeviceFeatureUtils;
import com.tg.app.helper.DeviceHelper;
import com.tg.app.helper.NotificationPermissionHelper;
import com.tg.app.view.OpenNotifyMessageView;
import com.tg.appcommon.android.AppContextHolder;
import com.tg.appcommon.android.ResourceUtil;
import com.tg.appcommon.android.TgLogger;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.helper.DeviceTypeHelper;
import com.tg.data.http.entity.ChangeNotifyBean;
import com.tg.data.http.entity.NotifyDataBean;
import com.tg.data.http.entity.NotifyItemBean;
import com.tg.data.http.entity.UndisturbedBean;
import com.tg.data.media.OnICameraListener;
import com.tg.message.msg.MessageInfoBean;
import com.widget.TGListView;

import app.message.query.MessageQueryRepository;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Receives permission results through onGranted and onDenied, and camera command replies through
 * receiveIOCtrlData.
 */
public class NotificationSettingsActivity extends DeviceSettingsBaseActivity implements
        NotificationPermissionHelper.PermissionResultCallback, OnICameraListener {

    /**
     * Values of the "from" intent extra; a missing extra counts as FROM_DEFAULT, and only
     * FROM_SETTINGS keeps deviceSettingsInfo.
     */
    public static final int FROM_SETTINGS = 0;
    public static final int FROM_DEFAULT = 1;
    private static final String TAG = "NotificationSettingsActivityTAG";
    public static final String SERVER_AI_OPEN_KEY = "server_ai_open";

    private Camera camera;
    private DeviceItem deviceItem;
    /**
     * True hides the settings container in updateViewVisibility and hideLineView; onDenied sets it
     * to true and onGranted sets it to false.
     */
    private boolean layoutExpanded = true;
    private NotificationSettingsAdapter settingAdapter;
    private TGListView settingList;
    private SettingItemSwitchView allMessageSwitch;
    private SettingItemTextView notificationSettingsItem;
    private SettingItemTextView sensitivityItem;
    private SettingsListAdapter intervalAdapter;
    private TGListView intervalList;
    private boolean pendingFlag = false;
    /**
     * Index into intervalValues and intervalNames that the server last accepted or returned; it is
     * -1 when the server's interval is not one of intervalValues.
     */
    private int lastConfirmedIndex = 0;
    /**
     * Index the user picked; it becomes lastConfirmedIndex only when a save succeeds.
     */
    private int pendingIntervalIndex = 0;
    private String[] intervalNames;
    /**
     * Visible toggle rows; each row's read field holds its checked state, and type holds the
     * server tag.
     */
    private final List<MessageInfoBean> notifyItems = new ArrayList<>();
    /**
     * One row per interval name; flag 1 marks the selected row.
     */
    private final ArrayList<SettingData> intervalItems = new ArrayList<>();
    /**
     * Lets onResume skip the first resume, because onCreate has already started a fetch.
     */
    private boolean resumed = false;
    private DeviceFeature deviceFeature;
    private NotifyDataBean notifyData;
    /**
     * Index-aligned with intervalNames, so position i in the dialog sends intervalValues[i] as
     * push_interval.
     */
    private List<Integer> intervalValues = new ArrayList<>();
    private long deviceId;
    private OpenNotifyMessageView openMessageView;
    private DeviceSettingsInfo deviceSettingsInfo;
    private LinearLayout settingsContainer;
    /**
     * Holds the network subscriptions so onDestroy can dispose of them.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void resetState() {
    }

    private void getIntentData() {
        int from = getIntent().getIntExtra("from", FROM_DEFAULT);
        deviceItem = getIntent().getParcelableExtra("ext_device_info");
        DeviceSettingsInfo settingsInfo = getIntent().getParcelableExtra("settings_ext_device_info");
        // deviceId comes from the settings extra on either path, or from the device item without
        // one.
        deviceId = settingsInfo != null ? settingsInfo.deviceID : deviceItem == null ? 0 : deviceItem.id;
        // On other paths deviceSettingsInfo stays null, which updateViewVisibility treats as a
        // non-car device.
        if (from == FROM_SETTINGS) {
            this.deviceSettingsInfo = settingsInfo;

            // An empty fallback keeps the later isCar read and the tumble jump from receiving null
            // on the settings path.
            if (this.deviceSettingsInfo == null) {
                this.deviceSettingsInfo = new DeviceSettingsInfo();
            }
        }
    }

    /**
     * Sends only once push_params have been loaded. Before that, a pick in the dialog changes only
     * the local selection.
     */
    private void updateIntervalIfSet(int intervalMinutes) {
        if (notifyData != null && notifyData.getPush_params() != null) {
            saveNotifySettings(intervalMinutes);
        }
    }

    private void setAllMessageTitle() {
        String title = ResourceUtil.getString(R.string.nofification_settings_open_header);
        // Strips both the ASCII and the full-width question mark, so a header like "Open
        // notifications?" reads as a switch label.
        title = title.replace("?", "").replace("？", "");
        allMessageSwitch.setText(title);
    }

    /**
     * The switch has already flipped, so when offline, inverting its current state undoes the tap.
     * Interval 0 tells pushNotifySettings to keep the current interval.
     */
    private void onItemToggled(boolean checked, MessageInfoBean notifyItem, int position, SettingItemSwitchView switchView) {
        final boolean networkAvailable = NetworkUtils.isNetworkAvailable(AppContextHolder.getApplication());
        if (!networkAvailable) {
            switchView.setChecked(!switchView.isChecked());
            showToast(R.string.txt_network_anomaly);
            return;
        }
        notifyItem.read = checked;
        saveNotifySettings(0);
    }

    /**
     * Copies the master switch state onto every visible row before saving; offline, the tap is
     * reverted in the same way as onItemToggled.
     */
    private void onAllSwitchToggled() {
        final boolean networkAvailable = NetworkUtils.isNetworkAvailable(AppContextHolder.getApplication());
        if (!networkAvailable) {
            allMessageSwitch.setChecked(!allMessageSwitch.isChecked());
            showToast(R.string.txt_network_anomaly);
            return;
        }
        for (MessageInfoBean notifyItem : notifyItems) {
            notifyItem.read = allMessageSwitch.isChecked();
        }
        saveNotifySettings(0);
    }

    /**
     * Collects the types of checked rows, e.g. motion on and sound off gives ["motion"]. An empty
     * list unchecks the master switch and hides the dependent sections before the request is sent.
     */
    private void saveNotifySettings(int interval) {
        List<String> settingLists = new ArrayList<>();
        for (MessageInfoBean notifyItem : notifyItems) {
            if (notifyItem.read) {
                settingLists.add(notifyItem.type);
            }
        }
        updateViewVisibility(settingLists.size() == 0);
        settingAdapter.replaceItems(notifyItems);
        pushNotifySettings(settingLists, interval);
    }

    /**
     * Builds the change request from the checked types, the interval and the stored undisturbed
     * block. It applies the interval to notifyData before the reply and keeps previousInterval for
     * rollback.
     */
    private void pushNotifySettings(List<String> settingLists, int interval) {
        HashMap<String, String> params = new HashMap<>();
        params.put("device_id", String.valueOf(deviceId));
        params.put("is_push", settingLists.size() == 0 ? "0" : "1");
        if (notifyData != null) {
            // Interval 0 means "unchanged". Picking 300 while notifyData holds 60 sends "300" and
            // keeps 60 as previousInterval.
            interval = interval == 0 ? notifyData.getInterval() : interval;
        }
        params.put("push_interval", String.valueOf(interval));
        final int previousInterval = notifyData != null ? notifyData.getInterval() : interval;
        if (notifyData != null) {
            notifyData.setInterval(interval);
            notifyData.getPush_params();
        }

        // rebuildNotifyItems drops doorbell from the visible rows, so its stored status is carried
        // over here; otherwise each save would send it as off. is_push has already been set from
        // the visible rows alone.
        if (notifyData != null) {
            List<NotifyItemBean> notifyItems = notifyData.getItem();
            for (NotifyItemBean notifyItem : notifyItems) {
                String name = notifyItem.getTag();
                boolean isCheck = notifyItem.isStatus();
                if ("doorbell".equals(name) && isCheck) {
                    settingLists.add("doorbell");
                }
            }
        }

        // Round-trips the map through fastjson to get a JSONObject, so push_params can go in as a
        // JSON array rather than a string.
        JSONObject paramObject = JSON.parseObject(JSON.toJSONString(params));
        paramObject.put("push_params", settingLists);
        if (notifyData != null && notifyData.getItem() != null) {
            TgLogger.infoWithProcess(TAG, "[set-server-notification][update-local-bean] final settingLists = " + settingLists);
            for (NotifyItemBean notifyItem : notifyData.getItem()) {
                TgLogger.infoWithProcess(TAG, "[set-server-notification][update-local-bean] before update = " + notifyItem);
            }
            TgLogger.infoWithProcess(TAG, "[set-server-notification][update-local-bean] ---------------------------");
            // Mirrors the sent list into the local item statuses, so the doorbell check on the
            // next save and any later reads see the new state without a refetch.
            for (NotifyItemBean notifyItem : notifyData.getItem()) {
                String name = notifyItem.getTag();
                if (settingLists.contains(name)) {
                    notifyItem.setStatus(true);
                } else {
                    notifyItem.setStatus(false);
                }
            }
            for (NotifyItemBean notifyItem : notifyData.getItem()) {
                TgLogger.infoWithProcess(TAG, "[set-server-notification][update-local-bean] after update = " + notifyItem);
            }
        }
        if (notifyData != null) {
            // Sends the current do-not-disturb block back unchanged alongside the push settings.
            paramObject.put("undisturbed", JSON.parseObject(JSON.toJSONString(notifyData.getUndisturbed())));
        }
        TgLogger.infoWithProcess(TAG, "[set-server-notification] object = " + paramObject);
        MessageQueryRepository.getChangeNotify(paramObject).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<RxResponse<ChangeNotifyBean>>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
            }

            @Override
            public void onNext(RxResponse<ChangeNotifyBean> rxResponse) {
                if (rxResponse.isSuccess) {
                    // Success confirms the pending interval pick and adopts the push_params the
                    // server returned.
                    lastConfirmedIndex = pendingIntervalIndex;
                    ChangeNotifyBean content = rxResponse.content;
                    if (content != null && notifyData != null) {
                        notifyData.setPush_params(content.getPush_params());
                    }
                } else {
                    showToast(R.string.setting_fail);
                    rollbackInterval(previousInterval);
                }
            }

            @Override
            public void onError(Throwable e) {
                showToast(R.string.setting_fail);
                rollbackInterval(previousInterval);
            }

            @Override
            public void onComplete() {

            }
        });


    }

    /**
     * Serves both a new pick and a revert: it moves the pending index and updates the row flags.
     */
    private void restoreInterval(int position) {
        pendingIntervalIndex = position;
        updateIntervalFlags(position);
    }

    /**
     * Reverts the dialog flags, the row text and notifyData's interval to the last accepted state.
     * The bounds check covers an index of -1 when the server interval was not in the list.
     */
    private void rollbackInterval(int previousInterval) {
        restoreInterval(lastConfirmedIndex);
        if (lastConfirmedIndex >= 0 && lastConfirmedIndex < intervalNames.length) {
            notificationSettingsItem.setContent(intervalNames[lastConfirmedIndex]);
        }
        if (notifyData != null) {
            notifyData.setInterval(previousInterval);
        }
    }

    private void addIfChecked(List<String> lists, SettingItemSwitchView switchView, String name) {
        if (switchView != null && switchView.isChecked() && switchView.getVisibility() == View.VISIBLE) {
            lists.add(name);
        }
    }

    /**
     * Passes the whole notifyData bean, which is null before the first fetch. Changes made there
     * show up through the refetch in onResume.
     */
    private void openTimeSettings(View view) {
        Intent intent = new Intent(NotificationSettingsActivity.this, NotifyMessageTimeSettingsActivity.class);
        intent.putExtra("notify_device_id", deviceId);
        intent.putExtra("notify_time_object", notifyData);
        startActivity(intent);
    }

    private void initIntervalData() {
        // These must stay in the same order as R.array.notification_intervals, which needs at
        // least as many entries, because onIntervalClicked indexes intervalNames by a position
        // checked only against intervalValues.
        final Integer[] values = {
                60, 180, 300, 600, 1800
        };
        intervalValues = Arrays.asList(values);

        String[] array = getResources().getStringArray(R.array.notification_intervals);
        intervalNames = array;
        for (String name : array) {
            SettingData setting = new SettingData(name, 0);
            intervalItems.add(setting);
        }

        intervalAdapter = new SettingsListAdapter(intervalItems, this);

        // Runs last in onCreate, so the views that applyNotifyData updates already exist; without
        // a camera or a device item, nothing is fetched.
        if (camera == null) {
            return;
        }

        if (deviceItem != null) {
            fetchNotifyData(deviceItem.uuid);
        }
    }

    /**
     * Depends on deviceItem from getIntentData when no camera matches the uuid extra. Devices with
     * supportCapDefence are asked for their state, and the reply arrives in receiveIOCtrlData.
     */
    private void initCamera() {
        String uid = getIntent().getStringExtra("camera_ext_uuid");
        camera = CameraHub.getInstance().findCamera(uid);
        if (camera == null) {
            camera = CameraHub.getInstance().createCamera(DeviceItem.createBasicDevice(deviceItem));
        }
        camera.registerICameraListener(this);
        deviceFeature = DeviceFeatureObjectBox.queryDeviceFeature(camera.uid);
        if (deviceFeature != null && deviceFeature.supportCapDefence) {
            CameraCommandHelper.requestDeviceState(camera);
        }
    }

    @Override
    protected void initView() {
        openMessageView = findViewById(R.id.rel_nofification_settings);
        settingsContainer = findViewById(R.id.ll_nofification_settings);
        // openMessageView and settingsContainer must be found before this call, because onGranted
        // and onDenied use them at once.
        checkNotificationPermission(false);

        settingList = findViewById(R.id.setting_list);
        settingAdapter = new NotificationSettingsAdapter(this);
        settingAdapter.setOnToggleListener(this::onItemToggled);
        settingList.setAdapter(settingAdapter);

        allMessageSwitch = findViewById(R.id.rl_all_message_body);
        notificationSettingsItem = findViewById(R.id.rl_settings_notification_settings);
        sensitivityItem = findViewById(R.id.rl_settings_sensitivity);

        allMessageSwitch.setOnClickListener(this::onAllSwitchClick);
        notificationSettingsItem.setOnClickListener(this::onNotifyItemClick);
        openMessageView.getButton()
                .setOnClickListener(this::onOpenClicked);
        setAllMessageTitle();
        sensitivityItem.setOnClickListener(this::openTimeSettings);

        findViewById(R.id.settings_tumble).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceSettingHelper.jumpToSettingWithTitle(NotificationSettingsActivity.this,
                        317, deviceSettingsInfo, deviceItem,
                        ResourceUtil.getString(R.string.background_permission_setting));
            }
        });
        // Uses deviceFeature, so initCamera has to run before initView.
        findViewById(R.id.settings_tumble).setVisibility(DeviceFeatureUtils.isSupportTumble(deviceFeature) ? View.VISIBLE : View.GONE);

        hideLineView();
    }

    private void onOpenClicked(View view) {
        checkNotificationPermission(true);
    }

    private void onAllSwitchClick(View view) {
        onAllSwitchToggled();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before content is added, hence this
        // call comes before super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        hideActionBar();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_settings);
        getIntentData();
        initCamera();
        initView();
        initBackButton();
        initIntervalData();
    }

    /**
     * A selectedIndex of -1 clears every flag. It also hides any loading indicator.
     */
    private void updateIntervalFlags(int selectedIndex) {
        hideLoading();
        for (int i = 0; i < intervalItems.size(); i++) {
            SettingData setting = intervalItems.get(i);
            setting.setFlag(i == selectedIndex ? 1 : 0);
        }
    }

    @SuppressLint("SetTextI18n")
    private void refreshSensitivityText() {
        // Missing undisturbed data or an "off" switch shows the closed text. Otherwise both times
        // are needed to show "start-end".
        if (notifyData == null) {
            return;
        }
        UndisturbedBean undisturbed = notifyData.getUndisturbed();
        if (undisturbed == null ||
                (!StringUtils.isEmpty(undisturbed.getOn_off()) && undisturbed.getOn_off().equals("off"))) {
            sensitivityItem.setContent(R.string.settings_sensitivity_close);
        } else if (!StringUtils.isEmpty(undisturbed.getEnd()) && !StringUtils.isEmpty(undisturbed.getStart())) {
            String start = undisturbed.getStart();
            String end = undisturbed.getEnd();
            // an end earlier than the start lies on the next day
            long duration = TimeUtils.hourMinuteToSeconds(start) - TimeUtils.hourMinuteToSeconds(end);
            // For start 22:00 and end 07:00 the difference is positive, so the end is shown in the
            // next-day format. Equal times get no marker.
            if (duration > 0) {
                end = String.format(getString(R.string.txt_next_day_time), end);
            }
            String content = start + "-" + end;
            sensitivityItem.setContent(content);
        } else {
            sensitivityItem.setContent(R.string.settings_sensitivity_close);
        }
    }

    private void onNotifyItemClick(View view) {
        showIntervalDialog();
    }

    /**
     * Inflates a new list and dialog each time but reuses intervalAdapter, so the selection flags
     * persist between openings.
     */
    public void showIntervalDialog() {
        View root = LayoutInflater.from(this).inflate(R.layout.notify_time_list, null);
        intervalList = root.findViewById(R.id.interval_list);
        intervalList.setAdapter(intervalAdapter);
        intervalAdapter.notifyDataSetChanged();
        BottomDialog dialog = new BottomDialog(this, root);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        // Without a camera the dialog shows but taps on it do nothing, since no click listener is
        // attached.
        if (camera == null) {
            return;
        }
        intervalList.setOnItemClickListener(
                (parent, view, position, id) -> onIntervalClicked(dialog, parent, view, position, id)
        );
    }

    private void onIntervalClicked(BottomDialog dialog, AdapterView<?> parent, View view, int position, long id) {
        final boolean available = NetworkUtils.isNetworkAvailable(AppContextHolder.getApplication());
        // Offline, the flags go back to the confirmed index, and the dialog stays open because the
        // method returns before dismissing it.
        if (!available) {
            showToast(R.string.txt_network_anomaly);
            restoreInterval(lastConfirmedIndex);
            return;
        }
        // Header rows count in ListView positions. With one header, position 3 becomes index 2,
        // which sends 300.
        position = position - intervalList.getHeaderViewsCount();
        if (position < intervalValues.size()) {
            restoreInterval(position);
            String text = intervalNames[position];
            notificationSettingsItem.setContent(text);
            intervalAdapter.notifyDataSetChanged();
            updateIntervalIfSet(intervalValues.get(position));
        }
        dismissDialog(dialog);
    }

    private void dismissDialog(BottomDialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Disposing of pending requests stops their callbacks from touching views after the
        // activity is gone.
        disposables.clear();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            // The listener is detached while paused and attached again in onResume.
            camera.unregisterICameraListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (camera != null) {
            camera.registerICameraListener(this);

        }
        // Later resumes refetch, for example after returning from the do-not-disturb screen.
        if (resumed && deviceItem != null) {
            fetchNotifyData(deviceItem.uuid);
        }
        resumed = true;
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }


    private void applyNotifyData(NotifyDataBean notifyData) {
        if (notifyData != null) {
            this.notifyData = notifyData;
            // indexOf returns -1 for an interval outside intervalValues; then no row is flagged
            // and the row text keeps its old value.
            final int index = intervalValues.indexOf(notifyData.getInterval());
            lastConfirmedIndex = index;
            pendingIntervalIndex = index;

            updateIntervalFlags(index);

            if (index >= 0 && index < intervalNames.length) {
                String title = intervalNames[index];
                notificationSettingsItem.setContent(title);
            }

            rebuildNotifyItems();
        }
    }

    /**
     * Hides doorbell on every device, and hides sound when the feature record says there is no
     * microphone; a missing feature record keeps sound. The master switch is on when at least one
     * visible row is on.
     */
    private void rebuildNotifyItems() {
        boolean hasChecked = false;
        if (notifyData != null) {
            notifyItems.clear();
            for (NotifyItemBean item : notifyData.getItem()) {
                String name = item.getTag();
                if (StringUtils.equalsSafe("doorbell", name)) {

                    TgLogger.infoWithProcess(TAG, "[get-server-notification] item.name = " + name + ", ignore it");
                    continue;
                } else if (StringUtils.equalsSafe("sound", name)) {
                    if (deviceFeature != null && !deviceFeature.supportMicrophone) {
                        TgLogger.infoWithProcess(TAG, "[get-server-notification] item.name = " + name + ", ignore it because device not support mic");
                        continue;
                    }
                }
                boolean isCheck = item.isStatus();
                TgLogger.infoWithProcess(TAG, "[get-server-notification] item.name = " + name + ", isCheck = " + isCheck);
                if (isCheck) {
                    hasChecked = true;
                }
                MessageInfoBean messageInfoBean = new MessageInfoBean();
                messageInfoBean.type = name;
                messageInfoBean.read = isCheck;
                messageInfoBean.title = item.getTag_name();
                messageInfoBean.content = "";
                notifyItems.add(messageInfoBean);
            }
        }
        settingAdapter.replaceItems(notifyItems);
        allMessageSwitch.setChecked(hasChecked);
        updateViewVisibility(!allMessageSwitch.isChecked());
    }

    /**
     * When nothing is checked, every dependent section is hidden. Otherwise the container appears
     * only if permission was granted, car devices lose the do-not-disturb row, and lock bells lose
     * both rows.
     */
    private void updateViewVisibility(boolean noneChecked) {

        if (noneChecked) {
            allMessageSwitch.setChecked(false);
            settingsContainer.setVisibility(View.GONE);
            findViewById(R.id.settings_advanced).setVisibility(View.GONE);
            sensitivityItem.setVisibility(View.GONE);
            notificationSettingsItem.setVisibility(View.GONE);
        } else {
            allMessageSwitch.setChecked(true);
            settingsContainer.setVisibility(layoutExpanded ? View.GONE : View.VISIBLE);

            if (!layoutExpanded) {
                findViewById(R.id.settings_advanced).setVisibility(View.VISIBLE);
            }
            if (deviceSettingsInfo != null && deviceSettingsInfo.isCar) {
                sensitivityItem.setVisibility(View.GONE);
                notificationSettingsItem.setVisibility(View.VISIBLE);
            } else {
                sensitivityItem.setVisibility(View.VISIBLE);
                sensitivityItem.setVisibility(View.VISIBLE);
                notificationSettingsItem.setVisibility(View.VISIBLE);
            }

            if (deviceItem != null && DeviceTypeHelper.isLockBell(deviceItem.device_type)) {
                sensitivityItem.setVisibility(View.GONE);
                notificationSettingsItem.setVisibility(View.GONE);
            }
        }
    }

    private void fetchNotifyData(String uuid) {
        MessageQueryRepository.getNotifyData(uuid)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RxResponse<NotifyDataBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(RxResponse<NotifyDataBean> rxResponse) {
                        if (rxResponse.isSuccess) {
                            NotifyDataBean notifyData = rxResponse.content;
                            if (notifyData != null) {
                                // Stored before refreshSensitivityText, which reads the field
                                // rather than the parameter.
                                NotificationSettingsActivity.this.notifyData = notifyData;
                                refreshSensitivityText();
                                applyNotifyData(notifyData);
                            }
                        } else {
                            showToast(R.string.setting_fail);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        showToast(R.string.setting_fail);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    @Override
    public void receiveIOCtrlData(int sessionId, byte[] data) {
        // Only this session id and event mask are handled, and handling moves onto the UI thread.
        if (sessionId == 811) {
            DefenceBean defenceBean = CameraCommandHelper.parseDefenceResponse(data);
            TgLogger.infoWithProcess(TAG, "MotionDetectionActivity defenceBean " + JSON.toJSONString(defenceBean));
            if (defenceBean.getEventMask() == 8) {
                runOnUiThread(() -> handleDefenceBean(defenceBean));
            }
        }
    }

    private static void handleDefenceBean(DefenceBean defenceBean) {
        defenceBean.isClosed();
    }

    @Override
    public void receiveUpdateConnectStates(int state) {
    }

    /**
     * With false, the current permission state is read and applied; with true, the helper asks the
     * user and reports back through onGranted or onDenied.
     */
    private void checkNotificationPermission(boolean needRequest) {
        if (!needRequest) {
            if (XXPermissions.isGranted(this,
                    "android.permission.NOTIFICATION_SERVICE")) {
                onGranted();
            } else {
                onDenied();
            }
        } else {
            requestPermission();
        }
    }

    @Override
    public void onDenied() {
        // Shows the prompt to turn on notifications and hides the settings. Setting layoutExpanded
        // keeps later visibility updates from showing the container.
        layoutExpanded = true;
        openMessageView.setVisibility(View.VISIBLE);
        settingsContainer.setVisibility(View.GONE);
        findViewById(R.id.settings_advanced).setVisibility(View.GONE);
        findViewById(R.id.rl_all_message_body).setVisibility(View.GONE);
    }

    @Override
    public void onGranted() {
        // Lock bells keep the advanced section hidden even when permission is granted.
        layoutExpanded = false;
        openMessageView.setVisibility(View.GONE);
        settingsContainer.setVisibility(View.VISIBLE);
        if (DeviceHelper.isLockBell(deviceItem)) {
            findViewById(R.id.settings_advanced).setVisibility(View.GONE);
        } else {
            findViewById(R.id.settings_advanced).setVisibility(View.VISIBLE);
        }
        findViewById(R.id.rl_all_message_body).setVisibility(View.VISIBLE);
    }

    private void requestPermission() {
        NotificationPermissionHelper.requestNotificationPermission(this, this);
    }

    private void hideLineView() {
        // Re-applies the permission-based visibility right after updateLayoutVisibility, which
        // acts on the same container.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DeviceSettingHelper.updateLayoutVisibility(findViewById(R.id.ll_nofification_settings), 2);
                settingsContainer.setVisibility(layoutExpanded ? View.GONE : View.VISIBLE);
            }
        });
    }
}
