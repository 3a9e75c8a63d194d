/*
 * Login screen that first tries an automatic login and otherwise waits for the user. onCreate
 * reads the last login channel and restarts a Line, Facebook or Google login for result, or
 * replays a stored account and password. The social providers report back through
 * onActivityResult, and the activity finishes with RESULT_OK when a login completes.
 * autoLoginStarted links onCreate to onResume: only when no automatic login was launched and the
 * protocol is accepted does onResume post a clipboard share-code check. On each resume it also
 * fetches an emergency notice, which appears in a marquee a second later. The back key is
 * swallowed, so the screen is left only by logging in or through the account button.
 */
package com.tg.login.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.base.BaseActivity;
import com.zaldefen.view.MoreClickView;
import com.brirolin.base.toolkit.PreferenceUtils;
import com.brirolin.base.toolkit.StatusBarUtils;
import com.brirolin.module.share.ShareCodeManager;
import com.tg.appcommon.android.TgLogger;
import com.tg.appcommon.android.WebPageHelper;
import com.tg.appcommon.android.ToastUtils;
import com.tg.appcommon.android.ResourceUtil;
import com.tg.appcommon.router.ServiceRouter;
import com.tg.appcommon.router.ModuleProvider;
import com.tg.data.http.entity.LoginBean;
import com.tg.login.R;
import com.tg.loginex.helper.ProtocolHelper;
import com.tg.loginex.helper.LoginHelper;
import com.tg.push.TGPushUtils;
import com.widget.MarqueeAlertView;

import app.notice.EmergencyNoticeManager;

import services.DevToolsService;
import modules.CarModule;

import com.brirolin.module.login.facebook.FacebookLoginProxy;
import com.brirolin.module.login.google.GoogleLoginHelper;
import com.brirolin.module.login.line.LineLoginProxy;

public class OverSeaLoginActivity extends BaseActivity {
    private static final int REQUEST_CODE_FACEBOOK = 8000 ^ 1;
    private static final String LOG_TAG = "OverSeaLoginActivityTAG"; //$NON-NLS-1$
    private final ProtocolHelper protocolHelper = new ProtocolHelper();
    /**
     * loadLoginState is called in onCreate before the stored account and password are read for
     * auto login.
     */
    private final LoginHelper accountManager = new LoginHelper();
    private CheckBox protocolCheckBox;

