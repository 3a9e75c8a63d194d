/*
 * Shows a web page about call notifications alongside a checkbox and a button that leads to system
 * settings. The notification type from the intent is used both as the preference key the checkbox
 * stores under and to choose which settings screen the button opens. onCreate makes the status bar
 * transparent and draws under it, reads the title, URL and type, and stops early when the URL is
 * empty, leaving the WebView unloaded and no listeners bound. Otherwise the WebView is configured
 * and loaded, the toolbar is pushed below the status bar, and the listeners are attached.
 */
package com.tg.app.activity.device.settings;

import com.brirolin.base.toolkit.StatusBarUtils;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.brirolin.base.toolkit.DeviceUtils;
import com.brirolin.base.toolkit.PreferenceUtils;
import com.tg.app.R;
import com.tg.app.activity.base.WebBaseActivity;
import com.tg.appcommon.android.ToastUtils;
import com.tg.appcommon.android.ForeignServiceLauncher;
import com.tg.appcommon.android.TgLogger;
import com.tg.push.PushManager;

public class DeviceCallNotificationSettingsWebActivity extends WebBaseActivity {

    private String notificationType;

    /**
     * 获取StatusBar高度，适配新的 toolbar
     */
    private void adjustToolbarTopMargin() {
        // Needed because the layout is drawn under the status bar; the toolbar's top margin is set
        // to that bar's height so it is not covered.
        int statusBarHeight = StatusBarUtils.getStatusBarHeight(this);
        View toolbar = findViewById(R.id.toolbar);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) toolbar.getLayoutParams();
        layoutParams.topMargin = statusBarHeight;
        toolbar.setLayoutParams(layoutParams);
    }

    /**
     * "去设置通知" 按钮点击事件
     */
    private void onGoToSettingClick(View view) {
        // The banner type opens the call channel's notification settings, the lock-screen type
        // opens vendor screens, and any other type does nothing.
        if (TextUtils.equals(notificationType, "SETTINGS_notification_banner")) {
            // 通知栏
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    String action = "android.settings.CHANNEL_NOTIFICATION_SETTINGS";
                    String channelId = PushManager.getChannelIdCall(this.getBaseContext());
                    // Without a call channel id there is no channel page to open, so a tip is
                    // shown instead.
                    if (TextUtils.isEmpty(channelId)) {
                        ToastUtils.showToastFromRes(this, R.string.door_lock_permission_request_setting_banner_notification_tips);
                        return;
                    }
                    // 适配OPPO手机
                    if (DeviceUtils.isOppoFamily()) {
                        // For one vendor family the app-level notification page is opened and the
                        // app's uid is passed in place of a channel id.
                        action = "android.settings.APP_NOTIFICATION_SETTINGS";
                        channelId = this.getApplicationInfo().uid + "";
                    }
                    Intent intent = new Intent(action);
                    intent.putExtra("android.provider.extra.CHANNEL_ID", channelId);
                    intent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
                    startActivity(intent);
                } catch (Exception e) {
                    ToastUtils.showToastFromRes(this, R.string.door_lock_permission_request_setting_banner_notification_tips);
                }
            }
        } else if (TextUtils.equals(notificationType, "SETTINGS_notification_lock_screen")) {
            // 锁屏通知
            openLockScreenNotificationSettings();
        }
    }

    /**
     * 设置监听
     */
    private void bindListeners() {
        CheckBox checkBox = findViewById(R.id.cb_listener);

        // The listener is set before setChecked, so restoring a stored true value fires
        // onListenerToggled and writes the same value back.
        checkBox.setOnCheckedChangeListener(this::onListenerToggled);

        if (!TextUtils.isEmpty(notificationType)) {
            checkBox.setChecked(PreferenceUtils.getBoolean(this, notificationType));
        }

        findViewById(R.id.btn_go_to_setting).setOnClickListener(this::onGoToSettingClick);
    }

    /**
     * 开关更新
     */
    private void onListenerToggled(CompoundButton v, boolean checked) {
        // With no type there is no preference key, so the toggle is not persisted.
        if (TextUtils.isEmpty(notificationType)) {
            // 通知类型为空时，直接返回
            return;
        }

        PreferenceUtils.putBooleanAsync(getBaseContext(), notificationType, checked);
    }

    /**
     * 打开系统中设置锁屏通知权限的界面
     */
    private void openLockScreenNotificationSettings() {
        try {
            // Two vendor checks start explicit settings components by package and class name; all
            // other devices get the general settings screen.
            if (DeviceUtils.isHuawei()) {
                // 华为手机打开通知管理界面
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClassName("com.huawei.systemmanager", "com.huawei.notificationmanager.ui.NotificationManagmentActivity");
                startActivity(intent);
            } else if (DeviceUtils.isXiaomi()) {
                // 小米手机打开锁屏设置界面
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction("android.intent.action.VIEW");
                intent.setClassName("com.android.settings", "com.android.settings.SubSettings");
                intent.putExtra(":settings:show_fragment", "com.android.settings.AodAndLockScreenSettings");
                startActivity(intent);
            } else {
                // 其他手机打开系统设置界面，去设置锁屏通知权限
                Intent intent = new Intent("android.settings.SETTINGS");
                startActivity(intent);
            }
        } catch (Exception e) {
            // 打开失败
        }
    }

    @Override
    public void initWeb() {
        // JavaScript, DOM storage and third-party cookies are enabled while file access is off and
        // mixed content is allowed.
        WebSettings webSettings = mWebview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        WebView.setWebContentsDebuggingEnabled(false);

        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        mWebview.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptThirdPartyCookies(mWebview, true);

        mWebview.setWebChromeClient(new WebChromeClient());
        // Setting a WebViewClient keeps link navigation inside this WebView; each finished URL is
        // logged.
        mWebview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                TgLogger.infoFormat("WebView", "url  :%s", url);
            }
        });
        mWebview.loadUrl(mWebUrl);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_device_call_notification_settings_web);
        Window window = this.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        View decorView = window.getDecorView();
        // Lays content out behind a transparent status bar with dark icons; adjustToolbarTopMargin
        // later offsets the toolbar to match.
        int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decorView.setSystemUiVisibility(option);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);

        hideActionBar();
        findViewById(R.id.back_toolbar).setOnClickListener(this::onBackClick);
        tvTitle = findViewById(R.id.device_name);
        mWebview = findViewById(R.id.cloud_service_webview);
        String title = getIntent().getStringExtra("key_title");
        tvTitle.setText(title);
        mWebUrl = getIntent().getStringExtra("key_weburl");
        notificationType = getIntent().getStringExtra("notificaion_type");

        // Without a URL the method returns before the WebView, toolbar and listeners are set up,
        // leaving only the title and back button working.
        if (TextUtils.isEmpty(mWebUrl)) {
            return;
        }

        initWeb();
        modifyToolBar();
        adjustToolbarTopMargin();
        bindListeners();
    }

    private void onBackClick(View view) {
        finish();
    }
}
