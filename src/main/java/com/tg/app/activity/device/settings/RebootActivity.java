/*
 * Runs a remote camera reboot and shows its progress as a countdown. A tap connects the camera if
 * needed, then sends the reboot control command and starts a timer. While the timer runs, the
 * camera's connection callbacks decide the outcome: a reconnect during the countdown counts as
 * success and timer expiry as failure. Each tick saves a record keyed by the camera uid in an
 * ObjectBox box, so reopening the screen within the window resumes the countdown from the stored
 * start time. The flags rebooting, rebootDone and connectRequested are shared by the click
 * handler, timer, password request and connection callback, and progress bar visibility doubles as
 * the marker that the countdown is running.
 */
package com.tg.app.activity.device.settings;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirolin.base.toolkit.NetworkUtils;
import com.brirolin.core.backend.service.http.ClientObserver;
import com.brirolin.module.camera.hub.CameraHub;
import com.tg.app.R;
import com.tg.app.TgSdk;
import com.tg.app.activity.base.DeviceSettingsBaseActivity;
import com.tg.app.bean.DeviceReboot;
import com.tg.app.bean.DeviceReboot_;
import com.tg.app.camera.Camera;
import com.tg.app.util.ObjectBoxUtil;
import com.tg.app.view.CustomCircleProgressBar;
import com.tg.appcommon.android.AppContextHolder;
import com.tg.appcommon.android.TgLogger;
import com.tg.appcommon.android.ToastUtils;
import com.tg.data.bean.DeviceItem;
import com.tg.data.media.OnICameraListener;

import io.objectbox.Box;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import tg.http.biz.BizApiProvider;

import java.util.HashMap;

public class RebootActivity extends DeviceSettingsBaseActivity implements OnICameraListener {

    private static final String TAG = "RebootActivity";
    private TextView statusText;
    private ImageView statusImage;
    private CustomCircleProgressBar progressBar;
    private TextView progressText;
    private TextView errorText;
    private Camera camera;
    private ImageView loadingImage;
    /**
     * Length of the reboot window in seconds; both the resume check in onCreate and a fresh
     * countdown measure against it.
     */
    private int timeoutSeconds = 90;
    /**
     * Countdown tick period in milliseconds.
     */
    private int tickInterval = 1000;
    private CountDownTimer countDownTimer;
    private Box<DeviceReboot> rebootBox;
    private DeviceReboot rebootRecord;
    /**
     * Set once a reconnect attempt has been made from a password reply; while true the timer
     * schedules no new attempts, and a non-connecting failure state clears it.
     */
    private boolean connectRequested = false;
    /**
     * Marks that success was shown, so the timer's finish does not then report failure.
     */
    private boolean rebootDone = false;
    private int rebootState = 1;
    /**
     * True from a tap or a resumed countdown until the record is cleared or the button is
     * restored; the connection callback only acts on CONNECTED, and only reverts the screen after
     * a failure, while it is true.
     */
    private boolean rebooting = false;
    private View rebootLayout;
    /**
     * Once set by a password mismatch it is not cleared in this class, so every later password
     * reply also triggers a reconnect.
     */
    private boolean needsReconnect = false;

