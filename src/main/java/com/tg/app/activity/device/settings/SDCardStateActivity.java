/*
 * Shows the SD card state of one camera and formats the card, driven by command replies that
 * arrive on the camera listener. On each connect it sends query 816 and arms onFormatTimeout for 5
 * s on statusReplyTimeout. Each accepted 817 reply carries total and free; these are stored in
 * settingsInfo, rendered by updateSdCardState and broadcast. A format sends 896, shows a blocking
 * loading popup and posts a 180 s timeout; a zero 897 reply leads to a new 816 query, whose 817
 * reply settles the result. While activityBusy is set by the ForegroundMonitor listener, format
 * results are not toasted and a query is queued through mustRequestStatus.
 */
package com.tg.app.activity.device.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.brirolin.base.toolkit.DensityUtil;
import com.brirolin.base.toolkit.NetworkUtils;
import com.brirolin.base.toolkit.ThreadUtils;
import com.brirolin.module.camera.hub.CameraHub;
import com.tg.app.R;
import com.tg.app.TgSdk;
import com.tg.app.activity.base.DeviceSettingsBaseActivity;
import com.tg.app.camera.AVIOCTRLDEFs;
import com.tg.app.camera.Camera;
import com.tg.app.view.SDCardTipView;
import com.tg.appcommon.android.AppContextHolder;
import com.tg.appcommon.android.ByteUtils;
import com.tg.appcommon.android.DelayedTrigger;
import com.tg.appcommon.android.PermissionDialogs;
import com.tg.appcommon.android.TgLogger;
import com.tg.appcommon.android.ToastUtils;
import com.tg.appcommon.app.ForegroundMonitor;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.media.OnICameraListener;

import com.tg.appcommon.app.ActivityStatus.ActivityStatusListener;

/**
 *
 * SD卡信息页面
 */
public class SDCardStateActivity extends DeviceSettingsBaseActivity implements OnICameraListener {

    private static final String TAG = "SDCardStateActivity-log";

    private ImageView sdCardImage;
    private TextView statusText, explainText;
    TextView usedPercentText;
    View formatButton;
    private SDCardTipView sdCardTipView;
    /**
     * Counts onResume calls; a value above 1 means the page is being shown again rather than for
     * the first time.
     */
    private int resumeCount = 0;
    /**
     * Set by startFormat and cleared by the success, failure and timeout paths; several render
     * paths check it to decide whether to toast a format result.
     */
    private boolean formatting = false;

    private DeviceSettingsInfo settingsInfo;
    /**
     * Written only by activityListener; while true, format results are deferred instead of
     * toasted.
     */
    private boolean activityBusy = false;
    /**
     * Set when a result arrives while activityBusy is true. activityListener then sends a new 816
     * query once status 2 is reported for this page and the camera is online.
     */
    private boolean mustRequestStatus = false;
    /**
     * Current loading popup. resetState dismisses it, and its dismiss listener restores window
     * alpha and clickability.
     */
    PopupWindow loadingPopup;

    private Camera camera;

    /**
     * Guards the 817 reply: replies are processed only while isFired() is false.
     */
    private final DelayedTrigger statusReplyTimeout = new DelayedTrigger();

    @Override
    public void initView() {
        modifyToolBar(R.string.sdcard_state);
        sdCardImage = findViewById(R.id.image_sdcard);
        statusText = findViewById(R.id.text_sdcard_status);
        explainText = findViewById(R.id.text_explain);
        sdCardTipView = findViewById(R.id.sdcard_view_infomation);
        sdCardTipView.setOnClickListener(this::onSdCardInfoClick);
        usedPercentText = findViewById(R.id.usetv);
        formatButton = findViewById(R.id.formatbt);
        formatButton.setOnClickListener(this::onFormatClick);
        // camera is looked up in onCreate before initView runs; if it were not, the listener would
        // never be registered here.
        if (camera != null) {
            camera.registerICameraListenerAndConnect(this);
        }
        // Passing true makes a camera that is not connected show placeholders and start a connect,
        // instead of rendering the values from the intent.
        updateSdCardState(true);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 保存屏幕高度
        DensityUtil.setScreenHeight(this, getResources().getDisplayMetrics().heightPixels);
        setContentView(R.layout.activity_sdcard_state_s);
        hideActionBar();
        settingsInfo = getIntent().getParcelableExtra("settings_ext_device_info");
        camera = settingsInfo == null ? null : CameraHub.getInstance().findCamera(settingsInfo.uuid);
        initView();
        initBackButton();
        // Removed in onDestroy; the listener writes activityBusy and may send queries for this
        // page.
        ForegroundMonitor.getInstance().addListener(activityListener);
        if (!NetworkUtils.isNetworkAvailable(AppContextHolder.getApplication())) {
            ToastUtils.showToastResOnUi(R.string.txt_network_anomaly);
        }
    }

