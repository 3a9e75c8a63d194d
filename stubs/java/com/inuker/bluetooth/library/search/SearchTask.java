/*
 * Stand-in for BluetoothKit (com.inuker.bluetooth:library is not served by Maven Central): one scan
 * of a search plan: its type (1 classic, 2 BLE) and how long it listens.
 */
package com.inuker.bluetooth.library.search;

public class SearchTask {

    private final int searchType;
    private final int searchDuration;

    public SearchTask(int searchType, int searchDuration) {
        this.searchType = searchType;
        this.searchDuration = searchDuration;
    }

    public int getSearchType() {
        return searchType;
    }

    public int getSearchDuration() {
        return searchDuration;
    }
}
