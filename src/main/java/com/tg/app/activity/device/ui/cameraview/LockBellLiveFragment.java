/*
 * Shows a lock-doorbell's live video with tap-to-talk, door and battery indicators, and a
 * password-based remote unlock. Tapping the password row does nothing while disconnected;
 * otherwise it warns that the lock has no password or opens LockBellPasswordView. An entered
 * password is exchanged through LockBellUserHelper for a signed token, which is sent to the device
 * as command 1114. After each send, tokenState returns to idle and a 15-second timer re-prompts in
 * mode 99 unless a request posted through postRequestTokenWithMode has claimed the state first.
 * Several public update methods touch views without null checks, so they need onCreateView to have
 * run.
 */
package com.tg.app.activity.device.ui.cameraview;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.zaldefen.view.RecordAudioView;
import com.ns.yc.yccardviewlib.shadow.ShadowLayout;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.ThreadUtils;
import com.brirolin.module.device.feature.DeviceFeature;
import com.tg.app.R;
import com.tg.app.camera.AVIOCTRLDEFs;
import com.tg.app.camera.Camera;
import com.tg.app.fragment.LockBellPasswordView;
import com.tg.app.helper.DeviceHelper;
import com.tg.appcommon.android.TgLogger;
import com.tg.appcommon.android.ResourceUtil;
import com.tg.appcommon.android.CustomDialog;
import com.tg.data.bean.DeviceItem;
import com.tg.data.http.entity.LockBellTokenBean;
import com.tg.loginex.helper.LoginHelper;
import com.tg.loginex.helper.LockBellUserHelper;

public class LockBellLiveFragment extends CameraLiveViewFragment implements LockBellPasswordView.PasswordListener {
    private static final int STATE_IDLE = 0;
    /**
     * The value 1 also serves as the mode passed to onSetPwdResult when the fragment re-prompts
     * after a failed or impossible token request.
     */
    private static final int STATE_MANUAL_REQUEST = 1;
    private static final int STATE_AUTO_REQUEST = 2;
    private ImageView batteryIcon;
    private TextView doorStatusView;
    private TextView speakingText;
    private LinearLayout speakingLayout;
    private ShadowLayout r1ShadowLayout;
    private ShadowLayout r2ShadowLayout;
    /**
     * Created with the fragment rather than in onCreateView, so onCreate can hand it the device
     * item before any view exists.
     */
    private final LockBellPasswordView passwordView = new LockBellPasswordView();
    /**
     * Gates automatic re-prompts: only sendUnlockToken returns it to STATE_IDLE, and a manual or
     * automatic request moves it away only when it is idle.
     */
    private int tokenState = STATE_IDLE;
    /**
     * Read from the device item only during onCreate; onPasswordClicked uses it to choose between
     * the warning dialog and the entry dialog.
     */
    private boolean hasLockPassword;

