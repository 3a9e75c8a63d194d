/*
 * Process-wide store for device thumbnails. Bitmaps live in a ThumbnailCache, and an ObjectBox
 * LocalThumbnail row keyed by uuid records when each one was saved. Saving puts the bitmap in the
 * cache, persists it, and writes the row only when persisting succeeds. Reading loads the row and
 * attaches the cached bitmap. Without a box, these methods return null.
 */
package com.tg.app.util;

import android.graphics.Bitmap;

import com.tg.app.bean.LocalThumbnail;
import com.tg.app.bean.LocalThumbnail_;
import com.tg.appcommon.android.AppContextHolder;
import com.tg.appcommon.android.TgLogger;

import io.objectbox.Box;

public class LocalThumbnailUtils {
    private static final String TAG = "LocalThumbnailUtilsTAG";

    private Box<LocalThumbnail> thumbnailBox;
    private ThumbnailCache thumbnailCache;

    private static volatile LocalThumbnailUtils instance = null;


    private LocalThumbnailUtils() {
        this.thumbnailBox = ObjectBoxUtil.getLocalThumbnailBox();
        this.thumbnailCache = new ThumbnailCache(AppContextHolder.getAppContext());
    }

    /**
     * The box is read once in the constructor, so ObjectBoxUtil.init must have opened the store
     * before the first call or the box stays null for the instance's lifetime.
     */
    public static synchronized LocalThumbnailUtils getInstance() {
        if (instance == null) {
            instance = new LocalThumbnailUtils();
        }
        return instance;
    }

    public LocalThumbnail saveThumbnail(Bitmap bitmap, String uuid) {
        LocalThumbnail result = null;
        // The bitmap enters the cache even when the box is missing or persisting fails.
        thumbnailCache.put(uuid, bitmap);
        if (this.thumbnailBox != null) {
            LocalThumbnail thumbnail = thumbnailBox.query().equal(LocalThumbnail_.uuid, uuid).build().findFirst();
            if (thumbnail == null) {
                thumbnail = new LocalThumbnail();
                thumbnail.uuid = uuid;
            }
            // Seconds since the epoch, refreshed on every save of the same uuid.
            thumbnail.updatedAt = System.currentTimeMillis() / 1000;
            if (thumbnailCache.persist(uuid)) {
                thumbnailBox.put(thumbnail);
                result = thumbnail;
            }
        }
        return result;
    }

    public LocalThumbnail saveThumbnailWithCopy(Bitmap bitmap, String uuid) {
        if (bitmap == null) return null;
        if (uuid == null) return null;
        try {
            // The cache receives its own copy with the same config and mutability; catching
            // Throwable also covers an OutOfMemoryError during the copy.
            Bitmap bitmapCopy = bitmap.copy(bitmap.getConfig(), bitmap.isMutable());
            if (bitmapCopy != null) {
                return saveThumbnail(bitmapCopy, uuid);
            }
        } catch (Throwable e) {
            TgLogger.error(TAG, "saveLocalThumbnailWithCopy: " + "error  =  " + e);
        }
        return null;
    }

    public LocalThumbnail getThumbnail(String uuid) {
        if (this.thumbnailBox != null) {
            LocalThumbnail thumbnail = thumbnailBox.query().equal(LocalThumbnail_.uuid, uuid).build().findFirst();
            if (thumbnail != null) {
                thumbnail.bitmap = this.thumbnailCache.get(uuid);
                // A recycled bitmap makes the whole result null even though a row exists; a row
                // whose bitmap is absent from the cache comes back with bitmap null.
                if (thumbnail.bitmap != null) {
                    if (thumbnail.bitmap.isRecycled()) {
                        return null;
                    }
                }
            }
            return thumbnail;
        }
        return null;
    }

    public Bitmap getBitmap(String uuid) {
        LocalThumbnail thumbnail = LocalThumbnailUtils.getInstance().getThumbnail(uuid);
        if (thumbnail != null) {
            return thumbnail.bitmap;
        }
        // Reached when there is no row, no box, or a recycled bitmap; it then returns the cached
        // bitmap alone, or null if that one is recycled.
        Bitmap cached = this.thumbnailCache.get(uuid);
        return cached != null && cached.isRecycled() ? null : cached;
    }

    public void deleteThumbnail(String uuid) {
        if (this.thumbnailBox != null) {
            LocalThumbnail thumbnail = thumbnailBox.query().equal(LocalThumbnail_.uuid, uuid).build().findFirst();
            // The cache entry is removed only when a row exists for the uuid.
            if (thumbnail != null) {
                this.thumbnailCache.remove(uuid);
                thumbnailBox.remove(thumbnail);
            }
        }
    }
}
