package network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.brirolin.base.toolkit.AppContext;

/**
 * The state of the phone's network connection.
 */
public class NetworkStateHelper {

    /**
     * True when the phone is connected through Wi-Fi.
     */
    public static boolean isWifiConnected() {
        ConnectivityManager manager = (ConnectivityManager) AppContext.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
