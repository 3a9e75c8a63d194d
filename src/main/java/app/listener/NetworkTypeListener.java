/*
 * Listener contract for changes of network type and for loss of the network.
 */
package app.listener;

import com.brirolin.base.toolkit.NetworkType;

public interface NetworkTypeListener {
    void onNetworkTypeChanged(NetworkType type);
    void onNetworkLost();
}
