package rating;

import android.content.pm.PackageManager;

import com.brirolin.base.toolkit.AppContext;

/**
 * Whether the app can be rated in the app store on this phone.
 */
public class RatingHelper {
    private static final String STORE_PACKAGE = "com.android.vending";

    /**
     * True when the app store is installed on the phone.
     */
    public static boolean isRatingAvailable() {
        try {
            AppContext.getApplication().getPackageManager().getPackageInfo(STORE_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
