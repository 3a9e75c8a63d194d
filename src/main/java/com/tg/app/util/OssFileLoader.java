/*
 * Downloads five-second recorded media objects for one device from OSS cloud storage. The
 * constructor asks the backend for temporary credentials; their response sets the bucket, endpoint
 * and root path, then builds the OSS client on a new thread and calls ReadyListener. loadFileAt
 * turns a timestamp into an object key, downloads it asynchronously and hands the bytes or an
 * error to DataListener; advancePlaybackTime steps forward 5 s. The DataListener must be set
 * before any download finishes, and the ReadyListener before the token arrives, or onReady is
 * missed.
 */
package com.tg.app.util;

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
import com.brirolin.core.backend.service.http.ClientObserver;
import com.tg.appcommon.android.TgLogger;
import com.tg.data.http.entity.OssTokenBean;
import api.RetrofitClient;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.HashMap;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Oss帮助类
 * 云存储录像使用
 */

public class OssFileLoader {
    private static final String TAG = "OssHelper";
    /**
     * Each loadFileAt replaces this, so cancelDownload only stops the most recent download.
     */
    private OSSAsyncTask downloadTask = null;

    private String endpoint = "https://oss-cn-shenzhen.aliyuncs.com";
    private String bucket = "example-media-cloud-user-private";

    /**
     * Prefix of every object key; while it is empty, keys start with "/".
     */
    private String rootPath = "";
    private OSSClient ossClient = null;
    /**
     * Limits initClient to one client until release or a 403 response clears it.
     */
    private boolean clientReady = false;

    private String deviceId;
    private String ossId;

    private long playbackTime;

    private DataListener dataListener;

    private ReadyListener readyListener;
    /**
     * Held weakly so the loader does not keep the context alive.
     */
    private WeakReference<Context> contextRef;

    public OssFileLoader(Context ctx, long deviceID, String ossId) {
        this.contextRef = new WeakReference<>(ctx);
        this.deviceId = deviceID + "";
        this.ossId = ossId;
        // The token request starts at once, and loadFileAt cannot download until its response has
        // built the client.
        fetchToken();
    }

