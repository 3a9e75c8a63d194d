/*
 * A button that starts and stops audio recording and reports each change to a RecordAudioListener.
 * In tap mode a click toggles the selected state: selecting asks PermissionHelper for RECORD_AUDIO
 * with startRecording as its callback, and deselecting stops. With setLongClickRecord(true) a long
 * press makes the same permission request, and lifting or cancelling the touch stops. The
 * isRecording flag is shared by both modes, so onRecordStop fires only after a matching start.
 */
package com.zaldefen.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import com.module.appcommon.R;
import com.brirolin.base.toolkit.StringUtils;
import com.tg.appcommon.android.PermissionHelper;
import com.tg.appcommon.android.TgLogger;

public class RecordAudioView extends AppCompatButton {
    public static final String FROM_LOCK_BELL_KEY = "from_lock_bell";
    private RecordAudioListener recordAudioListener;
    private boolean isRecording;
    /**
     * Chooses the mode: false means tap to toggle, true means hold to record; it is read on every
     * click, long click and touch.
     */
    private boolean longClickRecord = false;
    private String from;

    private void stopRecordIfActive() {
        if (isRecording) {
            stopRecordAudio();
        }
    }

    /**
     * startRecording is handed to the helper as a method reference, so recording begins only
     * through that helper and never directly from a touch.
     */
    private void requestMicPermission() throws RuntimeException {
        PermissionHelper permissionHelper = new PermissionHelper(this.getContext());
        permissionHelper.checkSinglePermissionFirst(Manifest.permission.RECORD_AUDIO,
                this::startRecording,
                null,
                false,
                getContext().getString(R.string.no_permission_to_work_with_talk),
                getContext().getString(R.string.enable_permission_mic));
    }

    /**
     * Returns early in long-press mode because Android still delivers a click on release when the
     * long-click handler returns false. Without this, releasing a hold would also toggle the
     * selection and request the permission again.
     */
    private void handleClick(View view) {
        if (longClickRecord) return;
        if (view.isSelected()) {
            setSelected(false);
            stopRecordIfActive();
        } else {
            setSelected(true);
            requestMicPermission();
        }
    }

    /**
     * Returning false leaves the long click unconsumed, so the touch sequence continues and
     * onTouchEvent still sees the UP that stops recording.
     */
    private boolean handleLongClick(View view) {
        if (longClickRecord) {
            requestMicPermission();
        }
        return false;
    }

    private void initListeners() {
        setOnClickListener(this::handleClick);
        setOnLongClickListener(this::handleLongClick);
    }

    /**
     * The flag is set before the listener runs, so a stop requested from inside onRecordStart
     * still finds isRecording true and sends onRecordStop.
     */
    private void startRecording() {
        TgLogger.debug("device_feature", "isRecording = " + isRecording + ", recordAudioListener = " + recordAudioListener);
        isRecording = true;

        if (recordAudioListener != null) {
            recordAudioListener.onRecordStart();
        }
    }

    public RecordAudioView(Context context) {
        super(context);
        initListeners();
    }

    public RecordAudioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initListeners();
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public RecordAudioView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initListeners();
    }

    /**
     * super runs first so the platform still detects clicks and long presses. Returning true every
     * time keeps this view as the receiver of the whole gesture, including the UP and CANCEL that
     * end a hold.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        // For the lock-bell source the superclass has already handled the event, so clicks still
        // work; only the hold-release handling below is skipped.
        if (StringUtils.equalsSafe(from, FROM_LOCK_BELL_KEY)) {
            return true;
        }
        if (isClickable()) {
            if (longClickRecord && recordAudioListener != null) {
                // Takes effect only in long-press mode with a listener set. CANCEL stops recording
                // but leaves the view selected, unlike UP.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        TgLogger.debugLegacy("MotionEvent.ACTION_DOWN:");
                        this.setSelected(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        this.setSelected(false);
                        stopRecordIfActive();
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        stopRecordIfActive();
                        break;
                }
            }
        }
        return true;
    }

    public void setLongClickRecord(boolean longClickRecord) {
        this.longClickRecord = longClickRecord;
    }

    public void setRecordAudioListener(RecordAudioListener recordAudioListener) {
        this.recordAudioListener = recordAudioListener;
    }

    /**
     * Does nothing unless a start was recorded, so repeated calls, such as UP followed by an
     * outside stop, produce one onRecordStop per onRecordStart.
     */
    public void stopRecordAudio() throws RuntimeException {
        TgLogger.debug("device_feature", "stopRecordAudio RuntimeException isRecording" + isRecording);
        if (isRecording) {
            isRecording = false;
            TgLogger.debug("device_feature", "isRecording = " + isRecording + ", recordAudioListener = " + recordAudioListener);
            if (recordAudioListener != null) {
                recordAudioListener.onRecordStop();
            }
        }
    }

    public interface RecordAudioListener {
        void onRecordStart();

        void onRecordStop();
    }
}
