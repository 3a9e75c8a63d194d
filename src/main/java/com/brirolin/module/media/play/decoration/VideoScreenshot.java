/*
 * Captures the frame currently shown in a TextureView at the decoder's video size, saves it as a
 * JPEG, then asks the media scanner to index it. It returns false without writing when the storage
 * permission is missing, the decoder or its size is not ready, or the view is detached or has no
 * surface. Otherwise it reports success by whether the file exists after saving.
 */
package com.brirolin.module.media.play.decoration;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.TextureView;

import androidx.core.content.ContextCompat;

import app.storage.file.BitmapSaver;

import com.tg.appcommon.android.TgLogger;
import com.tg.data.media.VideoDecoder;

import java.io.File;

public class VideoScreenshot {
    public static boolean saveScreenshot(Context context, TextureView textureView, VideoDecoder videoDecoder, String targetFile) {

        boolean hasWriteExtraStoragePermission = ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        if (!hasWriteExtraStoragePermission) {
            TgLogger.infoWithProcess("MediaScreenshotManager", "[saveMainScreenshot] WRITE_EXTERNAL_STORAGE not granted !");
            return false;
        }

        // With no decoder both sizes are 0, but the null check below returns first with its own
        // message.
        int decoderWidth = videoDecoder != null ? videoDecoder.getVideoWidth() : 0;
        int decoderHeight = videoDecoder != null ? videoDecoder.getVideoHeight() : 0;

        /* 解码器未准备好 */
        if (videoDecoder == null) {
            TgLogger.infoWithProcess("MediaScreenshotManager", "[saveMainScreenshot] video decoder not ready !");
            return false;
        } else if (decoderWidth <= 0 || decoderHeight <= 0) {
            TgLogger.infoWithProcess("MediaScreenshotManager", "[saveMainScreenshot] video size not ready");
            return false;
        }

        // A detached view, or one whose surface texture is not yet available, has no frame to
        // copy.
        if (textureView.getParent() == null || !textureView.isAvailable()) {
            TgLogger.infoWithProcess("MediaScreenshotManager", "[saveMainScreenshot] texture view not available");
            return false;
        }

        /* 获取画面截图 */
        Bitmap videoBitmap = textureView.getBitmap(decoderWidth, decoderHeight);
        TgLogger.infoWithProcess("MediaScreenshotManager", "[saveMainScreenshot] export bitmap [" + decoderWidth + "x" + decoderHeight + "]");

        /* 保存路径不存在时主动创建 */
        File screenshotFile = new File(targetFile);
        if (!screenshotFile.getParentFile().exists()) {
            screenshotFile.getParentFile().mkdirs();
        }
        /* 截图文件已存在时主动删除 */
        if(screenshotFile.exists()) {
            screenshotFile.delete();
        }

        /* 保存截图并通知系统 */
        BitmapSaver.saveBitmapDefaultQuality(screenshotFile, videoBitmap, Bitmap.CompressFormat.JPEG);

        /* 文件存在则表示截图成功 */
        if (screenshotFile.exists()) {

            TgLogger.infoWithProcess("MediaScreenshotManager", "[saveMainScreenshot] export file to " + screenshotFile);

            /* 通知系统更新媒体库 */
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(screenshotFile);
            intent.setData(uri);
            context.sendBroadcast(intent);

            return true;
        }

        return false;
    }
}
