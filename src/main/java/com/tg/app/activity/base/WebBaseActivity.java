/*
 * Hosts a web page in a WebView, builds its start address with the user's token and language, and
 * steers navigation to payment apps, intent links and the file picker. initWeb must run after a
 * subclass has set mWebview and mWebUrl; it installs the clients, registers a SimService bridge
 * under the name "android", and loads the page. onPageStarted records pageUrl, and every
 * SimService entry point checks it with JsApiFilter.isAppPage before acting. Flags such as
 * isWepaySign, isUninstallWechat and isPayRedirectUrl carry state from one page load to the next.
 * The style hooks do nothing here and are meant for subclasses; the bridge calls them on the UI
 * thread. removeView tears the WebView down.
 */
package com.tg.app.activity.base;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.base.BaseActivity;
import com.hjq.permissions.XXPermissions;
import com.module.appcommon.R;
import com.brirolin.base.toolkit.ActivityUtils;
import com.brirolin.base.toolkit.PreferenceUtils;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.core.backend.service.http.HttpConfigurations;
import com.tg.app.activity.device.DeviceListActivity;
import com.tg.app.activity.device.add.ResetDeviceActivity;
import com.tg.app.helper.DeviceIntentHelper;
import com.tg.appcommon.android.LocaleUtil;
import com.tg.appcommon.android.PermissionHelper;
import com.tg.appcommon.android.TgLogger;
import com.tg.wxapi.WeChatHelper;
import com.tg.data.bean.DeviceSettingsInfo;

import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

public class WebBaseActivity extends BaseActivity {
    private static final String TAG = "WebBaseActivity";

    public static final String KEY_WEBURL = "key_weburl";
    public static final String KEY_WEBTITLE = "key_title";

    /**
     * Start address. initWeb replaces it with the full address that carries the token.
     * clearHistory compares each visited page against the part of it before "?".
     */
    protected String mWebUrl;
    protected WebView mWebview;
    protected DeviceSettingsInfo info;
    protected TextView tvTitle;
    /**
     * Set when a navigation address contains "service/pay_redirect". clearHistory resets it once
     * the page is back at the start path. It is protected so subclasses can read it.
     */
    protected boolean isPayRedirectUrl = false;
    /**
     * Set when a weixin link is blocked because WeChat is missing. The next onPageFinished skips
     * the signing check, clears history and resets this flag.
     */
    private boolean isUninstallWechat = false;
    private final String wepaySign = "https://payapp.weixin.qq.com/papay";
    /**
     * True after a page under the wepaySign prefix has finished loading. A second finish under
     * that prefix in a row triggers getOpenLink, and any other address resets it to false.
     */
    private boolean isWepaySign = false;
    /**
     * Holds the redirect_url query value taken from the last wepaySign address. It is null when
     * that parameter is absent.
     */
    protected String redirecUrl = "";
    /**
     * The file-chooser callback waiting for onActivityResult. It is a raw type because getFile
     * receives both the ValueCallback<Uri> and the ValueCallback<Uri[]> forms.
     */
    private ValueCallback mValueCallback;

    /**
     * Once a setTitle bridge call has applied a title, this stays true, so the delayed page-title
     * update in onPageFinished no longer overwrites it.
     */
    private boolean hasJsSetTitle = false;
    // The page the web view shows; only the app's own pages may call SimService.
    private volatile String pageUrl;

