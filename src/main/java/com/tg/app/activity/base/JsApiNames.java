/*
 * Names that JsApiFilter.isAllowedApi compares an incoming api string against. Each of the
 * eighteen constants here appears in that check, so every name listed is accepted. A name added
 * here is not accepted until it is also added there.
 */
package com.tg.app.activity.base;

public interface JsApiNames {
    String UNREGISTRATION = "unregistration";
    String SET_TITLE = "setTitle";
    String WX_SHARE = "wxShare";
    String GET_USER_INFO = "getUserInfo";
    String DEVICE_RESET = "deviceReset";
    String UPDATE_STATUS_BAR_BACKGROUND_COLOR = "updateStatusBarBackgroundColor";
    String UPDATE_STATUS_BAR_TEXT_WHITE = "updateStatusBarTextWhite";
    String UPDATE_TOOL_BAR_BACKGROUND_COLOR = "updateToolBarBackgroundColor";
    String UPDATE_TOOL_BAR_TEXT_COLOR = "updateToolBarTextColor";
    String UPDATE_BACK_BTN_WHITE = "updateBackBtnWhite";
    String SET_CONTENT_FULL_SCREEN = "setContentFullScreen";
    String WECHAT_PAY = "wechatPay";
    String FUNC_IMPLEMENTED = "funcImplemented";
    String CLOSE_WEBVIEW = "closeWebview";
    String OPEN_WEBVIEW = "openWebview";
    String SET_BACK_BUTTON = "setBackButton";
    String SET_CLOSE_BUTTON = "setCloseButton";
    String SHARE_TEXT = "shareText";
}
