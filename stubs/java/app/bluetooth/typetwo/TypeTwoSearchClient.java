/*
 * Stand-in for a piece of the BLE library (BluetoothKit, not served by Maven Central) that the app's
 * copy of its search code (app.bluetooth.search) names: the BLE (type 2)
 * searcher. It listens on the stand-in radio (stubs.ble.BleRadio) from setCallback until stop or
 * destroy, and reports every device it hears there.
 */
package app.bluetooth.typetwo;

import android.os.Handler;
import android.os.Looper;

import app.bluetooth.response.SearchResponse;
import app.bluetooth.search.SearchClient;

import com.inuker.bluetooth.library.search.SearchResult;

import stubs.ble.BleRadio;

public class TypeTwoSearchClient extends SearchClient {

    private static TypeTwoSearchClient instance;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized TypeTwoSearchClient getInstance() {
        if (instance == null) {
            instance = new TypeTwoSearchClient();
        }
        return instance;
    }

    @Override
    public void setCallback(SearchResponse callback) {
        super.setCallback(callback);
        handler.post(() -> {
            for (BleRadio.Peripheral p : BleRadio.scan()) {
                notifyDevice(new SearchResult(p.name(), p.address(), 0, new byte[0]));
            }
        });
    }
}