    @Override
    protected void initView() {
        modifyToolBar(R.string.device_reboot);
        rebootLayout = findViewById(R.id.reboot_layout);
        progressBar = findViewById(R.id.reboot_progress);
        statusImage = findViewById(R.id.iv_reboot_status_img);
        statusText = findViewById(R.id.tv_reboot_status_text);
        progressText = findViewById(R.id.tv_reboot_progress);
        errorText = findViewById(R.id.tv_reboot_error);
        loadingImage = findViewById(R.id.iv_device_reboot_connect_loadding);

        rebootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The online check runs first; an offline camera only gets a toast and no state
                // changes.
                if (!TgSdk.getInstance().isCameraOnline(camera)) {
                    ToastUtils.showToastResOnUi(R.string.txt_network_anomaly);
                    return;
                }
                rebootDone = false;
                errorText.setVisibility(View.GONE);
                if (camera == null) return;
                rebootState = 1;
                rebooting = true;
                // A connected camera gets the command at once; otherwise the command waits until
                // receiveUpdateConnectStates reports CONNECTED while the progress bar is still
                // hidden.
                if (camera.isConnected()) {
                    sendRebootCommand();
                } else {
                    camera.connect();
                    statusImage.setVisibility(View.GONE);
                    statusText.setText(R.string.reboot_connecting);
                    startConnectingAnimation();
                }
            }
        });
        initBackButton();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_reboot);
        hideActionBar();
        initView();
        rebootBox = ObjectBoxUtil.getDeviceRebootBox();
        camera = CameraHub.getInstance().findCamera(getIntent().getStringExtra("camera_ext_uuid"));
        // Without a network the stored record is removed, so no countdown is resumed.
        if (!NetworkUtils.isNetworkAvailable(AppContextHolder.getApplication())) {
            clearRebootRecord();
        }

        if (camera != null) {
            // Registering before the resume check means connection callbacks already reach this
            // screen when a resumed countdown starts.
            camera.registerICameraListenerAndConnect(this);
            if (NetworkUtils.isNetworkAvailable(AppContextHolder.getApplication())) {
                if (rebootBox != null) {
                    rebootRecord = rebootBox.query().equal(DeviceReboot_.uuid, camera.uid)
                            .build().findFirst();
                    if (rebootRecord != null) {
                        // Resume a reboot countdown that was still running
                        long elapsedSeconds = (System.currentTimeMillis() - rebootRecord.createdAt) / 1000L;
                        // && binds tighter than ||, so the countdown resumes either when the
                        // camera is offline and still within timeoutSeconds, or when it is
                        // connected but under 25 seconds in. For example, a record 40 seconds old
                        // with the camera offline resumes at 50 seconds, while the same record
                        // with the camera connected is cleared.
                        if (elapsedSeconds < timeoutSeconds && !camera.isConnected()
                                || (camera.isConnected() && elapsedSeconds < 25)) {
                            startCountdown((int) (timeoutSeconds - elapsedSeconds));
                        } else {
                            clearRebootRecord();
                        }
                    }
                }
            } else {
                clearRebootRecord();
            }
        }
    }

    /**
     * Switches the screen into countdown mode and starts a timer of duration seconds; the reboot
     * area is disabled so no second command can be sent until the timer finishes or success
     * re-enables it.
     */
    private void startCountdown(int duration) {
        rebooting = true;
        loadingImage.setAnimation(null);
        loadingImage.setVisibility(View.GONE);
        statusImage.setVisibility(View.GONE);
        statusText.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        progressText.setVisibility(View.VISIBLE);
        rebootLayout.setClickable(false);
        rebootLayout.setEnabled(false);
        errorText.setVisibility(View.GONE);
        // duration is in seconds and the timer takes milliseconds, so 90 becomes 90000, with one
        // tick per tickInterval.
        countDownTimer = new CountDownTimer(duration * 1000, tickInterval) {
            @Override
            public void onFinish() {
                // Expiry without a success means the camera never reconnected; the record is
                // dropped and the button re-enabled in either case.
                if (!rebootDone) showRebootFailure();
                clearRebootRecord();
                rebootLayout.setClickable(true);
                rebootLayout.setEnabled(true);
            }

            @Override
            public void onTick(long remaining) {
                // Integer division drops the fraction, so 59999 ms remaining shows as 59.
                int seconds = (int) (remaining / 1000);
                progressBar.setProgress(seconds);
                progressText.setText(String.format("%d", seconds));
                // Reconnect attempts start in the last 60 seconds and repeat every third second
                // (60, 57, 54, ...) until one has been made. With LAN search the camera is
                // connected directly; otherwise the device password is fetched first.
                if (seconds <= 60 && !connectRequested && seconds % 3 == 0) {
                    TgLogger.infoWithProcess(TAG, "getPassword");
                    if (CameraHub.getInstance().isLanSearchEnabled()) {
                        if (!camera.isConnected()) camera.connect();
                    } else {
                        fetchDevicePassword();
                    }
                }
                // Saved on each tick, so the record stays in the box as long as the countdown
                // runs; the first call creates it stamped with the current time.
                saveRebootRecord();
            }
        }.start();
    }

    /**
     * Spins the loading icon about its centre, one turn per 900 ms, until a countdown or a connect
     * failure removes the animation.
     */
    private void startConnectingAnimation() {
        RotateAnimation rotate = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(900);
        rotate.setRepeatMode(Animation.RESTART);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        loadingImage.startAnimation(rotate);
        loadingImage.setVisibility(View.VISIBLE);
    }

    /**
     * Starts a fresh 90-second window; timeoutSeconds and connectRequested are reset so the tick
     * logic starts over.
     */
    private void sendRebootCommand() {
        // Device reboot request
        camera.sendIOCtrl(32784, new byte[1]);
        timeoutSeconds = 90;
        connectRequested = false;
        startCountdown(90);
        // An existing record gets a new start time, so a later resume measures from this command
        // rather than from an earlier reboot.
        if (rebootRecord != null) {
            rebootRecord.createdAt = System.currentTimeMillis();
        }
    }

    /**
     * Restores the idle reboot button after a failed connect; clearing rebooting means later
     * failure states no longer revert the screen and a later CONNECTED sends nothing.
     */
    private void showRebootButton() {
        statusImage.setVisibility(View.VISIBLE);
        statusImage.setImageResource(R.mipmap.icon_device_reboot);
        statusText.setVisibility(View.VISIBLE);
        statusText.setText(R.string.device_reboot_btn_mark);
        rebooting = false;
    }

    private void showRebootSuccess() {
        progressBar.setProgress(0);
        rebootDone = true;
        // Cancelling the timer stops further ticks from re-saving the record that is cleared next.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        clearRebootRecord();
        statusImage.setVisibility(View.VISIBLE);
        statusText.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        progressText.setVisibility(View.GONE);
        statusImage.setImageResource(R.mipmap.icon_device_reboot_success);
        statusText.setText(R.string.device_reboot_success);
        rebootLayout.setClickable(true);
        rebootLayout.setEnabled(true);
    }

    /**
     * Leaves the reboot area disabled; the timer's onFinish re-enables it after calling this.
     */
    private void showRebootFailure() {
        statusImage.setVisibility(View.VISIBLE);
        statusText.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        progressText.setVisibility(View.GONE);
        statusImage.setImageResource(R.mipmap.icon_device_reboot_failure);
        statusText.setText(R.string.device_reboot_failure);
        errorText.setText(R.string.reboot_reboot_error);
        errorText.setVisibility(View.VISIBLE);
    }

    /**
     * Looks the record up again by uid rather than using rebootRecord, so it also removes one
     * stored by an earlier screen; once removed, a reopened screen does not resume.
     */
    private void clearRebootRecord() {
        rebooting = false;
        if (rebootBox != null) {
            DeviceReboot record = rebootBox.query()
                    .equal(DeviceReboot_.uuid, camera.uid).build().findFirst();
            if (record != null) {
                rebootBox.remove(record);
            }
        }
    }

    private void saveRebootRecord() {
        if (rebootBox != null) {
            if (rebootRecord == null) {
                rebootRecord = new DeviceReboot();
                rebootRecord.uuid = camera.uid;
                rebootRecord.createdAt = System.currentTimeMillis();
            }
            rebootBox.put(rebootRecord);
        }
    }

    /**
     * Asks the backend for the device password by device id on an IO thread and handles the reply
     * on the main thread, which lets onData change views.
     */
    private void fetchDevicePassword() {
        HashMap<String, String> params = new HashMap<>();
        params.put("device_id", String.valueOf(camera.deviceId));
        BizApiProvider.getApi().getDevicePassword(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<DeviceItem>() {
                    @Override
                    protected void onData(DeviceItem item) {
                        if (camera != null) {
                            // A camera already connected when the reply arrives means it came back
                            // from the reboot.
                            if (camera.isConnected()) {
                                connectRequested = true;
                                showRebootSuccess();
                            } else if (!TextUtils.equals(item.password, camera.checkPwd)) {
                                camera.disableLanSearch(item.password);
                                needsReconnect = true;
                            }
                            if (needsReconnect) {
                                // connectRequested keeps the timer from issuing another attempt
                                // while this connect is pending.
                                connectRequested = true;
                                camera.connect();
                            }
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer is cancelled so ticks stop touching views and saving the record; the record
        // itself stays in the box, which is what lets a reopened screen resume the countdown.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (camera != null) {
            camera.unregisterICameraListener(this);
        }
        rebootRecord = null;
        rebootBox = null;
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    @Override
    protected void resetState() {

    }

    @Override
    public void receiveIOCtrlData(int type, byte[] data) {

    }

    @Override
    public void receiveUpdateConnectStates(final int state) {
        // Connection callbacks update views, so the handling is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (state == Camera.CONNECTION_STATE_CONNECTED) {
                    if (rebooting) {
                        // A visible progress bar means the command was already sent, so reaching
                        // CONNECTED now is the device coming back; otherwise this is the connect
                        // requested by the tap, and the command goes out now.
                        if (progressBar.getVisibility() == View.VISIBLE) {
                            showRebootSuccess();
                        } else {
                            sendRebootCommand();
                        }
                    }
                } else if (state == Camera.CONNECTION_STATE_WRONG_PASSWORD) {
                    // A wrong password triggers a password fetch, which may retry the connection
                    // with the server's value.
                    fetchDevicePassword();
                } else if (state != Camera.CONNECTION_STATE_CONNECTING) {
                    // Before the countdown has started, a failure reverts the screen to the button
                    // with a connect error; during the countdown, a dropped connection is expected
                    // while the device restarts.
                    if (progressBar.getVisibility() != View.VISIBLE && rebooting) {
                        showRebootButton();
                        errorText.setVisibility(View.VISIBLE);
                        errorText.setText(R.string.reboot_connect_error);
                        loadingImage.setAnimation(null);
                        loadingImage.setVisibility(View.GONE);
                    }
                    // Clearing it lets the timer schedule another reconnect attempt on its next
                    // third-second tick.
                    connectRequested = false;
                }
            }
        });
        TgLogger.infoWithProcess(TAG, "Cs2Camera receiveUpdateConnectStates " + state);
    }
}
