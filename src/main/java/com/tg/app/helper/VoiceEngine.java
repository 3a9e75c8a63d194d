package com.tg.app.helper;

import android.content.Context;

/**
 * Exposes voice-engine calls that do nothing. isVoiceAvailable reports true for any engine and
 * voice, getVoiceName returns an empty string, and the other methods have no effect.
 */
public class VoiceEngine {
    public static final String VOICE_XIAOYAN = "xiaoyan";
    public static final String VOICE_XIAOYU = "xiaoyu";

    public boolean isVoiceAvailable(Context context, String engineName, String voiceName) {
        return true;
    }

    public void initialize(Context context, String engineName, String voiceName) {
    }

    public void setVoice(String voiceName) {
    }

    public String getVoiceName() {
        return "";
    }

    public void setText(String text) {
    }

    public void stopSpeaking() {
    }

    public void release(Context context) {
    }
}
