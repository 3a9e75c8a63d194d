/*
 * Stand-in for a piece of the BLE library (BluetoothKit, not served by Maven Central) that the app's
 * copy of its search code (app.bluetooth.search) names: what one search
 * or one scan reports to its caller.
 */
package app.bluetooth.response;

import com.inuker.bluetooth.library.search.SearchResult;

public interface SearchResponse {

    void onStarted();

    void onDevice(SearchResult device);

    void onStopped();

    void onCanceled();
}
