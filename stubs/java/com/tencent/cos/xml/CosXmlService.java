/*
 * Stand-in for the Tencent COS XML SDK, which no registry here serves: only the members the app
 * calls. Objects are read from the storage service the config names (the stand-in server), path
 * style over plain HTTP, with the session's security token.
 */
package com.tencent.cos.xml;

import android.content.Context;

import com.tencent.cos.xml.transfer.COSXMLDownloadTask;
import com.tencent.qcloud.core.auth.BasicLifecycleCredentialProvider;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CosXmlService {
    private final CosXmlServiceConfig config;
    private final BasicLifecycleCredentialProvider credentialProvider;
    private final List<COSXMLDownloadTask> tasks = new CopyOnWriteArrayList<>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "cos-stand-in");
        t.setDaemon(true);
        return t;
    });

    public CosXmlService(Context context, CosXmlServiceConfig config, BasicLifecycleCredentialProvider credentialProvider) {
        this.config = config;
        this.credentialProvider = credentialProvider;
    }

    public CosXmlService(Context context, CosXmlServiceConfig config) {
        this(context, config, null);
    }

    public CosXmlServiceConfig getConfig() {
        return config;
    }

    public BasicLifecycleCredentialProvider getCredentialProvider() {
        return credentialProvider;
    }

    /**
     * Where an object is read: the bucket's host (the config's host format, else the region's
     * standard one) less its bucket label, then bucket and key as the path.
     */
    public URL objectUrl(String bucket, String key) throws MalformedURLException {
        String host = config.hostFormat != null ? config.hostFormat : bucket + ".cos." + config.region + ".myqcloud.com";
        return new URL("http://" + host.substring(host.startsWith(bucket + ".") ? bucket.length() + 1 : 0) + "/" + bucket + "/" + key);
    }

    public void submit(COSXMLDownloadTask task) {
        tasks.add(task);
        executor.execute(() -> {
            task.run();
            tasks.remove(task);
        });
    }

    public void cancelAll() {
        for (COSXMLDownloadTask task : tasks) task.cancel();
    }
}
