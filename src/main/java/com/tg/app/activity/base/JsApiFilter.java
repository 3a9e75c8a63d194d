package com.tg.app.activity.base;

import android.net.Uri;

import com.brirolin.base.toolkit.StringUtils;

import api.ApiUrl;

/**
 * Allow-list of web page calls the app will serve. Any name not listed returns false. A new
 * JsApiNames constant stays blocked until it is added here as well.
 */
final public class JsApiFilter {
    public static boolean isAllowedApi(String api) {
        return StringUtils.equalsSafe(api, JsApiNames.UNREGISTRATION)
                || StringUtils.equalsSafe(api, JsApiNames.SET_TITLE)
                || StringUtils.equalsSafe(api, JsApiNames.WX_SHARE)
                || StringUtils.equalsSafe(api, JsApiNames.GET_USER_INFO)
                || StringUtils.equalsSafe(api, JsApiNames.DEVICE_RESET)
                || StringUtils.equalsSafe(api, JsApiNames.UPDATE_STATUS_BAR_BACKGROUND_COLOR)
                || StringUtils.equalsSafe(api, JsApiNames.UPDATE_STATUS_BAR_TEXT_WHITE)
                || StringUtils.equalsSafe(api, JsApiNames.UPDATE_TOOL_BAR_BACKGROUND_COLOR)
                || StringUtils.equalsSafe(api, JsApiNames.UPDATE_TOOL_BAR_TEXT_COLOR)
                || StringUtils.equalsSafe(api, JsApiNames.UPDATE_BACK_BTN_WHITE)
                || StringUtils.equalsSafe(api, JsApiNames.SET_CONTENT_FULL_SCREEN)
                || StringUtils.equalsSafe(api, JsApiNames.WECHAT_PAY)
                || StringUtils.equalsSafe(api, JsApiNames.FUNC_IMPLEMENTED)
                || StringUtils.equalsSafe(api, JsApiNames.CLOSE_WEBVIEW)
                || StringUtils.equalsSafe(api, JsApiNames.SET_BACK_BUTTON)
                || StringUtils.equalsSafe(api, JsApiNames.OPEN_WEBVIEW)
                || StringUtils.equalsSafe(api, JsApiNames.SET_CLOSE_BUTTON)
                || StringUtils.equalsSafe(api, JsApiNames.SHARE_TEXT);
    }

    /**
     * Whether the page at url may call the app: only pages of the app's own hosts (web pages, API
     * and open API, as the hub sets them) may; a page the web view was led on to (a payment site)
     * may not.
     */
    public static boolean isAppPage(String url) {
        String host = url == null ? null : Uri.parse(url).getHost();
        for (String own : new String[]{ApiUrl.staticHost, ApiUrl.host, ApiUrl.openApiHost}) {
            if (host != null && own != null && host.equalsIgnoreCase(Uri.parse(own).getHost())) {
                return true;
            }
        }
        return false;
    }
}
