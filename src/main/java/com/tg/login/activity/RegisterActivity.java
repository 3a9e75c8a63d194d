/*
 * Drives one verification-code screen for registration, binding a phone to a WeChat sign-in, and
 * resetting or changing a password, chosen by the "start_type" intent extra. Text watchers on the
 * account and code fields enable the get-code and submit buttons only when the account is a mobile
 * number or email and the code has six characters. Requesting a code may first pass through a
 * captcha, whose validate token is sent in a second request; a real send starts a 60-second
 * countdown and records whether the account exists. Submitting either binds the account through
 * the WeChat login call or verifies the code and hands account and code to SetPasswordActivity.
 */
package com.tg.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.base.BaseActivity;
import com.netease.nis.captcha.Captcha;
import com.netease.nis.captcha.CaptchaConfiguration;
import com.brirolin.base.toolkit.DensityUtil;
import com.brirolin.base.toolkit.PreferenceUtils;
import com.brirolin.base.toolkit.StatusBarUtils;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.ThreadUtils;
import com.tg.appcommon.android.AccountValidator;
import com.tg.appcommon.android.AppContextHolder;
import com.tg.appcommon.android.CountryCodeHelper;
import com.tg.appcommon.android.CustomDialog;
import com.tg.appcommon.android.EditTextHintHelper;
import com.tg.appcommon.android.LayoutCustomPrefs;
import com.tg.appcommon.android.LocaleUtil;
import com.tg.appcommon.android.PermissionDialogs;
import com.tg.appcommon.android.PermissionHelper;
import com.tg.appcommon.android.ResourceUtil;
import com.tg.appcommon.android.WebPageHelper;
import com.tg.appcommon.android.TgLogger;
import com.tg.appcommon.android.ToastUtils;
import com.tg.appcommon.router.ModuleProvider;
import com.tg.data.http.entity.LoginBean;
import com.tg.data.http.entity.VerifyCodeBean;
import com.tg.login.R;
import com.tg.login.view.TGEditText;
import com.tg.login.view.TGSelectLocationView;
import com.tg.login.view.WechatView;
import com.tg.loginex.helper.AccountApi;
import com.tg.loginex.helper.LoginHelper;
import com.tg.wxapi.WeChatHelper;
import com.widget.TGButton;

