/*
 * Saves a 4 by 3 red PNG through BitmapSaver to a file whose parent folders covers/device1 do not
 * exist yet. A non-empty file must appear, so the save has to create the missing folders.
 */
package app.storage.file;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BitmapSaverTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void savesIntoMissingNestedFolders() {
        Bitmap bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        File file = new File(folder.getRoot(), "covers/device1/cover.png");

        BitmapSaver.saveBitmapDefaultQuality(file, bitmap, Bitmap.CompressFormat.PNG);

        assertTrue(file.isFile());
        assertTrue(file.length() > 0);
    }
}
