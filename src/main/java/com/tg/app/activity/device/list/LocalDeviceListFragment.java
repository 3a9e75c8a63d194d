/*
 * Lists device items stored in a local database box, using the base list fragment's views with the
 * toolbar, search box, message and display-mode buttons hidden and the adapter in local mode.
 * loadDevices reloads the whole box into the shared deviceItems list and calls onDevicesLoaded. It
 * runs on every resume, after each deletion and on refreshDevices. Tapping an item compares the
 * current Wi-Fi SSID with the device uuid. On a mismatch it offers to delete the local record;
 * otherwise it enables LAN search and opens the device. Back and the drawer button both finish the
 * host activity.
 */
package com.tg.app.activity.device.list;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brirolin.base.toolkit.NetworkUtils;
import com.brirolin.base.toolkit.WifiAp;
import com.brirolin.module.camera.hub.CameraHub;
import com.tg.app.R;
import com.tg.app.activity.device.add.AddFragmentTabActivity;
import com.tg.app.util.LocalThumbnailUtils;
import com.tg.app.util.ObjectBoxUtil;
import com.tg.appcommon.android.CustomDialog;
import com.tg.data.bean.DeviceItem;

import java.util.List;

public class LocalDeviceListFragment extends DeviceListBaseFragment
{
    private static final String TAG = "LocalDeviceListFragment";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        // Set before super.onCreateView runs, so the flag is already true during that call.
        hideDisplayModes = true;
        View root = super.onCreateView(inflater, container, savedInstanceState);

        // These base views and the adapter are touched only after super.onCreateView has returned
        // the root.
        btnDrawMenu.setBackgroundResource(R.mipmap.icon_device_list_back);
        adapter.setLocalMode(true);
        searchEdit.setVisibility(View.GONE);

        // The toolbar is hidden only when the inflated layout contains it.
        RelativeLayout headerTitleBar = findView(R.id.rl_customer_toolbar);

        if (headerTitleBar != null)
        {
            headerTitleBar.setVisibility(View.GONE);
        }
        
        return root;
    }


    @Override
    public void onResume()
    {
        super.onResume();
        // Reloads on every resume, so records added or removed while another screen was open
        // appear here.
        loadDevices();
    }

    @Override
    public void loadDevices()
    {
        // Reads every record in the box with no filter, so each call reloads the full set.
        List<DeviceItem> deviceItems = ObjectBoxUtil.getDeviceItemBox().query().build().find();
        if (deviceItems == null)
        {
            Log.i(TAG, "getCameraList: deviceItems = null");
        }
        else
        {
            Log.i(TAG, "getCameraList: deviceItems.size = " + deviceItems.size());
        }
        // Clearing first makes the list mirror the box exactly, with no duplicates after repeated
        // loads.
        this.deviceItems.clear();
        if (deviceItems.size() > 0)
        {
            this.deviceItems.addAll(deviceItems);
        }
        onDevicesLoaded();
    }

    @Override
    public void onDismiss()
    {
        // Turns LAN search back on before opening the add-device screen with add type 4.
        CameraHub.getInstance().setLanSearchEnabled(true);
        Intent intent = new Intent(getActivity(), AddFragmentTabActivity.class);
        intent.putExtra("ext_add_device_type", 4);
        startActivity(intent);
    }

    @Override
    protected void initExtraViews()
    {
        btnMessage.setVisibility(View.GONE);
        btnDisplay.setVisibility(View.GONE);
        // The display-mode button is hidden, so the list layout is set directly.
        setListLayout();
    }

    @Override
    protected boolean handleBackPressed()
    {
        // Returns true after finishing the activity, so the back press counts as handled.
        getActivity().finish();
        return true;
    }

    @Override
    protected void toggleDrawer()
    {
        getActivity().finish();
    }

    @Override
    public void onMessageClick(int position, int tabType)
    {
        // Sets is_open and is_online to 1 on the in-memory item only; nothing here writes them
        // back to the box.
        DeviceItem deviceItem = deviceItems.get(position);
        deviceItem.is_open = 1;
        deviceItem.is_online = 1;
        WifiAp wifiAp = NetworkUtils.getWifiAp(getActivity());
        // An empty SSID takes the open path. Only a known SSID that differs from the device uuid
        // brings up the failure dialog.
        if (!TextUtils.isEmpty(wifiAp.ssid) && !wifiAp.ssid.equals(deviceItem.uuid))
        {
            showPlayFailDialog(position, deviceItem);
        }
        else
        {
            CameraHub.getInstance().setLanSearchEnabled(true);
            openDeviceItem(deviceItem, tabType);
        }
    }

    @Override
    public void onDevicesLoaded()
    {
        super.onDevicesLoaded();
        // Hidden again after the base handler runs, whatever that handler set.
        btnMessage.setVisibility(View.GONE);
    }

    @SuppressLint("StringFormatInvalid")
    private void showPlayFailDialog(int position, DeviceItem deviceItem)
    {
        // Confirm only closes the dialog. The negative button deletes the local record and
        // thumbnail for this device.
        new CustomDialog(getActivity())
            .useCustomLayout()
            .setTitle(R.string.local_play_fail)
            .setMessage(String.format(getString(R.string.local_play_fail_msg), deviceItem.uuid))
            .setPositiveButton(R.string.confirm, LocalDeviceListFragment::onConfirmClick)
            .setNegativeButton(getString(R.string.local_device_delete), view ->
            {
                deleteDevice(deviceItem, view);
            })
            .show();
    }

    private static void onConfirmClick(View view)
    {
    }

    private void deleteDevice(DeviceItem deviceItem, View view)
    {
        // Removes the record by id and the thumbnail by uuid, then reloads so the list drops the
        // item.
        ObjectBoxUtil.getDeviceItemBox().remove(deviceItem.id);
        //删除缩略图
        LocalThumbnailUtils.getInstance().deleteThumbnail(deviceItem.uuid);
        loadDevices();
    }

    @Override
    public void onLoadMore(DeviceItem deviceItem)
    {

    }

    public void refreshDevices()
    {
        loadDevices();
    }
}
