/*
 * Shows cloud service pages for a device in a WebView under a custom toolbar. onCreate reads the
 * device info and a screen type from the intent. It loads a page address from GlobalConfigHelper
 * when one is configured, and otherwise builds a shop address on the static host. With no device
 * info it loads the key_weburl and key_title extras instead. loadWebUrl turns relative paths into
 * full addresses and adds user and device query parameters. The window draws behind a transparent
 * status bar, so the toolbar and WebView are pushed down by measured margins, and overridden hooks
 * let the page recolour the bars and back icon.
 */
package com.tg.app.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.brirolin.base.toolkit.ActivityUtils;
import com.brirolin.base.toolkit.PreferenceUtils;
import com.brirolin.base.toolkit.StatusBarUtils;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.core.backend.service.environment.HostConfig;
import com.tg.app.R;
import com.tg.app.activity.base.WebBaseActivity;
import com.tg.app.helper.DeviceIntentHelper;
import com.tg.app.helper.GlobalConfigHelper;
import com.tg.app.util.KeyboardPaddingHelper;
import com.tg.appcommon.android.TgLogger;
import com.tg.data.bean.DeviceSettingsInfo;

import app.ui.UIUtil;

import api.ApiUrl;

public class CloudServiceActivity extends WebBaseActivity {

    /**
     * Intent extra holding one of the TYPE_ values; when absent, TYPE_HOME is used.
     */
    public static final String EXTRA_CLOUD_SERVICE_TYPE = "ext_cloud_service_type";

    /**
     * Screen selectors for EXTRA_CLOUD_SERVICE_TYPE. TYPE_SUPER_AI shares the TYPE_AI branch in
     * onCreate.
     */
    public static final int TYPE_HOME = 1;
    public static final int TYPE_AI = 2;
    public static final int TYPE_SUPER_AI = 4;
    public static final int TYPE_SIM = 3;
    public static final int TYPE_DOORBELL = 5;
    public static final int TYPE_LOCKBELL = 6;
    public static final int TYPE_BIRDFEEDER = 7;

    private ImageButton backButton;
    /**
     * Distance in pixels from the top of the screen to below the toolbar. It is 0 until
     * adjustToolbarMargin runs, and it becomes the WebView's top margin when the page is not full
     * screen.
     */
    private int contentMarginTop;

