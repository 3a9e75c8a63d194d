/*
 * Runs the account verification screen: the user enters an email or mobile number, requests a code
 * and submits it, and on success is forwarded to the password screen. The two text watchers decide
 * when the get-code label and the submit button are active. A get-code tap calls
 * requestVerifyCode; if the server asks for a captcha, showCaptcha runs it and calls
 * requestVerifyCode again with the captcha token, and only a plain success starts the 60-second
 * countdown. A submit tap is checked in onClick, sent by submitVerifyCode, and ends in
 * gotoSetPassword, which closes this screen. The countdown timer, the codeSent flag and the lazily
 * found country code view are shared across these paths.
 */
package com.tg.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.base.BaseActivity;
import com.netease.nis.captcha.Captcha;
import com.netease.nis.captcha.CaptchaConfiguration;
import com.netease.nis.captcha.CaptchaListener;
import com.brirolin.base.toolkit.PreferenceUtils;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.StatusBarUtils;
import com.tg.appcommon.android.TgLogger;
import com.tg.appcommon.android.AppContextHolder;
import com.tg.appcommon.android.LocaleUtil;
import com.tg.appcommon.android.PermissionDialogs;
import com.tg.appcommon.android.ToastUtils;
import com.tg.appcommon.android.AccountValidator;
import com.tg.appcommon.android.EditTextHintHelper;
import com.tg.appcommon.android.ResourceUtil;
import com.tg.appcommon.android.CustomDialog;
import com.tg.appcommon.android.PermissionHelper;
import com.tg.data.bean.DeviceItem;
import com.tg.data.http.entity.VerifyCodeBean;
import com.tg.login.R;
import com.tg.login.view.TGEditText;
import com.tg.loginex.helper.AccountApi;
import com.tg.loginex.helper.LoginHelper;
import com.tg.wxapi.WeChatHelper;
import com.widget.TGButton;

/**
 * Handles clicks itself and routes them by view id: the get-code label and two submit button ids.
 */
