/*
 * Fixed base URLs and app link schemes for the test, pre-production and production backends: hubs,
 * business API, open API, static H5 and stats hosts. HostConfig chooses among them by Env and by
 * its preEnv flag; some entries are http and some https.
 */
package com.brirolin.core.backend.service.environment;

/**
 * @Nnote 服务器URL
 **/
public class ServerUrls {

    public static final String EP_PRE_HUB = "http://ep-pre.camcloud.example";
    public static final String STATIC_TEST_URL = "http://static-test.camcloud.example";
    public static final String API_TEST_URL = "http://api.test.camcloud.example";
    public static final String EP_TEST_HUB = "http://ep.test.camcloud.example";
    public static final String OPEN_API_URL = "https://openapi-cn01.camcloud.example";
    public static final String STATIC_CDN_URL = "https://static-cdn.camcloud.example";
    public static final String RELEASE_SCHEME = "release.camcloud.example://";
    public static final String TEST_SCHEME = "test.camcloud.example://";
    public static final String EP_PRODUCT_HUB = "https://ep.camcloud.example";
    public static final String OPEN_API_TEST_URL = "http://openapi-test.camcloud.example";
    /**
     * The only entry here ending in "/"; code that appends paths to it should allow for that.
     */
    public static final String API_PRE_URL = "http://api-pre.camcloud.example/";
    public static final String STAT_URL = "https://stat-cn01.camcloud.example";
    public static final String API_PLT_URL = "https://api.plt.camcloud.example";

}
