/*
 * Records a custom alarm sound into a temporary file, or picks a standard voice, and reports back
 * whether a custom sound was saved. A recording first needs the device's alarm-tone capability:
 * when the cached AlarmToneCapBean exists but its data did not load, the camera is queried and the
 * reply updates audioCodecs. Each recorder chunk is posted to the UI thread, which times the take,
 * stops it after six seconds and appends the chunk to the temp file in the format audioCodecs
 * selects. The isEnd flag ties recording, finalizing and exit together: once set, nothing more is
 * written and leaving without saving asks for confirmation.
 */
package com.tg.app.activity.device.settings;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.ColorRes;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.zaldefen.view.RecordAudioView;
import com.brirolin.base.toolkit.FileUtils;
import com.brirolin.base.toolkit.ThreadUtils;
import com.brirolin.module.camera.hub.CameraHub;
import com.tg.app.R;
import com.tg.app.activity.base.DeviceSettingsBaseActivity;
import com.tg.app.camera.Camera;
import com.tg.app.helper.DeviceIntentHelper;
import com.tg.app.view.AlertPersonalSoundItemView;
import com.tg.app.view.AlertStandardVoiceView;
import com.tg.appcommon.android.ToastUtils;
import com.tg.appcommon.android.AppContextHolder;
import com.tg.appcommon.android.CustomDialog;
import com.tg.appcommon.android.LocaleUtil;
import com.tg.appcommon.android.PermissionHelper;
import com.tg.appcommon.android.ResourceUtil;
import com.tg.appcommon.android.TgLogger;
import com.tg.appcommon.android.ToastUtils;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.helper.SoundHelper;
import com.tg.data.http.entity.AlarmToneCapBean;
import com.tg.data.media.AudioRecorder;
import com.tg.data.media.G711A;
import com.tg.data.media.OnICameraListener;
import com.tg.data.media.OnICameraRecordListener;

import com.tg.app.LampControlPanel;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

public class CustomAlertSoundActivity extends DeviceSettingsBaseActivity implements RecordAudioView.RecordAudioListener, OnICameraListener {
    private AudioRecorder audioRecorder;
    private DeviceSettingsInfo deviceSettingsInfo;
    private Camera camera;
    private AlertPersonalSoundItemView alertRvPersonalView;
    private AlertStandardVoiceView standardVoiceView;
    private OnICameraRecordListener recordListener;
    /**
     * True once the current take has been finalized; it stops further writes to the temp file and
     * makes canExit ask before discarding an unsaved recording.
     */
    private boolean isEnd = false;
    /**
     * Whole seconds elapsed in the current take, counted from the first data chunk, plus one; 0
     * until the second chunk arrives.
     */
    private long recorderTime;
    /**
     * Chosen codec value from the intent or the capability reply; only 52 (raw chunks) and 2
     * (G711A-encoded chunks) cause data to be written.
     */
    private int audioCodecs = 0;
    /**
     * Wall-clock time of the first data chunk of a take; 0 means no chunk has arrived yet.
     */
    private long timeMillis;
    private SoundHelper h6SoundHelper;
    private String mFrom;

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    @Override
    protected void resetState() {
        hideLoading();
    }

    /**
     * Must run before initView, because the views take mFrom and h6SoundHelper is needed by every
     * recording step.
     */
    private void getIntentData() {
        Intent intent = getIntent();
        audioCodecs = intent.getIntExtra("ext_audio_codecs", 0);
        mFrom = intent.getStringExtra("ext_sound_list_from");
        audioRecorder = AudioRecorder.getInstance();
        h6SoundHelper = LampControlPanel.getSoundHelper(mFrom);
        AlarmToneCapBean bean = h6SoundHelper.getAlarmToneCapBean();
        // The capability is queried only when a bean is cached but marked unloaded; a null bean
        // leaves audioCodecs as the intent value. The reply arrives in receiveIOCtrlData.
        if (bean != null && !bean.getDataSuccess) {
            deviceSettingsInfo = intent.getParcelableExtra("settings_ext_device_info");
            camera = deviceSettingsInfo == null ? null : CameraHub.getInstance().findCamera(deviceSettingsInfo.uuid);
            if (camera != null) {
                camera.registerICameraListenerAndConnect(this);
                TgLogger.debugLegacy("p2p state = " + camera.isConnected());
                // When already connected the query is sent now; otherwise connect() is called and
                // receiveUpdateConnectStates sends it on the connected state.
                if (camera.isConnected()) {
                    camera.sendIOCtrl(1052, new byte[4]);
                } else {
                    camera.connect();
                }
            }
        }
        TgLogger.debugLegacy("audioCodecs = " + audioCodecs + ", mFrom = " + mFrom);
    }

