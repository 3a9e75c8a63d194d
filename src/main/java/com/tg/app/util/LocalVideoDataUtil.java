/*
 * Appends raw video bytes for one camera to an h264 file on external storage, but only while the
 * developer-tools switch is on. The first call names the file, creates the directory, replaces any
 * file with the same name, and posts a toast showing the path. Later calls reuse that file for as
 * long as this object lives.
 */
package com.tg.app.util;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.tg.app.activity.tools.DevToolsActivity;
import com.tg.app.camera.Camera;
import com.tg.appcommon.android.AppContextHolder;
import com.tg.data.bean.DeviceSettingsInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LocalVideoDataUtil {

    private static final String TAG = "LocalVideoDataUtil";
    private Camera camera;
    private DeviceSettingsInfo settings;

    public LocalVideoDataUtil(DeviceSettingsInfo settings,Camera camera) {
        this.camera = camera;
        this.settings = settings;
    }

    private String fileName = null;
    private File videoFile = null;

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public void appendData(byte[] data) {
        if(!DevToolsActivity.saveVideoDataEnabled){
            return;
        }
        // fileName doubles as the first-call flag, so a switched-on object opens exactly one file.
        if (null == fileName) {
            String timeStamp = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss")
                    .format(new Date());
            String devName = settings.uuid;
            if (!TextUtils.isEmpty(camera.deviceName)) {
                devName = camera.deviceName;
            }
            // For a camera named Porch this gives Porch-yyyy-MM-dd-HH-mm-ss.h264; with an empty
            // name, the settings uuid is used instead.
            fileName = devName + "-" + timeStamp + ".h264";
            String dirPath = String.format("%s/%s",
                    Environment.getExternalStorageDirectory().getPath(),
                    "iCam-Local");
            File dir = new File(dirPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            videoFile = new File(dir, fileName);
            if (videoFile.exists()) {
                videoFile.delete();
            }

            // The toast is posted to the main looper, so it is shown from the main thread whatever
            // thread appendData runs on.
            mainHandler.post(() -> showSavePath());
        }

        try {
            Log.i(TAG, "append: path = "+videoFile.getAbsolutePath());
            Log.i(TAG, "append: " + "   before.length = " + videoFile.length());
            Log.i(TAG, "append: " + "   data.length = " + data.length);
            // Each chunk opens the file in append mode and closes it again, so chunks follow one
            // another in call order; any failure is only printed, and that chunk is lost.
            FileOutputStream fileOutputStream = new FileOutputStream(videoFile, true);
            try {
                fileOutputStream.write(data);
            } finally {
                fileOutputStream.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void showSavePath() {
        Toast.makeText(AppContextHolder.getAppContext(), "视频数据将会保存在: " + videoFile.getAbsolutePath(), Toast.LENGTH_LONG).show();
    }

}
