/*
 * Guides the user to join a device's own Wi-Fi access point and reports the outcome to the
 * activity that started it for a result. start packs the AP name and a uuid into the intent.
 * onCreate builds a DeviceApConnect for that AP whose callback drives the UI, then initView shows
 * a searching dialog and starts the connector. A joinable status reveals the password form, and
 * Join sets the password and connects again. A connection ends the screen with RESULT_OK, while an
 * error shows a layout offering skip or a trip to Wi-Fi settings, rechecked on each resume.
 */
package com.tg.app.activity.device.add;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.loading.LoadingDialog;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.module.add.connect.DeviceApConnect;
import com.brirolin.module.core.wifi.scan.WifiScanPrefix;
import com.tg.app.R;
import com.tg.app.helper.DeviceIntentHelper;
import com.tg.appcommon.android.TgLogger;

public class WiFiAccessGuideActivity extends ApBaseActivity {


    private static final String EXTRA_AP_SSID = "PARAM_AP_SSID";
    /**
     * Request code used by start, so the caller's onActivityResult can pick out this screen's
     * RESULT_OK, RESULT_CANCELED or RESULT_FIRST_USER for a skip.
     */
    public static final int REQUEST_CODE = 9999;
    private static final String TAG = "WiFiAccessGuideActivityTAG";


    private LoadingDialog connectingDialog;

    private CheckBox passwordToggle; // 密码显示切换
    private EditText passwordInput;



    private String deviceWifiName;

    private View editLayout;
    private View errorLayout;

    private DeviceApConnect apConnector;
    private LoadingDialog searchingDialog;

    private String uuid;


    /**
     * Empty default so the name is not null before onCreate, although the intent extra assigned
     * there may still be null.
     */
    public WiFiAccessGuideActivity() {
        deviceWifiName = "";
    }


