/*
 * Shows a QR code for a device to scan and polls for a device that has matched it. The code holds
 * the Wi-Fi credentials, the user id and a fresh session id. onCreate reads the arguments from
 * newInstance and starts a one-second loop on pollHandler; every fifth tick queries
 * DeviceMatchQuery with the session id made in showQrcode. The first success stores the device's
 * uuid and id and posts MSG_SUCCESS, which opens ApSetNameActivity. While resumed, the screen is
 * forced to full manual brightness and a scan prompt plays; pausing restores the saved brightness
 * and stops the sound. The checkbox-gated done button either hands the session to the callback or
 * starts a background AP connection.
 */
package com.tg.app.activity.device.add;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.base.BaseFragment;
import com.bumptech.glide.Glide;
import com.brirolin.base.toolkit.ScreenUtils;
import com.brirolin.module.add.match.DeviceMatchQuery;
import com.tg.app.R;
import com.tg.app.helper.GlobalConfigHelper;
import com.tg.app.helper.DeviceIntentHelper;
import com.tg.appcommon.android.TgLogger;
import com.tg.appcommon.android.SoundPrompts;
import com.tg.appcommon.android.ToastUtils;
import com.tg.appcommon.android.SoundPlayerManager;
import com.tg.appcommon.android.ResourceUtil;
import com.tg.data.http.entity.DeviceMatchBean;

import app.util.idgen.IdGenerator;
import bindtoken.BindTokenHelper;
import com.brirolin.module.qrcode.scan.QrCodeGenerator;
import zoom.GuideCallback;

