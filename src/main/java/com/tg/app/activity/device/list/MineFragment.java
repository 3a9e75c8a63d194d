/*
 * Shows the "mine" tab by inflating a container and letting MineViewContainer fill it with the
 * account menu, routing the menu's loading requests to this fragment's loading UI. When a device
 * list fragment was set before the view is built, its initial device count is shown and the menu
 * helper is handed to it.
 */
package com.tg.app.activity.device.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.base.BaseFragment;
import com.tg.app.R;

public class MineFragment extends BaseFragment
{
    public static final String TAG = "HomeFragmentTAG";

    private ViewGroup containerView;
    private MineViewContainer containerHelper;
    private DeviceListFragment deviceListFragment;

    public static MineFragment newInstance()
    {
        MineFragment fragment = new MineFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        containerView = (ViewGroup) inflater.inflate(R.layout.fragment_brirolin_common_container, container, false);
        containerHelper = new MineViewContainer(getActivity());
        containerHelper.inflateMenu(containerView);
        containerHelper.setListener(new MineViewContainer.ContainerListener()
        {
            @Override
            public void showLoading(String message)
            {
                MineFragment.this.showLoading(message);
            }

            @Override
            public void onLogout()
            {
                // Hides the loading shown when logout started.
                hideLoading();
            }

            @Override
            public void onFinished()
            {

            }
        });

        // setDeviceListFragment must run before onCreateView for this step to happen; setting it
        // later has no effect until the view is built again.
        if (deviceListFragment != null)
        {
            containerHelper.setDeviceCount(deviceListFragment.getInitialDeviceCount());
            deviceListFragment.setSideMenuHelper(containerHelper);
        }

        return containerView;
    }

    public void setDeviceListFragment(DeviceListFragment deviceListFragment)
    {
        this.deviceListFragment = deviceListFragment;
    }

    public boolean handleBackPressed()
    {
        // Never consumes the back press.
        return false;
    }
}
