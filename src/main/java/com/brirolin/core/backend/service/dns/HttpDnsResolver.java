/*
 * An OkHttp Dns that asks the system resolver first and, if that yields nothing, takes the Alibaba
 * HTTPDNS service's answer for the host. The one shared instance is built from the first Context
 * passed in and pre-resolves the hosts that HostConfig picks for the API, hub and static pages.
 */
package com.brirolin.core.backend.service.dns;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.alibaba.sdk.android.httpdns.HttpDns;
import com.alibaba.sdk.android.httpdns.HttpDnsService;
import com.brirolin.core.backend.service.environment.HostConfig;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Dns;

public class HttpDnsResolver implements Dns {
    HttpDnsService httpDnsService;
    private static final Dns systemDns = Dns.SYSTEM;
    private static HttpDnsResolver instance;

    private HttpDnsResolver(Context context) {
      httpDnsService  = HttpDns.getService(context, "YOUR_HTTPDNS_ACCOUNT_ID");
        // Calling the HostConfig configure methods here also rewrites the ApiUrl fields as a side
        // effect.
        httpDnsService.setPreResolveHosts(
                new ArrayList<>(Arrays.asList(hostOf(HostConfig.configureHosts()),
                        hostOf(HostConfig.configureHub()),
                        hostOf(HostConfig.configureStaticUrl()))));
    }

    private static String hostOf(String url) {
        String host = Uri.parse(url).getHost();
        return host != null ? host : url;
    }

    public static HttpDnsResolver getInstance(Context context) {
        if (instance == null) {
            instance = new HttpDnsResolver(context);
        }
        return instance;
    }

    @Override
    public List<InetAddress> lookup(String host) throws UnknownHostException {
        List<InetAddress> inetAddresses = null;
        try {
            // 调用系统dns lookup，查看是否能够解析
            inetAddresses = Dns.SYSTEM.lookup(host);
        } catch (UnknownHostException ignore) {

        }

        if (inetAddresses == null) {
            // A null ip means the service had no answer for this host, and the code falls through.
            String ip = httpDnsService.getIpByHostAsync(host);
            if (ip != null) {
                inetAddresses = Arrays.asList(InetAddress.getAllByName(ip));
                Log.e("OkHttpDns", "inetAddresses:" + inetAddresses);
                return inetAddresses;
            }
        }
        // A failed system lookup here throws UnknownHostException to OkHttp.
        return Dns.SYSTEM.lookup(host);
    }
}
