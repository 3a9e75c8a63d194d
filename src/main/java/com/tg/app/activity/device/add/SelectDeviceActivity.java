/*
 * Offers three ways forward from a device-add screen. The new-device row opens the AP search list,
 * the device-info row opens the AP bind history, and the help text opens a blur dialog where a
 * device ID can be typed. The dialog's Next button stays dimmed until the field holds exactly
 * twelve characters, and a tap opens the QR-code flow with the trimmed text.
 */
package com.tg.app.activity.device.add;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.base.BaseActivity;
import com.tg.app.R;
import com.tg.app.fragment.BlurDialogFragment;
import com.tg.app.helper.DeviceIntentHelper;

public class SelectDeviceActivity extends BaseActivity {
    private static final String TAG = "SelectDeviceActivity";
    private static final int UUID_LENGTH = 12;
    private Button nextButton;
    /**
     * Both fields are set only by bindViews when the help dialog inflates, so they stay null until
     * that dialog has been shown.
     */
    private EditText uuidEditText;

    private void bindDevice() {
        // The text is trimmed here, but the length check in afterTextChanged counts the untrimmed
        // text; for example eleven characters plus a trailing space enable Next and pass on
        // eleven.
        DeviceIntentHelper.openScanQrcodeWithoutType(this, uuidEditText.getText().toString().trim(), "device_from_histroy");
    }

    private void onNextClick(View view) {
        AddDeviceTracker.trackClick(TAG, "btn_scan_qrcode_next");
        bindDevice();
    }

    private void bindViews(View view) {
        nextButton = view.findViewById(R.id.btn_scan_qrcode_next);
        DeviceIntentHelper.setButtonEnabledDimmed(nextButton, false);
        uuidEditText = view.findViewById(R.id.edt_scan_qrcode_uuid);
        uuidEditText.setTextIsSelectable(true);
        nextButton.setOnClickListener(this::onNextClick);
        uuidEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                // Enabled only at exactly UUID_LENGTH, twelve characters; eleven or thirteen keep
                // the button dimmed.
                DeviceIntentHelper.setButtonEnabledDimmed(nextButton, text.length() == UUID_LENGTH);
            }
        });
    }

    private void showHelpDialog() {
        BlurDialogFragment blurDialogFragment = BlurDialogFragment.newInstance();
        // bindViews receives each new dialog's inflated view, so every showing rebinds nextButton
        // and uuidEditText to that dialog's own widgets.
        blurDialogFragment.setOnViewInflatedListener(this::bindViews);
        blurDialogFragment.show(getFragmentManager(), SelectDeviceActivity.class.getSimpleName());
    }

    @Override
    public void initView() {
        modifyToolBar(R.string.txt_scan_no_result);
        setClickBack(null);
        findViewById(R.id.rl_new_device).setOnClickListener(this::onNewDeviceClick);
        findViewById(R.id.tv_textview).setOnClickListener(this::onHelpClick);
        findViewById(R.id.rel_device_info_id).setOnClickListener(this::onDeviceInfoClick);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_device_type);
        hideActionBar();
        initView();
    }

    private void onHelpClick(View view) {
        showHelpDialog();
    }

    private void onDeviceInfoClick(View view) {
        DeviceIntentHelper.openApBindHistory(this);
    }

    private void onNewDeviceClick(View view) {
        DeviceIntentHelper.openApSearchDeviceList(this);
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }
}
