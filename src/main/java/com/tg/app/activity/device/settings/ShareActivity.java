/*
 * Lets the user share a device with another account by typing a phone number or email address.
 * Text edits keep the clear button and the share button in step with the input, and the share
 * button checks the input again before sending. shareToAccount posts the account and the device id
 * from the launching intent on an IO thread and shows the result on the main thread, closing the
 * screen on success.
 */
package com.tg.app.activity.device.settings;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.base.BaseActivity;
import com.brirolin.core.backend.service.http.ClientObserver;
import com.tg.app.R;
import com.tg.appcommon.android.AccountValidator;
import com.tg.data.http.entity.ShareDeviceBean;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import tg.http.biz.BizApiProvider;

public class ShareActivity extends BaseActivity {

    private EditText phoneInput;
    private Button shareButton;
    /**
     * Read from the "ext_device_id" extra; if it is missing this is -1 and is sent as "-1".
     */
    long deviceId;
    private ImageButton clearButton;

    /**
     * Builds the request from the trimmed, validated input and the current deviceId.
     */
    private void shareToAccount(String accountInput) {
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("account", accountInput);
        parameters.put("device_id", String.valueOf(deviceId));
        BizApiProvider.getApi().shareDevice(
                parameters
        )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<ShareDeviceBean>() {
                    @Override
                    protected void onData(ShareDeviceBean content) {

                        // Uses the application context for the toast because the activity finishes
                        // right after.
                        Toast.makeText(ShareActivity.this.getApplicationContext(),
                                getString(R.string.share_success), Toast.LENGTH_SHORT).show();
                        ShareActivity.this.finish();
                    }

                    @Override
                    protected void onFinish() {

                    }

                    @Override
                    protected void showError(String error) {
                        Toast.makeText(ShareActivity.this.getApplicationContext(),
                                getString(R.string.share_failed), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    protected void showErrorCode(int errorCode, String errorInfo) {
                        Toast.makeText(ShareActivity.this.getApplicationContext(),
                                errorInfo, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    protected void initView() {
        RelativeLayout toolbar = findViewById(R.id.toolbar);
        TextView toolbarTitle = toolbar.findViewById(R.id.device_name);
        toolbarTitle.setText(getString(R.string.share_to));
        ImageButton cancelToolBar = toolbar.findViewById(R.id.back_toolbar);
        cancelToolBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareActivity.this.finish();
            }
        });

        phoneInput = findViewById(R.id.share_phone);
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed so a value made only of spaces counts as empty and hides the clear
                // button. clearButton is assigned later in initView, but this callback only runs
                // on edits, after initView has returned.
                String input = s.toString().trim();
                if (TextUtils.isEmpty(input)) {
                    clearButton.setVisibility(View.INVISIBLE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
                // Share stays disabled until the text is a valid mobile number or email.
                if (AccountValidator.isMobile(input) || AccountValidator.isEmail(input)) {
                    shareButton.setEnabled(true);
                } else {
                    shareButton.setEnabled(false);
                }
            }
        });
        InputFilter spaceFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Drops only input that is exactly one space, so each typed space is removed:
                // typing "a", " ", "b" gives "ab". Pasted text containing spaces is kept whole.
                if (source.equals(" ")) {
                    return "";
                } else {
                    return null;
                }
            }
        };
        // setFilters replaces any filters set on the field before, leaving only this one.
        phoneInput.setFilters(new InputFilter[]{spaceFilter});
        shareButton = findViewById(R.id.share);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String input = phoneInput.getText().toString().trim();
                // Validates again on click, so a failed check shows a format tip instead of
                // sending a request.
                if (AccountValidator.isEmail(input) || AccountValidator.isMobile(input)) {
                    shareToAccount(input);
                } else {
                    Toast.makeText(ShareActivity.this,
                            R.string.tips_account_format_error, Toast.LENGTH_SHORT).show();
                }
            }
        });
        clearButton = findViewById(R.id.share_clear_edit);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged, which hides this button and disables
                // share.
                phoneInput.setText("");
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_share);
        hideActionBar();
        // Read after super.onCreate and before initView, so it is set before any share request can
        // run.
        deviceId = getIntent().getLongExtra("ext_device_id", -1);
        initView();
        modifyToolBar();
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }
}
