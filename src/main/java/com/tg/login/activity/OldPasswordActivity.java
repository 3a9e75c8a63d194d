/*
 * Lets a signed-in user confirm the current password before choosing a new one. The Next button
 * stays disabled until the field holds at least 8 characters. Tapping Next sends the trimmed text
 * to AccountApi.updatePassword, and only a success callback opens SetPasswordActivity with that
 * text and the stored username. A separate link opens RegisterActivity in its "modify_password"
 * mode instead.
 */
package com.tg.login.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;

import com.base.BaseActivity;
import com.brirolin.base.toolkit.PreferenceUtils;
import com.brirolin.base.toolkit.StatusBarUtils;
import com.tg.appcommon.android.TgLogger;
import com.tg.appcommon.android.EditTextHintHelper;
import com.tg.appcommon.android.LayoutCustomPrefs;
import com.tg.data.http.entity.EmptyBean;
import com.tg.login.R;
import com.tg.login.view.TGEditText;
import com.tg.loginex.helper.AccountApi;
import com.tg.loginex.helper.LoginHelper;
import com.widget.TGButton;

public class OldPasswordActivity extends BaseActivity {
    private TGButton nextButton;
    private TGEditText passwordEdit;

    private void verifyOldPassword() {
        // The trimmed value is captured once, so the request and the next screen both get the same
        // text without surrounding spaces.
        final String oldPassword = passwordEdit.getText().trim();
        AccountApi.updatePassword(oldPassword, new LoginHelper.LoginCallback<EmptyBean>() {
            public void onFinish() {
                TgLogger.debugLegacy("onFinish");
            }

            public void onError(int code, String msg) {
                // A failure only shows the server message as a toast and keeps the user on this
                // screen; onFinish just logs.
                OldPasswordActivity.this.showToast(msg);
            }

            public void onSuccess(EmptyBean emptyBean) {
                OldPasswordActivity.this.goToSetPassword(oldPassword);
            }
        });
    }


    private void goToSetPassword(String password) {
        Intent intent = new Intent(OldPasswordActivity.this, SetPasswordActivity.class);
        // The account comes from the "pre_username" preference rather than from this screen. The
        // entered password travels under "pre_user_password" next to the fixed isForget,
        // isModifyPassword and action flags.
        intent.putExtra("account", PreferenceUtils.getString(getBaseContext(), "pre_username"));
        intent.putExtra("isForget", true);
        intent.putExtra("isModifyPassword", 1);
        intent.putExtra("action", "FORGET");
        intent.putExtra("pre_user_password", password);
        startActivity(intent);
    }

    private void onForgetPasswordClick(View view) {
        Intent intent = new Intent();
        intent.setClass(this, RegisterActivity.class);
        intent.putExtra("start_type", "modify_password");
        intent.putExtra("account", PreferenceUtils.getString(this, "pre_username"));
        startActivity(intent);
    }

    private void onNextClick(View v) {
        verifyOldPassword();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView adds content, so
        // this call must stay above the next line.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutCustomPrefs.redirectLayout(this, R.layout.activity_modifypwd, LoginActivity.class.getSimpleName()));
        hideActionBar();
        StatusBarUtils.setTransparentStatusBar(this);
        initView();
    }

    @SuppressLint("WrongViewCast")
    @Override
    protected void initView() {
        setClickBack(null);
        findViewById(R.id.text_forgetpw).setOnClickListener(this::onForgetPasswordClick);
        passwordEdit = findViewById(R.id.edt_password);

        passwordEdit.setTypeface(EditTextHintHelper.getDinMediumTypeface());
        passwordEdit.applyDefaultFilter();
        passwordEdit.addTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: 7 characters keep Next disabled and 8 enable it. The raw length is
                // counted here, including any spaces that verifyOldPassword later trims.
                if (s.length() > 0) {
                    setNextEnabled(s.length() > 7);
                } else {
                    setNextEnabled(false);
                }
            }
        });

        nextButton = findViewById(R.id.btn_old_next);
        nextButton.setOnClickListener(this::onNextClick);


        // This runs after nextButton is assigned, because setNextEnabled hands that field to
        // LoginHelper. It starts the button disabled to match the empty field.
        setNextEnabled(false);

    }

    private void setNextEnabled(boolean enable) {
        LoginHelper.setTgButtonState(nextButton, enable);
    }

}