    public static LockBellLiveFragment newInstance(DeviceFeature feature, DeviceItem item) {
        LockBellLiveFragment fragment = new LockBellLiveFragment();
        fragment.setArguments(createArguments(feature, item));
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments carrying a device item, the password view gets no item here and
        // hasLockPassword stays false.
        if (deviceItem != null) {
            passwordView.setDeviceItem(deviceItem);
            hasLockPassword = DeviceHelper.hasDoorlockPassword(deviceItem);
            if (!hasLockPassword) {
                updateHasPassword();
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lockdell_live, container, false);
        cameraView = view.findViewById(R.id.cameraview);
        recordAudioView = view.findViewById(R.id.btn_camera_live_speaking);
        recordAudioView.setFrom("from_lock_bell");
        recordAudioView.setRecordAudioListener(this);
        recordViewIcon = view.findViewById(R.id.record_view_icon_inside);
        speakingLayout = view.findViewById(R.id.ll_camera_live_speaking);
        speakingText = view.findViewById(R.id.tv_camera_live_speaking);
        batteryIcon = view.findViewById(R.id.iv_battery_status);
        doorStatusView = view.findViewById(R.id.tx_door_status);
        // Talk-back starts disabled; the host must call setRecordControlsEnabled(true) once the
        // stream allows it.
        setRecordControlsEnabled(false);

        //密码
        passwordView.setListener(this);
        if(deviceItem != null) {
            passwordView.setDeviceItem(deviceItem);
        }
        view.findViewById(R.id.ll_lockbell_password).setOnClickListener(this::onPasswordClicked);
        r1ShadowLayout = view.findViewById(R.id.r1_shadow_layout);
        r2ShadowLayout = view.findViewById(R.id.r2_shadow_layout);
        // Both shadow layouts start dimmed to 0.6 alpha until highlightShadows(true) is called.
        r1ShadowLayout.setAlpha(0.6f);
        r2ShadowLayout.setAlpha(0.6f);
        return view;

    }

    @Override
    public void onRecordStart() {
        // While the camera is disconnected, super.onRecordStart is skipped and the button keeps
        // its idle look.
        if (camera != null && camera.isConnected()) {
            TgLogger.debugLegacy("onRecordStart == ");
            super.onRecordStart();
            if (recordViewIcon != null) {
                recordViewIcon.setImageResource(R.drawable.ic_brirolin_global_icon_phone_white);
            }
            if (speakingLayout != null) {
                speakingLayout.setBackgroundResource(R.drawable.global_rounded_lockbell_btn_background);
            }
            if (speakingText != null) {
                speakingText.setText(R.string.doorbell_hangup);
                speakingText.setTextColor(ResourceUtil.getResources().getColor(R.color.white));
            }
        }
    }

    /**
     * Unlike onRecordStart, this always runs super and restores the microphone icon and the
     * click-to-talk label, whatever the connection state.
     */
    @Override
    public void onRecordStop() {
        TgLogger.debugLegacy("onRecordStop == ");
        super.onRecordStop();
        if (recordViewIcon != null) {
            recordViewIcon.setImageResource(R.drawable.ic_brirolin_global_icon_microphone_gray);
        }
        if (speakingLayout != null) {
            speakingLayout.setBackgroundResource(R.drawable.shape_lock_dell_thumb);
        }
        if (speakingText != null) {
            speakingText.setText(R.string.click_to_talk);
            speakingText.setTextColor(ResourceUtil.getResources().getColor(R.color.global_customize_fixed_color_gray));
        }
    }

    /**
     * The shadow layouts are bound in onCreateView, so calling this before the view exists throws.
     */
    public void highlightShadows(boolean isLive) {
        if (isLive) {
            r1ShadowLayout.setAlpha(1f);
            r2ShadowLayout.setAlpha(1f);
        } else {
            r1ShadowLayout.setAlpha(0.6f);
            r2ShadowLayout.setAlpha(0.6f);
        }
    }

    @Override
    public int getLiveViewType() {
        return 8;
    }

    /**
     * Status messages from the base class are ignored in this view.
     */
    @Override
    public void onStatusMessage(String message) {
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public void postRequestTokenWithMode(final int mode) {
        // Hops to the UI thread so that tokenState and the password view are only changed from
        // there by this path.
        ThreadUtils.runOnUiThread(() -> requestTokenWithMode(mode));
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public void onPasswordEntered(final String password) {
        // The device item's uuid is used first, and the camera's uid only when that is empty.
        String uid = deviceItem == null ? "" : deviceItem.uuid;
        if (StringUtils.isEmpty(uid)) {
            if (camera != null) {
                uid = camera.uid;
            }
        }
        // With no id at all, no token can be requested, so the user is prompted again in manual
        // mode.
        if (StringUtils.isEmpty(uid)) {
            ThreadUtils.runOnUiThread(this::requestLockToken);
            return;
        }
        LockBellUserHelper.requestSignedToken(uid, password, new LoginHelper.LoginCallback<LockBellTokenBean>() {
            @RequiresApi(api = Build.VERSION_CODES.O)
            @Override
            public void onSuccess(LockBellTokenBean data) {
                sendUnlockToken(data.token, (int) data.owner_user_id);
            }

            @RequiresApi(api = Build.VERSION_CODES.O)
            @Override
            public void onError(int code, String message) {
                // Any error code leads to the same outcome: the password view is reopened in
                // manual mode on the UI thread.
                ThreadUtils.runOnUiThread(this::retryRequest);
            }

            private void retryRequest() {
                passwordView.onSetPwdResult(requireActivity(), STATE_MANUAL_REQUEST);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Only closes the dialog; tokenState is left as it is.
     */
    public void cancelTokenRequest() {
        passwordView.dismissDialog();
    }

    public void updateDoorStatus(int state) {
        TgLogger.debugLegacy("state = " + state);
        // Only 0 counts as locked; any other value, negative ones included, shows the door as
        // opened.
        if (state == 0) {
            doorStatusView.setTextColor(getResources().getColor(R.color.lock_door_status_close_color));
            doorStatusView.setText(R.string.txt_status_door_locked);
        } else {
            doorStatusView.setTextColor(getResources().getColor(R.color.lock_door_status_open_color));
            doorStatusView.setText(R.string.txt_status_door_opened);
        }
        doorStatusView.setVisibility(View.VISIBLE);
    }

    /**
     * The lock's answer to an unlock (1115, or the command result of 1114): 0 opened, 99 timed
     * out, anything else failed; the password view shows it.
     */
    public void updateLockStatus(int status) {
        passwordView.onSetPwdResult(requireActivity(), status);
    }

    /**
     * The loudness of the talk-back being recorded, as the level of the microphone icon.
     */
    public void setVolumeLevel(short volume) {
        // The short volume is widened to an int drawable level; before the view exists the call is
        // ignored.
        if (recordViewIcon != null) {
            recordViewIcon.setImageLevel(volume);
        }
    }

    public void updateBatteryIcon(int percent, int level) {
        // Both values at -1 hide the icon; apart from that check, only level decides, and percent
        // is not shown.
        if (level == -1 && percent == -1) {
            batteryIcon.setVisibility(View.GONE);
            return;
        }
        // A level above 20 hides the icon, while 20 or below shows the low-battery image: level 15
        // shows it, level 21 hides it, and level -1 with percent 50 also shows it.
        if (level > 20) {
            batteryIcon.setVisibility(View.GONE);
            return;
        }
        if (batteryIcon.getVisibility() == View.GONE) {
            batteryIcon.setVisibility(View.VISIBLE);
        }
        batteryIcon.setImageResource(R.drawable.icon_camera_player_battery_svg10);
    }

    public void queryDoorStatus() {
        // While disconnected the query is dropped, not queued.
        if (camera != null && camera.isConnected()) {
            camera.sendIOCtrl(1116, AVIOCTRLDEFs.LockStatusCheckReq.buildContent());
        }
    }

    @Override
    public void setRecordControlsEnabled(boolean enabled) {
        if (recordAudioView != null) {
            // Long-press recording is always switched off, so talk-back works only by tap.
            recordAudioView.setLongClickRecord(false);
            recordAudioView.setClickable(enabled);
            recordAudioView.setEnabled(enabled);
        }
        if (landRecordAudioView != null) {
            landRecordAudioView.setLongClickRecord(false);
            landRecordAudioView.setClickable(enabled);
            landRecordAudioView.setEnabled(enabled);
            if (!enabled) {
                landRecordAudioView.stopRecordAudio();
            }
        }
        // Disabling also stops any recording in progress on both buttons and hides the breathing
        // light.
        if (!enabled) {
            if (breathingLightView != null) {
                breathingLightView.setVisibility(View.GONE);
            }
            if (recordAudioView != null) {
                recordAudioView.stopRecordAudio();
            }
        }
    }

    @Override
    public void updatePlaybackState(boolean isPlayback) {
    }

    @Override
    protected void onOrientationChanged(int orientation) {
        super.onOrientationChanged(orientation);
    }

    /**
     * Unlike requestTokenWithMode, this prompts in manual mode without checking or changing
     * tokenState.
     */
    private void requestLockToken() {
        passwordView.onSetPwdResult(requireActivity(), STATE_MANUAL_REQUEST);
    }

    //发送开锁指令
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void sendUnlockToken(String token, int owner_user_id) {
        // When the camera is disconnected, no command goes out, yet the state reset and the
        // delayed re-prompt below still happen.
        if (camera != null && camera.isConnected()) {
            camera.sendIOCtrl(1114, AVIOCTRLDEFs.IoCtrlPacketBuilder.encodeIdString(owner_user_id, token));
        }
        tokenState = STATE_IDLE;
        // 1000 * 15 = 15000 ms; requestTokenAfterDelay then prompts only if tokenState is still
        // idle and the fragment is still added.
        ThreadUtils.runOnUiThreadDelayed(this::requestTokenAfterDelay, 1000 * 15);
    }

    //密码验证
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void verifyLockPassword() {
        passwordView.showDialog(requireActivity());
    }

    private void onPasswordClicked(View v) {
        // Taps while disconnected are ignored without any message.
        if (camera == null || !camera.isConnected()) {
            return;
        }
        if (!hasLockPassword) {
            postShowNoPasswordDialog();
            return;
        }
        verifyLockPassword();
    }

    //有无密码，需要刷新一次启动
    private void updateHasPassword(){
        hasLockPassword = DeviceHelper.hasDoorlockPassword(deviceItem);
    }

    private void postShowNoPasswordDialog() {
        ThreadUtils.runOnUiThread(this::showNoLockPasswordDialog);
    }

    private void showNoLockPasswordDialog() {
        // The dialog layout and the sure label come from the login module's resources, and the
        // message from this app's.
        new CustomDialog(getContext()).createDialog(com.tg.login.R.layout.dialog_custom_style2)
                .setMessage(R.string.remote_no_lock_password)
                .setPositiveButton(com.tg.login.R.string.sure, LockBellLiveFragment::onNoPasswordDialogSure)
                .show();
    }

    /**
     * The positive button's handler does no work of its own.
     */
    private static void onNoPasswordDialogSure(View v) {
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void requestTokenWithMode(int mode) {
        // A request arriving while another is manual or automatic is dropped, and it also stops
        // the pending 15-second re-prompt from firing.
        if (tokenState == STATE_IDLE) {
            tokenState = STATE_MANUAL_REQUEST;
            passwordView.onSetPwdResult(requireActivity(), mode);
        }
    }

    /**
     * Runs 15 s after an unlock. It prompts again in mode 99 only if no manual request started in
     * the meantime and the view is still open; otherwise it does nothing.
     */
    private void requestTokenAfterDelay() {
        if (tokenState == STATE_IDLE && isAdded()) {
            tokenState = STATE_AUTO_REQUEST;
            passwordView.onSetPwdResult(requireActivity(), 99);
        }
    }
}
