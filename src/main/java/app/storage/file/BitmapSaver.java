/*
 * Writes a Bitmap to a file in the given compress format and quality, first creating the file and
 * any missing parent directories. Every failure is swallowed, and the output stream is closed in
 * all cases. saveBitmapDefaultQuality is the same call with quality fixed at 100.
 */
package app.storage.file;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapSaver {

    public static void saveBitmap(File file, Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        // A null file or bitmap is a silent no-op, and nothing is created on disk.
        if (file == null || bitmap == null) {
            return;
        }
        FileOutputStream out = null;
        try {
            if (!file.exists()) {
                // mkdirs creates every missing directory level. A file with no parent throws, and
                // the save is dropped.
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                file.createNewFile();
            }
            // A FileOutputStream opened without append truncates an existing file, so any earlier
            // image is replaced.
            out = new FileOutputStream(file);
            // flush runs only when compress reports success; if compress fails, the partly written
            // file is left in place.
            if (bitmap.compress(format, quality, out)) {
                out.flush();
            }
        } catch (Exception e) {
            // saving failures are ignored
        } finally {
            // Closing happens in finally so the descriptor is released even after an exception; a
            // failing close only prints a stack trace.
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void saveBitmapDefaultQuality(File file, Bitmap bitmap, Bitmap.CompressFormat format) {
        // 100 is the top of compress's 0 to 100 quality range; lossless formats such as PNG ignore
        // it.
        saveBitmap(file, bitmap, format, 100);
    }
}
