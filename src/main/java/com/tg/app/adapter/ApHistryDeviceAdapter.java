/*
 * Lists previously bound devices, showing a type label and the uuid for each. A tap on the row or
 * its select button goes to an ApDeviceAdapterEx.OnDeviceClickListener with the position. The
 * label comes from the static getDeviceTypeName, which sorts a device type string through
 * DeviceTypeHelper checks into one of seven strings. Those strings come from com.appbase.custom.R,
 * except wifi_device_battery, which, like the layout and view ids, comes from com.tg.app.R.
 */
package com.tg.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.appbase.custom.R;
import com.tg.appcommon.android.ResourceUtil;
import com.tg.data.helper.DeviceTypeHelper;
import com.tg.data.http.entity.BindHistryBean;

import java.util.List;

public class ApHistryDeviceAdapter extends RecyclerView.Adapter<ApHistryDeviceAdapter.ApDeviceViewHodler> {

    public interface OnHistoryClickListener {
        void onHistoryClick(int position);
    }

    private final List<BindHistryBean> mHistory;
    private final ApDeviceAdapterEx.OnDeviceClickListener mListener;

    /**
     * The listener must be non-null, since both the row and the select button call it without a
     * check.
     */
    public ApHistryDeviceAdapter(List<BindHistryBean> history, ApDeviceAdapterEx.OnDeviceClickListener listener) {
        mHistory = history;
        mListener = listener;
    }

    @Override
    public int getItemCount() {
        return mHistory == null ? 0 : mHistory.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(@NonNull ApDeviceViewHodler holder, int position) {
        BindHistryBean bindDeviceBean = mHistory.get(position);
        holder.itemView.setOnClickListener(v -> onHistoryItemClicked(position, v));
        String cameraType = getDeviceTypeName(bindDeviceBean.getDevice_type());
        holder.nameView.setText(cameraType.replace("\"", ""));
        // getUuid must not return null, or replace throws NullPointerException; quotes are
        // stripped as in the other AP adapters.
        holder.uuidView.setText(bindDeviceBean.getUuid().replace("\"", ""));

        holder.selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onDeviceClick(position);
            }
        });
    }

    /**
     * Car checks run first, so a car type gets a car label whatever the 4G and Wi-Fi checks would
     * say. Within each group the battery check comes before the plain one, so a battery match
     * wins.
     */
    public static String getDeviceTypeName(@NonNull String deviceTypeFromDevice) {

        if (DeviceTypeHelper.isCar(deviceTypeFromDevice)) {
            //车载设备
            if (DeviceTypeHelper.isBatteryDevice(deviceTypeFromDevice)) {
                return ResourceUtil.getString(R.string.device_battery_car_4g);
            } else {
                return ResourceUtil.getString(R.string.device_car_4g);
            }
        }

        // A non-car type that is not 4G falls through to the Wi-Fi checks, and a type that matches
        // neither Wi-Fi check gets the generic camera label.
        if (DeviceTypeHelper.is4GDevice(deviceTypeFromDevice)) {
            if (DeviceTypeHelper.isBattery4GDevice(deviceTypeFromDevice)) {
                return ResourceUtil.getString(R.string.device_battery);
            } else {
                return ResourceUtil.getString(R.string.device_4g);
            }
        } else {
            if (DeviceTypeHelper.isBatteryWifiDevice(deviceTypeFromDevice)) {
                return ResourceUtil.getString(com.tg.app.R.string.wifi_device_battery);
            } else if (DeviceTypeHelper.isWifiDevice(deviceTypeFromDevice)) {
                return ResourceUtil.getString(R.string.device_wifi);
            } else {
                return ResourceUtil.getString(R.string.camera);
            }
        }
    }

    @NonNull
    @Override
    public ApDeviceViewHodler onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(com.tg.app.R.layout.device_add_ap_item_new, parent, false);
        return new ApDeviceViewHodler(view);
    }

    private void onHistoryItemClicked(int position, View view) {
        mListener.onDeviceClick(position);
    }

    public static class ApDeviceViewHodler extends RecyclerView.ViewHolder {
        TextView uuidView;
        TextView nameView;
        Button selectButton;

        public ApDeviceViewHodler(View itemView) {
            super(itemView);
            uuidView = itemView.findViewById(com.tg.app.R.id.device_add_ap_camera_uuid);
            nameView = itemView.findViewById(com.tg.app.R.id.device_add_ap_camera_name);
            selectButton = itemView.findViewById(com.tg.app.R.id.device_add_ap_select);
        }
    }
}
