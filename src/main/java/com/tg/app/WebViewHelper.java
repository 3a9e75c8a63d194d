/*
 * Sets up a WebView for the app's web pages and handles navigation, payment links, file picking
 * and a JavaScript bridge. The host must set the web view, title view, URL and activity, then call
 * loadWebPage. That method applies the settings, installs the chrome and page clients, registers
 * JsBridge under the name "android", and loads the URL after adding the token and language and
 * reordering its fragment. The page client sends payment-app links to outside activities and
 * reloads the payment page with a Referer header. When that page finishes loading twice in a row,
 * the client reads the payment result from it. The host must forward onActivityResult so that a
 * pending file chooser gets its answer.
 */
package com.tg.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brirolin.base.toolkit.ActivityUtils;
import com.brirolin.base.toolkit.PreferenceUtils;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.ThreadUtils;
import com.brirolin.core.backend.service.http.HttpConfigurations;
import com.tg.app.R;
import com.tg.app.activity.base.WebBaseActivity;
import com.tg.app.activity.base.JsApiFilter;
import com.tg.app.activity.device.DeviceListActivity;
import com.tg.app.helper.DeviceIntentHelper;
import com.tg.appcommon.android.TgLogger;
import com.tg.appcommon.android.AppContextHolder;
import com.tg.appcommon.android.LocaleUtil;
import com.tg.appcommon.android.ToastUtils;
import com.tg.wxapi.WeChatHelper;

import java.util.HashMap;
import java.util.Map;

public class WebViewHelper {
    private static final String TAG = "WebViewHelper";
    public static final String KEY_TITLE = "key_title";
    public static final String KEY_WEB_URL = "key_weburl";
    /**
     * Set by the host, then replaced in loadWebPage by the built URL; clearHistoryOnReturn
     * compares every navigation against it.
     */
    private String url;

    private TextView titleView;

    private WebView webView;

    private Activity activity;


    private static final int REQUEST_CODE_FILE_PICK = 10;
    /**
     * Kept raw because it holds either a ValueCallback<Uri> from openFileChooser or a
     * ValueCallback<Uri[]> from onShowFileChooser. Only one chooser can be pending: a new one
     * overwrites the old.
     */
    private ValueCallback filePathCallback;

    private final String alipayScheme = "alipays://platformapi/startApp?";
    /**
     * Set when a navigation goes to service/pay_redirect and cleared whenever clearHistoryOnReturn
     * clears history.
     */
    private boolean payRedirected = false;
    private final String wechatScheme = "weixin://";

    /**
     * Set when a payment link cannot be opened; the next onPageFinished clears history, resets the
     * flag and skips the payment-page tracking.
     */
    private boolean clearHistoryOnFinish = false;
    private final String wechatPayUrl = "https://payapp.weixin.qq.com/papay";
    /**
     * Becomes true after the payment page finishes loading once; a second finish on that page in a
     * row triggers fetchPayResult, and any other page resets it.
     */
    private boolean wechatPayPageLoaded = false;
    // The page the web view shows; only the app's own pages may call JsBridge.
    private volatile String pageUrl;

    public void setWebView(WebView view) {
        webView = view;
    }

    public void setTitleView(TextView view) {
        this.titleView = view;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setActivity(Activity context) {
        this.activity = context;
    }

    public void loadWebPage() {
        if (StringUtils.isEmpty(url)) {
            return;
        }
        // webView must already be set; an empty url returns before any client is installed.
        WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        //设置可以支持缩放
        webSettings.setBuiltInZoomControls(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //设置DOM storage API 功能
        webSettings.setDomStorageEnabled(true);
        //支持地理定位
        webSettings.setGeolocationEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // This is a static switch, so it applies to every WebView in the process.
        WebView.setWebContentsDebuggingEnabled(false);
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        //https页面不加载http的脚本
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                TgLogger.debugLegacy("onReceivedTitle : title = " + title);
                if (!StringUtils.isEmpty(title) && titleView != null) {
                    titleView.setText(title);
                }
            }

            // These are not overrides of the public API and run only if the web view calls them by
            // name; all three chooser routes end in startFileChooser.
            public void openFileChooser(ValueCallback valueCallback, String acceptType) {
                startFileChooser(valueCallback);
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                startFileChooser(valueCallback);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                startFileChooser(filePathCallback);
                // Returning true commits the app to answering filePathCallback later, which
                // onActivityResult does.
                return true;
            }
        });


        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Recorded before the page's scripts run, so bridge calls are checked against the
                // page being loaded; it is volatile because JsBridge methods run on a thread owned
                // by the WebView.
                pageUrl = url;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // While history clearing is pending, both super and the payment-page tracking are
                // skipped for this load.
                if (!clearHistoryOnFinish) {
                    super.onPageFinished(view, url);
                    if (url.toLowerCase().contains(wechatPayUrl.toLowerCase())) {
                        if (wechatPayPageLoaded) {
                            fetchPayResult();
                        }
                        wechatPayPageLoaded = true;
                    } else {
                        wechatPayPageLoaded = false;
                    }
                }