    private MarqueeAlertView alertView;
    /**
     * Set before any automatic login is launched in onCreate. onResume, which runs afterwards,
     * reads it to skip the delayed clipboard check.
     */
    private boolean autoLoginStarted = false;
    /**
     * Carries only the delayed clipboard check from onResume. onDestroy empties its queue so that
     * check cannot run after destruction.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final int REQUEST_CODE_GOOGLE = 8000 ^ 2;

    private void onLineLoginClick(View v) {
        // Each social entry point refuses to start until the protocol checkbox is ticked and shows
        // a toast instead.
        if (!protocolCheckBox.isChecked()) {
            ToastUtils.showToastResOnUi(R.string.protocol_disagree);
            return;
        }
        LineLoginProxy.startLineLogin(this, REQUEST_CODE_LINE);
    }

    private static final int REQUEST_CODE_LINE = 8000 ^ 3;

    private void loginWithAccount(String account, String password, boolean showLoading) {
        if (showLoading) {
            showLoading(getString(R.string.loging));
        }
        accountManager.loginByPassword(account, password, new LoginHelper.LoginCallback<LoginBean>() {
            @Override
            public void onFinish() {
                hideLoading();
            }

            @Override
            public void onError(int errorCode, String errorInfo) {
                TgLogger.infoWithProcess(LOG_TAG, "[login] onError: errorCode = " + errorCode); //$NON-NLS-1$
                TgLogger.infoWithProcess(LOG_TAG, "[login] onError: errorInfo = " + errorInfo); //$NON-NLS-1$
                // Example with code 5: errorInfo "[Error] x" shows the generic tip followed by "
                // [5]\n[Error] x". Any other non-empty text is shown as is. Empty or null text
                // shows the tip followed by " [5]".
                if (!TextUtils.isEmpty(errorInfo)) {
                    if (errorInfo.startsWith("[Error]")) {
                        ToastUtils.showToastTextOnUi(getString(R.string.login_error_tips_all) + " [" + errorCode + "]\n" + errorInfo);
                    } else {
                        ToastUtils.showToastTextOnUi(errorInfo);
                    }
                } else {
                    ToastUtils.showToastTextOnUi(getString(R.string.login_error_tips_all) + " [" + errorCode + "]");
                }
            }

            @Override
            public void onSuccess(LoginBean loginBean) {
                final CarModule router = ModuleProvider.getCarModule();
                // If the launching intent carries a push message, its extras are forwarded to the
                // next screen; otherwise the main screen opens. Either way RESULT_OK tells a
                // caller of startForResult that login completed.
                if (TGPushUtils.isIntentContainsVivoMessage(getIntent())) {
                    TgLogger.infoWithProcess(LOG_TAG, "[login] onSuccess: go with extra"); //$NON-NLS-1$
                    router.openWithExtras(OverSeaLoginActivity.this, getIntent().getExtras());
                } else {
                    TgLogger.infoWithProcess(LOG_TAG, "[login] onSuccess: go "); //$NON-NLS-1$
                    router.openMain(OverSeaLoginActivity.this);
                }
                OverSeaLoginActivity.this.setResult(RESULT_OK);
                OverSeaLoginActivity.this.finish();
            }
        });

    }

    private SpannableString buildRegisterText() {

        String prompt = ResourceUtil.getString(com.module.appcommon.R.string.sign_up_but_no_account);
        String linkText = ResourceUtil.getString(com.module.appcommon.R.string.create_a_new_account);
        // A single space joins the two parts. That is why a match of linkText normally sits at
        // index prompt.length() + 1, which is greater than 0.
        String content = prompt + " " + linkText;

        SpannableString value = new SpannableString(content);
        // The link span is added only when linkText is found past position 0. It marks the first
        // match of linkText, so it lands inside prompt if prompt contains linkText.
        int index = content.indexOf(linkText);
        if (index > 0) {
            // Both spans cover the same range: the first makes it tappable and the second colors
            // it.
            value.setSpan(new RegisterLinkSpan(this), index, index + linkText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            value.setSpan(new ForegroundColorSpan(ResourceUtil.getResources().getColor(com.module.appcommon.R.color.global_customize_fixed_color_link)), index, index + linkText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return value;
    }

    private void onGoogleLoginClick(View v) {
        if (!protocolCheckBox.isChecked()) {
            ToastUtils.showToastResOnUi(R.string.protocol_disagree);
            return;
        }
        GoogleLoginHelper.startLoginForResult(this, REQUEST_CODE_GOOGLE);
    }

    private void subscribeAlertMessage() {
        if (alertView != null) {
            // alertView is looked up in onCreate, which runs before onResume. The fetched text
            // goes to scheduleAlertMessage, which shows it one second later.
            EmergencyNoticeManager.fetchNotice(this, this::scheduleAlertMessage);
        }
    }

    private void onDevToolsMoreClick(int clickCount, boolean overClickTime) {
        // Only reacts once MoreClickView reports overClickTime, and clickCount is not used. The
        // router may have no DevToolsService, in which case nothing opens.
        if (overClickTime) {
            DevToolsService component = ServiceRouter.getInstance().getComponent(DevToolsService.class);
            if (component != null) {
                component.openDevTools(this);
            }
        }
    }

    private void onFacebookLoginClick(View v) {
        if (!protocolCheckBox.isChecked()) {
            ToastUtils.showToastResOnUi(R.string.protocol_disagree);
            return;
        }
        FacebookLoginProxy.startLoginActivity(this, REQUEST_CODE_FACEBOOK);
    }

    private void showAlertMessage(String message) {
        // This runs from a delayed post on alertView that onDestroy does not cancel, so it checks
        // again that the activity is still alive.
        if (!isDestroyed() && !isFinishing()) {
            if (alertView != null) {
                int statusBarHeight = StatusBarUtils.getStatusBarHeight();
                // The transparent status bar lets content reach the top edge, so the alert is
                // pushed down by the status bar height.
                alertView.setTopMargin(statusBarHeight);
                alertView.setAlertText(message);
                alertView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void onAccountButtonClick(View v) {
        // Hands control back to the caller with RESULT_CANCELED instead of logging in here.
        setResult(RESULT_CANCELED);
        finish();
    }

    public static void startForResult(Activity context, int requestCode) {
        // The caller receives RESULT_OK under its own requestCode only after a password or social
        // login completes.
        context.startActivityForResult(new Intent(context, OverSeaLoginActivity.class), requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The three providers are handled the same way. On RESULT_OK the agreement flag is stored
        // asynchronously, since the checkbox had to be ticked to start, and the screen finishes
        // with RESULT_OK. Any other result only logs and keeps the screen open. Unknown request
        // codes are left to super.
        if (requestCode == REQUEST_CODE_FACEBOOK) {
            // facebook
            if (resultCode == RESULT_OK) {
                TgLogger.infoWithProcess(LOG_TAG, "onActivityResult: login success !"); //$NON-NLS-1$
                PreferenceUtils.putBooleanAsync(this, "pre_protocol_agree", true);
                setResult(RESULT_OK);
                finish();
            } else {
                TgLogger.infoWithProcess(LOG_TAG, "onActivityResult: login NOT success !"); //$NON-NLS-1$
            }
        } else if (requestCode == REQUEST_CODE_GOOGLE) {
            // google
            if (resultCode == RESULT_OK) {
                TgLogger.infoWithProcess(LOG_TAG, "onActivityResult: login success !"); //$NON-NLS-1$
                PreferenceUtils.putBooleanAsync(this, "pre_protocol_agree", true);
                setResult(RESULT_OK);
                finish();
            } else {
                TgLogger.infoWithProcess(LOG_TAG, "onActivityResult: login NOT success !"); //$NON-NLS-1$
            }
        } else if (requestCode == REQUEST_CODE_LINE) {
            // line
            if (resultCode == RESULT_OK) {
                TgLogger.infoWithProcess(LOG_TAG, "onActivityResult: login success !"); //$NON-NLS-1$
                PreferenceUtils.putBooleanAsync(this, "pre_protocol_agree", true);
                setResult(RESULT_OK);
                finish();
            } else {
                TgLogger.infoWithProcess(LOG_TAG, "onActivityResult: login NOT success !"); //$NON-NLS-1$
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oversea_login);
        hideActionBar();
        StatusBarUtils.setTransparentStatusBar(this);
        accountManager.loadLoginState();
        protocolCheckBox = findViewById(R.id.protocol_checkbox);
        TextView protoclText = findViewById(R.id.textView);
        protoclText.setText(WebPageHelper.createAgreementSpannable(getString(R.string.user_login_protocol_text), this));
        protoclText.setMovementMethod(LinkMovementMethod.getInstance());
        // The runnable runs the clipboard share-code check, the same action launchLoginCheck
        // performs, once ProtocolHelper invokes it.
        protocolHelper.checkProtocol(this, new Runnable() {
            @Override
            public void run() {
                ShareCodeManager.getInstance().checkClipboard(OverSeaLoginActivity.this);
            }
        });

        // The root's listener only logs, so taps on empty areas are consumed there.
        findViewById(R.id.login_root).setOnClickListener(OverSeaLoginActivity::onIgnoredClick);
        findViewById(R.id.btn_facebook).setOnClickListener(this::onFacebookLoginClick);
        findViewById(R.id.btn_google).setOnClickListener(this::onGoogleLoginClick);
        findViewById(R.id.btn_line).setOnClickListener(this::onLineLoginClick);
        findViewById(R.id.btn_account).setOnClickListener(this::onAccountButtonClick);
        TextView registerText = findViewById(R.id.register_user);
        registerText.setText(
                buildRegisterText()
        );
        registerText.setMovementMethod(LinkMovementMethod.getInstance());
        String loginChannel = LoginHelper.getLoginChannel();
        TgLogger.infoWithProcess(LOG_TAG, "onCreate: lastChannel = " + loginChannel); //$NON-NLS-1$
        // Order of precedence: a remembered social channel wins, then a stored password login. The
        // password login needs both account and password to be non-empty; if either is empty
        // nothing starts and autoLoginStarted stays false.
        if ("LOGIN_CHANNEL_LINE".equals(loginChannel)) {
            autoLoginStarted = true;
            LineLoginProxy.startLineLogin(this, REQUEST_CODE_LINE);
        } else if ("LOGIN_CHANNEL_FACEBOOK".equals(loginChannel)) {
            autoLoginStarted = true;
            FacebookLoginProxy.startLoginActivity(this, REQUEST_CODE_FACEBOOK);
        } else if ("LOGIN_CHANNEL_GOOGLE".equals(loginChannel)) {
            autoLoginStarted = true;
            GoogleLoginHelper.startLoginForResult(this, REQUEST_CODE_GOOGLE);
        } else if (TextUtils.isEmpty(accountManager.getAccount()) || TextUtils.isEmpty(accountManager.getPassword())) {
            TgLogger.infoWithProcess(LOG_TAG, "onCreate: can not auto login "); //$NON-NLS-1$
        } else {
            autoLoginStarted = true;
            // encryptStoredPassword runs before getPassword is read for the request.
            accountManager.encryptStoredPassword();
            loginWithAccount(accountManager.getAccount(), accountManager.getPassword(), true);
        }
        alertView = findViewById(R.id.alert_view);

        // The three social button containers are hidden and a spacer is shown in their place,
        // while their click listeners stay attached.
        findViewById(R.id.btn_facebook_layout).setVisibility(View.GONE);
        findViewById(R.id.btn_google_layout).setVisibility(View.GONE);
        findViewById(R.id.btn_line_layout).setVisibility(View.GONE);
        findViewById(R.id.extra_space).setVisibility(View.VISIBLE);
        ((MoreClickView) findViewById(R.id.toolbar_dev_tools)).setOnMoreClickListener(this::onDevToolsMoreClick);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mainHandler.removeCallbacksAndMessages(null);
    }

    private static void onIgnoredClick(View view) {
        TgLogger.infoWithProcess(LOG_TAG, "onClick: ignore"); //$NON-NLS-1$
    }

    @Override
    protected void initView() {
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes back presses so they cannot close the login screen. All other
        // keys go to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            TgLogger.infoWithProcess(LOG_TAG, "ignore KEYCODE_BACK"); //$NON-NLS-1$
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        subscribeAlertMessage();
        boolean agree = PreferenceUtils.getBoolean(this, "pre_protocol_agree");
        // Example: with the protocol accepted and no auto login started, the clipboard check runs
        // 200 ms after resume. A started auto login skips it.
        boolean accepted = protocolHelper != null && ProtocolHelper.isProtocolAccepted(this);
        if (accepted && !autoLoginStarted) {
            mainHandler.postDelayed(this::launchLoginCheck, 200);
        }
        if (protocolCheckBox != null) {
            // The checkbox is re-synced from "pre_protocol_agree" on every resume, which
            // overwrites any unsaved tick made before the activity paused.
            protocolCheckBox.setChecked(agree);
        }
    }

    private void scheduleAlertMessage(String message) {
        // The post goes through alertView rather than mainHandler, so onDestroy does not remove
        // it; showAlertMessage guards against that.
        alertView.postDelayed(new Runnable() {
            @Override
            public void run() {
                showAlertMessage(message);
            }
        }, 1000);
    }

    private void launchLoginCheck() {
        ShareCodeManager.getInstance().checkClipboard(this);
    }


    /**
     * A static nested class holds only the Activity passed in. Tapping it opens RegisterActivity
     * in "register_user" mode.
     */
    private static class RegisterLinkSpan extends ClickableSpan implements View.OnClickListener {
        private final Activity activity;

        public RegisterLinkSpan(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View widget) {
            Intent intent = new Intent();
            intent.setClass(activity, RegisterActivity.class);
            intent.putExtra("start_type", "register_user");
            activity.startActivity(intent);
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            // Recolors the link at draw time and drops the default ClickableSpan underline.
            super.updateDrawState(ds);
            ds.setColor(ResourceUtil.getResources().getColor(com.module.appcommon.R.color.global_customize_fixed_color_link));
            ds.setUnderlineText(false);
        }
    }
}
