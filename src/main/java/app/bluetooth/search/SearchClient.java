/*
 * Base class that relays search events to one SearchResponse callback, and whose forType picks the
 * instance from TypeOneSearchClient or TypeTwoSearchClient by an int. Each notify method checks
 * the callback for null first, so events after destroy or stop reach no one. setCallback reports
 * started at once, while destroy reports canceled and stop reports stopped, each then dropping the
 * callback.
 */
package app.bluetooth.search;

import android.bluetooth.BluetoothAdapter;

import app.bluetooth.response.SearchResponse;
import app.bluetooth.typeone.TypeOneSearchClient;
import app.bluetooth.typetwo.TypeTwoSearchClient;

import com.inuker.bluetooth.library.search.SearchResult;

public class SearchClient {

    public SearchResponse callback;
    public BluetoothAdapter adapter;

    // 按搜索类型返回对应的搜索实例
    public static SearchClient forType(int type) {
        // Only 1 and 2 are accepted; any other value, such as 0, throws IllegalStateException.
        if (type == 1) {
            return TypeOneSearchClient.getInstance();
        } else if (type == 2) {
            return TypeTwoSearchClient.getInstance();
        } else {
            throw new IllegalStateException(String.format("unknown search type %d", type));
        }
    }

    public void destroy() {
        notifyCanceled();
        callback = null;
    }

    public final void notifyCanceled() {
        if (callback != null) {
            callback.onCanceled();
        }
    }

    public void notifyDevice(SearchResult result) {
        if (callback != null) {
            callback.onDevice(result);
        }
    }

    public void stop() {
        notifyStopped();
        callback = null;
    }

    public final void notifyStopped() {
        if (callback != null) {
            callback.onStopped();
        }
    }

    public final void notifyStarted() {
        if (callback != null) {
            callback.onStarted();
        }
    }

    public void setCallback(SearchResponse callback) {
        this.callback = callback;
        notifyStarted();
    }

}
