package adddevice;

import com.brirolin.base.toolkit.PreferenceUtils;
import com.google.gson.Gson;
import com.tg.appcommon.android.AppContextHolder;

/**
 * Holds the record of the add-device run in progress. A new record replaces the one before;
 * persist() writes the current record to the preferences.
 */
public class AddDeviceStore {
    private static final String KEY_ADD_DEVICE_INFO = "add_device_info";
    private static final AddDeviceStore INSTANCE = new AddDeviceStore();

    private AddDeviceInfo current;

    public static AddDeviceStore getInstance() {
        return INSTANCE;
    }

    public synchronized AddDeviceInfo getDeviceInfo() {
        return current;
    }

    public synchronized void saveDeviceInfo(AddDeviceInfo info) {
        current = info;
    }

    public synchronized void persist() {
        if (current != null) {
            PreferenceUtils.putString(AppContextHolder.getContext(), KEY_ADD_DEVICE_INFO, new Gson().toJson(current));
        }
    }
}