public class QRCodeImageFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = "QRCodeImageFragment";
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    private static final String ARG_PARAM4 = "param4";
    /**
     * Message codes for pollHandler: MSG_POLL drives the periodic tick, and MSG_SUCCESS opens the
     * naming screen.
     */
    private static final int MSG_POLL = 0;
    private static final int MSG_SUCCESS = 1;

    private String wifiSsid;
    private String wifiPassword;
    private String deviceUuid;
    /**
     * Starts as the uuid argument and is overwritten by the matched device's uuid; it goes to
     * ApSetNameActivity and to connectApInBackground.
     */
    private String matchedUuid;
    private long matchedId;
    private String deviceType;
    /**
     * Made in showQrcode and encoded in the QR content; the same value is the key for every match
     * query and for both done-button paths.
     */
    private String sessionId;
    private ImageView qrcodeImageView;
    private GuideCallback callback;
    private CheckBox agreeCheckBox;
    /**
     * Brightness mode and level captured in adjustBrightness and written back on pause and by the
     * done button.
     */
    private int savedBrightnessMode;
    private int savedBrightness;
    private SoundPlayerManager soundPlayer;
    /**
     * Set through setPlaySound; when false, startSound does nothing, and the flag is also passed
     * to connectApInBackground.
     */
    private boolean playSound = true;

    /**
     * Holds only the delayed playback post, so stopSound can clear it wholesale.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Destroys any earlier player, gets a new instance and posts playSoundRepeat after 1000 ms; a
     * detached fragment schedules nothing.
     */
    private void startSound() {
        if (!playSound) {
            return;
        }
        if (soundPlayer != null) {
            soundPlayer.destroy();
        }
        if(getActivity() == null) {
            return;
        }
        soundPlayer = SoundPlayerManager.getInstance(getActivity());
        handler.postDelayed(this::playSoundRepeat, 1000);
    }

    /**
     * Checks attachment again because it runs a second after being posted; it plays the Wi-Fi scan
     * prompt URL.
     */
    private void playSoundRepeat() {
        if(getActivity() == null) {
            return;
        }
        if (soundPlayer != null) {
            soundPlayer.playUrl(SoundPrompts.getWifiScanUrl(getActivity()), true);
        }
    }

    /**
     * When sound is off, startSound does not touch the player or the handler queue;
     * stopSound still releases a player that is already running.
     */
    private void stopSound() {
        // With no player yet, nothing is pending on the handler either, because startSound posts
        // only after creating one.
        if (soundPlayer == null) {
            return;
        }
        handler.removeCallbacksAndMessages(null);
        if (soundPlayer != null) {
            soundPlayer.destroy();
        }
    }

    /**
     * Set by the first successful match and never reset; it ends the poll loop and makes later
     * query results be ignored.
     */
    private boolean matched = false;
    /**
     * Counts ticks since onCreate; ticks 0, 5, 10 and so on trigger a query, so at one tick per
     * second a query goes out about every five seconds.
     */
    private int pollCount = 0;

    // Ticks every second and queries the match state every fifth tick until the device is found
    @SuppressLint("HandlerLeak")
    private final Handler pollHandler = new Handler() {
        @SuppressLint("DefaultLocale")
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_POLL) {
                // After a match the loop ends simply by not scheduling another tick.
                if (matched) {
                    return;
                }

                if (pollCount % 5 == 0) {
                    matchDevice();
                }
                pollCount++;
                // Each tick schedules the next, so the loop keeps a single pending MSG_POLL.
                pollHandler.sendEmptyMessageDelayed(MSG_POLL, 1000);
            } else if (msg.what == MSG_SUCCESS) {
                openApSetName();
            }
        }
    };

    private void showQrcode() {
        // The user id falls back to -1 when none is stored.
        SharedPreferences preferences = activity.getSharedPreferences("iCam365", Context.MODE_PRIVATE);
        String userid = String.valueOf(preferences.getInt("pre_user_id", -1));
        // A null or empty password is replaced by the four-letter text "null" before encoding; the
        // field keeps that value, so the done button's AP connection receives it too.
        if (TextUtils.isEmpty(wifiPassword)) {
            wifiPassword = "null";
        }

        // A new session id is made each time the code is drawn, and matchDevice always sends the
        // current value.
        sessionId = IdGenerator.next();
        String content = BindTokenHelper.buildResult(wifiSsid, wifiPassword, userid, sessionId);
        // Square bitmap 10 pixels narrower than the screen, for example 1070 by 1070 on a screen
        // 1080 pixels wide.
        int imageWidth = getScreenWidth() - 10;
        int imageHeight = getScreenWidth() - 10;
        Bitmap qrcode = QrCodeGenerator.createQrBitmap(content, imageWidth, imageHeight);
        qrcodeImageView.setImageBitmap(qrcode);
    }

    private void initViews(View view) {
        qrcodeImageView = view.findViewById(R.id.qrcode_image_view);

        Button doneButton = view.findViewById(R.id.hear_tips_button);
        doneButton.setOnClickListener(this);

        ImageView scanImageView = view.findViewById(R.id.scan_image_view);
        Glide.with(activity)
                .asGif()
                .load(R.mipmap.scan)
                .into(scanImageView);

        agreeCheckBox = view.findViewById(R.id.nothing_hear_text_view);
        View noneHearTextView = view.findViewById(R.id.nothing_hear_text_view);
        noneHearTextView.setOnClickListener(this);
    }

    /**
     * Stores the four values under positional keys that onCreate reads back; arguments set this
     * way are kept when the system recreates the fragment.
     */
    public static QRCodeImageFragment newInstance(String ssid, String password, String uuid, String deviceType) {
        QRCodeImageFragment fragment = new QRCodeImageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, ssid);
        args.putString(ARG_PARAM2, password);
        args.putString(ARG_PARAM3, uuid);
        args.putString(ARG_PARAM4, deviceType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Saves the current mode and level before changing them, so onPause and the done button can
     * put them back.
     */
    private void adjustBrightness() {
        savedBrightnessMode = ScreenUtils.getScreenMode(activity);
        savedBrightness = ScreenUtils.getScreenBrightness(activity);

        // Automatic mode would override a manual level, so it is switched to manual before
        // setting 255, the maximum.
        if (savedBrightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
            ScreenUtils.setScreenMode(activity, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        }
        ScreenUtils.setScreenBrightness(activity, 255);
    }

    /**
     * Acts only inside ScanQrcodeActivity, where it sets the toolbar icon and title, hides the
     * right-hand button and makes back open the device list; it runs from both onCreate and
     * onResume.
     */
    private void configureActivityBar() {
        FragmentActivity activity = getActivity();
        if (activity instanceof ScanQrcodeActivity) {
            ScanQrcodeActivity scanQrcodeActivity = (ScanQrcodeActivity) activity;
            scanQrcodeActivity.setupToolbar(R.drawable.ic_back_btn, ResourceUtil.getString(R.string.txt_scan_add_type));
            if (scanQrcodeActivity.getBackButtonRight() != null) {
                scanQrcodeActivity.getBackButtonRight().setVisibility(View.INVISIBLE);
            }
            if (scanQrcodeActivity.getBackButton() != null) {
                scanQrcodeActivity.getBackButton().setOnClickListener(this::onBackClick);
            }
        }
    }

    /**
     * Pending ticks and success messages are removed first, so the loop cannot continue or open
     * the screen a second time; the matched id and uuid and the type argument go along as extras.
     */
    private void openApSetName() {
        pollHandler.removeMessages(MSG_POLL);
        pollHandler.removeMessages(MSG_SUCCESS);
        Intent intent = new Intent(getContext(), ApSetNameActivity.class);
        intent.putExtra("device_id", matchedId);
        intent.putExtra("device_type", deviceType);
        intent.putExtra("device_uuid", matchedUuid);
        startActivity(intent);
    }

    /**
     * Errors are ignored, so a failed query is simply retried on the next fifth tick.
     */
    private void matchDevice() {
        TgLogger.debugLegacy(TAG + " matching");
        if (matched) {
            return;
        }
        DeviceMatchQuery.getInstance().queryDeviceMatch(sessionId, new DeviceMatchQuery.MatchCallback() {
            @Override
            public void onSuccess(DeviceMatchBean deviceMatchBean) {
                // The matched check ignores a second overlapping query that also succeeds, and
                // removing MSG_SUCCESS before sending keeps only one pending.
                if (!matched) {
                    matchedUuid = deviceMatchBean.getUuid();
                    matchedId = deviceMatchBean.getId();
                    pollHandler.removeMessages(MSG_SUCCESS);
                    pollHandler.sendEmptyMessage(MSG_SUCCESS);
                    matched = true;
                }
            }

            @Override
            public void onError(int code, String msg) {
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showQrcode();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.hear_tips_button) {
            // With the box unticked, only a toast appears, and the raised brightness stays as it
            // is.
            if (!agreeCheckBox.isChecked()) {
                ToastUtils.showToastResOnUi(R.string.txt_checkbox_tip);
                return;
            }

            ScreenUtils.setScreenMode(activity, savedBrightnessMode);
            ScreenUtils.setScreenBrightness(activity, savedBrightness);

            // A global config flag picks the path: scan-AP mode hands the session id and the value
            // 16 to the callback; otherwise a background AP connection starts with the
            // credentials, uuid, session id and the source label "scan".
            if (GlobalConfigHelper.getInstance().isAddDeviceByScanAp()) {
                if (callback != null) {
                    callback.startDeviceAdd(sessionId, 16);
                }
            } else {
                DeviceIntentHelper.connectApInBackground(getActivity(), wifiSsid, wifiPassword, matchedUuid, sessionId, 0L, "scan", playSound);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the credential, uuid and type fields stay null.
        if (getArguments() != null) {
            wifiSsid = getArguments().getString(ARG_PARAM1);
            wifiPassword = getArguments().getString(ARG_PARAM2);
            // matchedUuid starts as the passed uuid and is replaced by the first matched one.
            matchedUuid = deviceUuid = getArguments().getString(ARG_PARAM3);
            deviceType = getArguments().getString(ARG_PARAM4);
        }

        TgLogger.debugLegacy("ssi = " + wifiSsid + ", uuid = " + matchedUuid);

        configureActivityBar();
        // The poll loop starts before any view exists and runs until a match or onDetach.
        pollHandler.sendEmptyMessageDelayed(MSG_POLL, 1000);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_qrcode_image, container, false);
        activity = getActivity();
        initViews(view);

        return view;
    }

    @Override
    public void onDetach() {
        TgLogger.debugLegacy("onDetach");
        super.onDetach();
        // Clears every pending poll and success message, so no query or navigation happens after
        // detach.
        pollHandler.removeMessages(MSG_POLL);
        pollHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Restores what adjustBrightness saved on the matching onResume.
        ScreenUtils.setScreenMode(activity, savedBrightnessMode);
        ScreenUtils.setScreenBrightness(activity, savedBrightness);
        stopSound();
    }

    @Override
    public void onResume() {
        super.onResume();
        configureActivityBar();
        adjustBrightness();
        startSound();
    }

    /**
     * Back leaves the add flow for the device list instead of popping the fragment.
     */
    private void onBackClick(View view) {
        DeviceIntentHelper.openDeviceList(getActivity());
    }

    public void setPlaySound(boolean enabled) {
        playSound = enabled;
    }

    public void setCallback(GuideCallback callback) {
        this.callback = callback;
    }
}