    /**
     * Needed because onCreate lets content draw under the status bar. The toolbar moves down by
     * the bar's height, and the content starts 50 dp lower still. For example, with a 72 px bar
     * and 50 dp converting to 150 px, the toolbar margin is 72 and contentMarginTop is 222.
     */
    private void adjustToolbarMargin() {
        int statusBarHeight = getStatusBarHeight(this);
        View toolbar = findViewById(R.id.toolbar);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) toolbar.getLayoutParams();
        layoutParams.topMargin = statusBarHeight;
        toolbar.setLayoutParams(layoutParams);
        contentMarginTop = statusBarHeight + UIUtil.dpToPx(this, 50.0);
    }

    private void loadRedirectUrl() {
        // Loads the pending redirect once and then blanks it, so a later new intent without a
        // fresh redirect reloads nothing.
        if (!TextUtils.isEmpty(redirecUrl)) {
            mWebview.loadUrl(redirecUrl);
            redirecUrl = "";
        }
    }

    /**
     * Returns 0 when the theme is full screen or the platform has no status_bar_height dimension;
     * otherwise returns that dimension in pixels.
     */
    private static int getStatusBarHeight(Context context) {
        boolean windowFullscreen = false;
        Resources.Theme theme = context.getTheme();
        TypedArray typedArray = theme.obtainStyledAttributes(new int[]{
                android.R.attr.windowFullscreen
        });
        windowFullscreen = typedArray.getBoolean(0, false);
        typedArray.recycle();
        if (windowFullscreen) {
            return 0;
        } else {
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                return context.getResources().getDimensionPixelSize(resourceId);
            }
        }
        return 0;
    }

    private RelativeLayout toolbar;

    private void loadWebUrl(String mWebUrl, String title, int userId) {
        tvTitle.setText(title);
        // The static host is configured before ApiUrl.staticHost is read, because relative paths
        // are resolved against it.
        HostConfig.configureStaticUrl();
        String url = ApiUrl.staticHost;
        if (!TextUtils.isEmpty(mWebUrl)) {
            if (mWebUrl.startsWith("http://") || mWebUrl.startsWith("https://")) {
                this.mWebUrl = mWebUrl;
            } else {
                if (mWebUrl.startsWith("/#/")) {
                    mWebUrl = mWebUrl.replace("/#/", "#/");
                }
                if (url.endsWith("/") && mWebUrl.startsWith("/")) {
                    mWebUrl = mWebUrl.substring(1);
                }
                this.mWebUrl = String.format("%s%s",
                        url,
                        mWebUrl);
            }
            // 添加 user_id & device_id
            Uri.Builder uriBuilder = Uri.parse(this.mWebUrl).buildUpon();
            uriBuilder.appendQueryParameter("user_id", String.valueOf(userId));
            if (info != null) {
                uriBuilder.appendQueryParameter("device_id", String.valueOf(info.deviceID));
                if (!TextUtils.isEmpty(info.uuid)) {
                    uriBuilder.appendQueryParameter("uuid", info.uuid);
                }
                if (info.orderId != -1) {
                    uriBuilder.appendQueryParameter("id", String.valueOf(info.orderId));
                }
            }
            if (!StringUtils.isEmpty(title)) {
                uriBuilder.appendQueryParameter("title", title);
            }
            this.mWebUrl = uriBuilder.toString();
        } else {
            // With no page address the pending redirect is used, and if that is empty too, nothing
            // is loaded.
            this.mWebUrl = redirecUrl;
        }

        if (TextUtils.isEmpty(this.mWebUrl)) {
            return;
        }
        TgLogger.debugLegacy("mWeburl =" + this.mWebUrl);
        // adjustToolbarMargin must run before setContentFullScreen(false), because that call reads
        // contentMarginTop.
        initWeb();
        modifyToolBar();
        adjustToolbarMargin();
        setContentFullScreen(false);
    }

    private void onBackButtonClick(View v) {
        // While isPayRedirectUrl is set, the toolbar back button does not leave; it wipes the
        // history and reloads the start page.
        if (isPayRedirectUrl) {
            mWebview.clearHistory();
            mWebview.loadUrl(mWebUrl);
        } else {
            if (mWebview.canGoBack()) {
                mWebview.goBack();
            } else {
                // Leaving from the authentication page matched here opens the device list and sets
                // no result; leaving from any other page returns RESULT_OK to the caller.
                if (mWebUrl != null && mWebUrl.contains("#/pages/authentication/unicom?iccid=")) {
                    DeviceIntentHelper.openDeviceList(this);
                } else {
                    setResult(RESULT_OK);
                }
                removeView();
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The system back key skips the web history and the isPayRedirectUrl handling, and always
        // reports RESULT_OK.
        setResult(RESULT_OK);
        removeView();
        super.onBackPressed();
    }

    @SuppressLint("DefaultLocale")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_cloud_service);
        KeyboardPaddingHelper.attach(CloudServiceActivity.this);
        Window window = getWindow();
        // Lets content draw under a transparent status bar with dark icons; the margins set later
        // keep the toolbar and page clear of the bar.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);

        hideActionBar();
        toolbar = findViewById(R.id.toolbar);

        backButton = findViewById(R.id.back_toolbar);
        tvTitle = findViewById(R.id.device_name);

        findViewById(R.id.back_toolbar).setOnClickListener(v -> onBackButtonClick(v));

        mWebview = findViewById(R.id.cloud_service_webview);
        int user_id = PreferenceUtils.getInt(this, "pre_user_id");
        // If reading the parcelable throws, the error is logged and info keeps its current value.
        // A null info leads to the extras branch below.
        try {
            info = getIntent().getParcelableExtra("settings_ext_device_info");
        } catch (Exception e) {
            TgLogger.infoWithProcess("WebBaseActivity", "webveiw getfile: no permission");
        }
        int type = getIntent().getIntExtra(EXTRA_CLOUD_SERVICE_TYPE, TYPE_HOME);
        String weburl = "";
        String title = "";
        String lang = "";
        // Device screens need info. A type of zero or less, or missing info, falls to the else
        // branch.
        if (type > 0 && info != null) {
            switch (type) {
                // No break here: TYPE_SUPER_AI runs the TYPE_AI case, then prefers the super AI URL
                // when one is configured.
                case TYPE_SUPER_AI:
                case TYPE_AI: {
                    title = getString(R.string.settings_device_ai);
                    weburl = GlobalConfigHelper.getInstance().getAiServiceDetail();
                    // 如果是超级 AI 类型，检查超级 AI 链接
                    if (type == TYPE_SUPER_AI) {
                        String superAiUrl = GlobalConfigHelper.getInstance().getSuperAiService();
                        if (!StringUtils.isEmpty(superAiUrl)) {
                            weburl = superAiUrl;
                        }
                    }
                    if (!StringUtils.isEmpty(weburl)) {
                        loadWebUrl(weburl, title, user_id);
                        return;
                    }
                    lang = "ai";
                }
                break;
                case TYPE_SIM: {
                    title = getString(R.string.settings_device_sim);
                    weburl = GlobalConfigHelper.getInstance().getSimServiceDetail();
                    if (!StringUtils.isEmpty(weburl)) {
                        loadWebUrl(weburl, title, user_id);
                        return;
                    }
                    lang = "sim";
                }
                break;
                // The home, doorbell, lockbell and birdfeeder cases leave title empty, so
                // loadWebUrl shows no title and adds no title parameter.
                case TYPE_HOME: {
                    weburl = GlobalConfigHelper.getInstance().getStorageServiceDetail();
                    if (!StringUtils.isEmpty(weburl)) {
                        loadWebUrl(weburl, title, user_id);
                        return;
                    }
                    lang = "index";
                }
                break;
                case TYPE_DOORBELL: {
                    weburl = GlobalConfigHelper.getInstance().getStorageServiceDetailDoorbell();
                    if (!StringUtils.isEmpty(weburl)) {
                        loadWebUrl(weburl, title, user_id);
                        return;
                    }
                    lang = "index";
                }
                break;
                case TYPE_LOCKBELL: {
                    weburl = GlobalConfigHelper.getInstance().getLockbellServiceDetail();
                    if (!StringUtils.isEmpty(weburl)) {
                        loadWebUrl(weburl, title, user_id);
                        return;
                    }
                    lang = "index";
                }
                break;
                case TYPE_BIRDFEEDER: {
                    weburl = GlobalConfigHelper.getInstance().getBirdfeederServiceDetail();
                    if (!StringUtils.isEmpty(weburl)) {
                        loadWebUrl(weburl, title, user_id);
                        return;
                    }
                    lang = "index";
                    break;
                }
                default:
                    lang = "index";
                    break;
            }

            String url = ApiUrl.staticHost;
            if (url.endsWith("/")) {
                url = url.substring(0, url.length() - 1);
            }
            mWebUrl = String.format("%s/shop/%s?user_id=%d&device_id=%d",
                    url,
                    lang,
                    user_id,
                    info.deviceID,
                    ActivityUtils.getLocale(this));
            if (type == TYPE_SIM) {
                mWebUrl = String.format("%s&uuid=%s", mWebUrl, info.uuid);
            }
            if (TextUtils.isEmpty(mWebUrl)) {
                return;
            }
            TgLogger.debugLegacy("mWeburl =" + mWebUrl);
            initWeb();
            modifyToolBar();
            adjustToolbarMargin();
            setContentFullScreen(false);
        } else {
            // title may be null here, in which case the title view shows nothing.
            weburl = getIntent().getStringExtra("key_weburl");
            title = getIntent().getStringExtra("key_title");
            loadWebUrl(weburl, title, user_id);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        //收到重定向url,加载重定向页面
        loadRedirectUrl();
    }

    @Override
    protected void setContentFullScreen(boolean fullScreen) {
        // Full screen removes the top margin so the page sits under the bars; otherwise the page
        // starts below the toolbar at contentMarginTop.
        RelativeLayout.LayoutParams webviewLayoutParams = (RelativeLayout.LayoutParams) mWebview.getLayoutParams();
        webviewLayoutParams.topMargin = fullScreen ? 0 : contentMarginTop;
        mWebview.setLayoutParams(webviewLayoutParams);
    }

    @Override
    protected int getContentMarginTop() {
        return contentMarginTop;
    }

    public void setBackButtonVisible(boolean visible) {
        if (backButton != null) {
            backButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void updateBackBtnColor(boolean white) {
        // true selects the white back icon and false the default one.
        backButton.setImageResource(white ? R.drawable.ic_back_btn_white : R.drawable.ic_back_btn);
    }

    @Override
    protected void updateStatusBarTextColor(boolean dark) {
        StatusBarUtils.setStatusBarDark(this, dark);
    }

    @Override
    protected void updateStatusBarColor(String color) {
        int barColor = Color.WHITE;
        try {
            barColor = Color.parseColor(color);
        } catch (Throwable ignore) {
        }
        // An unparseable string leaves barColor at Color.WHITE, so both it and an explicit
        // opaque white leave the status bar unchanged.
        if (barColor == Color.WHITE) {
            return;
        }
        StatusBarUtils.setStatusBarColor(this, barColor);
    }

    @Override
    protected void updateToolBarBackgroundColor(String color) {
        // Follows the same white rule as updateStatusBarColor. For example, "#FF0000" turns the
        // toolbar red, while "#FFFFFF" or an unparseable string leaves it unchanged.
        int barColor = Color.WHITE;
        try {
            barColor = Color.parseColor(color);
        } catch (Throwable ignore) {
        }
        if (barColor == Color.WHITE) {
            return;
        }
        toolbar.setBackgroundColor(barColor);
    }

    @Override
    protected void updateToolBarTextColor(String color) {
        // Same rule again, so this hook cannot set the title text to white; the text keeps its
        // current colour instead.
        int barColor = Color.WHITE;
        try {
            barColor = Color.parseColor(color);
        } catch (Throwable ignore) {
        }
        if (barColor == Color.WHITE) {
            return;
        }
        tvTitle.setTextColor(barColor);
    }
}
