/*
 * Lets the user record a personal alert sound, play it back, and save it into a sound library.
 * Recording writes to a temporary file supplied by AlarmToneHelper. The play button plays that
 * file, and saveRecording copies its bytes into the directory of the SoundHelper selected by
 * setFrom. Callers drive the rest through the exposed views: they feed amplitudes to the wave
 * view, enable the dimmed buttons and wire the save button. setFrom must be called before
 * saveRecording, and the player is released when the view leaves the window.
 */
package com.tg.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zaldefen.view.RecordAudioView;
import com.zaldefen.view.WaveView;
import com.brirolin.base.toolkit.FileUtils;
import com.brirolin.base.toolkit.StringUtils;
import com.tg.app.R;
import com.tg.app.helper.AlarmToneHelper;
import com.tg.app.helper.DeviceIntentHelper;
import com.tg.appcommon.android.AppContextHolder;
import com.tg.appcommon.android.ResourceUtil;
import com.tg.appcommon.android.SoundPlayer;
import com.tg.appcommon.android.TgLogger;
import com.tg.data.helper.SoundHelper;

import com.tg.app.LampControlPanel;
import java.io.File;

public class AlertPersonalSoundItemView extends ConstraintLayout {
    /**
     * One player per view, released by stopAudio and on detach.
     */
    private final SoundPlayer audioPlayer = new SoundPlayer();

    private Button saveButton;
    private Button playButton;
    private RecordAudioView recordView;
    private WaveView waveView;
    /**
     * Set true only after a successful saveRecording. Callers read it through isCustomSave.
     */
    private boolean customSave = false;
    private String from;
    private SoundHelper soundHelper;
    private TextView recordTimeText;

    public AlertPersonalSoundItemView(Context context) {
        super(context);
        initView(context);
    }

    public AlertPersonalSoundItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AlertPersonalSoundItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // A non-null root with the two-argument inflate attaches the layout to this view.
        View rootView = LayoutInflater.from(context).inflate(R.layout.activity_custom_alert_sound_personal, this);

        recordView = rootView.findViewById(R.id.btn_alert_sound_custom_speaking);
        recordView.setLongClickRecord(true);
        waveView = rootView.findViewById(R.id.camera_live_waveview);
        recordTimeText = rootView.findViewById(R.id.tv_alert_sound_custom_time);
        playButton = rootView.findViewById(R.id.btn_alert_sound_custom_play);
        saveButton = rootView.findViewById(R.id.btn_alert_sound_custom_save);
        // Both buttons start dimmed until a caller enables them through setButtonEnable.
        setButtonEnable(false);
        setListeners();
    }

    private void setListeners() {
        // Only play is wired here. The save button is handed to callers through getBtnSave.
        playButton.setOnClickListener(this::onPlayClick);
    }

    private void onPlayClick(View v) {
        File tempFile = getTempFile();
        // Without a temporary recording, the click does nothing.
        if (tempFile.exists()) {
            playAudio(tempFile.getAbsolutePath());
        }
    }

    private File getTempFile() {
        return AlarmToneHelper.getInstance()
                .getTempFile(AppContextHolder.getGlobalContext());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releasing on detach keeps playback from continuing after the view is gone.
        stopAudio();
    }

    public void setButtonEnable(boolean enable) {
        DeviceIntentHelper.setButtonEnabledDimmed(playButton, enable);
        DeviceIntentHelper.setButtonEnabledDimmed(saveButton, enable);
    }

    public void setRecordAudioListener(RecordAudioView.RecordAudioListener listener) {
        recordView.setRecordAudioListener(listener);
    }

    public void updateWave(short amplitude) {
        waveView.addAmplitude(amplitude);
    }

    public Button getBtnSave() {
        return saveButton;
    }

    public TextView getRecorderTimeText() {
        return recordTimeText;
    }

    public WaveView getWaveView() {
        return waveView;
    }

    public boolean isCustomSave() {
        return customSave;
    }

    public void setCustomSave(boolean customSave) {
        this.customSave = customSave;
    }

    public void setFrom(String from) {
        this.from = from;
        // saveRecording and getNextPersonalFileDescription use soundHelper, so this must run
        // before either.
        soundHelper = LampControlPanel.getSoundHelper(from);
    }

    public boolean saveRecording() {
        byte[] bytes = FileUtils.readFileBytes(getTempFile());
        // An unreadable or empty temporary file returns false and writes nothing.
        if (bytes != null && bytes.length > 0) {
            String description = getNextPersonalFileDescription();
            // If the helper gives no description, no file is created.
            if (StringUtils.isEmpty(description)) {
                return false;
            }
            long timestamp = System.currentTimeMillis();
            TgLogger.debugLegacy("description = " + description);
            // With timestamp 1000 and description D, the name is "1000_1_D" and the file is
            // "<directory>/1000_1_D.wav".
            String fileName = timestamp + "_1_" + description;
            String path = soundHelper.getDirectory() + File.separator + fileName + ".wav";
            File file = new File(path);
            // Any old file is deleted first, so appendBytes writes a fresh file instead of
            // extending one.
            if (file.exists()) {
                FileUtils.deleteFileIfExists(file.getAbsolutePath());
            }
            FileUtils.appendBytes(file, bytes);
            setCustomSave(true);
            // The helper is given the name without the ".wav" extension.
            soundHelper.addFile(fileName);
            return true;
        }
        return false;
    }

    private String getNextPersonalFileDescription() {
        // The helper builds the next description from the localized personal-recording label.
        return soundHelper.getNextPersonalFileDescription(
                ResourceUtil.getString(R.string.txt_personal_recording));
    }

    private void playAudio(String path) {
        audioPlayer.playFile(path);
    }

    public void stopAudio() {
        audioPlayer.release();
    }

}
