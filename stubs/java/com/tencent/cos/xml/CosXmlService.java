/*
 * Stand-in for the Tencent COS XML SDK, which no registry here serves: only the members the app
 * calls. Objects are read from a local folder, <stubs.cos.dir or filesDir/cos-stand-in>/<bucket>/<key>.
 */
package com.tencent.cos.xml;

import android.content.Context;

import com.tencent.cos.xml.transfer.COSXMLDownloadTask;
import com.tencent.qcloud.core.auth.BasicLifecycleCredentialProvider;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CosXmlService {
    private final CosXmlServiceConfig config;
    private final BasicLifecycleCredentialProvider credentialProvider;
    private final File root;
    private final List<COSXMLDownloadTask> tasks = new CopyOnWriteArrayList<>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "cos-stand-in");
        t.setDaemon(true);
        return t;
    });

    public CosXmlService(Context context, CosXmlServiceConfig config, BasicLifecycleCredentialProvider credentialProvider) {
        this.config = config;
        this.credentialProvider = credentialProvider;
        String dir = System.getProperty("stubs.cos.dir");
        this.root = dir != null ? new File(dir) : new File(context.getFilesDir(), "cos-stand-in");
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

    public File getRoot() {
        return root;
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
