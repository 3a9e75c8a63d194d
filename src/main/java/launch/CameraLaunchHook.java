package launch;

import com.tg.appcommon.android.AppContextHolder;

/**
 * Runs before a live view is opened: a live view still open is closed, so that only one
 * player holds the camera.
 */
public class CameraLaunchHook {

    public static void beforeLaunch() {
        AppContextHolder.getInstance().removeActivityByName("CameraViewActivity");
    }
}
