/*
 * Stand-in for the Tencent COS XML SDK, which no registry here serves: only the members the app
 * calls. Objects are read from a local folder, <stubs.cos.dir or filesDir/cos-stand-in>/<bucket>/<key>.
 */
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.qcloud.core.auth.QCloudLifecycleCredentials;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.CountDownLatch;

public class COSXMLDownloadTask {
    private final CosXmlService service;
    private final String bucket;
    private final String key;
    private final File target;
    private final CosXmlRequest request;
    private final CountDownLatch listenerSet = new CountDownLatch(1);
    private volatile CosXmlResultListener listener;
    private volatile boolean canceled;

    public COSXMLDownloadTask(CosXmlService service, String bucket, String key, String savePathDir, String savedFileName) {
        this.service = service;
        this.bucket = bucket;
        this.key = key;
        this.target = new File(savePathDir, savedFileName);
        this.request = new CosXmlRequest(bucket, key);
    }

    public void setCosXmlResultListener(CosXmlResultListener listener) {
        this.listener = listener;
        listenerSet.countDown();
    }

    public void cancel() {
        canceled = true;
    }

    /** Runs on the worker: waits for the listener the caller sets right after download(). */
    public void run() {
        try {
            listenerSet.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return;
        }
        if (canceled) {
            listener.onFail(request, new CosXmlClientException(-10000, "task canceled"), null);
            return;
        }
        if (service.getCredentialProvider() != null) {
            QCloudLifecycleCredentials credentials = service.getCredentialProvider().fetchNewCredentials();
            if (credentials == null || !credentials.isValid()) {
                listener.onFail(request, null, new CosXmlServiceException(403, "ExpiredToken", "the credentials have expired"));
                return;
            }
        }
        File source = new File(new File(service.getRoot(), bucket), key);
        if (!source.isFile()) {
            listener.onFail(request, null, new CosXmlServiceException(404, "NoSuchKey", "The specified key does not exist."));
            return;
        }
        try {
            target.getParentFile().mkdirs();
            Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            listener.onFail(request, new CosXmlClientException(-20001, "io error: " + e.getMessage()), null);
            return;
        }
        listener.onSuccess(request, new CosXmlResult(200, request.getRequestURL()));
    }
}
