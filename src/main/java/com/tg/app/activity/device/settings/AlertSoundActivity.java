/*
 * A device settings screen that shows and toggles a camera's buzzer and, when the device reports
 * alarm-tone support, lets the user pick the tone. On create it reads the settings extras, finds
 * the camera and its stored feature record, builds the views and asks the camera for its
 * alarm-tone capability. That reply comes back through receiveIOCtrlData and is parsed into
 * alarmToneCap. It then drives an HTTP query for cloud bells, whose result is merged with a
 * default entry into the shared AlarmToneHelper that both the label and the list screen read.
 * Toggling the switch sends a set-buzzer command under a timeout, and the camera's reply cancels
 * the timeout and broadcasts the settings.
 */
package com.tg.app.activity.device.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.annotation.Nullable;

import com.zaldefen.view.SettingItemSwitchView;
import com.zaldefen.view.SettingItemTextView;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.ThreadUtils;
import com.brirolin.core.backend.service.http.ClientObserver;
import com.brirolin.module.camera.hub.CameraHub;
import com.brirolin.module.device.feature.DeviceFeature;
import com.brirolin.module.device.feature.DeviceFeatureObjectBox;
import com.brirolin.module.device.feature.DeviceFeature_;
import com.tg.app.R;
import com.tg.app.TgSdk;
import com.tg.app.activity.base.DeviceSettingsBaseActivity;
import com.tg.app.camera.AVIOCTRLDEFs;
import com.tg.app.camera.Camera;
import com.tg.app.camera.CameraCommandHelper;
import com.tg.app.helper.AlarmToneHelper;
import com.tg.app.helper.DeviceHelper;
import com.tg.app.util.AnalyticsUtil;
import com.tg.appcommon.android.ByteUtils;
import com.tg.appcommon.android.ResourceUtil;
import com.tg.appcommon.android.TgLogger;
import com.tg.appcommon.android.ToastUtils;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.http.entity.AlarmToneCapBean;
import com.tg.data.http.entity.DeviceBellBean;
import com.tg.data.media.OnICameraListener;
import tg.http.biz.BizApiProvider;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements OnICameraListener so the camera can push command replies and connection changes into
 * this screen while it is registered.
 */
