/*
 * The failure screen of the battery add flow, shown when the progress step times out. It tints the
 * status bar with the failure color and wires two buttons. Either button finishes the hosting
 * activity, and the home button first starts DeviceListActivity.
 */
package com.tg.app.activity.device.add;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.base.BaseFragment;
import com.brirolin.base.toolkit.StatusBarUtils;
import com.tg.app.R;
import com.tg.app.activity.device.DeviceListActivity;

public class BatteryFailedFragment extends BaseFragment implements View.OnClickListener {

    public final static String TAG = "BatteryFailedFragment";

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set once the activity exists, since both the color lookup and the status bar need it.
        StatusBarUtils.setStatusBarColor(getActivity(), getResources().getColor(R.color.battery_add_header_failed_color));
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.btn_battery_add_next) {
            // Only closes the activity below
        } else if (id == R.id.back_to_home_button) {
            Intent intent = new Intent();
            // The activity field is filled in onCreateView, which always runs before a click can
            // arrive.
            intent.setClass(activity, DeviceListActivity.class);
            startActivity(intent);
        }
        // Runs for both buttons, so the retry button simply leaves the add flow and shows whatever
        // is beneath it.
        getActivity().finish();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        View view = inflater.inflate(R.layout.fragment_battery_failed, container, false);
        view.findViewById(R.id.btn_battery_add_next).setOnClickListener(this);
        view.findViewById(R.id.back_to_home_button).setOnClickListener(this);
        return view;
    }
}