    @Override
    protected void onDestroy() {
        ForegroundMonitor.getInstance().removeListener(activityListener);
        super.onDestroy();
        if (camera != null) {
            camera.unregisterICameraListener(this);
        }
    }

    private final ActivityStatusListener activityListener = new ActivityStatusListener() {
        @Override
        public void onActivityStateChanged(Activity activity, int activityNumber, int status) {
            TgLogger.debug(TAG, "status = " + status + ", activityNumber" + activityNumber);
            // activityNumber 0 with status 1 sets the busy flag. Status 2 for any
            // SDCardStateActivity instance clears it and sends the queued status query, if any.
            if (activityNumber == 0 && status == 1) {
                activityBusy = true;
            } else if (status == 2 && activity instanceof SDCardStateActivity) {
                activityBusy = false;
                TgLogger.debug(TAG, "mMustRequstStatus = " + mustRequestStatus + ", activityNumber" + activityNumber);
                if (mustRequestStatus && TgSdk.getInstance().isCameraOnline(camera)) {
                    mustRequestStatus = false;
                    statusReplyTimeout.reset();
                    camera.sendIOCtrl(816, AVIOCTRLDEFs.StaticBuffer4.getBuffer());
                }
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        resumeCount++;
        if (camera == null) {
            return;
        }
        TgLogger.debug("SDCardStateActivity-log", "startCount = " + resumeCount + ",camera.isNotConnected()" + camera.isNotConnected());
        // Reconnects only when the page is shown again during a format, with the camera
        // disconnected and the network up. The connected callback then queries the card again.
        if (resumeCount > 1 && formatting && camera.isNotConnected() && NetworkUtils.isNetworkAvailable(AppContextHolder.getApplication())) {
            camera.connect();
        }
    }

    @Override
    public void receiveUpdateConnectStates(int state) {
        TgLogger.debug(TAG, "state = " + state);
        if (state == Camera.CONNECTION_STATE_CONNECTED) {
            // Every connect queries the card and arms the 5000 ms trigger; onFormatTimeout reports
            // either a data error or a failed format.
            camera.sendIOCtrl(816, AVIOCTRLDEFs.StaticBuffer4.getBuffer());
            statusReplyTimeout.scheduleTrigger(SDCardStateActivity.this::onFormatTimeout, 5000);
        } else {
            if (camera.isNotConnected()) {
                // For any other state with the camera not connected, onNetworkRetry runs on the UI
                // thread after 500 ms.
                ThreadUtils.runOnUiThreadDelayed(this::onNetworkRetry, 500);
            }
        }
    }

    @Override
    protected void resetState() {
        // Cancels the 180 s format timeout posted by startFormat. Dismissing the popup also
        // re-enables the controls through its dismiss listener.
        handler.removeCallbacks(timeoutTask);
        if (loadingPopup != null && loadingPopup.isShowing()) {
            loadingPopup.dismiss();
        }
    }

    @Override
    protected void onSettingFailed() {
        if (camera != null) {
            TgLogger.debug(TAG, "onTimeFinish" + " camera.isConnected：" + camera.isConnected());
            // If connected, the format is treated as failed. If not, only a reconnect is started,
            // and its connected callback queries the card again.
            if (camera.isConnected()) {
                formatting = false;
                failWithToast(R.string.format_failed);
            } else {
                camera.connect();
            }
        }
    }

    @Override
    public void receiveIOCtrlData(int avChannel, byte[] data) {
        // Replies are handled on the UI thread, so field updates and view changes all happen on
        // one thread.
        runOnUiThread(() -> handleIOCtrlResult(avChannel, data));
    }

    /**
     * True between a zero 897 reply and the next accepted 817 reply, so that reply is read as the
     * result of a format.
     */
    private boolean mIsQuery = false;

    /**
     * 底部提示页面点击
     */
    private void onSdCardInfoClick(View view) {
        if (this.settingsInfo != null) {
            // A positive total shows the recording dialog and -2 shows the read-only dialog; 0,
            // -1, -3 and other values show nothing.
            if (settingsInfo.total > 0) {
                PermissionDialogs.showResIdDialog(SDCardStateActivity.this,
                        R.string.text_runing_video, R.string.sdcard_dialog_content, 0, R.string.sure, null, null);
            } else if (settingsInfo.total == -2) {
                PermissionDialogs.showResIdDialog(SDCardStateActivity.this,
                        R.string.sdcard_only_read_mode, R.string.sdcard_only_read_dialog_content, 0, R.string.sure, null, null);
            }
        }
    }

    private void handleIOCtrlResult(int avChannel, byte[] data) {
        TgLogger.debug(TAG, "type = " + avChannel);
        TgLogger.debug(TAG, "camera isconnect = " + camera.isConnected());
        if (avChannel == 897) {
            // Read as a signed byte; only 0 counts as success.
            int ret = data[4];
            TgLogger.debug(TAG, "result = " + ret);
            if (ret == 0) {
                mIsQuery = true;
                statusReplyTimeout.reset();
                // A successful format command is followed by a status query. Its 817 reply decides
                // the outcome and closes the popup through resetState.
                camera.sendIOCtrl(816, AVIOCTRLDEFs.StaticBuffer4.getBuffer());
                cancelTimeout();
            } else {
                // On a non-zero result the format fails at once, unless busy; in that case a
                // status query is queued and formatting stays set.
                if (!activityBusy) {
                    formatting = false;
                    failWithToast(R.string.format_failed);
                } else {
                    mustRequestStatus = true;
                }
            }
        } else if (avChannel == 817) {
            TgLogger.debug(TAG, "mDeviceInfoHelper.isFaild() = " + statusReplyTimeout.isFired());
            if (!statusReplyTimeout.isFired()) {
                statusReplyTimeout.markPending();
                // Little-endian ints at byte offsets 40 (8 + 32) and 44 (8 + 36) hold total and
                // free.
                int total = ByteUtils.bytesToIntLEAt(data, 8 + 32);
                int free = ByteUtils.bytesToIntLEAt(data, 8 + 36);
                // An accepted reply ends the wait: the 180 s timeout is dropped and the popup is
                // closed.
                resetState();

                if (mIsQuery) {
                    if (!activityBusy) {
                        // Needs-format and read-only replies are left for updateSdCardState to
                        // report as a failed format.
                        if (total != -1 && total != -2) {
                            // Clearing formatting here stops the normal branch of
                            // updateSdCardState from toasting success a second time.
                            formatting = false;
                            showToast(R.string.format_success);
                        }
                    } else {
                        mustRequestStatus = true;
                    }
                }
                // Stored before rendering, because updateSdCardState reads settingsInfo rather
                // than these locals.
                settingsInfo.free = free;
                settingsInfo.total = total;
                mIsQuery = false;
                TgLogger.debug(TAG, "mMustRequstStatus = " + mustRequestStatus);
                // false skips the reconnect branch, so the new values are rendered even if the
                // camera reports not connected.
                updateSdCardState(false);
                broadcastSettings(settingsInfo);
            }
        }
    }

    private void failWithToast(int resId) {
        showToast(resId);
        resetState();
    }

    private void onFormatTimeout() {
        // If no format is running, the status query went unanswered and the error state is shown.
        // If a format is running, it ends as failed, with no toast while busy.
        if (!formatting) {
            showErrorState();
        } else {
            formatting = false;
            if (!activityBusy) {
                failWithToast(R.string.format_failed);
            }
        }
    }

    private void onNetworkRetry() {
        // While the app is stopped, the error state is shown; otherwise only the popup and the
        // format timeout are cleared.
        if (AppContextHolder.isAppStopped()) {
            showErrorState();
        } else {
            resetState();
        }
    }

    private void showErrorState() {
        // failWithToast also cancels the format timeout and closes the popup.
        failWithToast(R.string.data_error);
        statusText.setText(R.string.get_failed);
        statusText.setTextColor(getResources().getColor(R.color.message_filter_item_text_normal_color));
        explainText.setVisibility(View.VISIBLE);
        explainText.setText(R.string.device_online_try_tip);
        formatButton.setVisibility(View.GONE);
        sdCardImage.setImageResource(R.mipmap.sdcard3);
        usedPercentText.setText("-");
        sdCardTipView.setVisibility(View.GONE);
        // A format still running here also ends as failed. Unless busy, this adds a second toast
        // after the data error toast.
        if (formatting) {
            if (!activityBusy) {
                formatting = false;
                failWithToast(R.string.format_failed);
            }
        }
    }

    private void onFormatClick(View view) {
        // A format needs an online camera and an explicit confirmation; onFormatConfirm starts it.
        if (!TgSdk.getInstance().isCameraOnline(camera)) {
            ToastUtils.showToastResOnUi(R.string.txt_network_anomaly);
            return;
        }
        PermissionDialogs.showResIdDialog(SDCardStateActivity.this, R.string.sdcard_format_confirm,
                R.string.sdcard_empty_contents, R.string.confirm, R.string.dialog_cancel, this::onFormatConfirm, null);
    }

    private void onFormatConfirm(View view) {
        startFormat();
    }

    private void startFormat() {
        if (camera != null) {
            formatting = true;
            showLoadingPopup(R.string.formating);
            isWaiting = false;
            // handler, timeoutTask and isWaiting come from the base class. The 180000 ms (3 min)
            // timeout is removed by resetState when an 817 reply or a failure arrives.
            handler.postDelayed(timeoutTask, 180000);
            camera.sendIOCtrl(896,
                    AVIOCTRLDEFs.IntPayloadPacket.encodeValue(0));
        }
    }

    private void showLoadingPopup(int tipId) {
        // For a finishing activity, nothing is shown or disabled.
        if (this.isFinishing())
            return;
        // The format button, back button and tip view stay unclickable until the popup is
        // dismissed.
        setControlsClickable(false);

        View popupView = LayoutInflater.from(this).inflate(R.layout.pop_loading, null);
        // 225 x 170 dp and not focusable; the window behind it is dimmed to 70% alpha.
        loadingPopup = new PopupWindow(popupView, DensityUtil.dpToPx(this, 225), DensityUtil.dpToPx(this, 170), false);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.7f;
        getWindow().setAttributes(lp);
        ImageView loadingImage = popupView.findViewById(R.id.doorbell_loading);
        TextView tipText = popupView.findViewById(R.id.load_tip);
        tipText.setText(getString(tipId));
        AnimationDrawable animation = (AnimationDrawable) loadingImage.getDrawable();
        animation.start();

        if (loadingPopup != null && loadingPopup.isShowing()) {
            loadingPopup.dismiss();
        }
        View root = getWindow().getDecorView();
        loadingPopup.showAtLocation(root, Gravity.CENTER, 0, 0);
        // Whichever path dismisses the popup, full alpha and clickable controls are restored.
        loadingPopup.setOnDismissListener(this::restoreWindowAlpha);
    }

    private void restoreWindowAlpha() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 1f;
        getWindow().setAttributes(lp);
        setControlsClickable(true);
    }

    private void setControlsClickable(boolean clickable) {
        formatButton.setClickable(clickable);
        findViewById(R.id.back_toolbar).setClickable(clickable);
        sdCardTipView.setClickable(clickable);
    }

    private void updateSdCardState(boolean reconnect) {
        // With reconnect set and the camera not connected, placeholders are shown and a connect is
        // started. The 816 query from the connected callback later brings fresh data here with
        // reconnect false.
        if (camera != null && !camera.isConnected() && reconnect) {
            sdCardImage.setImageResource(R.mipmap.sdcard3);
            statusText.setText("-");
            usedPercentText.setText("-");
            findViewById(R.id.text_tip).setVisibility(View.GONE);
            explainText.setVisibility(View.GONE);
            sdCardTipView.setVisibility(View.GONE);
            statusText.setTextColor(getResources().getColor(R.color.message_filter_item_text_normal_color));
            camera.connect();
            return;
        }

        if (settingsInfo == null) {
            return;
        }
        // 0, -1, -2 and -3 are status codes; any other value is rendered as a normal card with a
        // usage percentage.
        int total = settingsInfo.total;
        if (total == 0) {// 无卡
            sdCardImage.setImageResource(R.mipmap.sdcard2);
            statusText.setText(R.string.text_nosdcard);
            statusText.setTextColor(getResources().getColor(R.color.alert_sound_custom_text_time_alert_color));
            usedPercentText.setText("-");
            findViewById(R.id.text_tip).setVisibility(View.GONE);
            explainText.setText(R.string.text_error_info);
            sdCardTipView.setVisibility(View.GONE);
        } else if (total == -1) {// 需要格式化
            sdCardTipView.setVisibility(View.GONE);
            sdCardImage.setImageResource(R.mipmap.sdcard1);
            statusText.setText(R.string.settings_sdcard_error);
            statusText.setTextColor(getResources().getColor(R.color.alert_sound_custom_text_time_alert_color));
            findViewById(R.id.text_tip).setVisibility(View.GONE);
            explainText.setText(R.string.text_error_info2);
            usedPercentText.setText("-");
            // A format that ends with the card needing a format, or read-only, counts as failed
            // unless busy.
            if (formatting && !activityBusy) {
                formatting = false;
                failWithToast(R.string.format_failed);
            }
        } else if (total == -2) {// 只读
            sdCardImage.setImageResource(R.mipmap.sdcard1);
            statusText.setText(R.string.normal);
            statusText.setTextColor(getResources().getColor(R.color.message_filter_item_text_normal_color));
            findViewById(R.id.text_tip).setVisibility(View.VISIBLE);
            explainText.setText(R.string.text_explain);
            usedPercentText.setText("-");
            sdCardTipView.setVisibility(View.VISIBLE);
            sdCardTipView.setBackground(R.drawable.sdcard_tip_bg2);
            sdCardTipView.setIcon(this, R.mipmap.read);
            sdCardTipView.setText(R.string.sdcard_only_read);
            if (formatting && !activityBusy) {
                formatting = false;
                failWithToast(R.string.format_failed);
            }
        } else if (total == -3) {// 格式化中
            // Format in progress: the screen and the formatting flag are left as they were.
            TgLogger.debug(TAG, "格式化中");
        } else {// 正常
            sdCardImage.setImageResource(R.mipmap.sdcard1);
            statusText.setText(R.string.normal);
            statusText.setTextColor(getResources().getColor(R.color.message_filter_item_text_normal_color));
            findViewById(R.id.text_tip).setVisibility(View.GONE);
            explainText.setText(R.string.text_explain);
            sdCardTipView.setVisibility(View.VISIBLE);
            sdCardTipView.setBackground(R.drawable.sdcard_tip_bg1);
            sdCardTipView.setIcon(this, R.mipmap.run);
            sdCardTipView.setText(R.string.text_run_video);
            updateUsedPercent(settingsInfo.total, settingsInfo.free);
            TgLogger.debug(TAG, "mIsFormating" + formatting);
            // Reached with formatting still set only when the card reads normal without going
            // through the mIsQuery success path.
            if (formatting) {
                if (!activityBusy) {
                    formatting = false;
                    showToast(R.string.format_success);
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private void updateUsedPercent(int total, int free) {
        // Used share truncated to a whole percent. The multiplication is done in float, so a large
        // used value does not overflow int. For example, total 1000 and free 250 gives 750 * 100 /
        // 1000 = 75%, and free 667 gives 33.3, shown as 33%.
        usedPercentText.setText(((int) ((total - free) * 100f / (float) total)) + "%");
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }
}
