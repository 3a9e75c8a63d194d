package modules;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * Account and navigation entry points the common and login screens call, registered with
 * ServiceRouter by the app.
 */
public interface CarModule {

    boolean isLoggedIn();

    void logout(int code, String message);

    /**
     * Called when the login is lost, before the logout dialog.
     */
    void onLogout();

    void startLogin(Context context);

    void openMain(Activity activity);

    void openWithExtras(Activity activity, Bundle extras);

    /**
     * Opens the LAN preview of a device reached without internet.
     */
    void openPreview(Activity activity);

    boolean shouldShowBackButton();

    void trackEvent(String event, String value);

    void trackClick(int type, String name);
}
