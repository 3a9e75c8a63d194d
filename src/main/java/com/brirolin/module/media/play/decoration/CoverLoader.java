/*
 * Loads a device's cover image with Glide, keeps the decoded bitmap, and sizes and rotates an
 * ImageView so the bitmap fits inside the view's parent at its own aspect ratio. The rotation
 * comes from the device's abilities through RotationParser, and at 90 or 270 degrees the bitmap's
 * width and height are swapped before fitting. loadCover fetches the image, stores it, notifies
 * the CoverListener and then calls resizeCover, which posts the layout work to the view.
 * resizeCover and saveScreenshot do nothing until a bitmap has been stored, and saveScreenshot
 * writes out that same bitmap.
 */
package com.brirolin.module.media.play.decoration;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import app.storage.file.BitmapSaver;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.brirolin.core.data.structure.Device;
import com.tg.appcommon.android.TgLogger;

import java.io.File;

public class CoverLoader {

    private final Activity activity;
    private final ImageView imageView;
    private final Device device;
    private final String coverUrl;
    /**
     * Set only by a load that yields a BitmapDrawable. Until then it is null, so resizeCover,
     * saveScreenshot and hasOriginalBitmap all report no cover.
     */
    private Bitmap originalBitmap;
    /**
     * Zero means no placeholder is applied to the Glide request.
     */
    private int placeholderRes;
    private CoverListener coverListener;

    public CoverLoader(Activity activity, ImageView imageView, Device device) {
        // Passing an empty URL means this constructor always takes the cover URL from the device.
        this(activity, imageView, device, "");
    }

    public CoverLoader(Activity activity, ImageView imageView, Device device, String coverUrl) {
        this.activity = activity;
        this.imageView = imageView;
        this.device = device;
        // A non-empty URL given by the caller wins; otherwise the device's cover is used. With a
        // null device and an empty URL the loader stays empty, and loadCover reports failure.
        if (TextUtils.isEmpty(coverUrl) && device != null) {
            this.coverUrl = device.getCover();
        } else {
            this.coverUrl = coverUrl;
        }
    }

    /**
     * 根据宽高比缩放图片尺寸以适配父布局
     *
     * @param parentView parentView
     * @param aspectRatio aspectRatio
     * @param reverse reverse
     */
    private void rotateAndResizeCover(View parentView, float aspectRatio, boolean reverse) {

        /* parentView 尺寸 */
        int parentViewWidth = parentView.getMeasuredWidth();
        int parentViewHeight = parentView.getMeasuredHeight();

        TgLogger.infoWithProcess("MediaCoverDisplay", "[rotateAndResizeCover] parentViewWidth = " + parentViewWidth);
        TgLogger.infoWithProcess("MediaCoverDisplay", "[rotateAndResizeCover] parentViewHeight = " + parentViewHeight);

        /* 计算图片适配 parent view 宽度时的高度值 */
        int scaledHeight = (int) (parentViewWidth / aspectRatio);

        /* 此时如果图片同比率缩放时高度值小于父布局控件的高度值 即宽度值占满 */
        int fitWidth;
        int fitHeight;
        if (parentViewHeight > scaledHeight) {
            /* 等比率缩放宽度占满时的高度值 */
            fitWidth = parentViewWidth;
            fitHeight = scaledHeight;
        } else {
            /* 等比率缩放高度占满时的宽度值 */
            fitHeight = parentViewHeight;
            // Example at rotation 90: the swapped ratio is 1080/1920 = 0.5625 and the scaled
            // height of 1920 is not below the parent's 1920, so this branch gives 1080x1920.
            fitWidth = (int) (parentViewHeight * aspectRatio);
        }

        TgLogger.infoWithProcess("MediaCoverDisplay", "[rotateAndResizeCover] fitWidth = " + fitWidth);
        TgLogger.infoWithProcess("MediaCoverDisplay", "[rotateAndResizeCover] fitHeight = " + fitHeight);

        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        // With reverse, the view is laid out unrotated as fitHeight x fitWidth (1920x1080 in the
        // example above), and the 90 or 270 degree view rotation turns it back into the fitted
        // box.
        layoutParams.width = reverse ? fitHeight : fitWidth;
        layoutParams.height = reverse ? fitWidth : fitHeight;

        TgLogger.infoWithProcess("MediaCoverDisplay", "[rotateAndResizeCover] layoutParams.width = " + layoutParams.width);
        TgLogger.infoWithProcess("MediaCoverDisplay", "[rotateAndResizeCover] layoutParams.height = " + layoutParams.height);

        // FIT_XY stretches the bitmap to the params, which already carry its aspect ratio up to
        // truncation.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setLayoutParams(layoutParams);
        imageView.setImageBitmap(originalBitmap);
    }

    private int getDeviceRotation() {
        if (device == null) {
            return 0;
        }
        return RotationParser.parseRotation(device.getAbilities());
    }