/**
 * register
 * */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = RegisterActivity.class.getSimpleName();

    /**
     * Matched in onRequestPermissionsResult, where the result is only logged.
     */
    private static final int REQUEST_PERMISSION_CODE = 888;

    /**
     * Request code for the country picker; onActivityResult acts only on results carrying it.
     */
    private static final int REQUEST_COUNTRY_CODE = 999;

    /**
     * These three values are the request type sent to the server by getRequestType, for both
     * requesting and verifying a code.
     */
    private static final String TYPE_REGISTER = "REGISTER";
    public static final String TYPE_BIND = "BIND";
    private static final String TYPE_FORGET = "FORGET";

    private TGEditText accountEditText;
    private TGEditText codeEditText;
    private TGButton loginButton;

    private TGSelectLocationView locationView;

    /**
     * Drives the resend countdown. It is cancelled and nulled in onDestroy, onResume and
     * setCodeButtonEnabled, so an old timer cannot keep rewriting the code button label.
     */
    private CountDownTimer countDownTimer;

    /**
     * Compared against "register_user", "bind_phone", "forget_password" and "modify_password"; any
     * other value, including null, takes the forget-password branches.
     */
    private String startType;

    private CheckBox protocolCheckBox;

    /**
     * Written only by the code field watcher; onClick reads the field directly instead.
     */
    private String account;

    private TextView orTextView;
    /**
     * Null until initCountryCode finds it, so every use checks for null first.
     */
    private TextView countryCodeView;

    /**
     * Set only after a code was really sent, not when a captcha is shown; once true the back
     * button asks for confirmation before leaving.
     */
    private boolean codeSent = false;

    private boolean accountExists = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutCustomPrefs.redirectLayout(this, R.layout.activity_register, LoginActivity.class.getSimpleName()));

        hideActionBar();
        // Must be read before initView, which branches on it.
        startType = getIntent().getStringExtra("start_type");

        StatusBarUtils.setTransparentStatusBar(this);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the ticks so they do not update views of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        TgLogger.debugLegacy("Register onDestroy");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_PERMISSION_CODE) {
            boolean granted = PermissionHelper.allGranted(grantResults);
            if (!granted) {
                TgLogger.debug(TAG, "onRequestPermissionsResult = false");

            } else {
                TgLogger.debug(TAG, "onRequestPermissionsResult = true");

            }
        }

    }

    @Override
    protected void initView() {
        orTextView = findViewById(R.id.text_or_tv);
        loginButton = findViewById(R.id.login);
        locationView = findViewById(R.id.tg_select_location);

        // Back with a sent code shows a confirm dialog whose confirm runs leaveRegister and whose
        // cancel does nothing; without a sent code it leaves at once.
        setClickBack(v -> {
            if (codeSent) {
                PermissionDialogs.showColoredDialog(RegisterActivity.this, getString(R.string.register_dialog_tile), null, getString(R.string.confirm), getString(R.string.dialog_cancel), this::onConfirmLeave, RegisterActivity::onCancelClick, ResourceUtil.getResources().getColor(R.color.drive_btn_record_selected));
            } else {
                leaveRegister();
            }
        });
        // Submit starts disabled; only the two text watchers enable it.
        setLoginButtonEnabled(false);
        loginButton.setOnClickListener(this);

        accountEditText = findViewById(R.id.editText);
        accountEditText.setCodeTextTypeface(EditTextHintHelper.getDinMediumTypeface());
        accountEditText.setSendCodeClickListener(this);
        codeEditText = findViewById(R.id.editText2);
        TextView contentTv = findViewById(R.id.textView);
        // Any Throwable while building the agreement link text is swallowed, so the screen still
        // opens with the text as inflated.
        try {
            contentTv.setText(WebPageHelper.createAgreementSpannable(String.format(getResources().getString(R.string.user_register_protocol_text), getResources().getString(R.string.user_agreement), getResources().getString(R.string.privacy_policy)), this));
            contentTv.setMovementMethod(LinkMovementMethod.getInstance());
        } catch (Throwable ignored) {

        }

        WechatView wechatView = this.findViewById(R.id.tg_select_wechat);
        wechatView.setOnClickListener(this);
        wechatView.setText(R.string.text_wechat_register);
        protocolCheckBox = findViewById(R.id.protocol_checkbox);

        TextView tvTitle = this.findViewById(R.id.tv_title);
        // Hidden by default; the registration branch below shows it again.
        if (orTextView != null) {
            orTextView.setVisibility(View.GONE);
        }
        // In the bind and fallback branches the protocol box is checked and hidden, so the
        // protocol checks in onClick pass without the user seeing them.
        if ("register_user".equals(startType)) {
            tvTitle.setText(R.string.register_user);
            if (orTextView != null) {
                orTextView.setVisibility(View.VISIBLE);
            }
        } else if ("bind_phone".equals(startType)) {
            tvTitle.setText(R.string.text_bind_phone);
            loginButton.setText(R.string.message_filter_submit);
            protocolCheckBox.setChecked(true);
            protocolCheckBox.setVisibility(View.GONE);
            contentTv.setVisibility(View.GONE);
        } else {
            contentTv.setVisibility(View.GONE);
            tvTitle.setText(R.string.forget_pwd);
            protocolCheckBox.setChecked(true);
            protocolCheckBox.setVisibility(View.GONE);
        }

        accountEditText.addTextWatcher(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // An empty account disables both buttons.
                if (TextUtils.isEmpty(s.toString())) {
                    setLoginButtonEnabled(false);
                    setCodeButtonEnabled(false);
                } else {
                    String user = s.toString().trim();
                    String code = codeEditText.getText();
                    TgLogger.debug(TAG, "user = " + user);
                    // split phone and email
                    initCountryCode();
                    if (countryCodeView != null) {
                        if (AccountValidator.isMobile(user)) {
                            countryCodeView.setVisibility(View.VISIBLE);
                        } else {
                            countryCodeView.setVisibility(View.GONE);
                        }
                    }
                    if (AccountValidator.isEmail(user) || AccountValidator.isMobile(user)) {
                        TgLogger.debug(TAG, "isEmail = " + AccountValidator.isEmail(user));
                        TgLogger.debug(TAG, "isMobile = " + AccountValidator.isMobile(user));
                        setCodeButtonEnabled(true);

                        // Submit is only ever enabled here, never disabled, so a valid account
                        // with a shorter code keeps whatever state the code watcher set.
                        if (code.length() == 6) {
                            setLoginButtonEnabled(true);
                        }
                    } else {
                        setLoginButtonEnabled(false);
                        setCodeButtonEnabled(false);

                    }
                }

            }
        });

        // disable input space
        InputFilter filter = (source, start, end, dest, dstart, dend) -> {

            // Only an input chunk equal to a single space is dropped: typing " " yields "", while
            // pasting "a b" passes unchanged because returning null keeps the source.
            if (source.equals(" ")) {
                return "";
            }

            return null;
        };
        accountEditText.setTypeface(EditTextHintHelper.getDinMediumTypeface());
        accountEditText.setFilters(new InputFilter[]{filter});

        codeEditText.addTextWatcher(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence cs, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    setLoginButtonEnabled(false);
                } else {
                    String code = s.toString();
                    // The account is re-read and trimmed on every code change, so the check below
                    // always uses the current field text.
                    RegisterActivity.this.account = accountEditText.getText().trim();

                    if (TextUtils.isEmpty(RegisterActivity.this.account)) {
                        setLoginButtonEnabled(false);
                    } else if (AccountValidator.isMobile(RegisterActivity.this.account) || AccountValidator.isEmail(RegisterActivity.this.account)) {
                        // Example: a valid account with code "12345" disables submit, "123456"
                        // enables it.
                        setLoginButtonEnabled(code.length() == 6);
                    } else {
                        setLoginButtonEnabled(false);
                    }
                }

            }
        });
        codeEditText.setTypeface(EditTextHintHelper.getDinMediumTypeface());

        String accountLast = this.getIntent().getStringExtra("account");

        // A prefilled, valid account enables get-code directly, without waiting for the user to
        // type.
        if (!StringUtils.isEmpty(accountLast)) {
            accountEditText.setText(accountLast);

            if (AccountValidator.isEmail(accountLast) || AccountValidator.isMobile(accountLast)) {
                setCodeButtonEnabled(true);
            }
        }

        hideUnusedViews();
        // Changing a password keeps the prefilled account fixed and hides the location picker.
        if ("modify_password".equals(startType)) {
            locationView.setVisibility(View.GONE);
            accountEditText.setEnabled(false);
        }
        // Wires the country-code view even when the user never types into the account field.
        initCountryCode();

        setupLayoutAdjust();
    }

    /**
     * Shrinks the layout by the dp shortfall minH - h. If the result falls below 95dp it snaps to
     * 65dp and the toolbar top margin is zeroed. Example at density 2: height 300px, minH 590, h
     * 560 gives 300 - 60 = 240px, above 190px, so it stays 240px. A negative constant height such
     * as MATCH_PARENT always ends below the threshold and becomes 65dp.
     */
    private void adjustLayoutHeight(RelativeLayout relativeLayout, int minH, int h) {
        ViewGroup.LayoutParams layoutParams = relativeLayout.getLayoutParams();
        TgLogger.debug(TAG, "layoutParams.height = " + layoutParams.height);
        layoutParams.height = layoutParams.height - DensityUtil.dpToPx(this, minH - h);
        if (layoutParams.height < DensityUtil.dpToPx(this, 95)) {
            layoutParams.height = DensityUtil.dpToPx(this, 65);
            RelativeLayout toolbarLayout = findViewById(R.id.rl_toolbar);
            TgLogger.debug(TAG, "toolbarLayout = " + toolbarLayout);
            if (toolbarLayout != null) {
                ViewGroup.LayoutParams toolbarParams = toolbarLayout.getLayoutParams();
                TgLogger.debug(TAG, "toolbarParams = " + toolbarParams);
                if (toolbarParams instanceof RelativeLayout.LayoutParams) {
                    ((RelativeLayout.LayoutParams) toolbarParams).topMargin = 0;
                }

                toolbarLayout.setLayoutParams(toolbarParams);
            }
        }
        TgLogger.debug(TAG, "layoutParams.height2 = " + layoutParams.height);
        relativeLayout.setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View v) {

        // Both values are trimmed before any check, so surrounding spaces never count toward the
        // six-character code.
        String account = accountEditText.getText().trim();
        String verifyCode = codeEditText.getText().trim();

        int viewId = v.getId();
        if (viewId == R.id.tg_select_wechat) {
            // The WeChat route needs the protocol box checked, like the submit route.
            if (protocolCheckBox.isChecked()) {
                WeChatHelper.setEnabled(false);
                WeChatHelper.sendLoginRequest();
                ModuleProvider.getCarModule().trackEvent("user_sign", "register_wechat");
            } else {
                ToastUtils.showToastResOnUi(R.string.protocol_disagree);
            }
        } else if (viewId == R.id.tv_get_code) {
            // A direct get-code click sends an empty captcha token; only the captcha callback
            // sends a real one.
            requestVerifyCode(account, getRequestType(), "");

        } else if (viewId == R.id.login || viewId == R.id.button_with_text) {
            // Checks run in order and the first failure toasts and stops: empty account, empty
            // code, bad account format, code length not six.
            if (protocolCheckBox.isChecked()) {
                if (account.length() <= 0) {
                    ToastUtils.showToastResOnUi(R.string.please_input_account);
                    return;
                }

                if (verifyCode.length() <= 0) {
                    ToastUtils.showToastResOnUi(R.string.input_code);
                    return;
                }

                if (!(AccountValidator.isEmail(account) || AccountValidator.isMobile(account))) {
                    ToastUtils.showToastResOnUi(R.string.account_format_error);
                    return;
                }

                if (verifyCode.length() != 6) {
                    ToastUtils.showToastResOnUi(R.string.verify_code_error);
                    return;
                }

                // accountExists comes from the last successful verify-code response. It stays
                // false until a code has been sent. Only the WeChat bind flow binds an existing
                // account; in the reset flows the account always exists.
                if (accountExists && "bind_phone".equals(startType)) {
                    String chanelId = getIntent().getStringExtra("start_bind_info");
                    TgLogger.debug(TAG, "chanelId =" + chanelId);
                    bindAccount(account, verifyCode, chanelId);
                    ModuleProvider.getCarModule().trackEvent("user_sign", "register_bind");
                } else {
                    // Only the tracked event differs; both flows continue into doRegister.
                    if ("forget_password".equals(startType)) {
                        ModuleProvider.getCarModule().trackEvent("user_sign", "register_forgetpwd");

                    } else {
                        ModuleProvider.getCarModule().trackEvent("user_sign", "register");
                    }
                    doRegister(account, verifyCode);
                }

            } else {
                ToastUtils.showToastResOnUi(R.string.protocol_disagree);

            }
        }
    }

    /**
     * Logs in through the WeChat helper with the phone, code and channel id; success opens the
     * main screen and finishes this one, an error only toasts, and onFinish always hides the
     * loading view.
     */
    private void bindAccount(String account, String verifyCode, String chanelId) {
        LoginHelper.loginByWeChat(account, null, verifyCode, chanelId, new LoginHelper.LoginCallback<LoginBean>() {
            @Override
            public void onSuccess(LoginBean data) {
                ModuleProvider.getCarModule().openMain(RegisterActivity.this);
                finish();
            }

            @Override
            public void onError(int errorCode, String message) {
                ToastUtils.showToastTextOnUi(message);
            }

            @Override
            public void onFinish() {
                hideLoading();
            }
        });
    }

    /**
     * Forwards the account and verified code plus several extras of this intent unchanged.
     * isForget is true for both forget_password and modify_password, while the start type itself
     * is passed too.
     */
    private void gotoSetPassword(String account, String code) {
        Intent intent = new Intent(RegisterActivity.this, SetPasswordActivity.class);
        intent.putExtra("account", account);
        intent.putExtra("code", code);
        intent.putExtra("isForget", "forget_password".equals(startType) || "modify_password".equals(startType));
        intent.putExtra("pre_user_password", getIntent().getStringExtra("pre_user_password"));
        intent.putExtra("start_type", startType);
        intent.putExtra("start_bind_info", getIntent().getStringExtra("start_bind_info"));
        intent.putExtra("isModifyPassword", getIntent().getIntExtra("isModifyPassword", 0));
        startActivity(intent);
    }

    /**
     * In the bind flow it clears the auto-login preference asynchronously, and only when
     * WeChatHelper.isEnabled() reopens LoginActivity with auto_login_clear; every path then
     * finishes this activity.
     */
    private void leaveRegister() {
        if ("bind_phone".equals(startType)) {
            PreferenceUtils.putBooleanAsync(getBaseContext(), "pre_auto_login_type", false);
            Intent intent = new Intent();
            if (WeChatHelper.isEnabled()) {
                intent.setClass(this, LoginActivity.class);
                intent.putExtra("auto_login_clear", true);
                startActivity(intent);
            }

        }
        finish();
    }

    /**
     * Verifies the code on the server with the same request type used to send it; success opens
     * SetPasswordActivity without finishing this screen, so back returns here.
     */
    private void doRegister(String account, String code) {
        AccountApi.verifyCode(account, code, getRequestType(), new LoginHelper.LoginCallback<String>() {
            @Override
            public void onSuccess(String data) {
                gotoSetPassword(account, code);

            }

            @Override
            public void onError(int errorCode, String message) {
                hideLoading();
                ToastUtils.showToastTextOnUi(message);
            }

            @Override
            public void onFinish() {
                hideLoading();
            }
        });
    }

    private void onConfirmLeave(View view) {
        leaveRegister();
    }

    /**
     * Nothing else to do on cancel; the user stays on the screen.
     */
    private static void onCancelClick(View view) {

    }

    /**
     * The code argument carries the captcha validate token, or an empty string on a direct
     * request. Null response data does nothing; a captcha demand shows the captcha without
     * starting the countdown or setting codeSent; errors show a non-cancelable dialog with the
     * server message.
     */
    private void requestVerifyCode(String account, String type, String code) {
        String chanelId = getIntent().getStringExtra("start_bind_info");
        AccountApi.requestCode(account, type, startType, chanelId, code, new LoginHelper.LoginCallback<VerifyCodeBean>() {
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
                        if ("bind_phone".equals(startType)) {
                            // In the bind flow an existing account is reported to the user only
                            // while WeChatHelper is not enabled.
                            if (accountExists && !WeChatHelper.isEnabled()) {
                                ToastUtils.showToastResOnUi(R.string.text_account_registered);
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                CustomDialog dialog = new CustomDialog(RegisterActivity.this);
                dialog.useCustomLayout().setTitle(R.string.dialog_notice).setCancelable(false).setMessage(message).setPositiveButton(R.string.message_filter_submit, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                }).show();
            }

            @Override
            public void onFinish() {
                hideLoading();
            }
        });
    }

    /**
     * Disables get-code first so it cannot be clicked again during the 60_000 ms countdown. Ticks
     * come every 1_000 ms and show whole seconds by integer division, e.g. 59_400 ms shows 59.
     * onFinish re-enables the button and restores its label.
     */
    private void startCountDown() {
        setCodeButtonEnabled(false);
        final long millisInFuture = 60_000;

        countDownTimer = new CountDownTimer(millisInFuture, 1_000) {

            public void onTick(long millisUntilFinished) {
                long seconds = millisUntilFinished / 1_000;
                String resetCode = String.format(getString(R.string.reget_phone_code), seconds + "");
                accountEditText.getCodeText().setText(resetCode);
                accountEditText.updateCodeTextWidth();
            }

            public void onFinish() {
                setCodeButtonEnabled(true);
                accountEditText.getCodeText().setText(R.string.get_validate_code);
                accountEditText.updateCodeTextWidth();
            }

        }.start();
    }

    /**
     * Enabling while the label is not clickable means a countdown is running, so the timer is
     * cancelled first so its ticks cannot overwrite the restored label. The account watcher
     * enables it on each valid edit, so editing the account mid-countdown ends the countdown.
     */
    private void setCodeButtonEnabled(boolean enabled) {
        if (enabled) {
            if (!accountEditText.getCodeText().isClickable()) {
                if (countDownTimer != null) {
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

    private void setLoginButtonEnabled(boolean enabled) {
        LoginHelper.setTgButtonState(loginButton, enabled);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The password-change flow skips hint, WeChat row and country refresh entirely.
        if ("modify_password".equals(startType)) {
            return;
        }

        String countryName = CountryCodeHelper.getCountryCode(AppContextHolder.getContext());
        // The phone-or-email hint is used for forget_password or when the country name contains
        // the mainland label; the email-only hint otherwise.
        if ("forget_password".equals(startType) || (!StringUtils.isEmpty(countryName) && countryName.contains("中国大陆"))) {
            accountEditText.setHint(R.string.login_account_edit_hint);
        } else {
            accountEditText.setHint(R.string.input_email);
        }

        String lang = LocaleUtil.getLanguage(getBaseContext());
        View select_wechat = findViewById(R.id.tg_select_wechat);
        View ll_6 = findViewById(R.id.ll_6);
        if (!TextUtils.isEmpty(lang) && lang.startsWith("zh")) {
            select_wechat.setVisibility(View.VISIBLE);
            ll_6.setVisibility(View.VISIBLE);
            if (orTextView != null) {
                orTextView.setVisibility(View.VISIBLE);
            }
        } else {
            select_wechat.setVisibility(View.GONE);
            ll_6.setVisibility(View.GONE);
            if (orTextView != null) {
                orTextView.setVisibility(View.GONE);
            }
        }
        // Runs after the language branch, so the views it hides end up hidden whatever the
        // language.
        hideUnusedViews();
        String country = locationView.getCountry();
        // An unchanged country returns early, keeping the typed code and any running countdown.
        if (countryName.equalsIgnoreCase(country)) {
            return;
        }

        // After a country change the countdown is stopped and, when a country is set, the code
        // field is cleared and get-code re-evaluated.
        locationView.refreshCountry(this);

        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        if (!StringUtils.isEmpty(locationView.getCountry())) {
            codeEditText.setText("");
            String user = accountEditText.getText();
            if (AccountValidator.isEmail(user) || AccountValidator.isMobile(user)) {
                TgLogger.debug(TAG, "isEmail = " + AccountValidator.isEmail(user));
                TgLogger.debug(TAG, "isMobile = " + AccountValidator.isMobile(user));
                // In overseas register or bind flows only an email can request a code; otherwise a
                // mobile entry also needs exactly 11 characters, so a 10-character one leaves
                // get-code disabled.
                if (isOverseasCountry(locationView.getCountry())) {
                    setCodeButtonEnabled(AccountValidator.isEmail(user));
                } else {
                    setCodeButtonEnabled(AccountValidator.isEmail(user) || (AccountValidator.isMobile(user) && user.length() == 11));
                }

            } else {
                setCodeButtonEnabled(false);

            }
        }

        // Resets the label because the countdown above may have been cancelled mid-tick.
        accountEditText.getCodeText().setText(R.string.get_validate_code);
        accountEditText.updateCodeTextWidth();
    }

    /**
     * Runs its setup once; later calls return early. Without a saved selection the prefix shows
     * "+1", and tapping it opens the country picker.
     */
    public void initCountryCode() {
        if (countryCodeView != null) {
            return;
        }

        countryCodeView = findViewById(R.id.country_code_tv);
        String countryCodeStr = PreferenceUtils.getString(AppContextHolder.getAppContext(), "LAST_SELECTED_COUNTRY_PHONE_CODE", "1");
        countryCodeView.setText("+" + countryCodeStr);
        countryCodeView.setOnClickListener(this::openCountryPicker);
    }

    /**
     * Also runs from onResume, so these views are hidden again on every resume.
     */
    private void hideUnusedViews() {
        if ("register_user".equals(startType)) {
            RegisterReport.Reporter.report();
        }
        findViewById(R.id.tg_select_wechat).setVisibility(View.GONE);
        if (orTextView != null) {
            orTextView.setVisibility(View.GONE);
        }
        findViewById(R.id.ll_4).setVisibility(View.GONE);
        findViewById(R.id.ll_5).setVisibility(View.GONE);
        findViewById(R.id.ll_6).setVisibility(View.GONE);
    }

    /**
     * Shows the captcha in intelligent no-sense mode with the current language. Only a result of
     * "true" triggers a second code request carrying the validate token, using the account as it
     * is at that moment; errors toast, close and ready are ignored.
     */
    private void showCaptcha() {
        CaptchaConfiguration configuration = new CaptchaConfiguration.Builder()
                .mode(CaptchaConfiguration.ModeType.MODE_INTELLIGENT_NO_SENSE)
                .captchaId("f9c76200db674493a1319a4a3b6cb99e")
                .languageType(getLangType())
                .listener(new com.netease.nis.captcha.CaptchaListener() {
                    @Override
                    public void onClose(Captcha.CloseType closeType) {
                    }

                    @Override
                    public void onValidate(String result, String validate, String msg) {
                        if (TextUtils.equals("true", result)) {
                            requestVerifyCode(accountEditText.getText().trim(), getRequestType(), validate);
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        ToastUtils.showToastTextOnUi(msg);
                    }

                    @Override
                    public void onReady() {
                    }
                })
                .build(this);
        Captcha.getInstance().init(configuration).validate();
    }

    /**
     * Null and every unlisted start type, including modify_password and forget_password, map to
     * TYPE_FORGET.
     */
    private String getRequestType() {
        if (startType == null) {
            return TYPE_FORGET;
        }

        switch (startType) {
            case "bind_phone":
                return TYPE_BIND;
            case "register_user":
                return TYPE_REGISTER;
            default:
                return TYPE_FORGET;
        }
    }

    /**
     * Builds the enum name from the locale: "en-us" becomes "LANG_EN", "zh-CN" becomes
     * "LANG_ZH_CN". The "-us" removal is case-sensitive, and valueOf throws
     * IllegalArgumentException when no constant has the built name.
     */
    private CaptchaConfiguration.LangType getLangType() {
        String language = String.format("LANG_%s", LocaleUtil.getLanguage(this).replace("-us", "").replace("-", "_").toUpperCase());
        return CaptchaConfiguration.LangType.valueOf(language);
    }

    private void openCountryPicker(View view) {
        CountryPhoneCodeActivity.start(this, REQUEST_COUNTRY_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Shows the picked code and saves it under the same key initCountryCode reads, so the
        // choice survives to the next screen opening.
        if (requestCode == REQUEST_COUNTRY_CODE && resultCode == RESULT_OK && data != null) {
            String countryCode = data.getStringExtra("code");
            if (countryCodeView != null) {
                countryCodeView.setText("+" + countryCode);
            }

            PreferenceUtils.putString(AppContextHolder.getAppContext(), "LAST_SELECTED_COUNTRY_PHONE_CODE", countryCode);
        }
    }

    /**
     * True only in the register and bind flows, for a non-empty country whose name lacks the
     * mainland label.
     */
    private boolean isOverseasCountry(String country) {
        return !StringUtils.isEmpty(country) && !country.contains("中国大陆") && ("register_user".equals(startType) || "bind_phone".equals(startType));
    }

    /**
     * Only registration adjusts the layout; posting delays the work until the view is attached and
     * laid out.
     */
    private void setupLayoutAdjust() {
        if ("register_user".equals(startType)) {
            RelativeLayout relativeLayout = findViewById(R.id.rl_bkg);
            TgLogger.debug(TAG, "relativeLayout  = " + relativeLayout);
            if (relativeLayout != null) {
                relativeLayout.post(() -> adjustForScreenHeight(relativeLayout));
            }
        }
    }

    /**
     * Converts the real screen height to dp and shrinks the layout only when it is under 590dp.
     * Example: 2160px at density 3 is 720dp, left alone; 1100px at density 2 is 550dp, shrunk by
     * 40dp. A zero density returns before dividing.
     */
    private void adjustForScreenHeight(RelativeLayout relativeLayout) {
        String lang = LocaleUtil.getLanguage(getBaseContext());
        if (TextUtils.isEmpty(lang) || lang.startsWith("zh")) {
            RegisterReport.Reporter.report();
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
        final float density = getResources().getDisplayMetrics().density;
        int heightPixels = displayMetrics.heightPixels;
        float scaleY = density;
        if (scaleY == 0) {
            return;
        }
        int h = (int) (heightPixels / scaleY);
        int minH = 590;
        TgLogger.debug(TAG, "minH h = " + h + ", MIN_DP_HEIGHT = " + minH);
        if (h < minH) {
            ThreadUtils.runOnUiThread(() -> adjustLayoutHeight(relativeLayout, minH, h));
        }
    }

}
