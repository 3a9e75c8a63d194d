/*
 * Glide bitmap transformation that rescales the whole source bitmap with a matrix and then blurs
 * the rescaled copy through BitmapUtils.blurBitmap. The constructors only store the scale factor
 * and blur radius; the short form uses radius 20 and scale 1/8, and transform reads both on every
 * call.
 */
package com.tg.appcommon.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class CropTransformation extends BitmapTransformation {
    private final String cropId = "crop_" + CropTransformation.class.getCanonicalName() + "_r5";
    private float scale;
    private int radius;

    public CropTransformation(Context context) {
        this(context, 20, (float) 1/8);
    }

    /**
     * 宽高缩放压缩毛玻璃,然后进行模糊化.
     */
    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int bitmapWidth = toTransform.getWidth();
        int bitmapHeight = toTransform.getHeight();
        int scaleWidth = outWidth;              // 目标宽
        int scaleHeight = outHeight;            // 目标高

        Matrix matrix = new Matrix();
        // The y factor is stretched by the ratio of target to source aspect, so the copy takes the
        // target's shape: an 800x600 source, a 400x400 target and scale 1/8 give x 0.125 and y
        // 0.125*(400/600)/(400/800) ≈ 0.167, about 100x100.
        matrix.postScale(scale, scale * ((float) scaleHeight / bitmapHeight) / ((float) scaleWidth / bitmapWidth));      // 宽高缩放scale
        // 按矩阵缩放整张toTransform,生成新的bitmap对象.
        Bitmap tempBitmap = Bitmap.createBitmap(toTransform, 0, 0, toTransform.getWidth(),
                toTransform.getHeight(), matrix, true);

        // Blurs with the application context from AppContextHolder, not the constructor's context.
        return BitmapUtils.blurBitmap(AppContextHolder.getAppContext(), tempBitmap, radius);
    }

    public CropTransformation(Context context, int radius, float scale) {
        this.scale = scale;   // 缩放比例
        this.radius = radius;       // 模糊半径
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {

    }

    public String getId() {
        return cropId + "_radius_" + radius;
    }
}
