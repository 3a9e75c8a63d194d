/*
 * Collects a new lock bell password twice through an on-screen virtual keyboard, signs it and
 * sends it for the device's uuid. The "start_type" extra picks the layout, the title for the
 * forgot-password case, and the action after success or back: the add-device flow opens the
 * add-device page, and other flows finish with a toast. Both fields' text watchers keep tick and
 * error icons in step with the length and match rules. `updateLoginButtonState` enables submit
 * only when both trimmed entries are at least `passwordMinLength` long and equal. Text reaches the
 * fields only through `onKeyboardInput`, because the system soft keyboard is disabled for both.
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
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.base.BaseActivity;
import com.zaldefen.view.VirtualKeyboardController;
import com.brirolin.base.toolkit.PreferenceUtils;
import com.brirolin.base.toolkit.StatusBarUtils;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.ThreadUtils;
import com.tg.appcommon.android.EditTextHintHelper;
import com.tg.appcommon.android.LayoutCustomPrefs;
import com.tg.appcommon.android.SignatureUtil;
import com.tg.appcommon.android.TgLogger;
import com.tg.appcommon.android.ToastUtils;
import com.tg.appcommon.router.ModuleProvider;
import com.tg.data.bean.DeviceItem;
import com.tg.data.http.entity.EmptyBean;
import com.tg.login.R;
import com.tg.login.view.TGEditText;
import com.tg.loginex.helper.LockBellUserHelper;
import com.tg.loginex.helper.LoginHelper;
import com.widget.TGButton;

public class LockBellSetPasswordActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = LockBellSetPasswordActivity.class.getSimpleName();
    private String areaCode;
    private String account;
    private String startType;
    private TGEditText passwordEdit, confirmEdit;
    private DeviceItem deviceItem;
    VirtualKeyboardController virtualKeyboard;
    /**
     * Reset to `MIN_PASSWORD_LENGTH` in `initView`. All length checks in the watchers, focus
     * handler and button state read this field.
     */
    private int passwordMinLength = 8;

    private static final int MIN_PASSWORD_LENGTH = 6;
    private static final int MAX_PASSWORD_LENGTH = 8;
    /**
     * 密码明文和暗文的转换标记
     */
    private boolean isPasswordVisible = false;

    private TGButton loginButton;

    private String startBindInfo = "";
    private String wifiUuid;

    private void togglePasswordVisibility() {
        isPasswordVisible = !isPasswordVisible;
        TgLogger.debug(TAG + "-log", "isCheckBox =" + isPasswordVisible);
        // Only the confirm field's checkbox icon changes, but both fields switch between plain and
        // masked text together.
        this.confirmEdit.getCheckBox().setBackgroundResource(isPasswordVisible ?
                R.drawable.ic_brirolin_global_icon_password_visible : R.drawable.ic_brirolin_global_icon_password_invisible);
        if (isPasswordVisible) {
            this.passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            this.confirmEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            this.passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            this.confirmEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }

        // The cursor is put at the trimmed length, so if the text ends in spaces it lands before
        // them.
        if (passwordEdit.getText().trim().length() > 0) {
            this.passwordEdit.setSelection(this.passwordEdit.getText().trim().length());
        }
        if (confirmEdit.getText().trim().length() > 0) {
            this.confirmEdit.setSelection(this.confirmEdit.getText().trim().length());
        }
    }

    @Override
    protected void initView() {
        // The same layout serves forgot-password, so only the title changes here.
        if (StringUtils.equalsSafe("lock_bell_forget_password",startType)) {
            TextView titleView = findViewById(R.id.tv_title);
            titleView.setText(R.string.forget_pwd);
        }
        setClickBack(this::onBackClick);

        loginButton = findViewById(R.id.login);
        passwordEdit = findViewById(R.id.editText);
        confirmEdit = findViewById(R.id.editText2);
        passwordEdit.setTypeface(EditTextHintHelper.getDinBlackItalicTypeface());
        confirmEdit.setTypeface(EditTextHintHelper.getDinBlackItalicTypeface());

        confirmEdit.setCheckBoxClickListener(this::onCheckBoxClick); //密码暗文显示

        // The minimum is 6 and the input filter caps entries at 8, so accepted lengths run from 6
        // to 8 characters.
        passwordMinLength = MIN_PASSWORD_LENGTH;
        passwordEdit.setHint(R.string.txt_input_num6);
        passwordEdit.setInputType(16);
        confirmEdit.setInputType(16);
        passwordEdit.setLetterOrDigitFilterSymbolsLength(MAX_PASSWORD_LENGTH);
        confirmEdit.setLetterOrDigitFilterSymbolsLength(MAX_PASSWORD_LENGTH);

        // Created here before any focus or click listener is registered, which is why
        // `onPasswordFocusChange` can use it without a null check.
        if (virtualKeyboard == null) {
            virtualKeyboard = new VirtualKeyboardController();
        }
        virtualKeyboard.attach(this, findViewById(R.id.virtual_keyboardView), this::onKeyboardInput);
        virtualKeyboard.bindBackButton();
        // With soft input disabled, the virtual keyboard is the only input path. Its callback
        // `onKeyboardInput` writes the full text into whichever field id it was shown for.
        this.virtualKeyboard.disableSoftInput(this, this.passwordEdit.getEditText());
        this.virtualKeyboard.disableSoftInput(this, this.confirmEdit.getEditText());
        passwordEdit.setOnFocusChangeListener(this::onPasswordFocusChange);
        passwordEdit.setOnClickListener(this::onPasswordClick);
        loginButton.setOnClickListener(this);
        // Run once before any typing, so the button starts disabled for the empty fields.
        updateLoginButtonState();
        passwordEdit.addTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                String confirmString = confirmEdit.getText();
                TgLogger.debug(TAG, "s = " + text + ",.text = " + confirmString);
                // The password field shows its icon once it reaches the minimum length. The
                // branches below decide the icon's image and the confirm field's state.
                passwordEdit.setImageVisibility(text.length() >= passwordMinLength ? View.VISIBLE : View.GONE);
                // When both fields are empty, all icons are cleared so an untouched form shows no
                // errors.
                if (StringUtils.isEmpty(text) && StringUtils.isEmpty(confirmString)) {
                    passwordEdit.setImageVisibility(View.GONE);
                    confirmEdit.setImageVisibility(View.GONE);
                    updateLoginButtonState();
                    return;
                }
                // A long-enough password gets a tick, and the confirm icon shows whether it
                // matches. For example, "123456" against "12345" gives a tick on the password and
                // an error on the confirm field.
                if (text.length() >= passwordMinLength) {
                    passwordEdit.setImageResource(R.mipmap.right);
                    passwordEdit.setImageVisibility(View.VISIBLE);
                    if (text.equals(confirmString)) {
                        confirmEdit.setImageResource(R.mipmap.right);
                    } else {
                        confirmEdit.setImageResource(R.mipmap.error);
                    }
                    confirmEdit.setImageVisibility(View.VISIBLE);
                    updateLoginButtonState();
                    return;
                }
                // If the password is too short, a non-empty confirm entry is marked wrong, since
                // it cannot be valid yet.
                if (!StringUtils.isEmpty(confirmString)) {
                    confirmEdit.setImageResource(R.mipmap.error);
                }
                updateLoginButtonState();
            }

        });

        confirmEdit.setOnFocusChangeListener(this::onConfirmFocusChange);
        confirmEdit.setOnClickListener(this::onConfirmClick);

        confirmEdit.addTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String confirmString = s.toString();
                String text = passwordEdit.getText();
                TgLogger.debug(TAG, "s = " + confirmString + ",.text = " + text);
                // The password icon is set before the empty check as well. The repeat check below
                // covers the path where both icons become visible.
                if (text.length() < passwordMinLength) {
                    passwordEdit.setImageResource(R.mipmap.error);
                }
                if (StringUtils.isEmpty(confirmString) && StringUtils.isEmpty(text)) {
                    passwordEdit.setImageVisibility(View.GONE);
                    confirmEdit.setImageVisibility(View.GONE);
                    updateLoginButtonState();
                    return;
                }
                passwordEdit.setImageVisibility(View.VISIBLE);
                confirmEdit.setImageVisibility(View.VISIBLE);
                // The checks run in order: a short password is an error first, then a match ticks
                // both, and otherwise only the confirm field is an error.
                if (text.length() < passwordMinLength) {
                    passwordEdit.setImageResource(R.mipmap.error);
                } else if (text.equals(confirmString)) {
                    passwordEdit.setImageResource(R.mipmap.right);
                    confirmEdit.setImageResource(R.mipmap.right);
                } else {
                    confirmEdit.setImageResource(R.mipmap.error);
                }
                // Checked last so it overrides the earlier choice. For example, password "1234"
                // and confirm "1234" match but are both shorter than 6, so both show errors.
                if (confirmString.length() < passwordMinLength) {
                    confirmEdit.setImageResource(R.mipmap.error);
                }
                updateLoginButtonState();
            }

        });

        // Icons start hidden. The watchers show them only after the user types.
        this.passwordEdit.setImageVisibility(View.GONE);
        this.confirmEdit.setImageVisibility(View.GONE);

    }

    @Override
    protected void onCreate(@Nullable Bundle icicle) {
        super.onCreate(icicle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Intent intent = getIntent();
        // `startType` is read before `setContentView` because it selects the layout, and before
        // `initView`, which reads it for the title.
        startType = getIntent().getStringExtra("start_type");
        if (StringUtils.equalsSafe("lock_bell_add_device_password", startType)) {
            setContentView(LayoutCustomPrefs.redirectLayout(this, R.layout.activity_add_loclbell_setpwd, LoginActivity.class.getSimpleName()));
        } else {
            setContentView(LayoutCustomPrefs.redirectLayout(this, R.layout.activity_loclbell_setpwd_register, LoginActivity.class.getSimpleName()));
        }
        hideActionBar();
        StatusBarUtils.setTransparentStatusBar(this);
        account = intent.getStringExtra("account");
        areaCode = intent.getStringExtra("code");
        wifiUuid = intent.getStringExtra("wifi_uuid");
        // Normalised to an empty string so later string use never sees null.
        startBindInfo = intent.getStringExtra("start_bind_info");
        if (startBindInfo == null) {
            startBindInfo = "";
        }
        // When present, the device item's uuid is used in preference to `wifiUuid` in
        // `submitPassword`.
        deviceItem = getIntent().getParcelableExtra("ext_device_info");
        initView();
    }

    /**
     * 提交登录
     */
    private void onSubmit() {
        // Trimmed here, matching the trimmed comparison that enabled the button.
        String password = this.passwordEdit.getText().trim();
        if (this.virtualKeyboard != null) {
            this.virtualKeyboard.hide();
        }
        submitPassword(password);
    }

    private void submitPassword(String password) {
        String uuid;
        // The device item's uuid wins over `wifiUuid`. If neither is set, the method returns
        // without a request, after the keyboard has already been hidden.
        if (deviceItem != null) {
            uuid = deviceItem.uuid;
        } else {
            uuid = wifiUuid;
        }
        if (StringUtils.isEmpty(uuid)) {
            return;
        }
        // Only the signed value goes to `setPassword`; the plain password is not passed on.
        LockBellUserHelper.setPassword(uuid, encryptPassword(uuid, password), new LoginHelper.LoginCallback<EmptyBean>() {
            @Override
            public void onSuccess(EmptyBean content) {
                TgLogger.debugLegacy("content = " + content);
                onPasswordSetSuccess();
            }

            @Override
            public void onError(int code, String message) {
                TgLogger.debugLegacy("errorCode = " + code + ", errorInfo = " + message);
                // On error only a generic failure toast is shown, and the user stays on the screen
                // to retry.
                ToastUtils.showToastResOnUi(R.string.camera_send_failed);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * 用用户 id 对密码签名，失败时返回空串
     *
     * @param uuid     设备的 uuid
     * @param password 密码
     */
    private String encryptPassword(String uuid, String password) {
        // The stored user id, as text, and the device uuid are passed together with the password
        // to `SignatureUtil.hmacSha1WithKeyParts`.
        int userId = PreferenceUtils.getInt(this, "pre_user_id");
        try {
            return SignatureUtil.hmacSha1WithKeyParts(password, String.valueOf(userId), uuid);
        } catch (Exception e) {
            // Ignore
        }
        return "";
    }

    /**
     * Forwards the account, device item and several of this screen's own intent extras to the
     * success screen, then closes this one.
     */
    private void openSuccessPage() {
        Intent intent = new Intent();
        intent.setClass(this, LockBellSetPasswordSuccessActivity.class);
        intent.putExtra("account", account);
        intent.putExtra("ext_device_info", deviceItem);
        intent.putExtra("start_type", "lock_bell_setting_password");
        intent.putExtra("pre_user_password", getIntent().getStringExtra("pre_user_password"));
        intent.putExtra("start_bind_info", getIntent().getStringExtra("start_bind_info"));
        intent.putExtra("isModifyPassword", getIntent().getIntExtra("isModifyPassword", 0));
        startActivity(intent);
        this.finish();
    }


    /**
     * 两次输入一致且长度足够时才可提交
     */
    private void updateLoginButtonState() {
        String password = this.passwordEdit.getText().trim();
        String confirmPassword = this.confirmEdit.getText().trim();
        // Any failed rule disables the button. For example, "123456" and "123457" have the same
        // length but differ, so the button stays off.
        if (TextUtils.isEmpty(password) || TextUtils.isEmpty(confirmPassword) || password.length() < passwordMinLength || confirmPassword.length() < passwordMinLength || !password.equals(confirmPassword)) {
            LoginHelper.setTgButtonState(loginButton, false);
        } else {
            LoginHelper.setTgButtonState(loginButton, true);
        }
    }



    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Accepts either the login button or a view with id `button_with_text`, and both submit
        // the same way.
        if (id == R.id.login || id == R.id.button_with_text) {
            onSubmit();
        }
    }

    private void onPasswordSetSuccess() {

        // Runs on the UI thread so navigation and the toast do not depend on which thread
        // delivered the success callback.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The add-device flow moves on to the add-device page and leaves this activity
                // open. Other flows close the screen and confirm with a toast.
                if (StringUtils.equalsSafe("lock_bell_add_device_password", startType)) {
                    ModuleProvider.getCarModule().openAddDevicePage(LockBellSetPasswordActivity.this);
                } else {
                    finish();
                    ToastUtils.showToastResOnUi(R.string.modify_password_success);
                }
            }
        });
    }

    private void handleBackPressed(){
        // Going back in the add-device flow still returns to the add-device page before this
        // screen closes.
        if (StringUtils.equalsSafe("lock_bell_add_device_password", startType)) {
            ModuleProvider.getCarModule().openAddDevicePage(LockBellSetPasswordActivity.this);
        }
        finish();
    }

    private void onKeyboardInput(int inputId, String text) {
        // The keyboard reports which field it was shown for by view id, and text is routed to that
        // field with the cursor at the end.
        if (inputId == passwordEdit.getId()) {
            passwordEdit.setText(text);
            passwordEdit.setSelection(text.length());
        } else if (inputId == confirmEdit.getId()) {
            confirmEdit.setText(text);
            confirmEdit.setSelection(text.length());
        }
    }

    private void onBackClick(View view) {
        handleBackPressed();
    }


    private void onCheckBoxClick(View view) {
        togglePasswordVisibility();
    }

    private void onPasswordFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            String password = passwordEdit.getText();
            // Passes the current text so the keyboard continues from what is already entered.
            virtualKeyboard.show(passwordEdit.getId());
            virtualKeyboard.setInputText(password);
        }
    }
    private void onConfirmFocusChange(View v, boolean hasFocus) {
        TgLogger.debug(TAG, "hasFocus = " + hasFocus);
        if (hasFocus) {
            String confirmPassword = confirmEdit.getText();
            if (virtualKeyboard != null) {
                virtualKeyboard.show(confirmEdit.getId());
                virtualKeyboard.setInputText(confirmPassword);
            }
            String password = passwordEdit.getText();
            String confirmString = confirmEdit.getText();
            // Moving to the confirm field flags a too-short password or a mismatch right away,
            // before the user types there.
            if (password.length() < passwordMinLength) {
                passwordEdit.setImageResource(R.mipmap.error);
                passwordEdit.setImageVisibility(View.VISIBLE);
            }
            if (!confirmString.equals(password)) {
                confirmEdit.setImageResource(R.mipmap.error);
                confirmEdit.setImageVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * Click handlers repeat the focus logic so the keyboard reopens when an already-focused field
     * is tapped again.
     */
    private void onPasswordClick(View v) {
        String password = passwordEdit.getText();
        if (virtualKeyboard != null) {
            virtualKeyboard.show(passwordEdit.getId());
            virtualKeyboard.setInputText(password);
        }
    }

    private void onConfirmClick(View v) {
        String confirmPassword = confirmEdit.getText();
        if (virtualKeyboard != null) {
            virtualKeyboard.show(confirmEdit.getId());
            virtualKeyboard.setInputText(confirmPassword);
        }
    }

}
