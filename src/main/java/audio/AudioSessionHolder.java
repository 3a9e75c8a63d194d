package audio;

import android.content.Context;
import android.media.AudioManager;

import com.brirolin.base.toolkit.AppContext;

/**
 * The phone's audio while a live view with talk-back is open: communication mode with the
 * loudspeaker on, so the device's voice and the talk-back share the echo-cancelled voice path.
 * Closing puts the mode and the speaker back as they were. Only a Wi-Fi device's view opens it;
 * for other devices init leaves the audio as it is.
 */
public class AudioSessionHolder {
    private static boolean wifiDevice;

    public static void setWifiDevice(boolean isWifiDevice) {
        wifiDevice = isWifiDevice;
    }

    public static void init() {
        if (wifiDevice) {
            Session.getInstance().open();
        }
    }

    public static class Session {
        private static final Session INSTANCE = new Session();
        private boolean opened;
        private int savedMode;
        private boolean savedSpeakerOn;

        public static Session getInstance() {
            return INSTANCE;
        }

        synchronized void open() {
            if (opened) {
                return;
            }
            AudioManager am = audioManager();
            savedMode = am.getMode();
            savedSpeakerOn = am.isSpeakerphoneOn();
            am.setMode(AudioManager.MODE_IN_COMMUNICATION);
            am.setSpeakerphoneOn(true);
            opened = true;
        }

        public synchronized void close() {
            if (!opened) {
                return;
            }
            AudioManager am = audioManager();
            am.setMode(savedMode);
            am.setSpeakerphoneOn(savedSpeakerOn);
            opened = false;
        }

        private static AudioManager audioManager() {
            return (AudioManager) AppContext.getApplication().getSystemService(Context.AUDIO_SERVICE);
        }
    }
}
