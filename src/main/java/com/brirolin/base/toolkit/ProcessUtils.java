package com.brirolin.base.toolkit;

import android.app.Application;
import android.content.Context;

/**
 * Tells the app's main process from its other processes.
 */
public class ProcessUtils {

    public static boolean isMainProcess(Context context) {
        return context.getPackageName().equals(Application.getProcessName());
    }
}
