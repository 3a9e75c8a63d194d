package app.bluetooth.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.inuker.bluetooth.library.BluetoothClientImpl;
import com.inuker.bluetooth.library.connect.listener.BluetoothStateListener;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.ble.BleRadio;
import stubs.ble.StandInBleCamera;

/**
 * The app's copy of the library's search code (SearchHelper, SearchProxyImpl, SearchClient) as the
 * Bluetooth screen drives it: the scans of a request run one after the other and a device heard in
 * several of them is reported once; with the radio off nothing starts; turning the radio off ends a
 * running search and tells the state listeners.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothSearchTest {

    /**
     * Holds "started", "stopped", "canceled" or the found device's name, in the order the
     * callbacks ran.
     */
    private final List<String> events = new ArrayList<>();
    private final SearchResponse response = new SearchResponse() {
        @Override
        public void onSearchStarted() {
            events.add("started");
        }

        @Override
        public void onDeviceFounded(SearchResult device) {
            events.add(device.getName());
        }

        @Override
        public void onSearchStopped() {
            events.add("stopped");
        }

        @Override
        public void onSearchCanceled() {
            events.add("canceled");
        }
    };
    private BluetoothClientImpl client;

    @Before
    public void setUp() {
        // BleRadio is shared static state and the client is a singleton, so devices and radio
        // state left by an earlier test are cleared first.
        BleRadio.reset();
        BleRadio.add(new StandInBleCamera("CAM0001", "AA:BB:CC:00:00:01", null));
        client = BluetoothClientImpl.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * The scan lengths add up to 3000 + 5000 + 2000 = 10000 ms, after which the search ends by
     * itself.
     */
    private static SearchRequest leClassicLe() {
        return new SearchRequest.Builder().searchBluetoothLeDevice(3000).searchBluetoothClassicDevice(5000)
                .searchBluetoothLeDevice(2000).build();
    }

    private static void runFor(long ms) {
        // Runs queued and delayed main-looper tasks up to ms of simulated time, so scan timers
        // expire without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void eachDeviceOnceThenStoppedAfterAllScans() {
        client.search(leClassicLe(), response);
        // At 9900 ms the last LE scan has 100 ms left, so the camera, heard across scans, appears
        // only once and there is no stop yet; 200 more ms passes 10000.
        runFor(9900);
        assertEquals(List.of("started", "AICAM_AM0001"), events);
        runFor(200);
        assertEquals(List.of("started", "AICAM_AM0001", "stopped"), events);
    }

    @Test
    public void radioOffCancelsWithoutStarting() {
        // With the radio off before the search, only onSearchCanceled fires and started never
        // does.
        BleRadio.setEnabled(false);
        client.search(leClassicLe(), response);
        runFor(100);
        assertEquals(List.of("canceled"), events);
    }

    @Test
    public void radioTurnedOffEndsTheSearchAndTellsTheScreen() {
        List<Boolean> states = new ArrayList<>();
        BluetoothStateListener listener = new BluetoothStateListener() {
            @Override
            public void onBluetoothStateChanged(boolean openOrClosed) {
                states.add(openOrClosed);
            }
        };
        client.registerBluetoothStateListener(listener);
        client.search(leClassicLe(), response);
        // 1000 ms falls inside the first 3000 ms LE scan, so the search is still running when the
        // radio goes off.
        runFor(1000);
        BleRadio.setEnabled(false);
        runFor(100);
        assertEquals(List.of("started", "AICAM_AM0001", "canceled"), events);
        assertEquals(List.of(false), states);
        // The client is a singleton and outlives this test, so the listener is removed.
        client.unregisterBluetoothStateListener(listener);
    }
}
