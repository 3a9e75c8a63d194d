package bindtoken;

/**
 * The Wi-Fi configuration handed to a device being added (QR code, hotspot, Bluetooth): four lines,
 * bind token, Wi-Fi name, Wi-Fi password, user id. BindingConfigParser reads it back. The token
 * itself comes from app.util.idgen.IdGenerator.next().
 */
public final class BindTokenHelper {

    private BindTokenHelper() {
    }

    public static String buildResult(String ssid, String password, String userId, String bindToken) {
        return bindToken + "\n" + ssid + "\n" + password + "\n" + userId;
    }
}
