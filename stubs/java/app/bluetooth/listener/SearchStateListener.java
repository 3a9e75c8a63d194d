/*
 * Stand-in for a piece of the BLE library (BluetoothKit, not served by Maven Central) that the app's
 * copy of its search code (app.bluetooth.search) names: a search's state
 * as a code (1 started, 2 canceled, 3 stopped, 4 device) and the data that goes with it.
 */
package app.bluetooth.listener;

import android.os.Bundle;

public interface SearchStateListener {

    void onSearchStateChanged(int code, Bundle data);
}