    /**
     * When no uuid is given but a name is, the uuid is the name with the scan prefix removed, and
     * replaceAll treats that prefix as a regular expression. For a name made of the prefix text
     * followed by A1B2, the uuid becomes A1B2.
     */
    public static void start(Activity activity, String wifiName, String uuid) {
        Intent intent = new Intent(activity, WiFiAccessGuideActivity.class);
        String newUuid = uuid;
        if (StringUtils.isEmpty(uuid) && !StringUtils.isEmpty(wifiName)) {
            newUuid = wifiName.replaceAll(WifiScanPrefix.INSTANCE.getPrefixWithUnderscore(), "");
        }

        intent.putExtra(EXTRA_AP_SSID, wifiName);
        intent.putExtra("ApSetWifiActivity_uuid", newUuid);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Called from the connector's error callback. It does nothing once the activity is finishing
     * or destroyed; otherwise it posts the error layout change to the view's queue so it runs on
     * the UI thread.
     */
    private void onConnectTimeout() {
        TgLogger.infoWithProcess(TAG, "connect timeout, show error tips");
        if (isFinishing() || isDestroyed()) {
            return;
        }
        errorLayout.post(() -> {
            showErrorLayout();
        });
    }

    /**
     * Checked shows the password as plain text and unchecked masks it. The cursor is then set to
     * the trimmed length, which is the end of the text unless it ends in spaces.
     */
    private void onShowPasswordToggled(View view) {
        if (passwordToggle.isChecked()) {
            passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        if (passwordInput.getText().toString().trim().length() > 0) {
            passwordInput.setSelection(passwordInput.getText().toString().trim().length());
        }
    }

    private void onBackToolbarClick(View view) {
        // Sends the same RESULT_CANCELED as the back key, so the caller treats both exits alike.
        setResult(RESULT_CANCELED);
        finish();
    }


    private void launchNextStep() {
        // Runs on the connector's onConnected callback and is the only path that ends this screen
        // with RESULT_OK.
        TgLogger.infoWithProcess(TAG, "launchNextStep");
        // The dialogs close at once. The result and finish follow 100 ms later on the main looper.
        if (searchingDialog.isShowing()) {
            searchingDialog.dismiss();
        }
        connectingDialog.dismiss();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                setResult(RESULT_OK);
                finish();
            }
        }, 100);
    }

    private void finishAsSkipped() {
        // Opens the add-choose screen and returns RESULT_FIRST_USER, which the caller can tell
        // apart from success and cancel.
        DeviceIntentHelper.openAddChoose(this);
        setResult(RESULT_FIRST_USER);
        finish();
    }

    @Override
    protected void initView() {
        passwordToggle = findViewById(R.id.checkBox);
        editLayout = findViewById(R.id.layout_edit);
        passwordInput = findViewById(R.id.edt_password);


        passwordToggle.setOnClickListener(view -> onShowPasswordToggled(view));
        // The toggle starts checked and the input unmasked, so the password stays visible until
        // the user unchecks it.
        passwordToggle.setChecked(true);
        passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

        findViewById(R.id.back_toolbar).setOnClickListener(view -> onBackToolbarClick(view));

        TextView tipTextView = findViewById(R.id.tv_device_ap_add_sub_title);
        String template = getResources().getString(R.string.please_allow_join_wifi);
        // Both the tip and the retry label name the device AP, so onCreate must set deviceWifiName
        // before calling initView.
        tipTextView.setText(String.format(template, deviceWifiName));

        findViewById(R.id.join).setOnClickListener(view -> onJoinClick(view));

        connectingDialog = new LoadingDialog(this);
        // Neither dialog can be cancelled by the user; they close only through the connector
        // callbacks or launchNextStep.
        connectingDialog.setCancelable(false);
        connectingDialog.setMessageRes(R.string.scan_qrcode_connecting);


        searchingDialog = new LoadingDialog(this);
        searchingDialog.setCancelable(false);
        searchingDialog.setMessageRes(R.string.searching);


        errorLayout = findViewById(R.id.join_net_error_layout);

        findViewById(R.id.btn_1).setOnClickListener(view -> onSkipClick(view));
        TextView retry = findViewById(R.id.btn_2);
        retry.setOnClickListener(view -> onRetryClick(view));
        String tips = String.format(getResources().getString(R.string.join_wifi_fail_tips_6), deviceWifiName);
        retry.setText(tips);

        // Starts the connector with false here, while connectWiFi passes true after setting the
        // password. The searching dialog stays up until a callback dismisses it.
        searchingDialog.show();
        apConnector.connectAfterScan(false);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fragment_wifi_access_guide);
        hideActionBar();
        uuid = getIntent().getStringExtra("ApSetWifiActivity_uuid");


        deviceWifiName = getIntent().getStringExtra(EXTRA_AP_SSID);
        // The connector must exist before initView, which starts it. onError closes any open
        // dialog and shows the error layout. onStatusChanged closes the searching dialog and
        // reveals the password form only when canConnect is true.
        apConnector = DeviceApConnect.newInstance(this, deviceWifiName, null, new DeviceApConnect.ConnectCallback() {
            @Override
            public void onConnected() {
                TgLogger.infoWithProcess(TAG, "[DeviceApConnect] onConnected: ");
                launchNextStep();
            }

            @Override
            public void onError(int errorCode) {
                TgLogger.infoWithProcess(TAG, "[DeviceApConnect] onError: " + errorCode);
                if (searchingDialog.isShowing()) {
                    searchingDialog.dismiss();
                }

                if (connectingDialog.isShowing()) {
                    connectingDialog.dismiss();
                }

                onConnectTimeout();
            }

            @Override
            public void onStatusChanged(boolean canConnect) {
                TgLogger.infoWithProcess(TAG, "[DeviceApConnect] onScanned: " + canConnect);
                if (searchingDialog.isShowing()) {
                    searchingDialog.dismiss();
                }

                // A false canConnect leaves the password form hidden and shows no error layout.
                if (canConnect) {
                    editLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        initView();
        TgLogger.infoWithProcess(TAG, "onCreate: deviceWifiName = " + deviceWifiName);
    }

    @Override
    protected void onDestroy() {
        TgLogger.infoWithProcess(TAG, "onDestroy");
        super.onDestroy();
        // Releases the connector created in onCreate.
        apConnector.destroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here with RESULT_CANCELED and finish. onBackPressed is left
        // empty, so this override supplies the back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            TgLogger.infoWithProcess(TAG, "KEYCODE_BACK");
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        TgLogger.infoWithProcess(TAG, "onResume");
        // Each resume asks the connector to check the AP connection again, including after a
        // return from the Wi-Fi settings opened by retry.
        apConnector.verifyApConnected();
    }

    public void connectWiFi() {
        TgLogger.infoWithProcess(TAG, "connectWiFi ...");

        // The connecting dialog is shown once even if Join is pressed repeatedly.
        if (!connectingDialog.isShowing()) {
            connectingDialog.show();
        }

        // The typed password is passed untrimmed, unlike the trimmed length used for cursor
        // placement.
        apConnector.setTargetApPassword(passwordInput.getText().toString());
        apConnector.connectAfterScan(true);

    }


    private void showErrorLayout() {
        errorLayout.setVisibility(View.VISIBLE);
    }


    @Override
    protected void onWifiConnected() {
    }

    @Override
    protected void onWifiDisabled() {
        TgLogger.infoWithProcess(TAG, "wifiUnavailable: ");
    }

    @Override
    protected void onWifiScanned() {
        TgLogger.infoWithProcess(TAG, "wifiListChanged: ");
    }


    private void onSkipClick(View view) {
        finishAsSkipped();
    }

    private void onJoinClick(View view) {
        connectWiFi();
    }

    private void onRetryClick(View view) {
        // Retry does not reconnect by itself; it opens the Wi-Fi settings, and the check in the
        // next onResume picks up the result.
        apConnector.openWifiSettings();
    }
}
