/*
 * Keeps up to 32 thumbnails in an LruCache and backs them with JPEG files named after the key. get
 * falls back to the file and refills memory. put touches memory only, so a bitmap reaches disk
 * only when persist is called for it. remove and clear drop both the memory and the disk copies.
 */
package com.tg.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.tg.appcommon.imagecache.ImageCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The ImageCache of the device thumbnails: bitmaps by uuid in memory, written to the app's cache
 * folder by persist so that they outlive the process.
 */
public class ThumbnailCache implements ImageCache<String, Bitmap> {
    /**
     * With the default sizeOf, each bitmap counts as one entry, so this is a count of thumbnails,
     * not bytes.
     */
    private static final int MAX_ENTRIES = 32;
    private final LruCache<String, Bitmap> memory = new LruCache<>(MAX_ENTRIES);
    private final File dir;

    public ThumbnailCache(Context context) {
        dir = new File(context.getCacheDir(), "thumbnails");
    }

    /**
     * Each key maps to key.jpg inside the thumbnails folder.
     */
    private File fileOf(String key) {
        return new File(dir, key + ".jpg");
    }

    /**
     * On a memory miss the file is read, if one exists. A file that fails to decode yields null
     * and is not cached.
     */
    @Override
    public Bitmap get(String key) {
        Bitmap bitmap = memory.get(key);
        if (bitmap == null) {
            File file = fileOf(key);
            if (file.isFile()) {
                bitmap = BitmapFactory.decodeFile(file.getPath());
                if (bitmap != null) {
                    memory.put(key, bitmap);
                }
            }
        }
        return bitmap;
    }

    /**
     * Returns the bitmap it replaced, or null; nothing is written to disk here.
     */
    @Override
    public Bitmap put(String key, Bitmap bitmap) {
        return memory.put(key, bitmap);
    }

    /**
     * Writes the bitmap held for key to disk; false when there is none or writing fails.
     */
    public boolean persist(String key) {
        Bitmap bitmap = memory.get(key);
        // A recycled bitmap cannot be compressed, so it counts as missing.
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        // The folder is made on the first write; if mkdirs fails, the call returns false.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(fileOf(key))) {
            // Writes JPEG at quality 90; compress returns false when encoding fails, and the
            // stream is closed either way.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Counts only the entries in memory; files on disk are not included.
     */
    @Override
    public int size() {
        return memory.size();
    }

    @Override
    public int maxSize() {
        return memory.maxSize();
    }

    @Override
    public Bitmap remove(String key) {
        // The file is deleted whether or not the bitmap is in memory.
        fileOf(key).delete();
        return memory.remove(key);
    }

    @Override
    public void clear() {
        memory.evictAll();
        // listFiles returns null while the folder does not exist, and then there is nothing to
        // delete.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