    @SuppressLint("SetTextI18n")
    private void initToolbar() {
        modifyToolBar(R.string.alarm_sound_custom_set);
        TextView tv_device_name = findViewById(R.id.device_name);
        tv_device_name.setText("");
    }

    /**
     * Runs after initView because it reads both custom views. Recorder chunks arrive off the UI
     * thread, so each one is posted to runOnUiThread before touching views or files.
     */
    private void setListeners() {
        // 基础录音回调
        recordListener = data -> runOnUiThread(() -> onRecordData(data));
        // tab
        findViewById(R.id.tv_1).setOnClickListener(this::onPersonalTabClick);
        findViewById(R.id.tv_2).setOnClickListener(this::onStandardTabClick);
        standardVoiceView.getButton().setOnClickListener(this::onStandardSaveClick);
        alertRvPersonalView.getBtnSave().setOnClickListener(this::onSaveClick);
    }

    private void onStandardTabClick(View view) {
        switchMode(true);
    }

    private void onPersonalTabClick(View view) {
        switchMode(false);
    }

    /**
     * The result flag comes from the personal view, so it is true only if that view reports its
     * recording as saved.
     */
    private void saveResult() {
        Intent intent = new Intent();
        intent.putExtra("ext_custom_set", alertRvPersonalView.isCustomSave());
        setResult(RESULT_OK, intent);
    }

    @Override
    protected void initView() {
        initToolbar();
        alertRvPersonalView = findViewById(R.id.custom_view_personal);
        alertRvPersonalView.setRecordAudioListener(this);
        standardVoiceView = findViewById(R.id.custom_view_standard);
        standardVoiceView.setFrom(mFrom);
        alertRvPersonalView.setFrom(mFrom);
        initBackButton();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        hideActionBar();
        setContentView(R.layout.activity_custom_alert_sound);
        // Intent data is read before initView (which uses mFrom) and setListeners runs last
        // because it needs the views initView looks up.
        getIntentData();
        requestAudioPermission();
        initView();
        setListeners();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The temp recording is deleted when the screen goes away, so an unsaved take never
        // outlives the activity.
        File filePath = h6SoundHelper.getTempFile(AppContextHolder.getGlobalContext());
        if (filePath.exists()) {
            FileUtils.deleteFileIfExists(filePath.getAbsolutePath());
        }
    }

    @Override
    protected boolean canExit() {
        // A finished take that was not saved blocks the exit and shows the dialog; otherwise the
        // result is set and exit proceeds. The dialog's confirm button calls finish() without
        // setting a result.
        if (isEnd && !alertRvPersonalView.isCustomSave()) {
            showExitDialog();
            return false;
        }
        saveResult();
        return true;
    }


    private void onSaveClick(View view) {
        // On success the result is set before finish() so the caller sees ext_custom_set; on
        // failure the screen stays open.
        if (alertRvPersonalView.saveRecording()) {
            saveResult();
            finish();
            ToastUtils.showToastResOnUi(R.string.alert_sound_custom_save_completed);
        } else {
            ToastUtils.showToastResOnUi(R.string.alert_sound_custom_save_failed);
        }
    }


    /**
     * 是否设置录音权限
     */
    boolean audioPermissionGranted;

