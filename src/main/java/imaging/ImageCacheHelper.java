package imaging;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tg.appcommon.android.AppContextHolder;

import java.io.File;

/**
 * Cached images kept per user in the app's cache folder, one file per key.
 */
public final class ImageCacheHelper {
    private ImageCacheHelper() {
    }

    /** The file name under which a user's image of this key and prefix is cached. */
    public static String buildCacheKey(String key, String prefix, String userId) {
        return prefix + "_" + userId + "_" + key;
    }

    /**
     * The cached image, decoded no smaller than the target size (when one is given); null when
     * nothing is cached under the key.
     */
    public static Bitmap loadBitmap(String cacheKey, int targetWidth, int targetHeight) {
        File file = new File(AppContextHolder.getAppContext().getCacheDir(), cacheKey);
        if (!file.isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int sample = 1;
        while (targetWidth > 0 && targetHeight > 0
                && options.outWidth / (sample * 2) >= targetWidth && options.outHeight / (sample * 2) >= targetHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }
}