public class AlertSoundActivity extends DeviceSettingsBaseActivity implements OnICameraListener {
    private final static String TAG = "AlertSoundActivity";
    public SettingItemSwitchView buzzerSwitch;
    private SettingItemTextView alertSoundText;
    private Camera camera;
    private DeviceSettingsInfo deviceSettingsInfo;
    private DeviceItem deviceItem;
    private DeviceFeature deviceFeature;
    /**
     * String form of the tone id read from the capability reply; it stays null until that reply
     * arrives.
     */
    private String alarmToneId;
    private static final int DEFAULT_FLAG_ZERO = 0;
    private static final int DEFAULT_FLAG_ONE = 1;
    public static final String EXT_CUSTOM_SET = "ext_custom_set";
    public static final String EXT_AUDIO_CODECS = "ext_audio_codecs";
    /**
     * Created with the device uuid and a false flag, filled in from the capability reply, then
     * passed to the list screen as an extra.
     */
    private AlarmToneCapBean alarmToneCap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        hideActionBar();
        setContentView(R.layout.activity_alert_sound);
        // Must run before initView, because setupBuzzerSwitch reads deviceSettingsInfo.buzzerOn
        // and refreshToneVisibility reads deviceFeature.
        getIntentData();
        initView();
        if (deviceFeature != null && deviceFeature.supportAlarmTone) {
            // The capability request is sent only when the stored feature record allows alarm
            // tones, so without it the tone list is never loaded.
            CameraCommandHelper.requestAlarmToneCapability(camera);
        }
        AlarmToneHelper.getInstance().findVoiceFile(this, deviceSettingsInfo.uuid);
        AnalyticsUtil.setPropertyNameThird(getBaseContext(), "event_click", "BELL");

    }

    private void getIntentData() {
        final Intent intent = getIntent();
        deviceSettingsInfo = intent.getParcelableExtra("settings_ext_device_info");
        deviceItem = intent.getParcelableExtra("ext_device_info");
        // The camera stays null when no settings info was passed, and every camera call below is
        // guarded on that.
        camera = deviceSettingsInfo == null ? null : CameraHub.getInstance().findCamera(deviceSettingsInfo.uuid);
        alarmToneCap = new AlarmToneCapBean(deviceSettingsInfo.uuid,false);

        if (camera != null) {
            camera.registerICameraListenerAndConnect(this);

            TgLogger.debugLegacy("p2p state = "+ camera.isConnected());
        }

        if (camera != null) {
            // ObjectBox query keyed on the camera uid; findFirst yields null when no feature
            // record is stored, which later hides the tone items.
            deviceFeature = DeviceFeatureObjectBox.getDeviceFeature().query().equal(DeviceFeature_.uuid, camera.uid).build().findFirst();
        }
    }

    private void hideSoundSettings() {
        alertSoundText.setVisibility(View.GONE);
        buzzerSwitch.setWikiIconVisible(false);
    }

    private void setupBuzzerSwitch() {
        // Only a value of 1 shows the switch as on; any other value shows it off.
        buzzerSwitch.setChecked(deviceSettingsInfo.buzzerOn == 1);
        buzzerSwitch.setOnClickListener(this::onBuzzerClicked);
        refreshToneVisibility();
    }

    @Override
    public void receiveIOCtrlData(int type, byte[] data) {
        // Handling is posted to the UI thread because it shows toasts and changes views.
        runOnUiThread(() -> handleIOCtrlData(type, data));
    }

    private void handleIOCtrlData(int type, byte[] data) {
        // set buzzer response
        if (type == 32825) {
            TgLogger.debugLegacy("TCI_CMD_SET_BUZZER_RESP");
            showToast(R.string.setting_success);
            cancelTimeout();
            // By this point sendBuzzerState has already written the new buzzerOn value, so the
            // broadcast carries the confirmed state.
            broadcastSettings(deviceSettingsInfo);
        // alarm tone capability response
        } else if (type == 1053) {
            TgLogger.debugLegacy("TCI_CMD_GET_ALARMTONE_CAP_RESP");
            alarmToneCap.receiveIOCtrlData(data);
            // Reads a little-endian int at byte offset 28. For example, bytes 05 00 00 00 there
            // give the id "5".
            alarmToneId = String.valueOf(ByteUtils.bytesToIntLEAt(data, 28));
            // With no supported codecs there is nothing to filter cloud tones by, so the tone
            // controls are hidden and no query is made.
            if (alarmToneCap.nSupportedAudioCodecs > 0) {
                queryAlarmTones(alarmToneCap.strFormats.toString(), alarmToneCap.strCodecs.toString());
            } else {
                ThreadUtils.runOnUiThread(this::hideSoundSettings);
            }
        }
    }

    @Override
    public void receiveUpdateConnectStates(int state) {
        TgLogger.debugLegacy("receiveUpdateConnectStates ====state \uff1a " + state);
    }

    @Override
    protected void initView() {
        buzzerSwitch = findViewById(R.id.rl_alert_sound);
        initBackButton();
        alertSoundText = findViewById(R.id.rl_settings_change_alert_sound);
        alertSoundText.setOnClickListener(this::onSoundTextClicked);
        setupBuzzerSwitch();
        // mTitle replaces the switch label only when it is non-empty.
        if (!StringUtils.isEmpty(mTitle)) {
            buzzerSwitch.setText(mTitle);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful return from the list screen refreshes the label from the shared helper
        // rather than from the result intent.
        if (resultCode == RESULT_OK && data != null) {
            showSoundText(AlarmToneHelper.getInstance().getShowText());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            // Paired with onResume so camera replies are not delivered to a paused screen.
            camera.unregisterICameraListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (camera != null) {
            camera.registerICameraListener(this);
            if (!camera.isConnected()) {
                // Reconnects if the link dropped while the screen was away.
                camera.connect();
            }
        }
    }

    @Override
    protected void resetState() {
        TgLogger.logStackTraceDefault();
        // Inverts the switch, undoing the state the user's tap set.
        buzzerSwitch.setChecked(!buzzerSwitch.isChecked());
    }

    private void showSoundText(String text) {
        alertSoundText.setContent(text);
    }

    private void onSoundTextClicked(View v) {
        openSoundList();
    }

    /**
     * Builds the list with a default buzzer entry of id "0" first, followed by any cloud bells.
     * For example, two cloud bells give three entries, and a null or empty list gives just the
     * default.
     */
    private void populateToneList(List<DeviceBellBean> bells) {
        //默认蜂鸣音
        List<DeviceBellBean> defaultBell = new ArrayList<>();
        String defaultBuzzer = getString(R.string.alarm_sound_default);
        // Bird feeders name the default entry with a different string.
        if (DeviceHelper.isBirdFeeder(deviceItem)) {
            defaultBuzzer = getString(R.string.eagle_sound);
        }
        TgLogger.debugLegacy("idAlarmTone = " + alarmToneId);
        defaultBell.add(new DeviceBellBean("0" , defaultBuzzer, defaultBuzzer));
        if (bells != null && bells.size() > 0){
            defaultBell.addAll(bells);
        }
        AlarmToneHelper.getInstance().setCloudList(defaultBell);//设置云音频铃声

        //当前使用铃声
        AlarmToneHelper.getInstance().setIdAlarmTone(alarmToneId, ResourceUtil.getString(R.string.txt_current_voice));
        // The same id is marked as both current and selected, so the label shows the tone the
        // device is using now.
        AlarmToneHelper.getInstance().setSelectAlarmTone(alarmToneId);
        showSoundText(AlarmToneHelper.getInstance().getShowText());
    }

    private void hideToneItems() {
        buzzerSwitch.setWikiIconVisible(false);
        alertSoundText.setVisibility(View.GONE);
    }

    private void openSoundList() {
        Intent intent = new Intent(AlertSoundActivity.this, AlertSoundListActivity.class);
        intent.putExtra("settings_ext_device_info", deviceSettingsInfo);
        intent.putExtra("camera_ext_uuid", deviceSettingsInfo.uuid);
        intent.putExtra("device_setting_item_title", mTitle);
        intent.putExtra("ext_alarm_tone_cap_bean",alarmToneCap);
        // Request code 0; onActivityResult does not check it, only the result code and data.
        startActivityForResult(intent, 0);
    }

    private void queryAlarmTones(String formats,String codecs) {
        HashMap<String, String> params = new HashMap<>();
        params.put("file_format", formats);
        params.put("audio_format", codecs);
        params.put("volume_level", "1");
        // The request runs on the io scheduler and callbacks arrive on the main thread, so
        // populateToneList can touch views directly.
        BizApiProvider.getApi().getBellAlarmAudioList(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<List<DeviceBellBean>>() {
                    @Override
                    protected void showError(String errorInfo) {
                        TgLogger.infoWithProcess(TAG, "[query][onOtherError] " + errorInfo);
                        // A failed query still fills the list with the default entry alone, so the
                        // picker is never empty.
                        populateToneList(null);
                    }

                    @Override
                    protected void showErrorCode(int errorCode, String errorInfo) {
                        String msg = "errorCode = " + errorCode + " , errorInfo = " + errorInfo;
                        TgLogger.infoWithProcess(TAG, "[msg] " + msg);
                        populateToneList(null);
                    }

                    @Override
                    protected void onData(List<DeviceBellBean> bells) {
                        populateToneList(bells);
                    }
                });
    }

    private void onBuzzerClicked(View v) {
        // By the time this runs the tap has already flipped the switch, so when offline it is
        // flipped back.
        if (!TgSdk.getInstance().isCameraOnline(camera)) {
            ToastUtils.showToastResOnUi(R.string.txt_network_anomaly);
            buzzerSwitch.setChecked(!buzzerSwitch.isChecked());
        } else {
            // The switch's new state becomes the command value: 1 for checked, 0 for unchecked.
            sendBuzzerState(buzzerSwitch.isChecked() ? 1 : 0);
            refreshToneVisibility();
        }
    }

    private void sendBuzzerState(int state) {
        if (camera != null) {
            // The timeout starts before the send, and the buzzer reply in handleIOCtrlData cancels
            // it.
            startTimeout();
            // The local setting is updated before the camera confirms, so the later broadcast
            // sends this value.
            deviceSettingsInfo.buzzerOn = state;
            // set buzzer request
            camera.sendIOCtrl(32824, AVIOCTRLDEFs.IntBytesPacket.encodeBytesAt4(state));
        }
    }

    private void refreshToneVisibility() {
        // In LAN search mode the tone controls are hidden whatever the switch shows.
        if (CameraHub.getInstance().isLanSearchEnabled()) {
            alertSoundText.setVisibility(View.GONE);
            buzzerSwitch.setWikiIconVisible(false);
            return;
        }
        if (buzzerSwitch.isChecked()) { //开启蜂鸣音才显示蜂鸣音列表
            // Showing the tone list needs a feature record with both alarm-tone and buzzer
            // support. Missing either one hides it.
            if (deviceFeature == null || !deviceFeature.supportAlarmTone || !deviceFeature.supportBuzzer) {
                hideToneItems();
                return;
            }

            alertSoundText.setVisibility(View.VISIBLE);
            buzzerSwitch.setWikiIconVisible(true);
        } else {
            hideToneItems();
        }
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
