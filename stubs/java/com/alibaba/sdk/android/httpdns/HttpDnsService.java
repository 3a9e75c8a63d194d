/*
 * Stand-in for the Aliyun HTTPDNS SDK's resolver service (not served by Maven Central). There is
 * no HTTPDNS server here: names are resolved through the system resolver on a worker thread and
 * cached. As with the SDK, the async lookup answers from the cache (null until a first
 * resolution has finished) and starts a resolution when the name is not cached.
 */
package com.alibaba.sdk.android.httpdns;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpDnsService {
    private final String accountId;
    private final Map<String, String> cache = new ConcurrentHashMap<>();
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "httpdns");
        t.setDaemon(true);
        return t;
    });

    HttpDnsService(String accountId) {
        this.accountId = accountId;
    }

    public void setPreResolveHosts(ArrayList<String> hosts) {
        for (String host : hosts) {
            resolveLater(host);
        }
    }

    public String getIpByHostAsync(String host) {
        String ip = cache.get(host);
        if (ip == null) {
            resolveLater(host);
        }
        return ip;
    }

    private void resolveLater(String host) {
        if (host == null) {
            return;
        }
        worker.execute(() -> {
            try {
                cache.put(host, InetAddress.getByName(host).getHostAddress());
            } catch (Exception ignored) {
                // unknown name: nothing cached
            }
        });
    }
}
