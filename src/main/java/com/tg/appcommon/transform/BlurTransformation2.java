/*
 * Blurs a Glide bitmap by shrinking it by sampleSize into a pooled or new ARGB_8888 bitmap,
 * blurring that with RenderScriptBlur and falling back to FastBlur when RenderScript throws, then
 * returning the result wrapped with the pool. Every constructor funnels into the four-argument
 * one, which fills in the Glide pool, a radius of 150 and a sample size of 1 when they are not
 * given.
 */
package com.tg.appcommon.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.renderscript.RSRuntimeException;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import java.security.MessageDigest;

public class BlurTransformation2 implements Transformation<Bitmap> {

    private Context context;
    private BitmapPool bitmapPool;
    private int blurRadius;
    private int sampleSize;

    private static int DEFAULT_SAMPLING_SIZE = 1;
    private static int DEFAULT_BLUR_RADIUS = 150;
    public BlurTransformation2(Context context) {
        this(context, Glide.get(context).getBitmapPool(), DEFAULT_BLUR_RADIUS, DEFAULT_SAMPLING_SIZE);
    }

    public BlurTransformation2(Context context, BitmapPool bitmapPool) {
        this(context, bitmapPool, DEFAULT_BLUR_RADIUS, DEFAULT_SAMPLING_SIZE);
    }

    public BlurTransformation2(Context context, BitmapPool bitmapPool, int blurRadius) {
        this(context, bitmapPool, blurRadius, DEFAULT_SAMPLING_SIZE);
    }

    public BlurTransformation2(Context context, int blurRadius) {
        this(context, Glide.get(context).getBitmapPool(), blurRadius, DEFAULT_SAMPLING_SIZE);
    }

    public BlurTransformation2(Context context, int blurRadius, int sampleSize) {
        this(context, Glide.get(context).getBitmapPool(), blurRadius, sampleSize);
    }

    /**
     * Keeps the application context rather than the caller's, so a transformation held by Glide
     * does not keep an activity alive.
     */
    public BlurTransformation2(Context context, BitmapPool bitmapPool, int blurRadius, int sampleSize) {
        this.context = context.getApplicationContext();
        this.bitmapPool = bitmapPool;
        this.blurRadius = blurRadius;
        this.sampleSize = sampleSize;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
    }

    @NonNull
    @Override
    public Resource<Bitmap> transform(@NonNull Context context, @NonNull Resource<Bitmap> resource, int outWidth, int outHeight) {
        Bitmap source = resource.get();

        int width = source.getWidth();
        int height = source.getHeight();
        // sampleSize must be positive, because 0 makes this division throw. With a 400x300 source
        // and sampleSize 4 the target is 100x75, and with the default of 1 the size is unchanged.
        int scaledWidth = width / sampleSize;
        int scaledHeight = height / sampleSize;

        // The pool returns a reusable bitmap of exactly this size and config or null, and only on
        // null is a new one allocated.
        Bitmap bitmap = bitmapPool.get(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);
        // Scaling the canvas by 1/sampleSize (0.25 for 4) makes the full-size source drawn at 0,0
        // exactly fill the smaller bitmap, and the filter flag smooths the downscale.
        canvas.scale(1 / (float) sampleSize, 1 / (float) sampleSize);
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(source, 0, 0, paint);

        // RenderScript blur, falling back to a software blur when RenderScript is unavailable
        try {
            bitmap = RenderScriptBlur.getInstance(context).blur(bitmap, blurRadius);
        } catch (RSRuntimeException e) {
            bitmap = FastBlur.fastBlur(bitmap, blurRadius, true);
        }
        // The blurred bitmap keeps the reduced size, and BitmapResource ties it to the pool so
        // Glide can recycle it later.
        return BitmapResource.obtain(bitmap, bitmapPool);
    }
}
