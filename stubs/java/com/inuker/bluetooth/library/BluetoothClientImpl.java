/*
 * Stand-in for BluetoothKit's client (com.inuker.bluetooth:library is not served by Maven
 * Central). Searches run through the app's own search pipeline (app.bluetooth.search.SearchHelper
 * and what it drives); the radio underneath is the stand-in stubs.ble.BleRadio. Answers come on
 * the main thread, as the library gives them.
 */
package com.inuker.bluetooth.library;

import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.listener.BluetoothStateListener;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleMtuResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.model.BleGattCharacter;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.model.BleGattService;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import app.bluetooth.search.SearchHelper;
import stubs.ble.BleRadio;

public class BluetoothClientImpl {

    public static final int REQUEST_SUCCESS = 0;
    public static final int REQUEST_FAILED = -1;
    public static final int STATUS_CONNECTED = 0x10;
    public static final int STATUS_DISCONNECTED = 0x20;
    /** The largest ATT MTU a link negotiates. */
    private static final int MAX_MTU = 517;

    private static volatile BluetoothClientImpl instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BluetoothStateListener> stateListeners = new CopyOnWriteArrayList<>();
    private final Map<String, List<BleConnectStatusListener>> connectStatusListeners = new ConcurrentHashMap<>();
    private ble.listener.BluetoothStateListener stateReceiver;

    public static BluetoothClientImpl getInstance(Context context) {
        if (context != null) {
            BluetoothContext.set(context);
        }
        if (instance == null) {
            synchronized (BluetoothClientImpl.class) {
                if (instance == null) {
                    instance = new BluetoothClientImpl();
                }
            }
        }
        return instance;
    }

    public void search(SearchRequest request, final SearchResponse response) {
        SearchHelper.startSearch(request, (code, data) -> {
            switch (code) {
                case 1:
                    response.onSearchStarted();
                    break;
                case 2:
                    response.onSearchCanceled();
                    break;
                case 3:
                    response.onSearchStopped();
                    break;
                case 4:
                    response.onDeviceFounded(data.<SearchResult>getParcelable("extra.search.result"));
                    break;
                default:
                    break;
            }
        });
    }

    public void stopSearch() {
        SearchHelper.stopSearch();
    }

    public boolean isBluetoothOpened() {
        return BleRadio.isEnabled();
    }

    public boolean openBluetooth() {
        BleRadio.setEnabled(true);
        return true;
    }

    public void registerBluetoothStateListener(BluetoothStateListener listener) {
        if (listener == null) {
            return;
        }
        listenToRadio();
        if (!stateListeners.contains(listener)) {
            stateListeners.add(listener);
        }
    }

    public void unregisterBluetoothStateListener(BluetoothStateListener listener) {
        stateListeners.remove(listener);
    }

    /** The radio's state changes reach the app through the receiver-side listener of ble.listener. */
    private synchronized void listenToRadio() {
        if (stateReceiver != null) {
            return;
        }
        stateReceiver = new ble.listener.BluetoothStateListener() {
            @Override
            public void onBluetoothStateChanged(int oldState, int newState) {
                if (newState != BleRadio.STATE_ON && newState != BleRadio.STATE_OFF) {
                    return;
                }
                final boolean on = newState == BleRadio.STATE_ON;
                mainHandler.post(() -> {
                    for (BluetoothStateListener l : stateListeners) {
                        l.onBluetoothStateChanged(on);
                    }
                });
            }
        };
        BleRadio.addStateListener((previous, current) -> stateReceiver.postWorkerEvent(previous, current));
    }

    public void registerConnectStatusListener(String mac, BleConnectStatusListener listener) {
        if (mac == null || listener == null) {
            return;
        }
        List<BleConnectStatusListener> list = connectStatusListeners.computeIfAbsent(mac, k -> new CopyOnWriteArrayList<>());
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public void unregisterConnectStatusListener(String mac, BleConnectStatusListener listener) {
        List<BleConnectStatusListener> list = mac == null ? null : connectStatusListeners.get(mac);
        if (list != null) {
            list.remove(listener);
        }
    }

    public void connect(final String mac, BleConnectOptions options, final BleConnectResponse response) {
        BleRadio.Peripheral peripheral = null;
        // Only the retry count is read from the options: the connect and discovery timeouts and
        // the discovery retry count have no effect here, though BluetoothKit applies them. With no
        // options one attempt is made; a retry count of 2 gives up to 3 calls to BleRadio.connect.
        int tries = (options != null ? options.getConnectRetry() : 0) + 1;
        for (int i = 0; i < tries && peripheral == null; i++) {
            peripheral = BleRadio.connect(mac);
        }
        if (peripheral == null) {
            if (response != null) {
                answer(() -> response.onResponse(REQUEST_FAILED, null));
            }
            return;
        }
        // service discovery
        List<BleGattService> services = new ArrayList<>();
        // The GATT profile is built straight from the radio's table within this call, with no
        // separate discovery step that could fail or be retried.
        for (Map.Entry<UUID, Map<UUID, Integer>> s : peripheral.services().entrySet()) {
            List<BleGattCharacter> characters = new ArrayList<>();
            for (Map.Entry<UUID, Integer> c : s.getValue().entrySet()) {
                characters.add(new BleGattCharacter(c.getKey(), c.getValue()));
            }
            services.add(new BleGattService(s.getKey(), characters));
        }
        final BleGattProfile profile = new BleGattProfile(services);
        notifyConnectStatus(mac, STATUS_CONNECTED);
        if (response != null) {
            answer(() -> response.onResponse(REQUEST_SUCCESS, profile));
        }
    }

    public void disconnect(String mac) {
        if (BleRadio.isConnected(mac)) {
            BleRadio.disconnect(mac);
            notifyConnectStatus(mac, STATUS_DISCONNECTED);
        }
    }

    public int getConnectStatus(String mac) {
        return BleRadio.isConnected(mac) ? BluetoothProfile.STATE_CONNECTED : BluetoothProfile.STATE_DISCONNECTED;
    }

    public void requestMtu(String mac, int mtu, final BleMtuResponse response) {
        if (!BleRadio.isConnected(mac)) {
            if (response != null) {
                answer(() -> response.onResponse(REQUEST_FAILED, null));
            }
            return;
        }
        // No MTU exchange takes place: the answer is the requested value capped at 517, so asking
        // for 600 yields 517 and asking for 23 yields 23, whereas BluetoothKit reports what the
        // peer agreed.
        final int granted = Math.min(mtu, MAX_MTU);
        if (response != null) {
            answer(() -> response.onResponse(REQUEST_SUCCESS, granted));
        }
    }

    public void write(String mac, UUID service, UUID character, byte[] value, final BleWriteResponse response) {
        int status = BleRadio.write(mac, service, character, value);
        final int code = status == 0 ? REQUEST_SUCCESS : REQUEST_FAILED;
        if (response != null) {
            answer(() -> response.onResponse(code));
        }
    }

    private void notifyConnectStatus(final String mac, final int status) {
        final List<BleConnectStatusListener> list = connectStatusListeners.get(mac);
        if (list == null) {
            return;
        }
        mainHandler.post(() -> {
            for (BleConnectStatusListener l : list) {
                l.onConnectStatusChanged(mac, status);
            }
        });
    }

    private void answer(Runnable r) {
        mainHandler.post(r);
    }
}