                if (clearHistoryOnFinish) {
                    view.clearHistory();
                    clearHistoryOnFinish = false;
                }

                // Runs on every finished load, as well as in shouldOverrideUrlLoading.
                clearHistoryOnReturn(url);

                TgLogger.infoFormat(TAG, "onPageFinished url  :%s， title = %s", url, view.getTitle());
                String title = view.getTitle();
                if (titleView != null && !TextUtils.isEmpty(title)) {
                    titleView.setText(title);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                TgLogger.infoFormat(TAG, "url  :%s", url);
                clearHistoryOnReturn(url);
                if (url.contains("service/pay_redirect")) {
                    payRedirected = true;
                    TgLogger.infoWithProcess(TAG, "isPayRedirectUrl " + 1);
                }
                // If the app for the alipayScheme link is missing, the web view handles the link
                // itself. If the app for the wechatScheme link is missing, a toast is shown and
                // the view goes back, with history cleared on the next finish. Otherwise the link
                // opens outside, and goBack leaves the page that produced it.
                if (url.toLowerCase().contains(alipayScheme.toLowerCase()) || url.toLowerCase().contains(wechatScheme.toLowerCase())) {
                    if (url.toLowerCase().contains(alipayScheme.toLowerCase())) {
                        if (!ActivityUtils.isAlipayInstalled(AppContextHolder.getAppContext())) {
                            return super.shouldOverrideUrlLoading(view, url);
                        }
                    }

                    if (url.toLowerCase().contains(wechatScheme.toLowerCase())) {
                        if (!ActivityUtils.isWeChatInstalled(AppContextHolder.getAppContext())) {
                            ToastUtils.showToastResOnUi(R.string.uninstall_wechat);
                            clearHistoryOnFinish = true;
                            view.goBack();
                            return false;
                        }
                    }

                    openExternalUrl(url);
                    view.goBack();
                    return true;
                }

                // The payment page is reloaded with a Referer header, and true cancels the default
                // load that lacks it; its redirect_url query is kept in redirectUrl.
                if (url.toLowerCase().contains(wechatPayUrl.toLowerCase())) {
                    Map<String, String> map = new HashMap<>();
                    map.put("Referer", "http://www.webhost.example");
                    Uri uri = Uri.parse(url);
                    redirectUrl = uri.getQueryParameter("redirect_url");
                    webView.loadUrl(url, map);
                    return true;
                }

                // Package links go to the system viewer instead of the web view; without an
                // activity the link is simply dropped.
                if (StringUtils.isApkUrl(url)) {
                    Uri uri = Uri.parse(url);

                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    if (activity != null) {
                        activity.startActivity(intent);
                    }
                    return true;
                }

                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        String token = PreferenceUtils.getString(AppContextHolder.getAppContext(), "pre_token");
        // The token is masked in the log; only whether it is empty shows.
        TgLogger.infoWithProcess(TAG, "web token :" + (TextUtils.isEmpty(token) ? "empty" : "***"));
        // JsBridge captures activity here, so setActivity must be called before loadWebPage.
        webView.addJavascriptInterface(new JsBridge(activity), "android");
        HttpConfigurations.getInstance().setLanguage(LocaleUtil.getLanguage(null));
        // The language is set just before buildUrl so it goes into the URL along with the token.
        Uri.Builder uriBuilder = HttpConfigurations.getInstance().buildUrl(url, token);
        url = uriBuilder.toString();

        // Collapsing "//" to "/" also breaks the scheme separators, which the last two replaces
        // restore. Doubled slashes anywhere else, including in the query, stay single. The result
        // is stored back into url.
        String newUrl = url = moveFragmentToQuery(uriBuilder)
                .replace("//", "/").replace("https:/", "https://")
                .replace("http:/", "http://");
        webView.loadUrl(newUrl);
    }

    /**
     * Moves the query to sit after the fragment. Example: ".../page?t=1#/home" loses "#/home",
     * then its "?" becomes "#/home?", giving ".../page#/home?t=1". A fragment that already has "?"
     * gets "&" instead, so "#/h?x=2" gives "#/h?x=2&t=1". Without any "?", the fragment is simply
     * removed. Every "?" in the string is replaced.
     */
    protected String moveFragmentToQuery(Uri.Builder uriBuilder) {
        Uri uri = uriBuilder.build();
        String uriString = uri.toString();
        String fragment = uri.getEncodedFragment();
        if (!TextUtils.isEmpty(fragment)) {
            fragment = "#" + fragment;
            uriString = uriString.replace(fragment, "");
            if (fragment.contains("?")) {
                fragment = fragment.concat("&");
            } else {
                fragment = fragment.concat("?");
            }
            uriString = uriString.replace("?", fragment);
        }
        return uriString;
    }