    /**
     * 手动刷新封面尺寸与旋转
     */
    public void resizeCover() {

        if (originalBitmap == null) {
            TgLogger.infoWithProcess("MediaCoverDisplay", "[resize] originalBitmap == null");
            return;
        }

        if (device == null) {
            TgLogger.infoWithProcess("MediaCoverDisplay", "[resize] device == null");
            return;
        }

        int deviceRotation = getDeviceRotation();
        // Quarter turns swap the bitmap's axes, so the ratio is taken as height over width.
        boolean reverse = deviceRotation == 90 || deviceRotation == 270;
        final int originalBitmapWidth = reverse ? originalBitmap.getHeight() : originalBitmap.getWidth();
        final int originalBitmapHeight = reverse ? originalBitmap.getWidth() : originalBitmap.getHeight();
        final float aspectRatio = (float) originalBitmapWidth / originalBitmapHeight;
        final View parentView = (View) imageView.getParent();

        TgLogger.infoWithProcess("MediaCoverDisplay", "[rotateAndResizeCover] reverse = " + reverse);
        TgLogger.infoWithProcess("MediaCoverDisplay", "[rotateAndResizeCover] originalBitmapWidth = " + originalBitmapWidth);
        TgLogger.infoWithProcess("MediaCoverDisplay", "[rotateAndResizeCover] originalBitmapHeight = " + originalBitmapHeight);
        TgLogger.infoWithProcess("MediaCoverDisplay", "[rotateAndResizeCover] aspectRatio = " + aspectRatio);

        // The view is rotated now, while its size is set later in the posted task.
        imageView.setRotation(getDeviceRotation());
        imageView.setVisibility(View.VISIBLE);

        // Posting defers the fit to the view's message queue, so the parent's measured size is
        // read when that task runs rather than at this call.
        imageView.post(() -> rotateAndResizeCover(parentView, aspectRatio, reverse));
    }

    /**
     * 加载封面信息
     */
    public void loadCover() {

        // The device check comes first, so even a non-empty URL is not loaded without a device. In
        // that case the listener gets onLoadFailed synchronously.
        if (device == null || TextUtils.isEmpty(coverUrl)) {
            TgLogger.infoWithProcess("MediaCoverDisplay", "[load] empty url");
            if (coverListener != null) {
                coverListener.onLoadFailed();
            }
            return;
        }

        TgLogger.infoWithProcess("MediaCoverDisplay", "[loadCover] coverUrl = " + coverUrl);

        // Caches the image on disk and in memory and center-crops it.
        BaseRequestOptions<?> option = new RequestOptions()
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .centerCrop();
        if (placeholderRes != 0) {
            option.placeholder(placeholderRes);
        }
        // sizeMultiplier(0.5f) loads the image at half the size it would otherwise be loaded at,
        // so the stored bitmap, and any screenshot saved from it, is downscaled.
        Glide
                .with(activity)
                .load(coverUrl)
                .sizeMultiplier(0.5f)
                .apply(option)
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        // Results that arrive after the activity is destroyed or finishing are
                        // dropped without calling the listener.
                        if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                            TgLogger.infoWithProcess("MediaCoverDisplay", "[loadCover] onLoadFailed");
                            super.onLoadFailed(errorDrawable);
                            if (coverListener != null) {
                                coverListener.onLoadFailed();
                            }
                        }
                    }

                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                            TgLogger.infoWithProcess("MediaCoverDisplay", "[loadCover] onResourceReady" +
                                    " resource = " + resource);
                            // Only BitmapDrawable results are kept. Any other drawable type leaves
                            // the bitmap unset and calls neither onBitmapReady nor resizeCover.
                            if (resource instanceof BitmapDrawable) {

                                Bitmap bitmapToUse = ((BitmapDrawable) resource).getBitmap();
                                TgLogger.infoWithProcess("MediaCoverDisplay", "[loadCover] onResourceReady" +
                                        " bitmap = " + bitmapToUse);
                                originalBitmap = bitmapToUse;

                                /* 通知图片就绪并刷新封面尺寸 */
                                int deviceRotation = getDeviceRotation();
                                boolean reverse = deviceRotation == 90 || deviceRotation == 270;
                                if (coverListener != null) {
                                    coverListener.onBitmapReady(originalBitmap, reverse);
                                }
                                resizeCover();
                            }
                        }
                    }
                });
    }

    /**
     * 保存截图
     *
     * @param targetFilePath 截图保存路径
     * @return 是否保存成功
     */
    public boolean saveScreenshot(String targetFilePath) {

        // Saves the loaded cover bitmap, not a frame of live video.
        if(originalBitmap == null) {
            return false;
        }

        boolean hasWriteExtraStoragePermission = ContextCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        if (!hasWriteExtraStoragePermission) {
            TgLogger.infoWithProcess("MediaCoverDisplay", "[saveMainScreenshot] permission WRITE_EXTERNAL_STORAGE not granted !");
            return false;
        }

        /* 保存截图并通知系统 */
        File screenshotFile = new File(targetFilePath);
        // Writes the bitmap as a JPEG at BitmapSaver's default quality. The result is checked
        // below through the file's existence rather than a return value.
        BitmapSaver.saveBitmapDefaultQuality(screenshotFile, originalBitmap, Bitmap.CompressFormat.JPEG);

        /* 文件存在则表示截图成功 */
        if (screenshotFile.exists()) {

            /* 通知系统更新媒体库 */
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(screenshotFile);
            intent.setData(uri);
            activity.sendBroadcast(intent);

            return true;
        }

        return false;
    }

    public void setPlaceholder(int res) {
        placeholderRes = res;
    }

    public boolean hasOriginalBitmap() {
        return originalBitmap != null;
    }

    public void setCoverListener(CoverListener bitmapListener) {
        this.coverListener = bitmapListener;
    }

    /**
     * onBitmapReady gets the stored bitmap and whether its axes are swapped. onLoadFailed covers
     * both a missing URL or device and a failed Glide load.
     */
    public interface CoverListener {
        void onBitmapReady(Bitmap bitmap, boolean reverse);

        void onLoadFailed();
    }
}
