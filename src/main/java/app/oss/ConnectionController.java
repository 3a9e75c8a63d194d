/*
 * Downloads stored objects through the Tencent Cloud COS SDK and passes their bytes to the shared
 * read path in OssHelperBase. setOssTokenBean must run first, because it builds the CosXmlService
 * from the token's endpoint, region, bucket and keys, and downloadFile returns early while that
 * service is null. Each download is written into the external cache directory, and readFile then
 * loads the whole file and hands it to the DataListener. Failures reach the listener as onError or
 * onStateChanged. An HTTP 403 from the service goes through handleStatusCode, so the owning
 * downloader fetches a new token, calls setOssTokenBean again and replaces the service.
 */
package app.oss;

import static app.oss.OssDownloader.LOG_TAG_PREFIX;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.CosXmlServiceConfig;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.transfer.COSXMLDownloadTask;
import com.tencent.cos.xml.transfer.TransferConfig;
import com.tencent.cos.xml.transfer.TransferManager;
import com.tencent.qcloud.core.auth.BasicLifecycleCredentialProvider;
import com.tencent.qcloud.core.auth.QCloudLifecycleCredentials;
import com.tencent.qcloud.core.auth.SessionQCloudCredentials;
import com.tg.appcommon.android.TgLogger;
import com.tg.data.http.entity.OssTokenBean;

import java.io.File;
import java.util.Objects;

/***
 *   @类描述：  腾讯服务
 */
public class ConnectionController extends OssHelperBase {

    /**
     * This is null until setOssTokenBean runs and null again after onDestroy, and downloadFile and
     * cancel both check it first.
     */
    public CosXmlService cosXmlService;

    public ConnectionController(@NonNull Context context) {
        super(context);
    }

    @Override
    public void onDestroy() {
        // Transfers are stopped before the service is dropped, because once the field is null
        // cancel can no longer reach them.
        cancel();
        cosXmlService = null;
    }

    /**
     * 根据文件名从云端下载文件记录
     *
     * @param objectKey 云上的文件的KEY
     */
    @Override
    public void downloadFile(@NonNull String objectKey, final long requestedTime) {
        TgLogger.infoWithProcess(LOG_TAG_PREFIX + "TencentCloudOssHelper", "getFileOjectKey: objectKey = " + objectKey);

        // Without a service no transfer starts and no listener callback is made; the request is
        // only logged.
        if (cosXmlService == null) {
            TgLogger.infoWithProcess(LOG_TAG_PREFIX + "TencentCloudOssHelper", "getFileOjectKey: cosXmlService = null");
            return;
        }

        // A new TransferManager with default settings is built around the shared service on every
        // call.
        TransferConfig transferConfig = new TransferConfig.Builder().build();
        TransferManager transferManager = new TransferManager(cosXmlService, transferConfig);
        String bucket = tokenBean.getBucket();
        File appDir = context.getExternalCacheDir();
        // This throws NullPointerException when external storage gives no cache directory, before
        // any transfer starts.
        String savePathDir = Objects.requireNonNull(appDir).toString();
        // The local name is the key's last 24 characters with slashes turned into underscores, so
        // keys that end alike share one file.
        final String fileName = toFileName(objectKey);
        TgLogger.debug(LOG_TAG_PREFIX + "TencentCloudOssHelper", "savePathDir = " + savePathDir + ", savefileName = " + fileName);
        COSXMLDownloadTask task = transferManager.download(context.getApplicationContext(), bucket, objectKey, savePathDir, fileName);

        task.setCosXmlResultListener(new CosXmlResultListener() {
            @Override
            public void onSuccess(CosXmlRequest request, CosXmlResult result) {
                // This rebuilds the same directory and name that were passed to download, so the
                // saved file can be read back in full.
                File file = new File(savePathDir + "/" + fileName);
                TgLogger.debug(LOG_TAG_PREFIX + "TencentCloudOssHelper", "onSuccess file.path = " + file.getAbsolutePath());
                // requestedTime is the value passed to downloadFile, which OssDownloader has
                // already run through adjustTime.
                readFile(file, requestedTime);
            }

            @Override
            public void onFail(CosXmlRequest request, CosXmlClientException exception, CosXmlServiceException serviceException) {
                TgLogger.debug(LOG_TAG_PREFIX, "request = " + request.getRequestURL());

                // A client-side exception takes this branch; otherwise the failure is handled as a
                // service exception.
                if (exception != null) {
                    int errorCode = exception.errorCode;
                    exception.printStackTrace();
                    String errorMessage = exception.getMessage().toLowerCase();
                    TgLogger.debug(LOG_TAG_PREFIX + "TencentCloudOssHelper", "onFail errorMessage = "
                            + errorMessage + ", serviceException = " + serviceException);
                    if (listener != null) {
                        // Cancel and closed-socket messages, matched in lower case, are reported
                        // through onError; any other client error goes to onStateChanged with the
                        // SDK's client error code.
                        if (errorMessage.contains("canceled") || errorMessage.contains("socket closed") || errorMessage.contains("socket is closed")) {
                            listener.onError(errorMessage);
                        } else {
                            listener.onStateChanged(exception.getMessage(), errorCode);
                        }
                    }
                } else {
                    int statusCode = serviceException.getStatusCode();

                    TgLogger.debug(LOG_TAG_PREFIX + "TencentCloudOssHelper",
                            "onFail serviceException = " + serviceException + ", statusCode = " + statusCode);

                    // A 403 status asks the token refresh listener for new credentials before the
                    // failure is reported.
                    handleStatusCode(statusCode);
                    serviceException.printStackTrace();
                    if (listener != null) {
                        // The service's error code string is reported together with its HTTP
                        // status.
                        listener.onStateChanged(serviceException.getErrorCode(), serviceException.getStatusCode());
                    }
                }
            }
        });
    }

