/*
 * Collects a new password twice, checks it, and submits it through one of several account flows
 * chosen by intent extras. onCreate reads the extras into fields before calling initView, because
 * initView uses startType to choose between two setups: lock mode, with an on-screen virtual
 * keyboard and a 6-character minimum, or the default filters with an 8-character minimum. Two text
 * watchers keep the right/error icons current and call updateSubmitButton, which alone enables
 * submitting. onClick then routes the password either to a device request, hashed with the stored
 * user id and device uuid, or to bind-phone login, old-password change, code-based reset or
 * registration. Each flow reports back through a toast or a dialog.
 */
package com.tg.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;

import androidx.annotation.Nullable;

import com.base.BaseActivity;
import com.zaldefen.view.VirtualKeyboardController;
import com.brirolin.base.toolkit.PreferenceUtils;
import com.brirolin.base.toolkit.StatusBarUtils;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.ThreadUtils;
import com.tg.appcommon.android.PermissionDialogs;
import com.tg.appcommon.android.CustomDialog;
import com.tg.appcommon.android.EditTextHintHelper;
import com.tg.appcommon.android.LayoutCustomPrefs;
import com.tg.appcommon.android.ResourceUtil;
import com.tg.appcommon.android.SignatureUtil;
import com.tg.appcommon.android.TgLogger;
import com.tg.appcommon.android.ToastUtils;
import com.tg.appcommon.router.ModuleProvider;
import com.tg.data.bean.DeviceItem;
import com.tg.data.http.entity.EmptyBean;
import com.tg.data.http.entity.LoginBean;
import com.tg.data.http.entity.SetPasswordBean;
import com.tg.login.R;
import com.tg.login.view.TGEditText;
import com.tg.loginex.helper.AccountApi;
import com.tg.loginex.helper.LoginHelper;
import com.tg.loginex.helper.LockBellUserHelper;
import com.widget.TGButton;

/**
 * Implements OnClickListener only for the submit button; every other listener is a lambda that
 * forwards to a private handler.
 */
