/*
 * Loads, saves, crops and scales images for Android views and files. URL and path loads go through
 * Glide: a path starting with "/" is treated as local and skips both the memory and disk caches,
 * and a grayscale transform can be added. The ImageView variants store the requested URL as a view
 * tag under image_load_tag and compare it in the callbacks, so a late result for an older request
 * is dropped. The save helpers download a bitmap over HTTP on the calling thread, write it as PNG
 * under the external DCIM folder and broadcast a media scan. The crop helpers compute a centered
 * rectangle and hand it to cropBitmap, which can recycle the source.
 */
package com.tg.appcommon.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.module.appcommon.R;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.ThreadUtils;
import com.tg.appcommon.transform.GrayscaleTransformation;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ImageUtils {

    public static final String LOG_TAG = "\u2111";


    /**
     * Returns a list of exactly `number` entries, each the drawable id looked up by the name
     * "bg_card0" in the app package; a number of zero or less gives an empty list, and
     * getIdentifier yields 0 if no such drawable exists.
     */
    public static List<Integer> getCardBackgroundIds(int number) {
        List<Integer> integerList = new ArrayList<>();
        for (int i = 0; i < number; i++) {
            int id = ResourceUtil.getResources().getIdentifier("bg_card0", "drawable", AppContextHolder.getAppContext().getPackageName());
            integerList.add(id);
        }
        return integerList;
    }

    public static String saveImageAndGetPath(String url) {
        String md5 = Md5Util.getMd5Upper(url);
        md5 = md5 + url.substring(url.lastIndexOf("."));
        String filePath = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM;
        String fileFullPath = String.format("%s/%s", filePath, md5);
        File file = new File(filePath, md5);
        TgLogger.debugLegacy("path = " + fileFullPath);
        // An existing file is returned as is, with no download and no check of its content.
        if (file.exists()) {
            return fileFullPath;
        } else {
            // Blocks while the image downloads on the calling thread; a failed download gives a
            // null bitmap, which saveScreenshot turns into -1 and this method into an empty
            // string.
            Bitmap bitmap = downloadBitmap(url);
            int screenshot = saveScreenshot(AppContextHolder.getApplication(), bitmap, fileFullPath);
            return screenshot == -1 ? "" : fileFullPath;
        }

    }

    /**
     * 下载图片并保存到DCIM目录，文件已存在时直接返回true
     *
     * @param url
     * @return true:successful false:failed
     */
    public static boolean saveImage(String url) {
        // Same naming as saveImageAndGetPath, except that the suffix is checked against ".png",
        // ".jpeg" and ".jpg".
        String md5 = Md5Util.getMd5Upper(url);
        String suffix = url.substring(url.lastIndexOf("."));
        // Any other suffix becomes ".jpg", so "h/x.webp" and "h/x.png?s=2" (suffix ".png?s=2") are
        // both saved as "<MD5>.jpg", although saveScreenshot always writes PNG data.
        if (!StringUtils.equalsSafe(suffix, ".png") && !StringUtils.equalsSafe(suffix, ".jpeg") && !StringUtils.equalsSafe(suffix, ".jpg")) {
            md5 = md5 + ".jpg";
        } else {
            md5 = md5 + suffix;
        }
        String filePath = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM;
        String fileFullPath = String.format("%s/%s", filePath, md5);
        File file = new File(filePath, md5);
        TgLogger.debugLegacy("path = " + fileFullPath);
        // True here only means a file with that name exists; it may have been written by an
        // earlier call.
        if (file.exists()) {
            return true;
        }
        Bitmap bitmap = downloadBitmap(url);
        return saveScreenshot(AppContextHolder.getApplication(), bitmap, fileFullPath) != -1;
    }

    /**
     * BitmapFactory.decodeFile returns null for a missing or undecodable file, and toThumbnail
     * passes that null through, so callers must handle null.
     */
    public static Bitmap loadThumbnail(String localPath) {
        return toThumbnail(BitmapFactory.decodeFile(localPath));
    }

    /**
     * Sets a View's background (not an ImageView source) from a URL or local path; context must be
     * an Activity, because the cast throws otherwise, and nothing is loaded once that Activity is
     * finishing.
     */
    public static void setBackgroundImage(Context context, View holder, String modelLogoPath, boolean showGray) {

        if (TextUtils.isEmpty(modelLogoPath)) {
            return;
        }
        boolean isSkipMemoryCache = false;
        DiskCacheStrategy diskCacheStrategy = DiskCacheStrategy.RESOURCE;
        // Local paths bypass both caches so a file rewritten under the same path is read fresh;
        // remote URLs keep the decoded, transformed result in the disk cache (RESOURCE).
        if (modelLogoPath.startsWith("/")) {
            isSkipMemoryCache = true;
            diskCacheStrategy = DiskCacheStrategy.NONE;
        }
        RequestOptions options = new RequestOptions().skipMemoryCache(isSkipMemoryCache)
                .diskCacheStrategy(diskCacheStrategy)
                .dontAnimate();
        if (showGray) {
            // apply merges the grayscale transform into the same options object, keeping the cache
            // settings chosen above.
            options.apply(RequestOptions.bitmapTransform(new GrayscaleTransformation()));
        }
        if (!((Activity) context).isFinishing()) {
            // thumbnail(0.5f) asks Glide for a half-size version alongside the full request; there
            // is no tag check here, so any delivered drawable is set as the background.
            Glide.with(context)
                    .load(modelLogoPath)
                    .thumbnail(0.5f)
                    .apply(options)
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            holder.setBackground(resource);
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable placeholder) {
                            // Only the base behaviour runs on failure, so the view keeps whatever
                            // background it had.
                            super.onLoadFailed(placeholder);
                        }
                    });
        }
    }

    public static void loadImage(Context context, ImageView holder, String modelLogoPath, boolean showGray, boolean useMapPlaceholder) {
        // Same as the callback variant with no callback.
        loadImageWithCallBack(context, holder, modelLogoPath, showGray, useMapPlaceholder, null);
    }

    public static void loadImageWithCallBack(Context context, ImageView holder, String modelLogoPath, boolean showGray, boolean useMapPlaceholder,
                                             BitmapCallback cb) {
        // Uses video_play_back_default_bg as the placeholder shown while the request runs.
        loadImage(context, holder, modelLogoPath, R.mipmap.video_play_back_default_bg, showGray, useMapPlaceholder, cb);
    }

    /**
     * Like setBackgroundImage but sets the ImageView's drawable, with no grayscale, no placeholder
     * and no tag check; context must be an Activity.
     */
    public static void loadImageNoPlaceholder(Context context, ImageView holder, String modelLogoPath) {
        if (TextUtils.isEmpty(modelLogoPath)) {
            return;
        }
        boolean isSkipMemoryCache = false;
        DiskCacheStrategy diskCacheStrategy = DiskCacheStrategy.RESOURCE;
        if (modelLogoPath.startsWith("/")) {
            isSkipMemoryCache = true;
            diskCacheStrategy = DiskCacheStrategy.NONE;
        }
        RequestOptions options = new RequestOptions().skipMemoryCache(isSkipMemoryCache).
                diskCacheStrategy(diskCacheStrategy).dontAnimate();
        if (!((Activity) context).isFinishing()) {
            Glide.with(context)
                    .load(modelLogoPath)
                    .thumbnail(0.5f)
                    .apply(options)
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            holder.setImageDrawable(resource);
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable placeholder) {
                            super.onLoadFailed(placeholder);
                        }
                    });
        }
    }



    /**
     * 【重要】这里加载图片直接设置Tag， 设置Tag也是死值
     *
     * @param context
     * @param imageView
     * @param url
     * @param imageResId
     * @param showGray
     * @param useMapPlaceholder
     * @param cb
     */
    public static void loadImage(Context context, final ImageView imageView, final String url,
                                 int imageResId, boolean showGray, final boolean useMapPlaceholder,
                                 final BitmapCallback cb) {

        // Empty URLs return before the view tag is touched, so a view keeps the tag of its
        // previous request.
        TgLogger.debug(LOG_TAG, "url = " + url);

        // 如果暂时没有fileName的话，直接返回
        if (StringUtils.isEmpty(url)) {
            return;
        }

        boolean isSkipMemoryCache = false;
        DiskCacheStrategy diskCacheStrategy = DiskCacheStrategy.RESOURCE;

        // 本地图片不使用内存缓存
        if (url.startsWith("/")) {
            isSkipMemoryCache = true;
            diskCacheStrategy = DiskCacheStrategy.NONE;
        }

        RequestOptions options;

        // 0 means no resource id; any other value is passed to placeholder.
        if (imageResId == 0) {
            options = new RequestOptions().skipMemoryCache(isSkipMemoryCache)
                    .diskCacheStrategy(diskCacheStrategy).dontAnimate();
        } else {
            options = new RequestOptions().skipMemoryCache(isSkipMemoryCache).
                    diskCacheStrategy(diskCacheStrategy).dontAnimate().placeholder(imageResId);
        }

        if (showGray) {
            options.apply(RequestOptions.bitmapTransform(new GrayscaleTransformation()));
        }

        // The tag must be set before Glide starts, since the callbacks compare it to this url;
        // with a null imageView the load still runs but its result is never used and cb is never
        // called.
        if (imageView != null)
            imageView.setTag(com.module.appcommon.R.id.image_load_tag, url);


        // Unlike setBackgroundImage, there is no check that the Activity is finishing here, and
        // context need not be an Activity.
        Glide.with(context)
                .load(url)
                .thumbnail(0.5f)
                .apply(options)
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {

                        // Example: a recycled row first requests url A, then B; the tag becomes B,
                        // so when A finishes late its drawable is skipped and only B's result
                        // reaches the view.
                        if (imageView != null && imageView.getTag(com.module.appcommon.R.id.image_load_tag) != null
                                && (imageView.getTag(com.module.appcommon.R.id.image_load_tag) instanceof String)) {

                            String imageLoadTag = (String) imageView.getTag(com.module.appcommon.R.id.image_load_tag);
                            if (imageLoadTag != null && imageLoadTag.equals(url)) {
                                // Clearing the tag to "" means any later delivery to this target
                                // for the same url fails the equals check and is ignored.
                                imageView.setTag(com.module.appcommon.R.id.image_load_tag, "");

                                imageView.setImageDrawable(resource);

                                // The callback runs only when the view accepted the result and the
                                // drawable is a BitmapDrawable; other drawable types set the view
                                // but give no callback.
                                if (cb != null && resource instanceof BitmapDrawable) {
                                    Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                                    cb.onBitmapLoaded(bitmap);
                                }
                            }
                        }
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable placeholder) {

                        // A null view has no tag to compare, so the failure is dropped and no
                        // default image is shown.
                        if(imageView == null) {
                            return;
                        }

                        String tag = (String) imageView.getTag(com.module.appcommon.R.id.image_load_tag);
                        // The default image is shown only while the view still waits for this url;
                        // the tag is cleared first so the same failure is not applied twice.
                        if (tag != null && tag.equals(url)) {
                            imageView.setTag(com.module.appcommon.R.id.image_load_tag, "");
                            ImageUtils.showDefaultImage(useMapPlaceholder, imageView);
                        }
                    }
                });
    }

    /**
     * 显示默认图片
     *
     * @param useMapPlaceholder true显示地图默认图，否则显示回放默认图
     * @param imageView
     */
    public static void showDefaultImage(boolean useMapPlaceholder, ImageView imageView) {
        // imageView must be non-null; the flag only picks which of the two built-in placeholders
        // is set.
        if (useMapPlaceholder) {
            imageView.setImageResource(R.mipmap.drive_map_default);
        } else {
            imageView.setImageResource(R.mipmap.video_play_back_default_bg);
        }
    }

    public static void loadBitmap(Context context, ImageView holder, Bitmap bitmap, boolean showGray,
                                  boolean useMapPlaceholder) {
        // Passes no callback, so the result goes straight into the view.
        loadBitmapWithCallBack(context, holder, bitmap, showGray, useMapPlaceholder, null);
    }

    /**
     * 加载Bitmap
     *
     * @param context
     * @param holder
     * @param bitmap
     * @param showGray
     * @param useMapPlaceholder
     * @param cb
     */
    public static void loadBitmapWithCallBack(Context context, final ImageView holder, final Bitmap bitmap,
                                              boolean showGray, final boolean useMapPlaceholder,
                                              final BitmapCallback cb) {
        // A null bitmap returns at once: the view is untouched and no callback is made.
        if (bitmap == null) {
            return;
        }

        DiskCacheStrategy diskCacheStrategy = DiskCacheStrategy.NONE;

        // An in-memory bitmap is never cached, in memory or on disk, so each call decodes it anew;
        // the playback placeholder shows meanwhile.
        RequestOptions options = new RequestOptions().skipMemoryCache(true).
                diskCacheStrategy(diskCacheStrategy).dontAnimate().placeholder(R.mipmap.video_play_back_default_bg);

        if (showGray) {
            options.apply(RequestOptions.bitmapTransform(new GrayscaleTransformation()));
        }

        Glide.with(context)
                .load(bitmap)
                .thumbnail(0.5f)
                .apply(options)
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        // With a callback, the view is not updated at all and the callback decides
                        // what to do; a result that is not a BitmapDrawable then produces neither
                        // a callback nor a view change.
                        if (cb != null) {
                            if(resource instanceof BitmapDrawable){
                                Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                                cb.onBitmapLoaded(bitmap);
                            }
                        } else {
                            holder.setImageDrawable(resource);
                        }
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable placeholder) {
                        // On failure a callback receives null, so BitmapCallback implementations
                        // must accept null; without one the default image is shown.
                        if (cb != null) {
                            cb.onBitmapLoaded(null);
                        } else {
                            ImageUtils.showDefaultImage(useMapPlaceholder, holder);
                        }
                    }
                });
    }

    /**
     * Save the screenshot while taking screen shot
     *
     * @param bitmap
     * @return 0 successful,-1 fail.
     */
    public static int saveScreenshot(Context mContext, Bitmap bitmap) {

        // Writes to a new timestamped path from createScreenshotPath.
        String filePath = createScreenshotPath();
        return saveScreenshot(mContext, bitmap, filePath);
    }

    /**
     * Save the screenshot at specified path
     *
     * @param filePath
     * @return 0 successful,-1 fail.
     */
    public static int saveScreenshot(Context mContext, Bitmap bitmap, String filePath) {
        // Stays 0 unless writing or closing throws; a null bitmap also ends here as -1 because
        // compress throws inside the try.
        int result = 0;

        FileOutputStream fileOutputStream = null;
        try {
            File file = new File(filePath);
            fileOutputStream = new FileOutputStream(file.toString());
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);

            // 下面的代码可以控制screen shot在Gallery可见。
            Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
            intent.setData(Uri.fromFile(file));
            // Needs a non-null context; the broadcast is sent only after the data was written
            // without an exception.
            mContext.sendBroadcast(intent);

        } catch (Exception e) {
            result = -1;
            e.getStackTrace();
        } finally {
            // Closing in finally runs on both paths; a failed close reports -1 even when compress
            // succeeded.
            try {
                if (fileOutputStream != null)
                    fileOutputStream.close();
            } catch (IOException e) {
                result = -1;
                e.printStackTrace();
            }
        }

        return result;
    }

    public static String createScreenshotPath() {

        // The pattern yields 17 digits down to milliseconds, so the file is "appScreenshot" plus
        // 17 digits plus ".jpg"; two calls in the same millisecond get the same path and the later
        // one overwrites.
        String photoName = String.format("appScreenshot%s", new SimpleDateFormat("yyyyMMddHHmmssSSS")
                .format(new Date()));
        String filePath = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM;
        return String.format("%s/%s.jpg", filePath, photoName);
    }

    /**
     * Shrinks to exactly 100x100 only when both sides exceed 100, without keeping the aspect
     * ratio: 400x300 becomes 100x100, while 400x80 or a null bitmap comes back unchanged.
     */
    public static Bitmap toThumbnail(@Nullable Bitmap bitmap) {
        return scaleDownBitmap(bitmap, 100, 100);
    }

    /**
     * Byte limit of 1,048,576 used by shrinkBitmap.
     */
    static final long MEGA = 1024 * 1024;

    /**
     * Halves width and height until the estimated byte size (row bytes times height) is at most
     * MEGA, each halving dividing the size by four. Example: ARGB_8888 2000x1500 is 12,000,000
     * bytes, then 1000x750 at 3,000,000, then 500x375 at 750,000, so a 500x375 scaled copy is
     * returned.
     */
    public static Bitmap shrinkBitmap(Bitmap bitmap) {

        int W = bitmap.getWidth();
        int H = bitmap.getHeight();
        long size = bitmap.getRowBytes() * H;

        // Bitmaps already within the limit are returned as the same instance, not a copy.
        if (size <= MEGA) {
            return bitmap;
        }
        W >>= 1;
        H >>= 1;
        size >>= 2;

        while (size > MEGA) {
            W >>= 1;
            H >>= 1;
            size >>= 2;
        }

        Bitmap bmp;
        if (bitmap.getHeight() >= H && bitmap.getWidth() >= W) {
            bmp = Bitmap.createScaledBitmap(bitmap, W, H, true);
        } else {
            bmp = bitmap;
        }
        return bmp;
    }

    /**
     * mutate gives this drawable its own state, so the filter does not spread to other drawables
     * loaded from the same resource; the same instance is changed in place and returned.
     */
    public static Drawable toGrayscale(Drawable drawable) {

        drawable.mutate();

        ColorMatrix colorMatrix = new ColorMatrix();
        // Saturation 0 maps every color to its gray value while keeping alpha.
        colorMatrix.setSaturation(0);

        drawable.setColorFilter(new ColorMatrixColorFilter(colorMatrix));

        return drawable;
    }

    /**
     * Renders the drawable at its intrinsic size; drawables without one report -1, which makes
     * createBitmap throw, so callers must pass drawables that have a size.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {

        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // Opaque drawables use RGB_565 (2 bytes per pixel, no alpha), all others ARGB_8888 so
        // transparency survives.
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                : Bitmap.Config.RGB_565;
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(bitmap);
        // Bounds must be set before draw, or the drawable paints into its old bounds.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * Uses imageResId both as the placeholder and as the failure image; results stay in the memory
     * cache but are never written to the disk cache.
     */
    public static void loadImageWithErrorPlaceHolder(Context context, final ImageView imageView,
                                                     final String filename, final int imageResId,
                                                     final BitmapCallback cb) {

        // 如果暂时没有fileName的话，直接返回
        if (StringUtils.isEmpty(filename)) {
            return;
        }

        DiskCacheStrategy diskCacheStrategy = DiskCacheStrategy.NONE;

        RequestOptions options = new RequestOptions().skipMemoryCache(false)
                .diskCacheStrategy(diskCacheStrategy).dontAnimate().placeholder(imageResId);


        // Same tag guard as loadImage, but the tag is not cleared on success, so every delivery
        // for this filename, including repeated ones, reaches the view and the callback.
        if (imageView != null)
            imageView.setTag(com.module.appcommon.R.id.image_load_tag, filename);

        Glide.with(context)
                .load(filename)
                .thumbnail(0.5f)
                .apply(options)
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {

                        if (imageView != null && imageView.getTag(com.module.appcommon.R.id.image_load_tag) != null
                                && (imageView.getTag(com.module.appcommon.R.id.image_load_tag) instanceof String)) {

                            String imageLoadTag = (String) imageView.getTag(com.module.appcommon.R.id.image_load_tag);
                            if (imageLoadTag != null && imageLoadTag.equals(filename)) {
                                imageView.setImageDrawable(resource);

                                if (cb != null && resource instanceof BitmapDrawable) {
                                    Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                                    cb.onBitmapLoaded(bitmap);
                                }
                            } else {
                                // Logged when a newer request replaced the tag before this result
                                // arrived.
                                Log.i("asdasdasdfffff", "onResourceReady: skip");
                            }
                        }
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable placeholder) {
                        // Failure sets imageResId only while the view's tag still matches this
                        // filename, so a stale failure does not overwrite a newer image.
                        if (imageView == null) {
                            return;
                        }
                        Object tag = imageView.getTag(com.module.appcommon.R.id.image_load_tag);
                        // equals on the filename also handles a null or non-String tag by
                        // returning false.
                        if (!filename.equals(tag)) {
                            return;
                        }
                        imageView.setImageResource(imageResId);
                    }
                });
    }


    /**
     * Returns JPEG bytes of a square whose side is the shorter edge; the source rectangle starts
     * at (0,0), so 1080x720 gives the top-left 720x720 area, not the center as cropSquare does.
     */
    public static byte[] bitmapToJpegBytes(Bitmap bitmap, boolean autoscale) {
        // 裁剪为以短边为边长的正方形
        int width;
        int height;
        if (bitmap.getHeight() > bitmap.getWidth()) {
            width = bitmap.getWidth();
            height = bitmap.getWidth();
        } else {
            width = bitmap.getHeight();
            height = bitmap.getHeight();
        }
        // RGB_565 drops alpha, so transparent pixels come out black in the JPEG.
        Bitmap showBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(showBitmap);

        while (true) {
            canvas.drawBitmap(bitmap, new Rect(0, 0, width, height), new Rect(0, 0, width, height), null);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            showBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] bytes = baos.toByteArray();

            // ByteArrayOutputStream.close does nothing, so the bytes are returned on the first
            // pass.
            try {
                baos.close();
                return bytes;
            } catch (Exception e) {
                width = bitmap.getHeight();
                height = bitmap.getHeight();
            }
        }
    }

    /**
     * 根据给定的属性值动态拉伸或缩小源图片
     *
     * @param srcBitmap
     * @param displayWidth
     * @param displayHeight
     * @return
     * @note 调用方一定要处理返回值为null的情况。
     */
    public static Bitmap scaleDownBitmap(Bitmap srcBitmap, int displayWidth, int displayHeight) {

        // Null is returned only for null input; every other case returns a bitmap.
        if (srcBitmap == null)
            return null;

        int bmpw = srcBitmap.getWidth();
        int bmph = srcBitmap.getHeight();

        // Both sides must be strictly larger than the target: 1920x1080 to 100x100 gives 100x100
        // with the aspect ratio lost, but 1920x90 comes back unchanged.
        if ((bmph > displayHeight) && (bmpw > displayWidth)) {
            // 拉伸或者缩小图片
            return Bitmap.createScaledBitmap(srcBitmap, displayWidth, displayHeight, true);
        }

        return srcBitmap;
    }

    /**
     * 按照比例从中心裁图
     *
     * @param bitmap       原图
     * @param ratioWidth   长度所占比例
     * @param ratioHeight  宽度所占比例
     */
    public static Bitmap cropToAspectRatio(Bitmap bitmap, boolean recycleSrc,
                                           int ratioWidth, int ratioHeight) {

        if (bitmap == null) {
            return null;
        }

        // 原图的尺寸
        int oriWidth = bitmap.getWidth();
        int oriHeight = bitmap.getHeight();

        // 由宽度决定裁图的高度时
        int newWidth;
        int newHeight;

        // 裁图起始坐标
        int x;
        int y;

        // 根据图片的实际像素计算裁图的尺寸
        if (oriWidth * ratioHeight / ratioWidth <= oriHeight) {
            x = 0;
            newWidth = oriWidth;
            newHeight = newWidth * ratioHeight / ratioWidth;
            y = (oriHeight - newHeight) / 2;
        } else {
            y = 0;
            newHeight = oriHeight;
            newWidth = newHeight * ratioWidth / ratioHeight;
            if (newWidth <= oriWidth) {
                x = (oriWidth - newWidth) / 2;
            } else {
                x = 0;
            }
        }

        return cropBitmap(bitmap, recycleSrc, x, y, newWidth, newHeight);
    }

    /**
     * 按照矩形裁图
     *
     * @param bitmap      原图
     * @param x           起点横坐标
     * @param y           起点纵坐标
     * @param newWidth    裁图长度
     * @param newHeight   裁图宽度
     */
    private static Bitmap cropBitmap(Bitmap bitmap, boolean recycleSrc,
                                     int x,int y,int newWidth,int newHeight) {

        Bitmap bmp = Bitmap.createBitmap(bitmap, x, y, newWidth, newHeight, null, false);

        // When createBitmap hands back the source itself, as it can for a full-size rectangle, the
        // equals check keeps it from being recycled, so the caller never receives a recycled
        // bitmap.
        if (recycleSrc && bitmap != null && !bitmap.equals(bmp)) {
            bitmap.recycle();
        }

        return bmp;
    }

    /**
     * 裁剪一个长宽相等的图片，如输入1080 * 720, 则会裁剪中间720 * 720的图片
     */
    public static Bitmap cropSquare(Bitmap bitmap, boolean recycleSrc) {

        if (bitmap == null) {
            return null;
        }

        // 原图的尺寸
        int oriWidth = bitmap.getWidth();
        int oriHeight = bitmap.getHeight();

        // 由宽度决定裁图的高度时
        int newWidth = Math.min(oriWidth, oriHeight);
        int newHeight = Math.min(oriWidth, oriHeight);

        // 裁图起始坐标
        int x;
        int y;

        // 根据图片的实际像素计算裁图的尺寸
        if (oriWidth > oriHeight) {
            x = (oriWidth - newWidth) / 2;
            y = 0;
        } else {
            y = (oriHeight - newHeight) / 2;
            x = 0;
        }

        return cropBitmap(bitmap, recycleSrc, x, y, newWidth, newHeight);
    }

    /**
     * 旋转图片
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
        Matrix matrix = new Matrix();
        matrix.setRotate(degree, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
        try {
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError oomError) {
            return null;
        }
    }

    /**
     * Same goal as cropToAspectRatio, but with the ratio before recycleSrc in the arguments and
     * the choice made by a float aspect comparison; ratioHeight must be non-zero.
     */
    public static Bitmap cropToRatio(Bitmap bitmap, int ratioWidth, int ratioHeight, boolean recycleSrc) {

        if (bitmap == null) {
            return null;
        }

        // 原图的尺寸
        int oriWidth = bitmap.getWidth();
        int oriHeight = bitmap.getHeight();

        // 由宽度决定裁图的高度时
        int newWidth;
        int newHeight;

        // 裁图起始坐标
        int x;
        int y;

        // 根据图片的实际像素计算裁图的尺寸
        if ((float) oriWidth / (float) oriHeight > (float) ratioWidth / ((float) ratioHeight)) {
            y = 0;
            newHeight = oriHeight;
            newWidth = newHeight * ratioWidth / ratioHeight;
            x = (oriWidth - newWidth) / 2;

        } else {
            x = 0;
            newWidth = oriWidth;
            newHeight = newWidth * ratioHeight / ratioWidth;
            y = (oriHeight - newHeight) / 2;
        }

        return cropBitmap(bitmap, recycleSrc, x, y, newWidth, newHeight);
    }

    /**
     * Blocks the calling thread until the image is fetched; any exception or undecodable stream
     * gives null, so every caller must check for null.
     */
    public static Bitmap downloadBitmap(String uri) {

        Bitmap tempBitmap = null;
        HttpURLConnection httpURLConnection = null;
        InputStream inputStream = null;

        try {
            URL url = new URL(uri);

            httpURLConnection = (HttpURLConnection) url.openConnection();

            // The 6000 ms limit applies to connecting only.
            httpURLConnection.setConnectTimeout(6000);
            httpURLConnection.setDoInput(true);
            httpURLConnection.setUseCaches(false);

            inputStream = httpURLConnection.getInputStream();

            tempBitmap = BitmapFactory.decodeStream(inputStream);

            inputStream.close();


        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Disconnect runs after the stream is closed, releasing the connection on success and
            // failure alike.
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }

        return tempBitmap;
    }

    /**
     * Receives the loaded bitmap, or null from loadBitmapWithCallBack when loading fails.
     */
    public interface BitmapCallback {

        public void onBitmapLoaded(Bitmap bitmap);
    }

    /**
     * Loads the url at full size on the ThreadUtils executor and saves it as a new timestamped
     * screenshot in DCIM; nothing is returned, and failures are only printed.
     */
    public static void cacheImageAsync(Context context, String url) {


        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {

                try {

                    // Integer.MIN_VALUE is Glide's original-size marker; get() blocks until the
                    // load ends, which Glide allows only off the main thread.
                    Bitmap bitmap = Glide.with(context).asBitmap().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).load(url).submit(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
                    // The copy over the full bounds is what gets saved, with the same size as the
                    // loaded bitmap.
                    Bitmap bm = Bitmap.createBitmap(bitmap, 0, 0,bitmap.getWidth(), bitmap.getHeight());
                    Log.e("wwww",bm.toString());
                    ImageUtils.saveScreenshot(context,bm);
                } catch (Exception e) {

                    e.printStackTrace();
                }

            }
        });
    }
}
