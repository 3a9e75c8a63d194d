/*
 * Provides the single shared SoundHelper for the lamp module, whose voice files live in a lamp
 * folder under the app storage directory.
 */
package com.tg.lamp.helper;

import android.content.Context;

import androidx.annotation.NonNull;

import com.brirolin.base.toolkit.FileUtils;
import com.tg.data.helper.SoundHelper;

import java.io.File;

public class LampSoundHelper extends SoundHelper {

    LampSoundHelper() {
    }

    @NonNull
    public static LampSoundHelper getInstance() {
        return Holder.INSTANCE;
    }

    @Override
    public String getVoiceFileDir(@NonNull Context context) {
        return FileUtils.getStorageDir(context) + File.separator + "lamp";
    }

    /**
     * The holder class is loaded on the first getInstance call, so the instance is created lazily
     * and only once.
     */
    private static class Holder {
        static final LampSoundHelper INSTANCE = new LampSoundHelper();
    }
}
