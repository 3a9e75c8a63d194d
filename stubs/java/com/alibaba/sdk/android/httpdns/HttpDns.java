/*
 * Stand-in for the Aliyun HTTPDNS SDK (not served by Maven Central): hands out the one
 * HttpDnsService of the app.
 */
package com.alibaba.sdk.android.httpdns;

import android.content.Context;

public class HttpDns {
    private static HttpDnsService service;

    public static synchronized HttpDnsService getService(Context context, String accountId) {
        if (service == null) {
            service = new HttpDnsService(accountId);
        }
        return service;
    }
}
