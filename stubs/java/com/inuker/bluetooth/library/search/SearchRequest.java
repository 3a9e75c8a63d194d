/*
 * Stand-in for BluetoothKit (com.inuker.bluetooth:library is not served by Maven Central): the
 * search plan, a list of scans run one after the other.
 */
package com.inuker.bluetooth.library.search;

import java.util.ArrayList;
import java.util.List;

public class SearchRequest {

    public static final int SEARCH_TYPE_CLASSIC = 1;
    public static final int SEARCH_TYPE_BLE = 2;

    private final List<SearchTask> tasks;

    private SearchRequest(List<SearchTask> tasks) {
        this.tasks = tasks;
    }

    public List<SearchTask> getTasks() {
        return tasks;
    }

    public static class Builder {
        private final List<SearchTask> tasks = new ArrayList<>();

        public Builder searchBluetoothLeDevice(int duration) {
            tasks.add(new SearchTask(SEARCH_TYPE_BLE, duration));
            return this;
        }

        public Builder searchBluetoothClassicDevice(int duration) {
            tasks.add(new SearchTask(SEARCH_TYPE_CLASSIC, duration));
            return this;
        }

        public SearchRequest build() {
            return new SearchRequest(new ArrayList<>(tasks));
        }
    }
}
