package api;

import com.brirolin.core.backend.service.environment.ServerUrls;

/**
 * The hosts the app talks to. HostConfig sets them at start from the stored settings and the
 * chosen environment, and again from the hub's answer; the values here are the production
 * defaults until then.
 */
public class ApiUrl {
    /** Business API host (Retrofit base of BizApi). */
    public static String host = ServerUrls.API_PLT_URL;
    /** Hub that hands out the other hosts. */
    public static String hub = ServerUrls.EP_PRODUCT_HUB;
    /** Open API host of the v2 requests. */
    public static String openApiHost = ServerUrls.OPEN_API_URL;
    /** H5 host of the web pages. */
    public static String staticHost = ServerUrls.STATIC_CDN_URL;
    /** Host the exception and log reports go to. */
    public static String uploadLogHost = ServerUrls.STAT_URL;
    /** Socket URL used while the hub has stored none (pref pre_websocket_url). */
    public static String WEBSOCKET_URL = ServerUrls.API_PLT_URL;
}