    /**
     * 获取访问云存储的token
     */
    private void fetchToken() {
        HashMap<String, String> params = new HashMap<>();
        params.put("device_id", deviceId);
        params.put("ossid", ossId);
        // The network call runs on the io scheduler and the response is handled on the main
        // thread, so the field writes below happen there.
        RetrofitClient.getApi().getOssToken(params).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new ClientObserver<OssTokenBean>() {
            @Override
            protected void onData(final OssTokenBean data) {
                bucket = data.getBucket();
                endpoint = data.getEndPoint();
                rootPath = data.getRootPath();

                // The client is built off the main thread; initClient is synchronized so
                // overlapping responses build only one client.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        initClient(data.getAccessKeyId(), data.getAccessKeySecret(), data.getSecurityToken(), data.getExpiration());
                    }
                }).start();


            }

            // Failures are ignored here, so no client is built and the next loadFileAt asks for a
            // token again.
            @Override
            protected void showError(String msg) {
                //请求失败
            }

            @Override
            protected void onFinish() {

            }

            @Override
            protected void showErrorCode(int errorCode, String msg) {
                //错误码

            }
        });

    }

    /**
     * 初始化客户端，已经初始化，则不重复
     */
    private synchronized void initClient(final String accessKeyId, final String accessKeySecret, final String securityToken, final String expiration) {


        // When a client already exists, these credentials are dropped, although bucket, endpoint
        // and rootPath were still updated by the response.
        if (!clientReady) {
            OSSFederationCredentialProvider credentialProvider = new OSSFederationCredentialProvider() {
                @Override
                public OSSFederationToken getFederationToken() {
                    // The provider always returns the credentials captured here; new credentials
                    // take effect only through a new client.
                    return new OSSFederationToken(accessKeyId,
                            accessKeySecret, securityToken, expiration);
                }
            };

            // 30 s connect and socket timeouts, at most 5 parallel requests and 2 retries per
            // failed request.
            ClientConfiguration conf = new ClientConfiguration();
            conf.setConnectionTimeout(30 * 1000); // 连接超时
            conf.setSocketTimeout(30 * 1000); // socket超时
            conf.setMaxConcurrentRequest(5); // 最大并发请求数
            conf.setMaxErrorRetry(2); // 失败后最大重试次数

            ossClient = new OSSClient(contextRef.get(), endpoint, credentialProvider, conf);
            //拿到client，可以使用了
            clientReady = true;
            if (null != readyListener) {
                // onReady runs on the worker thread started in fetchToken, not on the main thread.
                readyListener.onReady();
            }
        }

    }

    /**
     * 取消下载
     */
    public void cancelDownload() {
        if (downloadTask != null) {
            // A cancellation that reaches onFailure is filtered out there and never reaches
            // dataListener.
            downloadTask.cancel();
        }
    }

    /**
     * 时间前进5秒，获取下一个视频文件
     */
    public long advancePlaybackTime() {
        // Objects are keyed on five-second boundaries, so stepping 5000 ms normally lands on the
        // next object.
        playbackTime += 5 * 1000;
        loadFileAt(playbackTime);
        return playbackTime;
    }

    /**
     * 资源释放，停止下载
     */
    public void release() {
        cancelDownload();
        // After this, loadFileAt takes the no-client path and asks for a token, and the token
        // builds a new client.
        ossClient = null;
        clientReady = false;
    }


    /**
     * 获取给定时间戳数据
     * @param currentTime 时间戳
     */

    public void loadFileAt(long currentTime) {

        // Stored even when no client exists yet, so a later advancePlaybackTime continues from
        // this time.
        playbackTime = currentTime;
        long objectStartTime = com.brirolin.base.toolkit.TimeUtils.floorToFiveSeconds(playbackTime);
        // Formatted in the device's default time zone; an object starting at 14:07:35 becomes
        // rootPath/yyyy/MM/dd/14/07-35.data for its day.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd/HH/mm-ss");
        String fileName = String.format("%s/%s" + ".data", rootPath, simpleDateFormat.format(objectStartTime));


        TgLogger.infoFormat(TAG, "onScrollStateChanged PlaybackActivity getFile File Name : %s", fileName);
        // This request is dropped rather than queued; the caller must call loadFileAt again once
        // the client is ready.
        if (null == ossClient) {
            fetchToken();
            return;
        }
        GetObjectRequest get = new GetObjectRequest(bucket, fileName);
        downloadTask = ossClient.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                // 请求成功

                InputStream inputStream = result.getObjectContent();
                BufferedInputStream in = new BufferedInputStream(inputStream);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();

                try {
                    byte[] buffer = new byte[1024];
                    int len;
                    // The whole object is read into memory in 1 KB chunks.
                    while ((len = in.read(buffer)) != -1) {
                        bos.write(buffer, 0, len);
                    }
                    byte[] data = bos.toByteArray();//最终的字节数组
                    in.close();
                    inputStream.close();
                    bos.close();
                    // The listener gets the object's floored start time, not the time that was
                    // requested.
                    dataListener.onData(data, objectStartTime);
                } catch (IOException e) {
                    e.printStackTrace();
                    // -1000 marks a local failure, the same code used for client exceptions below.
                    dataListener.onError(e.getMessage(), -1000);
                } finally {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(GetObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // 请求异常
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    TgLogger.debug(TAG, "onFailure clientException:");
                    clientExcepion.printStackTrace();
                    // Canceled downloads, from cancelDownload or release, are not reported as
                    // errors.
                    if(!clientExcepion.isCanceledException()){
                        dataListener.onError(clientExcepion.getMessage(),-1000);
                    }
                }
                if (serviceException != null) {
                    // 服务异常
                    TgLogger.debug(TAG, "onFailure   serviceException:");
                    serviceException.printStackTrace();
                    // 403 is treated as expired credentials: clearing clientReady lets the new
                    // token build a fresh client, but this download is still reported as an error
                    // and not retried.
                    if(serviceException.getStatusCode()==403){
                        //清空token，请求刷新token
                        clientReady = false;
                        fetchToken();
                    }
                    Log.e("ErrorCode", serviceException.getErrorCode());
                    Log.e("RequestId", serviceException.getRequestId());
                    Log.e("HostId", serviceException.getHostId());
                    Log.e("RawMessage", serviceException.getRawMessage());
                    // The code here is the HTTP status, which keeps it apart from the local -1000
                    // code.
                    dataListener.onError(serviceException.getErrorCode(),serviceException.getStatusCode());
                }
            }
        });
    }

    public interface DataListener {
        /**
         * 文件下载成功
         */
        void onData(byte[] data, long startTime);

        void onError(String message, int code);

    }

    public void setDataListener(DataListener dataListener) {
        this.dataListener = dataListener;
    }

    public void setReadyListener(ReadyListener readyListener) {
        this.readyListener = readyListener;
    }

    /**
     * Called once per client built, on the initClient worker thread.
     */
    public interface ReadyListener {
        /**
         * OSS Client 初始化成功
         */
        void onReady();
    }

    /**
     * Returns the last requested or advanced time, not the floored object start.
     */
    public long getPlaybackTime() {
        return playbackTime;
    }
}
