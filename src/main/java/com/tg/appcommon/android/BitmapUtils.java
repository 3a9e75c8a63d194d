/*
 * Static bitmap helpers built on Canvas, Matrix and Paint: aspect-preserving fit and center-crop
 * into a target size with gravity, uniform scaling, circle and rounded-corner masks with optional
 * borders, drawable rasterizing, file saving and a grayscale Glide load into an ImageView. The fit
 * and crop methods share one path: they choose a scale from an aspect comparison, take an offset
 * from the gravity, and draw the source through that matrix into a new or reused bitmap. Blurring
 * goes through one RenderScript kept in a static field after first use; fastBlurBitmap shrinks the
 * image first and gets its context from AppContextHolder.
 */
package com.tg.appcommon.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.Gravity;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.brirolin.base.toolkit.ActivityUtils;
import com.tg.appcommon.transform.GrayscaleTransformation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

    private static RenderScript renderScript;

    @SuppressLint("RtlHardcoded")
    public static Bitmap fitBitmapInside(@Nullable Bitmap reuse, Bitmap src, int width, int height, int gravity) {
        if (src == null) return null;
        if (src.getWidth() == width && src.getHeight() == height) return src;

        final Matrix matrix = new Matrix();
        float deltaX = 0f;
        float deltaY = 0f;
        final float scaleX;
        final float scaleY;
        // Cross-multiplied aspect test that is true when the source is relatively taller than the
        // target, so height limits the scale and the free space is horizontal. Example: 100x200
        // into 300x300 gives 30000 < 60000, so the scale is 1.5 and the scaled width is 150.
        // Centered, deltaX is (300 - 150) / 2 = 75; RIGHT gives 150 and LEFT keeps 0.
        if (src.getWidth() * height < src.getHeight() * width) {
            scaleX = scaleY = height / (float) src.getHeight();
            switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
                case Gravity.LEFT:
                    break;
                case Gravity.RIGHT:
                    deltaX = width - src.getWidth() * scaleX;
                    break;
                default:
                    deltaX = (width - src.getWidth() * scaleX) * 0.5f;
                    break;
            }
        } else {
            scaleX = scaleY = width / (float) src.getWidth();
            switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
                case Gravity.TOP:
                    break;
                case Gravity.BOTTOM:
                    deltaY = height - src.getHeight() * scaleY;
                    break;
                default:
                    deltaY = (height - src.getHeight() * scaleY) * 0.5f;
                    break;
            }

        }
        matrix.setScale(scaleX, scaleY);
        // Adding 0.5 and truncating rounds the non-negative offset to the nearest pixel, so 74.6
        // becomes 75.
        matrix.postTranslate((int) (deltaX + 0.5f), (int) (deltaY + 0.5f));
        // A reused bitmap should be at least width by height. It is not cleared, so the margins
        // outside the scaled image keep whatever it already held.
        Bitmap result = reuse == null
                ? Bitmap.createBitmap(width, height, getBitmapConfig(src))
                : reuse;
        // Copies the source's hasAlpha flag to the result so transparency carries over to the
        // target.
        TransformationUtils.setAlpha(src, result);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setDither(true);
        paint.setFilterBitmap(true);
        canvas.drawBitmap(src, matrix, paint);
        return result;
    }


    @SuppressLint("CheckResult")
    public static void loadResourceInto(Context context, ImageView imageView, int iconRes) {
        // Returns early for a finishing or destroyed context, because Glide.with rejects a
        // destroyed activity.
        if (ActivityUtils.isFinishingOrDestroyed(context)) {
            return;
        }
        final RequestOptions requestOptions = new RequestOptions().dontAnimate();
        requestOptions.apply(RequestOptions.bitmapTransform(new GrayscaleTransformation()));
        // The custom target sets the drawable itself. The clear and failure callbacks are empty,
        // so in those cases the view keeps its previous image.
        Glide.with(context).load(iconRes).apply(requestOptions).into(new CustomViewTarget<ImageView, Drawable>(imageView) {
            @Override
            protected void onResourceCleared(@Nullable Drawable placeholder) {

            }

            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                imageView.setImageDrawable(resource);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {

            }
        });
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, float scaleSize) {
        Matrix matrix = new Matrix();
        matrix.postScale(scaleSize, scaleSize); //长和宽放大缩小的比例
        // The filter flag smooths the resampling. For example, a 200x100 bitmap with scaleSize 0.5
        // yields 100x50.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private static Bitmap.Config getBitmapConfig(Bitmap bitmap) {
        return bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888;
    }

    public static Bitmap cropCircle(@NonNull Bitmap bitmap, int w, int h, float scale, int targetSize) {
        return cropCircleWithBorder(bitmap, w, h, scale, targetSize, 0, 0);
    }

    public static Bitmap cropCircleWithBorder(@NonNull Bitmap bitmap, int w, int h, float scale, int targetSize,
                                              int borderR, @ColorInt int borderColor) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int minL = Math.min(width, height);

        // The circle radius in output pixels is half of h times scale, minus targetSize. The
        // bitmap is scaled so its shorter side spans the truncated w times scale. Example: a
        // 400x300 bitmap with w = h = 200, scale 1 and targetSize 10 gives radius 90 and scaleBl
        // 200 / 300, so the drawn image is about 267x200 from the top-left corner.
        float dstRects = (h * scale) / 2 - targetSize;
        float scaleBl = ((int) (w * scale)) / (float) minL;

        float halfW = ((float) w) / 2;
        float halfH = ((float) h) / 2;

        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        int saveCount = canvas.save();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        paint.setAntiAlias(true);
        // The circle is drawn before the matrix is applied, so it stays centered on the output in
        // unscaled coordinates and becomes the mask.
        canvas.drawCircle(halfW, halfH, dstRects, paint);

        // SRC_IN keeps the bitmap's pixels only where the circle already has coverage, cutting
        // away everything outside it.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        Matrix matrix = new Matrix();
        matrix.setScale(scaleBl, scaleBl);
        canvas.concat(matrix);

        canvas.drawBitmap(bitmap, 0, 0, paint);

        paint.setXfermode(null);

        // Restoring drops the scale matrix, so the border below is drawn in output coordinates.
        canvas.restoreToCount(saveCount);

        if (borderR > 0) {
            Paint temp = new Paint(Paint.ANTI_ALIAS_FLAG);
            temp.setStrokeWidth(borderR);
            temp.setColor(borderColor);
            temp.setStyle(Paint.Style.STROKE);
            // The stroke is centered half its width outside the mask radius, so its inner edge
            // meets the image. With borderR 4 around radius 90, the ring runs from 90 to 94.
            canvas.drawCircle(halfW, halfH, (float) (dstRects + (borderR * 0.5)), temp);
        }
        return output;
    }


    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = null;
        Bitmap.Config config =
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        // Needs a positive intrinsic width and height; drawables reporting -1, such as a
        // ColorDrawable, make createBitmap throw.
        bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), config);
        Canvas canvas = new Canvas(bitmap);
        // Bounds must be set before draw, since a drawable paints into its bounds and they start
        // empty.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * 快速模糊图片
     *
     * @param bitmap 原图片
     * @param maxW   图片实际显示框width
     * @param maxH   图片实际显示框height
     * @return 高斯模糊图
     */
    public static Bitmap fastBlurBitmap(Bitmap bitmap, int maxW, int maxH) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        float scaleW = 0.125f;
        // Width is reduced to one eighth, and the height factor is chosen so the small bitmap
        // takes the display box's aspect ratio. Example: 800x600 with a 400x400 box gives scaleH
        // (400 / 600) * 0.125 / (400 / 800) = 0.1667, so the bitmap shrinks to 100x100 before the
        // radius-20 blur.
        float scaleH = (maxH / (float) h) * scaleW / (maxW / (float) w);
        Matrix matrix = new Matrix();
        matrix.postScale(scaleW, scaleH);
        Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return blurBitmap(AppContextHolder.getAppContext(), resizeBmp, 20);
    }

    public static Bitmap roundCorners(BitmapPool pool, Bitmap source, float radius, int strokeWidth,
                                      int strokeColor) {
        if (source == null) {
            return null;
        }
        // A pooled bitmap of the same size and ARGB_8888 config is tried first, to avoid a new
        // allocation.
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        // The shader maps source pixels one to one with clamped edges. The inset rectangle
        // therefore shows the source unscaled, leaving out its outer strokeWidth pixels.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);

        float width = strokeWidth;
        RectF rect = new RectF(width, width, source.getWidth() - width, source.getHeight() - width);
        canvas.drawRoundRect(rect, radius, radius, paint);

        if (strokeWidth > 0) {
            // 画笔的宽度大于0才绘制
            float halfStroke = strokeWidth / 2f;
            // Insetting by half the stroke keeps the whole stroke inside the bitmap. For example,
            // strokeWidth 4 on 100x100 centers the line on 2..98, painting 0..4 and 96..100, the
            // band the fill left empty.
            RectF strokeRect = new RectF(halfStroke, halfStroke, source.getWidth() - halfStroke, source.getHeight() - halfStroke);
            Paint strokePaint = new Paint();
            strokePaint.setDither(true);
            strokePaint.setAntiAlias(true);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(strokeWidth);
            strokePaint.setColor(strokeColor);
            canvas.drawRoundRect(strokeRect, radius, radius, strokePaint);
        }


        return result;

    }

    /**
     * Does nothing for a null file or bitmap, and creates at most one missing parent directory
     * level. Any exception while creating or writing ends the call, and nothing is returned, so
     * success shows only in the file itself.
     */
    public static void saveBitmap(File file, Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        if (file == null || bitmap == null) {
            return;
        }
        FileOutputStream fos = null;
        try {
            if (!file.exists()) {
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdir();
                }
                file.createNewFile();
            }
            fos = new FileOutputStream(file);
            // Flushes only when compress reports success; lossless formats such as PNG ignore the
            // quality value.
            if (bitmap.compress(format, quality, fos)) {
                fos.flush();
            }
        } catch (Exception e) {
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void saveBitmapMaxQuality(File file, Bitmap bitmap, Bitmap.CompressFormat format) {
        saveBitmap(file, bitmap, format, 100);
    }

    /**
     * 居中裁剪
     *
     * @param reuse   重用，可为空
     * @param src     要背裁剪的bitmap
     * @param width   目标宽
     * @param height  目标高
     * @param gravity 根据gravity进行裁剪，不传居中
     */
    @SuppressLint("RtlHardcoded")
    public static Bitmap fillBitmapWithGravity(@Nullable Bitmap reuse, Bitmap src, int width, int height, int gravity) {
        if (src == null) {
            return null;
        }
        if (src.getWidth() == width && src.getHeight() == height) {
            return src;
        }
        Matrix matrix = new Matrix();
        float deltaX = 0f;
        float deltaY = 0f;
        final float scaleX;
        final float scaleY;
        // Opposite test to fitBitmapInside: true when the source is relatively wider. Scaling to
        // the target height then overfills the width, deltaX goes negative and the canvas bounds
        // crop the excess. Example: 400x200 into 200x200 gives 80000 > 40000, so the scale is 1
        // and the scaled width is 400. Centered, deltaX is -100; RIGHT gives -200 and LEFT 0.
        if (src.getWidth() * height > src.getHeight() * width) {
            scaleX = scaleY = height / (float) src.getHeight();
            switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
                case Gravity.LEFT:
                    deltaX = 0;
                    break;
                case Gravity.RIGHT:
                    deltaX = width - src.getWidth() * scaleX;
                    break;
                default:
                    deltaX = (width - src.getWidth() * scaleX) * 0.5f;
                    break;
            }
        } else {
            scaleX = scaleY = width / (float) src.getWidth();
            switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
                case Gravity.TOP:
                    deltaY = 0;
                    break;
                case Gravity.BOTTOM:
                    deltaY = height - src.getHeight() * scaleY;
                    break;
                default:
                    deltaY = (height - src.getHeight() * scaleY) * 0.5f;
                    break;
            }
        }
        matrix.setScale(scaleX, scaleY);
        matrix.postTranslate((int) (deltaX + 0.5f), (int) (deltaY + 0.5f));

        Bitmap result = reuse == null
                ? Bitmap.createBitmap(width, height, getBitmapConfig(src))
                : reuse;
        TransformationUtils.setAlpha(src, result);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setDither(true);
        paint.setFilterBitmap(true);
        canvas.drawBitmap(src, matrix, paint);
        return result;
    }

    public static Bitmap blurBitmap(Context context, Bitmap bitmap, int blurRadius) {

        // Lazily creates the shared RenderScript from the application context, so the static field
        // holds no activity.
        RenderScript renderScript = BitmapUtils.renderScript;
        if (renderScript == null) {
            renderScript = RenderScript.create(context.getApplicationContext());
            BitmapUtils.renderScript = renderScript;
        }

        final Allocation input = Allocation.createFromBitmap(renderScript, bitmap);
        final Allocation output = Allocation.createTyped(renderScript, input.getType());
        // U8_4 means four 8-bit channels, so the bitmap is expected to be ARGB_8888. blurRadius
        // must be above 0 and at most 25, or setRadius throws.
        final ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        script.setInput(input);
        script.setRadius(blurRadius);
        script.forEach(output);
        // The blurred pixels overwrite the input bitmap, which is also the return value. The
        // per-call allocations and script are destroyed, while the RenderScript context is kept.
        output.copyTo(bitmap);
        input.destroy();
        output.destroy();
        script.destroy();
        return bitmap;
    }
}
