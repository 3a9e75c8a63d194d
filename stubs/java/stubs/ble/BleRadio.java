/*
 * Stand-in for the Bluetooth radio and the air around the phone (no radio can be had here): the
 * BLE peripherals in range, the radio's on/off state, and the links the phone holds to
 * peripherals. The BLE library stand-in (com.inuker.bluetooth.library) scans, connects and writes
 * through it; a peripheral (e.g. StandInBleCamera) is put in range with add().
 */
package stubs.ble;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class BleRadio {

    /** android.bluetooth.BluetoothAdapter states. */
    public static final int STATE_OFF = 10;
    public static final int STATE_TURNING_ON = 11;
    public static final int STATE_ON = 12;
    public static final int STATE_TURNING_OFF = 13;

    /** A BLE peripheral as the air carries it. */
    public interface Peripheral {
        String name();

        String address();

        /** service uuid -> (characteristic uuid -> BluetoothGattCharacteristic property bits) */
        Map<UUID, Map<UUID, Integer>> services();

        /** A write request from the phone; answers a GATT status (0 = success). */
        int onWrite(UUID service, UUID character, byte[] value);
    }

    public interface StateListener {
        void onStateChanged(int previous, int current);
    }

    private static final Map<String, Peripheral> inRange = new ConcurrentHashMap<>();
    private static final Set<String> links = ConcurrentHashMap.newKeySet();
    private static final List<StateListener> stateListeners = new CopyOnWriteArrayList<>();
    private static volatile int state = STATE_ON;

    private BleRadio() {
    }

    public static void add(Peripheral peripheral) {
        inRange.put(peripheral.address(), peripheral);
    }

    public static void remove(String address) {
        inRange.remove(address);
        links.remove(address);
    }

    /** What an advertisement scan hears now: nothing while the radio is off. */
    public static List<Peripheral> scan() {
        return isEnabled() ? new ArrayList<>(inRange.values()) : new ArrayList<>();
    }

    public static boolean isEnabled() {
        return state == STATE_ON;
    }

    public static void setEnabled(boolean on) {
        int previous = state;
        int current = on ? STATE_ON : STATE_OFF;
        if (previous == current) {
            return;
        }
        state = current;
        if (!on) {
            links.clear();
        }
        for (StateListener l : stateListeners) {
            l.onStateChanged(previous, current);
        }
    }

    public static void addStateListener(StateListener l) {
        stateListeners.add(l);
    }

    public static void removeStateListener(StateListener l) {
        stateListeners.remove(l);
    }

    /** Opens a link to a peripheral in range; null when it can't be reached. */
    public static Peripheral connect(String address) {
        Peripheral p = isEnabled() && address != null ? inRange.get(address) : null;
        if (p != null) {
            links.add(address);
        }
        return p;
    }

    public static void disconnect(String address) {
        links.remove(address);
    }

    public static boolean isConnected(String address) {
        return address != null && links.contains(address) && inRange.containsKey(address);
    }

    /** Sends a write over an open link; -1 when there is none (GATT failure). */
    public static int write(String address, UUID service, UUID character, byte[] value) {
        if (!isConnected(address)) {
            return -1;
        }
        Peripheral p = inRange.get(address);
        Map<UUID, Integer> chars = p.services().get(service);
        Integer property = chars == null ? null : chars.get(character);
        // BluetoothGattCharacteristic.PROPERTY_WRITE | PROPERTY_WRITE_NO_RESPONSE
        if (property == null || (property & (0x08 | 0x04)) == 0) {
            return -1;
        }
        return p.onWrite(service, character, value);
    }

    /** Leaves nothing in range, no links, radio on (between tests); listeners stay. */
    public static void reset() {
        inRange.clear();
        links.clear();
        state = STATE_ON;
    }
}
