/*
 * Runs the password login screen and its automatic login. onCreate first sets the auto-login flag
 * from the "auto_login_clear" extra and loads the saved login state into LoginHelper. It then
 * inflates the layout, which may be redirected, and wires the views in initView. Last,
 * checkAutoLogin either sends a WeChatHelper request or starts a silent password login with the
 * stored credentials. Text watchers on the account and password fields toggle the login button,
 * and a tap goes through the protocol checkbox to doLogin, which opens the main screen through
 * CarModule on success. Two bottom popups follow connectivity: one when offline, one when the
 * Wi-Fi SSID carries the scan prefix.
 */
package com.tg.login.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.base.BaseActivity;
import com.zaldefen.view.BasePopupWindow;
import com.zaldefen.view.MoreClickView;
import com.brirolin.base.toolkit.ActivityUtils;
import com.brirolin.base.toolkit.DensityUtil;
import com.brirolin.base.toolkit.NetworkType;
import com.brirolin.base.toolkit.NetworkUtils;
import com.brirolin.base.toolkit.PreferenceUtils;
import com.brirolin.base.toolkit.StatusBarUtils;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.ThreadUtils;
import com.brirolin.base.toolkit.WifiAp;
import com.brirolin.feature.development.toolkit.NetworkRecordNotifier;
import com.brirolin.module.core.wifi.scan.WifiScanPrefix;
import com.brirolin.module.share.ShareCodeManager;
import com.tg.appcommon.android.AccountValidator;
import com.tg.appcommon.android.AppContextHolder;
import com.tg.appcommon.android.EditTextHintHelper;
import com.tg.appcommon.android.IdleHandlerUtils;
import com.tg.appcommon.android.LayoutCustomPrefs;
import com.tg.appcommon.android.LocaleUtil;
import com.tg.appcommon.android.PermissionHelper;
import com.tg.appcommon.android.WebPageHelper;
import com.tg.appcommon.android.TgLogger;
import com.tg.appcommon.android.ToastUtils;
import com.tg.appcommon.helper.LogoutManager;
import com.tg.appcommon.router.ModuleProvider;
import com.tg.appcommon.router.ServiceRouter;
import com.tg.data.http.entity.LoginBean;
import com.tg.login.R;
import com.tg.login.view.TGEditText;
import com.tg.login.view.TGSelectLocationView;
import com.tg.loginex.helper.LoginHelper;
import com.tg.loginex.helper.ProtocolHelper;
import com.tg.push.TGPushUtils;
import com.tg.wxapi.WeChatHelper;
import com.widget.MarqueeAlertView;
import com.widget.TGButton;

import app.listener.NetworkTypeListener;

import modules.CarModule;

import services.DevToolsService;

import theme.ChineseTheme;

import tracker.LoginPageTracker;

