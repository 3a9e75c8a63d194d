/*
 * Shared base for storage helpers: it keeps the context, the token and both listeners, and turns a
 * finished download into a byte array for the DataListener. Subclasses call super.setOssTokenBean
 * before they read tokenBean, implement downloadFile, and pass the saved file to readFile, which
 * reads it in full through readStream. handleStatusCode lets them report an HTTP 403 so the token
 * refresh listener can fetch new credentials.
 */
package app.oss;

import android.content.Context;
import android.util.Log;

import com.tg.data.http.entity.OssTokenBean;

import app.transfer.DataListener;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public abstract class OssHelperBase implements OssLifecycle {

    public Context context;
    public OssTokenBean tokenBean;
    public OssListener tokenRefreshListener;
    public DataListener listener;

    public OssHelperBase(Context context) {
        this.context = context;
    }

    public void handleStatusCode(int statusCode) {
        // Only 403 asks for a refresh; any other status is left to the caller's own reporting.
        if (statusCode == 403) {
            if (tokenRefreshListener != null) {
                tokenRefreshListener.onReady();
            }
        }
    }

    public abstract void downloadFile(String objectKey, long requestedTime);

    /**
     * A missing file only prints a stack trace, and the DataListener gets no callback.
     */
    public void readFile(File file, long requestedTime) {
        try {
            readStream(new FileInputStream(file), requestedTime);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the whole stream into memory in 1 KB chunks, closes the streams, then hands the bytes
     * and requestedTime to the listener.
     */
    public void readStream(InputStream content, long requestedTime) {
        BufferedInputStream bufferedInputStream = new BufferedInputStream(content);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[1024];
            int len;
            while ((len = bufferedInputStream.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, len);
            }
            byte[] buf = byteArrayOutputStream.toByteArray();
            bufferedInputStream.close();
            content.close();
            byteArrayOutputStream.close();

            Log.i("OssFile#OssBase", "readFileData: onSuccess callback");
            if (listener != null) {
                listener.onData(buf, requestedTime);
            }
        } catch (IOException e) {
            // On a read error the listener is never called, and only the buffered stream is
            // closed.
            Log.i("OssFile#OssBase", "readFileData: failed = " + e.getMessage());
            e.printStackTrace();
            try {
                bufferedInputStream.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Keeps the last 24 characters and turns slashes into underscores; a default key ends in
     * yyyy/MM/dd/HH/mm-ss.data, which is exactly 24 characters, so it becomes
     * yyyy_MM_dd_HH_mm-ss.data, and shorter keys are kept whole.
     */
    public String toFileName(String objectKey) {
        int limitHead = 24;
        if (objectKey.length() > limitHead) {
            objectKey = objectKey.substring(objectKey.length() - limitHead);
        }
        return objectKey.replace("/", "_");
    }

    public void setOssTokenBean(OssTokenBean tokenBean) {
        this.tokenBean = tokenBean;
    }

    public void setTokenRefreshListener(OssListener tokenRefreshListener) {
        this.tokenRefreshListener = tokenRefreshListener;
    }

    public void setListener(DataListener listener) {
        this.listener = listener;
    }

}
