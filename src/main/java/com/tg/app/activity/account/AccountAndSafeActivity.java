/*
 * Shows the account screen: the stored nickname, plus rows that open the nickname editor, the
 * password change flow and an "other account" web page. The nickname is read from preferences
 * under "pre_user_nick_name" in initView and again in onResume. ChangeNickNameActivity writes that
 * same key, so a changed name appears when the user comes back. The other-account row is hidden
 * unless the locale is Simplified Chinese.
 */
package com.tg.app.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.base.BaseActivity;
import com.brirolin.base.toolkit.PreferenceUtils;
import com.brirolin.base.toolkit.StringUtils;
import com.tg.app.R;
import com.tg.app.activity.CloudServiceActivity;
import com.tg.app.helper.GlobalConfigHelper;
import com.tg.app.util.CloudServiceLauncher;
import com.tg.appcommon.android.LocaleUtil;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.login.activity.OldPasswordActivity;

public class AccountAndSafeActivity extends BaseActivity implements View.OnClickListener {

    private TextView accountNameText;

    @Override
    protected void initView() {
        RelativeLayout myToolBar = findViewById(R.id.toolbar);
        ImageButton mBackBtn = myToolBar.findViewById(R.id.back_toolbar);
        TextView mTitleView = myToolBar.findViewById(R.id.device_name);

        RelativeLayout accNameLayout = findViewById(R.id.account);
        accountNameText = accNameLayout.findViewById(R.id.account_text);
        // This key is the one ChangeNickNameActivity writes after a successful change.
        String nickName = PreferenceUtils.getString(this, "pre_user_nick_name");
        accountNameText.setText(nickName);
        RelativeLayout changePswLayout = findViewById(R.id.change_password);
        mTitleView.setText(R.string.account_info);
        mBackBtn.setOnClickListener(this);
        changePswLayout.setOnClickListener(this);
        accNameLayout.setOnClickListener(this);

        findViewById(R.id.other_account).setOnClickListener(this);

        modifyToolBar();

        // The row's click listener is still attached, but a GONE view cannot be tapped, so only
        // Simplified Chinese users reach the other-account page.
        if (!LocaleUtil.isSimplifiedChinese(this)) {
            findViewById(R.id.other_account).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.account) {
            startActivity(new Intent(this, ChangeNickNameActivity.class));

        } else if (v.getId() == R.id.change_password) {
            startActivity(new Intent(this, OldPasswordActivity.class));
        } else if (v.getId() == R.id.other_account) {

            // The web page gets a DeviceSettingsInfo with deviceID set to 0L under
            // "settings_ext_device_info", so the page is not tied to a real device ID.
            Intent intent = new Intent(this, CloudServiceActivity.class);
            DeviceSettingsInfo settinsInfo = new DeviceSettingsInfo();
            settinsInfo.deviceID = 0L;
            intent.putExtra("settings_ext_device_info", settinsInfo);
            String accountUrl = GlobalConfigHelper.getInstance().getSettingsAccount();
            // When the config URL is empty or missing, the fixed hash route
            // "#/pages/settings/account?" is used instead.
            CloudServiceLauncher.launchWebPage(this, intent, StringUtils.isEmpty(accountUrl) ? "#/pages/settings/account?" : accountUrl, getResources().getString(R.string.other_account), 0);
        } else if (v.getId() == R.id.back_toolbar) {
            finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_account_safe);
        hideActionBar();
        initView();
    }

    @Override
    protected void onResume() {
        // The nickname is read again on every resume so an edit made in ChangeNickNameActivity
        // shows after returning.
        String nickName = PreferenceUtils.getString(this, "pre_user_nick_name");
        accountNameText.setText(nickName);
        super.onResume();
    }
}
