/*
 * Draws the source onto a pooled bitmap of the same size through a zero-saturation colour matrix,
 * which removes colour and leaves alpha as it is. equals, hashCode and the disk cache key all come
 * from one constant ID, so Glide's caches treat every instance as the same transformation.
 */
package com.tg.appcommon.transform;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Glide transformation drawing the image without colour (used for offline devices).
 */
public class GrayscaleTransformation extends BitmapTransformation {

    private static final String ID = "com.tg.appcommon.transform.GrayscaleTransformation";

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        // getConfig can return null for bitmaps whose format has no public config; ARGB_8888 is
        // used then.
        Bitmap.Config config = toTransform.getConfig() != null ? toTransform.getConfig() : Bitmap.Config.ARGB_8888;
        // outWidth and outHeight are ignored, so the output keeps the source size.
        Bitmap bitmap = pool.get(width, height, config);
        Canvas canvas = new Canvas(bitmap);
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0f);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        canvas.drawBitmap(toTransform, 0, 0, paint);
        return bitmap;
    }

    @Override
    public boolean equals(Object o) {
        // Any two instances are equal because the transformation takes no parameters.
        return o instanceof GrayscaleTransformation;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Keep this key in step with equals and hashCode; if the drawing changes, ID must change
        // too, or stale cached results are reused.
        messageDigest.update(ID.getBytes(StandardCharsets.UTF_8));
    }
}
