/*
 * Hands a picked image back to the caller as a file in the app cache. onCreate opens the system
 * picker for openable images, and onActivityResult copies the chosen content into the cache and
 * returns that file's path, or RESULT_CANCELED when there is nothing to copy.
 */
package com.norrator.pick;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Lets the user pick a picture through the system picker and hands it back to the caller as a
 * file: result code 999 with the file's path under "add_image_path". Cancelled or unreadable
 * picks end with RESULT_CANCELED.
 */
public class PickOrTakeImageActivity extends Activity {
    public static final int RESULT_IMAGE_PICKED = 999;
    public static final String EXTRA_IMAGE_PATH = "add_image_path";
    private static final int REQUEST_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The picker is only launched on a first creation, so a re-created activity waits for the
        // pending result instead of opening a second picker.
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            pick.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(pick, REQUEST_PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri uri = data == null ? null : data.getData();
        // A copy is only tried for RESULT_OK with a URI; a back press or a null intent ends
        // cancelled.
        String path = resultCode == RESULT_OK && uri != null ? copyToCache(uri) : null;
        if (path != null) {
            setResult(RESULT_IMAGE_PICKED, new Intent().putExtra(EXTRA_IMAGE_PATH, path));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private String copyToCache(Uri uri) {
        // The millisecond clock keeps successive picks apart, and the name ends in .jpg whatever
        // image type was picked.
        File out = new File(getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream os = new FileOutputStream(out)) {
            // A null stream from the resolver gives null, which onActivityResult turns into
            // RESULT_CANCELED.
            if (in == null) {
                return null;
            }
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                os.write(buf, 0, n);
            }
            return out.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }
}
