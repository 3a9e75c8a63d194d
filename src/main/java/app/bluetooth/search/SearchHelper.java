/*
 * Starts and stops a search through the shared SearchProxy, turning each SearchResponse event into
 * a numbered state change on a SearchStateListener. Started maps to 1, canceled to 2, stopped to 3
 * and each found device to 4; only the device event passes a Bundle, the others pass null.
 */
package app.bluetooth.search;

import android.os.Bundle;

import app.bluetooth.listener.SearchStateListener;
import app.bluetooth.response.SearchResponse;

import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;

public class SearchHelper {

    public static void startSearch(SearchRequest request, final SearchStateListener listener) {
        SearchTask requestWrapper = new SearchTask(request);

        SearchProxy searchProxy = SearchProxyImpl.getInstance();
        searchProxy.startSearch(requestWrapper, new SearchResponse() {
            @Override
            public void onStarted() {
                listener.onSearchStateChanged(1, null);
            }

            @Override
            public void onStopped() {
                listener.onSearchStateChanged(3, null);
            }

            @Override
            public void onCanceled() {
                listener.onSearchStateChanged(2, null);
            }

            @Override
            public void onDevice(SearchResult device) {
                final Bundle bundle = new Bundle();
                // The found device is stored under the key "extra.search.result", which a listener
                // must use to read it from the Bundle.
                bundle.putParcelable("extra.search.result", device);
                listener.onSearchStateChanged(4, bundle);
            }
        });
    }

    public static void stopSearch() {
        SearchProxy searchProxy = SearchProxyImpl.getInstance();
        searchProxy.stopSearch();
    }
}