    /**
     * Compares the part before "?" of the new URL with that of the loaded url. A match, such as a
     * return to the start page with any query, clears history so Back cannot reach earlier pages.
     * URLs with no "?", or with "?" first, never match.
     */
    private void clearHistoryOnReturn(String url) {
        int index = url.indexOf("?");
        String urlPrefix = "";
        if (index > 0) {
            urlPrefix = url.substring(0, index);
        }
        int currentIndex = this.url.indexOf("?");
        String currentUrlPrefix = "";
        if (currentIndex > 0) {
            currentUrlPrefix = this.url.substring(0, currentIndex);
        }
        if (!TextUtils.isEmpty(currentUrlPrefix) && !TextUtils.isEmpty(urlPrefix) && currentUrlPrefix.contains(urlPrefix)) {
            webView.clearHistory();
            payRedirected = false;
        }
    }

    private void fetchPayResult() {
        // The page's server.content value comes back to handlePayResult on the UI thread as a JSON
        // string.
        webView.evaluateJavascript("javascript:(function() { return server.content; })();", this::handlePayResult);
    }

    private void handlePayResult(String result) {
        TgLogger.infoWithProcess(TAG, "evaluateJavascript:" + result);
        WebBaseActivity.SignPay signPay = JSON.parseObject(result, WebBaseActivity.SignPay.class);
        // Only errcode 0 with a non-empty openlink acts. The two scheme checks are independent,
        // and goBack leaves the payment page in every case that passes this check.
        if (signPay != null && signPay.errcode == 0 && !TextUtils.isEmpty(signPay.openlink)) {
            if (signPay.openlink.contains(alipayScheme)) {
                if (!ActivityUtils.isAlipayInstalled(AppContextHolder.getAppContext())) {
                    ToastUtils.showToastResOnUi(R.string.uninstall_alipay);
                } else {
                    openExternalUrl(signPay.openlink);
                }
            }

            if (signPay.openlink.contains(wechatScheme)) {
                if (!ActivityUtils.isWeChatInstalled(AppContextHolder.getAppContext())) {
                    ToastUtils.showToastResOnUi(R.string.uninstall_wechat);
                } else {
                    openExternalUrl(signPay.openlink);
                }
            }
            webView.goBack();
        }
    }

