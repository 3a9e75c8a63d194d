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

    /**
     * Opens the car service (VIP) page of a device.
     */
    void openCarService(Activity activity, long deviceId);

    /**
     * Opens the event of a message: the device's live view when shouldOpenDevice, else its
     * playback at the message.
     */
    void openMessageDetail(Activity activity, boolean shouldOpenDevice, Object device, Object message);

    /**
     * Opens the message play screen for a message of a device; desKey decrypts its media.
     */
    void openMessagePlay(Activity activity, Object message, Object device, String desKey);

    /**
     * Opens the web page url (a purchase or notice page) for the device, for a result.
     */
    void openActivityWithArgs(Activity activity, String url, long deviceId, int type, int requestType);

    void openSuperAiBuy(Context context, Object device);

    /**
     * Opens the cloud service page of the device.
     */
    void openServiceForDevice(Context context, Object device);

    /**
     * Opens the event of the push that led here (extraMap, the push's JSON; type 11 a tumble
     * alert) in the device's message player.
     */
    void openDevice(Context context, int type, Object device, String extraMap);

    /**
     * Opens the alert settings of the device.
     */
    void openDeviceFeature(Activity activity, Object device, Object settings);

    /**
     * Opens the temperature and humidity alert settings (sensor history) of the device.
     */
    void openDeviceSettingsInfo(Activity activity, Object device, Object settings);

    /**
     * The ObjectBox box of the saved message filters.
     */
    Object getMessageFilterBox();

    /**
     * AI events are offered for Wi-Fi devices only; each of these three is true for one kind
     * that is not: a 4G device, a car device, a lock bell.
     */
    boolean isBlocked(Object device);

    boolean isLimited(Object device);

    boolean isRestricted(Object device);

    /**
     * True when the device's events always come with a full video to view (the message page then
     * offers it whatever the event says).
     */
    boolean isCloudSupported(Object device);

    /**
     * True when the full video of the device's events needs its cloud service; without one the
     * message page hides it.
     */
    boolean needsCloudCheck(Object device);

    /**
     * Goes on with adding a device once a step of the adding flow (the door-lock password) is done.
     */
    void openAddDevicePage(Activity activity);

    /**
     * Called when the user leaves the QR code scan page.
     */
    void onClose(Activity activity);

    /**
     * Called when the user taps "QR code not found" on the scan page.
     */
    void onNotFound(Activity activity);
}
