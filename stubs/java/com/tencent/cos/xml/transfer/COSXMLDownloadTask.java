/*
 * Stand-in for the Tencent COS XML SDK, which no registry here serves: only the members the app
 * calls. Objects are read from the storage service the config names (the stand-in server), path
 * style over plain HTTP, with the session's security token.
 */
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.qcloud.core.auth.QCloudLifecycleCredentials;
import com.tencent.qcloud.core.auth.SessionQCloudCredentials;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.CountDownLatch;

/**
 * Downloads one object on the service's worker thread with a plain GET that carries only the
 * session token header, not the signed Authorization header the real SDK sends; run blocks until
 * setCosXmlResultListener is called, so a task whose listener is never set holds the single worker
 * and every later task waits behind it.
 */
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
        HttpURLConnection connection;
        try {
            connection = (HttpURLConnection) service.objectUrl(bucket, key).openConnection();
        } catch (IOException e) {
            listener.onFail(request, new CosXmlClientException(-20001, "io error: " + e.getMessage()), null);
            return;
        }
        if (service.getCredentialProvider() != null) {
            QCloudLifecycleCredentials credentials = service.getCredentialProvider().fetchNewCredentials();
            if (credentials == null || !credentials.isValid()) {
                listener.onFail(request, null, new CosXmlServiceException(403, "ExpiredToken", "the credentials have expired"));
                return;
            }
            connection.setRequestProperty("x-cos-security-token", ((SessionQCloudCredentials) credentials).getToken());
        }
        try {
            int status = connection.getResponseCode();
            if (status != 200) {
                String answer = new String(connection.getErrorStream().readAllBytes(), StandardCharsets.UTF_8);
                String code = answer.contains("<Code>") ? answer.substring(answer.indexOf("<Code>") + 6, answer.indexOf("</Code>")) : "";
                listener.onFail(request, null, new CosXmlServiceException(status, code, answer));
                return;
            }
            target.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream()) {
                Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            listener.onFail(request, new CosXmlClientException(-20001, "io error: " + e.getMessage()), null);
            return;
        }
        listener.onSuccess(request, new CosXmlResult(200, request.getRequestURL()));
    }
}
