/*
 * Downloads stored objects through the AWS S3 SDK's TransferUtility, pointed at the endpoint
 * carried in the storage token. setOssTokenBean builds the S3 client and the TransferUtility from
 * the token's session keys and bucket, and it must come before downloadFile. Each download lands
 * in the app's internal cache, and on completion the inherited readFile sends its bytes to the
 * DataListener. On error the listener gets onStateChanged, and a 403 status triggers a token
 * refresh through handleStatusCode.
 */
package app.oss;

import static app.oss.OssDownloader.LOG_TAG_PREFIX;

import android.content.Context;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.BasicSessionCredentials;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferType;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.AmazonS3Exception;
import com.tg.appcommon.android.TgLogger;
import com.tg.data.http.entity.OssTokenBean;

import java.io.File;

public class CtyunOssHelper extends OssHelperBase {

    /**
     * The TransferUtility for S3
     */
    public TransferUtility transferUtility;

    public CtyunOssHelper(Context context) {
        super(context);
    }

    @Override
    public void onDestroy() {
        // Pending downloads are cancelled first, since the utility can no longer be reached once
        // it is set to null.
        cancel();
        transferUtility = null;
    }

    /**
     * 根据文件名从云端下载文件记录
     *
     * @param objectKey 云上的文件的KEY
     */
    @Override
    public void downloadFile(final String objectKey, final long requestedTime) {
        // Files go to the internal cache directory, unlike ConnectionController, and the name
        // comes from toFileName, so two keys with the same last 24 characters write to the same
        // file.
        final String filePath = context.getApplicationContext().getCacheDir() + "/" + toFileName(objectKey);
        final File file = new File(filePath);
        // Code -1099 marks a download requested before setOssTokenBean or after onDestroy.
        if (transferUtility == null) {
            if (listener != null) {
                listener.onStateChanged("transferUtility == null in CtyunOssHelper", -1099);
            }
            return;
        }
        TgLogger.debug(LOG_TAG_PREFIX + "CTYun", "filePath = " + filePath +
                ", objectKey = " + objectKey +
                ", getBucket " + tokenBean.getBucket());
        TransferObserver transferObserver = transferUtility.download(tokenBean.getBucket(), objectKey, file);
        transferObserver.setTransferListener(new TransferListener() {
            @Override
            public void onStateChanged(int id, TransferState state) {
                // Only the COMPLETED state leads to a read; every other state is ignored in this
                // callback.
                if (TransferState.COMPLETED == state) {
                    readFile(file, requestedTime);
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
            }

            @Override
            public void onError(int id, Exception ex) {
                TgLogger.debug(LOG_TAG_PREFIX + "CTYun", "onError" + ex.getMessage());
                ex.printStackTrace();
                // Only S3 service exceptions carry an HTTP status here, and a 403 leads to a token
                // refresh.
                if (ex instanceof AmazonS3Exception) {
                    int statusCode = ((AmazonS3Exception) ex).getStatusCode();
                    handleStatusCode(statusCode);
                }
                if( listener != null){
                    // Every error, with or without a status, is reported with the fixed code
                    // -1000.
                    listener.onStateChanged(ex.getMessage(), -1000);
                }
            }
        });
    }

    @Override
    public void setOssTokenBean(OssTokenBean ossTokenBean) {
        super.setOssTokenBean(ossTokenBean);

        ClientConfiguration conf = new ClientConfiguration();
        // The connect and socket timeouts are each 30 seconds (30 * 1000 ms).
        conf.setConnectionTimeout(30 * 1000);
        conf.setSocketTimeout(30 * 1000);
        // These are fixed session keys, so new keys only arrive when a later token rebuilds this
        // utility through setOssTokenBean.
        BasicSessionCredentials credentials = new BasicSessionCredentials(tokenBean.getAccessKeyId(),
                tokenBean.getAccessKeySecret(),
                tokenBean.getSecurityToken());
        AmazonS3Client ctyunS3Client = new AmazonS3Client(credentials, conf);
        ctyunS3Client.setEndpoint(ossTokenBean.getEndPoint());

        // The default bucket is the same token bucket that downloadFile passes explicitly.
        transferUtility = TransferUtility.builder()
                .s3Client(ctyunS3Client)
                .context(context)
                .defaultBucket(tokenBean.getBucket())
                .build();

        if (listener != null && transferUtility != null) {
            listener.onOssInitSuccess();
        }

    }

    @Override
    public void cancel() {
        if (transferUtility != null) {
            // Any Throwable thrown while cancelling is swallowed so teardown can go on.
            try {
                transferUtility.cancelAllWithType(TransferType.DOWNLOAD);
            } catch (Throwable throwable) {
            }
        }
    }
}
