package com.tg.data.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;

import com.brirolin.base.toolkit.AppContext;
import com.tg.app.TextureContent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The camera's sound player: start and stop as a player's surface comes and goes, and again.
 * Runs with TextureContent's configuration, as every test whose start loads AudioAI's native library.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {TextureContent.SurfaceShadow.class, TextureContent.TextureViewShadow.class})
public class AudioDecoderTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContext.setApplication(app);
    }

    private static int syncThreads() {
        int n = 0;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.isAlive() && "media_sync_audio_thread".equals(t.getName())) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void restartLeavesOnlyTheNewSyncThread() throws Exception {
        int before = syncThreads();
        AudioDecoder decoder = new AudioDecoder();
        decoder.start();
        Thread.sleep(200); // the sync loop waits on the empty queue
        // The woken loop prints its interrupt to System.err before it looks at isStart again;
        // holding that stream lets start() come first, as a quick restart does.
        synchronized (System.err) {
            decoder.stop();
            decoder.start();
        }
        long end = System.currentTimeMillis() + 2000;
        while (syncThreads() > before + 1 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(before + 1, syncThreads());
        decoder.stop();
    }

    @Test
    public void stopPutsBackTheAudioModeThatStartSet() {
        AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        AudioDecoder decoder = new AudioDecoder();
        decoder.setAudioPlayInCommunicationMode(true);
        decoder.start();
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, am.getMode());
        decoder.stop();
        assertEquals(AudioManager.MODE_NORMAL, am.getMode());
        assertFalse(am.isSpeakerphoneOn());
    }
}
