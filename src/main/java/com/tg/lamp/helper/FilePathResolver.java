/*
 * Answers bell path requests from the app component interface by passing each filename to the
 * shared LampSoundHelper's getFilePath.
 */
package com.tg.lamp.helper;

import com.tg.appcommon.router.ModuleComponents;

public class FilePathResolver implements ModuleComponents.AppComponent {

    public static final FilePathResolver INSTANCE = new FilePathResolver();

    @Override
    public String getBellPath(String filename) {
        return LampSoundHelper.getInstance().getFilePath(filename);
    }
}