    /**
     * 请求录音权限
     */
    private void requestAudioPermission() {
        // Only records the grant in audioPermissionGranted, which onRecordStop checks before
        // pausing; onRecordStart checks the permission itself again.
        XXPermissions.with(this).permission("android.permission.RECORD_AUDIO").request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean allGranted) {
                audioPermissionGranted = true;
            }

            @Override
            public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                ToastUtils.showToastFromRes(getBaseContext(), R.string.audio_permission_deny);
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Recorder is released and any playback in the personal view stopped whenever the screen
        // is no longer visible.
        if (audioRecorder != null) {
            audioRecorder.release();
        }
        alertRvPersonalView.stopAudio();
    }


    @Override
    public void onRecordStart() {
        // Recording starts only with both record-audio and storage permission; either way the
        // counters, colour and temp file below are reset.
        if (!XXPermissions.isGranted(this, "android.permission.RECORD_AUDIO")) {
            ToastUtils.showToastFromRes(this, R.string.audio_permission_deny);
        } else {
            if (XXPermissions.isGranted(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                if (audioRecorder != null) {
                    // A not-ready recorder is configured first; a paused one resumes with the same
                    // listener; any other status starts nothing.
                    if (audioRecorder.getStatus() == AudioRecorder.Status.STATUS_NO_READY) {
                        // 录音的配置
                        audioRecorder.createDefaultAudio();
                        if (recordListener != null) {
                            TgLogger.debugLegacy("recordListener " + recordListener);
                            audioRecorder.startRecord(recordListener);
                        }
                    } else if (audioRecorder.getStatus() == AudioRecorder.Status.STATUS_PAUSE) {
                        if (recordListener != null) {
                            TgLogger.debugLegacy("recordListener " + recordListener);
                            audioRecorder.startRecord(recordListener);
                        }
                    }
                }
            } else {
                ToastUtils.showToastFromRes(this, R.string.no_storage_permission);
            }
        }

        // Zeroing both counters makes the next chunk act as the first, restarting the seconds
        // count.
        recorderTime = 0L;
        timeMillis = 0L;
        updateRecordTimeColor(R.color.alert_sound_custom_text_color);
        alertRvPersonalView.getWaveView().setVisibility(View.VISIBLE);
        // The previous take is deleted and isEnd cleared so new chunks are appended to an empty
        // file rather than after an old one.
        File filePath = h6SoundHelper.getTempFile(AppContextHolder.getGlobalContext());
        if (filePath.exists()) {
            TgLogger.debugLegacy("file path = " + filePath.getAbsolutePath());
            FileUtils.deleteFileIfExists(filePath.getPath());
        }
        isEnd = false;
    }

    /**
     * Example: first chunk sets timeMillis and shows 0; a chunk 2500 ms later gives 2500/1000+1 =
     * 3; at 3000 ms it is 4, turning the text to the alert colour; at 6000 ms it is 7, the text is
     * capped at "6" and the take is finalized without writing that chunk.
     */
    private void onRecordData(byte[] data) {
        String time;
        if (timeMillis == 0) {
            timeMillis = System.currentTimeMillis();
        } else {
            recorderTime = (System.currentTimeMillis() - timeMillis) / 1000 + 1;
        }
        TgLogger.debugLegacy("recorderTime = " + recorderTime);
        time = recorderTime > 6 ? "6" : recorderTime + "";
        alertRvPersonalView.getRecorderTimeText().setText(time);
        if (recorderTime >= 4) {
            alertRvPersonalView.getRecorderTimeText().setTextColor(getResources().getColor(R.color.alert_sound_custom_text_time_alert_color));
            if (recorderTime > 6) {
                // Later chunks also land here and return early; isEnd keeps the finalize step from
                // rewriting the header.
                stopAndFinalizeRecord();
                return;
            }
        }
        // Both writers run for every chunk, but each checks audioCodecs, so at most one of them
        // appends to the temp file.
        saveToPcmFile(data);
        updateWaveform(data);
        saveG711File(data);
    }

    /**
     * Appends the chunk unchanged when audioCodecs is 52 and the take is still open.
     */
    private void saveToPcmFile(byte[] data) {
        TgLogger.debugLegacy("toSavePcmFile audioCodecs " + audioCodecs);
        if (audioCodecs == 52 && !isEnd) {
            File filePath = h6SoundHelper.getTempFile(AppContextHolder.getGlobalContext());
            TgLogger.debugLegacy("toSavePcmFile filePath =" + filePath.getAbsolutePath());
            FileUtils.appendBytes(filePath, data);
        }
    }

    private void updateWaveform(byte[] data) {
        // Bytes are read as little-endian 16-bit samples; an odd trailing byte is dropped.
        short[] audioData = new short[data.length / 2];
        ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(audioData);
        // Only every 60th sample feeds the wave view; a 3200-byte chunk gives 1600 samples and
        // indices 0, 60, …, 1560, so 27 updates.
        for (int i = 0; i < audioData.length; i += 60) {
            alertRvPersonalView.updateWave(audioData[i]);
        }
    }

    @Override
    public void onRecordStop() {
        // Pausing needs the recorded permission flag and a started recorder, so a tap without
        // permission does not touch it.
        if (audioPermissionGranted && audioRecorder != null && audioRecorder.getStatus() == AudioRecorder.Status.STATUS_START) {
            audioRecorder.pauseRecord();
        }
        alertRvPersonalView.getWaveView().setVisibility(View.GONE);
        // A take is finalized only if recorderTime got above 0, which needs at least a second
        // chunk; a shorter tap leaves the file unfinalized.
        if (recorderTime > 0L) {
            stopAndFinalizeRecord();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (audioRecorder != null) {
            audioRecorder.pauseRecord();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Outside simplified Chinese the personal tab is forced and the tab row hidden, so only
        // the recording mode is reachable.
        boolean isSim = LocaleUtil.isSimplifiedChineseLanguage(this);
        if (!isSim) switchMode(false);
        findViewById(R.id.ll_1).setVisibility(isSim ? View.VISIBLE : View.GONE);
        if (LocaleUtil.isEnglishUs(this)) {
            modifyToolBar(R.string.add_voice);
        } else {
            modifyToolBar(R.string.txt_add_voice);
        }
    }

    @Override
    public void receiveIOCtrlData(int type, byte[] data) {
        // Only reply 1053 is handled: the data is parsed into a new capability bean, audioCodecs
        // takes its value, and the bean is cached in the sound helper for later screens.
        if (type == 1053) {
            AlarmToneCapBean alarmToneCapBean = new AlarmToneCapBean();
            alarmToneCapBean.receiveIOCtrlData(data);
            audioCodecs = alarmToneCapBean.audioCodecs;
            TgLogger.debugLegacy("audioCodecs = " + audioCodecs);
            h6SoundHelper.setAlarmToneCapBean(alarmToneCapBean);
        }
    }

    @Override
    public void receiveUpdateConnectStates(int state) {
        TgLogger.debugLegacy("receiveUpdateConnectStates ====state ： " + state);
        if (state == Camera.CONNECTION_STATE_CONNECTED) {
            if (camera != null) {
                camera.sendIOCtrl(1052, new byte[4]);
            }
        }
    }

    public void requestStoragePermission() {
        if (!XXPermissions.isGranted(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            PermissionHelper permissionHelper = new PermissionHelper(this);
            String rationale = ResourceUtil.getString(com.module.appcommon.R.string.no_permission_to_work_with_screenvideo);
            String denyTip = ResourceUtil.getString(com.module.appcommon.R.string.enable_permission_storage);
            permissionHelper.checkPermissionWithSettings("android.permission.WRITE_EXTERNAL_STORAGE", CustomAlertSoundActivity::onStoragePermissionGranted, rationale, denyTip);
        }
    }

    private static void onStoragePermissionGranted() {
    }

    private void showExitDialog() {
        new CustomDialog(this).useCustomLayout().setTitle(R.string.alert_sound_custom_exit).setMessage(getString(R.string.alert_sound_custom_not_save)).setPositiveButton(R.string.confirm, view -> finish()).setNegativeButton(getString(R.string.cancel), CustomAlertSoundActivity::onCancelClick).show();
    }

    /**
     * Toggles which of the two views is shown and recolours the tab labels; leaving the personal
     * mode stops its playback, entering it asks for storage permission.
     */
    private void switchMode(boolean showStandard) {
        TextView tvPersonal = findViewById(R.id.tv_1);
        TextView tvStandard = findViewById(R.id.tv_2);
        standardVoiceView.setVisibility(showStandard ? View.VISIBLE : View.GONE);
        alertRvPersonalView.setVisibility(showStandard ? View.GONE : View.VISIBLE);
        int normalColor = getResources().getColor(R.color.message_filter_item_text_normal_color);
        int selectedColor = getResources().getColor(R.color.device_add_type_description_color);
        tvPersonal.setTextColor(showStandard ? normalColor : selectedColor);
        tvStandard.setTextColor(showStandard ? selectedColor : normalColor);
        if (showStandard) {
            alertRvPersonalView.stopAudio();
        } else {
            requestStoragePermission();
        }
    }

    private void updateRecordTimeColor(@ColorRes int colorRes) {
        alertRvPersonalView.getRecorderTimeText().setText(recorderTime + "");
        alertRvPersonalView.getRecorderTimeText().setTextColor(getResources().getColor(colorRes));
    }

    private static void onCancelClick(View view) {
        // 取消
    }

    private void finishWithResult() {
        TgLogger.debugLegacy("finishActivity");
        saveResult();
        finish();
    }

    /**
     * Marks the new take as not yet saved and enables the save button. The isEnd guard makes the
     * header write happen once per take; afterwards both writers stop appending.
     */
    private void stopAndFinalizeRecord() {
        alertRvPersonalView.setCustomSave(false);
        alertRvPersonalView.setButtonEnable(true);
        if (!isEnd) {
            File filePath = h6SoundHelper.getTempFile(AppContextHolder.getGlobalContext());
            if (filePath.exists()) {
                h6SoundHelper.setWaveFileHeader(filePath);
            }
            isEnd = true;
        }
    }

    private void onStandardSaveClick(View view) {
        // The button is dimmed while sending; on success the activity closes 1000 ms later with
        // the result, on failure the button is restored.
        DeviceIntentHelper.setButtonEnabledDimmed(standardVoiceView.getButton(), false);
        if (standardVoiceView.sendVoice(view.getContext(), true)) {
            ThreadUtils.runOnUiThreadDelayed(this::finishWithResult, 1000L);
            ToastUtils.showToastResOnUi(R.string.alert_sound_custom_save_completed);
        } else {
            DeviceIntentHelper.setButtonEnabledDimmed(standardVoiceView.getButton(), true);
            ToastUtils.showToastResOnUi(R.string.alert_sound_custom_save_failed);
        }
    }

    /**
     * Used when audioCodecs is 2: each 16-bit sample becomes one G711A byte, so a 640-byte chunk
     * encodes into 320 bytes appended to the temp file.
     */
    private void saveG711File(byte[] data) {
        TgLogger.debugLegacy("toSaveG711File audioCodecs " + audioCodecs);
        if (audioCodecs == 2 && !isEnd) {
            File filePath = h6SoundHelper.getTempFile(AppContextHolder.getGlobalContext());
            TgLogger.debugLegacy("toSaveG711File filePath =" + filePath.getAbsolutePath());
            // Output size is half the input, and only g711aData.length*2 input bytes are encoded,
            // so an odd last byte is skipped.
            byte[] g711aData = new byte[data.length / 2];
            new G711A().encode(data, 0, g711aData.length * 2, g711aData);
            FileUtils.appendBytes(filePath, g711aData);
        }
    }
}
