/*
 * Chooses where the app keeps files: the app-specific external files directory when usable,
 * otherwise the internal files directory. It builds file paths under that root, and logs
 * diagnostic details about the root and the resulting path.
 */
package app.storage.file;

import android.content.Context;
import android.os.Environment;

import com.tg.appcommon.android.TgLogger;

import java.io.File;

public class StorageUtils {

    public static String getStorageRoot(Context ctx) {
        try {
            boolean supportSDCard = true;
            String state = Environment.getExternalStorageState();
            // External storage is rejected only when it is both unmounted and removable; a
            // built-in medium is still chosen even when not mounted.
            if (!Environment.MEDIA_MOUNTED.equals(state) && Environment.isExternalStorageRemovable()) {
                supportSDCard = false;
            }

            // getExternalFilesDir returns null when storage is unavailable; the resulting
            // NullPointerException is caught below and yields the internal directory.
            return supportSDCard ? ctx.getExternalFilesDir(null).getPath() : ctx.getFilesDir().getPath();
        } catch (Throwable e) {
            return ctx.getFilesDir().getPath();
        }
    }

    public static File getStorageFile(Context ctx, String filename) {
        String storageRoot = getStorageRoot(ctx);

        File file = new File(storageRoot);

        // These checks are only logged; their results do not change the returned file.
        TgLogger.debugLegacy("file = " + file.isFile() + ", = " + file.isDirectory() + ", exist = " + file.exists());

        String filePath = storageRoot + File.separator + filename;

        TgLogger.debugLegacy("filePath = " + filePath);

        // For example, a root of /x and a filename of img.png give /x/img.png; the file itself is
        // not created.
        return new File(storageRoot + File.separator + filename);
    }
}
