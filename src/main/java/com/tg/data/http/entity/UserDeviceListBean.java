/*
 * Holds one page of device items together with the total value sent beside them.
 */
package com.tg.data.http.entity;

import com.google.gson.annotations.SerializedName;
import com.tg.data.bean.DeviceItem;
import java.util.List;

/**
 * One page of the account's devices.
 */
public class UserDeviceListBean {
    private int total;
    /**
     * Gson maps the JSON key "list" to items.
     */
    @SerializedName("list")
    private List<DeviceItem> items;

    public int getTotal() {
        return total;
    }

    public List<DeviceItem> getItems() {
        return items;
    }
}