public class SetPasswordActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = SetPasswordActivity.class.getSimpleName();

    /**
     * Default minimum password length; in lock mode it is also the length given to both fields'
     * letter-or-digit filter.
     */
    private static final int PASSWORD_MAX_LENGTH = 8;
    /**
     * Minimum length used instead when startType is lock_bell_setting_password.
     */
    private static final int LOCK_PASSWORD_LENGTH = 6;

    private TGButton submitButton;
    private TGEditText passwordEditText;
    private TGEditText confirmPasswordEditText;

    /**
     * Read from the isModifyPassword extra; the value 1, together with isForget, selects
     * modifyPassword.
     */
    private int modifyPasswordType = 0;
    private String userAccount;
    private String verificationCode;
    /**
     * Toggled by the confirm field's checkbox; starts hidden and always applies to both fields
     * together.
     */
    private boolean isPasswordVisible = false;
    /**
     * The start_type extra: lock_bell_setting_password switches keyboard, length rule, submit path
     * and back behavior; bind_phone selects bind-phone login; modify_password changes what
     * changePassword does on success.
     */
    private String startType;
    /**
     * Read only in lock mode; while it is null submitLockPassword sends nothing.
     */
    private DeviceItem deviceItem;
    /**
     * Created only in the lock-mode branch of initView, so it stays null in other modes; the
     * listeners that use it without a null check are registered only in that branch.
     */
    VirtualKeyboardController keyboardHelper;
    /**
     * Defaults to empty, and onCreate puts empty back when the extra is missing, so the bind-phone
     * call never receives null.
     */
    private String startBindInfo = "";
    private boolean isForgetPassword;
    /**
     * Shared minimum checked by both watchers, the focus handler and updateSubmitButton; initView
     * lowers it before any watcher is added.
     */
    private int minPasswordLength = PASSWORD_MAX_LENGTH;

    /**
     * Must run after onCreate has read startType, since the lock-mode branch and the minimum
     * length depend on it.
     */
    @Override
    protected void initView() {
        setClickBack(v -> onBackClick(v));
        submitButton = findViewById(R.id.login);
        passwordEditText = findViewById(R.id.editText);
        confirmPasswordEditText = findViewById(R.id.editText2);
        passwordEditText.setTypeface(EditTextHintHelper.getDinMediumTypeface());
        confirmPasswordEditText.setTypeface(EditTextHintHelper.getDinMediumTypeface());
        confirmPasswordEditText.setCheckBoxClickListener(v -> onCheckBoxClick(v));
        // 锁+铃 修改密码
        if (StringUtils.equalsSafe("lock_bell_setting_password", startType)) {
            // Set first so that every later length check in this screen compares against 6
            // characters.
            minPasswordLength = LOCK_PASSWORD_LENGTH;
            passwordEditText.setHint(R.string.txt_input_num6);
            passwordEditText.setInputType(16);
            confirmPasswordEditText.setInputType(16);
            passwordEditText.setLetterOrDigitFilterSymbolsLength(PASSWORD_MAX_LENGTH);
            confirmPasswordEditText.setLetterOrDigitFilterSymbolsLength(PASSWORD_MAX_LENGTH);
            if (null == keyboardHelper) {
                keyboardHelper = new VirtualKeyboardController();
            }
            // The controller reports typed text through onKeyboardInput, tagged with the id of the
            // field it was shown for. Soft input is disabled on both inner edit texts so that only
            // this keyboard appears.
            keyboardHelper.attach(this,
                    findViewById(R.id.virtual_keyboardView),
                    (who, text) -> onKeyboardInput(who, text)
            );
            keyboardHelper.bindBackButton();
            keyboardHelper.disableSoftInput(this, passwordEditText.getEditText());
            keyboardHelper.disableSoftInput(this, confirmPasswordEditText.getEditText());
            passwordEditText.setOnFocusChangeListener((v, hasFocus) -> onPasswordFocusChange(v, hasFocus));
            passwordEditText.setOnClickListener(v -> onPasswordClick(v));
        } else {
            // Outside lock mode both fields use their default filter and the system keyboard.
            passwordEditText.applyDefaultFilter();
            confirmPasswordEditText.applyDefaultFilter();
        }
        submitButton.setOnClickListener(this);
        // Called once while both fields are empty, so the button starts disabled.
        updateSubmitButton();
        passwordEditText.addTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();

                String confirmText = confirmPasswordEditText.getText();

                TgLogger.debug(TAG, "s.length = " + text.length() + ", text.length = " + confirmText.length());
                passwordEditText.setImageVisibility(text.length() >= minPasswordLength ? View.VISIBLE : View.GONE);

                // When both fields are cleared, both icons are hidden and the comparison is
                // skipped.
                if (StringUtils.isEmpty(text) && StringUtils.isEmpty(confirmText)) {

                    passwordEditText.setImageVisibility(View.GONE);
                    confirmPasswordEditText.setImageVisibility(View.GONE);
                    updateSubmitButton();
                    return;
                }


                if (text.length() >= minPasswordLength) {

                    passwordEditText.setImageResource(R.mipmap.right);
                    passwordEditText.setImageVisibility(View.VISIBLE);
                    if (text.equals(confirmText)) {
                        confirmPasswordEditText.setImageResource(R.mipmap.right);
                    } else {
                        confirmPasswordEditText.setImageResource(R.mipmap.error);
                    }
                    confirmPasswordEditText.setImageVisibility(View.VISIBLE);
                    updateSubmitButton();
                } else {
                    // Below the minimum, the confirm icon turns to error only when the confirm
                    // field has text; its visibility is left unchanged.
                    if (!StringUtils.isEmpty(confirmText)) {
                        confirmPasswordEditText.setImageResource(R.mipmap.error);
                    }
                    updateSubmitButton();
                }

            }
        });
        confirmPasswordEditText.setOnFocusChangeListener((v, hasFocus) -> onConfirmFocusChange(v, hasFocus));
        if (StringUtils.equalsSafe("lock_bell_setting_password", startType)) {
            confirmPasswordEditText.setOnClickListener(v -> onConfirmPasswordClick(v));
        }
        confirmPasswordEditText.addTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();

                String passwordText = passwordEditText.getText();

                TgLogger.debug(TAG, "s.length = " + text.length() + ", text.length = " + passwordText.length());
                if (passwordText.length() < minPasswordLength) {
                    passwordEditText.setImageResource(R.mipmap.error);
                }
                if (StringUtils.isEmpty(text) && StringUtils.isEmpty(passwordText)) {

                    passwordEditText.setImageVisibility(View.GONE);
                    confirmPasswordEditText.setImageVisibility(View.GONE);

                    updateSubmitButton();
                    return;
                }
                // Once either field has text, both icons are shown.
                passwordEditText.setImageVisibility(View.VISIBLE);
                confirmPasswordEditText.setImageVisibility(View.VISIBLE);
                if (passwordText.length() < minPasswordLength) {
                    passwordEditText.setImageResource(R.mipmap.error);
                } else if (passwordText.equals(text)) {
                    passwordEditText.setImageResource(R.mipmap.right);
                    confirmPasswordEditText.setImageResource(R.mipmap.right);
                } else {
                    confirmPasswordEditText.setImageResource(R.mipmap.error);
                }

                if (text.length() < minPasswordLength) {
                    confirmPasswordEditText.setImageResource(R.mipmap.error);
                }

                updateSubmitButton();
            }
        });
        // Icons start hidden; the watchers reveal them as text arrives.
        passwordEditText.setImageVisibility(View.GONE);
        confirmPasswordEditText.setImageVisibility(View.GONE);
    }

    /**
     * On gaining focus in lock mode, the virtual keyboard is shown for the confirm field and given
     * its current text. Icons then flag a too-short password or a mismatch. Nothing is hidden
     * here, so an error already shown stays until a watcher changes it.
     */
    private void onConfirmFocusChange(View v, boolean hasFocus) {
        TgLogger.debug(TAG, "hasFocus = " + hasFocus);
        if (hasFocus) {
            if (StringUtils.equalsSafe("lock_bell_setting_password", startType)) {
                String text = confirmPasswordEditText.getText();
                if (null != keyboardHelper) {
                    keyboardHelper.show(confirmPasswordEditText.getId());
                    keyboardHelper.setInputText(text);
                }
            }

            // 显示srcImg
            // 获取两个文本框的内容
            String password = passwordEditText.getText();
            String confirmPassword = confirmPasswordEditText.getText();
            if (password.length() < minPasswordLength) {
                passwordEditText.setImageResource(R.mipmap.error);
                passwordEditText.setImageVisibility(View.VISIBLE);
            }
            if (!confirmPassword.equals(password)) {
                confirmPasswordEditText.setImageResource(R.mipmap.error);
                confirmPasswordEditText.setImageVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 更新提交按钮状态
     */
    private void updateSubmitButton() {
        // Both values are trimmed first, so surrounding spaces count neither toward the length nor
        // toward the match. Submit is enabled only if both are non-empty, both reach
        // minPasswordLength and they are equal.
        String password = passwordEditText.getText().trim();
        String confirmPassword = confirmPasswordEditText.getText().trim();
        if (!TextUtils.isEmpty(password) && !TextUtils.isEmpty(confirmPassword)
                && password.length() >= minPasswordLength && confirmPassword.length() >= minPasswordLength
                && password.equals(confirmPassword)) {
            LoginHelper.setTgButtonState(submitButton, true);
        } else {
            LoginHelper.setTgButtonState(submitButton, false);
        }
    }

    /**
     * Handles the submit button; the button_with_text id is accepted too. Lock mode skips the
     * letters-and-digits check and goes straight to the device path. In other modes a password
     * that fails StringUtils.containsAlphanumeric shows a toast and nothing is sent.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.login || id == R.id.button_with_text) {
            String password = passwordEditText.getText().trim();
            // Hides the virtual keyboard before the request; the keyboard exists only in lock
            // mode.
            if (null != keyboardHelper) {
                keyboardHelper.hide();
            }
            if (StringUtils.equalsSafe("lock_bell_setting_password", startType)) {
                submitLockPassword(password);
                return;
            }
            if (!StringUtils.containsAlphanumeric(password)) {
                ToastUtils.showToastResOnUi(R.string.pwd_isenandnum);
                return;

            }
            submitPassword(password);
        }
    }

    private void submitLockPassword(String password) {
        // Nothing is sent when no device info was passed. A failed request is logged and its
        // message is shown to the user.
        if (deviceItem != null) {
            // The plain password is replaced by the HMAC result, so only the derived value is
            // passed to LockBellUserHelper.
            password = encryptPassword(deviceItem.uuid, password);
            LockBellUserHelper.setPassword(deviceItem.uuid, password, new LoginHelper.LoginCallback<EmptyBean>() {
                @Override
                public void onError(int code, String message) {
                    TgLogger.debugLegacy("errorCode = " + code + ", errorInfo = " + message);
                    showToast(message);
                }

                @Override
                public void onSuccess(EmptyBean content) {
                    TgLogger.debugLegacy("content = " + content);
                    // postSuccessDialog moves to the UI thread before the dialog is built.
                    postSuccessDialog();
                }

                @Override
                public void onFinish() {
                }
            });
        }

    }

    /**
     * bind_phone wins first. Otherwise isForget chooses between changing with the stored old
     * password (type 1) and resetting with the verification code, and without isForget the account
     * is registered. Example: isForget true with isModifyPassword 2 goes to changePassword.
     */
    private void submitPassword(String password) {
        if (!StringUtils.isEmpty(startType) && startType.equals("bind_phone")) {
            loginWithBindPhone(userAccount, password, verificationCode, startBindInfo);
        } else {
            if (isForgetPassword) {
                if (1 == modifyPasswordType) {
                    // The old password comes from the pre_user_password intent extra, not from a
                    // field on this screen.
                    modifyPassword(getIntent().getStringExtra("pre_user_password"), password);
                } else {
                    changePassword(userAccount, password, verificationCode);
                }
            } else {
                registerPassword(userAccount, password, verificationCode);
            }
        }
    }

    private void postSuccessDialog() {
        ThreadUtils.runOnUiThread(() -> showSuccessDialog());
    }

    private void showSuccessDialog() {
        new CustomDialog(this).createDialog(R.layout.dialog_custom_style2).setMessage(R.string.txt_password_success)
                .setPositiveButton(R.string.sure, view -> {
                    onSuccessDialogConfirm(view);
                }).show();
    }

    /**
     * Confirming the lock-mode success dialog only empties both fields and re-evaluates the
     * button, which becomes disabled; the screen stays open for another entry.
     */
    private void onSuccessDialogConfirm(View view) {
        clearInputs();
    }

    private void clearInputs() {
        confirmPasswordEditText.setText("");
        passwordEditText.setText("");
        updateSubmitButton();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds the content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutCustomPrefs.redirectLayout(this, R.layout.activity_setpwd_register, LoginActivity.class.getSimpleName()));

        Intent intent = getIntent();
        hideActionBar();
        StatusBarUtils.setTransparentStatusBar(this);
        // All extras are read before initView, which depends on startType.
        startType = getIntent().getStringExtra("start_type");
        userAccount = intent.getStringExtra("account");
        verificationCode = intent.getStringExtra("code");
        startBindInfo = intent.getStringExtra("start_bind_info");
        if (null == startBindInfo) {
            startBindInfo = "";
        }
        if (StringUtils.equalsSafe("lock_bell_setting_password", startType)) {
            // The device is read only for lock mode; in other modes deviceItem stays null.
            deviceItem = getIntent().getParcelableExtra("ext_device_info");
        }
        modifyPasswordType = intent.getIntExtra("isModifyPassword", 0);
        isForgetPassword = intent.getBooleanExtra("isForget", false);
        initView();
    }

    /**
     * Starts the prepared intent and then closes this screen.
     */
    private void startIntentAndFinish(Intent intent, View view) {
        startActivity(intent);
        finish();
    }

    private void onBackClick(View view) {
        handleBackPressed();
    }

    /**
     * Lock mode closes at once. Other modes ask first: only the confirm button finishes the
     * activity, and cancel leaves the user here.
     */
    private void handleBackPressed() {
        if (StringUtils.equalsSafe("lock_bell_setting_password", startType)) {
            finish();
        } else {
            PermissionDialogs.showColoredDialog(SetPasswordActivity.this,
                    getString(R.string.register_dialog_tile), null,
                    getString(R.string.confirm), getString(R.string.dialog_cancel),
                    view -> onExitConfirm(view),
                    view -> ignoreClick(view),
                    ResourceUtil.getResources().getColor(R.color.drive_btn_record_selected));
        }
    }

    /**
     * Used after reset or registration. The caller's intent carries NEW_TASK and CLEAR_TASK, so
     * confirming opens LoginActivity in a fresh task and this screen finishes.
     */
    private void showResultDialog(int messageResId, Intent intent) {
        new CustomDialog(SetPasswordActivity.this).useCustomLayout()
                .setMessage(messageResId).setPositiveButton(R.string.confirm, view -> startIntentAndFinish(intent, view))
                .show();
    }

    /**
     * Keyboard output replaces the field's whole text and moves the cursor to its end. The who id
     * selects the field, and an id matching neither field is ignored.
     */
    private void onKeyboardInput(int who, String text) {
        if (who == passwordEditText.getId()) {
            passwordEditText.setText(text);
            passwordEditText.setSelection(text.length());
        } else if (who == confirmPasswordEditText.getId()) {
            confirmPasswordEditText.setText(text);
            confirmPasswordEditText.setSelection(text.length());
        }
    }

    /**
     * Registered only in lock mode, right after keyboardHelper was created.
     */
    private void onPasswordFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            String text = passwordEditText.getText();
            keyboardHelper.show(passwordEditText.getId());
            keyboardHelper.setInputText(text);
        }
    }

    private void onPasswordClick(View v) {
        String text = passwordEditText.getText();
        if (null != keyboardHelper) {
            keyboardHelper.show(passwordEditText.getId());
            keyboardHelper.setInputText(text);
        }
    }

    private void onConfirmPasswordClick(View v) {
        String text = confirmPasswordEditText.getText();
        if (null != keyboardHelper) {
            keyboardHelper.show(confirmPasswordEditText.getId());
            keyboardHelper.setInputText(text);
        }
    }

    /**
     * On success the main screen is opened through the car module and this activity finishes; an
     * error only shows its message. onFinish hides the loading indicator.
     */
    private void loginWithBindPhone(String account, String password, String authCode, String startBindInfo) {
        LoginHelper.loginByWeChat(account, password, authCode, startBindInfo, new LoginHelper.LoginCallback<LoginBean>() {
            @Override
            public void onError(int code, String message) {
                showToast(message);
            }

            @Override
            public void onSuccess(LoginBean content) {
                ModuleProvider.getCarModule().openMain(SetPasswordActivity.this);
                finish();
            }

            @Override
            public void onFinish() {
                hideLoading();
            }
        });
    }

    /**
     * Confirming this dialog goes to the main screen and closes this one.
     */
    private void showSuccessDialogWithMessage(int messageResId) {
        new CustomDialog(SetPasswordActivity.this).useCustomLayout()
                .setMessage(messageResId).setPositiveButton(R.string.confirm, view -> exitToMain(view))
                .show();
    }

    /**
     * Flips the flag, swaps the checkbox icon and applies the same transformation to both fields.
     * Afterwards each non-empty field's cursor is set to the length of its trimmed text.
     */
    private void updatePasswordVisibility() {
        isPasswordVisible = !isPasswordVisible;
        TgLogger.debug(TAG + "-log", "isCheckBox =" + isPasswordVisible);
        confirmPasswordEditText.getCheckBox().setBackgroundResource(isPasswordVisible ? R.drawable.ic_brirolin_global_icon_password_visible : R.drawable.ic_brirolin_global_icon_password_invisible);
        if (isPasswordVisible) {
            passwordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            confirmPasswordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            confirmPasswordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        if (passwordEditText.getText().trim().length() > 0) {
            passwordEditText.setSelection(passwordEditText.getText().trim().length());
        }
        if (confirmPasswordEditText.getText().trim().length() > 0) {
            confirmPasswordEditText.setSelection(confirmPasswordEditText.getText().trim().length());
        }
    }

    /**
     * Code-based reset. On success, the modify_password start type saves the new password and
     * offers a route to the main screen. Any other start type shows a dialog that leads to
     * LoginActivity in a cleared task.
     */
    private void changePassword(String account, String password, String authCode) {
        AccountApi.verifyPassword(account, password, authCode, new LoginHelper.LoginCallback<String>() {
            @Override
            public void onError(int code, String message) {
                showToast(message);
            }

            @Override
            public void onSuccess(String content) {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                if ("modify_password".equals(startType)) {
                    // Saves the field's trimmed text, the same value that was submitted.
                    LoginHelper.savePassword(passwordEditText.getText().trim());
                    showSuccessDialogWithMessage(R.string.modify_password_success);
                } else {
                    intent.setClass(SetPasswordActivity.this, LoginActivity.class);
                    showResultDialog(R.string.change_password_success, intent);
                }

            }

            @Override
            public void onFinish() {
                hideLoading();
            }
        });
    }

    /**
     * On success, confirming the dialog returns the user to LoginActivity in a cleared task; an
     * error shows its message as a toast.
     */
    private void registerPassword(String account, String password, String authCode) {
        AccountApi.register(account, password, authCode, new LoginHelper.LoginCallback<SetPasswordBean>() {
            @Override
            public void onError(int code, String message) {
                showToast(message);
            }

            @Override
            public void onSuccess(SetPasswordBean content) {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.setClass(SetPasswordActivity.this, LoginActivity.class);
                showResultDialog(R.string.register_success, intent);
            }

            @Override
            public void onFinish() {
                hideLoading();
            }

        });
    }


    /**
     * Cancel handler for the exit dialog; doing nothing keeps the user on this screen.
     */
    private static void ignoreClick(View view) {
    }

    /**
     * Opens the main screen and finishes; reached from the modify-password success dialogs.
     */
    private void exitToMain(View view) {
        ModuleProvider.getCarModule().openMain(this);
        finish();
    }

    private void onExitConfirm(View view) {
        finish();
    }

    private void onCheckBoxClick(View view) {
        updatePasswordVisibility();
    }

    /**
     * Derives the lock password from the pre_user_id preference and the device uuid using
     * SignatureUtil.hmacSha1WithKeyParts. Any exception from it returns an empty string.
     */
    private String encryptPassword(String uuid, String password) {
        int userId = PreferenceUtils.getInt(this, "pre_user_id");
        try {
            return SignatureUtil.hmacSha1WithKeyParts(password, String.valueOf(userId), uuid);
        } catch (Exception e) {
            // fall through to an empty result
        }
        return "";
    }

    /**
     * Changes the password using the old one from the intent. Success shows the dialog that leads
     * to the main screen, and an error shows its message.
     */
    private void modifyPassword(String oldPwd, String newPwd) {
        AccountApi.changePassword(oldPwd, newPwd, new LoginHelper.LoginCallback<EmptyBean>() {
            @Override
            public void onError(int code, String message) {
                showToast(message);
            }

            @Override
            public void onSuccess(EmptyBean content) {
                showSuccessDialogWithMessage(R.string.modify_password_success);
            }

            @Override
            public void onFinish() {
                hideLoading();
            }
        });
    }
}
