package modules;

import android.app.Activity;

/**
 * Delivers a push notification's intent that opened the app.
 */
public interface PushHandler {

    void onPushIntent(Activity activity);
}
