package com.tg.lamp.helper;

import provider.VoiceFilePathProvider;

public class FilePathResolver implements VoiceFilePathProvider {

    /**
     * Holds no state; every lookup goes to the shared LampSoundHelper singleton.
     */
    public static final FilePathResolver INSTANCE = new FilePathResolver();

    @Override
    public String getFilePath2(String filename) {
        return LampSoundHelper.getInstance().getFilePath(filename);
    }
}
