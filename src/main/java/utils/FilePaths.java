package utils;

import android.content.Context;

import java.io.File;
import java.io.IOException;

/**
 * Folders the app keeps under its private files directory.
 */
public class FilePaths {

    /**
     * Path of the named folder under the app's files directory, created when missing.
     */
    public static String resolvePath(Context context, String name) throws IOException {
        File dir = new File(context.getFilesDir(), name);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        return dir.getAbsolutePath();
    }
}