    private void openExternalUrl(String urlString) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse(urlString);
        intent.setData(content_url);
        if (activity != null) {
            // A result for request code 100 is not a pick, so if a chooser is pending,
            // onActivityResult answers it with null.
            activity.startActivityForResult(intent, 100);
        }
    }


    /**
     * onShowFileChooser 调用的方法
     *
     * @param valueCallback
     */
    private void startFileChooser(ValueCallback valueCallback) {
        filePathCallback = valueCallback;
        // The type set here narrows the pick to mp4 videos and images; activity must be set, since
        // it is used without a check.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("video/mp4,image/*");
        activity.startActivityForResult(intent, REQUEST_CODE_FILE_PICK);
    }

    /**
     * 宿主的 onActivityResult 转来，把选择的文件交给网页，取消时交给网页 null
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result for any other request code also answers a pending chooser with null, so the web
        // view can open a new one.
        if (requestCode == REQUEST_CODE_FILE_PICK && filePathCallback != null && Activity.RESULT_OK == resultCode) {
            WebBaseActivity.seleteH5File(data, filePathCallback);
            filePathCallback = null;
        } else if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
    }

    private String redirectUrl = "";

    /**
     * Its methods run on a thread owned by the WebView, so UI work is posted to the main thread.
     * Each entry point acts only while pageUrl is an app page.
     */
    private class JsBridge {

        Activity activity;

        public JsBridge(Activity activity) {
            this.activity = activity;
        }

        @JavascriptInterface
        public String jsCallFunc(String params) {
            TgLogger.infoWithProcess(TAG, "params = " + params);
            // params is JSON with funcName and an optional param, which is passed to dispatchFunc
            // as text. Of the values returned to the page, only funcImplemented's is non-null.
            if (StringUtils.isEmpty(params) || !JsApiFilter.isAppPage(pageUrl)) {
                return null;
            }
            JSONObject js = JSON.parseObject(params);
            if (js == null) {
                return null;
            }
            String func_name = js.getString("funcName");
            if (StringUtils.isEmpty(func_name)) {
                return null;
            }
            String arg = js.getString("param");
            String callback = js.getString("callback");
            return dispatchFunc(func_name, callback, arg);
        }

        private String dispatchFunc(String funcName, String callback, String params) {
            TgLogger.infoWithProcess(TAG, "func" + funcName + ", param = " + params);

            if (StringUtils.equalsSafe("funcImplemented", funcName)) {
                // params names an API; the page gets "1" if JsApiFilter allows it and "0"
                // otherwise.
                return JsApiFilter.isAllowedApi(params) ? "1" : "0";
            } else if (StringUtils.equalsSafe("wechatPay", funcName)) {
                WeChatHelper.launchMiniProgram(params);
                return null;
            } else if (StringUtils.equalsSafe("openWebview", funcName)) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject js = JSON.parseObject(params);
                        if (js == null) {
                            return;
                        }
                        // getBooleanValue gives false when the key is absent, so the current view
                        // stays open by default.
                        boolean closeCurrentView = js.getBooleanValue("autoCloseCurrentWebview");
                        String url = js.getString("url");
                        DeviceIntentHelper.openCloudServiceWeb(activity, closeCurrentView, url);
                    }
                });
            } else if (StringUtils.equalsSafe("setBackButton", funcName) ||
                    StringUtils.equalsSafe("setCloseButton", funcName)) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject js = JSON.parseObject(params);
                        // setBackButton drives refreshCloudService, and setCloseButton drives
                        // refreshAddDevice.
                        boolean visible = js.getBoolean("visible");
                        if (StringUtils.equalsSafe("setBackButton", funcName)) {
                            DeviceIntentHelper.refreshCloudService(activity, visible);
                        } else {
                            DeviceIntentHelper.refreshAddDevice(activity, visible);
                        }
                    }
                });
            } else if ("unregistration".equals(funcName)) {
                activity.runOnUiThread(()-> clearLoginAndFinish());
            } else if ("setTitle".equalsIgnoreCase(funcName)) {
                //设定标题

            } else if ("wxShare".equals(funcName)) {
                TgLogger.debug(TAG, "wxShare param = " + params);
                WeChatHelper.share(params, false);
            } else if ("shareText".equals(funcName)) {
                activity.runOnUiThread(()-> showShareDialog(params));
            } else if ("closeWebview".equalsIgnoreCase(funcName)) {
                TgLogger.debug(TAG, "closeWebview");
                activity.runOnUiThread(()-> finishWithResult());
            }
            return null;
        }

        private void finishWithResult() {
            if (!activity.isFinishing()) {
                TgLogger.debug(TAG, "setResult");
                // Result code 1 tells the calling activity that the page closed itself.
                activity.setResult(1);
                activity.finish();
            }
        }

        private void showShareDialog(String params) {
            JSONObject js = null;
            try {
                js = JSON.parseObject(params);
            } catch (Throwable e) {
                return;
            }
            if (js == null) {
                return;
            }
            // A title is optional; without text nothing is shared.
            String title = js.containsKey("title") ? js.getString("title") : "";
            String text = js.containsKey("text") ? js.getString("text") : "";
            if (!TextUtils.isEmpty(text)) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                if (!TextUtils.isEmpty(title)) {
                    intent.putExtra(Intent.EXTRA_TITLE, title);
                }
                intent.putExtra(Intent.EXTRA_TEXT, text);
                intent.setType("text/plain");
                Intent chooser = Intent.createChooser(intent, null);
                activity.startActivity(chooser);
            }
        }

        private void clearLoginAndFinish() {
            if (!activity.isFinishing()) {
                // The activity finishes first, then the saved login is cleared asynchronously and
                // the default helper screen opens.
                activity.finish();

                PreferenceUtils.putBooleanAsync(AppContextHolder.getAppContext(), "pre_auto_login", false);
                PreferenceUtils.putBooleanAsync(AppContextHolder.getAppContext(), "pre_auto_login_type", false);
                PreferenceUtils.putStringAsync(AppContextHolder.getAppContext(), "pre_user_password", "");
                PreferenceUtils.putStringAsync(AppContextHolder.getAppContext(), "pre_username", "");
                TgLogger.debug("TG#", "jsCallFuncImpl");
                DeviceIntentHelper.openDefaultHelper(activity);
            }
        }

        @JavascriptInterface
        public void jumpAddDevice() {
            // Finishing returns to the screen below, which is how this call reaches the add-device
            // flow.
            if (!activity.isFinishing() && JsApiFilter.isAppPage(pageUrl)) {
                activity.finish();
            }
        }

        @JavascriptInterface
        public void jumpDeviceList() {
            TgLogger.infoWithProcess(TAG, "jumpDeviceList");
            if (!activity.isFinishing() && JsApiFilter.isAppPage(pageUrl)) {
                Intent intent=new Intent();
                // NEW_TASK with CLEAR_TOP brings an existing device list to the front and removes
                // the activities above it before this one finishes.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                //设置要启动的Activity
                intent.setClass(AppContextHolder.getAppContext(), DeviceListActivity.class);
                activity.startActivity(intent);
                activity.finish();
            }

        }
    }
}