public class UserVerifyActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = UserVerifyActivity.class.getSimpleName();

    private static final String REGISTER_TYPE = "REGISTER";
    private static final String FORGET_TYPE = "FORGET";

    public static final String BIND_TYPE = "BIND";
    /**
     * Passed to the country picker and matched again in onActivityResult.
     */
    private static final int COUNTRY_REQUEST_CODE = 999;

    private TextView textOrTv;


    /**
     * Only matched in onRequestPermissionsResult, which just logs whether all were granted.
     */
    private static final int SMS_PERMISSION_REQUEST_CODE = 0x0378;
    private TGButton loginButton;
    private TGEditText accountEditText;
    private TGEditText codeEditText;
    /**
     * Refreshed by the code field's watcher on each edit.
     */
    private String trimmedAccount;
    /**
     * Set to true only after a code is actually sent, not when a captcha is demanded; once set it
     * stays true, so every later back press asks for confirmation.
     */
    private boolean codeSent = false;
    /**
     * Copied from the send-code response and used only to pick the extra already-registered toast.
     */
    private boolean accountExists = false;

    /**
     * Countdown 60s timer
     */
    private CountDownTimer countDownTimer;
    private DeviceItem deviceItem;
    private String startType;
    private TextView countryCodeTv;

    /**
     * Builds the captcha language constant from the app locale, e.g. "en-us" becomes "en", then
     * "EN", then LANG_EN; "zh-tw" becomes "ZH_TW". Enum valueOf throws IllegalArgumentException
     * when no constant has the built name.
     */
    private CaptchaConfiguration.LangType getLangType() {
        String language = LocaleUtil.getLanguage(this);
        language = language.replace("-us", "").replace("-", "_").toUpperCase();
        return CaptchaConfiguration.LangType.valueOf(String.format("LANG_%s", language));
    }

    /**
     * start count down timer
     */
    private void startCountDown() {
        // Disabling first makes the label unclickable, so taps during the countdown cannot send
        // another request.
        setGetCodeEnabled(false);
        // Runs 60,000 ms in total with a tick every 1,000 ms, and the field is replaced so
        // onDestroy and onResume can cancel it.
        countDownTimer = new CountDownTimer(1000 * 60, 1000) {
            @Override
            public void onFinish() {
                // The label is unclickable at this point, so this also cancels and clears the
                // finished timer before restoring the idle text.
                setGetCodeEnabled(true);
                accountEditText.getCodeText().setText(R.string.get_validate_code);
                accountEditText.updateCodeTextWidth();
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 59,400 ms left shows as 59 seconds.
                long tick = millisUntilFinished / 1000;
                String text = String.format(getString(R.string.reget_phone_code), tick + "");
                accountEditText.getCodeText().setText(text);
                accountEditText.updateCodeTextWidth();
            }
        }.start();
    }

    /**
     * show captcha
     */
    private void showCaptcha() {
        // The captcha is built per request; its listener feeds a successful validation token back
        // into requestVerifyCode.
        final CaptchaConfiguration configuration = new CaptchaConfiguration.Builder()
                .mode(CaptchaConfiguration.ModeType.MODE_INTELLIGENT_NO_SENSE)
                .captchaId("YOUR_CAPTCHA_ID")
                .languageType(getLangType())
                .listener(new CaptchaListener() {
                    @Override
                    public void onValidate(String result, String validate, String message) {
                        // Only the exact string "true" continues; any other result is dropped
                        // without a message.
                        if (TextUtils.equals("true", result)) {
                            // The account is read again from the field, so an edit made while the
                            // captcha was open is what gets sent.
                            String account = accountEditText.getText().trim();
                            requestVerifyCode(account, getBizType(), validate);
                        }
                    }

                    @Override
                    public void onError(int code, String message) {
                        ToastUtils.showToastTextOnUi(message);
                    }

                    @Override
                    public void onReady() {
                    }

                    @Override
                    public void onClose(Captcha.CloseType closeType) {
                    }
                }).build(this);
        // Configures the shared captcha instance and then starts validation.
        Captcha.getInstance().init(configuration).validate();
    }

    /**
     * Forwards the account and the verified code, plus the device item, start type and three
     * extras passed straight through from the launching intent; isModifyPassword falls back to 0
     * when absent. finish() removes this screen from the back stack.
     */
    private void gotoSetPassword(String account, String code) {
        Intent intent = new Intent(this, LockBellSetPasswordActivity.class);
        intent.putExtra("account", account);
        intent.putExtra("code", code);
        intent.putExtra("ext_device_info", deviceItem);
        intent.putExtra("start_type", startType);
        intent.putExtra("pre_user_password", getIntent().getStringExtra("pre_user_password"));
        intent.putExtra("start_bind_info", getIntent().getStringExtra("start_bind_info"));
        intent.putExtra("isModifyPassword", getIntent().getIntExtra("isModifyPassword", 0));
        startActivity(intent);
        finish();
    }

    /**
     * Enabling cancels a running countdown only when the label is currently unclickable, the state
     * startCountDown leaves it in, and resets the label text; both states then set clickability
     * and switch the colour between the main and gray resources.
     */
    private void setGetCodeEnabled(boolean enabled) {
        if (enabled) {
            if (!accountEditText.getCodeText().isClickable()) {
                if (null != countDownTimer) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
            }
            accountEditText.getCodeText().setText(R.string.get_validate_code);
            accountEditText.updateCodeTextWidth();
        }

        accountEditText.getCodeText().setClickable(enabled);
        accountEditText.getCodeText().setTextColor(enabled ? ResourceUtil.getResources().getColor(R.color.global_customize_main_color) : ResourceUtil.getResources().getColor(R.color.global_customize_fixed_color_gray));
    }

    @Override
    protected void initView() {
        TextView tvTitle = findViewById(R.id.tv_title);
        // Only the "lock_bell_forget_password" start type changes the title.
        if(StringUtils.equalsSafe("lock_bell_forget_password", startType)) {
            tvTitle.setText(R.string.forget_pwd);
        }

        textOrTv = findViewById(R.id.text_or_tv);
        loginButton = findViewById(R.id.login);
        setClickBack(this::onBackClick);
        setLoginButtonEnabled(false);
        loginButton.setOnClickListener(this);

        accountEditText = findViewById(R.id.editText);
        accountEditText.setCodeTextTypeface(EditTextHintHelper.getDinMediumTypeface());
        accountEditText.setSendCodeClickListener(this);

        // A remembered user name locks the account field and enables get-code without a format
        // check; the account watcher is registered further down, so it does not run for this
        // preset text.
        String preUserName = PreferenceUtils.getString(this, "pre_username");
        if (!StringUtils.isEmpty(preUserName)) {
            accountEditText.setText(preUserName);
            accountEditText.getEditText().setEnabled(false);
            setGetCodeEnabled(true);
        }

        codeEditText = findViewById(R.id.editText2);
        if (null != textOrTv) {
            textOrTv.setVisibility(View.GONE);
        }
        if (null != textOrTv) {
            textOrTv.setVisibility(View.VISIBLE);
        }

        // Shows the country code only for mobile numbers, enables get-code for a valid email or
        // mobile, and enables submit only if the code field already holds 6 characters; empty or
        // invalid input disables both.
        accountEditText.addTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s.toString())) {
                    String user = s.toString().trim();
                    String codeS = codeEditText.getText();
                    TgLogger.debug(TAG, "user = " + user);
                    // Makes sure the country code view is looked up before its visibility is set.
                    initCountryCode();
                    if (null != countryCodeTv) {
                        if (AccountValidator.isMobile(user)) {
                            countryCodeTv.setVisibility(View.VISIBLE);
                        } else {
                            countryCodeTv.setVisibility(View.GONE);
                        }
                    }
                    if (AccountValidator.isEmail(user) || AccountValidator.isMobile(user)) { // 输入正确账号
                        TgLogger.debug(TAG, "isEmail = " + AccountValidator.isEmail(user));
                        TgLogger.debug(TAG, "isMobile = " + AccountValidator.isMobile(user));
                        setGetCodeEnabled(true);
                        if (codeS.length() == 6) {
                            setLoginButtonEnabled(true);
                        }
                    } else {
                        setLoginButtonEnabled(false);
                        setGetCodeEnabled(false);
                    }
                } else {
                    setLoginButtonEnabled(false);
                    setGetCodeEnabled(false);
                }
            }
        });

        // 空格不能输入
        InputFilter filter = (source, start, end, dest, dstart, dend) -> filterSpace(source, start, end, dest, dstart, dend);
        accountEditText.setTypeface(EditTextHintHelper.getDinMediumTypeface());
        accountEditText.setFilters(new InputFilter[]{filter});

        // Enables submit only for a non-empty, valid email or mobile account together with a code
        // of exactly 6 characters.
        codeEditText.addTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s.toString())) {
                    String codeS = s.toString();
                    trimmedAccount = accountEditText.getText().trim();
                    if (!TextUtils.isEmpty(trimmedAccount)) { // 有输入用户名
                        if (AccountValidator.isMobile(trimmedAccount)
                                || AccountValidator.isEmail(trimmedAccount)) { // 输入正确账号
                            setLoginButtonEnabled(codeS.length() == 6); // 验证码全部输入完成才能点击登入
                        } else {
                            setLoginButtonEnabled(false);
                        }
                    } else {
                        setLoginButtonEnabled(false);
                    }
                } else {
                    setLoginButtonEnabled(false);
                }
            }
        });

        codeEditText.setTypeface(EditTextHintHelper.getDinMediumTypeface());

        // Set after both watchers are registered, so the account watcher also runs for this value;
        // get-code is enabled again here for a valid account.
        String account = getIntent().getStringExtra("account");
        if (!StringUtils.isEmpty(account)) {
            accountEditText.setText(account);
            if (AccountValidator.isEmail(account) || AccountValidator.isMobile(account)) {
                setGetCodeEnabled(true);
            }
        }

        // Sets up the country code view even when no account text has been entered.
        initCountryCode();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == COUNTRY_REQUEST_CODE) {
            // 如果是查找国家码的代码
            if (resultCode == RESULT_OK) {
                // 保存用户选择的国家码
                if (data != null) {
                    // The picked code is shown with a plus sign and saved under the key
                    // initCountryCode reads, so the next screen start shows it.
                    String code = data.getStringExtra("code");
                    // 更新国家码
                    if (countryCodeTv != null) {
                        countryCodeTv.setText("+" + code);
                    }
                    // 保存上次选择的国家码
                    PreferenceUtils.putString(AppContextHolder.getAppContext(), "LAST_SELECTED_COUNTRY_PHONE_CODE", code);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Both values are trimmed before any check or request.
        String uName = accountEditText.getText().trim();
        String pCode = codeEditText.getText().trim();

        final int id = v.getId();
        if (id == R.id.tv_get_code) {
            // A plain request carries an empty token; only the captcha path passes a validation
            // token.
            requestVerifyCode(uName, getBizType(), "");
        } else if (id == R.id.login || id == R.id.button_with_text) {
            // Checks run in a fixed order (empty account, empty code, account format, code length
            // of 6) and the first failure shows its toast and stops.
            if (uName.length() <= 0) {
                ToastUtils.showToastResOnUi(R.string.please_input_account);
                return;
            }
            if (pCode.length() <= 0) {
                ToastUtils.showToastResOnUi(R.string.input_code);
                return;
            }

            if (!AccountValidator.isEmail(uName) && !AccountValidator.isMobile(uName)) {
                ToastUtils.showToastResOnUi(R.string.account_format_error);
                return;
            }

            if (pCode.length() != 6) {
                ToastUtils.showToastResOnUi(R.string.verify_code_error);
                return;
            }

            submitVerifyCode(uName, pCode); // 验证码
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView; a later call
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_user_verify);
        hideActionBar();


        // Read before initView because the title uses startType, and gotoSetPassword forwards both
        // values.
        startType = getIntent().getStringExtra("start_type");
        deviceItem = getIntent().getParcelableExtra("ext_device_info");


        StatusBarUtils.setTransparentStatusBar(this);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops ticks from updating views of a destroyed activity.
        if (null != countDownTimer) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        TgLogger.debugLegacy("Register onDestroy");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == SMS_PERMISSION_REQUEST_CODE) {
            if (!PermissionHelper.allGranted(grantResults)) {
                TgLogger.debug(TAG, "onRequestPermissionsResult = false");
                return;
            }
            TgLogger.debug(TAG, "onRequestPermissionsResult = true");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        String language = LocaleUtil.getLanguage(getBaseContext());
        // Only Chinese locales show the "or" text; onResume runs after initView, so this decides
        // its final visibility.
        if (!TextUtils.isEmpty(language) && language.startsWith("zh")) {
            if (null != textOrTv) {
                textOrTv.setVisibility(View.VISIBLE);
            }
        } else {
            if (null != textOrTv) {
                textOrTv.setVisibility(View.GONE);
            }
        }

        // Any running countdown is dropped on every resume, including a return from the country
        // picker; the label goes back to its idle text and the code button is clickable again.
        if (null != countDownTimer) {
            countDownTimer.cancel();
            countDownTimer = null;
            setGetCodeEnabled(true);
        }

        // The label is reset to the idle text on every resume, even when no countdown was running.
        accountEditText.getCodeText().setText(R.string.get_validate_code);
        accountEditText.updateCodeTextWidth();
    }

    /**
     * Idempotent: the first call finds the view, shows the remembered code with a default of "1"
     * and wires the click to the picker; later calls return at once.
     */
    public void initCountryCode() {
        if (null != countryCodeTv) {
            return;
        }

        countryCodeTv = findViewById(R.id.country_code_tv);

        // 获取记住的上次选择的手机号国家码
        String phoneCountryCode = PreferenceUtils.getString(AppContextHolder.getAppContext(), "LAST_SELECTED_COUNTRY_PHONE_CODE", "1");
        countryCodeTv.setText("+" + phoneCountryCode);

        countryCodeTv.setOnClickListener(this::onCountryCodeClick);
    }

    private void onCountryCodeClick(View view) {
        CountryPhoneCodeActivity.start(this, COUNTRY_REQUEST_CODE);
    }

    /**
     * On success the code is sent on to the password screen; on error the loading state is hidden
     * and the server message shown, and onFinish hides loading again.
     */
    private void submitVerifyCode(final String account, final String code) {
        AccountApi.verifyCode(account, code, getBizType(), new LoginHelper.LoginCallback<String>() {
            @Override
            public void onError(int errorCode, String msg) {
                hideLoading();
                ToastUtils.showToastTextOnUi(msg);
            }

            @Override
            public void onSuccess(String data) {
                gotoSetPassword(account, code);
            }

            @Override
            public void onFinish() {
                hideLoading();
            }
        });
    }

    private String getBizType() {
        // Every request and verification from this screen uses the FORGET business type.
        return FORGET_TYPE;
    }

    /**
     * Follows the InputFilter contract: returning "" drops the inserted text, returning null keeps
     * it unchanged.
     */
    private static CharSequence filterSpace(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String speciaStr = " ";
        if (source.equals(speciaStr)) {
            return "";
        }
        return null;
    }

    private void setLoginButtonEnabled(boolean enable) {
        LoginHelper.setTgButtonState(loginButton, enable);
    }

    /**
     * Once a code was sent, back opens a confirmation dialog whose confirm exits and whose cancel
     * does nothing; before that it exits at once.
     */
    private void onBackClick(View view) {
        if (codeSent) {
            PermissionDialogs.showColoredDialog(this, getString(R.string.register_dialog_tile), null, getString(R.string.confirm), getString(R.string.dialog_cancel), this::onConfirmExit, UserVerifyActivity::onDialogCancel, ResourceUtil.getResources().getColor(R.color.drive_btn_record_selected));
        } else {
            exitPage();
        }
    }

    private void onConfirmExit(View v) {
        exitPage();
    }

    private static void onDialogCancel(View v) {
    }

    private void exitPage() {
        finish();
    }

    /**
     * Sends the bind token from the intent and the fixed "modify_password" scene. An error opens a
     * non-cancelable dialog that only its button dismisses. On success a captcha demand leads to
     * showCaptcha, which calls back here with a token; otherwise the code counts as sent, the
     * countdown starts, and if the account exists while WeChat is unavailable an extra toast
     * follows. A null response does nothing.
     */
    private void requestVerifyCode(String uName, String bizType, String codeOrToken) {
        String bindToken = getIntent().getStringExtra("start_bind_info");
        AccountApi.requestCode(uName, bizType, "modify_password", bindToken, codeOrToken, new LoginHelper.LoginCallback<VerifyCodeBean>() {
            @Override
            public void onError(int errorCode, String msg) {
                CustomDialog customDialog = new CustomDialog(UserVerifyActivity.this);
                customDialog.useCustomLayout()
                        .setTitle(R.string.dialog_notice)
                        .setCancelable(false)
                        .setMessage(msg)
                        .setPositiveButton(R.string.message_filter_submit, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                customDialog.cancel();
                            }
                        })
                        .show();
            }

            @Override
            public void onSuccess(VerifyCodeBean data) {
                if (data != null) {
                    if (data.isCaptcha()) {
                        showCaptcha();
                    } else {
                        codeSent = true;
                        startCountDown();
                        ToastUtils.showToastResOnUi(R.string.tips_send_code_success);
                        accountExists = data.isExist();
                        if (accountExists && !WeChatHelper.isWxAvailable()) {
                            ToastUtils.showToastResOnUi(R.string.text_account_registered);
                        }
                    }
                }
            }

            @Override
            public void onFinish() {
                hideLoading();
            }
        });
    }
}