/**
 * Listens for clicks on the forgot-password, register, WeChat and back buttons, and for network
 * changes that drive the two popups.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, NetworkTypeListener {
    private static final String TAG = "LoginActivity";

    private MarqueeAlertView alertView;
    private TGEditText accountEditText, passwordEditText;
    /**
     * Stays true until onAttachedToWindow runs, so onResume does not try popups before the window
     * exists; the attach callback runs that check itself.
     */
    private boolean notAttachedYet = true;
    private final ProtocolHelper protocolHelper = new ProtocolHelper();
    /**
     * Counted on each onResume; on the second resume with WeChat auto-login, the login block is
     * made visible.
     */
    private int resumeCount = 0;
    /**
     * Lets checkAutoLogin try auto-login only on its first call; it is cleared at the end of that
     * call.
     */
    public boolean firstLoad = true;
    private final LoginHelper loginHelper = new LoginHelper();
    private View loginButton;
    /**
     * Set to true in checkAutoLogin when either auto-login path starts.
     */
    private boolean autoLoginStarted = false;
    private LoginPageTracker loginPageTracker;
    private CheckBox protocolCheckBox;
    private TextView countryCodeTextView;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private TGSelectLocationView selectLocationView;
    /**
     * Request code for CountryPhoneCodeActivity; its result carries the chosen code under "code"
     * and is handled in onActivityResult.
     */
    private static final int REQUEST_CODE_COUNTRY_CODE = 1020;

    /**
     * Popup shown at the bottom while offline. Its buttons close it, open the system Settings
     * screen, or open the preview through CarModule. The instance is created once with the
     * activity and reused for every show.
     */
    private final BasePopupWindow noNetworkPopup = new BasePopupWindow(1.0f) {
        @Override
        @SuppressLint("ClickableViewAccessibility")
        protected void onViewInflated(@NonNull View contentView) {
            // Returning false leaves each touch unconsumed, so the popup handles it normally.
            getPopupWindow().setTouchInterceptor((view, motionEvent) -> passThroughTouch(view, motionEvent));
            contentView.findViewById(R.id.no_network_pop_close_btn).setOnClickListener(this::dismissPopup);
            contentView.findViewById(R.id.check_network_pop_btn).setOnClickListener(this::openNetworkSettings);
            contentView.findViewById(R.id.lan_preview_pop_brn).setOnClickListener(this::openLanPreview);
        }

        private static boolean passThroughTouch(View view, MotionEvent motionEvent) {
            return false;
        }

        private void dismissPopup(View v) {
            dismiss();
        }

        @Override
        protected void applyDefaultFocus() {
            setTouchFlags(true, false, false);
        }

        private void openNetworkSettings(View v) {
            // Dismissed before Settings opens; when the user comes back, onResume checks the
            // network again and shows the popup if still offline.
            LoginActivity.this.noNetworkPopup.dismiss();
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            LoginActivity.this.startActivity(intent);
        }

        private void openLanPreview(View v) {
            ModuleProvider.getCarModule().openPreview(LoginActivity.this);
            LoginActivity.this.noNetworkPopup.dismiss();
        }
    };

    /**
     * Popup shown when the connected Wi-Fi SSID starts with the WifiScanPrefix prefix; its button
     * closes it and opens the preview through CarModule.
     */
    private final BasePopupWindow localApPopup = new BasePopupWindow(1.0f) {
        @Override
        @SuppressLint("ClickableViewAccessibility")
        protected void onViewInflated(@NonNull View contentView) {
            getPopupWindow().setTouchInterceptor((view, motionEvent) -> passThroughTouch(view, motionEvent));

            ImageButton closeButton = contentView.findViewById(R.id.local_ap_pop_close_btn);
            Button openWifiButton = contentView.findViewById(R.id.btn_network_ap);

            closeButton.setOnClickListener(this::closePopup);
            openWifiButton.setOnClickListener(this::openLanPreview);
        }

        private static boolean passThroughTouch(View view, MotionEvent motionEvent) {
            return false;
        }

        private void closePopup(View v) {
            dismiss();
        }

        @Override
        protected void applyDefaultFocus() {
            setTouchFlags(true, false, false);
        }

        private void openLanPreview(View v) {
            dismiss();
            ModuleProvider.getCarModule().openPreview(LoginActivity.this);
        }
    };

    /**
     * Writes a framed block to the process log with version name, version code, commit version,
     * fixed build lines, and the device manufacturer and model.
     */
    private void logVersionInfo() {
        String versionName = ActivityUtils.getVersionName(this);
        int versionCode = ActivityUtils.getVersionCode(this);
        String commitVersion = ActivityUtils.getCommitVersion(this);
        TgLogger.infoWithProcess(TAG, "====================================");
        TgLogger.infoWithProcess(TAG, "Version Name:    " + versionName);
        TgLogger.infoWithProcess(TAG, "Core Version:    2023.0304.0855.8597");
        TgLogger.infoWithProcess(TAG, "Version Code:    " + versionCode);
        TgLogger.infoWithProcess(TAG, "Commit Version:    " + commitVersion);
        TgLogger.infoWithProcess(TAG, "Google Play:    true");
        TgLogger.infoWithProcess(TAG, "Debug:    false");
        TgLogger.infoWithProcess(TAG, "手机品牌:    " + Build.MANUFACTURER);
        TgLogger.infoWithProcess(TAG, "手机型号:    " + Build.MODEL);
        TgLogger.infoWithProcess(TAG, "====================================");
    }

    private void showNoNetworkPopup() {
        // Skips showing on a finishing or destroyed activity, where a new window cannot attach,
        // and skips it while already up, so repeated network callbacks do not stack shows.
        if (!isFinishing() && !isDestroyed() && noNetworkPopup != null && !noNetworkPopup.isPopupShowing()) {
            noNetworkPopup.showPopup(this, R.layout.pop_launcher_not_network, null, -1, -2, Gravity.BOTTOM);
        }
    }

    /**
     * Picks the first-load path. The WeChatHelper auto-login wins whenever it is set and enabled.
     * The password path needs a stored account and password, the auto-login flag, the enabled flag
     * and no WeChat mode. Anything else just shows the login block. The enabled flag comes from
     * the "auto_login_clear" extra read in onCreate.
     */
    private void checkAutoLogin() {
        if (firstLoad) {
            if (isOverseasLogin()) {
                findViewById(R.id.login_new).setVisibility(View.VISIBLE);
                OverSeaLoginActivity.startForResult(this, REQUEST_CODE_FINISH);
            } else {
                if (loginHelper.isAutoLoginByWeChat() && loginHelper.isAutoLoginEnabled()) {
                    WeChatHelper.setEnabled(true);
                    WeChatHelper.sendLoginRequest();
                    autoLoginStarted = true;
                } else if (!TextUtils.isEmpty(loginHelper.getAccount())
                        && !TextUtils.isEmpty(loginHelper.getPassword())
                        && loginHelper.isAutoLogin()
                        && loginHelper.isAutoLoginEnabled()
                        && !loginHelper.isAutoLoginByWeChat()) {
                    // INVISIBLE hides the login block but keeps its layout space while the silent
                    // login runs; onError in doLogin makes it visible again.
                    findViewById(R.id.login_new).setVisibility(View.INVISIBLE);
                    doLogin(loginHelper.getAccount(), loginHelper.getPassword(), true);
                    autoLoginStarted = true;
                } else {
                    findViewById(R.id.login_new).setVisibility(View.VISIBLE);
                }
            }
        } else {
            findViewById(R.id.login_new).setVisibility(View.VISIBLE);
        }

        // Logs the password only as "empty" or asterisks, never its text.
        TgLogger.debug("LoginActivity", "account = " + loginHelper.getAccount()
                + " password = " + (TextUtils.isEmpty(loginHelper.getPassword()) ? "empty" : "******"));
        // Cleared here, so any later call just shows the login block.
        firstLoad = false;
    }

    private void resetState() {
    }

    private void showAlert(String str) {
        if (isDestroyed() || isFinishing() || alertView == null) {
            return;
        }
        // The top margin equals the status bar height, so the banner sits below the transparent
        // status bar set in onCreate.
        int topMargin = StatusBarUtils.getStatusBarHeight();
        alertView.setTopMargin(topMargin);
        alertView.setAlertText(str);
        alertView.setVisibility(View.VISIBLE);
    }

    private void initBackButton() {
        // The back button stays in its layout state unless CarModule asks for it; clicks then
        // reach onClick, which finishes the screen.
        if (ModuleProvider.getCarModule().shouldShowBackButton()) {
            findViewById(R.id.back_toolbar_btn).setVisibility(View.VISIBLE);
            findViewById(R.id.back_toolbar_btn).setOnClickListener(this);
        }
    }

    /**
     * Removes the shortfall (minH - h) in dp from the current height. At density 2.75, a 640dp
     * screen is 40dp short of 680, so 110px come off a 900px block, leaving 790px. A result below
     * zero, including from a MATCH_PARENT (-1) or WRAP_CONTENT (-2) height, falls back to 80dp.
     */
    private void adjustLayoutHeight(RelativeLayout relativeLayout, int minH, int h) {
        ViewGroup.LayoutParams layoutParams = relativeLayout.getLayoutParams();
        TgLogger.debug("LoginActivity", "layoutParams.height = " + layoutParams.height);
        layoutParams.height = layoutParams.height - DensityUtil.dpToPx(this, minH - h);
        if (layoutParams.height < 0) {
            layoutParams.height = DensityUtil.dpToPx(this, 80.0f);
        }
        relativeLayout.setLayoutParams(layoutParams);
    }

    /**
     * Only logs each extra key and value from the launching intent; nothing here acts on them.
     */
    private void handlePushExtras(Intent intent) {
        Bundle pushExtras;

        if (intent != null && (pushExtras = intent.getExtras()) != null) {
            for (String key : pushExtras.keySet()) {
                Object content = pushExtras.get(key);
                Log.i(TAG, "getHmsData data from push, key = " + key + ", content = " + content);
            }
        }
    }

    private void dismissPopups() {
        noNetworkPopup.dismiss();
        localApPopup.dismiss();
    }

    private boolean shouldShowLocalAp() {
        PermissionHelper permissionHelper = new PermissionHelper(this);
        // Both location permissions are needed to read the connected SSID; without them the check
        // is skipped and false is returned.
        if (permissionHelper.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                && permissionHelper.hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            // Any exception while reading the access point or its SSID is caught and logged, and
            // the method returns false.
            try {
                WifiAp wifiAp = NetworkUtils.getWifiAp(this);
                TgLogger.debugLegacy("wifi SSID: " + wifiAp.ssid);
                boolean startsWith = wifiAp.ssid.startsWith(WifiScanPrefix.INSTANCE.getPrefix());
                if (startsWith) {
                    // Returns true both when it shows the popup now and when it is already up, so
                    // callers treat both cases as "local AP present" and keep the popup.
                    if (!localApPopup.isPopupShowing()) {
                        showLocalApPopup();
                        return true;
                    } else if (localApPopup.isPopupShowing()) {
                        return true;
                    }
                }
            } catch (Exception e) {
                TgLogger.debugLegacy("canShowWifiAp ----- 没有权限");
            }
        }
        return false;
    }

    /**
     * With silent true, no loading dialog is shown. onFinish still calls hideLoading.
     */
    private void doLogin(String account, String password, boolean silent) {
        // The auto-login path passes silent as true; the login button passes false.
        if (!silent) {
            showLoading(getString(R.string.loging));
        }
        this.loginHelper.loginByPassword(account, password, new LoginHelper.LoginCallback<LoginBean>() {
            @Override
            public void onError(int code, String message) {
                // Restores the login block that a silent auto-login hid.
                findViewById(R.id.login_new).setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(message)) {
                    // A message starting with "[Error]" gets the generic tip and the code in
                    // front. For example, code 1001 shows the tip, then " [1001]", then a new line
                    // and the message. Other non-empty messages are shown as they are.
                    if (message.startsWith("[Error]")) {
                        ToastUtils.showToastTextOnUi(getString(R.string.login_error_tips_all) + " [" + code + "]\n" + message);
                    } else {
                        ToastUtils.showToastTextOnUi(message);
                    }
                } else {
                    ToastUtils.showToastTextOnUi(getString(R.string.login_error_tips_all) + " [" + code + "]");
                }
            }

            @Override
            public void onSuccess(LoginBean loginBean) {
                CarModule carModule = ModuleProvider.getCarModule();
                // If the launching intent holds the message that TGPushUtils recognizes, its
                // extras go on to CarModule.openWithExtras; otherwise the main screen opens. The
                // login screen then finishes either way.
                if (TGPushUtils.isIntentContainsVivoMessage(getIntent())) {
                    Log.i(TAG, "[login] onSuccess: go with extra");
                    carModule.openWithExtras(LoginActivity.this, getIntent().getExtras());
                } else {
                    Log.i(TAG, "[login] onSuccess: go ");
                    carModule.openMain(LoginActivity.this);
                }
                finish();
            }

            @Override
            public void onFinish() {
                hideLoading();
            }
        });
    }

    /**
     * The login view can be a Button or a TGButton, since the layout may be redirected in
     * onCreate; any other view type keeps its current state.
     */
    private void setLoginButtonEnabled(boolean enabled) {
        if (loginButton instanceof Button) {
            LoginHelper.setButtonState((Button) loginButton, enabled);
        } else if (loginButton instanceof TGButton) {
            LoginHelper.setTgButtonState((TGButton) loginButton, enabled);
        }
    }

    private void postLayoutAdjust() {
        final RelativeLayout relativeLayout = findViewById(R.id.rl_bkg);
        TgLogger.debug("LoginActivity", "relativeLayout  = " + relativeLayout);
        if (relativeLayout == null) {
            return;
        }
        // Posting defers the height check until the view is attached and the queue reaches it,
        // after onCreate has returned.
        relativeLayout.post(() -> checkScreenHeight(relativeLayout));
    }

    // Shrinks the background block on screens shorter than 680dp.
    private void checkScreenHeight(final RelativeLayout relativeLayout) {
        String language = LocaleUtil.getLanguage(getBaseContext());
        // Applies ChineseTheme for any language code starting with "zh"; onResume does the same.
        if (!TextUtils.isEmpty(language) && language.startsWith("zh")) {
            ChineseTheme.apply();
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Real metrics include the system bars, so heightPixels is the full display height.
        getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
        int heightPixels = displayMetrics.heightPixels;
        float density = getResources().getDisplayMetrics().density;
        // Guards the division below. For example, 1760px at density 2.75 gives h = 640dp, which is
        // under 680, so adjustLayoutHeight removes the 40dp shortfall.
        if (density != 0.0f) {
            final int h = (int) (heightPixels / density);
            TgLogger.debug("LoginActivity", "minH h = " + h);
            if (h < 680) {
                ThreadUtils.runOnUiThread(() -> adjustLayoutHeight(relativeLayout, 680, h));
            }
        }
    }

    /**
     * Only writes a log of both the app and real display metrics, a 450dp conversion, the status
     * bar height and the player-height dimension in px and dp; it returns nothing.
     */
    public static void logScreenMetrics(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
        DisplayMetrics appMetrics = activity.getResources().getDisplayMetrics();
        int heightPixels = appMetrics.heightPixels;
        int px450 = DensityUtil.dpToPx(activity, 450.0f);
        int widthPixels = appMetrics.widthPixels;
        int densityDpi = appMetrics.densityDpi;
        float scaledDensity = appMetrics.scaledDensity;
        float density = appMetrics.density;
        int statusBarHeight = StatusBarUtils.getStatusBarHeight();
        float dimension = activity.getResources().getDimension(R.dimen.camera_view_player_height_max);
        TgLogger.infoWithProcess(TAG, "barHeight = " + statusBarHeight
                + ", w " + widthPixels
                + " h:" + heightPixels
                + " rel h:" + displayMetrics.heightPixels
                + " w450: " + px450
                + " density " + density
                + " densityDpi:" + densityDpi
                + " h dp " + DensityUtil.pxToDp(activity, widthPixels)
                + " scaledDensity: " + scaledDensity);
        TgLogger.infoWithProcess(TAG, "playerMaxHeight = " + dimension
                + " h dp " + DensityUtil.pxToDp(activity, (int) dimension)
                + " : " + DensityUtil.pxToDp(activity, heightPixels));
    }

    /**
     * Opens the developer tools once the taps count down to zero. The click count is not used.
     */
    private void onDevToolsClick(int devToolsCount, boolean firstInit) {
        if (firstInit) {
            DevToolsService devToolsService = ServiceRouter.getInstance().getComponent(DevToolsService.class);
            if (devToolsService != null) {
                devToolsService.openDevTools(this);
            }
        }
    }

    private void initPasswordField() {
        // Re-checks the whole form on each password change. An empty password or account disables
        // the button. Otherwise the account must be a mobile number or an email, and the password
        // must be longer than 7 characters: 7 keeps it disabled, 8 enables it.
        passwordEditText.addTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (TextUtils.isEmpty(editable.toString())) {
                    setLoginButtonEnabled(false);
                } else {
                    String password = editable.toString();
                    // Also copies the trimmed account into loginHelper on each password change.
                    loginHelper.setAccount(accountEditText.getText().trim());
                    if (TextUtils.isEmpty(loginHelper.getAccount())) {
                        setLoginButtonEnabled(false);
                    } else {
                        if (AccountValidator.isMobile(loginHelper.getAccount())
                                || AccountValidator.isEmail(loginHelper.getAccount())) {
                            setLoginButtonEnabled(password.length() > 7);
                        } else {
                            setLoginButtonEnabled(false);
                        }
                    }
                }
            }
        });

        this.passwordEditText.setTypeface(EditTextHintHelper.getDinBlackItalicTypeface());
        this.passwordEditText.applyDefaultFilter();

        // With no saved account, nothing is prefilled and the button stays disabled from initView.
        if (TextUtils.isEmpty(loginHelper.getAccount()) || passwordEditText == null) {
            return;
        }

        // Runs before reading the stored password for the field, so the text put in the field
        // comes after encryptStoredPassword has run.
        loginHelper.encryptStoredPassword();
        passwordEditText.setText(loginHelper.getPassword());
        // Masks the restored password as dots.
        this.passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    private void initAccountField() {
        // An empty account disables the button. Otherwise the country-code label shows only for
        // mobile numbers, and the button is enabled for any mobile or email account; this watcher
        // does not check the password length.
        accountEditText.addTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (TextUtils.isEmpty(editable.toString())) {
                    setLoginButtonEnabled(false);
                    return;
                }

                String account = editable.toString().trim();
                passwordEditText.getText();

                // Binds the country-code view on first use, so the null check below can pass.
                initCountryCode();

                if (countryCodeTextView != null) {
                    if (AccountValidator.isMobile(account)) {
                        countryCodeTextView.setVisibility(View.VISIBLE);
                    } else {
                        countryCodeTextView.setVisibility(View.GONE);
                    }
                }

                if (AccountValidator.isEmail(account) || AccountValidator.isMobile(account)) {
                    setLoginButtonEnabled(true);
                } else {
                    setLoginButtonEnabled(false);
                }
            }
        });

        // Drops typed spaces.
        InputFilter editTextFilter = (source, start, end, dest, dstart, dend) -> {
            if (source.equals(" ")) return "";
            return null;
        };

        accountEditText.setFilters(new InputFilter[]{editTextFilter});
        accountEditText.setTypeface(EditTextHintHelper.getDinBlackItalicTypeface());

        if (!TextUtils.isEmpty(loginHelper.getAccount()) && accountEditText != null) {
            accountEditText.setText(loginHelper.getAccount());
        }
    }

    @Override
    protected void initView() {
        // The login button is disabled below until a watcher enables it; the fields are bound
        // before initAccountField and initPasswordField, whose watchers read both of them.
        alertView = findViewById(R.id.alert_view);
        loginButton = findViewById(R.id.login);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String account = accountEditText.getText().trim();
                final String password = passwordEditText.getText();

                Intent intent = new Intent();
                // For a mobile account with the code label shown, the code on screen is saved when
                // it differs from the stored one. substring(1) drops the "+". For example, "+44"
                // against a stored "1" saves "44".
                if (AccountValidator.isMobile(account) && countryCodeTextView.getVisibility() == View.VISIBLE) {
                    String text = countryCodeTextView.getText().toString();
                    String codeWithPluses = "+" + PreferenceUtils.getString(AppContextHolder.getAppContext(), "LAST_SELECTED_COUNTRY_PHONE_CODE", "1");
                    if (!StringUtils.equalsSafe(text, codeWithPluses)) {
                        String code = text.substring(1);
                        if (!StringUtils.isEmpty(code)) {
                            PreferenceUtils.putString(AppContextHolder.getAppContext(), "LAST_SELECTED_COUNTRY_PHONE_CODE", code);
                        }
                    }
                }

                // Login needs the protocol checkbox; otherwise only a toast appears.
                if (!protocolCheckBox.isChecked()) {
                    ToastUtils.showToastResOnUi(R.string.protocol_disagree);
                } else {
                    // The agreement is saved before logging in, and onResume restores the checkbox
                    // from the same preference.
                    saveProtocolAgreed();
                    doLogin(account, password, false);
                }
            }
        });

        selectLocationView = findViewById(R.id.tg_select_location);

        setLoginButtonEnabled(false);

        findViewById(R.id.forgetpw).setOnClickListener(this);
        findViewById(R.id.register_user).setOnClickListener(this);
        findViewById(R.id.tg_select_wechat).setOnClickListener(this);

        accountEditText = findViewById(R.id.editText);
        passwordEditText = findViewById(R.id.editText2);

        TextView textView = this.findViewById(R.id.textView);

        textView.setText(WebPageHelper.createAgreementSpannable(getString(R.string.user_login_protocol_text), this));
        // LinkMovementMethod lets the clickable spans in the agreement text react to taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        protocolCheckBox = findViewById(R.id.protocol_checkbox);

        initAccountField();
        initPasswordField();

        if (isOverseasLogin()) {
            findViewById(R.id.back_toolbar_btn).setVisibility(View.VISIBLE);
            findViewById(R.id.back_toolbar_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OverSeaLoginActivity.startForResult(LoginActivity.this, REQUEST_CODE_FINISH);
                }
            });
        }

        initBackButton();

        ((MoreClickView) findViewById(R.id.toolbar_dev_tools)).setOnMoreClickListener((devToolsCount, firstInit) -> onDevToolsClick(devToolsCount, firstInit));
        // Binds the country-code label here too, so it shows the saved code even if the account
        // watcher never fires.
        initCountryCode();
    }

    /**
     * OverSeaLoginActivity is started with this code; a RESULT_OK reply finishes this screen.
     */
    private static final int REQUEST_CODE_FINISH = 5858;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_FINISH) {
            if (resultCode == RESULT_OK) {
                finish();
            }
        }

        // Shows the chosen code with a leading "+" and stores it as the default for the next
        // launch.
        if (requestCode == REQUEST_CODE_COUNTRY_CODE) {
            if (resultCode == RESULT_OK && data != null) {
                String code = data.getStringExtra("code");

                if (countryCodeTextView != null) {
                    countryCodeTextView.setText("+" + code);
                }

                PreferenceUtils.putString(AppContextHolder.getAppContext(), "LAST_SELECTED_COUNTRY_PHONE_CODE", code);
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        TgLogger.debug("LoginActivity", "onAttachedToWindow");
        // From here on, onResume may run the popup checks itself.
        this.notAttachedYet = false;

        if (!NetworkUtils.isNetworkAvailable(this)) {
            showNoNetworkPopup();
        } else {
            // The result is not needed here, because shouldShowLocalAp shows the popup on its own.
            shouldShowLocalAp();
        }
    }

    @Override
    public void onClick(View view) {
        String strName = accountEditText.getText().trim();
        String strPsw = passwordEditText.getText();
        Intent intent = new Intent();

        int id = view.getId();
        if (id == R.id.tg_select_wechat) {
            // The WeChatHelper login needs the protocol checkbox, just like the password login.
            if (!protocolCheckBox.isChecked()) {
                ToastUtils.showToastResOnUi(R.string.protocol_disagree);
                return;
            }
            saveProtocolAgreed();
            ModuleProvider.getCarModule().trackEvent("user_sign", "login_wechat");
            WeChatHelper.setEnabled(true);
            WeChatHelper.sendLoginRequest();
        } else if (id == R.id.register_user) {
            ModuleProvider.getCarModule().trackEvent("user_sign", "login_register");
            intent.setClass(this, RegisterActivity.class);
            intent.putExtra("start_type", "register_user");
            startActivity(intent);
        } else if (id == R.id.forgetpw) {
            ModuleProvider.getCarModule().trackEvent("user_sign", "login_forget");
            intent.setClass(this, RegisterActivity.class);
            intent.putExtra("start_type", "forget_password");
            // Passes the current account text to RegisterActivity under "account".
            intent.putExtra("account", accountEditText.getText());
            startActivity(intent);
        } else if (id == R.id.back_toolbar_btn) {
            ModuleProvider.getCarModule().trackClick(4, "login");
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        logVersionInfo();
        TgLogger.infoWithProcess(TAG, "onCreate google-play = true");

        hideActionBar();
        StatusBarUtils.setTransparentStatusBar(this);

        // Must come before loadLoginState and checkAutoLogin, so a cleared launch skips
        // auto-login.
        loginHelper.setAutoLoginDisabled(getIntent().getBooleanExtra("auto_login_clear", false));
        loginHelper.loadLoginState();

        int layout = R.layout.activity_login;
        // LayoutCustomPrefs may swap in another layout for this class name; the code after this
        // must cope with either layout, as setLoginButtonEnabled does.
        layout = LayoutCustomPrefs.redirectLayout(this, layout, LoginActivity.class.getSimpleName());
        setContentView(layout);

        // Records the time this screen opened, written in the background.
        PreferenceUtils.putLongAsync(getBaseContext(), "pre_user_login_updated_at", System.currentTimeMillis());
        IdleHandlerUtils.addDefaultIdleHandler(Looper.getMainLooper());

        // initView needs the loaded login state for prefill, and checkAutoLogin then needs the
        // views it toggles, so this order matters.
        initView();
        handlePushExtras(getIntent());

        loginPageTracker = new LoginPageTracker();
        loginPageTracker.attach(this);
        checkAutoLogin();

        logScreenMetrics(this);
        AppContextHolder.getInstance().setCallback(LogoutManager.getInstance());

        if (!isOverseasLogin()) {
            // Passes a callback that checks the clipboard through ShareCodeManager once
            // ProtocolHelper runs it.
            protocolHelper.checkProtocol(this, new Runnable() {
                @Override
                public void run() {
                    ShareCodeManager.getInstance().checkClipboard(LoginActivity.this);
                }
            });
        }

        // Queues the screen-height check last, after setContentView has created rl_bkg.
        postLayoutAdjust();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (alertView != null) {
            alertView.dismissDialog();
        }

        // Dismisses both popups so no popup window outlives the activity.
        dismissPopups();

        if (loginPageTracker != null) {
            loginPageTracker.release();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            TgLogger.infoWithProcess(TAG, "ignore KEYCODE_BACK");
            // isOverseasLogin returns false, so the key goes to the superclass.
            if (isOverseasLogin()) {
                OverSeaLoginActivity.startForResult(this, REQUEST_CODE_FINISH);
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        TgLogger.debug("LoginActivity", "XXX onPause");
        super.onPause();
        // loginPageTracker is created in onCreate, so it is set before any pause.
        loginPageTracker.pause(this);
    }

    @Override
    protected void onResume() {
        TgLogger.debug("TG#", "XXX onResume:" + resumeCount);
        super.onResume();

        AppContextHolder.getInstance().releaseResources();
        NetworkRecordNotifier.showRecordingNotification(this);
        resetState();

        if (protocolCheckBox != null) {
            // Mirrors the saved protocol agreement on every resume, including one written by
            // saveProtocolAgreed.
            boolean checked = PreferenceUtils.getBoolean(this, "pre_protocol_agree");
            protocolCheckBox.setChecked(checked);
        }
        this.resumeCount++;

        loginPageTracker.resume(this);

        // The WeChat auto-login path in checkAutoLogin never sets the login block's visibility, so
        // it is shown here on the second resume.
        if (this.resumeCount == 2 && loginHelper.isAutoLoginByWeChat()) {
            findViewById(R.id.login_new).setVisibility(View.VISIBLE);
        }

        if (selectLocationView != null) {
            selectLocationView.refreshCountry(this);
        }

        String language = LocaleUtil.getLanguage(getBaseContext());
        View wechatLogin = findViewById(R.id.tg_select_wechat);
        View wechatLoginSpace = findViewById(R.id.tg_select_wechat_space);

        if (!TextUtils.isEmpty(language) && language.startsWith("zh")) {
            ChineseTheme.apply();
        }

        // The WeChat entry and its spacer are hidden on every resume, whatever the language.
        wechatLogin.setVisibility(View.GONE);
        wechatLoginSpace.setVisibility(View.GONE);

        // Before the first attach, onAttachedToWindow will run the popup checks itself.
        if (this.notAttachedYet) {
            return;
        }

        // Offline shows the no-network popup. Online without a matching SSID dismisses both
        // popups. A matching SSID keeps or shows the local AP popup.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showNoNetworkPopup();
        } else if (!shouldShowLocalAp()) {
            dismissPopups();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void showLocalApPopup() {
        localApPopup.showPopup(this, R.layout.pop_launcher_local_ap, null, -1, -2, Gravity.BOTTOM);
    }

    @Override
    public void onNetworkTypeChanged(NetworkType connected) {
        TgLogger.debugLegacy("onNetConnected");
        noNetworkPopup.dismiss();
        // Off Wi-Fi, shouldShowLocalAp is not called because of short-circuiting, and the local AP
        // popup is dismissed. On Wi-Fi, that call may show the popup and keeps it when the SSID
        // matches.
        if (connected != NetworkType.NETWORK_WIFI || !shouldShowLocalAp()) {
            localApPopup.dismiss();
        }
    }

    @Override
    public void onNetworkLost() {
        TgLogger.debugLegacy("onNetDisconnected");
        // showNoNetworkPopup ignores repeat calls while the popup is already up.
        showNoNetworkPopup();
    }

    public void initCountryCode() {
        // Binds once; later calls return at once. With no saved code, the default "1" shows as
        // "+1".
        if (this.countryCodeTextView == null) {
            this.countryCodeTextView = this.findViewById(R.id.country_code_tv);

            String lastCountryCode = PreferenceUtils.getString(AppContextHolder.getAppContext(), "LAST_SELECTED_COUNTRY_PHONE_CODE", "1");
            this.countryCodeTextView.setText("+" + lastCountryCode);
            this.countryCodeTextView.setOnClickListener(v -> onCountryCodeClick(v));
        }
    }

    private boolean isOverseasLogin() {
        // Returns false, so the overseas branches in checkAutoLogin, initView and onKeyDown are
        // not taken.
        return false;
    }

    private void onCountryCodeClick(View v) {
        CountryPhoneCodeActivity.start(this, REQUEST_CODE_COUNTRY_CODE);
    }

    private void showAlertDelayed(String str) {
        // Waits 1000 ms; showAlert still checks that the activity is alive when the delay ends.
        alertView.postDelayed(() -> showAlert(str), 1000);
    }

    @Override
    public void onBackPressed() {
        try {
            // Closes every activity through ActivityUtils instead of only this one; any Throwable
            // it throws is ignored.
            ActivityUtils.finishAllActivities(this);
        } catch (Throwable e) {
        }
    }

    private void saveProtocolAgreed() {
        // Written in the background; onResume reads this key to set the checkbox.
        PreferenceUtils.putBooleanAsync(this, "pre_protocol_agree", true);
    }

    private void launchShare() {
        ShareCodeManager.getInstance().checkClipboard(this);
    }
}