    @Override
    public void setOssTokenBean(@NonNull OssTokenBean ossTokenBean) {
        super.setOssTokenBean(ossTokenBean);
        // The scheme is stripped so the bare host can serve both region parsing and the host
        // format.
        String endpoint = tokenBean.getEndPoint()
                .replace("http://", "")
                .replace("https://", "");

        CosXmlServiceConfig.Builder builder = new CosXmlServiceConfig.Builder()
                .isHttps(true);

        // Without an explicit region id, the region is read from the endpoint, so
        // cos.<region>.myqcloud.com becomes <region>.
        if (TextUtils.isEmpty(ossTokenBean.getRegionId())) {
            builder.setRegion(endpoint.replace("cos.", "").replace(".myqcloud.com", ""));
        } else {
            builder.setRegion(ossTokenBean.getRegionId());
        }
        // An endpoint outside the myqcloud.com domain gets the host format <bucket>.<endpoint>,
        // and the same value is sent as the Host header.
        if (!TextUtils.isEmpty(endpoint) && !endpoint.contains(".myqcloud.com")) {
            final String hostFormat = tokenBean.getBucket().concat(".").concat(endpoint);
            builder.setHostFormat(hostFormat);
            builder.addHeader("Host", hostFormat);
        }
        CosXmlServiceConfig serviceConfig = builder.builder();

        // With an access key the service gets session credentials from the token; with none it is
        // built without a credential provider.
        if (!TextUtils.isEmpty(tokenBean.getAccessKeyId())) {
            cosXmlService = new CosXmlService(context, serviceConfig,
                    new BasicLifecycleCredentialProvider() {
                        @Override
                        public QCloudLifecycleCredentials fetchNewCredentials() {
                            // Times are in seconds: the start is the current epoch second and the
                            // end is the token's expiration value.
                            long currentTime = System.currentTimeMillis() / 1000;
                            return new SessionQCloudCredentials(tokenBean.getAccessKeyId(),
                                    tokenBean.getAccessKeySecret(),
                                    tokenBean.getSecurityToken(),
                                    currentTime,
                                    tokenBean.getExpiration_int());
                        }
                    });
        } else {
            cosXmlService = new CosXmlService(context, serviceConfig);
        }

        // This runs for every token, so a refresh also reports init success again.
        if (listener != null && cosXmlService != null) {
            listener.onOssInitSuccess();
        }

    }

    @Override
    public void cancel() {
        // This does nothing before setOssTokenBean has run or after onDestroy.
        if (cosXmlService != null) {
            cosXmlService.cancelAll();
        }
    }

}
