/*
 * Shows the installed app version, checks the server for a newer one, and links to the legal pages
 * and the about and contact web pages. On create, initView binds the views and then
 * checkAppVersion asks UpgradeManager for the latest version. The callback passes the result to
 * showVersionStatus, which styles the version tip and may open the upgrade dialog or show a toast.
 * Tapping the version row either runs the check again or opens the app market. Which of the two
 * happens depends on the same isLoggedIn flag that also hides the about and contact rows.
 */
package com.tg.app.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.appbase.custom.base.AppVersionBean;
import com.base.BaseActivity;
import com.zaldefen.view.SettingItemTextView;
import com.brirolin.base.toolkit.ActivityUtils;
import com.brirolin.module.upgrade.UpgradeCallback;
import com.brirolin.module.upgrade.UpgradeManager;
import com.tg.app.R;
import com.tg.app.helper.GlobalConfigHelper;
import com.tg.app.helper.DeviceIntentHelper;
import com.tg.app.util.CloudServiceLauncher;
import com.tg.appcommon.android.ResourceUtil;

import com.tg.appcommon.router.ModuleProvider;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

    private String versionName;
    private TextView versionTips;
    private SettingItemTextView contactUsItem;
    private SettingItemTextView aboutMeItem;
    private SettingItemTextView policyItem;
    private SettingItemTextView agreementItem;

    /**
     * Upgrade is needed only when the installed version code is strictly lower than the server's
     * version_no. For example, installed 120 and server 121 gives the "new" styling, while 121 and
     * 121 goes to the latest branch.
     */
    private void showVersionStatus(AppVersionBean appVersionBean) {
        boolean needUpgrade = ActivityUtils.getVersionCode(getBaseContext()) < appVersionBean.getVersion_no();
        if (needUpgrade) {
            versionTips.setText(R.string.newtip);
            versionTips.setTextColor(getResources().getColor(R.color.white));
            versionTips.setBackgroundResource(R.drawable.shape_about_version_new);
            // The upgrade dialog appears only when the module reports not logged in. Otherwise
            // only the tip's styling changes.
            if (!ModuleProvider.getCarModule().isLoggedIn()) {
                UpgradeManager.showUpgradeDialog(this, appVersionBean);
            }
        } else {
            String lastest = getString(R.string.about_version_lastest);
            versionTips.setTextColor(getResources().getColor(R.color.about_version_normal_color));
            versionTips.setBackgroundColor(getResources().getColor(R.color.white));
            versionTips.setText(lastest);

            // This toast also fires on every screen open, because onCreate runs the check, not
            // only when the user taps the version row.
            showToast(lastest);
        }
    }

    @Override
    protected void initView() {

        // versionTips must be bound before checkAppVersion's callback reaches showVersionStatus.
        // onCreate keeps that order.
        versionTips = findViewById(R.id.tv_about_version_tips);
        View backBtn = findViewById(R.id.back_toolbar);
        backBtn.setOnClickListener(this);
        TextView titleView = findViewById(R.id.device_name);
        View cloudSettings = findViewById(R.id.rl_about_layout);
        cloudSettings.setOnClickListener(this);
        // The app name is inserted into the about_title format string.
        titleView.setText(String.format(getString(R.string.about_title), getString(R.string.app_name)));

        TextView aboutTv = findViewById(R.id.tv_about_version);
        versionName = ActivityUtils.getVersionName(this);
        aboutTv.setText(String.format(getString(R.string.about_version), versionName));

        contactUsItem = findViewById(R.id.contact_us);
        contactUsItem.setOnClickListener(this);

        aboutMeItem = findViewById(R.id.about_me);
        aboutMeItem.setOnClickListener(this);

        policyItem = findViewById(R.id.policytv);
        policyItem.setOnClickListener(this);
        agreementItem = findViewById(R.id.agreementtv);
        agreementItem.setOnClickListener(this);

        // A row is shown only when both its global config flag and isLoggedIn are true. If either
        // is false the row is GONE, so it takes no space.
        setAboutMeVisible(GlobalConfigHelper.getInstance().isShowAboutUs() && ModuleProvider.getCarModule().isLoggedIn());
        setContactUsVisible(GlobalConfigHelper.getInstance().isShowContactUs() && ModuleProvider.getCarModule().isLoggedIn());

        modifyToolBar();

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_toolbar) {
            finish();
        } else if (id == R.id.rl_about_layout) {
            // The same isLoggedIn check that gates the upgrade dialog chooses here between
            // re-running the version check and opening the app market.
            if (!ModuleProvider.getCarModule().isLoggedIn()) {
                checkAppVersion();
            } else {
                ActivityUtils.openAppMarket(getBaseContext());
            }
        } else if (id == R.id.agreementtv) {
            // The helper is given 1 for the agreement row and 0 for the policy row.
            DeviceIntentHelper.openPrivacyOrAgreement(this, 1);
        } else if (id == R.id.policytv) {
            DeviceIntentHelper.openPrivacyOrAgreement(this, 0);

        } else if (id == R.id.about_me) {
            openIcamPage();
        } else if (id == R.id.contact_us) {
            openContactUs();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_about);
        // initView runs before checkAppVersion so the views used by the async callback already
        // exist.
        initView();
        hideActionBar();
        checkAppVersion();
    }

    private void setContactUsVisible(boolean b) {
        contactUsItem.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    private void openContactUs() {
        // The link comes from global config and the page title from resources. The last argument 0
        // matches the other web page launches in these screens.
        CloudServiceLauncher.launchWebPage(this, new Intent(), GlobalConfigHelper.getInstance().getContactUsLink(), ResourceUtil.getString(R.string.about_contactus), 0);
    }

    private void setAboutMeVisible(boolean b) {
        aboutMeItem.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    private void checkAppVersion() {
        UpgradeManager.requestUpgrade(new UpgradeCallback() {
            @Override
            public void onSuccess(AppVersionBean appVersionBean) {
                // A null result is ignored, so the tip keeps its layout text. A failure shows the
                // server's message as a toast.
                if (appVersionBean != null) {
                    showVersionStatus(appVersionBean);
                }
            }

            @Override
            public void onFailed(String msg) {
                showToast(msg);
            }
        });
    }


    private void openIcamPage() {
        Intent intent = new Intent();
        CloudServiceLauncher.launchWebPage(this, intent, GlobalConfigHelper.getInstance().getAboutUsLink(), ResourceUtil.getString(R.string.about_icam), 0);
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }
}
