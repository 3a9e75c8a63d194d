/*
 * Stand-in for a piece of the BLE library (BluetoothKit, not served by Maven Central) that the app's
 * copy of its search code (app.bluetooth.search) names: one search run: the
 * scans of a SearchRequest one after the other, each for its duration, on the searcher of its
 * type (SearchClient.forType), reporting each device once, then stopped (or canceled).
 */
package app.bluetooth.search;

import android.os.Handler;
import android.os.Looper;

import app.bluetooth.response.SearchResponse;

import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SearchTask {

    private final List<com.inuker.bluetooth.library.search.SearchTask> tasks;
    private final Set<String> reported = new HashSet<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SearchResponse response;
    private SearchClient current;

    public SearchTask(SearchRequest request) {
        tasks = new ArrayList<>(request.getTasks());
    }

    public void setResponse(SearchResponse response) {
        this.response = response;
    }

    public void start() {
        response.onStarted();
        next();
    }

    private void next() {
        if (tasks.isEmpty()) {
            current = null;
            response.onStopped();
            return;
        }
        com.inuker.bluetooth.library.search.SearchTask task = tasks.remove(0);
        final SearchClient client = SearchClient.forType(task.getSearchType());
        current = client;
        client.setCallback(new SearchResponse() {
            @Override
            public void onStarted() {
            }

            @Override
            public void onDevice(SearchResult device) {
                if (reported.add(device.getAddress())) {
                    response.onDevice(device);
                }
            }

            @Override
            public void onStopped() {
            }

            @Override
            public void onCanceled() {
            }
        });
        handler.postDelayed(() -> {
            client.stop();
            next();
        }, task.getSearchDuration());
    }

    public void cancel() {
        handler.removeCallbacksAndMessages(null);
        if (current != null) {
            current.destroy();
            current = null;
        }
        response.onCanceled();
    }
}
