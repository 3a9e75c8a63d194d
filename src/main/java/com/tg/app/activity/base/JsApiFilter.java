package com.tg.app.activity.base;

import com.brirolin.base.toolkit.StringUtils;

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
}
