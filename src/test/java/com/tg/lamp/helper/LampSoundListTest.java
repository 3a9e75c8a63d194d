/*
 * Writes one recording into the lamp's voice folder, loads the default bells for that lamp and
 * checks the merged list, with the three built-in bells first and the recording fourth. The folder
 * is scanned on another thread, so the test polls until four entries appear.
 */
package com.tg.lamp.helper;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.brirolin.base.toolkit.AppContext;
import com.tg.data.http.entity.DeviceBellBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** The lamp's sound list: its three built-in bells, then the user's recordings found on disk. */
@RunWith(RobolectricTestRunner.class)
public class LampSoundListTest {

    @Test
    public void builtInBellsThenRecordings() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppContext.setApplication(RuntimeEnvironment.getApplication());
        LampSoundHelper helper = LampSoundHelper.getInstance();
        File folder = new File(helper.getVoiceFileDir(context), "LAMP0001");
        folder.mkdirs();
        // For the file name 4_1_Rec1.wav, the assertions below expect the entry name without the
        // extension and the description Rec1, the part after the last underscore.
        File recording = new File(folder, "4_1_Rec1.wav");
        try (FileOutputStream out = new FileOutputStream(recording)) {
            out.write(new byte[]{1, 2, 3, 4});
        }

        DefaultBellLoader.loadDefaultBells(context, "LAMP0001", "9999");
        // Up to 100 waits of 20 ms, about 2 s, stopping once four entries are there.
        for (int i = 0; i < 100 && helper.getAllList().size() < 4; i++) {
            Thread.sleep(20); // the folder is read on a worker thread
        }

        List<DeviceBellBean> list = helper.getAllList();
        assertEquals(4, list.size());
        assertEquals("now_can_rest.wav", list.get(0).getName());
        // The id passed to loadDefaultBells goes to the first built-in bell.
        assertEquals("9999", list.get(0).getId());
        assertEquals("4_1_Rec1", list.get(3).getName());
        assertEquals("Rec1", list.get(3).getDescription());
        // the next recording is named after the ones already made
        assertEquals("Rec2", helper.getNextPersonalFileDescription("Rec"));
    }
}
