/*
 * Downloads objects from Alibaba Cloud OSS using temporary credentials from an OssTokenBean.
 * setOssTokenBean must run first: it builds the OSSClient with those credentials and its timeouts,
 * then notifies the listener. downloadFile needs both ossClient and the bean's bucket, and it runs
 * asynchronously. Its content goes to readStream together with the caller's requested time.
 * Failures are mapped onto handleStatusCode and listener callbacks. cancel and onDestroy stop the
 * most recent download task.
 */
package app.oss;

import android.content.Context;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;
import com.tg.appcommon.android.TgLogger;
import com.tg.data.http.entity.OssTokenBean;

import java.io.InputStream;

public class AliyunOssHelper extends OssHelperBase {

    /**
     * Holds only the latest download; each downloadFile call overwrites it, so cancel stops that
     * one alone.
     */
    public OSSAsyncTask task = null;

    /**
     * Null until setOssTokenBean runs and again after onDestroy; downloadFile needs it non-null.
     */
    public OSSClient ossClient;
    public AliyunOssHelper(Context context) {
        super(context);
    }

    @Override
    public void setOssTokenBean(final OssTokenBean tokenBean) {
        super.setOssTokenBean(tokenBean);
        // The provider builds its token from the captured bean. Credentials change only when
        // setOssTokenBean runs again with a new bean, which also replaces the client.
        OSSFederationCredentialProvider credentialProvider = new OSSFederationCredentialProvider() {
            @Override
            public OSSFederationToken getFederationToken() {
                return new OSSFederationToken(tokenBean.getAccessKeyId(), tokenBean.getAccessKeySecret(), tokenBean.getSecurityToken(), tokenBean.getExpiration());
            }
        };
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(30 * 1000); // 连接超时
        conf.setSocketTimeout(30 * 1000); // socket超时
        conf.setMaxConcurrentRequest(5); // 最大并发请求数
        conf.setMaxErrorRetry(2); // 失败后最大重试次数
        ossClient = new OSSClient(context, tokenBean.getEndPoint(), credentialProvider, conf);
        // The listener is notified only after ossClient has been assigned, so a download started
        // from that callback finds a client.
        if(listener != null){
            listener.onOssInitSuccess();
        }
    }

    @Override
    public void onDestroy() {
        // Cancels before dropping the client; after this, setOssTokenBean must run again before
        // any further download.
        cancel();
        ossClient = null;
    }

    /**
     * 获取 OSS 对象并读取其内容
     *
     * @param objectKey     obj key
     * @param requestedTime the time the object is for, handed to the listener with its data
     */
    @Override
    public void downloadFile(final String objectKey, final long requestedTime) {
        Log.i("OssMgr#AliyunOssHelper", "getFileOjectKey: objectKey = " + objectKey);
        // The bucket comes from the token bean set earlier, so objectKey is read within that
        // bucket.
        GetObjectRequest request = new GetObjectRequest(tokenBean.getBucket(), objectKey);
        task = ossClient.asyncGetObject(request, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                if (result != null) {
                    TgLogger.infoWithProcess("OssMgr#AliyunOssHelper", "getFileOjectKey: onSuccess result.contentLength = " + result.getContentLength());
                } else {
                    TgLogger.infoWithProcess("OssMgr#AliyunOssHelper", "getFileOjectKey: onSuccess result.contentLength = NULL");
                }
                InputStream is = result.getObjectContent();
                // Passes the caller's requested time, not result.getContentLength().
                readStream(is, requestedTime);
            }

            @Override
            public void onFailure(GetObjectRequest request, ClientException clientException, ServiceException serviceException) {
                TgLogger.debug("OssMgr#AliyunOssHelper", "getFileOjectKey: onFailure serviceException = " + serviceException);
                TgLogger.debug("OssMgr#AliyunOssHelper", "getFileOjectKey: onFailure clientException = " + clientException);
                // Both exceptions are checked independently, so when both are present the listener
                // can receive two calls for one failure.
                if (clientException != null) {
                    // 本地异常如网络异常等
                    TgLogger.debug("OssMgr#AliyunOssHelper","onFailure clientException: " + clientException);
                    clientException.printStackTrace();
                    // A cancelled task, such as one stopped by cancel or onDestroy, reports
                    // through onError; any other client error goes to onStateChanged with the
                    // fixed code -1000.
                    if(clientException.isCanceledException()){
                        // 任务已取消
                        if(listener!=null){
                            listener.onError(clientException.getMessage());
                        }
                    }else{
                        if(listener!=null){
                            listener.onStateChanged(clientException.getMessage(), -1000);
                        }
                    }
                }
                if (serviceException != null) {
                    // 服务异常
                    TgLogger.debug("OssMgr#AliyunOssHelper","onFailure   serviceException: " + serviceException);
                    serviceException.printStackTrace();
                    // The HTTP status goes to handleStatusCode first; the listener then gets the
                    // OSS error code string with that same status, so a 403 reply reports its
                    // error code and 403.
                    int statusCode = serviceException.getStatusCode();
                    handleStatusCode(statusCode);
                    TgLogger.error("ErrorCode", serviceException.getErrorCode());
                    TgLogger.error("RequestId", serviceException.getRequestId());
                    TgLogger.error("HostId", serviceException.getHostId());
                    TgLogger.error("RawMessage", serviceException.getRawMessage());

                    if(listener!=null){
                        listener.onStateChanged(serviceException.getErrorCode(), serviceException.getStatusCode());
                    }
                }
            }
        });
    }

    @Override
    public void cancel() {
        // Does nothing when no download has been started yet.
        if (task != null) {
            task.cancel();
        }
    }
}
