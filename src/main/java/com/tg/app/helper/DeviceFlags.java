package com.tg.app.helper;

import com.tg.data.bean.DeviceItem;

/**
 * Holds per-item selection, enabled and index flags, and decides from DeviceHelper checks whether
 * a device is hidden.
 */
public class DeviceFlags {
    public static final int STATE_NORMAL = 1;
    private boolean enabled = false;
    private int index;
    private boolean selected;

    public static boolean isDeviceHidden(DeviceItem deviceItem) {
        // A primary car device is never hidden. Any other device is hidden when it has cloud
        // service or is not a Wi-Fi device.
        if (DeviceHelper.isCarPrimary(deviceItem)) {
            return false;
        }
        return DeviceHelper.hasCloudService(deviceItem) || !DeviceHelper.isWifiDevice(deviceItem);
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public int getIndex() {
        return this.index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