    /**
     * Bridge methods run on a WebView background thread, not the UI thread, so any view or
     * activity work is posted through this handler.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The URL markers below are compared case-insensitively against navigation addresses. payssion
     * is only used to exempt its pages from clearHistory.
     */
    private  final String alipayUrl = "alipays://platformapi/startApp?";
    private  final String payssion = "www.payssion.com";
    private  final String weipayUrl = "weixin://";
    private final String intentUrl = "intent://";
    private void clearHistory(String currentUrl) {
        int urlIndex = currentUrl.indexOf("?");
        String currentPath = currentUrl;
        // Uses > 0 rather than >= 0, so an address that begins with "?" is compared whole.
        if (urlIndex > 0){
            currentPath = currentUrl.substring(0, urlIndex);
        }
        int startUrlIndex = mWebUrl.indexOf("?");
        String startPath = "";
        if (startUrlIndex > 0){
            startPath = mWebUrl.substring(0, startUrlIndex);
        }
        if (!TextUtils.isEmpty(startPath) && startPath.contains(currentPath)){
            if (!currentUrl.toLowerCase().contains(payssion.toLowerCase())){
                mWebview.clearHistory();
                isPayRedirectUrl = false;
            }
        }
    }

    /**
     * Runs a script that reads server.content from the signing page. The reply arrives on the UI
     * thread and is parsed into a SignPay. A result with errcode 0 and a non-empty openlink opens
     * the matching payment app, or shows a toast if that app is missing, and then steps the
     * WebView back. A null parse result or a failed check leaves the page untouched.
     */
    private void getOpenLink() {
        mWebview.evaluateJavascript("javascript:(function() { return server.content; })();",
                new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String signPay) {
                        TgLogger.infoWithProcess(TAG,"evaluateJavascript:" + signPay);
                        SignPay openLinkPay = JSON.parseObject(signPay, SignPay.class);
                        if (openLinkPay != null && openLinkPay.errcode == 0 && !TextUtils.isEmpty(openLinkPay.openlink)){
                            if (openLinkPay.openlink.contains(alipayUrl)){
                                if (!ActivityUtils.isAlipayInstalled(getBaseContext())){
                                    Toast.makeText(getBaseContext(),com.tg.app.R.string.uninstall_alipay, Toast.LENGTH_LONG).show();
                                }else {
                                    payAction(openLinkPay.openlink);
                                }
                            }
                            // These checks are not exclusive: a link containing both markers would
                            // run payAction twice.
                            if (openLinkPay.openlink.contains(weipayUrl)){
                                if (!ActivityUtils.isWeChatInstalled(getBaseContext())){
                                    Toast.makeText(getBaseContext(),com.tg.app.R.string.uninstall_wechat, Toast.LENGTH_LONG).show();
                                }else {
                                    payAction(openLinkPay.openlink);
                                }
                            }
                            // Runs whenever openlink passed the check, even if it matched neither
                            // marker, so the signing page is always left.
                            mWebview.goBack();
                        }
                    }
                });
    }

    /**
     * Default top margin for content; subclasses return their own value.
     */
    protected int getContentMarginTop() {
        // NOTE: This should be overwrite.
        return 0;
    }

    /**
     * The bridge calls this only with a non-empty param, and colorStr is passed through unparsed.
     * The other color hooks below follow the same pattern.
     */
    protected void updateToolBarBackgroundColor(String colorStr) {
        // NOTE: This should be overwrite.
    }

    protected void updateToolBarTextColor(String colorStr) {
        // NOTE: This should be overwrite.
    }

    protected void updateStatusBarColor(String colorStr) {
        // NOTE: This should be overwrite.
    }

    /**
     * isLight is true only when the bridge param is exactly "true"; "TRUE" or "1" give false. The
     * same rule holds for updateBackBtnColor and setContentFullScreen.
     */
    protected void updateStatusBarTextColor(boolean isLight) {
        // NOTE: This should be overwrite.
    }

    protected void updateBackBtnColor(boolean isLight) {
        // NOTE: This should be overwrite.
    }

    protected void setContentFullScreen(boolean isFullScreen) {
        // NOTE: This should be overwrite.
    }

    /**
     * fastjson serializes this into the getUserInfo reply, and its public field names become the
     * JSON keys.
     */
    private static class DeviceInfo {
        public String systemVersion;
        public String model;
    }

    /**
     * Shape of the JSON read in getOpenLink; errcode 0 is the only value accepted as success.
     */
    public static class SignPay {
        public  int errcode ;
        public  String openlink;
    }
    private class SimService {
        Activity activity;

        public SimService(Activity _activity) {
            activity = _activity;
        }

        /**
         * Dispatches on func. Only funcImplemented ("1" or "0") and getUserInfo (a JSON string)
         * return a value to the page; every other branch returns null and does its work later on
         * the main thread. Some names match case-insensitively, so "SETTITLE" reaches setTitle,
         * while others such as "wxShare" must match exactly.
         */
        private String jsCallFuncImpl(String func, String callback, String param) {
            TgLogger.infoWithProcess(TAG, "func" + func + ", param = " + param);
            if (StringUtils.equalsSafe("funcImplemented", func)) {
                // param is the name of the API the page wants to probe; the answer comes from
                // JsApiFilter.
                return JsApiFilter.isAllowedApi(param) ? "1" : "0";
            } else if (StringUtils.equalsSafe("wechatPay", func)) {
                WeChatHelper.launchMiniProgram(param);
            } else if (StringUtils.equalsSafe("openWebview", func)) {
                // param is JSON of the form {"visible":true,"url":"..."}. It is parsed inside the
                // posted task, so the parse runs on the main thread.
                mainHandler.post(() -> {
                    JSONObject json = JSON.parseObject(param);
                    boolean visible = json.getBoolean("visible");
                    String url = json.getString("url");
                    DeviceIntentHelper.openCloudServiceWeb(activity, visible, url);
                });
            } else if (StringUtils.equalsSafe("setBackButton", func)) {
                mainHandler.post(() -> {
                    JSONObject json = JSON.parseObject(param);
                    boolean visible = json.getBoolean("visible");
                    DeviceIntentHelper.refreshCloudService(activity, visible);
                });
            }else if ("unregistration".equals(func)) {
                // The isFinishing check makes a repeated call a no-op once the activity is
                // closing. The stored login flags and credentials are cleared asynchronously
                // before the default helper screen opens.
                mainHandler.post(() -> {
                    if(!activity.isFinishing()) {
                        activity.finish();
                        PreferenceUtils.putBooleanAsync(getBaseContext(), "pre_auto_login", false);
                        PreferenceUtils.putBooleanAsync(getBaseContext(), "pre_auto_login_type", false);
                        PreferenceUtils.putStringAsync(getBaseContext(), "pre_user_password", "");
                        PreferenceUtils.putStringAsync(getBaseContext(), "pre_username", "");
                        TgLogger.debug("TG#","jsCallFuncImpl");
                        DeviceIntentHelper.openDefaultHelper(WebBaseActivity.this);
                    }
                });
            } else if ("setTitle".equalsIgnoreCase(func)) {
                mainHandler.post(() -> {
                    if (tvTitle != null && !TextUtils.isEmpty(param)) {
                        tvTitle.setText(param);
                        hasJsSetTitle = true;
                    }
                });
            } else if ("wxShare".equals(func)) {
                TgLogger.debug("WebBaseActivity", "wxShare param = " + param);
                WeChatHelper.share(param, false);
            } else if ("getUserInfo".equals(func)) {
                // Reply example: {"model":"<brand> <model>","systemVersion":"Android <os
                // version>"}, built from DeviceInfo on the calling thread.
                DeviceInfo deviceInfo = new DeviceInfo();
                deviceInfo.systemVersion =
                        String.format("Android %s", com.tg.appcommon.android.DeviceInfo.getOsVersion());
                deviceInfo.model =
                        String.format(
                                "%s %s",
                                   com.tg.appcommon.android.DeviceInfo.getDeviceBrand(),
                                   com.tg.appcommon.android.DeviceInfo.getDeviceModel());
                String ret = JSON.toJSONString(deviceInfo);
                TgLogger.infoWithProcess(TAG, "getUserInfo = " + ret);
                return ret;
            } else if ("deviceReset".equals(func)) {
                // Opens the reset screen for the current device through the helper; nothing
                // happens when info is null.
                activity.runOnUiThread(() -> {
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setClass(getBaseContext(), ResetDeviceActivity.class);
                    if (info != null) {
                        DeviceIntentHelper.openResetDevice(getBaseContext(), info.uuid, intent);
                    }
                });

            } else if ("shareText".equals(func)) {
                // param is JSON with a required "text" and an optional "title". Bad JSON, null or
                // empty text is dropped silently; otherwise the system chooser opens with no
                // chooser title.
                activity.runOnUiThread(() -> {
                    JSONObject json = null;
                    try {
                        json = JSON.parseObject(param);
                    } catch (Throwable ex) {
                    }
                    if (json == null) {
                        return;
                    }
                    String title = "";
                    String text = "";
                    if (json.containsKey("title")) {
                        title = json.getString("title");
                    }
                    if (json.containsKey("text")) {
                        text = json.getString("text");
                    }

                    if (!TextUtils.isEmpty(text)) {
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        if (!TextUtils.isEmpty(title)) {
                            sendIntent.putExtra(Intent.EXTRA_TITLE, title);
                        }
                        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                        sendIntent.setType("text/plain");

                        Intent shareIntent = Intent.createChooser(sendIntent, null);
                        activity.startActivity(shareIntent);
                    }
                });
            } else if ("updateStatusBarBackgroundColor".equalsIgnoreCase(func)) {
                activity.runOnUiThread(() -> {
                    if (!TextUtils.isEmpty(param)) {
                        updateStatusBarColor(param);
                    }
                });
            } else if ("updateStatusBarTextWhite".equalsIgnoreCase(func)) {
                activity.runOnUiThread(() -> {
                    updateStatusBarTextColor("true".equals(param));
                });
            } else if ("updateToolBarBackgroundColor".equalsIgnoreCase(func)) {
                activity.runOnUiThread(() -> {
                    if (!TextUtils.isEmpty(param)) {
                        updateToolBarBackgroundColor(param);
                    }
                });
            } else if ("updateToolBarTextColor".equalsIgnoreCase(func)) {
                activity.runOnUiThread(() -> {
                    if (!TextUtils.isEmpty(param)) {
                        updateToolBarTextColor(param);
                    }
                });
            } else if ("updateBackBtnWhite".equalsIgnoreCase(func)) {
                activity.runOnUiThread(() -> {
                    updateBackBtnColor("true".equals(param));
                });
            } else if ("setContentFullScreen".equalsIgnoreCase(func)) {
                activity.runOnUiThread(() -> {
                    setContentFullScreen("true".equals(param));
                });
            } else if ("closeWebview".equalsIgnoreCase(func)) {
                // RESULT_FIRST_USER lets the caller tell a close requested by the page apart from
                // an ordinary back press, which leaves the default result.
                activity.runOnUiThread(() -> {
                    activity.setResult(RESULT_FIRST_USER);
                    activity.finish();
                });
            }
            return null;
        }

        /**
         * 跳转到设备列表
         */
        @JavascriptInterface
        public void jumpDeviceList() {
            TgLogger.infoWithProcess(TAG, "jumpDeviceList");
            // pageUrl is written on the UI thread in onPageStarted and read here on the bridge
            // thread; the volatile field makes the latest write visible.
            if (!activity.isFinishing() && JsApiFilter.isAppPage(pageUrl)) {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClass(getBaseContext(), DeviceListActivity.class);
                activity.startActivity(intent);
                activity.finish();
            }

        }

        @JavascriptInterface
        public void jumpAddDevice() {
            if (!activity.isFinishing() && JsApiFilter.isAppPage(pageUrl)) {
                activity.finish();
            }
        }

        @JavascriptInterface
        public String jsCallFunc(String params) {
            TgLogger.infoWithProcess(TAG, "params = " + params);
            if (StringUtils.isEmpty(params) || !JsApiFilter.isAppPage(pageUrl)) {
                return null;
            }
            JSONObject json = JSON.parseObject(params);
            if (json == null) {
                return null;
            }

            String func = json.getString("funcName");
            if (StringUtils.isEmpty(func)) {
                return null;
            }
            String callback = json.getString("callback");
            String param = json.getString("param");
            return jsCallFuncImpl(func, callback, param);
        }
    }

    @Override
    public void initView() {
    }

    protected String uriBuilderToString(Uri.Builder builder) {
        Uri uri = builder.build();
        String finalUrl = uri.toString() + "";
        boolean hasValue = !TextUtils.isEmpty(uri.getEncodedFragment());
        if (hasValue) {
            String value = "#" + uri.getEncodedFragment();
            finalUrl = finalUrl.replace(value, "").replace("?", value.contains("?")?value + "&":value + "?");
        }
        return finalUrl;
    }
    @SuppressLint({"SetJavaIsTransformed", "JavascriptInterface", "AddJavascriptInterface", "ClickableViewAccessibility"})
    public void initWeb() {

        WebSettings webSettings = mWebview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        WebView.setWebContentsDebuggingEnabled(false);

        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        mWebview.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptThirdPartyCookies(mWebview, true);


        mWebview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                TgLogger.debug("WebBaseActivity", "onReceivedTitle : " + "=== title = " + title);
            }

            // These two openFileChooser overloads have no @Override. They route to getFile in the
            // same way as onShowFileChooser below.
            public void openFileChooser(ValueCallback valueCallback, String acceptType) {
                getFile(valueCallback);
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                getFile(valueCallback);
            }

            @Override
            public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                TgLogger.debug("WebBaseActivity", "onConsoleMessage : " + "message = " + message + ", sourceID = " + sourceID);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult jsResult) {
                // Returning false lets the WebView show its default dialog after the message is
                // logged; onJsPrompt does the same.
                TgLogger.debug("WebBaseActivity", "onJsAlert : " + "url = " + url + ", message = " + message);
                return false;
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                TgLogger.debug("WebBaseActivity", "onJsPrompt : " + "url = " + url + ", message = " + message);
                return false;
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // false means no chooser was shown, because storage permission is missing. true
                // commits this activity to answer the callback later from onActivityResult.
                return getFile(filePathCallback);
            }
        });

        mWebview.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Recorded before the new page's script runs, so bridge calls from that page are
                // checked against its own address.
                pageUrl = url;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Signing flow: the first finish under the wepaySign prefix only sets isWepaySign,
                // and a second finish in a row fetches the open link. This is skipped once after a
                // weixin link was blocked; that pass clears history and resets the flag instead.
                if (!isUninstallWechat) {
                    super.onPageFinished(view, url);
                    if (url.toLowerCase().contains(wepaySign.toLowerCase())) {
                        if (isWepaySign) {
                            getOpenLink();
                        }
                        isWepaySign = true;
                    } else {
                        isWepaySign = false;
                    }
                }
                if (isUninstallWechat) {
                    view.clearHistory();
                    isUninstallWechat = false;
                }
                clearHistory(url);
                final String title = view.getTitle();

                TgLogger.infoFormat(TAG, "onPageFinished url  :%s， title = %s", url, title);
                // After one second the page title is shown, unless script has already set a title
                // or the title is empty or "about:blank". The title is captured before the delay,
                // not read afterwards.
                mainHandler.postDelayed(() -> {
                    if (tvTitle != null && !TextUtils.isEmpty(title) && !StringUtils.equalsSafe("about:blank", title) && !hasJsSetTitle) {
                        TgLogger.infoFormat(TAG, "===== title = %s", title);
                        tvTitle.setText(title);
                    }
                },1000L);
                if (url.toLowerCase().startsWith(intentUrl)) {
                    intentSchme(view,url);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                TgLogger.infoWithProcess(TAG, "shouldOverrideUrlLoading url = " + url);
                clearHistory(url);
                if (url.contains("service/pay_redirect")) {
                    isPayRedirectUrl = true;
                    TgLogger.infoWithProcess(TAG, "isPayRedirectUrl 1");
                }
                if (url.toLowerCase().contains(alipayUrl.toLowerCase()) || url.toLowerCase().contains(weipayUrl.toLowerCase())) {
                    if (url.toLowerCase().contains(alipayUrl.toLowerCase())){
                        if (!ActivityUtils.isAlipayInstalled(getBaseContext())) {
                            // With Alipay missing, the WebView goes back and true stops the load.
                            Toast.makeText(getBaseContext(),com.tg.app.R.string.uninstall_alipay, Toast.LENGTH_LONG).show();
                            view.goBack();
                            return true;
                        }
                    }
                    if (url.toLowerCase().contains(weipayUrl.toLowerCase())){
                        if (!ActivityUtils.isWeChatInstalled(getBaseContext())) {
                            Toast.makeText(getBaseContext(),com.tg.app.R.string.uninstall_wechat, Toast.LENGTH_LONG).show();
                            // With WeChat missing, this returns false, so the WebView itself is
                            // left to handle the weixin address, and isUninstallWechat makes the
                            // next finish clear history.
                            isUninstallWechat = true;
                            view.goBack();
                            return false;
                        }
                    }
                    // The matching payment app is installed, so the address is opened externally
                    // and the WebView steps back off the page that launched it.
                    payAction(url);
                    view.goBack();
                    return true;
                }else if (url.toLowerCase().contains(wepaySign.toLowerCase())){
                    Map<String,String> extraHeaders = new HashMap<String,String>();
                    extraHeaders.put("Referer", "http://webpay.example");
                    Uri uri = Uri.parse(url);
                    redirecUrl = uri.getQueryParameter("redirect_url");
                    // The address is reloaded by hand with an extra Referer header, so true is
                    // returned to stop the original header-less load.
                    mWebview.loadUrl(url,extraHeaders);
                    return true;
                }else {
                    if (StringUtils.isApkUrl(url)) {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                        return true;
                    }
                    if (url.toLowerCase().startsWith(intentUrl)) {
                       return intentSchme(view, url);
                    }
                // The default returns false, so the WebView loads the address itself.
                return super.shouldOverrideUrlLoading(view, url);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                TgLogger.infoWithProcess(TAG, "onReceivedError errorCode = " + errorCode + "，description = " + description + "， failingUrl = " + failingUrl);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                TgLogger.infoWithProcess(TAG, "onReceivedSslError errorCode = " + error.toString());
                // Any SSL error cancels the load; the page never proceeds past a certificate
                // problem.
                handler.cancel();
            }
        });

        String token = PreferenceUtils.getString(WebBaseActivity.this, "pre_token");
        // Only whether a token exists is logged, never the token itself.
        TgLogger.infoWithProcess(TAG, "web token : " + (TextUtils.isEmpty(token) ? "empty" : "***"));

        // Registered before loadUrl so script on the first page can already reach window.android.
        mWebview.addJavascriptInterface(new SimService(WebBaseActivity.this), "android");
        HttpConfigurations.getInstance().setLanguage(LocaleUtil.getLanguage(this));
        // HttpConfigurations adds the token and language to the start address. uriBuilderToString
        // then overwrites the plain toString result taken on the line below.
        Uri.Builder newUrl = HttpConfigurations.getInstance().buildUrl(mWebUrl, token);
        mWebUrl = newUrl.toString();
        mWebUrl = uriBuilderToString(newUrl);
        mWebUrl = mWebUrl.replace("https:/", "https://");
        mWebUrl = mWebUrl.replace("http:/", "http://");
        mWebview.loadUrl(mWebUrl);
        // The token is masked in the logged address.
        TgLogger.infoWithProcess(TAG, "mWebUrl : " + (TextUtils.isEmpty(token) ? mWebUrl : mWebUrl.replace(token, "***")));
    }

    /**
     * Request code for the image and video picker; payAction uses 100 instead.
     */
    private final int FILE_CHOOSER_RESULT_CODE = 10;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FILE_CHOOSER_RESULT_CODE && mValueCallback != null && RESULT_OK == resultCode) {
            seleteH5File(data, mValueCallback);
            mValueCallback = null;
        } else if (mValueCallback != null) {
            mValueCallback.onReceiveValue(null);
            mValueCallback = null;
        }
    }

    private boolean getFile(ValueCallback valueCallback) {
        TgLogger.infoWithProcess(TAG, "webveiw valueCallback: " + valueCallback);
        if (!XXPermissions.isGranted(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            String title = getString(R.string.no_storage_permission_to_finish);
            String msg = getString(R.string.enable_permission_storage);
            PermissionHelper mPermissionHelper = new PermissionHelper(this);
            mPermissionHelper.checkPermissionWithSettings(Manifest.permission.WRITE_EXTERNAL_STORAGE, () -> {

            }, title, msg);
            TgLogger.infoWithProcess(TAG, "webveiw getfile: no permission");
            return false;
        }
        mValueCallback = valueCallback;
        Intent picIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        picIntent.setType("video/mp4,image/*");
        startActivityForResult(picIntent, FILE_CHOOSER_RESULT_CODE);
        return true;
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Wraps the picked item's data string in a one-element array. With no data string it delivers
     * null. Exceptions are printed and swallowed, and in that case the callback is not answered.
     */
    public static void seleteH5File(Intent intent, ValueCallback valueCallback) {
        if (valueCallback == null) {
            return;
        }
        try {
            String targetFileStr = intent.getDataString();
            ClipData clipData = intent.getClipData();
            Uri[] uris = null;
            if (clipData != null) {
                uris = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    uris[i] = clipData.getItemAt(i).getUri();
                }
            }
            if (targetFileStr != null) {
                // 普通单选
                valueCallback.onReceiveValue(new Uri[]{Uri.parse(targetFileStr)});
            } else {
                valueCallback.onReceiveValue(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * First tries the whole address as an ACTION_VIEW intent. For intent: addresses it then parses
     * the intent, adds BROWSABLE, and clears the component and selector so only browsable
     * activities can match. It returns false when nothing handles the address or parsing fails.
     */
    private boolean intentSchme(WebView view, String url){
        Uri uri = Uri.parse(url);
        final PackageManager packageManager = getPackageManager();
        Intent browserIntent = new Intent(Intent.ACTION_VIEW).setData(uri);
        if (browserIntent.resolveActivity(packageManager) != null) {
            startActivity(browserIntent);
            return true;
        }
        // intent: scheme: try the target app, then the fallback url, then the market page
        if (url.startsWith("intent:")) {
            try {
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                if (intent.resolveActivity(packageManager) != null) {
                    startActivity(intent);
                    return true;
                }
                String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                if (fallbackUrl != null) {
                    view.loadUrl(fallbackUrl);
                    return true;
                }
                // Builds a store-details intent from the package named in the parsed intent; if no
                // app can open it, the method falls through and returns false.
                Intent marketIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + intent.getPackage()));
                if (marketIntent.resolveActivity(packageManager) != null) {
                    startActivity(marketIntent);
                    return true;
                }
            } catch (URISyntaxException e) {
                Log.e("Payssion","e:" + e.toString());
            }
        }
        return false;
    }

    /**
     * Opens the payment app address externally with request code 100. onActivityResult's picker
     * branch does not match that code.
     */
    private void payAction(String wxUrl) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(wxUrl));
        startActivityForResult(intent, 100);
    }

    /**
     * Stops loading and pauses timers before detaching and destroying the view. pauseTimers
     * applies to every WebView in the process. Afterwards mWebview is null, so the other methods
     * here must not run.
     */
    public void removeView(){
        TgLogger.debug(TAG,"removeView");
        mWebview.stopLoading();
        mWebview.pauseTimers();
        ViewParent parent  = mWebview.getParent();
        if (parent != null){
            ((ViewGroup)parent).removeView(mWebview);
        }
        if (mWebview != null) {
            mWebview.destroy();
            mWebview = null;
        }
    }
}
