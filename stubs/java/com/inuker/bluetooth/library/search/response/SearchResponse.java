/*
 * Stand-in for BluetoothKit (com.inuker.bluetooth:library is not served by Maven Central): what a
 * search reports to its caller.
 */
package com.inuker.bluetooth.library.search.response;

import com.inuker.bluetooth.library.search.SearchResult;

public interface SearchResponse {

    void onSearchStarted();

    void onDeviceFounded(SearchResult device);

    void onSearchStopped();

    void onSearchCanceled();
}
